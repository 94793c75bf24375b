/*
 * Checks FilterInfo, which holds a report's filter items. Values are read back converted to the
 * requested type, and table-head items become QFilters according to their compare code. Common
 * filters, default filters, date-enum items and base-data values are stored and then read back.
 */
package kd.bos.entity.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.list.LTestEntities;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;

class FilterInfoTest {

    @Test
    void filterItemsAreReadBackTyped() {
        FilterInfo filter = new FilterInfo();
        // The text 100 reads back as both int and long. The typed getters read the first org item,
        // not the one with >.
        filter.addFilterItem("org", "100");
        filter.addFilterItem("org", 2, ">");
        filter.addFilterItem("amount", 1.5);
        filter.addFilterItem("audited", "true");
        assertEquals(100, filter.getInt("org"));
        assertEquals(100L, filter.getLong("org"));
        assertEquals(new BigDecimal("1.5"), filter.getBigDecimal("amount"));
        assertEquals(true, filter.getBoolean("audited"));
        assertEquals(2, filter.getFilterItems("org").size());
        // Items print joined with AND, with the compare defaulting to =, and the clone keeps all
        // four.
        assertEquals("org = 100 AND org > 2 AND amount = 1.5 AND audited = true", filter.clone().toString());
    }

    @Test
    void headFiltersFollowEachItemsCompareType() {
        FilterInfo filter = new FilterInfo();
        filter.setTableHeadFilterItems(new ArrayList<>(List.of(new FilterItemInfo("name", "abc", "59"),
                new FilterItemInfo("qty", 3, "65"), new FilterItemInfo("memo", null, "37"),
                new FilterItemInfo("org", List.of(1, 2), "in"))));
        List<QFilter> filters = filter.getHeadFilters();
        // Compare 59 becomes a contains like, 65 becomes >=, 37 with a null value becomes is null,
        // and in lists the values.
        assertEquals("[name like '%abc%', qty >= 3, memo is null, org in (1,2)]", filters.toString());

        // A request context is created before the date filters below are built.
        RequestContext.getOrCreate();
        filter.setTableHeadFilterItems(new ArrayList<>(List.of(new FilterItemInfo("org", 5L, "114"),
                new FilterItemInfo("type", null, "1103"), new FilterItemInfo("date", null, "13"), new FilterItemInfo("date", null, "10"))));
        filters = filter.getHeadFilters();
        Date today = KDDateUtils.today();
        // 114 becomes !=, 1103 becomes is null, and 13 becomes the range from the start of today
        // up to, but not including, the start of the next day.
        assertEquals("[org != 5, type is null, (date >= " + today + ") AND (date < " + DateUtils.addDays(today, 1) + ")]",
                filters.subList(0, 3).toString());
        // Compare 10 also yields a half-open date range, but only its shape is checked.
        assertTrue(filters.get(3).toString().matches("\\(date >= .+\\) AND \\(date < .+\\)"));
        filter.getTableHeadFilterItems().add(new FilterItemInfo("qty", "price", "-1"));
        // An item with compare -1 and the value price makes building the head filters throw.
        assertThrows(KDBizException.class, filter::getHeadFilters);
    }

    @Test
    void commonAndDefaultFiltersAreKept() {
        LTestEntities.bill();
        FilterCondition condition = new FilterCondition();
        FilterValue value = new FilterValue();
        value.setValue("B1");
        condition.addFilterRow(new SimpleFilterRow("", "67", "billno", "", "AND", new ArrayList<>(List.of(value))));
        FilterInfo filter = new FilterInfo();
        filter.addCommFilter("l_bill", condition, null, null);
        // A condition row with compare 67 and value B1 becomes billno = 'B1' for the l_bill
        // entity.
        assertEquals("billno = 'B1'", filter.getCommFilter("l_bill").toString());

        filter.addDefaultFilters(List.of(Map.of("FieldName", List.of("org"), "Compare", List.of(">"), "Value", List.of(100L, 200L))));
        filter.addDateEnumFilterItem("bizdate", DateEnum.TOMORROW);
        // Of the default filter's two values, only the first, 100, is used.
        assertEquals("org > 100", filter.getFilterItem("org").toString());
        // TOMORROW stores today's date plus one day.
        assertEquals(DateUtils.addDays(KDDateUtils.today(), 1), filter.getDate("bizdate"));
        filter.addFilterItem("material", LTestEntities.create(LTestEntities.bill(), "material", "id", 7L));
        // A base-data object given as the value reads back as its id, 7.
        assertEquals(7L, filter.getLong("material"));
    }
}
