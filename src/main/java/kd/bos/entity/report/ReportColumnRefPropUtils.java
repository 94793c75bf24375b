/*
 * Works out which editor a report grid column should get when the column shows a property reached
 * through a referenced basedata. getRefProps resolves the column's display property path against
 * the main entity type of the column's complex field property. getRefProp takes the last property
 * of that path, and getRefFieldType maps its class to a field-type string. createRefPropEdior
 * looks that string up in the static type sets and writes an editor map into the control map under
 * "editor", passing the combo and checkbox cases to private builders that produce option lists.
 * The sets are filled once in the static block and only read afterwards.
 */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.formula.MemberVarParser;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BaseUnitqtyProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.StepperProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.UserProp;

/**
 * 报表字段的RefProp工具类
 */
public class ReportColumnRefPropUtils {
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    private static final String EDITOR = "editor";
    private static final String EDIT_TYPE = "type";
    private static final String EDIT_NUMBER = "number";
    private static final String NUM_TYPE = "nt";

    /**
     * Field-type strings grouped by editor kind. Each type is in at most one set, and types in
     * none of them, such as "formula" or "flex", get no editor change.
     */
    private static final Set<String> TEXT_FIELDTYPES = new HashSet<>(8);
    private static final Set<String> INT_FIELDTYPES = new HashSet<>(2);
    private static final Set<String> DECIMAL_FIELDTYPES = new HashSet<>(8);
    private static final Set<String> DATE_FIELDTYPES = new HashSet<>(1);
    private static final Set<String> COMBO_FIELDTYPES = new HashSet<>(1);
    private static final Set<String> CHECKBOX_FIELDTYPES = new HashSet<>(2);

    static {
        TEXT_FIELDTYPES.add("text");
        TEXT_FIELDTYPES.add("basedata");
        TEXT_FIELDTYPES.add("assistant");
        TEXT_FIELDTYPES.add("user");
        TEXT_FIELDTYPES.add("unit");
        TEXT_FIELDTYPES.add("currency");

        INT_FIELDTYPES.add("integer");
        INT_FIELDTYPES.add("bigint");

        DECIMAL_FIELDTYPES.add("decimal");
        DECIMAL_FIELDTYPES.add("amount");
        DECIMAL_FIELDTYPES.add("qty");
        DECIMAL_FIELDTYPES.add("baseunitqty");
        DECIMAL_FIELDTYPES.add("price");
        DECIMAL_FIELDTYPES.add("stepper");

        DATE_FIELDTYPES.add("date");

        COMBO_FIELDTYPES.add("combofield");

        CHECKBOX_FIELDTYPES.add("checkbox");
        CHECKBOX_FIELDTYPES.add("boolean");
    }

    private ReportColumnRefPropUtils() {
    }

    /**
     * A column counts as a reference-property column only when both its referenced basedata
     * property and its display property are non-blank; a null column gives false.
     */
    public static boolean isRefPropColumn(ReportColumn col) {
        if (col == null) {
            return false;
        }
        return StringUtils.isNotBlank(col.getRefBasedataProp()) && StringUtils.isNotBlank(col.getDisplayProp());
    }

    /**
     * These predicates only test membership in the static sets, so a null or unknown type returns
     * false.
     */
    public static boolean isTextEdit(String fieldType) {
        return TEXT_FIELDTYPES.contains(fieldType);
    }

    /**
     * Integer and decimal types both count as numeric here, though createRefPropEdior gives them
     * different editor settings.
     */
    public static boolean isNumberEdit(String fieldType) {
        return DECIMAL_FIELDTYPES.contains(fieldType) || INT_FIELDTYPES.contains(fieldType);
    }

    public static boolean isEnumEdit(String fieldType) {
        return COMBO_FIELDTYPES.contains(fieldType) || CHECKBOX_FIELDTYPES.contains(fieldType);
    }

    public static boolean isDateEdit(String fieldType) {
        return DATE_FIELDTYPES.contains(fieldType);
    }

