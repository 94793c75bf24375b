/*
 * The organisation view an organisation field picks from, identified by its number.
 */
package kd.bos.entity.property.org;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OrgViewSchemeProp implements Serializable {

    private static final long serialVersionUID = -8829135102762916450L;

    private String number;

    @SimplePropertyAttribute
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
