/*
 * Raised before all rows of an entry are deleted.
 */
package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.entity.property.EntryProp;
import kd.sdk.annotation.SdkPublic;

/**
 * Arguments before every row of an entry is deleted. They carry only the entry, so a listener sees
 * no row data here.
 */
@ResolveKey("entryProp.name")
@SdkPublic
public class BeforeDeleteEntryEventArgs implements IConditionEvent {

    private final EntryProp entryProp;

    public BeforeDeleteEntryEventArgs(EntryProp entryProp) {
        this.entryProp = entryProp;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    @Override
    public Map<String, Object> getVarMap() {
        // Returns a new single-entry map keyed by the @ResolveKey expression, which lets
        // conditions test the entry's name. A null entryProp makes this call throw
        // NullPointerException.
        Map<String, Object> varMap = new HashMap<>();
        varMap.put("entryProp.name", entryProp.getName());
        return varMap;
    }
}
