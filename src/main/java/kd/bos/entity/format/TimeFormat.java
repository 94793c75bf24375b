/*
 * The DateTimeFormat of the time section of a user's FormatObject.
 */
package kd.bos.entity.format;

import java.text.Format;

public class TimeFormat extends DateTimeFormat {

	@Override
	public Format getFormat(final FormatObject formatObject) {
		if (formatObject == null || formatObject.getTimeFormat() == null)
			return null;
		return getFormat(formatObject.getTimeFormat());
	}
}
