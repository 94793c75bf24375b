/*
 * Currency display settings layered on the number settings of NumberFormatObject. They add a
 * positive-value template, the currency symbol, a currency code defaulting to "CNY" and a prefix
 * choice read by CurrencyFormat.getNewSymbol. equals and hashCode take in these four fields as
 * well as the inherited ones, so a change to any of them makes objects unequal.
 */
package kd.bos.entity.format;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 货币格式
 * 
 */
@ScriptDeprecated
@SdkPublic
public class CurrencyFormatObject extends NumberFormatObject {

	private static final long serialVersionUID = -4765014366450304078L;
	private String currPosFormat;
	/**
	 * Defaults apply to every constructor unless overwritten. With cnyShowPrefix "1", getNewSymbol
	 * substitutes whichever of symbol or code matches that CurrencyPrefixType value.
	 */
	private String currencySymbols = "\uffe5";
	private String currencyNumber = "CNY";
	private String cnyShowPrefix = "1";

	public CurrencyFormatObject(String currPosFormat, char decimalPoint, char numSeparator, String zeroShow, String numGroupFormat,
			String negativeFormat) {
		super(decimalPoint, numSeparator, zeroShow, numGroupFormat, negativeFormat);
		this.currPosFormat = currPosFormat;
	}

	/**
	 * Like the constructor above, but it also sets the prefix choice instead of keeping the
	 * default "1".
	 */
	public CurrencyFormatObject(String cnyShowPrefix, String currPosFormat, char decimalPoint, char numSeparator, String zeroShow,
			String numGroupFormat, String negativeFormat) {
		super(decimalPoint, numSeparator, zeroShow, numGroupFormat, negativeFormat);
		this.currPosFormat = currPosFormat;
		this.cnyShowPrefix = cnyShowPrefix;
	}

	public String getCnyShowPrefix() {
		return cnyShowPrefix;
	}

	public void setCnyShowPrefix(String showPrefix) {
		this.cnyShowPrefix = showPrefix;
	}

	/**
	 * Leaves currPosFormat null, so setPositive keeps the locale's positive affixes until a
	 * template is set.
	 */
	public CurrencyFormatObject() {
	}

	public String getCurrPosFormat() {
		return currPosFormat;
	}

	public void setCurrPosFormat(String currPosFormat) {
		this.currPosFormat = currPosFormat;
	}

	public String getCurrencySymbols() {
		return currencySymbols;
	}

	public void setCurrencySymbols(String currencySymbols) {
		this.currencySymbols = currencySymbols;
	}

	public String getCurrencyNumber() {
		return currencyNumber;
	}

	public void setCurrencyNumber(String currencyNumber) {
		this.currencyNumber = currencyNumber;
	}

	@Override
	public int hashCode() {
		// Builds on the superclass hash and folds in the same four fields that equals compares,
		// treating null as 0, so equal objects hash alike.
		int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((cnyShowPrefix == null) ? 0 : cnyShowPrefix.hashCode());
		result = prime * result + ((currPosFormat == null) ? 0 : currPosFormat.hashCode());
		result = prime * result + ((currencyNumber == null) ? 0 : currencyNumber.hashCode());
		result = prime * result + ((currencySymbols == null) ? 0 : currencySymbols.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass check runs first and decides for null or a different class before the
		// cast. The getClass test then makes an instance of any subclass unequal to this one.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CurrencyFormatObject other = (CurrencyFormatObject)obj;
		if (cnyShowPrefix == null) {
			if (other.cnyShowPrefix != null)
				return false;
		} else if (!cnyShowPrefix.equals(other.cnyShowPrefix))
			return false;
		if (currPosFormat == null) {
			if (other.currPosFormat != null)
				return false;
		} else if (!currPosFormat.equals(other.currPosFormat))
			return false;
		if (currencyNumber == null) {
			if (other.currencyNumber != null)
				return false;
		} else if (!currencyNumber.equals(other.currencyNumber))
			return false;
		if (currencySymbols == null) {
			if (other.currencySymbols != null)
				return false;
		} else if (!currencySymbols.equals(other.currencySymbols))
			return false;
		return true;
	}
}
