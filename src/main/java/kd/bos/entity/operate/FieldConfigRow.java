/*
 * Serializable bean holding one field's display settings: key, localized name, column width,
 * hidden flag and sequence number. Each has a plain getter and setter with no validation.
 */
package kd.bos.entity.operate;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FieldConfigRow implements Serializable {

    private static final long serialVersionUID = -7397515766102598297L;

    String fieldKey;

    LocaleString fieldName;

    int colWidth;

    boolean hide;

    int seq;


    @SimplePropertyAttribute
    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    @SimplePropertyAttribute
    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    @SimplePropertyAttribute
    public int getColWidth() {
        return colWidth;
    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }


    @SimplePropertyAttribute
    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    /**
     * Unlike the other getters, this one carries no SimplePropertyAttribute. seq defaults to 0.
     */
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

}
