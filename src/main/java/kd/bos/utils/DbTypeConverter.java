/*
 * Converts a value to the Java type that a column of a java.sql.Types type holds: whole numbers to
 * Long or Integer, decimals to BigDecimal, texts to String. A value that does not convert, or a
 * type it does not know, leaves the value as it is.
 */
package kd.bos.utils;

import java.math.BigDecimal;
import java.sql.Types;

public final class DbTypeConverter {

	private DbTypeConverter() {
	}

	public static Object safeConvert(int dbType, Object value) {
		if (value == null) {
			return null;
		}
		String text = value.toString().trim();
		try {
			switch (dbType) {
				case Types.BIGINT:
					return value instanceof Long ? value : Long.valueOf(new BigDecimal(text).longValueExact());
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.TINYINT:
					return value instanceof Integer ? value : Integer.valueOf(new BigDecimal(text).intValueExact());
				case Types.DECIMAL:
				case Types.NUMERIC:
					return value instanceof BigDecimal ? value : new BigDecimal(text);
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.LONGVARCHAR:
				case Types.LONGNVARCHAR:
					return value.toString();
				default:
					return value;
			}
		} catch (ArithmeticException | NumberFormatException e) {
			return value;
		}
	}
}
