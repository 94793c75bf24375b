/*
 * Helpers of the filter builders: the usable values of a raw value list, and the transfer objects
 * of a list of compare types.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;

class FilterUtil {

    private FilterUtil() {
    }

    /**
     * The non-blank values as text, in order; null gives an empty list. The list is a new one, so
     * callers may change it; it holds texts whatever element type the caller reads it as.
     */
    @SuppressWarnings("unchecked")
    static <T> List<T> getValidValues(List<Object> values) {
        List<T> result = new ArrayList<>();
        if (values == null) {
            return result;
        }
        for (Object value : values) {
            if (value != null && StringUtils.isNotBlank(value.toString())) {
                result.add((T) value.toString());
            }
        }
        return result;
    }

    static List<CompareTypeDto> getCompareTypeDtos(List<CompareType> compareTypes) {
        List<CompareTypeDto> dtos = new ArrayList<>(compareTypes.size());
        for (CompareType ct : compareTypes) {
            CompareTypeDto dto = new CompareTypeDto(ct.getId(), ct.getName(), ct.isNeedInput(), ct.getValue(),
                    ct.getGroupId(), ct.getInputCtlType(), ct.isFieldCompare(), ct.isMulti(), ct.isNumber(),
                    ct.isBetween());
            dto.setVisible(ct.isVisible());
            dtos.add(dto);
        }
        return dtos;
    }
}
