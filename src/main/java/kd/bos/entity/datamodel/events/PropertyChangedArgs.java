/*
 * Raised when a field's value changed: the field and one change per row. Plugin conditions test
 * the field's name.
 */
package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.sdk.annotation.SdkPublic;

/**
 * The changeSet array is stored and returned without copying. It holds one ChangeData per changed
 * row, and nothing checks that it is non-null or non-empty.
 */
@ResolveKey("property.name")
@SdkPublic
public class PropertyChangedArgs implements IConditionEvent {

    private final IDataEntityProperty property;
    private final ChangeData[] changeSet;

    public PropertyChangedArgs(IDataEntityProperty property, ChangeData[] changeSet) {
        this.property = property;
        this.changeSet = changeSet;
    }

    public IDataEntityProperty getProperty() {
        return property;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }

    @Override
    public Map<String, Object> getVarMap() {
        // Builds a new map on each call with the field's name under the key that @ResolveKey
        // names, so plugin conditions select this event by field. A null property makes getName
        // throw NullPointerException.
        Map<String, Object> varMap = new HashMap<>();
        varMap.put("property.name", property.getName());
        return varMap;
    }
}
