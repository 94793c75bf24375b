/*
 * Base for formatters that build a java.text.Format from a settings object and keep the last one
 * built. getFormat checks the cache and then calls the newFormat, equalsFormatObject and
 * cloneFormatObject hooks that subclasses override. It also strips the leading zero from formatted
 * values below one.
 */
package kd.bos.entity.format;

import java.math.BigDecimal;
import java.text.Format;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 提供格式化方法
 */
@ScriptDeprecated
@SdkPublic
public abstract class AbstractFormat implements IFormat {
	/**
	 * The single cached Format for this instance. Each rebuild replaces it.
	 */
	private Format localInstance;
	public final static String splitSymbol = ",";

	protected void setLocalInstance(Format format) {
		this.localInstance = format;
	}

	protected Format getLocalInstance() {
		return localInstance;
	}

	<T> Format newFormat(final T formatObject) {
		return null;
	}

	<T extends Cloneable> void cloneFormatObject(T formatObject) {
	}

	<T extends Cloneable> boolean equalsFormatObject(T formatObject) {
		return false;
	}

	<T extends Cloneable> Format getFormat(T formatObject) {
		Format df = null;
		// In fast mode, which is on by default, the cached format is reused only when
		// equalsFormatObject accepts the new settings. Otherwise a new one is built and cached,
		// and cloneFormatObject records the settings for the next comparison. With the base hooks,
		// equality is always false, so every call rebuilds.
		if (isFastMode() && getLocalInstance() != null && equalsFormatObject(formatObject))
			df = getLocalInstance();
		else {
			df = newFormat(formatObject);
			setLocalInstance(df);
            cloneFormatObject(formatObject);
        }
		return df;
	}

	@Override
    public Format getFormat(final FormatObject formatObject) {
		return null;
	}

	/**
	 * 格式化数字。 如果原数字值(dValue）是小于1的小数，则0将不显示。 此函数会把格式化过后的数字字符串的"0."然后替换成".",也就是过滤掉整数部分的0
	 * 
	 * @param value
	 * @param dValue
	 *            数字值
	 * @param nfo
	 * @return 新的字符串
	 * @see NumberFormat
	 */
	@Override
	public String formatZeroPos(String value, BigDecimal dValue, NumberFormatObject nfo) {
        // Applies to zero and to magnitudes strictly between 0 and 1, and only when zeroShow is
        // "0". The decimal point is escaped into the regex, so with '.' the value "0.50" becomes
        // ".50" and "-0.5" becomes "-.5".
        BigDecimal fValue = dValue.abs();
		if (((fValue.compareTo(BigDecimal.ZERO) > 0) && (fValue.compareTo(BigDecimal.ONE) < 0)) || dValue.compareTo(BigDecimal.ZERO) == 0) {
			if ("0".equals(nfo.getZeroShow()))
				value = value.replaceAll(String.format("0\\%s", nfo.getDecimalPoint()), String.valueOf(nfo.getDecimalPoint()));
		}
		return value;
	}
	
	@Override
	public Format getCurrencyFormat(String pattern, String currencySymbols, int minimumFractionDigits) {
		return null;
	}
	
	@Override
	public Format getNumberFormat(String pattern, int minimumFractionDigits, int groupSize) {
		return null;
	}
	
	@Override
	public Format getDateTimeFormat(String pattern) {
		return null;
	}
	
	protected boolean isFastMode() {
		return true;
    }
}
