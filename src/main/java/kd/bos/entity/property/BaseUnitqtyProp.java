/*
 * A quantity in the material's base unit.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BaseUnitqtyProp extends QtyProp {

    private static final long serialVersionUID = -6152270716128404407L;

    @Override
    public String getClientType() {
        return "baseunitqty";
    }
}
