/*
 * Builds DecimalFormat instances for money. One route uses a raw pattern with a symbol prefix. The
 * other uses a CurrencyFormatObject, reached through getFormat and the cached lookup in
 * AbstractFormat, which ends in newFormat. newFormat starts from the default-locale currency
 * instance. It applies grouping, separators and fraction digits, then replaces prefixes and
 * suffixes from "prefix,suffix" templates in which fixCurrencySymbol stands for the symbol or code
 * chosen by cnyShowPrefix.
 */
package kd.bos.entity.format;

import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;

import kd.bos.exception.KDBizException;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

import org.apache.commons.lang3.StringUtils;

/**
 * 货币格式化
 * 
 */
@ScriptDeprecated
@SdkPublic
public class CurrencyFormat extends NumberFormat {
	/**
	 * 标识符，固定货币符号在字符串模板中的占位符
	 */
	public final static String fixCurrencySymbol = "\u00a5";

	/**
	 * 获取指定模式的货币格式化对象
	 * 
	 * @param pattern
	 *            货币模式
	 * @param currencySymbols
	 *            货币标识
	 * @param minimumFractionDigits
	 *            最小小数位数
	 * @return
	 */
	@Override
	public Format getCurrencyFormat(String pattern, String currencySymbols, int minimumFractionDigits) {
		DecimalFormat format = null;
		// A blank pattern becomes "0", and a pattern DecimalFormat rejects is rethrown as
		// KDBizException.
		String runPattern = StringUtils.isBlank(pattern) ? "0" : pattern;
		try {
			format = new DecimalFormat(runPattern);
		} catch (IllegalArgumentException e) {
			throw new KDBizException(buildIllegalPatternMsg(runPattern));
		}
		format.setRoundingMode(RoundingMode.HALF_UP);
		// The symbol replaces any prefix from the pattern, and negatives get the symbol followed
		// by "-". For example, symbol "$" with pattern "0" and 2 minimum digits formats -5 as
		// "$-5.00".
		format.setPositivePrefix(currencySymbols);
		format.setNegativePrefix(currencySymbols + "-");
        format.setMinimumFractionDigits(minimumFractionDigits);
		return format;
	}
	
	@Override
	public Format getCurrencyFormat(String pattern, String currencySymbols, int maximumFractionDigits, int minimumFractionDigits) {
		DecimalFormat format = null;
		String runPattern = StringUtils.isBlank(pattern) ? "0" : pattern;
		try {
			format = new DecimalFormat(runPattern);
		} catch (IllegalArgumentException e) {
			throw new KDBizException(buildIllegalPatternMsg(runPattern));
		}
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setPositivePrefix(currencySymbols);
		format.setNegativePrefix(currencySymbols + "-");
		// Maximum is set before minimum, so when the minimum is larger DecimalFormat raises the
		// maximum to match and the minimum wins.
		format.setMaximumFractionDigits(maximumFractionDigits);
		format.setMinimumFractionDigits(minimumFractionDigits);
		return format;
	}

