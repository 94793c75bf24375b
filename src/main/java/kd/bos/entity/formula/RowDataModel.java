/*
 * Reads field values for expressions from one row: a bill, or a row of one of its entries (the
 * entity named by the key). A variable is a dotted path. Its first name is looked up in the row and
 * then in the objects the row hangs under, so a row of an entry also sees the bill's fields; a
 * leading entity name is skipped when it names the row's own entity. Each further name reads a
 * property of the base data reached so far; through an entry collection it reads the row at the
 * current row index. Without a row, the model's data entity is the row.
 */
package kd.bos.entity.formula;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class RowDataModel {

    private final String entityKey;
    private final MainEntityType mainEntityType;
    private final IDataModel model;
    private DynamicObject rowContext;
    private int rowIndex = -1;

    public RowDataModel(String entityKey, MainEntityType mainEntityType) {
        this.entityKey = entityKey;
        this.mainEntityType = mainEntityType;
        this.model = null;
    }

    public RowDataModel(String entityKey, IDataModel model) {
        this.entityKey = entityKey;
        this.mainEntityType = model.getDataEntityType();
        this.model = model;
    }

    /** The property a variable path names on the entity type (see MemberVarParser), null when none. */
    public static IDataEntityProperty findProperty(MainEntityType mainType, String var) {
        List<DynamicProperty> props = MemberVarParser.findPropertys(mainType, var, false);
        return props == null ? null : props.get(props.size() - 1);
    }

    public String getEntityKey() {
        return entityKey;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setRowContext(DynamicObject rowContext) {
        setRowContext(rowContext, -1);
    }

    public void setRowContext(DynamicObject rowContext, int rowIndex) {
        this.rowContext = rowContext;
        this.rowIndex = rowIndex;
    }

    public Object getValue(String key) {
        OutValue<Object> value = new OutValue<>();
        tryGetValue(key, value);
        return value.get();
    }

    public Boolean tryGetValue(String key, OutValue<Object> value) {
        DynamicObject row = rowContext != null ? rowContext : (model == null ? null : model.getDataEntity());
        String[] names = key.split("\\.");
        int first = 0;
        DynamicObject holder = row;
        while (holder != null && !holder.containsProperty(names[0])) {
            if (names.length > 1 && names[0].equals(holder.getDataEntityType().getName())) {
                first = 1;
                break;
            }
            holder = holder.getParent() instanceof DynamicObject ? (DynamicObject) holder.getParent() : null;
        }
        if (holder == null) {
            return Boolean.FALSE;
        }
        Object current = holder;
        for (int i = first; i < names.length && current != null; i++) {
            if (current instanceof List) {
                List<?> rows = (List<?>) current;
                current = rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
                if (current == null) {
                    break;
                }
            }
            if (!(current instanceof DynamicObject) || !((DynamicObject) current).containsProperty(names[i])) {
                return Boolean.FALSE;
            }
            current = ((DynamicObject) current).get(names[i]);
        }
        value.set(current);
        return Boolean.TRUE;
    }
}
