/*
 * A date pattern with the locale and the time area (a time-zone ID) it is shown in. A null locale
 * string means the JVM default locale, a null time area the JVM default zone.
 */
package kd.bos.entity.format;

import java.util.Locale;

public class DateFormatObject implements Cloneable {
	private String dateFormat;
	private String timeArea;
	private String localeStr;

	public DateFormatObject() {
	}

	public DateFormatObject(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getTimeArea() {
		return timeArea;
	}

	public void setTimeArea(String timeArea) {
		this.timeArea = timeArea;
	}

	public String getLocaleStr() {
		return localeStr;
	}

	public void setLocaleStr(String localeStr) {
		this.localeStr = localeStr;
	}

	/**
	 * "zh_CN" gives Locale zh-CN.
	 */
	public Locale getLocale() {
		return localeStr == null ? Locale.getDefault() : Locale.forLanguageTag(localeStr.replace('_', '-'));
	}
}
