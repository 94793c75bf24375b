/*
 * Gives the parser for a filter item's compare type. A compare type id of CompareTypeEnum (as the
 * grid's table-head filter sends it) maps to its QFilter operator; any other text is taken as the
 * operator itself ("=", ">", "in", ... as FilterInfo.addFilterItem takes them). A date range of the
 * catalogue (today, this week, ...) becomes its range through the filter builder. Compare types
 * that need more than the item holds, such as field to field, are refused.
 */
package kd.bos.entity.report.parser;

import java.sql.Types;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterRow;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public class QFilterParserFactory {

    private QFilterParserFactory() {
    }

    public static IParser createQFilterProcessor(String compareType) {
        CompareTypeEnum type = CompareTypeEnum.createCompareTypeEnum(compareType);
        if (type == null) {
            return new CompareParser(compareType, null);
        }
        switch (type) {
            case EQUAL:
            case ORGEQUAL:
            case CHECKBOXEQUAL:
                return new CompareParser("=", null);
            case NOTEQUAL:
            case ORGNOTEQUAL:
                return new CompareParser("!=", null);
            case IN:
            case ORGIN:
                return new CompareParser("in", null);
            case NOTIN:
            case ORGNOTIN:
                return new CompareParser("not in", null);
            case ISNULL:
            case COMBOBOXISNULL:
                return new CompareParser("is null", null);
            case ISNOTNULL:
            case COMBOBOXISNOTNULL:
                return new CompareParser("is not null", null);
            case LIKE:
                return new CompareParser("like", "%%%s%%");
            case NOTLIKE:
                return new CompareParser("not like", "%%%s%%");
            case LEFTLIKE:
                return new CompareParser("like", "%s%%");
            case RIGHTLIKE:
                return new CompareParser("like", "%%%s");
            case GREATER:
                return new CompareParser(">", null);
            case LESS:
                return new CompareParser("<", null);
            case GREATEROREQUAL:
                return new CompareParser(">=", null);
            case LESSOREQUAL:
                return new CompareParser("<=", null);
            default:
                CompareType dateRange = FilterMetadata.get().getCompareType("5", compareType);
                if (dateRange != null && !dateRange.isNeedInput()) {
                    return item -> buildDateRange(item, dateRange);
                }
                throw new KDBizException(BosErrorCode.bOS, String.format(ResManager.loadKDString("报表表头过滤不支持比较方式“%s”。",
                        "QFilterParserFactory_0", "bos-entity-metadata", new Object[0]), compareType));
        }
    }

    /** The range of the date compare type on the item's field, as a one-row filter builds it. */
    private static QFilter buildDateRange(FilterItemInfo item, CompareType compareType) {
        FilterObject filterObject = new FilterObject();
        FilterField field = new FilterField(new LocaleString(item.getPropName()), item.getPropName(), null, "5", Types.TIMESTAMP);
        field.setFullFieldName(item.getPropName());
        filterObject.getFilterRows().add(new FilterRow(null, filterObject, field, "", compareType, null, "", LogicOperate.AND));
        filterObject.buildFilter();
        return filterObject.getQFilter();
    }
}
