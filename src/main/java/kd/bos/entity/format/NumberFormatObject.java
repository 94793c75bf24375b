/*
 * A user's number display settings: decimal point, group separator ('b' stands for a space),
 * group template ("#,###": the digits after the last comma make a group), the "prefix,suffix"
 * template of negatives, zeroShow ("0" drops the zero before the point of values below one),
 * showZero (whether trailing zeros of the fraction are shown) and the fraction digits (a negative
 * maximum means none is set).
 */
package kd.bos.entity.format;

import java.io.Serializable;
import java.util.Objects;

public class NumberFormatObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults are a '.' point, a ',' separator, grouping on and trailing zeros shown. The
	 * five-argument constructor sets only point, separator, zeroShow, group template and negative
	 * template, so the fraction digits stay at 0 minimum and -1 maximum.
	 */
	private char decimalPoint = '.';
	private char numSeparator = ',';
	private String zeroShow;
	private String numGroupFormat;
	private String negativeFormat;
	private boolean groupingUsed = true;
	private boolean showZero = true;
	private int minimumFractionDigits;
	/**
	 * -1 means no maximum is set, so NumberFormat.newFormat uses the minimum as the maximum; a
	 * minimum of 2 then gives exactly two fraction digits.
	 */
	private int maximumFractionDigits = -1;

	public NumberFormatObject() {
	}

	public NumberFormatObject(char decimalPoint, char numSeparator, String zeroShow, String numGroupFormat, String negativeFormat) {
		this.decimalPoint = decimalPoint;
		this.numSeparator = numSeparator;
		this.zeroShow = zeroShow;
		this.numGroupFormat = numGroupFormat;
		this.negativeFormat = negativeFormat;
	}

	public char getDecimalPoint() {
		return decimalPoint;
	}

	public void setDecimalPoint(char decimalPoint) {
		this.decimalPoint = decimalPoint;
	}

	public char getNumSeparator() {
		return numSeparator;
	}

	public void setNumSeparator(char numSeparator) {
		this.numSeparator = numSeparator;
	}

	public String getZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(String zeroShow) {
		this.zeroShow = zeroShow;
	}

	public String getNumGroupFormat() {
		return numGroupFormat;
	}

	public void setNumGroupFormat(String numGroupFormat) {
		this.numGroupFormat = numGroupFormat;
	}

	public String getNegativeFormat() {
		return negativeFormat;
	}

	public void setNegativeFormat(String negativeFormat) {
		this.negativeFormat = negativeFormat;
	}

	public boolean isGroupingUsed() {
		return groupingUsed;
	}

	public void setGroupingUsed(boolean groupingUsed) {
		this.groupingUsed = groupingUsed;
	}

	public boolean isShowZero() {
		return showZero;
	}

	public void setShowZero(boolean showZero) {
		this.showZero = showZero;
	}

	public int getMinimumFractionDigits() {
		return minimumFractionDigits;
	}

	public void setMinimumFractionDigits(int minimumFractionDigits) {
		this.minimumFractionDigits = minimumFractionDigits;
	}

	public int getMaximumFractionDigits() {
		return maximumFractionDigits;
	}

	public void setMaximumFractionDigits(int maximumFractionDigits) {
		this.maximumFractionDigits = maximumFractionDigits;
	}

	/**
	 * A field-by-field copy whose fields are all primitives or Strings, so later setter calls on
	 * the original leave the copy NumberFormat keeps unchanged.
	 */
	@Override
	public NumberFormatObject clone() {
		try {
			return (NumberFormatObject) super.clone();
		} catch (CloneNotSupportedException e) {
			// Not reached, as the class implements Cloneable; wrapping the checked exception lets
			// clone() leave it out of its signature.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int hashCode() {
		// Hashes exactly the nine fields equals compares, so equal objects always hash alike.
		return Objects.hash(decimalPoint, numSeparator, zeroShow, numGroupFormat, negativeFormat, groupingUsed, showZero,
				minimumFractionDigits, maximumFractionDigits);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass rather than instanceof, so a subclass instance never equals a plain
		// NumberFormatObject and the comparison stays symmetric.
		if (obj == null || getClass() != obj.getClass())
			return false;
		NumberFormatObject other = (NumberFormatObject) obj;
		// All nine settings take part, so a change to any one of them, such as showZero alone,
		// makes NumberFormat.equalsFormatObject return false.
		return decimalPoint == other.decimalPoint && numSeparator == other.numSeparator && groupingUsed == other.groupingUsed
				&& showZero == other.showZero && minimumFractionDigits == other.minimumFractionDigits
				&& maximumFractionDigits == other.maximumFractionDigits && Objects.equals(zeroShow, other.zeroShow)
				&& Objects.equals(numGroupFormat, other.numGroupFormat) && Objects.equals(negativeFormat, other.negativeFormat);
	}
}
