/*
 * Formats BigDecimal field values for list columns. getValue hands the row to the inherited
 * resolveFormat, and isZero and defaultFormat are the number hooks this class overrides.
 * formatCell first gets the number of fraction digits from caculatePrecision. That method starts
 * from the field scale, or from a unit's precision found by getFieldPrecision, and then adjusts it
 * for list options, report and mobile settings and system parameters. formatCell then formats the
 * value with the user's number format or with the explicit display pattern.
 */
package kd.bos.entity.list.column;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.IFormat;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 小数字段描述类
 * 
 */
@SdkPublic
public class DecimalColumnDesc extends NumberColumnDesc {

	private static final Log log = LogFactory.getLog(DecimalColumnDesc.class);
	
	/**
	 * 实例化小数字段描述类
	 * @param key - 字段key
	 * @param decProp - 实体属性
	 * @param fieldProp - 单据属性
	 */
	public DecimalColumnDesc(String key, DecimalProp decProp, IDataEntityProperty fieldProp) {
		super(key, decProp, fieldProp);
	}

	/*
	 *   (non-Javadoc)
	 * @the name:getValue
	 * @description :获得当前object中值,并格式化
	 * @param o - 数据行动态实体类
	 * @return Object
	 */
	@Override
	public Object getValue(DynamicObject o) {
		return resolveFormat(o);
	}

	/**
	 * 判断值是否为0
	 * @param value - 值
	 * @return boolean
	 */
	@Override
	protected boolean isZero(Object value) {
		// The value is cast to BigDecimal. compareTo ignores scale, so 0.00 counts as zero, where
		// equals would not.
		return ((BigDecimal) value).compareTo(BigDecimal.ZERO) == 0;
	}

	/**
	 * 格式化数字
	 * @param value - 需要格式化的数字
	 * @param results - 格式化后的数字
	 */
	@Override
	protected void defaultFormat(Object value, Object[] results) {
		if (value instanceof BigDecimal) {
			// toPlainString avoids exponent notation; for example, 1E+3 prints as 1000.
			results[0] = ((BigDecimal) value).toPlainString();
		}
		else{
			results[0] = value.toString();
		}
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
			// Null or empty values give null before any precision work is done.
			return null;
		}
		
