/*
 * Chooses the organization structure row to read a full-name value from, taken from the structure
 * collection loaded for a field. The first row is used by default. For an org property it first
 * searches the rows' views for the property's view scheme number. If that search cannot run and
 * the org map and row object are supplied, it walks the org's own structure entries, matching by
 * scheme number or by function tree type plus default flag. Both searches fall back to the last
 * row whose view number is "15", else null, and the chosen row is read through fieldProp and
 * turned into a string.
 */
package kd.bos.entity.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;

import org.jetbrains.annotations.Nullable;

public final class OrgFullNameFetcher {

    private OrgFullNameFetcher() {
    }

    /**
     * 获取正确的组织全路径名称
     *
     * @param fieldProp                 所需字段属性
     * @param srcFieldProp              源字段属性
     * @param dynamicObjectCollection   源组织结构集合
     *
     * @return 正确的组织全路径名称
     */
    public static String fetchFullName(IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp, DynamicObjectCollection dynamicObjectCollection) {
        // Without the org map and row object only the view-scheme search or the first row can
        // apply.
        return fetchFullName(fieldProp, srcFieldProp, dynamicObjectCollection, null,null);
    }

    /**
     * 获取正确的组织全路径名称
     *
     * @param fieldProp                 所需字段属性
     * @param srcFieldProp              源字段属性
     * @param dynamicObjectCollection   源组织结构集合
     * @param orgObjects                所有的数据(包含组织结构)
     * @param rowObject                 一行数据
     *
     * @return 正确的组织全路径名称
     */
    public static String fetchFullName(IDataEntityProperty fieldProp, IDataEntityProperty srcFieldProp, DynamicObjectCollection dynamicObjectCollection, Map<Object, DynamicObject> orgObjects, DynamicObject rowObject) {
        // Null for a missing or empty collection, which callers can tell apart from an empty
        // value, returned as "".
        if (dynamicObjectCollection == null || dynamicObjectCollection.isEmpty()) {
            return null;
        }

        // Kept for non-org properties and for org properties when neither search below can run.
        DynamicObject foundDynamicObject = dynamicObjectCollection.get(0);

        if (srcFieldProp instanceof OrgProp) {
            DynamicObjectType dynamicObjectType = dynamicObjectCollection.getDynamicObjectType();
            DynamicProperty view = dynamicObjectType.getProperty("view");
            OrgViewSchemeProp orgViewScheme = ((OrgProp) srcFieldProp).getOrgViewScheme();
            String orgFunc = ((OrgProp) srcFieldProp).getOrgFunc();

            // Needs a "view" property on the collection type and a non-blank scheme number; if
            // either is missing the structure-walk search is tried instead.
            if (view != null && orgViewScheme != null && StringUtils.isNotBlank(orgViewScheme.getNumber())) {
                foundDynamicObject = getFunctionObject(orgViewScheme, dynamicObjectCollection, view);
            } else if (orgObjects != null && rowObject != null) {
                // A search that finds nothing gives null here, so the method returns null instead
                // of falling back to the first row.
                foundDynamicObject = getViewDynamicObjectExternal(rowObject, orgViewScheme, orgFunc, dynamicObjectCollection, orgObjects);
            }
        }

        // A null fieldProp also yields null, and a null property value becomes "".
        if (foundDynamicObject != null && fieldProp != null) {
            Object value = fieldProp.getValue(foundDynamicObject);
            String valueStr;
            if (value != null) {
                valueStr = value.toString();
            } else {
                valueStr = "";
            }
            return valueStr;
        }

        return null;
    }

    @Nullable
    private static DynamicObject getViewDynamicObjectExternal(DynamicObject rowObject, OrgViewSchemeProp orgViewScheme, String orgFunc, DynamicObjectCollection dynamicObjectCollection, Map<Object, DynamicObject> orgObjects) {
        // Finds the org record by the row's primary key, then indexes the structure rows by
        // primary key so each entry of the org's "structure" collection maps back to a row of
        // dynamicObjectCollection.
        DynamicObject orgDynamicObject = orgObjects.get(rowObject.getPkValue());

        Map<Object, DynamicObject> structureObjectMap = new HashMap<>(dynamicObjectCollection.size());
        for (DynamicObject object : dynamicObjectCollection) {
            structureObjectMap.put(object.getPkValue(), object);
        }

        if (orgDynamicObject != null) {
            DynamicObjectCollection structure = (DynamicObjectCollection) orgDynamicObject.get("structure");

            DynamicObject orgUnitStrucObj = null;

            if (structure != null) {
                for (DynamicObject object : structure) {
                    DynamicObject viewObject = (DynamicObject) object.get("view");
                    if (viewObject != null) {
                        if (isCurrentViewTypeOrFunc(orgViewScheme, orgFunc, viewObject)) {
                            // The first matching entry returns at once, even when it has no row in
                            // the index and the result is therefore null.
                            return structureObjectMap.get(object.getPkValue());
                        }
                        // Overwritten on each "15" view, so the last one seen is kept and used
                        // only when no entry matches.
                        if ("15".equals(viewObject.getString("number"))) {
                            orgUnitStrucObj = structureObjectMap.get(object.getPkValue());
                        }
                    }
                }
            }

            // Null when the org has no structure entries, none match, and none has a "15" view.
            return orgUnitStrucObj;
        }
        return null;
    }

    private static DynamicObject getFunctionObject(OrgViewSchemeProp orgViewScheme, DynamicObjectCollection dynamicObjectCollection, DynamicProperty view) {
        DynamicObject orgUnitStrucObj = null;
        if (dynamicObjectCollection != null) {
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                // Reads the view through the property taken from the collection's type rather than
                // by a name lookup on each row.
                DynamicObject viewObject = (DynamicObject) view.getValue(dynamicObject);
                if (viewObject != null) {
                    String viewNumber = viewObject.getString("number");
                    // First match wins. For rows with views "15", "A", "15" and scheme "B", no
                    // match is found and the third row is returned as the fallback.
                    if (orgViewScheme.getNumber() != null && orgViewScheme.getNumber().equals(viewNumber)) {
                        return dynamicObject;
                    }
                    if ("15".equals(viewNumber)) {
                        orgUnitStrucObj = dynamicObject;
                    }
                }
            }
        }
        return orgUnitStrucObj;
    }

    private static boolean isCurrentViewTypeOrFunc(OrgViewSchemeProp orgViewScheme, String orgFunc, DynamicObject viewObject) {
        if (viewObject != null) {
            Object viewNumber = viewObject.get("number");
            Object treetype = viewObject.get("treetype");
            boolean isdefault = viewObject.getBoolean("isdefault");

            // A non-blank scheme number decides alone; tree type and default flag are checked only
            // when the scheme is absent or blank, so orgFunc "F" matches a view with treetype "F"
            // only if isdefault is true.
            if (orgViewScheme != null && StringUtils.isNotBlank(orgViewScheme.getNumber())) {
                return orgViewScheme.getNumber().equals(viewNumber);
            } else if (StringUtils.isNotBlank(orgFunc) && orgFunc.equals(treetype) && isdefault) {
                return true;
            }
        }
        return false;
    }
}
