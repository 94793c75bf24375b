/*
 * Describes a date-time field stored as TIMESTAMP and held as java.util.Date, and converts between
 * that Date and text in a time zone chosen per field. Text input flows from setFieldValue to
 * parse, which picks a pattern with or without milliseconds and parses strictly in the zone from
 * getTimeZone. Output flows through format, customFormat and getBasePropDisplayValue in the same
 * zone. For organisation zones the zone comes from getRelateOrgId, which finds the organisation on
 * the entity or walks up from an entry row to its parent. getFieldRules also adds a business rule
 * that refills a reference default when its organisation field changes in ADDNEW status.
 */
package kd.bos.entity.property;

import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.BR;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TransType;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.collections.map.HashedMap;

/**
 * 日期属性
 */
@KSObject
@SdkPublic
public class DateTimeProp extends FieldProp {

    private static final long serialVersionUID = 6731772779326487883L;

    private Date minDate;

    private Date maxDate;

    private boolean useRegion = true;

    /**
     * getBasePropDisplayValue reads this. When it equals FormatTypes.Time's value the display uses
     * the time formatter, otherwise the date formatter.
     */
    protected int regionType = 2;

    /**
     * Mapped through TransType.get in getTimeZone to choose the time zone source.
     */
    private int timeZoneTransType = 0;

    /**
     * 关联的主属性
     */
    private String relateOrg;

    /**
     * 日期类型属性的输出格式描述
     */
    private String displayFormatString;

    /**
     * 掩码
     */
    private String mask;

    /**
     * 开始范围
     */
    private boolean startDateTimeRange;

    /**
     * 结束范围
     */
    private String relateDateTimeRange;

    /**
     * 时间快捷选择词类
     */
    private String quickOptions;

    private static final Log log = LogFactory.getLog(DateTimeProp.class);

    /**
     * Sets the inherited filter defaults: a datetime filter control plus the compare group and
     * default compare type ids.
     */
    public DateTimeProp() {
        super();
        compareGroupID = "5,0,2,4";
        defaultCompareTypeId = "67";
        defaultMultiCompareTypeId = "1";
        filterControlType = "datetime";
    }

    @KSMethod
    @SimplePropertyAttribute
    public Date getMinDate() {
        return this.minDate;
    }

    /**
     * 设置日期允许的最小值
     */
    public void setMinDate(Date min) {
        this.minDate = min;
    }

    @KSMethod
    @SimplePropertyAttribute
    public Date getMaxDate() {
        return this.maxDate;
    }

    /**
     * 设置日期允许的最大值
     */
    public void setMaxDate(Date max) {
        this.maxDate = max;
    }

    /**
     * 使用国别地区设置格式化
     *
     * @return true 使用国别地区 否则false
     */
    @KSMethod
    @SimplePropertyAttribute(name = "UseRegion")
    @DefaultValueAttribute("true")
    public boolean isUseRegion() {
        return useRegion;
    }

    public void setUseRegion(boolean useRegion) {
        this.useRegion = useRegion;
    }

    /**
     * 时区转用范围
     */
    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
    public int getTimeZoneTransType() {
        return timeZoneTransType;
    }

    public void setTimeZoneTransType(int timeZoneTransType) {
        this.timeZoneTransType = timeZoneTransType;
    }

    /**
     * 获得关联的主字段
     */
    @KSMethod
    @SimplePropertyAttribute
    public String getRelateOrg() {
        return relateOrg;
    }

    public void setRelateOrg(String relateOrg) {
        this.relateOrg = relateOrg;
    }

    @KSMethod
    @SimplePropertyAttribute
    @DefaultValueAttribute("2")
    public int getRegionType() {
        return regionType;
    }

    /**
     * 设置 日期、 日期时间、时间 标识
     */
    public void setRegionType(int regionType) {
        this.regionType = regionType;
    }

    @Override
    public Class<?> getPropertyType() {
        return java.util.Date.class;
    }

