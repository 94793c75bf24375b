/*
 * Describes one report column and turns it into two things: a map of client settings built by
 * createColumn, and a display value for each data row built by getValue. On its first call,
 * getValue picks a value handle that matches the kind of the bound DynamicProperty (flex, base
 * data, formula, combo, admin division, referenced bill or plain) and keeps it for every later
 * row. Plain values go through formatCell, which blanks empty values, hidden zeros and passwords,
 * then hands the value to a cell format that is also built once from the property kind. Base data
 * values go through small BDPropValue getters, chosen by displayProp and cached per entity type.
 * setFieldProperty must therefore be called before the first getValue or formatCell, because both
 * cached objects depend on it.
 */
package kd.bos.entity.report;

import java.math.BigDecimal;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.FmtField;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.list.column.AmountColumnDesc;
import kd.bos.entity.list.column.DateColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;
import kd.bos.entity.list.column.IntegerColumnDesc;
import kd.bos.entity.list.column.NumberColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.nameversion.NameVersionService;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.formula.FormulaEngine;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * The attributes on the getters describe which settings count as simple or complex properties of
 * the column, with defaults where given; the two transient fields are caches that are built again
 * on first use.
 */
@SdkPublic
public class ReportColumn extends AbstractReportColumn implements IColumn {

    private static final long serialVersionUID = -5406895262655911048L;

    /**
     * Field type codes compared against fieldType in createColumn: the seven numeric ones
     * (integer, bigint, decimal, amount, qty, price, stepper) get a right-aligned number editor,
     * date gets a date editor, and picture and checkbox get their own editors.
     */
    public static final String TYPE_TEXT = "text";
    
    //基础类型
    public static final String TYPE_INTEGER = "integer";
    public static final String TYPE_BIGINT = "bigint";
    public static final String TYPE_DECIMAL = "decimal";
    public static final String TYPE_AMOUNT = "amount";
    public static final String TYPE_QTY = "qty";
    public static final String TYPE_BASE_UNIT_QTY = "baseunitqty";
    public static final String TYPE_DATE = "date";
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_PICTURE = "picture";

    public static final String TYPE_BASEDATA = "basedata";
    //辅助资料
    public static final String TYPE_ASSISTANT = "assistant";

    //弹性域
    public static final String TYPE_FLEX = "flex";
    public static final String TYPE_USER = "user";
    public static final String TYPE_FORMULA = "formula";
    public static final String TYPE_UNIT = "unit";
    public static final String TYPE_CURRENCY = "currency";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_COMBO = "combofield";
    public static final String TYPE_PRICE = "price";

    public static final String TYPE_STEPPER = "stepper";

    /**
     * Matched with a case-sensitive contains for the combined number-and-name display, and
     * case-insensitively against displayProp and reference path segments.
     */
    private static final String NUMBER = "number"; //编码
    private static final String LONG_NUMBER = "longNumber"; //长编码
    private static final String FULL_NAME = "fullName"; //全名
    private static final String SIMPLE_NAME = "simplename"; //公共简称
    private static final String EDITOR = "editor";
    /**
     * Resource project name passed to ResManager.loadKDString for the localized texts in this
     * class.
     */
    private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    //报表列是否不显示小数尾零的格式参数
    public static final String NO_DISPLAY_SCALE_ZERO = "noDisplayScaleZeroWithReport";

    /**
     * Key of the number kind inside the editor map, filled by setEditorByFieldType.
     */
    private static final String NUM_TYPE = "nt";

    /**
     * Drives client settings in createColumn only; reading and formatting row values depend on
     * fieldProperty instead.
     */
    private String fieldType;

    /**
     * 注意此属性的序列化
     */
    private LocaleString width;
    /**
     * Used as the client data index (dots become underscores), as the key handed to the column
     * descriptors and the number format provider, and in createCellFormat to read the first row's
     * raw value.
     */
    private String fieldKey;
    /**
     * Only stored and printed by toString.
     */
    private String dateIndex;

    private String entityId;
    private String refBasedataProp;
    /**
     * Defaults to name, so base data columns show names unless set otherwise; with refBasedataProp
     * set it is read as a dotted path by getDisplayValue.
     */
    private String displayProp = "name";
    /**
     * When set, initNumberFormatProvider uses it as the control field of this column's FmtField
     * and ignores measureUnitField.
     */
    private String currencyField;
    private String measureUnitField;
    /**
     * -1 by default and copied unchanged into the FmtField that initNumberFormatProvider builds.
     */
    private int scale = -1;
    /**
     * When false, formatCell returns null for a decimal property whose numeric value equals zero;
     * the flag is also handed to the number column descriptors.
     */
    private boolean zeroShow = false;
    private boolean noDisplayScaleZero = false;

    private ColumnStyle style;
    private String formula;

    private boolean isHide_i;
    private boolean isFreeze_i;
    private boolean isHyperlink_i = false;
    private boolean isPicture_i;

    /**
     * Built by the first getValue call and reused for every later row; being transient, a
     * deserialized column builds it again.
     */
    private transient ValueHandle getValueHandle;
    /**
     * Selects both the value handle and the cell format; both are cached on first use, so
     * replacing it afterwards does not change how rows are read.
     */
    private DynamicProperty fieldProperty;

    /**
     * Captions for the true and false states of a checkbox column, used only when
     * CheckBoxReportShowStyle is 1; null means the localized default texts.
     */
    private String OTitleReport;
    private String XTitleReport;
    private int CheckBoxReportShowStyle;
    /**
     * When false, the number cell formats unwrap an array result from the column descriptor to its
     * first element.
     */
    private boolean isNeedFormat_i = false;

    /**
     * Created by the first row that reaches the formatting step of formatCell and kept for all
     * later rows.
     */
    private transient CellFormat cellFormat;


    @SimplePropertyAttribute(name = "NeedFormat")
    @DefaultValueAttribute("false")
    public boolean isNeedFormat() {
        return isNeedFormat_i;
    }

    public void setNeedFormat(boolean isNeedFormat) {
        this.isNeedFormat_i = isNeedFormat;
    }

    /**
     * 是否为组织属性
     */
    private boolean isRefOrg_i = false;
    @DefaultValueAttribute("false")
    @SimplePropertyAttribute
    public boolean isRefOrg() {
        return isRefOrg_i;
    }

    public void setRefOrg(boolean isRefOrg) {
        this.isRefOrg_i = isRefOrg;
    }

    /**
     * 基于组织的功能
     */
    private String orgFuncs = "";
    @SimplePropertyAttribute
    public String getOrgFuncs() {
        return orgFuncs;
    }

    public void setOrgFuncs(String orgFuncs) {
        this.orgFuncs = orgFuncs;
    }

    /**
     * Caches the sorted variable names extracted by FormulaEngine, keyed by formula text, so each
     * formula is parsed once per column.
     */
    private Map<String, String[]> formulaVarMap = new HashMap<String, String[]>();

