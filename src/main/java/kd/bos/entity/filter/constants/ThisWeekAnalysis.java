/*
 * Covers the current week: the start is the week start at offset zero, in the user's time zone and
 * first day of week, and the finish is that week's end.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;

/**
 *本周，如{@link ConditionVariable#THIS_WEEK}
 */
public class ThisWeekAnalysis extends DateRangeAnalysis {
    @Override
    Date getStartDate() {
        return KDDateUtils.getTheWeekStart(0, getUserTimeZone(), getFirstDayOfweek());
    }

    @Override
    Date getFinishDate() {
        return KDDateUtils.getTheWeekEnd(KDDateUtils.getTheWeekStart(0, getUserTimeZone(), getFirstDayOfweek()));
    }
}
