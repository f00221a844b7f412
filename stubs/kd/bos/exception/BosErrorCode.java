package kd.bos.exception;

/**
 * Stand-in for the platform's BosErrorCode: only the code this module raises.
 */
public class BosErrorCode {

    public static final ErrorCode fulltextException = new ErrorCode("bos.fulltextException", "fulltext exception: {0}");

    private BosErrorCode() {
    }
}
