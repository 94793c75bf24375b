/*
 * A user's format settings, one section per kind of value. A section left null is not set.
 */
package kd.bos.entity.format;

public class FormatObject {
	/**
	 * NumberFormat.getFormat and DateTimeFormat.getFormat return null when their section here is
	 * null, so a FormatObject with only some sections set gives no formatter for the rest.
	 */
	private NumberFormatObject numberFormat;
	private CurrencyFormatObject currencyFormat;
	private DateFormatObject dateFormat;
	private TimeFormatObject timeFormat;

	public NumberFormatObject getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(NumberFormatObject numberFormat) {
		this.numberFormat = numberFormat;
	}

	public CurrencyFormatObject getCurrencyFormat() {
		return currencyFormat;
	}

	public void setCurrencyFormat(CurrencyFormatObject currencyFormat) {
		this.currencyFormat = currencyFormat;
	}

	public DateFormatObject getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormatObject dateFormat) {
		this.dateFormat = dateFormat;
	}

	public TimeFormatObject getTimeFormat() {
		return timeFormat;
	}

	public void setTimeFormat(TimeFormatObject timeFormat) {
		this.timeFormat = timeFormat;
	}

	/**
	 * True once any time section is set, even one whose pattern is still null, since it does not
	 * look inside the section.
	 */
	public boolean isTimeNotEmpty() {
		return timeFormat != null;
	}
}
