/*
 * Raised after rows were added to an entry: the entry and the new rows.
 */
package kd.bos.entity.datamodel.events;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.plugin.annotation.ResolveKey;
import kd.bos.entity.plugin.manager.IConditionEvent;
import kd.bos.entity.property.EntryProp;
import kd.sdk.annotation.SdkPublic;

/**
 * Arguments passed to listeners after rows were added. Both fields are final and set only by the
 * constructor. The rows array is stored and returned as passed, not copied, so the listener sees
 * the caller's array and any change to it.
 */
@ResolveKey("entryProp.name")
@SdkPublic
public class AfterAddRowEventArgs implements IConditionEvent {

    private final EntryProp entryProp;
    private final RowDataEntity[] rowDataEntitys;

    public AfterAddRowEventArgs(EntryProp entryProp, RowDataEntity[] rowDataEntitys) {
        this.entryProp = entryProp;
        this.rowDataEntitys = rowDataEntitys;
    }

    public EntryProp getEntryProp() {
        return entryProp;
    }

    public RowDataEntity[] getRowDataEntitys() {
        return rowDataEntitys;
    }

    @Override
    public Map<String, Object> getVarMap() {
        // Builds a new map on each call with one entry: the entry's name under the same key that
        // @ResolveKey names, so plugin conditions can match on it. entryProp must be non-null
        // here, or getName throws NullPointerException.
        Map<String, Object> varMap = new HashMap<>();
        varMap.put("entryProp.name", entryProp.getName());
        return varMap;
    }
}
