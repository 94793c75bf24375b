/*
 * A flex field type, a row of t_bas_flex_type: its number, the form that maintains its values and
 * the table that holds them.
 */
package kd.bos.entity.flex;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexType implements Serializable {

    private static final long serialVersionUID = -6728937491604402813L;

    private final long id;
    private final String number;
    private final String formNumber;
    private final String flexDataTable;

    public FlexType(long id, String number, String formNumber, String flexDataTable) {
        this.id = id;
        this.number = number;
        this.formNumber = formNumber;
        this.flexDataTable = flexDataTable;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getFormNumber() {
        return formNumber;
    }

    public String getFlexDataTable() {
        return flexDataTable;
    }
}
