/*
 * Checks how EntryQueryParam turns entry filter items into filter rows. Each item becomes one or
 * more rows in list order, the default rows follow them, and an empty param reports that it needs
 * no filtering or sorting.
 */
package kd.bos.entity.property.entryfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;

class EntryQueryParamTest {

    /**
     * Renders a row as bracket, field, bracket, compare id, values and logic, for compact
     * comparison.
     */
    private static String row(SimpleFilterRow row) {
        return row.getLeftBracket() + row.getFieldName() + row.getRightBracket() + " " + row.getCompareType() + " "
                + row.getValue().stream().map(FilterValue::getValue).collect(Collectors.toList()) + " " + row.getLogic();
    }

    @Test
    void filterItemsBecomeFilterRows() {
        EntryQueryParam param = new EntryQueryParam();
        assertFalse(param.needFilterAndSort());
        // The comma-separated value splits into a and b, and the empty piece is dropped.
        EntryFilterItemInfo material = new EntryFilterItemInfo("material", "a,,b", CompareTypeEnum.IN.getId());
        // With display properties, an item expands into one row per property; for IN these rows
        // are bracketed together and joined with OR.
        material.setDisplayProps(new String[] { "number", "name" });
        EntryFilterItemInfo org = new EntryFilterItemInfo("org", Arrays.asList(1L, 2L), CompareTypeEnum.OPTIONVALUEFILTER.getId());
        // An org item with the option-value compare keeps its field name and compare id 111.
        org.setOrgProp(true);
        EntryFilterItemInfo qty = new EntryFilterItemInfo("qty", "5", CompareTypeEnum.NOTEQUAL.getId());
        // The real field name replaces the key, both in the row and in getSearchFieldName.
        qty.setRealFieldName("entry.qty");
        // A single value becomes a one-element list.
        EntryFilterItemInfo unit = new EntryFilterItemInfo("unit", 7L, CompareTypeEnum.IN.getId());
        param.getFilterItems().addAll(Arrays.asList(material, org, qty, unit));
        param.getDefaultFilterRows().add(new SimpleFilterRow("", "67", "seq", "", "AND", new ArrayList<>()));
        assertTrue(param.needFilterAndSort());

        List<String> rows = param.buildFilterCondition().getFilterRow().stream().map(EntryQueryParamTest::row)
                .collect(Collectors.toList());
        assertEquals(Arrays.asList("(material.number 17 [a, b] OR", "material.name) 17 [a, b] AND", "org 111 [1, 2] AND",
                "entry.qty 83 [5] AND", "unit 17 [7] AND", "seq 67 [] AND"), rows);

        // An item with display properties searches on the first of them, material.number.
        assertEquals("material.number", material.getSearchFieldName());
        assertEquals("entry.qty", qty.getSearchFieldName());
        assertEquals("org", org.getSearchFieldName());
    }

    @Test
    void negatedCompareJoinsDisplayPropertiesWithAnd() {
        EntryQueryParam param = new EntryQueryParam();
        EntryFilterItemInfo item = new EntryFilterItemInfo("material", "x", CompareTypeEnum.NOTIN.getId());
        item.setDisplayProps(new String[] { "number", "name", "model" });
        param.getFilterItems().add(item);
        List<String> logic = param.buildFilterCondition().getFilterRow().stream().map(SimpleFilterRow::getLogic)
                .collect(Collectors.toList());
        // With NOTIN, the display-property rows are joined with AND, not OR.
        assertEquals(Arrays.asList("AND", "AND", "AND"), logic);
        // With false, the option-value compare converts to IN.
        assertEquals(CompareTypeEnum.IN.getId(),
                param.optionValueFilterConvertInCompareType(CompareTypeEnum.OPTIONVALUEFILTER.getId(), false));
    }
}
