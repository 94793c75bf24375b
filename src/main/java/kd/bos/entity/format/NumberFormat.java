/*
 * Builds DecimalFormat instances for plain numbers, from a raw pattern or from the number section
 * of a user's FormatObject. The latter goes through the cached lookup in AbstractFormat: the
 * cached format is reused while the settings equal a copy of those it was built from.
 */
package kd.bos.entity.format;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public class NumberFormat extends AbstractFormat {

	private NumberFormatObject lastFormatObject;

	@Override
	public Format getFormat(final FormatObject formatObject) {
		if (formatObject == null || formatObject.getNumberFormat() == null)
			return null;
		return super.getFormat(formatObject.getNumberFormat());
	}

	@Override
	<T extends Cloneable> void cloneFormatObject(T formatObject) {
		lastFormatObject = ((NumberFormatObject) formatObject).clone();
	}

	@Override
	<T extends Cloneable> boolean equalsFormatObject(T formatObject) {
		return formatObject.equals(lastFormatObject);
	}

	@Override
	<T> Format newFormat(final T formatObject) {
		NumberFormatObject nfo = (NumberFormatObject) formatObject;
		DecimalFormat df = new DecimalFormat();
		df.setRoundingMode(RoundingMode.HALF_UP);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setGroupingSeparator(nfo.getNumSeparator() == 'b' ? ' ' : nfo.getNumSeparator());
		symbols.setDecimalSeparator(nfo.getDecimalPoint());
		df.setDecimalFormatSymbols(symbols);
		// As in CurrencyFormat: the group size is the count of characters after the last comma of
		// the group template, a template with no comma turns grouping off, a blank one keeps 3.
		String group = nfo.getNumGroupFormat();
		df.setGroupingUsed(nfo.isGroupingUsed() && (StringUtils.isBlank(group) || group.indexOf(',') >= 0));
		if (df.isGroupingUsed()) {
			df.setGroupingSize(StringUtils.isBlank(group) ? 3 : group.length() - group.lastIndexOf(',') - 1);
		}
		df.setMaximumFractionDigits(nfo.getMaximumFractionDigits() > -1 ? nfo.getMaximumFractionDigits() : nfo.getMinimumFractionDigits());
		df.setMinimumFractionDigits(nfo.getMinimumFractionDigits());
		String negative = nfo.getNegativeFormat();
		if (StringUtils.isNotBlank(negative)) {
			// "prefix,suffix": "-," gives -5, "(,)" gives (5).
			df.setNegativePrefix(StringUtils.substringBefore(negative, splitSymbol));
			df.setNegativeSuffix(StringUtils.substringAfter(negative, splitSymbol));
		}
		return df;
	}

	@Override
	public Format getNumberFormat(String pattern, int minimumFractionDigits, int groupSize) {
		DecimalFormat format = newDecimalFormat(pattern);
		format.setMinimumFractionDigits(minimumFractionDigits);
		format.setGroupingSize(groupSize);
		return format;
	}

	@Override
	public Format getNumberFormat(String pattern, int maximumFractionDigits, int minimumFractionDigits, int groupSize) {
		DecimalFormat format = newDecimalFormat(pattern);
		format.setMaximumFractionDigits(maximumFractionDigits);
		format.setMinimumFractionDigits(minimumFractionDigits);
		format.setGroupingSize(groupSize);
		return format;
	}

	/**
	 * A blank pattern becomes "0", and a pattern DecimalFormat rejects is rethrown as
	 * KDBizException.
	 */
	private DecimalFormat newDecimalFormat(String pattern) {
		String runPattern = StringUtils.isBlank(pattern) ? "0" : pattern;
		DecimalFormat format;
		try {
			format = new DecimalFormat(runPattern);
		} catch (IllegalArgumentException e) {
			throw new KDBizException(buildIllegalPatternMsg(runPattern));
		}
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format;
	}

	String buildIllegalPatternMsg(String pattern) {
		return ResManager.loadKDString("格式化异常，不合规的格式化字符串：%s", "NumberFormat_0", "bos-entity-metadata", pattern);
	}
}
