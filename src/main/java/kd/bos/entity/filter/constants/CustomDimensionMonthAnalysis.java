/*
 * Covers whole months given as yyyy-MM values, like CustomDimensionDateAnalysis does for days.
 */
package kd.bos.entity.filter.constants;

import java.util.Calendar;

public class CustomDimensionMonthAnalysis extends CustomDimensionDateAnalysis {

    @Override
    String getPattern() {
        return "yyyy-MM";
    }

    @Override
    int getUnit() {
        return Calendar.MONTH;
    }
}
