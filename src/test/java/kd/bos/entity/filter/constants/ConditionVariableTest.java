/*
 * Tests the condition-variable analyses that compute filters themselves: the current user's
 * departments, weeks that begin on the user's first weekday, and a custom open range of N days
 * after today. The context helper builds a ConditionVariableContext for one row whose compare type
 * is taken from group 2 or 5. Each analysis writes its SQL and parameters through
 * getVariableFilter and its script through getScriptFilter. Calls run either through FilterBuilder
 * or directly on an analysis instance.
 */
package kd.bos.entity.filter.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.CompareInputType;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.ConditionVariableContext;
import kd.bos.entity.filter.FTestSupport;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterMetadata;
import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterRow;
import kd.bos.entity.filter.IConditionVariableAnalysis;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.inte.api.InteServiceImpl;

class ConditionVariableTest {

    /** The context of a row on the field with the compare type (group 2 or 5 of the catalogue). */
    private static ConditionVariableContext context(MainEntityType bill, String field, String compare) {
        FilterObject filterObject = new FilterObject(bill);
        // "2,5" searches both groups, so the one helper serves both the department types and the
        // date types.
        CompareType type = FilterMetadata.get().getCompareType("2,5", compare);
        // The values are null because variable types compute their own values.
        return new ConditionVariableContext(filterObject, new FilterRow(bill, filterObject,
                FilterField.create(bill, field), "", type, null, "", LogicOperate.AND));
    }

    private static List<Object> params(ConditionVariableContext ctx) {
        return ctx.getParam().stream().map(SqlParameter::getValue).toList();
    }

