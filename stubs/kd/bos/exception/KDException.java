package kd.bos.exception;

import java.text.MessageFormat;

/**
 * Stand-in for the platform's KDException: a runtime exception carrying an ErrorCode, its message formatted from the
 * arguments.
 */
public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDException(ErrorCode errorCode, Object... args) {
        this(null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(cause, errorCode, args), cause);
    }

    private static String format(Throwable cause, ErrorCode errorCode, Object[] args) {
        if ((args == null || args.length == 0) && cause != null) {
            args = new Object[] { cause.toString() };
        }
        return MessageFormat.format(errorCode.getMessage(), args);
    }
}
