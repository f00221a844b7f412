package kd.bos.exception;

/**
 * Stand-in for the platform's ErrorCode: a code and its message pattern ({0}, {1} ... take the arguments).
 */
public class ErrorCode {

    private final String code;
    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
