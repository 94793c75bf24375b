/*
 * Shows time-of-day fields in list columns. getValue reads the raw field. For format type 0 it
 * returns a display/raw pair and turns Integer values into time text via formatTimeStr.
 * formatTimeStr reads the integer as seconds, builds a calendar in the time zone chosen from the
 * field's transfer type, and formats it with the display format string, the user's time format or
 * "HH:mm:ss", in that order. The time zone is also written into the user's format object before
 * formatting.
 */
package kd.bos.entity.list.column;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.property.TimeProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.InteTimeZone;
import kd.bos.service.TransType;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TimeColumnDesc extends ColumnDesc {

    private static Log log = LogFactory.getLog(TimeColumnDesc.class);

    private IFormat format;

    private TimeProp timeProp;

    @ScriptDeprecated
    protected IFormat getFormat() {
        if (format == null) {
            // The Time format is fetched from FormatFactory once and reused by this column.
            format = FormatFactory.get(FormatTypes.Time);
        }
        return format;
    }

    @Override
    public void setMask(String mask) {
        this.mask = mask;
    }

    @Override
    public void setDisplayFormatString(String displayFormatString) {
        this.displayFormatString = displayFormatString;
    }

    @Override
    public String getMask() {
        // An empty mask falls back to "HH:mm:ss".
        return StringUtils.isEmpty(mask) ? "HH:mm:ss" : mask;
    }

    @Override
    public String getDisplayFormatString() {
        // An empty display format returns "", which formatTimeStr treats as blank so the user's
        // time format or the default is used instead.
        return StringUtils.isEmpty(displayFormatString) ? "" : displayFormatString;
    }

    public TimeColumnDesc(String key, TimeProp timeProp, IDataEntityProperty fieldProp) {
        super(key, timeProp, fieldProp);
        this.timeProp = timeProp;
    }

    @Override
    public Object getValue(DynamicObject dr) {
        // Only format type 0 builds the display/raw pair. Other types return the raw field value
        // unchanged.
        if (formaType == 0) {

            Object[] results = new Object[2];

            Object value = null;
            if (fieldProp != null) {
                value = fieldProp.getValueFast(dr);
            }
            results[1] = value;

            // Only Integer values are converted. Any other non-null type is used as the display
            // value as it is.
            if (value instanceof Integer) {
                value = formatTimeStr((Integer)value);
            }

            // A null raw value yields null rather than an array with an empty slot 0.
            if (value == null) {
                return null;
            }

            results[0] = value;
            return results;
        } else {

            Object value = null;
            if (fieldProp != null) {
                value = fieldProp.getValueFast(dr);
            }
            return value;
        }
    }

    private Object formatTimeStr(Integer timeObj) {
        // Negative seconds display as an empty string.
        if (timeObj == null || timeObj < 0) {
            return "";
        }

        int time = timeObj.intValue();
        // The value is seconds since midnight, with hours wrapped at 24. For example, 3725 gives
        // 1:02:05, and 90000 gives hour 25 % 24 = 1.
        int second = time % 60;
        int minute = (time / 60) % 60;
        int hour = (time / 3600) % 24;
        // Only the time part matters. The date is fixed, and month index 1 is February because
        // GregorianCalendar months start at 0.
        GregorianCalendar c = new GregorianCalendar(1900, 1, 1, hour, minute, second);
        IFormat format = getFormat();

        // 绑定时区
        FormatObject fo = getUserFormatObject();
        // An organization id of 0 is always passed, so an org-time-zone field looks up
        // organization 0.
        InteTimeZone zone = getTimeZone(0L);
        bindTimeZone(zone, fo);
        c.setTimeZone(zone.getTimeZone());

        String formatString = this.getDisplayFormatString();
        if (this.getFormaType() == 0 || this.getFormaType() == 2) {
            // The locale comes from the user's time format when one is set, and otherwise from the
            // JVM default.
            Locale userLocale = Locale.getDefault();
            String userFormatString = "";
            if (fo != null && fo.isTimeNotEmpty()) {
                userFormatString = fo.getTimeFormat().getTimeFormat();
                userLocale = fo.getTimeFormat().getLocale();
            }

            if (StringUtils.isBlank(formatString)) {
                formatString = "HH:mm:ss";
                if (StringUtils.isNotBlank(userFormatString)) {
                    formatString = userFormatString;
                }
            }

            DateFormat dataFormat = (DateFormat) format.getDateTimeFormatWithLocale(formatString, userLocale);

            return zone.format(c.getTime(), dataFormat);
        } else {
            // Format types other than 0 and 2 give a fixed zero-padded 24-hour text, for example
            // "01:02:05".
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
    }

    private InteTimeZone getTimeZone(Long orgId) {
        InteTimeZone timeZone;
        // The field's transfer type selects the zone. The user zone uses the current request user
        // id, parsed as a long.
        switch (TransType.get(timeProp.getTimeZoneTransType())) {
            case USERTIMEZONE:
                timeZone = InteTimeZone.getUserTimeZone(Long.parseLong(RequestContext.getOrCreate().getUserId()));
                break;
            case ORGTIMEZONE:
                timeZone = InteTimeZone.getOrgTimeZone(orgId);
                break;
            default:
                timeZone = InteTimeZone.getSysTimeZone();
                break;
        }
        return timeZone;
    }

    private void bindTimeZone(InteTimeZone zone, FormatObject fo) {
        // Nothing is bound when the user has no time format. Otherwise the zone's time area is set
        // on both the time format and the date format.
        if (fo == null || !fo.isTimeNotEmpty()) {
            return;
        }

        fo.getTimeFormat().setTimeArea(zone.getTimeArea());
        fo.getDateFormat().setTimeArea(zone.getTimeArea());
    }

}
