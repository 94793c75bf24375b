/*
 * Describes one flexible-field property as a row of T_BAS_FLEX_PROPERTY: the getter annotations
 * map each value to a column, and getters marked isDbIgnore are kept out of storage. Several
 * values are stored as JSON strings and turned into typed objects on demand. dataType becomes a
 * FlexDecimal or a FlexVarchar in getDataTypeObject. basedataValueCondition is parsed into a
 * FlexBDValueCondition whenever it is set. displayProp is wrapped in a new DisplayStyle on each
 * read and written back as JSON through setDisplayStyle. The code only uses datamaxlen when
 * dataType is blank or the parsed JSON gives no length.
 */
package kd.bos.entity.flex;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@DataEntityTypeAttribute(tableName = "T_BAS_FLEX_PROPERTY", dbRouteKey = "basedata")
public class FlexProperty implements Serializable {
    private static final long serialVersionUID = 1597866794288216663L;
    private static final String DISP_PROP = "dispprop";
    private long id;
    private int propId;
    private int flexId;
    private long flexTypeId;
    private String number;
    private LocaleString name;
    private String glName;
    private String valueType;
    private String valueSource;
    private String flexField;
    private String dataType;
    private int datamaxlen;
    private int index;
    private FlexType flexType;
    private String assistantType;
    private long orgFunc;
    private String orgFuncNumber;
    private String status;
    private String enable;
    /**
     * basedataValueCondition is the stored JSON form and flexBDValueCondition is the object parsed
     * from it. The setter keeps them in step, so assign the string through
     * setBasedataValueCondition rather than touching either field directly.
     */
    private String basedataValueCondition; //用于序列化
    private FlexBDValueCondition flexBDValueCondition; //用于应用层使用
    /**
     * JSON with a "type" entry and a "disp" map, which DisplayStyle reads and writes. A blank
     * value stands for the default display of Name.
     */
    private String displayProp;

    public FlexProperty() {
    }

    @SimplePropertyAttribute(alias = "FENTRYID", isPrimaryKey = true, dbType = -5)
    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPropId() {
        return this.propId;
    }

    public void setPropId(int propId) {
        this.propId = propId;
    }

    @SimplePropertyAttribute(alias = "FID", dbType = -5)
    public long getFlexTypeId() {
        return this.flexTypeId;
    }

    public void setFlexTypeId(long flexTypeId) {
        this.flexTypeId = flexTypeId;
    }

    /**
     * Derives the value from the upper 32 bits of flexTypeId and does not read the flexId field.
     * For example, flexTypeId 0x0000000500000001 yields 5.
     */
    @Deprecated
    public int getFlexId() {
        return (int)(this.flexTypeId >>> 32);
    }

    public void setFlexId(int flexId) {
        this.flexId = flexId;
    }

    @SimplePropertyAttribute(alias = "FNUMBER", dbType = 12)
    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Falls back to the current-locale value of name when glName is blank and name is set. For
     * example, glName "" with a name whose locale value is "Cost" returns "Cost". If both are
     * unset, the blank or null glName is returned.
     */
    @SimplePropertyAttribute(alias = "FNAME", dbType = 12)
    public String getGLName() {
        if (StringUtils.isBlank(this.glName) && this.name != null) {
            return this.getName().getLocaleValue();
        }
        return this.glName;
    }

    /**
     * Also writes the value into name's current-locale slot, so the two stay consistent. When name
     * is null, only glName changes.
     */
    public void setGLName(String glName) {
        this.glName = glName;
        if (this.name != null) {
            this.name.setLocaleValue(glName);
        }
    }

