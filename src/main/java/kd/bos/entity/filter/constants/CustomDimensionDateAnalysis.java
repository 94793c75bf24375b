/*
 * Covers whole days given as yyyy-MM-dd values: from the start of the first value's day to the end
 * of the second value's day (of the first's when there is one value), read in the user's time zone
 * unless the field holds plain dates.
 */
package kd.bos.entity.filter.constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

public class CustomDimensionDateAnalysis extends DateRangeAnalysis {

    /** Text pattern of the values and the calendar unit one value covers. */
    String getPattern() {
        return "yyyy-MM-dd";
    }

    int getUnit() {
        return Calendar.DAY_OF_MONTH;
    }

    @Override
    Date getStartDate() {
        return parse(getStartDateStr());
    }

    @Override
    Date getFinishDate() {
        Date end = parse(getEndDateStr());
        if (end == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(getUserTimeZone());
        calendar.setTime(end);
        calendar.add(getUnit(), 1);
        return calendar.getTime();
    }

    private Date parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(getPattern());
        format.setTimeZone(getUserTimeZone());
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            throw new KDBizException(e, BosErrorCode.bOS, String.format(ResManager.loadKDString("值“%1$s”不符合日期格式%2$s。",
                "CustomDimensionDateAnalysis_0", "bos-entity-metadata", new Object[0]), text, getPattern()));
        }
    }
}
