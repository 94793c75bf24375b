/*
 * Builds SimpleDateFormat instances, from a raw pattern or from the date section of a user's
 * FormatObject: its pattern in its locale and time area. A fresh one is built on each call, as
 * SimpleDateFormat is not thread-safe and the caller may have moved the time area.
 */
package kd.bos.entity.format;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeFormat extends AbstractFormat {

	@Override
	public Format getFormat(final FormatObject formatObject) {
		if (formatObject == null || formatObject.getDateFormat() == null)
			return null;
		return super.getFormat(formatObject.getDateFormat());
	}

	@Override
	<T> Format newFormat(final T formatObject) {
		DateFormatObject dfo = (DateFormatObject) formatObject;
		SimpleDateFormat format = new SimpleDateFormat(dfo.getDateFormat(), dfo.getLocale());
		if (dfo.getTimeArea() != null)
			format.setTimeZone(TimeZone.getTimeZone(dfo.getTimeArea()));
		return format;
	}

	@Override
	public Format getDateTimeFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}

	@Override
	public Format getDateTimeFormatWithLocale(String pattern, Locale locale) {
		return new SimpleDateFormat(pattern, locale);
	}
}
