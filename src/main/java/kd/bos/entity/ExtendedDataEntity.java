/*
 * One data entity handed to a validator: a bill, or a row of one of its entries, with its position
 * (the bill's index in the batch, the entry row and sub-entry row indexes). The bill's primary key
 * and number are read from the bill the row belongs to; a validation error code marks an entity
 * whose check could not finish, such as an attachment check that timed out.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;
    private final int dataEntityIndex;
    private final int rowIndex;
    private final int subRowIndex;
    private String validataErrorCode;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex, int subRowIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
        this.rowIndex = rowIndex;
        this.subRowIndex = subRowIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getSubRowIndex() {
        return subRowIndex;
    }

    /** The bill: the data entity itself, or the object its rows hang under. */
    private DynamicObject getBill() {
        DynamicObject bill = dataEntity;
        while (bill.getParent() instanceof DynamicObject) {
            bill = (DynamicObject) bill.getParent();
        }
        return bill;
    }

    public Object getBillPkId() {
        return getBill().getPkValue();
    }

    /** The bill's number, or null when the bill's type names no bill number field. */
    public String getBillNo() {
        DynamicObject bill = getBill();
        if (bill.getDataEntityType() instanceof BillEntityType) {
            String billNo = ((BillEntityType) bill.getDataEntityType()).getBillNo();
            if (billNo != null && bill.containsProperty(billNo)) {
                return bill.getString(billNo);
            }
        }
        return null;
    }

    public String getValidataErrorCode() {
        return validataErrorCode;
    }

    public void setValidataErrorCode(String validataErrorCode) {
        this.validataErrorCode = validataErrorCode;
    }
}