    @Override
    public int getDbType() {
        return Types.TIMESTAMP;
    }

    @SimplePropertyAttribute
    public String getDisplayFormatString() {
        return displayFormatString;
    }

    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    @SimplePropertyAttribute
    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    @Override
    public void applyDefaultValue(IDataModel model, DynamicObject dataEntity, int rowIndex) {
        // Only a KDBizException caused by a ParseException is rewrapped. The new message names
        // this field (its display name, or its name when there is none) and says the default value
        // does not match the region type format. Any other KDBizException is rethrown unchanged.
        try {
            super.applyDefaultValue(model, dataEntity, rowIndex);
        } catch (KDBizException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ParseException) {
                String displayName = this.getDisplayName() == null ? this.getName()
                    : this.getDisplayName().getLocaleValue();
                throw new KDBizException(cause, new ErrorCode("",
                    String.format(ResManager.loadKDString("%s：默认值和区域类型格式不匹配。",
                        "DateTimeProp_3", "bos-entity-metadata", new Object[0]), displayName)));
            } else {
                throw e;
            }
        }
    }

    @Override
    @KSMethod
    public void setFieldValue(IDataModel model, Object dataEntity, Object value) {
        try {
            // A Date is stored as is and blank input clears the field to null. Anything else is
            // converted to text and parsed with parse, using the related organisation's time zone.
            if (value instanceof Date) {
                super.setFieldValue(model, dataEntity, value);
            } else {
                if (StringUtils.isBlank(value)) {
                    super.setFieldValue(model, dataEntity, null);
                } else {
                    super.setFieldValue(model, dataEntity,
                        parse(dataEntity, value.toString()));
                }

            }
        } catch (ParseException e) {
            // A parse failure becomes a KDBizException that names the field and the rejected
            // value.
            String displayName = this.getDisplayName() == null ? this.getName()
                : this.getDisplayName().getLocaleValue();
            KDBizException exp = new KDBizException(e, new ErrorCode("",
                String.format(ResManager.loadKDString("%1$s：%2$s格式不正确或不存在。",
                    "DateTimeProp_0", "bos-entity-metadata", new Object[0]), displayName, value)));
            // The span records the property and value for tracing. try-with-resources closes the
            // span, and the explicit throw afterwards makes sure the caller receives exp whatever
            // the span does with it.
            try (EntityTraceSpan span = EntityTracer.create("DateTimeProp", "setFieldValue")) {
                span.addLocaleTag("prop", this);
                span.addLocaleTag("value", value);
                span.throwException(exp);
            }
            throw exp;
        }
    }

    public String format(Object dataEntity, Date date) {
        // dataEntity must be a DynamicObject or null, because the cast fails for any other type.
        // Formats with the fixed yyyy-MM-dd HH:mm:ss pattern in the related organisation's time
        // zone.
        Long orgId = getRelateOrgId((DynamicObject) dataEntity);
        return getTimeZone(orgId).format(date, getDateFormat());
    }

    public String customFormat(Object dataEntity, Date date, SimpleDateFormat dateFormat) {
        Long orgId = getRelateOrgId((DynamicObject) dataEntity);
        // Same as format, but uses the pattern supplied by the caller.
        return getTimeZone(orgId).format(date, dateFormat);
    }

    /**
     * Throws a ParseException for text that does not fit the chosen pattern. setFieldValue turns
     * that exception into a KDBizException.
     */
    public Date parse(Object dataEntity, String date) throws ParseException {

        DateFormat dateFormat = getDateFormat(date);

        // Strict parsing: text with month 13 or hour 25 raises a ParseException instead of rolling
        // over into the next year or day.
        dateFormat.setLenient(false);

        Long orgId = getRelateOrgId((DynamicObject) dataEntity);
        return getTimeZone(orgId).parse(date, dateFormat);
    }

    @SdkInternal
    protected Long getRelateOrgId(DynamicObject dataEntity) {

        // Stays 0 when the entity is null, when it is neither a main entity nor an entry, or when
        // no organisation value is found.
        Long orgId = 0L;
        if (dataEntity != null) {
            // On a main entity relateOrg wins, and the entity's main organisation key is the
            // fallback when relateOrg is blank.
            String orgKey = relateOrg;
            IDataEntityType entityType = dataEntity.getDataEntityType();
            if (entityType instanceof MainEntityType) {
                if (StringUtils.isBlank(relateOrg)) {
                    orgKey = ((MainEntityType) entityType).getMainOrg();
                }

                if (StringUtils.isNotBlank(orgKey)) {
                    DynamicObject org = dataEntity.getDynamicObject(orgKey);
                    if (org != null) {
                        // The organisation's primary key is cast to Long, so it must be one.
                        orgId = (Long) org.getPkValue();
                    }
                }
            } else if (entityType instanceof EntryType) {
                // On an entry, relateOrg is looked up on the entry type itself. If relateOrg is
                // blank or is not a property of the entry, the search moves to the parent object,
                // so nested entries walk up until a main entity resolves it. Example: an entry row
                // without the relateOrg field uses the header's organisation.
                if (StringUtils.isNotBlank(relateOrg)) {
                    IDataEntityProperty orgProp = ((EntryType) entityType).getProperty(relateOrg);
                    if (orgProp != null) {
                        DynamicObject org = dataEntity.getDynamicObject(orgProp);
                        if (org != null) {
                            orgId = (Long) org.getPkValue();
                        }
                    } else {
                        orgId = getRelateOrgId((DynamicObject) dataEntity.getParent());
                    }
                } else {
                    orgId = getRelateOrgId((DynamicObject) dataEntity.getParent());
                }
            }
        }
        return orgId;
    }

    /**
     * Follows the same path as getRelateOrgId but only checks that the organisation property
     * exists, without reading it. getBasePropDisplayValue calls this first, so getRelateOrgId runs
     * only where the property is defined.
     */
    private boolean isContainRelateOrg(DynamicObject dataEntity) {
        try (EntityTraceSpan span = EntityTracer.create("kd.bos.entity.property.DateTimeProp",
            "isContainRelateOrg")) {

            if (dataEntity == null) {
                return false;
            }
            IDataEntityType entityType = dataEntity.getDataEntityType();
            // Trace tags are recorded only when the span is realtime.
            if (span.isRealtime()) {
                span.addLocaleTag("relateOrg", relateOrg);
                span.addLocaleTag("entityType", entityType);
            }
            if (entityType instanceof MainEntityType) {

                String orgKey = relateOrg;
                if (StringUtils.isBlank(orgKey)) {
                    orgKey = ((MainEntityType) entityType).getMainOrg();
                }
                if (span.isRealtime()) {
                    span.addLocaleTag("orgKey", orgKey);
                }
                // Only the property's existence is checked. An entity that defines the field but
                // holds no value still counts, and getRelateOrgId then returns 0 for it.
                if (StringUtils.isNotBlank(orgKey)) {
                    IDataEntityProperty property = ((MainEntityType) entityType)
                        .getProperty(orgKey);
                    if (property != null) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (entityType instanceof EntryType) {
                if (StringUtils.isNotBlank(relateOrg)) {
                    IDataEntityProperty orgProp = ((EntryType) entityType).getProperty(relateOrg);
                    if (orgProp != null) {
                        return true;
                    } else {
                        return isContainRelateOrg((DynamicObject) dataEntity.getParent());
                    }
                } else {
                    return isContainRelateOrg((DynamicObject) dataEntity.getParent());
                }
            } else {
                return false;
            }
        }
    }

    /**
     * 获得时区
     */
    public InteTimeZone getTimeZone(Long orgId) {

        InteTimeZone timeZone = null;

        // The organisation zone uses orgId, which is 0 when no organisation was found. The user
        // zone uses the current request's user id parsed as a long. Every other trans type falls
        // back to the system zone.
        switch (TransType.get(getTimeZoneTransType())) {
            case ORGTIMEZONE:
                timeZone = InteTimeZone.getOrgTimeZone(orgId);
                break;
            case USERTIMEZONE:
                timeZone = InteTimeZone
                    .getUserTimeZone(Long.parseLong(RequestContext.getOrCreate().getUserId()));
                break;
            default:
                timeZone = InteTimeZone.getSysTimeZone();
                break;
        }
        return timeZone;
    }

    @Override
    protected ColumnDesc createColumnDesc(ListField col) {
        return new DateTimeColumnDesc(col.getKey(), this, col.getFieldProp());
    }

    @KSMethod
    @Override
    public String getClientType() {
        return "datetime";
    }

    public DateFormat getDateFormat() {
        // Builds a new SimpleDateFormat on each call, because SimpleDateFormat is not thread-safe
        // and must not be shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    public DateFormat getDateFormat(String date) {
        // Splits the text on ':' to count its time parts. Text shaped like "yyyy-MM-dd
        // HH:mm:ss:SSS" yields four parts whose last one is non-empty, so the millisecond pattern
        // is used. Text shaped like "yyyy-MM-dd HH:mm:ss" yields three parts and gets the default
        // pattern.
        String[] timeValue = date.split(":");
        if (timeValue.length > 3 && timeValue[timeValue.length - 1].length() > 0) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        }
        return getDateFormat();
    }

    @Override
    public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
        // Replaces the parent's column and filter layout types with date-specific ones, and marks
        // the node single-valued and custom.
        Map<String, Object> col = super.createEntityTreeNode(parentEntityTreeNode);

        col.put("Type", "DateListColumnAp");
        // 筛选
        col.put("CommonFilterApType", "CommonDateFilterColumnAp");
        col.put("MobCommonFilterApType", "MobCommonDateFilterColumnAp");
        col.put("IsMulti", false);
        col.put("Custom", true);

        return col;
    }

    @Override
    public Object getBasePropDisplayValue(Object baseObj) {
        Object value = super.getBasePropDisplayValue(baseObj);
        // Values that are not a Date, including null, are returned unchanged without formatting.
        if (!(value instanceof Date)) {
            return value;
        }
        FormatObject fo = null;
        Object userFormat = ThreadCache.get("bos_need_userFormat");
        // A thread-cached "bos_need_userFormat" flag equal to "false" skips the user's format
        // settings. When the flag is absent or holds anything else, the current user's format is
        // loaded.
        if (userFormat == null || !StringUtils.equals("false", userFormat.toString())) {
            Long userID = Long.parseLong(RequestContext.get().getUserId());
            fo = FormatFactory.getFormat(userID);
        }
        Long orgId = 0L;
        // Organisation lookup failures are logged and ignored. orgId then stays 0, so getTimeZone
        // still returns a zone.
        try {
            if (isContainRelateOrg((DynamicObject) baseObj)) {
                orgId = getRelateOrgId((DynamicObject) baseObj);
            }
        } catch (Exception e) {
            log.warn(e);
        }

        if (fo == null) {
            // Without a user format, the fixed default pattern is used in the chosen zone.
            return getTimeZone(orgId).format((Date) value, getDateFormat());
        } else {
            InteTimeZone zone = getTimeZone(orgId);
            // Both the time and date formats get the zone's time area, so the output follows this
            // field's zone rather than a default one.
            fo.getTimeFormat().setTimeArea(zone.getTimeArea());
            fo.getDateFormat().setTimeArea(zone.getTimeArea());

            IFormat format;
            // A region type equal to FormatTypes.Time formats as time only. Every other region
            // type uses the date formatter.
            if (getRegionType() == FormatTypes.Time.getValue()) {
                format = FormatFactory.get(FormatTypes.Time);
            } else
                format = FormatFactory.get(FormatTypes.Date);
            return format.getFormat(fo).format(value);
        }
    }

    @SimplePropertyAttribute(name = "StartDateTimeRange")
    @DefaultValueAttribute("false")
    public boolean isStartDateTimeRange() {
        return this.startDateTimeRange;
    }

    public void setStartDateTimeRange(boolean startDateTimeRange) {
        this.startDateTimeRange = startDateTimeRange;
    }

    @SimplePropertyAttribute(name = "RelateDateTimeRange")
    public String getRelateDateTimeRange() {
        return this.relateDateTimeRange;
    }

    public void setRelateDateTimeRange(String relateDateTimeRange) {
        this.relateDateTimeRange = relateDateTimeRange;
    }

    @SimplePropertyAttribute
    public String getQuickOptions() {
        return quickOptions;
    }

    public void setQuickOptions(String quickOptions) {
        this.quickOptions = quickOptions;
    }

    public long getEstimatedLen() {
        return 4;
    }

    @Override
    public List<AbstractRule> getFieldRules(FieldRuleArgs args) {
        // Starts from the parent's rules and returns them unchanged unless every condition below
        // holds.
        List<AbstractRule> rules = new ArrayList<>(1);
        rules.addAll(super.getFieldRules(args));
        Object billStatus = args.getObject();
        // Here args.getObject() carries the bill status. A status that is not a String adds
        // nothing.
        if (!(billStatus instanceof String)) {
            return rules;
        }

        IDataEntityProperty triggerProperty = args.getTriggerProperty();

        FieldDefValue defValue = getDefValue2();
        // Only a reference-type default value with a function name qualifies. Its function
        // parameter names the organisation field.
        if (defValue == null || defValue.getDefValueType() != FieldDefValueType.Reference
            || StringUtils.isBlank(defValue.getFuncName())) {
            return rules;
        }

        if (!"ADDNEW".equals(billStatus)) {
            return rules;
        }

        String funcName = defValue.getFuncName();
        String orgField = defValue.getFuncParameter();
        // The rule is built only when the triggering property is an OrgProp whose name equals that
        // parameter. Example: a default whose parameter is "org" gets the rule when the field
        // "org" changes.
        if (triggerProperty instanceof OrgProp && triggerProperty.getName().equals(orgField)) {
            BR dateRule = new BR();
            dateRule.setSource(args.getSource());
            dateRule.setDescription(ResManager.loadKDString("日期按组织时区转换", "DateTimeProp_1",
                "bos-entity-metadata", new Object[0]));
            dateRule.setRET(253);
            dateRule.setEnabled(true);
            // This description replaces the one set just above.
            dateRule.setDescription(ResManager.loadKDString("日期按组织时区转换业务规则",
                "DateTimeProp_2", "bos-entity-metadata", new Object[0]));

            dateRule.setPreCondition("true");
            // The single action is a map that names FillDateTimeAction as its class. Its
            // expression carries the date field, the organisation field and the function name, and
            // it has no dependency fields. It gets a fresh Uuid16 action id each time the rules
            // are built.
            List<Map<String, Object>> dateRuleActions = new ArrayList<>(10);
            Map<String, Object> dateTimeAction = new LinkedHashMap<>(16);
            dateTimeAction.put("ret", "253");
            Map<String, String> expression = new HashedMap(3);
            expression.put("DateField", getName());
            expression.put("orgField", orgField);
            expression.put("Expression", funcName);

            dateTimeAction.put("expression", expression);

            dateTimeAction.put("dependencyFields", new ArrayList<>(1));
            dateTimeAction.put("actionId", Uuid16.create().toString());
            dateTimeAction.put("class", "kd.bos.entity.rule.FillDateTimeAction");
            dateTimeAction.put("description",
                ResManager.loadKDString("日期按组织时区转换", "DateTimeProp_1",
                    "bos-entity-metadata", new Object[0]));
            dateRuleActions.add(dateTimeAction);
            dateRule.setTrueActions(dateRuleActions);
            rules.add(dateRule);
        }
        return rules;
    }

}
