/*
 * Checks how FilterBuilder turns condition rows into filters. Each row holds a field, a
 * compare-type id, left and right brackets, values and a logic link to the next row. It checks the
 * resulting QFilter, the parameterized filter string, the description and the script, and that bad
 * fields, brackets and values are refused unless checking is off. It also checks scheme settings
 * whose base data rows carry ids. Most tests use FTestSupport.bill(), which sets the request user
 * and registers the material base data.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;

class FilterBuilderTest {

    private static List<Object> values(Object... values) {
        return Arrays.asList(values);
    }

    @Test
    void conditionRowBecomesFilter() {
        RequestContext.getOrCreate();
        MainEntityType bill = EntityMetadataCache.getDataEntityType(getClass().getResource("/entity/bill.xml"));
        FilterBuilder builder = new FilterBuilder(bill);
        // A single row ends with logic "0", since no row follows it.
        builder.addFilterField("billno", CompareTypeEnum.EQUAL.getId(), "", "", values("A001"), "0");
        builder.buildFilter();
        // The QFilter inlines the value, while the filter string uses a placeholder whose value is
        // in the parameters.
        assertEquals("billno = 'A001'", builder.getQFilter().toString());
        assertEquals("billno = ?", builder.getFilterString());
        // The description uses the field caption and the compare type's name.
        assertEquals("Bill no 等于 A001", builder.getFilterStringDesc());
        SqlParameter param = builder.getFilterObject().getParam().get(0);
        assertEquals("A001", param.getValue());
        assertEquals(Collections.singletonList("billno"), builder.getUsedFilterFields());
    }

    @Test
    void rowsJoinByTheirLogicAndBrackets() {
        MainEntityType bill = FTestSupport.bill();
        FilterBuilder builder = new FilterBuilder(bill);
        // Each row's logic joins it to the next one: "OR", then "1" (which yields OR here), then
        // "AND"; 67 gives =, 83 gives NOT IN over both values, and 21 gives >.
        builder.addFilterField("billno", "67", "", "", values("A"), "OR");
        builder.addFilterField("billno", "67", "(", "", values("B"), "1");
        builder.addFilterField("billno", "83", "", ")", values("C", "D"), "AND");
        builder.addFilterField("amount", "21", "", "", values("10"), "0");
        builder.buildFilter();
        assertEquals("billno = ? OR (billno = ? OR billno NOT IN (?,?)) AND amount > ?", builder.getFilterString());
        // The QFilter binds AND tighter than OR, so the bracketed group is ANDed with the amount
        // row before the outer OR.
        assertEquals("(billno = 'A') OR (((billno = 'B') OR (billno NOT IN ('C','D'))) AND (amount > 10))",
                builder.getQFilter().toString());
        // The script form inlines values and writes the logic words in lower case.
        assertEquals("billno = 'A' or (billno = 'B' or billno NOT IN ('C','D')) and amount > 10", builder.buildFilterScript()[0]);
        // Lists billno, the field with the NOT IN row, but not amount.
        assertEquals(Collections.singletonList("billno"), builder.getUsedFilterFieldsWithNotCompare());
    }

    @Test
    void badInputIsRefused() {
        MainEntityType bill = FTestSupport.bill();
        FilterBuilder builder = new FilterBuilder(bill);
        // An unknown field is refused as soon as the row is added.
        assertThrows(KDBizException.class, () -> builder.addFilterField("nofield", "67", "", "", values("A"), "0"));
        builder.addFilterField("billno", "67", "((", "", values("A"), "0");
        // An opening bracket pair with no closing bracket is refused only when the filter is
        // built.
        assertThrows(KDBizException.class, builder::buildFilter);
        FilterBuilder numbers = new FilterBuilder(bill);
        numbers.addFilterField("amount", "21", "", "", values("ten"), "0");
        // Non-numeric text for the numeric amount field is refused at build time.
        assertThrows(KDBizException.class, numbers::buildFilter);
        // With checking off, the missing closing brackets are supplied, and the row with no values
        // is left out of the filter.
        FilterBuilder unchecked = new FilterBuilder(bill, false);
        unchecked.addFilterField("billno", "67", "((", "", values("A"), "0");
        unchecked.addFilterField("billno", "67", "", "", values(), "0");
        unchecked.buildFilter();
        assertEquals("((billno = ?))", unchecked.getFilterString());
        assertEquals("billno = 'A'", unchecked.getQFilter().toString());
    }

    @Test
    void baseDataRowsWithIdsBecomeIdFilters() {
        MainEntityType bill = FTestSupport.bill();
        FilterBuilder builder = new FilterBuilder(bill);
        // setSchemeSetting replaces this row, which is why "x" never shows up in the result.
        builder.addFilterField("material.name", "67", "", "", values("x"), "0");
        List<Map<String, List<Object>>> rows = new ArrayList<>();
        Map<String, List<Object>> row = new HashMap<>();
        row.put("FieldName", values("material.name"));
        row.put("Compare", values("67"));
        row.put("Value", values("Bolt", "Nut"));
        // Id values make the row filter on material.id with the ids instead of matching the names.
        row.put("Id", values(11L, 12L));
        rows.add(row);
        Map<String, List<Object>> isNull = new HashMap<>();
        isNull.put("FieldName", values("material.name"));
        // Compare 37 on material.name becomes "material.name IS NULL OR material = ?", and its
        // parameter is 0L.
        isNull.put("Compare", values("37"));
        rows.add(isNull);
        RequestContext.get().setLang(Lang.en);
        builder.setSchemeSetting(rows, false);
        RequestContext.get().setLang(null);
        builder.getFilterObject().buildFilter();
        FilterResult result = builder.getFilterObject().getFilterResult();
        assertEquals("material.id IN (?,?) AND (material.name IS NULL OR material = ?)", result.getFilterGroup()[0]);
        // The convert map records that material.id came from the material.name row.
        assertEquals("material.name", builder.getConvertFieldsMap().get("material.id"));
        // Parameters keep row order: the two ids, then 0L from the null check.
        assertEquals(Arrays.asList(11L, 12L, 0L), builder.getFilterObject().getParam().stream().map(SqlParameter::getValue).toList());
        // A field used by no row of the filter object gives null.
        assertNull(FilterBuilder.getFilterField(builder.getFilterObject(), "org.name"));
    }
}
