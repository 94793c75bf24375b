/*
 * The registry of the types that make up an entity's runtime metadata, by dcxml element name:
 * the entity and entry types, the plain row type of multi-select base data, and every field
 * property class, each under its plain class name ("MainEntityType", "EntryType", "TextProp",
 * "DecimalProp", ...). EntityDcBinder binds elements through it, and fromXmlString reads a whole
 * entity type from a dcxml document, e.g.
 * <MainEntityType><Name>bill</Name><Properties><TextProp><Name>billno</Name></TextProp>
 * <EntryProp><Name>entryentity</Name><ItemType><EntryType><Name>entryentity</Name><Properties>
 * <DecimalProp><Name>qty</Name></DecimalProp></Properties></EntryType></ItemType></EntryProp>
 * </Properties></MainEntityType>
 */
package kd.bos.entity;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BaseUnitqtyProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CheckboxGroupProp;
import kd.bos.entity.property.ColorPickerProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.GeoPointProp;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.RadioOptGroupProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.StepperProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TelephoneProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.TreeEntryProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.widetable.WideTableEntityKeyProperty;
import kd.sdk.annotation.SdkPublic;

/**
 * All lookups read one static map filled once while the class initialises; register is private and
 * called only from the static block, so after initialisation the map is only read.
 */
@SdkPublic
public final class EntityItemTypes {

    /**
     * Maps an element name to the ORM's data entity type of the registered class; 128 is only the
     * initial capacity of the HashMap, which grows past it.
     */
    private static final Map<String, IDataEntityType> TYPES = new HashMap<>(128);

    static {
        // Entity and entry types; DynamicObjectType is the plain row type used for the rows of
        // multi-select base data.
        register(MainEntityType.class, BillEntityType.class, BasedataEntityType.class, QueryEntityType.class,
                FlexEntityType.class, RefEntityType.class, EntryType.class, SubEntryType.class, TreeSubEntryType.class,
                JsonSubEntryType.class, DynamicObjectType.class);
        // Plain field properties: text, option, numeric, boolean and date/time kinds.
        register(FieldProp.class, TextProp.class, VarcharProp.class, LargeTextProp.class, MuliLangTextProp.class,
                TelephoneProp.class, ColorPickerProp.class, AdminDivisionProp.class, GeoPointProp.class,
                WideTableEntityKeyProperty.class, ComboProp.class, MulComboProp.class, CheckboxGroupProp.class,
                RadioOptGroupProp.class, BillStatusProp.class, ItemClassTypeProp.class, DecimalProp.class,
                AmountProp.class, PriceProp.class, QtyProp.class, BaseUnitqtyProp.class, ExchangeRateProp.class,
                FormulaProp.class, StepperProp.class, IntegerProp.class, BigIntProp.class, LongProp.class,
                PKFieldProp.class, BooleanProp.class, DateTimeProp.class, DateProp.class, CreateDateProp.class,
                ModifyDateProp.class, TimeProp.class);
        // Properties that point at another type: base data fields, which reference a base data
        // entity, and the entry properties, whose ItemType element holds a nested entry type.
        register(BasedataProp.class, OrgProp.class, MainOrgProp.class, BillTypeProp.class, AssistantProp.class,
                GroupProp.class, ItemClassProp.class, MasterBasedataProp.class, MaterielProp.class, UnitProp.class,
                UserProp.class, CurrencyProp.class, FlexProp.class, MulBasedataProp.class, RefBillProp.class,
                JoinProperty.class, EntryProp.class, SubEntryProp.class, TreeEntryProp.class);
    }

    private EntityItemTypes() {
    }

    /**
     * Each class goes in under its simple name, so TextProp.class is found as "TextProp"; the
     * package does not count, and because HashMap.put replaces, a later class with the same simple
     * name would take the earlier one's place.
     */
    private static void register(Class<?>... classes) {
        for (Class<?> type : classes) {
            TYPES.put(type.getSimpleName(), OrmUtils.getDataEntityType(type));
        }
    }

    /** The type registered under that element name, or null. */
    public static IDataEntityType getDataEntityType(String elementName) {
        // The lookup is exact and case-sensitive: "TextProp" finds the text field type, while
        // "textprop" or an unregistered name gives null.
        return TYPES.get(elementName);
    }

    /** The entity type a dcxml file describes. */
    public static <T> T fromXmlString(URL url) {
        // A new serializer and binder are made per call, so calls share no state. The null second
        // argument means no object to fill: the root element alone decides the type created, e.g.
        // a <BillEntityType> root gives a BillEntityType. T is not checked here; assigning the
        // result to an incompatible type fails with ClassCastException at the caller.
        return new DcxmlSerializer(new EntityDcBinder()).deserialize(url, null);
    }

    /** The entity type a dcxml text describes. */
    public static <T> T fromXmlString(String xml) {
        // Same as the URL form but parses the text itself; a caller that already has an object to
        // fill, as EntityMetadataProvider does for reference types, passes it in place of null by
        // using DcxmlSerializer directly.
        return new DcxmlSerializer(new EntityDcBinder()).deserializeFromString(xml, null);
    }
}
