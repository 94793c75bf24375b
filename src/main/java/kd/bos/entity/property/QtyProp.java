/*
 * A quantity field: a decimal whose scale follows the unit named by its control property.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class QtyProp extends DecimalProp {

    private static final long serialVersionUID = 4726420383460916315L;

    @Override
    public String getClientType() {
        return "qty";
    }
}
