/*
 * Stand-in for the host platform's unchecked exception carrying an ErrorCode.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        if (errorCode == null || errorCode.getMessage() == null) {
            return null;
        }
        return args == null || args.length == 0 ? errorCode.getMessage() : String.format(errorCode.getMessage(), args);
    }
}
