/*
 * Base of the validators that check one field: the property, its key and display name, the test of
 * an empty value, and the check point, the set of events (as RET flags) at which the validator runs.
 */
package kd.bos.entity.validate;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class SingleFieldValidator extends AbstractValidator {

    protected DynamicProperty vProperty;

    protected String fieldKey;

    protected String fieldName;

    protected IValueComparator valueComparetor;

    private int checkPoint;

    public DynamicProperty getvProperty() {
        return vProperty;
    }

    public int getCheckPoint() {
        return checkPoint;
    }

    public void setCheckPoint(int checkPoint) {
        this.checkPoint = checkPoint;
    }
}