    @SimplePropertyAttribute(isDbIgnore = true)
    public LocaleString getName() {
        return this.name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute(alias = "FVALUETYPE", dbType = 12)
    public String getValueType() {
        return this.valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    @SimplePropertyAttribute(alias = "FVALUESOURCE", dbType = 12)
    public String getValueSource() {
        return this.valueSource;
    }

    public void setValueSource(String valueSource) {
        this.valueSource = valueSource;
    }

    @SimplePropertyAttribute(alias = "FFLEXFIELD", dbType = 12)
    public String getFlexField() {
        return this.flexField;
    }

    public void setFlexField(String flexField) {
        this.flexField = flexField;
    }

    @SimplePropertyAttribute(alias = "FDATATYPE", dbType = 12)
    public String getDataType() {
        return this.dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @SimplePropertyAttribute(alias = "FINDEX", dbType = 4)
    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public FlexType getFlexType() {
        return this.flexType;
    }

    public void setFlexType(FlexType flexType) {
        this.flexType = flexType;
    }

    @SimplePropertyAttribute(alias = "FDATAMAXLEN", dbType = 5)
    public int getDatamaxlen() {
        return this.datamaxlen;
    }

    public void setDatamaxlen(int datamaxlen) {
        this.datamaxlen = datamaxlen;
    }

    @SimplePropertyAttribute(alias = "FASSISTANTTYPE", dbType = 12)
    public String getAssistantType() {
        return this.assistantType;
    }

    public void setAssistantType(String assistantType) {
        this.assistantType = assistantType;
    }

    @SimplePropertyAttribute(alias = "FSTATUS", dbType = 12)
    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @SimplePropertyAttribute(alias = "FENABLE", dbType = 12)
    public String getEnable() {
        return this.enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    @SimplePropertyAttribute(alias = "FORGFUNC", dbType = -5)
    public long getOrgFunc() {
        return this.orgFunc;
    }

    public void setOrgFunc(long orgFunc) {
        this.orgFunc = orgFunc;
    }

    @SimplePropertyAttribute(isDbIgnore = true)
    public String getOrgFuncNumber() {
        return orgFuncNumber;
    }

    public void setOrgFuncNumber(String orgFuncNumber) {
        this.orgFuncNumber = orgFuncNumber;
    }

    /**
     * Parses dataType as JSON each time it is called and returns a new holder, with the caller
     * choosing T. A "decimal" type gives a FlexDecimal and any other type gives a FlexVarchar. A
     * blank dataType gives a FlexVarchar of type "varchar" whose length is datamaxlen.
     */
    public <T> T getDataTypeObject() {
        if (StringUtils.isNotBlank(this.dataType)) {
            @SuppressWarnings("unchecked")
            Map<String, Object> dataTypeObject = SerializationUtils.fromJsonString(this.dataType, HashMap.class);
            String type = (String)dataTypeObject.get("type");
            if ("decimal".equals(type)) {
                // precision and scale must be present as integers. Unboxing a missing entry with
                // (int) throws NullPointerException, and a non-Integer value throws
                // ClassCastException.
                int precision = (int)dataTypeObject.get("precision");
                int scale = (int)dataTypeObject.get("scale");
                Object maxObj = dataTypeObject.get("max");
                // An integer bound is converted with BigDecimal.valueOf, so "max":100 becomes 100,
                // and any other value is cast to BigDecimal. A missing bound stays null because
                // null fails instanceof and casts to null.
                BigDecimal max = (maxObj instanceof Integer) ? BigDecimal.valueOf((int)maxObj) : (BigDecimal)maxObj;
                Object minObj = dataTypeObject.get("min");
                BigDecimal min =(minObj instanceof Integer) ? BigDecimal.valueOf((int)minObj) : (BigDecimal)minObj;
                return (T)new FlexDecimal(type, precision, scale, max, min);
            } else {
                // An explicit "length" wins, so {"type":"varchar","length":50} gives 50. Without
                // one, the stored datamaxlen is used.
                int length = 0;
                if (dataTypeObject.get("length") != null) {
                    length = (int)dataTypeObject.get("length");
                } else {
                    length = datamaxlen;
                }
                return (T)new FlexVarchar(type, length);
            }
        }
        return (T)new FlexVarchar("varchar", datamaxlen);
    }

    @SimplePropertyAttribute(alias = "FFILTERCONDITION_TAG", dbType = 12)
    public String getBasedataValueCondition() {
        return basedataValueCondition;
    }

    /**
     * Parses the JSON into flexBDValueCondition straight away. A blank value clears any
     * previously parsed condition.
     */
    public void setBasedataValueCondition(String basedataValueCondition) {
        this.basedataValueCondition = basedataValueCondition;
        if (StringUtils.isNotBlank(basedataValueCondition)) {
            this.flexBDValueCondition = SerializationUtils.fromJsonString(this.basedataValueCondition,
                    FlexBDValueCondition.class);
        } else {
            this.flexBDValueCondition = null;
        }
    }

    public FlexBDValueCondition getFlexBDValueCondition() {
        return flexBDValueCondition;
    }

    @SimplePropertyAttribute(alias = "FDISPROPS", dbType = 12)
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    /**
     * Returns a new DisplayStyle on every call. Changes made to it reach displayProp only when the
     * object is passed back to setDisplayStyle.
     */
    public DisplayStyle getDisplayStyle() {
        return new DisplayStyle(displayProp);
    }

    public void setDisplayStyle(DisplayStyle displayStyle) {
        this.displayProp = displayStyle.toString();
    }

    @SdkPublic
    public class DisplayStyle {
        private String type = "1";
        private Map<String, Object> disp;

        public DisplayStyle(String dispStr) {
            // A blank string yields disp {dispprop:"2"}, which getDisplayProperty reads as Name.
            if (StringUtils.isBlank(dispStr)) {
                disp = new HashMap<>();
                disp.put(DISP_PROP, "2");
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> map = SerializationUtils.fromJsonString(dispStr, HashMap.class);
            type = (String)map.get("type");
            // The JSON is expected to carry a "disp" object. If that object is missing, disp is
            // null and the accessors below throw NullPointerException.
            disp = (Map)map.get("disp");
        }

        public String getType() {
            return type;
        }

        /**
         * An empty disp map means Name. A non-empty map must hold a DISP_PROP code, because
         * forValue switches on the string and a null code throws.
         */
        public DisplayProperty getDisplayProperty() {
            if(disp.isEmpty()) {
                return DisplayProperty.Name;
            }
            return DisplayProperty.forValue((String)disp.get(DISP_PROP));
        }

        public void setDisplayProperty(DisplayProperty val) {
            disp.put(DISP_PROP, val.getValue());
        }
        
        /**
         * Returns the "cus" entry as text, or "" when there is none.
         */
        public String getCusDisplayProperty() {
            if(!disp.isEmpty() && disp.containsKey("cus")) {
                return disp.get("cus").toString();
            }
            return "";
        }
        
        public void setCusDisplayProperty(String cusDisplayProperty) {
            disp.put("cus", cusDisplayProperty);
        }

        @Override
        public String toString() {
            Map<String, Object> map = new HashMap<>();
            map.put("type", type);
            map.put("disp", disp);
            return SerializationUtils.toJsonString(map);
        }
    }

    @SdkPublic
    public enum DisplayProperty {
        Number("1"), Name("2"), NumberAndName("3"), LongNumber("4"), FullName("5"), NumberAndFullName("6"), SimpleName("7");
        private String intValue;

        private DisplayProperty(String value) {
            intValue = value;
        }

        public String getValue() {
            return intValue;
        }

        /**
         * Unknown codes fall back to Name, so "9" returns Name. A null code throws
         * NullPointerException, because switching on a null String does.
         */
        public static DisplayProperty forValue(String value) {
            switch (value) {
                case "1":
                    return Number;
                case "2":
                    return Name;
                case "3":
                    return NumberAndName;
                case "4":
                    return LongNumber;
                case "5":
                    return FullName;
                case "6":
                    return NumberAndFullName;
                case "7":
                    return SimpleName;
                default:
                    return Name;
            }
        }

        @Override
        public String toString() {
            switch (intValue) {
                case "1":
                    return "number";
                case "2":
                    return "name";
                case "3":
                    return "number,name";
                case "4":
                    return "longNumber";
                case "5":
                    return "fullName";
                case "6":
                    return "number,fullName";
                case "7":
                    return "simplename";
                default:
                    return "name";
            }
        }
    }

    /**
     * Read-only holder for a decimal definition built by getDataTypeObject. max and min may be
     * null when the JSON omits them.
     */
    public class FlexDecimal {
        private String type;
        private int precision;
        private int scale;
        private BigDecimal max;
        private BigDecimal min;

        public FlexDecimal(String type, int precision, int scale, BigDecimal max, BigDecimal min) {
            this.type = type;
            this.precision = precision;
            this.scale = scale;
            this.max = max;
            this.min = min;
        }

        public String getType() {
            return type;
        }

        public int getPrecision() {
            return precision;
        }

        public int getScale() {
            return scale;
        }

        public BigDecimal getMax() {
            return max;
        }

        public BigDecimal getMin() {
            return min;
        }
    }

    /**
     * Read-only holder for a text definition: its type name and the length resolved by
     * getDataTypeObject.
     */
    public class FlexVarchar {
        private String type;
        private int length;

        public FlexVarchar(String type, int length) {
            this.type = type;
            this.length = length;
        }

        public String getType() {
            return type;
        }

        public int getLength() {
            return length;
        }
    }

}
