/*
 * A column that shows one field: its key, width and visibility, and its cell values formatted with
 * the precision the number format provider gives.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IColumn extends IBaseColumn {

    String getFieldKey();

    LocaleString getWidth();

    boolean isHide();

    boolean isPicture();

    int getFmtInfo(DynamicObject rowData, NumberFormatProvider numberFormatProvider);

    Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider);
}
