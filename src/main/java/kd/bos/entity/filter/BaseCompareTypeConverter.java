/*
 * Turns a compare id from a filter into a CompareType for one filter field, and picks the
 * converter class that goes with it. create looks at the field's source property: decimal fields
 * get DecimalCompareTypeConverter, date/time fields get DateTimeCompareTypeConverter, and
 * everything else gets this base class, whose convert hands back the compare type it was built
 * with. getCompareType runs a fixed chain of lookups and keeps the first hit, so the order of its
 * blocks decides which definition wins when several sources hold the same id.
 */
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.ExchangeRateProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.StepperProp;

class BaseCompareTypeConverter {

	String fieldName;

	FilterField filterField;

	String compare;

	/**
	 * Extra compare types per field name, searched only when the field's own list has no match.
	 * May be null.
	 */
	Map<String, List<CompareType>> fieldCompareTypeMap;

	CompareType compareType;

	boolean isFromHeader;

	Map<String, AbstractColumnDesc> columnDescMap;

	FormatObject format;

	public FormatObject getFormat() {
		return format;
	}

	public Map<String, AbstractColumnDesc> getColumnDescMap() {
		return columnDescMap;
	}

	public String getCompare() {
		return this.compare;
	}

	public boolean isFromHeader() {
		return isFromHeader;
	}

	BaseCompareTypeConverter(CompareType compareType, String fieldName, FilterField filterField, String compare,
			Map<String, List<CompareType>> fieldCompareTypeMap, boolean isFromHeader,
			Map<String, AbstractColumnDesc> columnDescMap, FormatObject format) {
		this.compareType = compareType;
		this.fieldName = fieldName;
		this.filterField = filterField;
		this.compare = compare;
		this.fieldCompareTypeMap = fieldCompareTypeMap;
		this.isFromHeader = isFromHeader;
		this.columnDescMap = columnDescMap;
		this.format = format;
	}

	/**
	 * The base converter ignores both lists and returns the compare type passed to the
	 * constructor.
	 */
	CompareType convert(List<String> newValueList, List<Object> valueList) {
		return compareType;
	}

	/**
	 * Checks getSrcFieldProp, not getFieldProp, and tests DecimalProp before DateTimeProp. The
	 * isFormHeader argument becomes the isFromHeader field.
	 */
	static BaseCompareTypeConverter create(CompareType compareType, String fieldName, FilterField filterField,
			String compare, Map<String, List<CompareType>> fieldCompareTypeMap, boolean isFormHeader,
			Map<String, AbstractColumnDesc> columnDescMap, FormatObject format) {
		if (filterField.getSrcFieldProp() instanceof DecimalProp) {
			return new DecimalCompareTypeConverter(compareType, fieldName, filterField, compare, fieldCompareTypeMap, isFormHeader, columnDescMap, format);
		} else if (filterField.getSrcFieldProp() instanceof DateTimeProp) {
			return new DateTimeCompareTypeConverter(compareType, fieldName, filterField, compare, fieldCompareTypeMap, isFormHeader, columnDescMap, format);
		}

		return new BaseCompareTypeConverter(compareType, fieldName, filterField, compare, fieldCompareTypeMap, isFormHeader, columnDescMap, format);
	}

	/**
	 * Lookup order: the field's own types, then the per-field map, then the field's custom types,
	 * then constant types of category "2" for primary-key fields, then number-between types of
	 * category "15" for plain decimals, then the field's default id, and finally the field's first
	 * type. The last step assumes the field has at least one compare type.
	 */
	static CompareType getCompareType(String fieldName, FilterField filterField, String compare,
			Map<String, List<CompareType>> fieldCompareTypeMap) {
		CompareType compareType = filterField.getCompareType(compare);
		// 下拉字段找不到比较类型"37"时改用"1103"
		if ("37".equals(compare) && filterField.getFieldProp() instanceof ComboProp && compareType == null) {
			compare = "1103";
		}
		compareType = filterField.getCompareType(compare);
		// Runs only for FieldProp fields with a non-null map. The labeled break leaves the block
		// at the first matching id.
		label : if (compareType == null && fieldCompareTypeMap != null
				&& filterField.getFieldProp() instanceof FieldProp) {
			List<CompareType> compareTypes = fieldCompareTypeMap.get(fieldName);
			if (compareTypes != null) {
				for (CompareType ct : compareTypes) {
					if (ct.getId().equals(compare)) {
						compareType = ct;
						break label;
					}
				}
			}
		}
		label : if (compareType == null) {
			List<CompareType> compareTypes = filterField.getCustomCompareTypes();
			for (CompareType ct : compareTypes) {
				if (ct.getId().equals(compare)) {
					compareType = ct;
					break label;
				}
			}
		}
		// Primary-key fields accept only category "2" types that need no input and name a class,
		// which is the shape createContant builds.
		label : if (compareType == null && filterField.getFieldProp() instanceof PKFieldProp) {
			List<CompareType> compareTypes = FilterMetadata.get().getCompareTypes("2");
			for (CompareType ct : compareTypes) {
				if (compare.equals(ct.getId()) && !ct.isNeedInput() && StringUtils.isNotBlank(ct.getClassName())) {
					compareType = ct;
					break label;
				}
			}
		}
		// Number-between comes from category "15" only for decimal fields whose source is not an
		// exchange-rate, formula or stepper property.
		label : if (compareType == null && CompareTypeEnum.NUMBERBETWEEN.getId().equals(compare)
				&& filterField.getFieldProp() instanceof DecimalProp
				&& !(filterField.getSrcFieldProp() instanceof ExchangeRateProp)
				&& !(filterField.getSrcFieldProp() instanceof FormulaProp)
				&& !(filterField.getSrcFieldProp() instanceof StepperProp)) {
			List<CompareType> compareTypes = FilterMetadata.get().getCompareTypes("15");
			for (CompareType ct : compareTypes) {
				if (compare.equals(ct.getId())) {
					compareType = ct;
					break label;
				}
			}
		}
		if (compareType == null) {
			compareType = filterField.getCompareType(filterField.getDefaultCompareTypeId());
		}
		if (compareType == null) {
			compareType = filterField.getCompareTypes().get(0);
		}
		return compareType;
	}

}
