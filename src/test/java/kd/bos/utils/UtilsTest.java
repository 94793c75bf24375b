/*
 * Covers three utilities: SortUtil ordering by reference keys, StringCompressUtil round trips, and
 * ValidatorErrMsgUtil locating placeholders and building messages.
 */
package kd.bos.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.validate.MsgReplaceHolder;
import kd.bos.exception.KDBizException;
import kd.bos.util.Pair;

class UtilsTest {

    @Test
    void sortsKeysAfterReferenceKeys() {
        assertEquals(Arrays.asList("b", "b", "c", "a"),
                SortUtil.sortListByKeys(Arrays.asList("b", "c", "a"), Arrays.asList("a", "b", "b")));
        // Reference keys missing from the input are spliced in around the ones present.
        assertEquals(Arrays.asList("a", "b", "c"), SortUtil.sortListByKeys(Arrays.asList("b"), Arrays.asList("a", "b", "c")));
        // x appears only in the reference and is kept in its place between b and c.
        assertEquals(Arrays.asList("b", "b", "x", "c"),
                SortUtil.sortListByKeys(Arrays.asList("b", "c"), Arrays.asList("b", "b", "x", "c")));
    }

    @Test
    void sortsSelectedRowsKeepingRowsThatShareAKey() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (String billNo : new String[] { "x1", "y", "x2", "z" }) {
            ListSelectedRow row = new ListSelectedRow();
            row.setBillNo(billNo);
            rows.add(row);
        }
        // Rows are keyed by the first letter of the bill number. z comes first, then x1 and x2 in
        // their input order, and y, which is not among the keys, comes last.
        ListSelectedRowCollection sorted = SortUtil.getSortedNewListSelectRowCollection(rows, Arrays.asList("z", "x"),
                row -> row.getBillNo().substring(0, 1));
        List<String> billNos = new ArrayList<>();
        sorted.forEach(row -> billNos.add(row.getBillNo()));
        assertEquals(Arrays.asList("z", "x1", "x2", "y"), billNos);
    }

    @Test
    void compressesAndDecompresses() {
        // Includes non-ASCII text, so the round trip has to keep multi-byte characters intact.
        String json = "{\"fields\":[\"billno\",\"名称\"]}";
        assertEquals(json, StringCompressUtil.decompress(StringCompressUtil.compress(json)));
        // Input that fails to decompress raises KDBizException.
        assertThrows(KDBizException.class, () -> StringCompressUtil.decompress("bm90IGd6aXA="));
    }

    @Test
    void findsPlaceholderValuesInMessage() {
        List<Pair<String, String>> args = Arrays.asList(new Pair<>("k1", "v1"), new Pair<>("k2", "v2"));
        // The trailing 1 and 2 are the argument positions to look up. Holders come back in message
        // order, so k2, whose value opens the message, comes first. v1 spans 6 to 8 with the end
        // exclusive.
        List<MsgReplaceHolder> holders = ValidatorErrMsgUtil.getMsgReplaceHolder("v2 at v1", "%2$s at %1$s", args, 1, 2);
        assertEquals(2, holders.size());
        assertEquals("k2", holders.get(0).getKey());
        // The value that ends the message is found too.
        assertEquals("k1", holders.get(1).getKey());
        assertEquals(6, holders.get(1).getStart());
        assertEquals(8, holders.get(1).getEnd());
        // A value that also stands in the text before its placeholder is found after that text.
        holders = ValidatorErrMsgUtil.getMsgReplaceHolder("at t", "at %1$s", Arrays.asList(new Pair<>("k1", "t")), 1);
        assertEquals(3, holders.get(0).getStart());
    }

    @Test
    void buildsMessageFromPlaceholders() {
        // Each value is wrapped by the format and joined by the separator. "[ab], " is six
        // characters, so c spans 7 to 8, just past its opening bracket, and only the value itself
        // is covered.
        Pair<String, List<MsgReplaceHolder>> result = ValidatorErrMsgUtil.processPlaceholders(Arrays.asList("k1", "k2"),
                Arrays.asList("ab", "c"), "[%s]", ", ");
        assertEquals("[ab], [c]", result.getKey());
        assertEquals(7, result.getValue().get(1).getStart());
        assertEquals(8, result.getValue().get(1).getEnd());
    }
}
