/*
 * Checks FilterField objects made from field paths on the test bill. It covers their SQL type,
 * caption and compare types, how a base data path turns into its id field, and the filter column
 * map built for a base data field. It also checks how FilterBuilder.getCompareType falls back by
 * each field's rules, and that header date values switch a row to a dates-in compare.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.MainEntityType;

class FilterFieldTest {

    @Test
    void fieldOfAPathAndItsIdField() {
        MainEntityType bill = FTestSupport.bill();
        // The path runs through the material base data, so the field is the base data's NVARCHAR
        // name.
        FilterField name = FilterField.create(bill, "material.name");
        assertEquals("material.name", name.getFullFieldName());
        assertEquals(Types.NVARCHAR, name.getFieldType());
        assertEquals("59", name.getCompareTypes().get(0).getId());
        // Converting a base data path gives its id field, material.id, typed BIGINT.
        FilterField id = name.convertToId();
        assertEquals("material.id", id.getFieldName());
        assertEquals(Types.BIGINT, id.getFieldType());
        FilterField billno = FilterField.create(bill, "billno");
        // A field that is not a base data path converts to itself.
        assertSame(billno, billno.convertToId());
        assertEquals("Bill no", billno.getCaption().toString());
        // An unknown or empty path gives null rather than throwing.
        assertNull(FilterField.create(bill, "nofield"));
        assertNull(FilterField.create(bill, ""));

        CreateFilterColumnParameter parameter = new CreateFilterColumnParameter(false);
        parameter.setNeedBasedataCompareType(true);
        // Asking for base data compare types puts f901 first, and the column names f_material as
        // its entity.
        Map<String, Object> column = name.createFilterColumn(parameter);
        assertEquals("basedata", column.get("type"));
        assertEquals("f_material", column.get("entityId"));
        List<?> types = (List<?>) column.get("compareTypes");
        assertEquals("f901", ((CompareTypeDto) types.get(0)).getId());
        // A second call lists the same number of compare types, so repeated calls do not add
        // duplicates.
        assertEquals(types.size(), ((List<?>) name.createFilterColumn(parameter).get("compareTypes")).size());
    }

    @Test
    void compareTypeOfARowFallsBackByTheFieldsRules() {
        MainEntityType bill = FTestSupport.bill();
        FilterField status = FilterField.create(bill, "status");
        // For status, 37 maps to 1103, while an unknown id such as 999 falls back to the field's
        // default, 105.
        assertEquals("1103", FilterBuilder.getCompareType("status", status, "37", null).getId());
        assertEquals("105", FilterBuilder.getCompareType("status", status, "999", null).getId());
        assertEquals("105", status.getDefaultCompareType().getId());
        FilterField materialId = FilterField.create(bill, "material.id");
        // The id field keeps both 113 and the base data type f901 as given.
        assertEquals("113", FilterBuilder.getCompareType("material.id", materialId, "113", null).getId());
        assertEquals("f901", FilterBuilder.getCompareType("material.id", materialId, "f901", null).getId());
        FilterField amount = FilterField.create(bill, "amount");
        assertEquals("1501", FilterBuilder.getCompareType("amount", amount, "1501", null).getId());
        CompareType mine = CompareType.createContant("f902", null, null, true, CompareInputType.INTEGER);
        // A caller-supplied list keyed by field name can supply an id the field lacks, and the
        // same instance comes back.
        assertSame(mine, FilterBuilder.getCompareType("amount", amount, "f902",
                Collections.singletonMap("amount", Collections.singletonList(mine))));

        FilterBuilder builder = new FilterBuilder(bill);
        builder.addFilterField("amount", "67", "", "", Arrays.asList("1"), "0");
        Map<String, List<Object>> row = new HashMap<>();
        row.put("FieldName", Arrays.asList("amount"));
        row.put("Compare", Arrays.asList("1501"));
        // The second value is blank, so only the first value remains and compare 1501 reduces to a
        // single >= condition.
        row.put("Value", Arrays.asList("5", " "));
        builder.setSchemeSetting(Collections.singletonList(row), false);
        builder.getFilterObject().buildFilter();
        // The scheme row replaces the row added with compare 67, so only the amount >= condition
        // remains.
        assertEquals("amount >= ?", builder.getFilterObject().getFilter());
    }

    @Test
    void headerValuesOfADateBecomeDatesIn() {
        MainEntityType bill = FTestSupport.bill();
        FilterBuilder builder = new FilterBuilder(bill);
        // For header input, the option-value compare on a date is turned into DATESIN.
        builder.setFromHeader(true);
        builder.addFilterField("bizdate", CompareTypeEnum.OPTIONVALUEFILTER.getId(), "", "",
                Arrays.asList("2024-01-05", "2024-03-01"), "0");
        builder.buildFilter();
        int size = builder.getFilterObject().getAllFilterFields().get("bizdate").getCompareTypes().size();
        // Building a second time must not add compare types to the field, so the size is taken
        // after the first build and compared after the second.
        builder.buildFilter();
        FilterRow row = builder.getFilterObject().getFilterRows().get(0);
        assertEquals(CompareTypeEnum.DATESIN.getId(), row.getCompareType().getId());
        assertEquals(size, row.getFilterField().getCompareTypes().size());
    }
}
