/*
 * Covers whole years given as yyyy values, like CustomDimensionDateAnalysis does for days.
 */
package kd.bos.entity.filter.constants;

import java.util.Calendar;

public class CustomDimensionYearAnalysis extends CustomDimensionDateAnalysis {

    @Override
    String getPattern() {
        return "yyyy";
    }

    @Override
    int getUnit() {
        return Calendar.YEAR;
    }
}
