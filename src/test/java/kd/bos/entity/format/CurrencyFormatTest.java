/*
 * Tests the currency formatter that FormatFactory returns, driven by the currency settings of
 * format object 1: symbol position, negative templates, the prefix choice, digit grouping and the
 * leading zero. Each test changes cfo and then formats through the format helper, which reads
 * those settings from fo. JUnit creates a new test instance for each method, so these fields are
 * built again for every test.
 */
package kd.bos.entity.format;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.text.Format;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;

class CurrencyFormatTest {

    private final IFormat format = FormatFactory.get(FormatTypes.Currency);
    private final FormatObject fo = FormatFactory.getFormat(1L);
    private final CurrencyFormatObject cfo = fo.getCurrencyFormat();

    private String format(String value) {
        return format.getFormat(fo).format(new BigDecimal(value));
    }

    @Test
    void formatsAmountsFromUserSettingsAndPatterns() {
        cfo.setMinimumFractionDigits(2);
        // At two fraction digits .125 is expected to round up to .13.
        assertEquals("\uffe51,234,567.13", format("1234567.125"));
        assertEquals("-\uffe51,234,567.13", format("-1234567.125"));
        // With an explicit pattern, the symbol is printed before the minus sign.
        assertEquals("$-5.00", format.getCurrencyFormat("#,##0.00", "$", 2).format(-5));
        // A blank pattern with 4 and 2 is expected to print four decimals: 1.23456 becomes
        // $1.2346.
        assertEquals("$1.2346", format.getCurrencyFormat(" ", "$", 4, 2).format(1.23456));
        // A pattern with two decimal points is rejected with KDBizException.
        assertThrows(KDBizException.class, () -> format.getCurrencyFormat("0.0.0", "$", 2));
    }

    @Test
    void templatesSetPrefixAndSuffix() {
        // In a template the comma marks where the number goes and ¥ marks the symbol, which prints
        // as the full-width sign; "(¥,)" wraps negative amounts in parentheses.
        cfo.setNegativeFormat("(\u00a5,)");
        assertEquals("(\uffe55)", format("-5"));
        cfo.setNegativeFormat("-,\u00a5");
        cfo.setCurrPosFormat(",\u00a5");
        assertEquals("-5\uffe5", format("-5"));
        assertEquals("5\uffe5", format("5"));
        // A negative template of just "," prints no sign, so -5 comes out as 5.
        cfo.setNegativeFormat(",");
        cfo.setCurrPosFormat("\u00a5");
        assertEquals("5", format("-5"));
        assertEquals("\uffe55", format("5"));
    }

    @Test
    void prefixChoiceGivesSymbolCodeOrNothing() {
        assertEquals("-\uffe55", format("-5"));
        // The currency-number choice prints the code CNY, and "0" prints no prefix at all.
        cfo.setCnyShowPrefix(CurrencyPrefixType.CurrencyNumber.getValue());
        assertEquals("-CNY5", format("-5"));
        cfo.setCnyShowPrefix("0");
        assertEquals("5", format("5"));
    }

    @Test
    void groupsFollowTheTemplate() {
        // The group pattern #,##,## splits the digits into pairs from the right, and the test
        // expects separator 'b' to print as a space.
        cfo.setNumGroupFormat("#,##,##");
        cfo.setNumSeparator('b');
        cfo.setDecimalPoint(',');
        cfo.setMinimumFractionDigits(1);
        assertEquals("\uffe51 23 45 67,5", format("1234567.5"));
        cfo.setNumGroupFormat("####");
        assertEquals("\uffe51234567,5", format("1234567.5"));
    }

    @Test
    void zeroBeforeThePointIsDroppedOnlyWhenAskedAndBelowOne() {
        // With zero display "0", formatZeroPos drops the 0 before the point only when the value is
        // below one in size: -0.5 and 0 lose it, 1.5 keeps its digit, and setting "1" keeps the
        // zero.
        cfo.setMinimumFractionDigits(2);
        cfo.setZeroShow("0");
        String[][] cases = { { "-0.5", "-\uffe5.50" }, { "0", "\uffe5.00" }, { "1.5", "\uffe51.50" } };
        for (String[] c : cases) {
            assertEquals(c[1], format.formatZeroPos(format(c[0]), new BigDecimal(c[0]), cfo));
        }
        cfo.setZeroShow("1");
        assertEquals("\uffe50.50", format.formatZeroPos(format("0.5"), new BigDecimal("0.5"), cfo));
    }
}
