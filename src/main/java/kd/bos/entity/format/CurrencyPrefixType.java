/*
 * What CurrencyFormat puts in place of the currency placeholder of a template, chosen by
 * CurrencyFormatObject.cnyShowPrefix: "1" the symbol, "2" the currency code; any other value puts
 * nothing.
 */
package kd.bos.entity.format;

public enum CurrencyPrefixType {
	CurrencySymbol("1"), CurrencyNumber("2");

	private final String value;

	CurrencyPrefixType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
