/*
 * Covers the next week: the start is the week start one week ahead, in the user's time zone and
 * first day of week, and the finish is that week's end.
 */
package kd.bos.entity.filter.constants;

import java.util.Date;

import kd.bos.service.KDDateUtils;

/**
 *下周，如{@link ConditionVariable#NEXT_WEEK}
 */
public class NextWeekAnalysis extends DateRangeAnalysis {

    @Override
    Date getStartDate() {
        return KDDateUtils.getTheWeekStart(1, getUserTimeZone(), getFirstDayOfweek());
    }

    @Override
    Date getFinishDate() {
        return KDDateUtils.getTheWeekEnd(KDDateUtils.getTheWeekStart(1, getUserTimeZone(), getFirstDayOfweek()));
    }
}
