/*
 * Turns one report filter item into a QFilter; QFilterParserFactory gives the parser that fits the
 * item's compare type.
 */
package kd.bos.entity.report.parser;

import kd.bos.entity.report.FilterItemInfo;
import kd.bos.orm.query.QFilter;

public interface IParser {

    QFilter buildQFilterByFilterItem(FilterItemInfo item);
}
