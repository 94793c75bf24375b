/*
 * Lists the Qing column types and gives each a fixed int code, used by Field.fieldType. It
 * converts in two directions: from java.sql.Types codes to a type, and from a stored code back to
 * its constant.
 */
package kd.bos.entity.qing;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public enum QingFieldType{
	@Deprecated
	BaseData(0),
	String(1),
	Number(2),
	Int(3),
	DateTime(4),
	Date(5),
	Boolean(6);
	
	private int iNum = 0;

	private QingFieldType(int iNum) {
		this.iNum = iNum;
	}
	
	public int toNumber() {
		return iNum;
	}
	
	/**
	 * 从jdbc/java.sql.Types数据类型转为{@link QingFieldType}
	 * @param sqlType	{@link java.sql.Types}
	 * @return QingFieldType
	 */
	public static QingFieldType valueOfSqlType(int sqlType) {
		// Any SQL type not listed, such as NUMERIC, FLOAT or BOOLEAN, falls through to String.
		// Boolean and BaseData are never produced by this method.
		QingFieldType fieldType = QingFieldType.String;
		switch (sqlType) {
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			fieldType = QingFieldType.String;
			break;
		case java.sql.Types.DECIMAL:
			fieldType = QingFieldType.Number;
			break;
		case java.sql.Types.BIGINT:
		case java.sql.Types.INTEGER:
			fieldType = QingFieldType.Int;
			break;
		case java.sql.Types.TIMESTAMP:
			fieldType = QingFieldType.DateTime;
			break;
		case java.sql.Types.DATE:
			fieldType = QingFieldType.Date;
			break;
		default:
			fieldType = QingFieldType.String;
			break;
		}
		return fieldType;
	}
	
	/**
	 * Performs a linear search over the constants. For example, 3 returns Int, while 9 throws a
	 * RuntimeException.
	 */
	public static QingFieldType valueOfNumber(int number) {
		QingFieldType[] types = QingFieldType.values();
		for (QingFieldType type : types) {
			if (type.toNumber() == number) {
				return type;
			}
		}
		throw new RuntimeException("not existed QingfieldType number:" + number);
	}

}
