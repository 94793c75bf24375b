/*
 * Error codes of validation messages that are not the general one: a data entity that carries a
 * validation error code (such as an attachment check that timed out) is reported with AttTimeout.
 */
package kd.bos.entity.validate;

public enum ValidataErrorCode {
    AttTimeout("errorcode_att_timeout");

    private final String code;

    ValidataErrorCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
