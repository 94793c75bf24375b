/*
 * Stand-in for the platform's catalogue of error codes that this module raises.
 */
package kd.bos.exception;

public final class BosErrorCode {
    public static final ErrorCode bOS = new ErrorCode("bos.bos", "%s");
    public static final ErrorCode sQL = new ErrorCode("bos.sql", "%s");
    public static final ErrorCode fieldNotExist = new ErrorCode("bos.fieldNotExist", "%1$s has no field %2$s");
    public static final ErrorCode mqException = new ErrorCode("bos.mqException", "%s");
    public static final ErrorCode metaNotFound = new ErrorCode("bos.metaNotFound", "%s");
    public static final ErrorCode variableNotValid = new ErrorCode("bos.variableNotValid", "%s");

    private BosErrorCode() {
    }
}
