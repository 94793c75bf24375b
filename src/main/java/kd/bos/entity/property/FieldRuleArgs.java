/*
 * What a field's getFieldRules is asked with: the property whose change triggers the rules, the
 * source the rules are recorded under, and one extra object (for date fields, the bill status).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FieldRuleArgs {

    private final IDataEntityProperty triggerProperty;
    private final String source;
    private final Object object;

    public FieldRuleArgs(IDataEntityProperty triggerProperty, String source, Object object) {
        this.triggerProperty = triggerProperty;
        this.source = source;
        this.object = object;
    }

    public IDataEntityProperty getTriggerProperty() {
        return triggerProperty;
    }

    public String getSource() {
        return source;
    }

    public Object getObject() {
        return object;
    }
}