    public void setFieldProperty(DynamicProperty fieldProperty) {
        this.fieldProperty = fieldProperty;
    }

    /**
     * Caches Format objects built from the user format, keyed by the caller's key or, if that is
     * blank, by the numeric value of the format type.
     */
    private Map<String, Format> formats = new HashMap<String, Format>();

    /**
     * On a miss it builds the format from FormatFactory for the type using getUserFormat and
     * stores it; a later call with the same key returns the stored instance whatever type is
     * passed.
     */
    private Format getFormat(FormatTypes type, String key) {
        Format format = null;
        if (StringUtils.isBlank(key)) {
            key = String.valueOf(type.getValue());
        }
        format = formats.get(key);
        if (format == null) {
            format = FormatFactory.get(type).getFormat(getUserFormat());
            formats.put(key, format);
        }
        return format;
    }

    /**
     * 根据基础资料的字段key和实体编号创建一个ReportColumn
     *
     * @param fieldKey 基础资料字段fieldKey
     * @param entityId 基础资料实体编号
     * @return 创建的ReportColumn
     */
    public static ReportColumn createBaseDataColumn(String fieldKey, String entityId) {
        // fieldType is set to basedata, but fieldProperty stays null, so setFieldProperty is still
        // needed before any row value can be read.
        ReportColumn col = new ReportColumn();
        col.fieldType = TYPE_BASEDATA;
        col.fieldKey = fieldKey;
        col.entityId = entityId;
        return col;
    }

    /***
     *创建币别列
     */
    public static ReportColumn createCurrencyColumn(String fieldKey) {
        ReportColumn col = new ReportColumn();
        col.fieldType = TYPE_BASEDATA;
        col.fieldKey = fieldKey;
        // Same as createBaseDataColumn with the entity fixed to bd_currency.
        col.entityId = "bd_currency";
        return col;
    }

    /**
     * 创建基础资料属性列
     *
     * @param fieldKey        字段key
     * @param refBasedataProp 基础资料属性，如group
     * @param displayProp     显示属性，如name
     * @return 创建的ReportColumn
     */
    public static ReportColumn createBaseDataPropColumn(String fieldKey, String refBasedataProp, String displayProp) {
        // fieldType and entityId stay null here, so createColumn treats the column as non-numeric
        // text.
        ReportColumn col = new ReportColumn();
        col.fieldKey = fieldKey;
        col.refBasedataProp = refBasedataProp;
        col.displayProp = displayProp;

        return col;
    }

    /**
     * @return 列的宽度。
     */
    @Override
    @SimplePropertyAttribute
    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    /**
     * 金额字段指定币别。
     *
     * @return 币别字段key。
     */
    @SimplePropertyAttribute
    public String getCurrencyField() {
        return currencyField;
    }

    public void setCurrencyField(String currencyField) {
        this.currencyField = currencyField;
    }

    @SimplePropertyAttribute
    public String getMeasureUnitField() {
        return measureUnitField;
    }

    public void setMeasureUnitField(String measureUnitField) {
        this.measureUnitField = measureUnitField;
    }

