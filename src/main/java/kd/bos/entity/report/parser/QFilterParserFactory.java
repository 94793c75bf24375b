/*
 * Gives the parser for a filter item's compare type. A compare type id of CompareTypeEnum (as the
 * grid's table-head filter sends it) maps to its QFilter operator; any other text is taken as the
 * operator itself ("=", ">", "in", ... as FilterInfo.addFilterItem takes them). Ids of compare
 * types that need more than one operator, such as the date ranges, are refused.
 */
package kd.bos.entity.report.parser;

import kd.bos.entity.filter.CompareTypeEnum;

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
                return new CompareParser("=", null);
            case NOTEQUAL:
                return new CompareParser("!=", null);
            case IN:
                return new CompareParser("in", null);
            case NOTIN:
                return new CompareParser("not in", null);
            case ISNULL:
                return new CompareParser("is null", null);
            case ISNOTNULL:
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
                throw new IllegalArgumentException("Unsupported compare type for a report head filter: " + compareType);
        }
    }
}
