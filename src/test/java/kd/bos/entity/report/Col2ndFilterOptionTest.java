/*
 * Checks the column filters a report keeps. Each added map becomes a filter item, items are
 * removed by column name, and the option counts as empty only with neither filters nor an
 * order-by.
 */
package kd.bos.entity.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Col2ndFilterOptionTest {

    /**
     * Builds the map a column filter sends: one field, compare 67, and the given values.
     */
    private static Map<String, List<Object>> colFilter(String field, Object... values) {
        return Map.of("FieldName", List.of(field), "Compare", List.of("67"), "Value", List.of(values));
    }

    @Test
    void columnFiltersAreAddedAndRemovedByColumn() {
        Col2ndFilterOption option = new Col2ndFilterOption(null, null);
        assertTrue(option.isEmpty());
        FilterItemInfo item = option.addFilterItemInfo(colFilter("qty", 5));
        assertEquals("qty", item.getPropName());
        assertEquals("67", item.getCompareType());
        // A single value is stored as its string, while several values are stored as the list.
        assertEquals("5", item.getValue());
        assertEquals(List.of(5, 6), option.addFilterItemInfo(colFilter("qty", 5, 6)).getValue());
        option.addFilterItemInfo(colFilter("name", "a"));
        assertFalse(option.isEmpty());

        assertTrue(option.removeFilterItemInfo("qty"));
        assertEquals(1, option.getFilterItemInfos().size());
        // After two qty additions and one name addition, removing qty leaves one item, and a
        // second removal finds nothing.
        assertFalse(option.removeFilterItemInfo("qty"));
        option.removeFilterItemInfo("name");
        option.setOrderbys(new String[] {"qty desc"});
        // An order-by on its own keeps the option non-empty.
        assertFalse(option.isEmpty());
    }
}