    /**
     * @return 字段key。
     */
    @Override
    @SimplePropertyAttribute
    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String key) {
        fieldKey = key;
    }

    @SimplePropertyAttribute
    public String getDateIndex() {
        return dateIndex;
    }

    public void setDateIndex(String dateIndex) {
        this.dateIndex = dateIndex;
    }

    /**
     * 基础资料显示值的属性，name,number,fullname 比如需要显示编码，指定此属性为number
     *
     * @return 基础资料显示值属性
     */
    @SimplePropertyAttribute
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    @SimplePropertyAttribute
    public String getRefBasedataProp() {
        return refBasedataProp;
    }

    /**
     * 字段key为基础资料，需要显示的是基础资料的属性值，则需要指定此属性。比如需要显示员工所属部门名称，指定refBasedataProp为department，displayProp为name。
     *
     * @param refBasedataProp 基础资料引用属性
     */
    public void setRefBasedataProp(String refBasedataProp) {
        this.refBasedataProp = refBasedataProp;
    }

    /**
     * 小数位数。
     *
     * @return 小数位数。
     */
    @SimplePropertyAttribute
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * 是否显示0
     *
     * @return true: 显示0, false: 不显示0
     */
    @SimplePropertyAttribute
    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }

    @SimplePropertyAttribute
    public boolean isNoDisplayScaleZero() {
        return noDisplayScaleZero;
    }

    public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
        this.noDisplayScaleZero = noDisplayScaleZero;
    }

    @Override
    public int getFmtInfo(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
        // Precision is asked for per row, so rows of the same column can give different scales
        // when the provider resolves them differently.
        NumberPrecision numberPrecision = numberFormatProvider.getFormatPrecision(getFieldKey(), rowData);
        //未设置精度时按0处理
        int newScale = numberPrecision.getPrecision();
        return  newScale == -1 ? 0 : newScale;
    }

    /**
     * 字段类型
     *
     * @return 字段类型
     */
    @SimplePropertyAttribute
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    @SimplePropertyAttribute
    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getFormula() {
        return formula;
    }

    /**
     * 设置公式。
     *
     * @param formula 公式。
     */
    public void setFormula(String formula) {
        this.formula = formula;
    }

    public DynamicProperty getFieldProperty() {
        return fieldProperty;
    }

    @Override
    @SimplePropertyAttribute
    public boolean isHide() {
        return isHide_i;
    }

    public void setHide(boolean isHide) {
        isHide_i = isHide;
    }

    @SimplePropertyAttribute
    public boolean isFreeze() {
        return isFreeze_i;
    }

    public void setFreeze(boolean isFreeze) {
        isFreeze_i = isFreeze;
    }

    @SimplePropertyAttribute
    public boolean isHyperlink() {
        return isHyperlink_i;
    }

    public void setHyperlink(boolean isHyperlink) {
        isHyperlink_i = isHyperlink;
    }

    @Override
    @SimplePropertyAttribute
    public boolean isPicture() {
        return isPicture_i;
    }

    public void setPicture(boolean isPicture) {
        isPicture_i = isPicture;
    }

    @ComplexPropertyAttribute
    public ColumnStyle getStyle() {
        return style;
    }

    public void setStyle(ColumnStyle style) {
        this.style = style;
    }

    @SimplePropertyAttribute
    public String getOTitleReport() {
        return OTitleReport;
    }

    public void setOTitleReport(String oTitleReport) {
        OTitleReport = oTitleReport;
    }

    @SimplePropertyAttribute
    public String getXTitleReport() {
        return XTitleReport;
    }

    public void setXTitleReport(String xTitleReport) {
        XTitleReport = xTitleReport;
    }

    @SimplePropertyAttribute
    public int getCheckBoxReportShowStyle() {
        return CheckBoxReportShowStyle;
    }

    public void setCheckBoxReportShowStyle(int checkBoxReportShowStyle) {
        CheckBoxReportShowStyle = checkBoxReportShowStyle;
    }

    @Override
    public Map<String, Object> createColumn() {
        // Starts from the base map and then layers settings; a later put on the same key replaces
        // the earlier one, so a picture or checkbox editor replaces a number or date editor set
        // above.
        Map<String, Object> map = super.createColumn();
        map.put("visible", !isHide());
        // Dots in the key become underscores, e.g. org.name gives org_name, so a nested key forms
        // a single client data index.
        map.put("dataIndex", fieldKey.replace(".", "_"));

        if (StringUtils.isNotBlank(getWidth())) {
            map.put("w", getWidth());
        }

        // Sorting and filtering are always turned off for report columns.
        map.put("sort", false);
        map.put("filter", false);

        if (TYPE_INTEGER.equals(getFieldType()) || TYPE_DECIMAL.equals(getFieldType()) || TYPE_BIGINT.equals(getFieldType()) || TYPE_AMOUNT.equals(getFieldType())
                || TYPE_QTY.equals(getFieldType()) || TYPE_PRICE.equals(getFieldType()) || TYPE_STEPPER.equals(getFieldType())) {
            // An explicit text align in the style wins; otherwise numbers align right.
            if (style != null && StringUtils.isNotBlank(style.getTextAlign())) {
                map.put("text-align", style.getTextAlign());
            } else {
                map.put("text-align", "right");
            }

            map.put("isuf", true);
            Map<String, Object> editor = new HashMap<String, Object>();
            editor.put("type", "number");
            editor.put("sc", 10); //精度
            editor.put("sz", true); //为0时数字类型返回0,而不是空
            map.put("editor", editor);
            //按字段类型设置数字类型
            setEditorByFieldType(getFieldType(), editor);
        } else {
            if (style != null && StringUtils.isNotBlank(style.getTextAlign())) {
                map.put("text-align", style.getTextAlign());
            } else {
                // Non-numeric columns fall back to the client's default alignment unless the style
                // sets one.
                map.put("text-align", "default");
            }
        }
        // Independent of the numeric branch above; it only applies when fieldType is date.
        if (TYPE_DATE.equals(getFieldType())) {
            map.put("isuf", true);
            Map<String, Object> editor = new HashMap<String, Object>();
            editor.put("type", "date");
            map.put("editor", editor);
        }

        map.put("ln", isHyperlink());
        map.put("isFixed", isFreeze());

        // The picture flag alone is enough, so any field type can show as a picture; the style
        // radius is added only when it is set.
        if (isPicture() || TYPE_PICTURE.equals(getFieldType())) {
            Map<String, Object> editor = new HashMap<String, Object>();
            editor.put("type", "picture");
            map.put("editor", editor);

            if (style != null && StringUtils.isNotBlank(style.getRadius())) {
                editor.put("rd", style.getRadius());
            }
        } else if (TYPE_CHECKBOX.equals(getFieldType())) {
            Map<String, Object> editor = new HashMap<String, Object>();
            editor.put("type", "checkbox");
            // Only show style 1 sends the style code and the captions; any other value leaves a
            // bare checkbox editor.
            if (this.CheckBoxReportShowStyle == 1) {
                editor.put("s", getCheckBoxReportShowStyle());
                // Missing captions fall back to the localized yes and no texts.
                editor.put("tt", null == getOTitleReport() ? ResManager.loadKDString("是", "ReportColumn_0", BOS_ENTITY_METADATA, new Object[0]) : getOTitleReport());
                editor.put("ft", null == getXTitleReport() ? ResManager.loadKDString("否", "ReportColumn_1", BOS_ENTITY_METADATA, new Object[0]) : getXTitleReport());
            }
            map.put("editor", editor);
        }

        // Reference property columns get further editor settings from ReportColumnRefPropUtils
        // after the editors above have been set.
        if (ReportColumnRefPropUtils.isRefPropColumn(this)) {
            ReportColumnRefPropUtils.createRefPropEdior(this, map);
        }

        // Colors are sent only when set; the font size is left out when it is 12, so only a size
        // other than 12 reaches the client.
        if (style != null) {
            if (StringUtils.isNotBlank(style.getForeColor())) {
                map.put("fc", style.getForeColor());
            }

            if (StringUtils.isNotBlank(style.getBackColor())) {
                map.put("bc", style.getBackColor());
            }

            if (style.getFontSize() != 12) {
                map.put("fs", style.getFontSize());
            }
        }
        return map;
    }

    @Override
    public Object getValue(DynamicObject rowData, final NumberFormatProvider numberFormatProvider) {

        // The handle is chosen once, in this order. A plain ValueHandle keeps the
        // numberFormatProvider from the first call, and later calls reuse that provider rather
        // than their own argument.
        if (getValueHandle == null) {
            if (fieldProperty instanceof FlexProp) {
                getValueHandle = new FlexValueHandle((FlexProp) fieldProperty);
            } else if (fieldProperty instanceof BasedataProp) {
                // With refBasedataProp set, the value is read by getDisplayValue, which walks
                // displayProp as a dotted path; otherwise displayProp picks number, name, long
                // number and so on through BDPropValue getters.
                if (refBasedataProp != null) {
                    //当前字段key是基础资料，并且需要显示其基础资料属性，则需要特殊处理
                    getValueHandle = new BasedataPropValueHandle((BasedataProp) fieldProperty);
                } else {
                    getValueHandle = new BasedataValueHandle((BasedataProp) fieldProperty);
                }
            } else if (fieldProperty instanceof FormulaProp) {
                getValueHandle = new FormulaValueHandle((FormulaProp) fieldProperty);
            //下拉框字段
            } else if (fieldProperty instanceof ComboProp) {
                getValueHandle = new ComboValueHandle((ComboProp) fieldProperty);
            //支持显示行政区域选择的基础资料的名称
            } else if (fieldProperty instanceof AdminDivisionProp) {
                getValueHandle = new AdminDivisionPropValueHandle((AdminDivisionProp) fieldProperty);
                //关联单据字段
            } else if (fieldProperty instanceof RefBillProp) {
                getValueHandle = new RefBillValueHandle((RefBillProp) fieldProperty);
            } else {
                // Every other property, including a null one, is read raw and passed through
                // formatCell.
                getValueHandle = new ValueHandle(fieldProperty, numberFormatProvider);
            }
        }
        return getValueHandle.getValue(rowData);
    }

    /**
     * Default handle: reads the raw property value and formats it with formatCell; the subclasses
     * replace getValue and use only prop.
     */
    class ValueHandle {
        private DynamicProperty prop;
        private NumberFormatProvider numberFormatProvider;

        ValueHandle(DynamicProperty prop) {
            this.prop = prop;
        }

        ValueHandle(DynamicProperty prop, NumberFormatProvider numberFormatProvider) {
            this.prop = prop;
            this.numberFormatProvider = numberFormatProvider;
        }

        public Object getValue(DynamicObject rowData) {
            Object val;
            // No bound property gives an empty string rather than null.
            if (prop == null) {
                return "";
            }

            val = prop.getValueFast(rowData);
            return formatCell(rowData, val, numberFormatProvider);
        }

        public DynamicProperty getProp() {
            return this.prop;
        }
    }

    /**
     * Combo values are returned raw, without formatCell, with null turned into an empty string.
     */
    class ComboValueHandle extends ValueHandle {

        ComboValueHandle(ComboProp prop) {
            super(prop);
        }

        @Override
        public Object getValue(DynamicObject rowData) {
            ComboProp p = (ComboProp) getProp();
            Object oV = p.getValueFast(rowData);
            return oV == null ? "" : oV;
        }
    }

    /**
     * Getter used when the entity type has no usable display property; it always yields an empty
     * string.
     */
    static class BDDisplayEmptyValue implements BDPropValue {

        public BDDisplayEmptyValue() {

        }

        @Override
        public String getValue(DynamicObject baseObject) {
            return "";
        }
    }

    /**
     * Reads one named property of the base data object as a string.
     */
    static class BDDisplayPropValue implements BDPropValue {
        private String displayProp;

        public BDDisplayPropValue(String displayProp) {
            this.displayProp = displayProp;
        }

        @Override
        public String getValue(DynamicObject baseObject) {
            return baseObject.getString(displayProp);
        }
    }

    /**
     * 组织的全名和长编码按组织视图取值
     */
    static class OrgFullNameOrLongNumberDisplayPropValue implements BDPropValue {
        private String displayProp;
        private BasedataProp basedataProp;

        public OrgFullNameOrLongNumberDisplayPropValue(String displayProp, BasedataProp basedataProp) {
            this.displayProp = displayProp;
            this.basedataProp = basedataProp;
        }

        /**
         * Falls back to the name when the object has no structure entries, the first entry has no
         * view, or a view is missing; otherwise it returns displayProp from the first entry whose
         * view number equals the org function, or the name when that value is null or no entry
         * matches.
         */
        @Override
        public String getValue(DynamicObject baseObject) {
            if (baseObject.containsProperty("structure")) {
                DynamicObjectCollection collection = baseObject.getDynamicObjectCollection("structure");
                if (collection.isEmpty()) {
                    return baseObject.getString("name");
                }

                if (!((DynamicObject) collection.get(0)).containsProperty("view")) {
                    return baseObject.getString("name");
                }

                // Example: a bos_org field with no org function uses 15, so the entry whose view
                // number is 15 supplies the full name or long number.
                String orgFunc = basedataProp.getOrgFunc();
                // 基础资料没有指定orgFunc时，默认工作组织或行政组织
                if (StringUtils.isBlank(orgFunc)) {
                    if ("bos_org".equals(basedataProp.getBaseEntityId())) {
                        orgFunc = "15"; // 工作组织
                    } else if ("bos_adminorg".equals(basedataProp.getBaseEntityId())) {
                        orgFunc = "01"; // 行政组织
                    }
                }

                // Entries are checked in order and the first match wins; reaching an entry without
                // a view ends the search with the name.
                for (DynamicObject dobj : collection) {
                    DynamicObject viewObj = (DynamicObject) dobj.getDynamicObject("view");
                    if (viewObj == null) {
                        return baseObject.getString("name");
                    }

                    String viewNum = viewObj.getString("number");
                    if (orgFunc.equals(viewNum)) {
                        return dobj.get(displayProp) == null ? baseObject.getString("name") : dobj.get(displayProp).toString();
                    }
                }
            }

            return baseObject.getString("name");
        }
    }

    static class BDNumberAndNamePropValue implements BDPropValue {
        private String numberProp;
        private String nameProp;

        public BDNumberAndNamePropValue(String numberProp, String nameProp) {
            this.numberProp = numberProp;
            this.nameProp = nameProp;
        }

        @Override
        public String getValue(DynamicObject baseObject) {
            // Joins number and name with one space. A missing name repeats the number and a
            // missing number becomes empty, e.g. number 1001 with no name gives 1001 1001, and
            // neither gives a single space.
            String numberValue = null;
            if (StringUtils.isNotEmpty(numberProp)) {
                numberValue = baseObject.getString(numberProp);
            }
            if (numberValue == null) {
                numberValue = "";
            }

            String nameValue = null;
            if (StringUtils.isNotEmpty(nameProp)) {
                nameValue = baseObject.getString(nameProp);
            }
            if (nameValue == null) {
                nameValue = numberValue;
            }

            return String.format("%s %s", numberValue, nameValue);
        }
    }

    /**
     * 从主数据对象中取显示值
     */
    static class MasterPropValue implements BDPropValue {

        private String masterPropName;
        BDPropValue masterPropValue;

        public MasterPropValue(String masterPropName, BDPropValue masterPropValue) {
            this.masterPropName = masterPropName;
            this.masterPropValue = masterPropValue;
        }

        /**
         * Reads the master data reference from the object and applies the wrapped getter to it; no
         * master object gives an empty string.
         */
        @Override
        public String getValue(DynamicObject baseObject) {
            DynamicObject masterObj = (DynamicObject) baseObject.getDynamicObject(masterPropName);
            if (masterObj == null) {
                return "";
            }

            return masterPropValue.getValue(masterObj);
        }
    }

    /**
     * 基础资料字段，按displayProp显示其编码、名称等
     */
    class BasedataValueHandle extends ValueHandle {
        private BasedataProp basedataProp;

        /**
         * Getters cached by entity type name, so rows whose base data shares a type share one
         * getter.
         */
        private Map<String, BDPropValue> bdPropValue = new HashMap<String, BDPropValue>(6);

        BasedataValueHandle(BasedataProp prop) {
            super(prop);
            this.basedataProp = prop;
        }

        @Override
        public Object getValue(DynamicObject rowData) {
            if (basedataProp == null) {
                return "";
            }

            // A value that is not a DynamicObject, null included, gives an empty string.
            Object value = basedataProp.getValueFast(rowData);
            if (!(value instanceof DynamicObject)) {
                return "";
            }

            // The object is first swapped for its name-version data for this row, and the getter
            // is chosen from that object's type.
            DynamicObject data = NameVersionService.getInstance().getNameVersionData((DynamicObject) value, rowData);
            BDPropValue bdPropValue = createBDPropValue(data);

            return bdPropValue.getValue(data);
        }


        private BDPropValue createBDPropValue(DynamicObject value) {
            BasedataEntityType baseType;
            // Prefers the runtime type of the object and falls back to the property's declared
            // complex type.
            if (value.getDataEntityType() instanceof BasedataEntityType) { // 动态类型
                baseType = (BasedataEntityType) value.getDataEntityType();
            } else {
                baseType = (BasedataEntityType) basedataProp.getComplexType(); // 静态类型
            }
            boolean readMasterProp = false;
            String masterPropName = baseType.getMasteridPropName();

            // With master id type 2 and a base data master property, display values come from the
            // master object: the master's type picks the getter, and the getter is wrapped in
            // MasterPropValue.
            if (baseType.getMasteridType() == 2) {
                //主数据属性为基础资料时，从主数据取值
                IDataEntityProperty masterProp = baseType.getProperty(baseType.getMasteridPropName());
                if (masterProp instanceof BasedataProp) {
                    baseType = (BasedataEntityType) ((BasedataProp) masterProp).getComplexType();
                    readMasterProp = true;
                }
            }

            String entityName = baseType.getName();
            // The cache key is the name of the type that picks the getter, which is the master
            // type when readMasterProp is set.
            BDPropValue propValueGetter = bdPropValue.get(entityName);
            if (propValueGetter != null) {
                return propValueGetter;
            }

            propValueGetter = createBDPropValue(baseType);
            if (readMasterProp) {
                MasterPropValue masterPropValue = new MasterPropValue(masterPropName, propValueGetter);
                bdPropValue.put(entityName, masterPropValue);
                return masterPropValue;
            } else {
                bdPropValue.put(entityName, propValueGetter);
            }

            return propValueGetter;
        }

        private BDPropValue createBDPropValue(BasedataEntityType baseType) {

            // Branches are tried in order and the first match wins.
            String nameProperty = baseType.getNameProperty();
            String numberProperty = baseType.getNumberProperty();

            // A displayProp containing both number and name, e.g. number,name, gives the combined
            // getter; a key the type lacks is nulled so BDNumberAndNamePropValue skips it.
            if (StringUtils.isNotBlank(numberProperty) && StringUtils.isNotBlank(nameProperty)
                    && displayProp.contains(NUMBER) && displayProp.contains("name")) {
                if (baseType.findProperty(numberProperty) == null) {
                    numberProperty = null;
                }

                if (baseType.findProperty(nameProperty) == null) {
                    nameProperty = null;
                }

                return new BDNumberAndNamePropValue(numberProperty, nameProperty);
            } else if (NUMBER.equalsIgnoreCase(displayProp) && baseType.findProperty(numberProperty) != null) {
                // Only number, in any letter case, and only when the type has its number property.
                return new BDDisplayPropValue(numberProperty);
            } else if (LONG_NUMBER.equalsIgnoreCase(displayProp)
                    || (FULL_NAME.equalsIgnoreCase(displayProp) && baseType.findProperty(displayProp) != null)) {
                // 如果是组织的fullname属性，需要特殊处理一下
                if ("bos_org".equals(baseType.getName()) || "bos_adminorg".equals(baseType.getName())) {
                    // Organization types read long number and full name through the org view
                    // structure, while other types read displayProp directly; longNumber is
                    // accepted without checking the type for it, fullName only when the type has
                    // it.
                    return new OrgFullNameOrLongNumberDisplayPropValue(displayProp, basedataProp);
                }
                return new BDDisplayPropValue(displayProp);
            } else if (SIMPLE_NAME.equalsIgnoreCase(displayProp) && baseType.findProperty(displayProp) != null) {
                return new BDDisplayPropValue(displayProp);
            } else {
                // Any other displayProp falls back to the type's name property, or to the empty
                // getter when the type has none.
                if (baseType.findProperty(nameProperty) != null) {
                    return new BDDisplayPropValue(nameProperty);
                }
                return new BDDisplayEmptyValue();
            }
        }
    }

    /**
     * 关联单据字段，取其显示值
     */
    class RefBillValueHandle extends ValueHandle {
        private RefBillProp refBillProp;

        RefBillValueHandle(RefBillProp prop) {
            super(prop);
            this.refBillProp = prop;
        }

        @Override
        public Object getValue(DynamicObject rowData) {
            // Returns the property's own display value as is, with no formatCell step, so null is
            // passed through.
            Object value = refBillProp.getBasePropDisplayValue(rowData);

            return value;
        }
    }

    /**
     * 当前字段为基础资料，并且会显示其属性('.')，如aa.department.name
     */
    class BasedataPropValueHandle extends ValueHandle {

        BasedataPropValueHandle(BasedataProp prop) {
            super(prop);
        }

        @Override
        public Object getValue(DynamicObject rowData) {
            // Reads the base data object by property name; no object gives null, unlike the empty
            // string the other handles return.
            DynamicObject dynamicObject = (DynamicObject) rowData.get(this.getProp().getName());
            if (dynamicObject == null) {
                return null;
            }

            return getDisplayValue(dynamicObject);
        }
    }

    /**
     * 显示行政区划的名称
     */
    class AdminDivisionPropValueHandle extends ValueHandle {

        AdminDivisionPropValueHandle(AdminDivisionProp prop) {
            super(prop);
        }

        @Override
        public Object getValue(DynamicObject rowData) {
            AdminDivisionProp p = (AdminDivisionProp) this.getProp();
            // Display value from the admin division property, with null turned into an empty
            // string.
            Object oV = p.getBasePropDisplayValue(rowData);
            return oV == null ? "" : oV;
        }
    }


    private Object getDisplayValue(DynamicObject basedataObj) {
        // Casts the object's type to BasedataEntityType, so the object must be base data. A null
        // displayProp shows the type's name property; otherwise displayProp is split on dots into
        // one to three segments, and anything longer throws.
        BasedataEntityType dt = (BasedataEntityType) basedataObj.getDataEntityType();
        Object displayValue = null;
        IDataEntityProperty property = null;
        if (displayProp == null) {
            property = dt.findProperty(dt.getNameProperty());
            displayValue = property != null ? ((IFieldHandle) property).getBasePropDisplayValue(basedataObj) : null;
        } else {
            String[] refProp = this.displayProp.split("\\.");
            if (refProp.length == 1) {
                // One segment, e.g. number: getDisplayPropName maps it to the type's own key and
                // it is read from this object; an unknown property gives null.
                property = dt.getProperty(getDisplayPropName(dt, refProp[0]));
                if (property == null) return displayValue;
                displayValue = ((IFieldHandle) property).getBasePropDisplayValue(basedataObj);
            } else if (refProp.length == 2) {
                // Two segments, e.g. department.name: the first must be a base data or multi base
                // data property of this type and the second is mapped on the referenced type; any
                // other kind of property leaves the value null.
                property = dt.getProperty(refProp[0]);
                if (property instanceof BasedataProp) {
                    DynamicObject refBasedataObj = (DynamicObject) basedataObj.get(property);
                    BasedataEntityType refBasedataType = (BasedataEntityType) ((BasedataProp) property).getComplexType();
                    IDataEntityProperty refBaseDataProp = refBasedataType.getProperty(getDisplayPropName(refBasedataType, refProp[1]));
                    if (refBaseDataProp != null && refBasedataObj != null) {
                        displayValue = ((IFieldHandle) refBaseDataProp).getBasePropDisplayValue(refBasedataObj);
                    }
                } else if (property instanceof MulBasedataProp) {
                    // Multi-select: the element type comes from the first entry's fbasedataid
                    // object when that is base data, otherwise from metadata by the property's
                    // base entity id.
                    DynamicObjectCollection refMulObj = (DynamicObjectCollection) basedataObj.get(property);
                    //获取多选基础资料的动态类型
                    BasedataEntityType refMulType = null;
                    if (!CollectionUtils.isEmpty(refMulObj)
                            && ((DynamicObject) refMulObj.get(0)).get("fbasedataid") instanceof DynamicObject) {
                        DynamicObjectType mulDataType = ((DynamicObject) ((DynamicObject) refMulObj.get(0)).get("fbasedataid")).getDynamicObjectType();
                        if (mulDataType instanceof BasedataEntityType) {
                            refMulType = (BasedataEntityType) mulDataType;
                        }
                    }
                    //取不到动态类型时，使用静态类型
                    if (refMulType == null) {
                        refMulType = (BasedataEntityType) EntityMetadataCache
                                .getDataEntityType(((MulBasedataProp) property).getBaseEntityId());
                    }
                    IFieldHandle refBaseDataProp = (IFieldHandle) refMulType
                            .getProperty(getDisplayPropName(refMulType, refProp[1]));
                    // Only the type's exact name or number property key is allowed as the second
                    // segment. Each entry's fbasedataid is read and the values are joined with
                    // semicolons, e.g. entries A and B give A;B; any other segment throws.
                    if (refBaseDataProp != null && refMulObj != null && (refProp[1].equals(refMulType.getNameProperty()) || refProp[1].equals(
                            refMulType.getNumberProperty()))) {
                        displayValue =
                                refMulObj.stream().map(item -> item.get("fbasedataid")).map(refBaseDataProp::getBasePropDisplayValue)
                                        .map(String::valueOf).collect(Collectors.joining(";"));
                    } else {
                        throw new KDException(new ErrorCode("basedataprop error", ResManager
                                .loadKDString("基础资料属性，当引用属性为多选基础资料字段时，只支持编码名称", "ReportColumn_2",
                                        BOS_ENTITY_METADATA, new Object[0])), new Object[0]);
                    }
                }
            } else if (refProp.length == 3) {
                // Three segments, e.g. a.b.name: the first and middle segments must both be base
                // data properties. The middle one is used as a raw key and only the last is mapped
                // by getDisplayPropName; any missing link leaves the value null.
                property = dt.getProperty(refProp[0]);
                if (property instanceof BasedataProp) {
                    DynamicObject refObj1 = (DynamicObject) basedataObj.get(property);
                    BasedataEntityType refType1 = (BasedataEntityType) ((BasedataProp) property).getComplexType();
                    IDataEntityProperty refProp2 = refType1.getProperty(refProp[1]);

                    if (refProp2 instanceof BasedataProp && refObj1 != null) {
                        DynamicObject refObj2 = (DynamicObject) refObj1.get(refProp2);
                        BasedataEntityType refType2 = (BasedataEntityType) ((BasedataProp) refProp2).getComplexType();
                        IDataEntityProperty refProp3 = refType2.getProperty(getDisplayPropName(refType2, refProp[2]));
                        if (refProp3 != null && refObj2 != null)
                            displayValue = ((IFieldHandle) refProp3).getBasePropDisplayValue(refObj2);
                    }
                }
            } else {
                // Four or more segments throw.
                throw new KDException(new ErrorCode("basedataPropEdit erroe",
                        ResManager.loadKDString("引用属性不超过一级", "ReportColumn_3", BOS_ENTITY_METADATA, new Object[0])),
                        new Object[0]);
            }
        }
        return displayValue;
    }

    /**
     * Maps a display key to a property key: blank gives the name property and number (any case)
     * the number property; name gives the name property, or the literal name when the type has
     * none; anything else is returned unchanged, e.g. simplename stays simplename.
     */
    private String getDisplayPropName(BasedataEntityType dt, String displayPropName) {
        String nameKey = dt.getNameProperty();
        String numberKey = dt.getNumberProperty();
        if (StringUtils.isNotBlank(displayPropName)) {
            if (NUMBER.equalsIgnoreCase(displayPropName)) {
                nameKey = numberKey;
            } else if ("name".equalsIgnoreCase(displayPropName)) {
                if (StringUtils.isBlank(nameKey)) {
                    nameKey = displayPropName;
                }
            } else {
                nameKey = displayPropName;
            }
        }
        return nameKey;

    }

    /**
     * Returns the raw flex value without formatCell.
     */
    class FlexValueHandle extends ValueHandle {
        FlexValueHandle(FlexProp prop) {
            super(prop);
        }

        @Override
        public Object getValue(DynamicObject rowData) {
            FlexProp p = (FlexProp) this.getProp();
            return p.getValueFast(rowData);
        }
    }

    /**
     * Evaluates the formula defined on the FormulaProp against the row, without formatCell.
     */
    class FormulaValueHandle extends ValueHandle {
        FormulaValueHandle(FormulaProp prop) {
            super(prop);
        }

        @Override
        public Object getValue(DynamicObject rowData) {
            FormulaProp p = (FormulaProp) this.getProp();
            return getFormulaValue(p.getFormula(), rowData);
        }
    }

    /**
     * Fills a context with each variable's row value, reducing localized strings to their default
     * item, then runs the Excel-style formula and returns the result as a string; a null formula
     * gives null and a null result gives an empty string.
     */
    private Object getFormulaValue(String formula, DynamicObject obj) {
        if (formula == null) {
            return null;
        }

        formula = formula.trim();
        String[] vars = getVars(formula);
        Map<String, Object> formulaCtx = new HashMap<String, Object>(32);
        for (String var : vars) {
            Object val = obj.get(var);
            if (val instanceof ILocaleString) {
                val = ((ILocaleString) val).getDefaultItem();
            }

            formulaCtx.put(var, val);
        }
        Object formulaResult = FormulaEngine.execExcelFormula(formula, formulaCtx);
        String formulaValue = "";
        if (formulaResult != null) {
            formulaValue = formulaResult.toString();
        }

        // A BigDecimal zero with scale 10 prints as 0E-10, so such text is rewritten, e.g. 0E-10
        // becomes 0.
        if ("0E-10".equals(formulaValue)) {
            return formulaValue.replaceAll("0E-10", "0");
        }
        return formulaValue;
    }

    /**
     * Extracted names are sorted once and cached by the trimmed formula text; later calls share
     * the cached array.
     */
    private String[] getVars(String formula) {
        String[] vars = formulaVarMap.get(formula);
        if (vars == null) {
            vars = FormulaEngine.extractVariables(formula);
            Arrays.sort(vars);
            formulaVarMap.put(formula, vars);
        }
        return vars;
    }

    /**
     * With a property given, an empty local value or an empty value short-circuits: null when the
     * given property allows null, else the field's default value. Without a property, or
     * with both values present, it formats as the three-argument form does.
     */
    public Object formatCell(DynamicObject rowData, Object value, NumberFormatProvider numberFormatProvider, DynamicProperty dynamicProperty) {
        Object localValue = null;
        if (dynamicProperty != null) {
            localValue = rowData.getDataStorage().getLocalValue(dynamicProperty);
        }

        if (dynamicProperty != null && (ObjectUtils.isEmpty(localValue) || ObjectUtils.isEmpty(value))) {
            // 启用空值时返回空
            if (dynamicProperty.isEnableNull()) {
                return null;
            }
            // 获取控件的默认值
            return getDefValue();
        }
        return formatCell(rowData, value, numberFormatProvider);
    }

    public Object formatCell(DynamicObject rowData, Object value, NumberFormatProvider numberFormatProvider) {
        // Empty values become null before any format is built.
        if (ObjectUtils.isEmpty(value)) {
            return null;
        }
        if (fieldProperty instanceof DecimalProp) {
            // Decimal zeros are hidden unless zeroShow is set, e.g. a value of 0.00 returns null.
            if (!zeroShow) {
                if (value instanceof Number) {
                    if (((Number) value).doubleValue() == 0d) {
                        return null;
                    }
                }
            }
        }
        if (fieldProperty instanceof TextProp) {
            TextProp textProp = (TextProp) fieldProperty;
            // Password text fields never expose their value.
            if (textProp.isPassword()) {
                return "******";
            }
        }
        // Built lazily from this row; later rows reuse it even if their values differ in type.
        if (cellFormat == null) {
            cellFormat = createCellFormat(rowData);
        }
        // The cell format reads the row through its column descriptor; only OtherCellFormat uses
        // value directly.
        return cellFormat.format(rowData, value);
    }


    /**
     * The first matching branch wins. Number branches go on to the display format step at the end,
     * while the time, date, date-time and other branches return directly.
     */
    private CellFormat createCellFormat(DynamicObject rowData) {
        NumberCellFormat numberCellFormat;
        if (fieldProperty instanceof AmountProp || fieldProperty instanceof PriceProp) {
            numberCellFormat = new AmountCellFormat(fieldKey, (AmountProp) fieldProperty, getUserFormat(), this.noDisplayScaleZero, zeroShow, isNeedFormat());
        } else if (fieldProperty instanceof IntegerProp) {
            numberCellFormat = new IntegerCellFormat(fieldKey, (IntegerProp) fieldProperty, getUserFormat(), zeroShow, isNeedFormat());
        } else if (fieldProperty instanceof QtyProp || fieldProperty instanceof DecimalProp && rowData.get(getFieldKey()) instanceof BigDecimal) {
            numberCellFormat = new DecimalCellFormat(fieldKey, (DecimalProp) fieldProperty, getUserFormat(), this.noDisplayScaleZero, zeroShow, isNeedFormat());
        } else if (fieldProperty instanceof TimeProp) {
            TimeCellFormat timeCellFormat = new TimeCellFormat(fieldKey, (TimeProp) fieldProperty, getUserFormat());
            // A TimeReportColumn supplies its mask.
            if (this instanceof TimeReportColumn) {
                timeCellFormat.setMask(((TimeReportColumn) this).getMask());
            }
            return timeCellFormat;
        } else if (fieldProperty instanceof DateProp) {
            String mask = null;
            // The date branch also reads its mask from a DateTimeReportColumn; without one the
            // mask stays null.
            if (this instanceof DateTimeReportColumn) {
                mask = ((DateTimeReportColumn) this).getMask();
            }
            DateCellFormat dateCellFormat = new DateCellFormat(fieldKey, (DateProp) fieldProperty, getUserFormat(), mask);
            return dateCellFormat;
        } else if (fieldProperty instanceof DateTimeProp) {
            String mask = null;
            if (this instanceof DateTimeReportColumn) {
                mask = ((DateTimeReportColumn) this).getMask();
            }
            DateTimeCellFormat dateTimeCellFormat = new DateTimeCellFormat(fieldKey, (DateTimeProp) fieldProperty, getUserFormat(), mask);
            return dateTimeCellFormat;
        } else {
            return new OtherCellFormat();
        }
        // 数值列使用列上设置的显示格式
        if (this instanceof DecimalReportColumn) {
            numberCellFormat.setDisplayFormatString(((DecimalReportColumn) this).getDisplayFormatString());
        }
        return numberCellFormat;
    }

    /***
     * 获取控件的默认值
     * @return 小数或整数字段的默认值，其他字段为null
     */
    public Object getDefValue() {

        // Only decimal and integer properties have a default; any other kind, or no property,
        // gives null, which the four-argument formatCell then returns for empty values.
        if (fieldProperty instanceof DecimalProp) {
            DecimalProp decimalProp = (DecimalProp) fieldProperty;
            return decimalProp.getDefValue();
        } else if (fieldProperty instanceof IntegerProp) {
            IntegerProp integerProp = (IntegerProp) fieldProperty;
            return integerProp.getDefValue();
        }
        return null;
    }

    /**
     * Only stored and returned by its accessors here.
     */
    private boolean isDesensitized = false;
    public boolean isDesensitized() {
        return isDesensitized;
    }
    public void setDesensitized(boolean desensitized) {
        isDesensitized = desensitized;
    }

    /**
     * Builds one FmtField per column that has a field property, in column order, and a provider
     * over those fields and the given rows; columns without a property are skipped.
     */
    public static NumberFormatProvider initNumberFormatProvider(DynamicObjectCollection datas, List<ReportColumn> columns) {

        List<FmtField> fmtFields = new ArrayList<>(20);
        String controlFieldName;
        FmtField fmtField;
        for (ReportColumn reportColumn : columns) {

            if (reportColumn.getFieldProperty() == null) {
                continue;
            }
            // Reset for each column so a previous column's control field does not carry over; a
            // currency field wins over a measure unit field.
            controlFieldName = null;
            if (reportColumn.getCurrencyField() != null) {
                controlFieldName = reportColumn.getCurrencyField();
            } else if (reportColumn.getMeasureUnitField() != null) {
                controlFieldName = reportColumn.getMeasureUnitField();
            }
            fmtField = new FmtField(reportColumn.getFieldProperty(), reportColumn.getFieldKey(), controlFieldName);
            fmtField.setScale(reportColumn.getScale());
            fmtFields.add(fmtField);
        }

        return new NumberFormatProvider(fmtFields, datas);
    }

    @Override
    public String toString() {
        return "fieldKey:" + fieldKey + ";caption：" + super.toString() + ";fieldType:" + getFieldType() + ";dataIndex:" + getDateIndex();
    }

    /**
     * Turns a row value into its display value; implementations are built by createCellFormat.
     */
    interface CellFormat {
        Object format(DynamicObject rowData, Object value);
    }

    /**
     * Extracts a display string from one base data object; chosen and cached by
     * BasedataValueHandle.
     */
    interface BDPropValue {
        String getValue(DynamicObject baseObject);
    }

    /**
     * Holds the number column descriptor that each subclass creates in its constructor;
     * setDisplayFormatString forwards to it only once it exists.
     */
    abstract static class NumberCellFormat implements CellFormat {
        NumberColumnDesc numberColumnDesc;

        public void setDisplayFormatString(String displayFormatString) {
            if (numberColumnDesc != null) {
                numberColumnDesc.setDisplayFormatString(displayFormatString);
            }

        }
    }


    /**
     * Marks the descriptor as a report column and passes it the trailing-zero flag, the user
     * format and the zero-show flag.
     */
    static class AmountCellFormat extends NumberCellFormat {

        private boolean needFormat;

        public AmountCellFormat(String fieldKey, AmountProp priceProp, FormatObject userFormat, boolean noDisplayScaleZero, boolean zeroShow, boolean needFormat) {
            numberColumnDesc = new AmountColumnDesc(fieldKey, priceProp, priceProp);
            numberColumnDesc.getFormatParams().put("columntype", "report");
            numberColumnDesc.getFormatParams().put(NO_DISPLAY_SCALE_ZERO, noDisplayScaleZero);
            numberColumnDesc.setUserFormat(userFormat);
            numberColumnDesc.setZeroShow(zeroShow);
            this.needFormat = needFormat;
        }

        @Override
        public Object format(DynamicObject rowData, Object value) {
            // The value argument is not used, because the descriptor reads the row itself. Without
            // needFormat an array result is reduced to its first element, with null becoming 0;
            // with needFormat it is returned whole.
            Object newValue = numberColumnDesc.getValue(rowData);
            if (!needFormat) {
                if (newValue instanceof Object[]) {
                    Object[] val = (Object[]) newValue;
                    return val[0] == null ? 0 : val[0];
                }
            }

            return newValue;
        }

    }

    /**
     * Unlike the amount and decimal formats, it sets neither the report column type nor the
     * trailing-zero flag on the descriptor.
     */
    static class IntegerCellFormat extends NumberCellFormat {
        private boolean needFormat;

        public IntegerCellFormat(String fieldKey, IntegerProp integerProp, FormatObject userFormat, boolean zeroShow, boolean needFormat) {
            numberColumnDesc = new IntegerColumnDesc(fieldKey, integerProp, integerProp);
            numberColumnDesc.setUserFormat(userFormat);
            numberColumnDesc.setZeroShow(zeroShow);
            this.needFormat = needFormat;
        }

        @Override
        public Object format(DynamicObject rowData, Object value) {
            // Same unwrapping rule, e.g. an array starting with null gives 0 when needFormat is
            // false.
            Object newValue = numberColumnDesc.getValue(rowData);
            if (!needFormat) {
                if (newValue instanceof Object[]) {
                    Object[] val = (Object[]) newValue;
                    return val[0] == null ? 0 : val[0];
                }
            }

            return newValue;
        }
    }

    /**
     * Configured like the amount format, but with a decimal descriptor.
     */
    static class DecimalCellFormat extends NumberCellFormat {

        private boolean needFormat;

        public DecimalCellFormat(String fieldKey, DecimalProp decimalProp, FormatObject userFormat, boolean noDisplayScaleZero, boolean zeroShow, boolean needFormat) {
            numberColumnDesc = new DecimalColumnDesc(fieldKey, decimalProp, decimalProp);
            numberColumnDesc.getFormatParams().put("columntype", "report");
            numberColumnDesc.getFormatParams().put(NO_DISPLAY_SCALE_ZERO, noDisplayScaleZero);
            numberColumnDesc.setUserFormat(userFormat);
            numberColumnDesc.setZeroShow(zeroShow);
            this.needFormat = needFormat;
        }

        @Override
        public Object format(DynamicObject rowData, Object value) {
            Object newValue = numberColumnDesc.getValue(rowData);
            if (!needFormat) {
                if (newValue instanceof Object[]) {
                    Object[] val = (Object[]) newValue;
                    return val[0] == null ? 0 : val[0];
                }
            }

            return newValue;
        }
    }


    /**
     * Marks the descriptor as a report column; setMask replaces its display format string after
     * construction.
     */
    static class TimeCellFormat implements CellFormat {

        private TimeColumnDesc columnDesc;

        public TimeCellFormat(String fieldKey, TimeProp timeProp, FormatObject userFormat) {
            columnDesc = new TimeColumnDesc(fieldKey, timeProp, timeProp);
            columnDesc.getFormatParams().put("columntype", "report");
            columnDesc.setUserFormat(userFormat);
        }

        public void setMask(String mask) {
            columnDesc.setDisplayFormatString(mask);
        }

        @Override
        public Object format(DynamicObject rowData, Object value) {
            return columnDesc.getValue(rowData);
        }
    }

    /**
     * The mask, which may be null, is set before the user format.
     */
    static class DateCellFormat implements CellFormat {

        private DateColumnDesc columnDesc;

        public DateCellFormat(String fieldKey, DateProp dateProp, FormatObject userFormat, String mask) {
            columnDesc = new DateColumnDesc(fieldKey, dateProp, dateProp);
            columnDesc.setDisplayFormatString(mask);
            columnDesc.setUserFormat(userFormat);
        }

        @Override
        public Object format(DynamicObject rowData, Object value) {
            return columnDesc.getValue(rowData);
        }
    }

    /**
     * Same as the date format, but with a date-time descriptor.
     */
    static class DateTimeCellFormat implements CellFormat {

        private DateTimeColumnDesc columnDesc;

        public DateTimeCellFormat(String fieldKey, DateTimeProp dateProp, FormatObject userFormat, String mask) {
            columnDesc = new DateTimeColumnDesc(fieldKey, dateProp, dateProp);
            columnDesc.setDisplayFormatString(mask);
            columnDesc.setUserFormat(userFormat);
        }

        @Override
        public Object format(DynamicObject rowData, Object value) {
            return columnDesc.getValue(rowData);
        }
    }

    /**
     * Localized strings give their value for the current locale; everything else passes through
     * unchanged.
     */
    static class OtherCellFormat implements CellFormat {
        @Override
        public Object format(DynamicObject rowData, Object value) {
            if (value instanceof ILocaleString) {
                ILocaleString localeString = (ILocaleString) value;
                return localeString.getLocaleValue();
            } else {
                return value;
            }
        }
    }

    /**
     * Amount, qty and price keep their own kind, while integer, decimal, bigint and stepper share
     * D; the only caller passes one of these seven types, so the default case does nothing here.
     */
    private void setEditorByFieldType(String fieldType, Map<String, Object> editor) {
        //按字段类型设置editor的数字类型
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
            case "integer":
            case "decimal":
            case "bigint":
            case "stepper":
                editor.put(NUM_TYPE, "D");
                break;
            default:
                break;
        }
    }
}
