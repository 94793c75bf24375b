/*
 * Handles a list of years, giving each value its own CustomDimensionYearAnalysis range.
 */
package kd.bos.entity.filter.constants;

/**
 * {@link ConditionVariable#YEARS_IN}选定的年<br>
 *  匹配值：yyyy格式，多个用数组
 */
public class YearsINAnalysis extends BaseDatesInAnalysis {
    @Override
    DateRangeAnalysis getSubDateRangeAnalysis() {
        return new CustomDimensionYearAnalysis();
    }

}
