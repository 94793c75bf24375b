/*
 * Checks the SQL text, the parameters and the script that FilterObject produces for one-row
 * filters on the FTestSupport bill. The build helper adds a single AND row whose compare type is
 * looked up by group and id, then calls buildFilter, so getFilter, getParam and getQFilter are
 * ready when it returns. The params and day helpers turn results and expected dates into lists
 * that compare by value. Expected dates are local midnights in the system zone.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.SqlParameter;
import kd.bos.entity.MainEntityType;

class FilterSqlBuilderTest {

    /** A filter object of one row: the field, the compare type (by group and id) and the values. */
    private static FilterObject build(MainEntityType bill, String field, String group, String compare, String... values) {
        FilterObject filterObject = new FilterObject(bill, true);
        filterObject.getFilterRows().add(new FilterRow(bill, filterObject, FilterField.create(bill, field), "",
                FilterMetadata.get().getCompareType(group, compare), Arrays.asList(values), "", LogicOperate.AND));
        // The filter texts and parameters are read only after this call has produced them.
        filterObject.buildFilter();
        return filterObject;
    }

    private static List<Object> params(FilterObject filterObject) {
        // The SqlParameter objects are reduced to their raw values so whole lists can be compared
        // with assertEquals.
        return filterObject.getParam().stream().map(SqlParameter::getValue).toList();
    }

    private static Date day(LocalDate date) {
        // Gives the start of the day in the system default zone, which is the form the date bounds
        // are expected in.
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void everyCatalogueTypeGivesSqlWithItsParametersAndAScript() {
        MainEntityType bill = FTestSupport.bill();
        FTestSupport.userInDepartments();
        Map<String, String> fields = new HashMap<>();
        // Each key is a comma-separated group list passed to getCompareTypes, and each value is
        // field:values; for example "amount:1,2" gives the field amount with the values 1 and 2.
        fields.put("0,1,3", "billno:A,B");
        fields.put("2", "dept.name:A");
        fields.put("4,15", "amount:1,2");
        fields.put("5", "bizdate:2024-01-05,2024-01-07");
        fields.put("7", "org:7101,7104");
        fields.put("10,11", "status:A,B");
        fields.put("14", "bizdate:2024-01-05");
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String[] field = entry.getValue().split(":");
            for (CompareType type : FilterMetadata.get().getCompareTypes(entry.getKey())) {
                // Types flagged as numbers take a count, so they get "3" instead of the field's
                // values.
                String[] values = type.isNumber() ? new String[] {"3"} : field[1].split(",");
                // String.valueOf turns a null class name into the text "null", so the contains
                // checks below also work for types without a class.
                String className = String.valueOf(type.getClassName());
                // Month and year analyses get one period in their own form, such as 2024-01 or
                // 2024.
                if (className.contains("Month") || className.contains("Year")) {
                    values = new String[] {className.contains("Month") ? "2024-01" : "2024"};
                }
                FilterObject filterObject = build(bill, field[0], String.valueOf(type.getGroupId()), type.getId(), values);
                String sql = filterObject.getFilter();
                // The number of '?' is counted by the drop in length when they are removed, and it
                // must equal the parameter count; "(billno LIKE ? OR billno LIKE ?)" gives 2.
                assertEquals(sql.length() - sql.replace("?", "").length(), filterObject.getParam().size(), sql);
                assertNotNull(filterObject.getQFilter(), type.getId());
                String script = filterObject.buildFilterScript()[0];
                // A script of "true" would mean the row produced no condition, and "[L" is how
                // Java prints an object array, so neither may appear.
                assertFalse(script.equals("true") || script.contains("[L") || sql.contains("[L"), script);
            }
        }
    }

    @Test
    void valuesGoIntoTheSqlByTheCompareGroup() {
        MainEntityType bill = FTestSupport.bill();
        FilterObject like = build(bill, "billno", "1", "60", "A", "B");
        // Type 60 in group 1 ORs one LIKE per value and appends % to each value, so A becomes A%.
        assertEquals("(billno LIKE ? OR billno LIKE ?)", like.getFilter());
        assertEquals(Arrays.asList("A%", "B%"), params(like));
        // The negated type 58 joins its NOT LIKE terms with AND instead of OR.
        assertEquals("(billno NOT LIKE ? AND billno NOT LIKE ?)", build(bill, "billno", "1", "58", "A", "B").getFilter());
        FilterObject empty = build(bill, "billno", "2", "37");
        // Type 37 takes no value; the SQL puts the empty comparison behind a parameter, while the
        // script writes '' inline.
        assertEquals("(billno IS NULL OR billno = ?)", empty.getFilter());
        assertEquals("(billno IS NULL or billno = '')", empty.buildFilterScript()[0]);
        assertEquals("(status IS NOT NULL AND status <> ?)", build(bill, "status", "11", "1104").getFilter());
        assertEquals("(material.name IS NOT NULL AND material <> ?)", build(bill, "material.name", "2", "9").getFilter());
        FilterObject user = build(bill, "dept.name", "2", "104");
        // Type 104 compares the department id with the current user's id set by FTestSupport, not
        // with an input value.
        assertEquals("dept.id <> ?", user.getFilter());
        assertEquals(Arrays.asList(FTestSupport.USER), params(user));
        FilterObject orgs = build(bill, "org", "7", "110", "7101", "7104");
        // Org values arrive as strings and are passed to the SQL as Long ids.
        assertEquals("org.id IN (?,?)", orgs.getFilter());
        assertEquals(Arrays.asList(7101L, 7104L), params(orgs));
        assertEquals("amount <= ?", build(bill, "amount", "4", "19", "2").getFilter());
        // Group 15 type 1501 writes both bounds inline in the script, and both are inclusive.
        assertEquals("(amount >= 1 and amount <= 2.5)", build(bill, "amount", "15", "1501", "1", "2.5").buildFilterScript()[0]);
    }

    @Test
    void datesCompareWithRangesOfWholeDays() {
        MainEntityType bill = FTestSupport.bill();
        LocalDate today = LocalDate.now();
        FilterObject between = build(bill, "bizdate", "5", "1", "2024-01-05", "2024-01-07");
        // The days 5 to 7 become the half-open range from the 5th up to but not including the 8th,
        // so all of the last day is covered.
        assertEquals("(bizdate >= ? AND bizdate < ?)", between.getFilter());
        assertEquals(Arrays.asList(day(LocalDate.of(2024, 1, 5)), day(LocalDate.of(2024, 1, 8))), params(between));
        // quarter is the first day of the current quarter; type 78 gives the previous quarter,
        // from quarter minus three months up to quarter.
        LocalDate quarter = today.with(IsoFields.DAY_OF_QUARTER, 1);
        assertEquals(Arrays.asList(day(quarter.minusMonths(3)), day(quarter)), params(build(bill, "bizdate", "5", "78")));
        // Type 51 runs from the same day one month ago through today, so its upper bound is
        // tomorrow.
        assertEquals(Arrays.asList(day(today.minusMonths(1)), day(today.plusDays(1))), params(build(bill, "bizdate", "5", "51")));
        // Type 504 has a single bound, tomorrow.
        assertEquals(Arrays.asList(day(today.plusDays(1))), params(build(bill, "bizdate", "5", "504")));
        // Type 502 with 3 covers three days including today: from today minus 2 up to tomorrow.
        // Type 501 keeps only the lower bound.
        FilterObject lastDays = build(bill, "bizdate", "5", "502", "3");
        assertEquals(Arrays.asList(day(today.minusDays(2)), day(today.plusDays(1))), params(lastDays));
        assertEquals(Arrays.asList(day(today.minusDays(2))), params(build(bill, "bizdate", "5", "501", "3")));

        // Type 1411 ORs one half-open range per month value; 2024-01 becomes Jan 1 to Feb 1, and
        // 2024-03 becomes Mar 1 to Apr 1.
        FilterObject months = build(bill, "bizdate", "14", "1411", "2024-01", "2024-03");
        assertEquals("((bizdate >= ? AND bizdate < ?) OR (bizdate >= ? AND bizdate < ?))", months.getFilter());
        assertEquals(Arrays.asList(day(LocalDate.of(2024, 1, 1)), day(LocalDate.of(2024, 2, 1)),
                day(LocalDate.of(2024, 3, 1)), day(LocalDate.of(2024, 4, 1))), params(months));
        // In the script the same bounds are written inline as DATE literals.
        assertEquals("((bizdate >= DATE('2024-01-01') and bizdate < DATE('2024-02-01')) or "
                + "(bizdate >= DATE('2024-03-01') and bizdate < DATE('2024-04-01')))", months.buildFilterScript()[0]);
    }
}
