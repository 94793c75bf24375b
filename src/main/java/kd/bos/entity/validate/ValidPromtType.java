/*
 * Kind of a field prompt (FieldPos) raised by a validator: a required field left empty, a text
 * outside its length limits, a value outside its range.
 */
package kd.bos.entity.validate;

public enum ValidPromtType {
    NOT_NULL("notnull"), CHECK_LEN("checklen"), CHECK_SCOPE("checkscope");

    private final String type;

    ValidPromtType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
