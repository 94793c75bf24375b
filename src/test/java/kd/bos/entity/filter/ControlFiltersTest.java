/*
 * Checks how ControlFilters collects control-filter values per field. Fast filters come from the
 * first collections, and other filters, with their ids and compare types, from the second. The
 * helpers build FilterKeyValueCollections from alternating keys and Object[] value arrays.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class ControlFiltersTest {

    /** A collection of key-value pairs: key, values, key, values, ... */
    private static FilterKeyValueCollection pairs(Object... keysAndValues) {
        // Even positions are keys and odd positions Object[] values, copied into a mutable list;
        // an odd-length argument list would index past the end.
        FilterKeyValueCollection collection = new FilterKeyValueCollection();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            collection.getFilterKeyValues().add(new FilterKeyValue((String) keysAndValues[i],
                    new ArrayList<>(Arrays.asList((Object[]) keysAndValues[i + 1]))));
        }
        return collection;
    }

    private static FilterKeyValueCollections of(FilterKeyValueCollection... collections) {
        FilterKeyValueCollections result = new FilterKeyValueCollections();
        result.getFilterValueCollection().addAll(Arrays.asList(collections));
        return result;
    }

    @Test
    void controlValuesAreCollectedByField() {
        // A FieldName entry may list several fields, and each gets the Value; billno collects A
        // and then B across the two collections.
        FilterKeyValueCollections fast = of(
                pairs("FieldName", new Object[] {"billno", "name"}, "Value", new Object[] {"A"}),
                pairs("FieldName", new Object[] {"billno"}, "Value", new Object[] {"B"}));
        FilterKeyValueCollections other = of(
                pairs("FieldName", new Object[] {"org.id"}, "Id", new Object[] {1L}, "Value", new Object[] {"Org 1"}, "Compare", new Object[] {"111"}),
                pairs("FieldName", new Object[] {"org.id"}, "Id", new Object[] {2L}),
                pairs("FieldName", new Object[] {"status"}, "id", new Object[] {"x"}, "Value", new Object[] {"A"}));
        ControlFilters filters = new ControlFilters(fast, other);
        assertEquals(Arrays.asList("A", "B"), filters.getFastFilter("billno"));
        assertEquals(Collections.singletonList("A"), filters.getFastFilter("name"));
        // A field that appears only in the other filters is not a fast filter, so the lookup gives
        // null.
        assertNull(filters.getFastFilter("org.id"));
        // When Id entries are present, the ids 1L and 2L are collected instead of the Value text.
        assertEquals(Arrays.asList(1L, 2L), filters.getFilter("org.id"));
        // The compare type comes from the first org.id row, the only one that has a Compare entry.
        assertEquals("111", filters.getFilters().get("org.id").getCompareType());
        // The list map keeps each org.id row as its own filter, so there are two.
        assertEquals(2, filters.getFiltersListMap().get("org.id").size());
        // The lower-case "id" key is not read as the id entry, so the value A is collected.
        assertEquals(Collections.singletonList("A"), filters.getFilter("status"));
        // The current control filter is the status filter, the last row given; with no Compare
        // entry its compare type is IN.
        assertEquals(CompareTypeEnum.IN.getId(), filters.getCurrentControlFilter().getCompareType());
        assertSame(filters.getFilters().get("status"), filters.getCurrentControlFilter());
        // An unknown field gives an empty list here, unlike getFastFilter's null.
        assertEquals(Collections.emptyList(), filters.getFilter("none"));

        // With one argument, keys are field names directly; the second billno entry replaces C
        // with D instead of adding to it.
        ControlFilters plain = new ControlFilters(of(pairs("billno", new Object[] {"C"}, "billno", new Object[] {"D"})));
        assertEquals(Collections.singletonList("D"), plain.getFastFilter("billno"));
    }
}
