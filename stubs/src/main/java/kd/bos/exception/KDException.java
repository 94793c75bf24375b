/*
 * Stand-in for the platform's KDException: an unchecked exception that carries an ErrorCode; its
 * message is the code's pattern formatted with the arguments.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(String message) {
        this((Throwable) null, new ErrorCode("", message));
    }

    public KDException(ErrorCode errorCode, Object... args) {
        this((Throwable) null, errorCode, args);
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String format(ErrorCode errorCode, Object[] args) {
        String message = errorCode == null ? null : errorCode.getMessage();
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (java.util.IllegalFormatException e) {
            return message;
        }
    }
}
