/*
 * Handles a list of days, giving each value its own CustomDimensionDateAnalysis range.
 */
package kd.bos.entity.filter.constants;

/**
 * {@link ConditionVariable#DATES_IN}<br>
 *  匹配值：yyyy-mm-dd格式日期，多个日期用数组
 */
public class DatesInAnalysis extends  BaseDatesInAnalysis{
    @Override
    DateRangeAnalysis getSubDateRangeAnalysis() {
        return new CustomDimensionDateAnalysis();
    }
}
