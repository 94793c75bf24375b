/*
 * Stand-in for the platform's InteTimeZone: a time zone of the system, a user or an organisation,
 * and dates formatted and parsed in it. The system zone is the JVM default; a user's zone is the
 * zone id in system property timezone.user.<user id>, an organisation's in timezone.org.<org id>,
 * each the system zone when the property is not set.
 */
package kd.bos.service;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import kd.bos.lang.Lang;

public class InteTimeZone {
    private final TimeZone timeZone;

    private InteTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public static InteTimeZone getSysTimeZone() {
        return new InteTimeZone(TimeZone.getDefault());
    }

    public static InteTimeZone getUserTimeZone(Long userId) {
        return fromProperty("timezone.user." + userId);
    }

    public static InteTimeZone getOrgTimeZone(Long orgId) {
        return fromProperty("timezone.org." + orgId);
    }

    private static InteTimeZone fromProperty(String key) {
        String id = System.getProperty(key);
        return id == null ? getSysTimeZone() : new InteTimeZone(TimeZone.getTimeZone(id));
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    /** The zone's id, such as Asia/Shanghai. */
    public String getTimeArea() {
        return timeZone.getID();
    }

    /** The offset now and the name in the current language, such as "(UTC+08:00) China Standard Time". */
    public String getTimeZoneDesc() {
        int minutes = timeZone.getOffset(System.currentTimeMillis()) / 60000;
        return String.format("(UTC%s%02d:%02d) %s", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60,
                Math.abs(minutes) % 60, timeZone.getDisplayName(Lang.get().getLocale()));
    }

    public String format(Date date, DateFormat dateFormat) {
        return inZone(dateFormat).format(date);
    }

    public Date parse(String text, DateFormat dateFormat) throws ParseException {
        return inZone(dateFormat).parse(text);
    }

    private DateFormat inZone(DateFormat dateFormat) {
        DateFormat copy = (DateFormat) dateFormat.clone();
        copy.setTimeZone(timeZone);
        return copy;
    }
}
