/*
 * Builds "property operator value" for a filter item. A like pattern, when there is one, wraps the
 * value, e.g. "%%%s%%" turns abc into %abc%.
 */
package kd.bos.entity.report.parser;

import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;

public class CompareParser implements IParser {

    private final String operator;
    private final String pattern;

    public CompareParser(String operator, String pattern) {
        this.operator = operator;
        this.pattern = pattern;
    }

    @Override
    public QFilter buildQFilterByFilterItem(FilterItemInfo item) {
        Object value = pattern == null ? item.getValue() : String.format(pattern, item.getValue());
        return new QFilter(item.getPropName(), operator, value);
    }
}
