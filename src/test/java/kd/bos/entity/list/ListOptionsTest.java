/*
 * Tests list option objects and the results they produce: the user option read from a string map,
 * summary results and their maps, formatting and JSON round trip, and cell and row styles. Each
 * test builds its objects directly and compares their maps or formatted text.
 */
package kd.bos.entity.list;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.report.CellStyle;
import kd.bos.entity.report.RowStyle;

class ListOptionsTest {

    @Test
    void userOptionReadsTheMap() {
        Map<String, Object> map = new HashMap<>();
        // The map holds strings, and the option parses them into numbers and flags.
        map.put("maxreturndata", "500");
        map.put("isshowzero", "no");
        ListUserOption option = new ListUserOption(map);
        assertEquals(500, option.getMaxReturnData());
        assertFalse(option.isShowZero());
        assertFalse(option.isMergeRow());
        // When their keys are absent, merging rows is off and the header span is skipped.
        assertTrue(option.isNoHeaderSpan());
        assertFalse(option.isMergeRow(Map.of("ismergerows", "false")));
        map.put("maxreturndata", "05");
        // The test expects "05" to fall back to 10000 rather than to give 5.
        assertEquals(10000, new ListUserOption(map).getMaxReturnData());
    }

    @Test
    void summariesAddUpAndShowTheirState() {
        SummaryResult sum = new SummaryResult("qty", new BigDecimal("10"), 1);
        sum.addResult(new BigDecimal("5"));
        // addResult adds 5 to the starting 10, and the map holds the sum as the text "15".
        assertEquals(Map.of("qty", "15"), sum.createSummaryResultMap());
        // In the timeout state the map holds a <timeout/> marker instead of a value.
        assertEquals(Map.of("qty", "<timeout/>"),
                new TimeoutSummaryResult("qty", BigDecimal.ONE, 1, AsyncSummaryEnum.TIMEOUT).createSummaryResultMap());
        NumberPrecision precision = new NumberPrecision(2, "$", true, new BigDecimal("1234.5"));
        GroupBySummaryResult group = new GroupBySummaryResult("amount", precision, 1, null);
        // The precision of 2 digits with symbol $ formats 1234.5 with grouping as $1,234.50.
        assertEquals("$1,234.50", group.toFmtString());
        AmountGroupInfo currency = new AmountGroupInfo(7L);
        currency.setAbbreviation("USD");
        currency.setValue("9.00");
        // With amount group info, the entry becomes a map of the abbreviation and the value.
        assertEquals(Map.of("amount", Map.of("ab", "USD", "val", "9.00")),
                new GroupBySummaryResult("amount", precision, 1, currency).createSummaryResultMap());
        // The copy is read back as the SummaryResult base type and still formats the same way.
        SummaryResult copy = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(group), SummaryResult.class);
        assertEquals("$1,234.50", copy.toFmtString());
    }

    @Test
    void stylesKeepOnlyWhatIsSet() {
        CellStyle cell = new CellStyle();
        cell.setFieldKey("entry.qty");
        cell.setBackColor("#f00");
        cell.setFontSize(14);
        // Only the styles that were set appear in the map, under short keys; the column key
        // replaces the dot with an underscore.
        assertEquals(Map.of("bc", "#f00", "fs", 14), cell.setStyles());
        assertEquals("entry_qty", cell.getColumnKey());
        RowStyle row = new RowStyle();
        row.setForeColor("#00f");
        row.addRow(1);
        // The rows keep their order and their duplicates, so adding 3 twice lists it twice.
        row.addRows(Arrays.asList(3, 3));
        assertEquals(Map.of("fc", "#00f"), row.getStyles());
        assertEquals(Arrays.asList(1, 3, 3), row.getRows());
    }
}
