/*
 * The current date and time that default values such as #CurrentDate# stand for: the user's today,
 * the system's today, the current instant, and the current date of an organisation's time zone.
 */
package kd.bos.entity.datamodel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DateProp;
import kd.bos.service.InteTimeZone;
import kd.bos.service.KDDateUtils;

class CurrentDateTimeService {

    private CurrentDateTimeService() {
    }

    /** The start of the user's today. */
    static Date getCurrentDate() {
        return KDDateUtils.userTimeZoneToSystemTimeZoneToday();
    }

    /** The current instant, or the user's today for a field that holds a date only. */
    static Date getCurrentDatetime(IDataEntityProperty fieldProp) {
        return fieldProp instanceof DateProp ? getCurrentDate() : KDDateUtils.now();
    }

    /** The start of today in the system time zone. */
    static Date getCurrentDateSysTZ() {
        return KDDateUtils.today();
    }

    /**
     * The current instant (isDateTime) or the start of today, in the time zone of the organisation
     * given as its data entity or id (the system's when it has none). A field that is not a
     * date-time field gets that day at the start of the system time zone's day instead.
     */
    static Date getCurrentDateOrgTZ(Object orgValue, boolean isDateTime, boolean isDateTimeProp) {
        Object orgId = orgValue instanceof DynamicObject ? ((DynamicObject) orgValue).getPkValue() : orgValue;
        ZoneId zone = orgId instanceof Number ? InteTimeZone.getOrgTimeZone(((Number) orgId).longValue()).getTimeZone().toZoneId()
            : KDDateUtils.getSysTimeZone().toZoneId();
        if (isDateTime) {
            return KDDateUtils.now();
        }
        LocalDate today = LocalDate.now(zone);
        ZoneId target = isDateTimeProp ? zone : KDDateUtils.getSysTimeZone().toZoneId();
        return Date.from(today.atStartOfDay(target).toInstant());
    }
}
