/*
 * A time-of-day pattern, with the locale and time area of DateFormatObject.
 */
package kd.bos.entity.format;

public class TimeFormatObject extends DateFormatObject {

	public String getTimeFormat() {
		return getDateFormat();
	}

	public void setTimeFormat(String timeFormat) {
		setDateFormat(timeFormat);
	}
}
