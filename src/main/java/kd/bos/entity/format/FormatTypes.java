/*
 * The kinds of formatter FormatFactory.get hands out. The value of Date is 2, the default region
 * type of a DateTimeProp (date and time), which formats through the Date formatter.
 */
package kd.bos.entity.format;

public enum FormatTypes {
	Number(0), Currency(1), Date(2), Time(3);

	private final int value;

	FormatTypes(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
