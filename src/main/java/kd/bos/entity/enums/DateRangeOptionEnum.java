/*
 * Lists the relative date ranges a filter can offer, such as today, last week or this quarter,
 * each with a string id, a camel-case number and a multilingual label. Callers resolve an option
 * from its id through getOptionById, read the number as a second key, and get display text from
 * getLabel, which turns the stored bridge into a LocaleString through ResManager on every call.
 */
package kd.bos.entity.enums;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

public enum DateRangeOptionEnum {
    Today("13", "today", new MultiLangEnumBridge("今天", "DateRangeOptionEnum_0", Constants.BOS_ENTITY_METADATA)),
    Yesterday("11", "yesterday", new MultiLangEnumBridge("昨天", "DateRangeOptionEnum_1", Constants.BOS_ENTITY_METADATA)),
    Tomorrow("25", "tomorrow", new MultiLangEnumBridge("明天", "DateRangeOptionEnum_2", Constants.BOS_ENTITY_METADATA)),
    ThisWeek("10", "thisWeek", new MultiLangEnumBridge("本周", "DateRangeOptionEnum_3", Constants.BOS_ENTITY_METADATA)),
    LastWeek("61", "lastWeek", new MultiLangEnumBridge("上周", "DateRangeOptionEnum_4", Constants.BOS_ENTITY_METADATA)),
    NextWeek("73", "nextWeek", new MultiLangEnumBridge("下周", "DateRangeOptionEnum_5", Constants.BOS_ENTITY_METADATA)),
    ThisMonth("63", "thisMonth", new MultiLangEnumBridge("本月", "DateRangeOptionEnum_6", Constants.BOS_ENTITY_METADATA)),
    LastMonth("92", "lastMonth", new MultiLangEnumBridge("上月", "DateRangeOptionEnum_7", Constants.BOS_ENTITY_METADATA)),
    NextMonth("8", "nextMonth", new MultiLangEnumBridge("下月", "DateRangeOptionEnum_8", Constants.BOS_ENTITY_METADATA)),
    ThisQuarter("77", "thisQuarter", new MultiLangEnumBridge("本季度", "DateRangeOptionEnum_9", Constants.BOS_ENTITY_METADATA)),
    LastQuarter("78", "lastQuarter", new MultiLangEnumBridge("上季度", "DateRangeOptionEnum_10", Constants.BOS_ENTITY_METADATA)),
    ThisYear("66", "thisYear", new MultiLangEnumBridge("今年", "DateRangeOptionEnum_11", Constants.BOS_ENTITY_METADATA)),
    LastYear("68", "lastYear", new MultiLangEnumBridge("去年", "DateRangeOptionEnum_12", Constants.BOS_ENTITY_METADATA));

    /**
     * Lookup key for getOptionById. The values are not in declaration order, and if two constants
     * shared one, the lookup would always return the one declared first.
     */
    private String id;
    private String number;
    private MultiLangEnumBridge label;

    DateRangeOptionEnum(String id, String number, MultiLangEnumBridge label) {
        this.id = id;
        this.number = number;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    /**
     * A new LocaleString is built on each call from the bridge's default text, resource id and
     * system type, so nothing is cached in the constant.
     */
    public LocaleString getLabel() {
        return ResManager.getLocaleString(label.getDescription(), label.getResourceID(), label.getSystemType());
    }

    public String getNumber() {
        return number;
    }

    /**
     * 按id查找选项，找不到时返回null
     **/
    public static DateRangeOptionEnum getOptionById(String id) {
        // Linear scan over all constants. Calling equals on the constant's own id means a null
        // argument simply matches nothing, and the method then returns null.
        DateRangeOptionEnum optionEnum = null;
        DateRangeOptionEnum[] values = DateRangeOptionEnum.values();
        for (DateRangeOptionEnum value : values) {
            if (value.id.equals(id)) {
                optionEnum = value;
                break;
            }
        }
        return optionEnum;
    }

    private static class Constants {
        private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    }
}
