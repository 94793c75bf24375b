/*
 * Rewrites a date-time column's compare type when a header option-value filter is applied.
 * DateFormatComparator classifies the typed values, which are then normalized to a month or day
 * text form. The field's compare types are widened before the matching compare type is looked up.
 * In every other case the given compare type is returned unchanged.
 */
package kd.bos.entity.filter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;

class DateTimeCompareTypeConverter extends BaseCompareTypeConverter {


    DateTimeCompareTypeConverter(CompareType compareType, String fieldName, FilterField filterField, String compare, Map<String, List<CompareType>> fieldCompareTypeMap, boolean isFromHeader, Map<String, AbstractColumnDesc> columnDescMap, FormatObject format) {
        super(compareType, fieldName, filterField, compare, fieldCompareTypeMap, isFromHeader, columnDescMap, format);
    }

    /**
     * 只处理3个带N的字段类型的元数据
     *
     * @param newValueList newValueList
     */
    @Override
    CompareType convert(List<String> newValueList, List<Object> valueList) {
        // Acts only on header filters whose compare id equals OPTIONVALUEFILTER's id and that
        // carry values. valueList is not read.
        if (isFromHeader && CompareTypeEnum.OPTIONVALUEFILTER.getId().equals(compare) && !newValueList.isEmpty()) {
            CompareTypeEnum comparator = DateFormatComparator.getComparator(newValueList, format);
            if (comparator == null) {
                return compareType;
            } else {
                AbstractColumnDesc abstractColumnDesc = columnDescMap.get(fieldName);
                if (abstractColumnDesc instanceof DateTimeColumnDesc) {
                    // Each value is reparsed with the column's own format and written back as
                    // yyyy-MM for month types or yyyy-MM-dd for date types. Year types match
                    // neither branch, so this list stays empty and the original values are kept. A
                    // value that fails to parse is kept as typed.
                    List<String> finalNewValueList = new ArrayList<>(newValueList.size());
                    Date parse;
                    for (String s : newValueList) {
                        try {
                            parse = ((DateTimeColumnDesc) abstractColumnDesc).parse(s);
                            if (CompareTypeEnum.MONTHSIN == comparator || comparator == CompareTypeEnum.CUSTOMMONTH) {
                                finalNewValueList.add(new SimpleDateFormat("yyyy-MM").format(parse));
                            } else if (CompareTypeEnum.DATESIN == comparator || comparator == CompareTypeEnum.CUSTOMDATE) {
                                finalNewValueList.add(new SimpleDateFormat("yyyy-MM-dd").format(parse));
                            }
                        } catch (ParseException e) {
                            //这种情况通常不可能
                            finalNewValueList.add(s);
                        }
                    }
                    // newValueList is changed in place so the caller sees the normalized values.
                    // An empty result leaves it untouched.
                    if (!finalNewValueList.isEmpty()) {
                        newValueList.clear();
                        newValueList.addAll(finalNewValueList);
                    }
                }
                // The compare types for id "14" that the field lacks are inserted at the front of
                // its own list, before the lookup by the comparator's id.
                List<CompareType> customDateTypes = FilterMetadata.get().getCompareTypes("14");
                customDateTypes.removeAll(filterField.getCompareTypes());
                filterField.getCompareTypes().addAll(0, customDateTypes);
                return this.getCompareType(fieldName, filterField, comparator.getId(), fieldCompareTypeMap);
            }
        }
        return compareType;
    }

}