	/**
	 * Starts from default-locale symbols. When the runtime's major version is at least 17, it sets
	 * the monetary grouping separator by reflection. Otherwise, or on any failure such as a
	 * missing method or an unparsable version, it sets the plain grouping separator.
	 */
	private DecimalFormatSymbols getDecimalFormatSymbols(char groupingSeparator) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		try {
	        String javaVersion = System.getProperty("java.version");
	        
	        if (isJava17OrHigher(javaVersion)) {
	            Method setMonetaryMethod = DecimalFormatSymbols.class.getMethod("setMonetaryGroupingSeparator", char.class);
	            setMonetaryMethod.invoke(symbols, groupingSeparator);           
	        } else {
	            symbols.setGroupingSeparator(groupingSeparator);
	        }
	    } catch (Exception e) {
	    	symbols.setGroupingSeparator(groupingSeparator);
	    }
	    return symbols;
	}

	private boolean isJava17OrHigher(String javaVersion) {
		// The major version is the text before the first dot, so "17.0.2" gives 17 and "1.8.0_292"
		// gives 1. A value like "21-ea" fails parseInt and lands in the caller's catch.
		String[] versionParts = javaVersion.split("\\.");
		int majorVersion = Integer.parseInt(versionParts[0]);
		return majorVersion >= 17;
	}

	/**
	 * 获取货币格式
	 * 
	 * @param formatObject
	 *            货币格式对象
	 * @return
	 */
	@Override
	<T> Format newFormat(final T formatObject) {
		// The settings object is expected to be a CurrencyFormatObject, since it is cast without a
		// check.
		DecimalFormat df = (DecimalFormat)DecimalFormat.getCurrencyInstance();
		df.setRoundingMode(RoundingMode.HALF_UP);
		CurrencyFormatObject cfo = (CurrencyFormatObject)formatObject;
		// A separator of 'b' is mapped to a space.
		DecimalFormatSymbols symbols = getDecimalFormatSymbols((cfo.getNumSeparator() == 'b' ? ' ' : cfo.getNumSeparator()));       
		symbols.setMonetaryDecimalSeparator(cfo.getDecimalPoint());
		int groupSepIndex = 3;
		if (!cfo.isGroupingUsed()) {
			df.setGroupingUsed(false);
		} else {
			if (StringUtils.isNotBlank(cfo.getNumGroupFormat())) {
				// The group size is the count of characters after the last comma. "#,##,###" gives
				// 8 - 4 - 1 = 3, a pattern with no comma turns grouping off, and a blank pattern
				// keeps size 3.
				groupSepIndex = cfo.getNumGroupFormat().lastIndexOf(',');
				if (groupSepIndex == -1) {
					df.setGroupingUsed(false);
				} else {
					int size = cfo.getNumGroupFormat().length() - groupSepIndex - 1;
					df.setGroupingSize(size);
				}
			} else {
				df.setGroupingSize(groupSepIndex);
			}
		}
		// A negative maximum means none was set, so the maximum falls back to the minimum and the
		// format always shows exactly that many digits.
		if (cfo.getMaximumFractionDigits() > -1) {
			df.setMaximumFractionDigits(cfo.getMaximumFractionDigits());
		} else {
			df.setMaximumFractionDigits(cfo.getMinimumFractionDigits());
		}
		df.setMinimumFractionDigits(cfo.getMinimumFractionDigits());
		df.setDecimalFormatSymbols(symbols);
		
		// Affixes are applied last, after the symbols. Blank templates leave the currency
		// instance's own affixes in place.
		setPositive(df, cfo);
		setNegative(df, cfo);
		return df;
	}

	@Override
	public Format getFormat(final FormatObject formatObject) {
		// Returns null when there are no settings or no currency section, and never builds a
		// format in those cases.
		if (formatObject == null)
			return null;
		CurrencyFormatObject cfo = formatObject.getCurrencyFormat();
		if (cfo == null)
			return null;
		return super.getFormat(cfo);
	}

	public String[] getSymbolPositive(CurrencyFormatObject cfo) {
		String positive = cfo.getCurrPosFormat();
		String symbol = cfo.getCurrencySymbols();
		return resolveFormatString(positive, symbol);
	}

	public String[] getSymbolNegtive(CurrencyFormatObject cfo) {
		String negtive = cfo.getNegativeFormat();
		String symbol = cfo.getCurrencySymbols();
		return resolveFormatString(negtive, symbol);
	}

	/**
	 * Always substitutes the plain symbol, unlike setPositive, which honours cnyShowPrefix. A
	 * blank template gives {"",""}, "$," gives {"$",""} because split drops trailing empties, and
	 * ",-" gives {"","-"}.
	 */
	private String[] resolveFormatString(String formatString, String symbol) {
		String[] result = { "", "" };
		if (StringUtils.isNotBlank(formatString)) {
			formatString = formatString.replace(fixCurrencySymbol, symbol);
			String[] symbols = formatString.split(splitSymbol);
			if (symbols.length > 0) {
				result[0] = symbols[0];
				if (symbols.length > 1) {
					result[1] = symbols[1];
				}
			}
		}
		return result;
	}

	/**
	 * 设置正数的格式化方式
	 * 
	 * @param df
	 * @param cfo
	 */
	protected void setPositive(DecimalFormat df, CurrencyFormatObject cfo) {
		String prefixType = cfo.getCnyShowPrefix();
		String positive = cfo.getCurrPosFormat();
		String number = cfo.getCurrencyNumber();
		String symbol = cfo.getCurrencySymbols();
		if (StringUtils.isBlank(positive))
			return;

		String newSymbol = getNewSymbol(symbol, number, prefixType);

		positive = StringUtils.replace(positive, fixCurrencySymbol, newSymbol);
		// A lone "," splits to an empty array and would leave the locale affixes untouched.
		// Testing for it explicitly clears both affixes instead.
		if (splitSymbol.equals(positive)) {
			df.setPositivePrefix("");
			df.setPositiveSuffix("");
		} else {
			String[] symbols = positive.split(splitSymbol);
			if (symbols.length > 0) {
				df.setPositivePrefix(symbols[0]);
				// A template without a suffix part, such as "$", gives an empty suffix.
				df.setPositiveSuffix(symbols.length == 1 ? "" : symbols[1]);
			}
		}
	}

	/**
	 * 设置负数的格式化方式
	 * 
	 * @param df
	 * @param cfo
	 */
	protected void setNegative(DecimalFormat df, CurrencyFormatObject cfo) {
		String prefixType = cfo.getCnyShowPrefix();
		String negative = cfo.getNegativeFormat();
		String number = cfo.getCurrencyNumber();
		String symbol = cfo.getCurrencySymbols();

		if (StringUtils.isBlank(negative))
			return;

		String newSymbol = getNewSymbol(symbol, number, prefixType);
		negative = StringUtils.replace(negative, fixCurrencySymbol, newSymbol);
		if (splitSymbol.equals(negative)) {
			df.setNegativePrefix("");
			df.setNegativeSuffix("");
		} else {
			String[] symbols = negative.split(splitSymbol);

			if (symbols.length > 0) {
				df.setNegativePrefix(symbols[0]);
				df.setNegativeSuffix(symbols.length == 1 ? "" : symbols[1]);
			}
		}
	}

	/**
	 * Returns the symbol or the currency number according to cnyShowPrefix, and "" for any other
	 * value. prefixType must not be null.
	 */
	private String getNewSymbol(String symbol, String number, String prefixType) {
		if (prefixType.equals(CurrencyPrefixType.CurrencySymbol.getValue()))
			return symbol;
		else if (prefixType.equals(CurrencyPrefixType.CurrencyNumber.getValue()))
			return number;
		else
			return "";
	}

}
