/*
 * Handles a list of months, giving each value its own CustomDimensionMonthAnalysis range.
 */
package kd.bos.entity.filter.constants;

/**
 * 选定的月，如：{@link ConditionVariable#MONTHS_IN}<br>
 *  匹配值：yyyy-mm格式，多个用数组
 */
public class MonthsInAnalysis extends BaseDatesInAnalysis {
    @Override
    DateRangeAnalysis getSubDateRangeAnalysis() {
        return new CustomDimensionMonthAnalysis();
    }
}
