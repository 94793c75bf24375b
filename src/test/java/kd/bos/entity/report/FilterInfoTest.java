package kd.bos.entity.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;

class FilterInfoTest {

    @Test
    void filterItemsAreReadBackTyped() {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("org", "100");
        filter.addFilterItem("org", 2, ">");
        filter.addFilterItem("amount", 1.5);
        filter.addFilterItem("audited", "true");
        assertEquals(100, filter.getInt("org"));
        assertEquals(100L, filter.getLong("org"));
        assertEquals(new BigDecimal("1.5"), filter.getBigDecimal("amount"));
        assertEquals(true, filter.getBoolean("audited"));
        assertEquals(2, filter.getFilterItems("org").size());
        assertEquals("org = 100 AND org > 2 AND amount = 1.5 AND audited = true", filter.clone().toString());
    }

    @Test
    void headFiltersFollowEachItemsCompareType() {
        FilterInfo filter = new FilterInfo();
        filter.setTableHeadFilterItems(new ArrayList<>(List.of(new FilterItemInfo("name", "abc", "59"),
                new FilterItemInfo("qty", 3, "65"), new FilterItemInfo("memo", null, "37"),
                new FilterItemInfo("org", List.of(1, 2), "in"))));
        List<QFilter> filters = filter.getHeadFilters();
        assertEquals("[name like '%abc%', qty >= 3, memo is null, org in (1,2)]", filters.toString());

        filter.getTableHeadFilterItems().add(new FilterItemInfo("date", "x", "13"));
        assertThrows(IllegalArgumentException.class, filter::getHeadFilters);
    }
}
