/*
 * Date-only column built on DateTimeColumnDesc. It uses the Date format type and the "yyyy-MM-dd"
 * default pattern, and the display format string defaults to empty. A time zone is bound only when
 * the format object carries a time part.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.property.DateProp;
import kd.bos.service.InteTimeZone;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class DateColumnDesc extends DateTimeColumnDesc {

    /**
     * This class keeps its own format field, created lazily in getFormat.
     */
    private IFormat format;

    @ScriptDeprecated
    @Override
    protected IFormat getFormat() {
        if (this.format == null) {
            this.format = FormatFactory.get(FormatTypes.Date);
        }
        return format;
    }

    @Override
    protected String getDefaultFmtString() {
        return "yyyy-MM-dd";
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
        // A null or empty mask falls back to "yyyy-MM-dd".
        return StringUtils.isEmpty(mask) ? "yyyy-MM-dd" : mask;
    }

    @Override
    public String getDisplayFormatString() {
        // Null is normalised to an empty string, so callers never get null.
        return StringUtils.isEmpty(displayFormatString) ? "" : displayFormatString;
    }

    public DateColumnDesc(String key, DateProp dateProp, IDataEntityProperty fieldProp) {
        super(key, dateProp, fieldProp);
    }

    @Override
    @ScriptDeprecated
    protected void bindTimeZone(Object[] date, InteTimeZone zone, FormatObject fo) {
        // With no format object nothing is bound. The time area from the zone is set only when the
        // format's time part is non-empty, so a date-only format gets no time area.
        if (fo == null) {
            return;
        }
        if (fo.isTimeNotEmpty()) {
            fo.getDateFormat().setTimeArea(zone.getTimeArea());
        }
    }
}
