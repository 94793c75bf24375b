/*
 * A formatter of one kind of value (number, currency, date, time), got from FormatFactory. Each
 * kind serves its own members and gives null from the others, as AbstractFormat does.
 */
package kd.bos.entity.format;

import java.math.BigDecimal;
import java.text.Format;
import java.util.Locale;

public interface IFormat {

	Format getFormat(FormatObject formatObject);

	String formatZeroPos(String value, BigDecimal dValue, NumberFormatObject nfo);

	Format getCurrencyFormat(String pattern, String currencySymbols, int minimumFractionDigits);

	default Format getCurrencyFormat(String pattern, String currencySymbols, int maximumFractionDigits, int minimumFractionDigits) {
		return null;
	}

	Format getNumberFormat(String pattern, int minimumFractionDigits, int groupSize);

	default Format getNumberFormat(String pattern, int maximumFractionDigits, int minimumFractionDigits, int groupSize) {
		return null;
	}

	Format getDateTimeFormat(String pattern);

	default Format getDateTimeFormatWithLocale(String pattern, Locale locale) {
		return null;
	}
}
