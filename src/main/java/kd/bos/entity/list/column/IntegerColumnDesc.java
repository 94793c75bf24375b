/*
 * Formats Integer and Long values for list columns. getValue delegates to the inherited
 * resolveFormat, and every path in this class keeps the fraction digits at zero. formatCell uses
 * the user's number format or an explicit display pattern, and returns the raw value when neither
 * exists.
 */
package kd.bos.entity.list.column;

import java.text.DecimalFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.property.IntegerProp;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 整型字段描述类
 */
 @SdkPublic
public class IntegerColumnDesc extends NumberColumnDesc {
	/**
	 * 实例化整型字段描述对象
	 * @param key - 字段key
	 * @param intProp - 实体属性
	 * @param fieldProp - 单据属性
	 */
	public IntegerColumnDesc(String key, IntegerProp intProp, IDataEntityProperty fieldProp) {
		super(key, intProp, fieldProp);
	}

	/*
	 *   (non-Javadoc)
	 * @the name:getValue
	 * @description :获得当前object中值,并格式化
	 * @param dr - 数据行动态实体类
	 * @return Object
	 */
	@Override
	public Object getValue(DynamicObject dr) {
		return this.resolveFormat(dr);
	}

	/**
	 * 判断值是否为0
	 * @param value - 值
	 * @return boolean
	 */
	@Override
	protected boolean isZero(Object value) {
		// Only Long and Integer values count as zero; another numeric type, such as a Short 0, is
		// reported as non-zero.
		return (value instanceof Long) && (((Long) value).longValue() == 0L)
				|| ((value instanceof Integer) && (((Integer) value).longValue() == 0L));
	}

	/**
	 * 格式化数字
	 * @param value - 需要格式化的数字
	 * @param results - 格式化后的数字
	 */
	@Override
	protected void defaultFormat(Object value, Object[] results) {
		// Pattern 0 prints with no grouping and no decimals, so 12345 stays 12345.
		DecimalFormat format = new DecimalFormat("0");
		results[0] = format.format(value);
	}


	/**
	 * 格式化单元格(数字),按照用户偏好设置返回相应格式
	 * @param dr - 数据行动态实体类
	 * @param value - 待格式化的单元格值
	 * @param forExport - 是否导出
	 * @return 格式化过的单元格
	 */
	@Override
	public Object formatCell(DynamicObject dr, Object value, boolean forExport) {
		// 如需要显示的值为空,则不需要格式化
		if (ObjectUtils.isEmpty(value)) {
			return null;
		}

		Object retValue = value;
		String formatString = this.getDisplayFormatString();
		if (StringUtils.isBlank(formatString)) {
			FormatObject fo = this.getUserFormatObject();
			if (fo != null) {
				NumberFormatObject nfo = fo.getNumberFormat();
				// Forces zero fraction digits on the user's shared number format before
				// formatting.
				nfo.setMinimumFractionDigits(0);
				return forExport ? buildExportValue(null, nfo.getMinimumFractionDigits(), value, formatString)
						: this.getFormat().getFormat(fo).format(retValue);
			} else {
				return value;
			}
		}
		// With an explicit display pattern, export and display both use zero fraction digits.
		return forExport ? buildExportValue(null, 0, value, formatString)
				: this.getFormat().getNumberFormat(formatString, 0, 3).format(value);
	}

	/**
	 * 格式化单元格(数字),按照用户偏好设置返回相应格式
	 * @param dr - 数据行动态实体类
	 * @param value - 待格式化的单元格值
	 * @return 格式化过的单元格
	 */
	@ScriptDeprecated
	public Object formatCell(DynamicObject dr, Object value) {
		return formatCell(dr, value, false);
	}
}
