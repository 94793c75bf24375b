/*
 * A message of an operation about one record: the record's primary key, entry row id and detail
 * row id, where the record stands in the batch (entity index, row and sub-row indexes, entity
 * key), and the message's title, text and the pattern it was made from.
 */
package kd.bos.entity.operate.result;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OperateInfo implements IOperateInfo, Serializable {

    private static final long serialVersionUID = 1L;

    protected Object pkValue;
    protected Object entryId;
    protected Object detailId;
    protected int dataEntityIndex;
    protected int rowIndex;
    protected int subRowIndex;
    protected String entityKey;
    protected String title;
    protected String message;
    protected String pattern;

    public OperateInfo() {
    }

    public OperateInfo(Object pkValue, Object entryId, Object detailId) {
        this.pkValue = pkValue;
        this.entryId = entryId;
        this.detailId = detailId;
    }

    @Override
    @SimplePropertyAttribute
    public Object getPkValue() {
        return pkValue;
    }

    @SimplePropertyAttribute
    public Object getEntryId() {
        return entryId;
    }

    @SimplePropertyAttribute
    public Object getDetailId() {
        return detailId;
    }

    @SimplePropertyAttribute
    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    @SimplePropertyAttribute
    public int getRowIndex() {
        return rowIndex;
    }

    @SimplePropertyAttribute
    public int getSubRowIndex() {
        return subRowIndex;
    }

    public void setSubRowIndex(int subRowIndex) {
        this.subRowIndex = subRowIndex;
    }

    @SimplePropertyAttribute
    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    @SimplePropertyAttribute
    public String getTitle() {
        return title;
    }

    @SimplePropertyAttribute
    public String getMessage() {
        return message;
    }

    @SimplePropertyAttribute
    public String getPattern() {
        return pattern;
    }
}
