/*
 * Reads flex types (t_bas_flex_type) and flex properties (t_bas_flex_property, mapped through the
 * column aliases FlexProperty declares) and builds the property of each flex property: base data
 * (value type 1, an organisation when the source is bos_org), assistant data (2) or text (3),
 * named "<prefix>__<flex field key>". The metadata of a flex field is a FlexEntityType holding one
 * such property per flex property, in index order.
 */
package kd.bos.entity.flex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.TextProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexEntityMetaUtils {

    private static final String PROPERTY_SQL = "select * from t_bas_flex_property where ";

    private FlexEntityMetaUtils() {
    }

    public static FlexType getFlexType(int flexTypeId) {
        return DB.query(DBRoute.basedata, "select fid, fnumber, fformnumber, fflexdatatable from t_bas_flex_type where fid = ?",
                new Object[] { flexTypeId },
                rs -> rs.next() ? new FlexType(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4)) : null);
    }

    /** The flex property of that flex field key, or null. */
    public static FlexProperty getFlexProperty(String flexField) {
        List<FlexProperty> found = queryFlexProperties("fflexfield = ?", flexField);
        return found.isEmpty() ? null : found.get(0);
    }

    public static IDataEntityProperty createProperty(String prefix, FlexProperty flexProperty) {
        DynamicProperty prop;
        String source = flexProperty.getValueSource();
        if (FlexProp.TEXTVALUETYPE.equals(flexProperty.getValueType())) {
            TextProp textProp = new TextProp();
            textProp.setMaxLenth(flexProperty.getDatamaxlen());
            prop = textProp;
        } else {
            BasedataProp basedataProp;
            if (FlexProp.ASSISTANTVALUETYPE.equals(flexProperty.getValueType())) {
                AssistantProp assistantProp = new AssistantProp();
                assistantProp.setAsstTypeId(flexProperty.getAssistantType());
                basedataProp = assistantProp;
            } else if ("bos_org".equals(source)) {
                OrgProp orgProp = new OrgProp();
                orgProp.setOrgFunc(flexProperty.getOrgFuncNumber());
                basedataProp = orgProp;
            } else {
                basedataProp = new BasedataProp();
            }
            basedataProp.setBaseEntityId(source);
            basedataProp.setDisplayProp(flexProperty.getDisplayStyle().getDisplayProperty().toString());
            basedataProp.setComplexType(EntityMetadataCache.getDataEntityType(source));
            prop = basedataProp;
        }
        prop.setName(prefix + "__" + flexProperty.getFlexField());
        prop.setDisplayName(flexProperty.getName() != null ? flexProperty.getName() : new LocaleString(flexProperty.getGLName()));
        return prop;
    }

    /**
     * The metadata of a flex field: a FlexEntityType named after the flex type, with the flex
     * properties of the given ids as properties named "f_<flex type id>__<flex field key>".
     */
    public static MainEntityType getBasedataPropFlexEntityType(CreateFlexMetaArgs args) {
        FlexType flexType = getFlexType(args.getFlexTypeId());
        if (flexType == null) {
            return null;
        }
        List<FlexProperty> flexProperties = new ArrayList<>(args.getPropertyIds().size());
        for (Long propertyId : args.getPropertyIds()) {
            flexProperties.addAll(queryFlexProperties("fentryid = ?", propertyId));
        }
        flexProperties.sort(Comparator.comparingInt(FlexProperty::getIndex));
        FlexEntityType type = new FlexEntityType();
        type.setName(flexType.getNumber());
        for (FlexProperty flexProperty : flexProperties) {
            flexProperty.setFlexType(flexType);
            type.addProperty((DynamicProperty) createProperty("f_" + args.getFlexTypeId(), flexProperty));
        }
        type.setFlexProperties(flexProperties);
        return type;
    }

    private static List<FlexProperty> queryFlexProperties(String where, Object value) {
        return DB.query(DBRoute.basedata, PROPERTY_SQL + where, new Object[] { value }, rs -> {
            List<FlexProperty> list = new ArrayList<>();
            while (rs.next()) {
                list.add(read(rs));
            }
            return list;
        });
    }

    /** A flex property filled from the columns its getters name as aliases. */
    private static FlexProperty read(ResultSet rs) throws SQLException {
        FlexProperty flexProperty = new FlexProperty();
        for (IDataEntityProperty property : OrmUtils.getDataEntityType(FlexProperty.class).getProperties()) {
            if (!(property instanceof ISimpleProperty) || property.getAlias() == null) {
                continue;
            }
            Class<?> type = property.getPropertyType();
            int column = rs.findColumn(property.getAlias());
            Object value;
            if (type == long.class) {
                value = rs.getLong(column);
            } else if (type == int.class) {
                value = rs.getInt(column);
            } else {
                value = rs.getString(column);
            }
            property.setValue(flexProperty, value);
        }
        return flexProperty;
    }
}