		int minimumFractionDigits = caculatePrecision(dr, value);
		String formatString = getDisplayFormatString();
		if (StringUtils.isBlank(formatString)) {
			FormatObject fo = this.getUserFormatObject();
			// The computed precision is written into the user's shared NumberFormatObject before
			// formatting, so the object keeps it afterwards. Without a user format the raw value
			// is returned.
			if (fo != null) {
				NumberFormatObject nfo = fo.getNumberFormat();
				nfo.setMinimumFractionDigits(minimumFractionDigits);
				IFormat format = this.getFormat();
				String result = format.getFormat(fo).format(value);
				// Export builds its value from the digit count, while display output goes through
				// formatZeroPos together with the raw BigDecimal.
				return forExport ? buildExportValue(null, nfo.getMinimumFractionDigits(), value, null)
						: format.formatZeroPos(result, new BigDecimal(value.toString()), nfo);
			} else {
				return value;
			}
		} else {
			// An explicit display pattern uses the computed precision as both the minimum and the
			// maximum fraction digits.
			return forExport ? buildExportValue(null, minimumFractionDigits, value, this.getDisplayFormatString())
					: this.getFormat().getNumberFormat(this.getDisplayFormatString(), minimumFractionDigits, minimumFractionDigits, 3).format(value);
		}
	}
	
	/**
	 * 格式化单元格(数字),按照用户偏好设置返回相应格式
	 * @param dr - 数据行动态实体类
	 * @param value - 待格式化的单元格值
	 * @return 格式化过后的小数(数值)
	 */
	public Object formatCell(DynamicObject dr, BigDecimal value) {
		return this.formatCell(dr, value, false);
	}
	
	/**
	 * 取小数字段精度值
	 * @param dr - 数据行动态实体类
	 * @return 小数字段精度值
	 */
	@ScriptDeprecated
	protected int getFieldPrecision(DynamicObject dr){
		DecimalProp prop = ((DecimalProp)this.getSrcFieldProp());
		
		// Precision defaults to the property scale. Only quantity properties with a control
		// property name look up a unit's precision instead.
		int minimumFractionDigits = prop.getScale();
		if (StringUtils.isNotBlank(prop.getControlPropName()) 
				&& prop instanceof QtyProp) {
			IDataEntityType dt = prop.getParent();
			DynamicObject unit = null;
			String objectKey = prop.getControlPropName();
			boolean found = false;
			int cycle = 1;
			// Same upward search as for org keys: at most ten levels, and the matching type
			// decides whether the path is entry.key, parent.sub.key or the bare key.
			while (dt != null && !found && cycle <= 10) {
				
				found = dt.getProperties().containsKey(prop.getControlPropName());
				if (!found) {
					dt = dt.getParent();
					++cycle;
					continue;
				}
				else{
					if (dt instanceof SubEntryType) {
						objectKey = ((SubEntryType) dt).getParent().getName() + "." + dt.getName() + "." + prop.getControlPropName();
						continue;
					} else if (dt instanceof EntryType) {
						objectKey = dt.getName() + "." + prop.getControlPropName();
					} else {
						objectKey = prop.getControlPropName();
					}
					continue;
				}
			}

			if (found) {
				// A KDException while reading the unit is logged and the scale is kept; a missing
				// unit also keeps the scale.
				try{
					unit = (DynamicObject) dr.getDynamicObject(objectKey);
				
					if (unit != null) {
						minimumFractionDigits = unit.getInt("precision");
					}
				} catch(KDException e) {
					log.error("get unit precision error : " + e.getMessage());
				}
			}

		}
		return minimumFractionDigits;
	}
	
	/**
	 * 计算精度按照用户偏好和系统参数来定
	 */
	@ScriptDeprecated
	protected int caculatePrecision(DynamicObject dr, Object value) {
		int minimumFractionDigits = getFieldPrecision(dr);
		boolean isreportColumn = false;
		Object columnType = getFormatParams().get("columntype");
		if(columnType != null && "report".equals( columnType.toString())){
			isreportColumn = true;
		}
		//true：显示小数点后的零，false：不显示小数点后的零，默认true
		boolean isShowTailzeroWithReport = true;
		Object noDisplayScaleZeroWithReport = getFormatParams().get("noDisplayScaleZeroWithReport");
		if(noDisplayScaleZeroWithReport != null){
			// The flag is inverted: noDisplayScaleZeroWithReport set to true means trailing zeros
			// are hidden in reports.
			isShowTailzeroWithReport = !((Boolean)noDisplayScaleZeroWithReport);
		}
		boolean isMobListNoZero = false;
		if (isMobNoDisplayScaleZero()){
			isMobListNoZero = true;
		}
		
		boolean showTailzero = true;
		// Ordinary list columns hide trailing zeros unless the list user option asks to show them;
		// report and mobile columns skip this rule.
		if ((getListUserOption() == null || !getListUserOption().isShowZero())  
				&& !isreportColumn 
				&& !isMobListNoZero){
			showTailzero = false;
			
		} 
		// For ordinary columns, zeros are also hidden when the system show-zero config is on and
		// the system parameter says not to show them.
		if(getListShowZeroConfig() != null && getListShowZeroConfig().isShowZeroSystem() && !isreportColumn && !isMobListNoZero && !isShowZeroBySystemParam() ){
			showTailzero = false;
		}
		// Report columns hide zeros when the report parameter says so or when the user's number
		// format has show-zero off. Mobile lists always hide them.
		if(isreportColumn && !isShowTailzeroWithReport){
			showTailzero = false;
		}
		if (isMobListNoZero){
			showTailzero = false;
		}
		if(isreportColumn){
			FormatObject formatObject=this.getUserFormatObject();
			if(formatObject != null && formatObject.getNumberFormat().isShowZero()==false){
				showTailzero=false;
			}
		}
		
		String formatString = getDisplayFormatString();
		if (value instanceof BigDecimal) {
			// For BigDecimal values, the display pattern and the show-zero choice decide the final
			// digit count.
			minimumFractionDigits = getFmtDecimalPrecision(formatString, showTailzero, (BigDecimal) value,minimumFractionDigits);
		} else if (!showTailzero) {
            minimumFractionDigits = new BigDecimal(value.toString()).stripTrailingZeros().scale();
        }
		return minimumFractionDigits;
	}
	/**
	 * 是否显示精度根据系统参数判定
	 */
	@Override
	protected boolean isShowZeroBySystemParam() {
		if(this.getListShowZeroConfig() != null) {
			// Only the exact DecimalProp class uses the decimal-specific system setting.
			// Subclasses such as QtyProp, and a missing config, defer to the parent class.
			if(DecimalProp.class == this.getSrcFieldProp().getClass())
				return this.getListShowZeroConfig().isDecimalFieldIsShowZero();
			else
				return super.isShowZeroBySystemParam();
		}else
			return super.isShowZeroBySystemParam();
	}
}