    private static Date day(LocalDate date) {
        return Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void currentUsersDepartmentsBecomeIdFilters() {
        MainEntityType bill = FTestSupport.bill();
        FTestSupport.userInDepartments();
        Map<String, List<Long>> expected = new HashMap<>();
        // Each entry maps a compare type id to the department ids it should yield for the
        // FTestSupport user; for example 112 gives 7101 and 7104.
        expected.put("112", Arrays.asList(7101L, 7104L));
        expected.put("113", Arrays.asList(7101L, 7104L, 7102L));
        expected.put("116", Arrays.asList(7101L, 7104L, 7102L, 7103L));
        expected.put("106", Arrays.asList(7101L));
        expected.put("109", Arrays.asList(7101L, 7102L));
        expected.put("117", Arrays.asList(7101L, 7102L, 7103L));
        for (Map.Entry<String, List<Long>> entry : expected.entrySet()) {
            FilterBuilder builder = new FilterBuilder(bill);
            builder.addFilterField("dept.name", entry.getKey(), "", "", null, "0");
            builder.buildFilter();
            // The QFilter value is the id list itself, the parameters hold the same ids in the
            // same order, and the SQL has one ? per id.
            assertEquals(entry.getValue(), builder.getQFilter().getValue(), entry.getKey());
            assertEquals(entry.getValue(), builder.getFilterObject().getParam().stream().map(SqlParameter::getValue).toList());
            assertEquals("dept.id IN (" + String.join(",", Collections.nCopies(entry.getValue().size(), "?")) + ")",
                    builder.getFilterString());
        }
        ConditionVariableContext ctx = context(bill, "dept.name", "112");
        // With parameters turned off, the analysis writes the ids inline, as the next assertion
        // shows.
        ctx.setParam(false);
        IConditionVariableAnalysis analysis = new CurrentUserDeptAnalysis();
        analysis.getVariableFilter(ctx);
        assertEquals("dept.id IN (7101,7104)", ctx.getFilter());
        analysis.getScriptFilter(ctx);
        assertEquals("dept.id IN (7101,7104)", ctx.getScript());
        // For another user id the filter becomes "1 = 0", which matches no row; the FTestSupport
        // user is restored afterwards for later tests.
        RequestContext.get().setUserId("7009");
        analysis.getVariableFilter(ctx);
        assertEquals("1 = 0", ctx.getFilter());
        RequestContext.get().setUserId(String.valueOf(FTestSupport.USER));
    }

    /** The user format with the week starting on the given day (0 Sunday, 1 Monday, ...). */
    private static InteServiceImpl weekStart(int firstDayOfWeek) {
        // The stub's format map sets only calendarFormat.firstDayOfWeek, so each case controls
        // which weekday starts the week.
        return new InteServiceImpl() {
            @Override
            public Map<String, Object> getUserFormat(Long userId) {
                HashMap<Object, Object> calendar = new HashMap<>();
                calendar.put("firstDayOfWeek", firstDayOfWeek);
                Map<String, Object> format = new HashMap<>();
                format.put("calendarFormat", calendar);
                return format;
            }
        };
    }

    @Test
    void weeksStartOnTheUsersFirstDay() {
        MainEntityType bill = FTestSupport.bill();
        // The current week begins on Monday or Sunday depending on the rule, and both dates are on
        // or before today.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        // Each case is a compare id, a first weekday and the expected start: 10 is this week, 61
        // last week and 73 next week; with 0, this week starts on Sunday.
        Object[][] cases = {{"10", 1, monday}, {"61", 1, monday.minusWeeks(1)}, {"73", 1, monday.plusWeeks(1)},
            {"10", 0, sunday}};
        for (Object[] c : cases) {
            ConditionVariableContext ctx = context(bill, "bizdate", (String) c[0]);
            ctx.setInteService(weekStart((Integer) c[1]));
            // The analysis is created from the class name the catalogue gives for the compare
            // type.
            IConditionVariableAnalysis analysis = (IConditionVariableAnalysis) kd.bos.dataentity.TypesContainer
                    .createInstance(ctx.getFilterRow().getCompareType().getClassName());
            analysis.getVariableFilter(ctx);
            LocalDate start = (LocalDate) c[2];
            // A week is the half-open range from its start up to start plus 7 days.
            assertEquals(Arrays.asList(day(start), day(start.plusDays(7))), params(ctx));
            assertEquals("(bizdate >= ? AND bizdate < ?)", ctx.getFilter());
            analysis.getScriptFilter(ctx);
            assertEquals("(bizdate >= DATE('" + start + "') and bizdate < DATE('" + start.plusDays(7) + "'))", ctx.getScript());
        }
    }

    @Test
    void nDaysAfterIsAnOpenRange() {
        MainEntityType bill = FTestSupport.bill();
        FilterBuilder builder = new FilterBuilder(bill);
        // The custom type f903 is added for bizdate only, analysed by NDaysAfterAnyalysis and
        // taking an integer input.
        builder.addCustomCompareTypes("bizdate", Collections.singletonList(CompareType.createContant("f903", new kd.bos.dataentity.entity.LocaleString("N days after"),
                NDaysAfterAnyalysis.class.getName(), true, CompareInputType.INTEGER)));
        builder.addFilterField("bizdate", "f903", "", "", Arrays.asList("3"), "0");
        builder.buildFilter();
        // Only a lower bound is produced, today plus 3; no upper bound is written.
        assertEquals("bizdate >= ?", builder.getFilterString());
        assertEquals(day(LocalDate.now().plusDays(3)), builder.getFilterObject().getParam().get(0).getValue());

        FilterBuilder none = new FilterBuilder(bill);
        // Reusing the first builder's map lets the second builder resolve f903.
        none.setFieldCompareTypeMap(builder.getFieldCompareTypeMap());
        none.addFilterField("bizdate", "f903", "", "", Arrays.asList("0"), "0");
        none.buildFilter();
        // A count of 0 yields no condition at all: a null QFilter, "1 = 1" in the SQL and "true"
        // in the script.
        assertNull(none.getQFilter());
        assertEquals("1 = 1", none.getFilterString());
        assertEquals("true", none.buildFilterScript()[0]);
    }
}
