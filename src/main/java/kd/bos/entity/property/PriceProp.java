/*
 * A unit-price field: an amount shown with the currency's price precision.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class PriceProp extends AmountProp {

    private static final long serialVersionUID = -3317419575651426186L;

    @Override
    public String getClientType() {
        return "price";
    }
}
