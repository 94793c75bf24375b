/*
 * Raised after rows of an entry were deleted: the entry and the indexes the rows had.
 */
package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.entity.property.EntryProp;
import kd.sdk.annotation.SdkPublic;

/**
 * The index array is stored and returned as passed, not copied. The indexes are the positions the
 * rows had before deletion. Nothing here checks their order, their range or whether they repeat.
 */
@ResolveKey("entryProp.name")
@SdkPublic
public class AfterDeleteRowEventArgs implements IConditionEvent {

    private final EntryProp entryProp;
    private final int[] rowIndexs;

    public AfterDeleteRowEventArgs(EntryProp entryProp, int[] rowIndexs) {
        this.entryProp = entryProp;
        this.rowIndexs = rowIndexs;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public int[] getRowIndexs() {
        return rowIndexs;
    }

    @Override
    public Map<String, Object> getVarMap() {
        // A new map on each call holds the entry's name under the key that @ResolveKey declares,
        // so a plugin condition can select this event by entry. entryProp must be non-null.
        Map<String, Object> varMap = new HashMap<>();
        varMap.put("entryProp.name", entryProp.getName());
        return varMap;
    }
}
