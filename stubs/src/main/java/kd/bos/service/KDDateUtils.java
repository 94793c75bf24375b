/*
 * Stand-in for the platform's KDDateUtils: today, weeks and time zones of the system and of the
 * current request's user (see InteTimeZone). A week ends where the next one starts.
 */
package kd.bos.service;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.context.RequestContext;

public final class KDDateUtils {
    private KDDateUtils() {
    }

    public static Date now() {
        return new Date();
    }

    /** The start of today in the system time zone. */
    public static Date today() {
        return DateUtils.truncate(new Date(), Calendar.DATE);
    }

    /** The start of the user's today, in the user's time zone. */
    public static Date userTimeZoneToSystemTimeZoneToday() {
        ZoneId zone = getUserTimeZone().toZoneId();
        return Date.from(LocalDate.now(zone).atStartOfDay(zone).toInstant());
    }

    public static TimeZone getSysTimeZone() {
        return InteTimeZone.getSysTimeZone().getTimeZone();
    }

    public static TimeZone getUserTimeZone() {
        return InteTimeZone.getUserTimeZone(RequestContext.getOrCreate().getCurrUserId()).getTimeZone();
    }

    /** The time zone of the current request, which is its user's. */
    public static TimeZone getTimeZone() {
        return getUserTimeZone();
    }

    /** The start of the week that lies the given number of weeks from this one, in the time zone. */
    public static Date getTheWeekStart(int weeks, TimeZone timeZone, DayOfWeek firstDayOfWeek) {
        ZoneId zone = timeZone.toZoneId();
        LocalDate start = LocalDate.now(zone).with(TemporalAdjusters.previousOrSame(firstDayOfWeek)).plusWeeks(weeks);
        return Date.from(start.atStartOfDay(zone).toInstant());
    }

    public static Date getTheWeekEnd(Date weekStart) {
        return DateUtils.addDays(weekStart, 7);
    }
}
