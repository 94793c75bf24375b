/*
 * Hands out formatters by kind, a new one on each call (callers keep theirs), and users' format
 * settings. The platform keeps those settings per user; here every user gets the defaults the
 * callers imply: "." and "," with groups of three, "-" before negatives, the zero before the
 * point shown, the currency symbol before amounts, dates as yyyy-MM-dd and times as HH:mm:ss in
 * the JVM's locale and zone.
 */
package kd.bos.entity.format;

public class FormatFactory {

	public static IFormat get(FormatTypes type) {
		switch (type) {
		case Currency:
			return new CurrencyFormat();
		case Date:
			return new DateTimeFormat();
		case Time:
			return new TimeFormat();
		default:
			return new NumberFormat();
		}
	}

	public static FormatObject getFormat(Long userID) {
		FormatObject fo = new FormatObject();
		fo.setNumberFormat(new NumberFormatObject('.', ',', "1", "#,###", "-,"));
		fo.setCurrencyFormat(new CurrencyFormatObject(CurrencyFormat.fixCurrencySymbol + ",", '.', ',', "1", "#,###",
				"-" + CurrencyFormat.fixCurrencySymbol + ","));
		fo.setDateFormat(new DateFormatObject("yyyy-MM-dd"));
		TimeFormatObject time = new TimeFormatObject();
		time.setTimeFormat("HH:mm:ss");
		fo.setTimeFormat(time);
		return fo;
	}
}
