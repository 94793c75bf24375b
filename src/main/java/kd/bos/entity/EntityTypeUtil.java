/*
 * Helpers over entity types: the compare types a filter field offers, a field found by key, and
 * whether a base data field is its bill's main organisation.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IBasedataField;

public class EntityTypeUtil {

    private EntityTypeUtil() {
    }

    /**
     * The compare types a filter offers, invisible ones included.
     */
    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean isNeedCompareTypeField) {
        return setCompareTypes(compareTypes, isNeedCompareTypeField, false, true);
    }

    /**
     * A new list of the compare types kept: a field-to-field compare type only when those are
     * needed, an invisible one only when not only visible ones are asked for, and a base data
     * compare type (one that takes no input and is worked out by a condition variable class, as
     * "current user") only when those are needed.
     */
    public static List<CompareType> setCompareTypes(List<CompareType> compareTypes, boolean isNeedCompareTypeField,
            boolean isOnlyVisible, boolean isNeedBasedataCompareType) {
        List<CompareType> result = new ArrayList<>(compareTypes.size());
        for (CompareType compareType : compareTypes) {
            boolean basedataCompareType = !compareType.isNeedInput() && StringUtils.isNotBlank(compareType.getClassName());
            if ((isNeedCompareTypeField || !compareType.isFieldCompare())
                    && (!isOnlyVisible || compareType.isVisible())
                    && (isNeedBasedataCompareType || !basedataCompareType)) {
                result.add(compareType);
            }
        }
        return result;
    }

    /**
     * The field with the key in the entity type, or, unless only that type is searched, in the
     * main entity type above it with all its entries; a dotted key ("material.price") follows the
     * base data field of its first part into the referenced type. Null when it is not a field there.
     */
    public static FieldProp getFieldProp(String key, EntityType entityType, boolean isOnlyThisEntity) {
        EntityType type = entityType;
        while (!isOnlyThisEntity && type.getParent() instanceof EntityType) {
            type = (EntityType) type.getParent();
        }
        String[] keys = StringUtils.split(key, ".");
        IDataEntityProperty prop = type.findProperty(keys[0]);
        for (int i = 1; i < keys.length; i++) {
            IDataEntityType refType = prop instanceof IBasedataField ? ((IBasedataField) prop).getComplexType() : null;
            prop = refType == null ? null : refType.getProperties().get(keys[i]);
        }
        return prop instanceof FieldProp ? (FieldProp) prop : null;
    }

    /**
     * Whether the field is the main organisation field of the bill it lies on.
     */
    public static boolean isMainOrgProp(BasedataProp prop) {
        IDataEntityType parent = prop.getParent();
        return parent instanceof BillEntityType && StringUtils.isNotBlank(((BillEntityType) parent).getMainOrg())
                && ((BillEntityType) parent).getMainOrg().equals(prop.getName());
    }
}
