/*
 * Narrows a between compare type on a decimal field when only one bound was entered. Every other
 * compare type is returned unchanged.
 */
package kd.bos.entity.filter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;

class DecimalCompareTypeConverter extends BaseCompareTypeConverter {

    DecimalCompareTypeConverter(CompareType compareType, String fieldName, FilterField filterField, String compare, Map<String, List<CompareType>> fieldCompareTypeMap, boolean isFromHeader, Map<String, AbstractColumnDesc> columnDescMap, FormatObject format) {
        super(compareType, fieldName, filterField, compare, fieldCompareTypeMap, isFromHeader, columnDescMap, format);
    }


    @Override
    CompareType convert(List<String> newValueList, List<Object> valueList) {
        if (compareType.isBetween()) {
            // Needs a raw value list of exactly two slots and at least one entered value.
            // Otherwise a between type yields null.
            if (!newValueList.isEmpty() && valueList.size() == 2) {
                if (newValueList.size() == 1) {
                    // One entered value with a blank upper slot means only a lower bound was
                    // given. For example, raw values "10" and blank give GREATEROREQUAL. In any
                    // other one-value case the lower slot is taken as empty and LESSOREQUAL is
                    // used.
                    if (StringUtils.isBlank(valueList.get(1))) {
                        return getCompareType(fieldName, filterField, CompareTypeEnum.GREATEROREQUAL.getId(), fieldCompareTypeMap);
                    }
                    // valueList.get(0) null
                    return getCompareType(fieldName, filterField, CompareTypeEnum.LESSOREQUAL.getId(), fieldCompareTypeMap);
                } else {
                    return compareType;
                }
            } else {
                return null;
            }
        } else {
            return compareType;
        }
    }


}