    @SuppressWarnings("unchecked")
    public static void createRefPropEdior(ReportColumn col, Map<String, Object> controlMap) {
        String fieldType = getRefFieldType(col);
        if (StringUtils.isBlank(fieldType)) {
            return;
        }
        Map<String, Object> editor = (Map<String, Object>)controlMap.get(EDITOR);
        if (TEXT_FIELDTYPES.contains(fieldType)) {
            // 文本框，不做处理
        } else if (INT_FIELDTYPES.contains(fieldType)) {
            editor = new HashMap<>();
            editor.put(EDIT_TYPE, EDIT_NUMBER);
            editor.put("sc", 0);
            editor.put("sz", true);
            // The map is stored before setEditorByFieldType adds "nt", which works because that
            // call changes the same map object.
            controlMap.put(EDITOR, editor);
            setEditorByFieldType(fieldType, editor);
        } else if (DECIMAL_FIELDTYPES.contains(fieldType)) {
            editor = new HashMap<>();
            editor.put(EDIT_TYPE, EDIT_NUMBER);
            editor.put("sc", 10);
            editor.put("sz", true);
            controlMap.put(EDITOR, editor);
            setEditorByFieldType(fieldType, editor);
        } else if (DATE_FIELDTYPES.contains(fieldType)) {
            // Date columns also set "isuf" on the control map itself, not inside the editor.
            controlMap.put("isuf", true);
            editor = new HashMap<>();
            IDataEntityProperty prop = getRefProp(col);
            // DateProp is tested before DateTimeProp, so a property matching both gets a plain
            // "date" editor; any other property also falls back to "date".
            if (prop instanceof DateProp) {
                editor.put(EDIT_TYPE, "date");
            } else if (prop instanceof DateTimeProp) {
                editor.put(EDIT_TYPE, "datetime");
            } else {
                editor.put(EDIT_TYPE, "date");
            }
            controlMap.put(EDITOR, editor);
        } else if (COMBO_FIELDTYPES.contains(fieldType)) {
            createComboEditor(col, controlMap);
        } else if (CHECKBOX_FIELDTYPES.contains(fieldType)) {
            createCheckBoxEditor(col, controlMap);
        }
    }

    /**
     * Returns the final property of the resolved path, which is the one actually displayed, or
     * null when the path is empty.
     */
    public static IDataEntityProperty getRefProp(ReportColumn col) {
        List<DynamicProperty> props = getRefProps(col);
        if (props != null && !props.isEmpty()) {
            return props.get(props.size() - 1);
        }
        return null;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<DynamicProperty> getRefProps(ReportColumn col) {
        if (!isRefPropColumn(col)) {
            return new ArrayList<>(0);
        }
        if (!(col.getFieldProperty() instanceof DynamicComplexProperty)) {
            return new ArrayList<>(0);
        }
        IDataEntityType bdType = ((DynamicComplexProperty)(col.getFieldProperty())).getComplexType();
        if (!(bdType instanceof MainEntityType)) {
            return new ArrayList<>(0);
        }
        // The display property string is parsed as a member path on the basedata's main entity
        // type, and the result lists the properties along that path.
        List<DynamicProperty> props = MemberVarParser.findPropertys((MainEntityType)bdType, col.getDisplayProp(), false);
        if (props == null) {
            return new ArrayList<>(0);
        }
        return props;
    }

    /**
     * The checks run from top to bottom and the first match wins, so a property matching several
     * classes gets the earliest type, and reordering them changes the result. AdminDivisionProp
     * maps to "text", DateTimeProp to "date" and both combo classes to "combofield"; an unmatched
     * or null property gives null.
     */
    public static String getRefFieldType(ReportColumn col) {
        IDataEntityProperty prop = ReportColumnRefPropUtils.getRefProp(col);
        if (prop == null) {
            return null;
        }
        if (prop instanceof AdminDivisionProp) {
            return "text";
        }
        if (prop instanceof TextProp) {
            return "text";
        }
        if (prop instanceof BigIntProp) {
            return "bigint";
        }
        if (prop instanceof IntegerProp) {
            return "integer";
        }
        if (prop instanceof FormulaProp) {
            return "formula";
        }
        if (prop instanceof PriceProp) {
            return "price";
        }

        if (prop instanceof AmountProp) {
            return "amount";
        }
        if (prop instanceof BaseUnitqtyProp) {
            return "baseunitqty";
        }
        if (prop instanceof QtyProp) {
            return "qty";
        }
        if (prop instanceof StepperProp) {
            return "stepper";
        }
        if (prop instanceof DecimalProp) {
            return "decimal";
        }

        if (prop instanceof DateTimeProp) {
            return "date";
        }
        if (prop instanceof BooleanProp) {
            return "checkbox";
        }
        if (prop instanceof MulComboProp) {
            return "combofield";
        }
        if (prop instanceof ComboProp) {
            return "combofield";
        }
        if (prop instanceof UserProp) {
            return "user";
        }
        if (prop instanceof UnitProp) {
            return "unit";
        }
        if (prop instanceof CurrencyProp) {
            return "currency";
        }
        if (prop instanceof FlexProp) {
            return "flex";
        }
        if (prop instanceof BasedataProp) {
            return "basedata";
        }
        return null;
    }

    /**
     * Only amount, qty and price get their own "nt" value. Decimal, integer, bigint and stepper
     * share "D", and baseunitqty gets no "nt" entry at all.
     */
    private static void setEditorByFieldType(String fieldType, Map<String, Object> editor) {
        switch (fieldType) {
        case "amount":
            editor.put(NUM_TYPE, "amount");
            break;
        case "qty":
            editor.put(NUM_TYPE, "qty");
            break;
        case "price":
            editor.put(NUM_TYPE, "price");
            break;
        case "decimal":
        case "integer":
        case "bigint":
        case "stepper":
            editor.put(NUM_TYPE, "D");
            break;
        default:
            break;
        }
    }

    @SuppressWarnings("unchecked")
    private static void createComboEditor(ReportColumn col, Map<String, Object> controlMap) {
        IDataEntityProperty prop = getRefProp(col);
        if (prop instanceof ComboProp) {
            // The options follow the combo items in order, with the fixed "******" entry appended
            // last.
            List<Object> items = getStore(0, ((ComboProp)prop).getComboItems());
            if (!items.isEmpty()) {
                Map<String, Object> editor = new HashMap<>();
                editor.put(EDIT_TYPE, "combo");
                editor.put("st", items);
                controlMap.put(EDITOR, editor);
            }
        }
    }

    private static void createCheckBoxEditor(ReportColumn col, Map<String, Object> controlMap) {
        // Builds a fixed three-option combo: the localized yes and no texts, each serving as both
        // display text and value, followed by "******". It always overwrites the existing editor.
        List<Object> items = new ArrayList<>(20);
        String trueStr = ResManager.loadKDString("是", "ReportColumn_0", BOS_ENTITY_METADATA, new Object[0]);
        items.add(createEnumItem(trueStr, new LocaleString(trueStr)));
        String falseStr = ResManager.loadKDString("否", "ReportColumn_1", BOS_ENTITY_METADATA, new Object[0]);
        items.add(createEnumItem(falseStr, new LocaleString(falseStr)));
        items.add(createEnumItem("******", new LocaleString("******")));
        Map<String, Object> editor = new HashMap<>();
        editor.put(EDIT_TYPE, "combo");
        editor.put("st", items);
        controlMap.put(EDITOR, editor);
    }

    /**
     * Null items are skipped, each kept item becomes an entry built from its value and name, and
     * "******" is appended last. The showStyle argument is not read.
     */
    private static List<Object> getStore(int showStyle, List<ValueMapItem> items) {
        List<Object> myItems = new ArrayList<>(20);
        for (ValueMapItem item : items) {
            if (item != null) {
                myItems.add(createEnumItem(item.getValue(), item.getName()));
            }
        }
        myItems.add(createEnumItem("******", new LocaleString("******")));
        return myItems;
    }

    /**
     * Each option is a three-element list. The first element is the display text, or the raw value
     * when displayValue is null or its text is blank. The second is displayValue itself, which may
     * be null, and the third is always null.
     */
    private static List<Object> createEnumItem(Object value, LocaleString displayValue) {
        List<Object> item = new ArrayList<Object>();
        if (displayValue == null) {
            item.add(value);
        } else {
            String localeStr = displayValue.toString();
            if (StringUtils.isBlank(localeStr)) {
                item.add(value);
            } else {
                item.add(displayValue.toString());
            }
        }
        item.add(displayValue);
        item.add(null);
        return item;
    }
}
