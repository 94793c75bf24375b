/*
 * Exercises the column descriptors a list builds from field keys of the test bill. Each getValue
 * reads a row and, by field kind and options, returns plain text, masked text, or an array of
 * display text and raw value. Format type, user format, zero options, currency and unit precision,
 * org time zones and desensitize settings all change the shown text, and some cases build a fresh
 * column to drop earlier settings. Settings read from system properties are set in try blocks and
 * cleared in finally, so other tests see the defaults.
 */
package kd.bos.entity.list.column;

import static kd.bos.entity.list.LTestEntities.create;
import static kd.bos.entity.list.LTestEntities.set;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.list.LTestEntities;
import kd.bos.entity.list.option.ListShowZeroConfig;
import kd.bos.entity.list.option.ListUserOption;

class ListColumnTest {

    private final MainEntityType bill = LTestEntities.bill();

    /** The column a list shows for a field key such as "material.number", as the list builds it. */
    private AbstractColumnDesc column(String key) {
        ListField field = new ListField(key);
        // The field name is the part before the first dot, so "materials.price" takes the
        // top-level "materials" property as its source.
        field.setFieldName(key.split("\\.")[0]);
        field.setSrcFieldProp(bill.getProperty(field.getFieldName()));
        return field.getColumnDesc(bill, null, false);
    }

    /**
     * Each material gets number "M" plus its id, so material 7 has number "M7".
     */
    private DynamicObject material(long id, String name, String price) {
        return create(bill, "material", "id", id, "number", "M" + id, "name", name, "price", new BigDecimal(price));
    }

    @Test
    void cellValuesFollowTheFieldKind() {
        DynamicObject row = set(new DynamicObject(bill), "billno", "B1", "status", "B", "pwd", "secret",
                "material", material(7, "Bolt", "1234.5"));
        // The first entry reuses the row's own material, Bolt, and the second adds Nut, so the
        // multi-value columns below join "Bolt" and "Nut" or "M7" and "M8".
        row.getDynamicObjectCollection("materials").add(create(bill, "materials", "fbasedataid", row.get("material")));
        row.getDynamicObjectCollection("materials").add(create(bill, "materials", "fbasedataid", material(8, "Nut", "1")));

        assertEquals("B1", column("billno").getValue(row));
        // The password column never returns the stored "secret"; it gives a fixed masked string.
        assertEquals("******", column("pwd").getValue(row));
        AbstractColumnDesc status = column("status");
        assertEquals("B", status.getValue(row));
        // Format type 2 turns the stored status code into its display name, so "B" shows as
        // "Audited" while the default shows the code.
        status.setFormaType(2);
        assertEquals("Audited", status.getValue(row));
        // A blank status code has no display name and gives null.
        assertNull(status.getValue(set(new DynamicObject(bill), "status", " ")));
        assertEquals("Bolt", column("material").getValue(row));
        assertEquals("M7", column("material.number").getValue(row));
        // A multi-value base data column joins one value per entry with ";".
        assertEquals("Bolt;Nut", column("materials").getValue(row));
        assertEquals("M7;M8", column("materials.number").getValue(row));
        AbstractColumnDesc prices = column("materials.price");
        // User format 1 adds thousands grouping to each entry, so 1234.5 and 1 become "1,234.5;1".
        prices.setUserFormat(FormatFactory.getFormat(1L));
        assertEquals("1,234.5;1", prices.getValue(row));
    }

    @Test
    void amountsTakeTheRowCurrencyAndTheZeroOptions() {
        // The currency carries sign "$" and amount precision 3, and both are read from the row's
        // own currency.
        DynamicObject usd = create(bill, "currency", "id", 1L, "number", "USD", "sign", "$", "amtprecision", 3);
        DynamicObject row = set(new DynamicObject(bill), "currency", usd, "amount", new BigDecimal("1234.5"));
        AmountColumnDesc amount = (AmountColumnDesc) column("amount");
        amount.setUserFormat(FormatFactory.getFormat(1L));
        // The amount value is an array of the display text and the raw BigDecimal; precision 3
        // pads 1234.5 to "$1,234.500".
        assertArrayEquals(new Object[] {"$1,234.500", new BigDecimal("1234.5")}, (Object[]) amount.getValue(row));
        // Without a currency on the row the text is " 1,234.50": a leading space and two decimals.
        assertEquals(" 1,234.50", ((Object[]) amount.getValue(set(new DynamicObject(bill), "amount", new BigDecimal("1234.5"))))[0]);

        // With isshowzero false, trailing zeros are dropped: "$1,234.500" becomes "$1,234.5".
        amount.setListUserOption(new ListUserOption(Map.of("isshowzero", "false")));
        assertEquals("$1,234.5", ((Object[]) amount.getValue(row))[0]);
        // The export map reports precision 1, the scale left after trimming zeros, alongside the
        // sign and the raw result; null entries are removed first so only these keys are compared.
        assertEquals(Map.of("sign", "$", "showSign", true, "precision", 1, "result", new BigDecimal("1234.5")),
                withoutNulls(amount.formatCell(row, new BigDecimal("1234.5"), true)));
        // A whole amount keeps no decimal point when zeros are hidden: 1200 shows as "$1,200".
        assertEquals("$1,200", ((Object[]) amount.getValue(set(row, "amount", 1200L)))[0]);
        amount.setDisplayFormatString("#,##0.00");
        // A display format string with two decimals does not bring the zeros back while isshowzero
        // is false.
        assertEquals("$1,200", ((Object[]) amount.getValue(set(row, "amount", 1200L)))[0]);

        // A fresh column drops the user option set above, so only the zero config below hides the
        // zeros.
        amount = (AmountColumnDesc) column("amount");
        amount.setUserFormat(FormatFactory.getFormat(1L));
        ListShowZeroConfig config = new ListShowZeroConfig(true, true, true, false, true);
        // With the system zero option also on, the config hides trailing zeros just as isshowzero
        // false did.
        config.setShowZeroSystem(true);
        amount.setListShowZeroConfig(config);
        assertEquals("$1,234.5", ((Object[]) amount.getValue(set(row, "amount", new BigDecimal("1234.5"))))[0]);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> withoutNulls(Object exportValue) {
        Map<String, Object> map = new HashMap<>((Map<String, Object>) exportValue);
        map.values().removeIf(Objects::isNull);
        return map;
    }

    @Test
    void decimalsTakeTheirUnitPrecisionAndHideZeros() {
        // The unit has precision 1, qty is stored as 2.00 and rate is zero, so the cases below can
        // show precision and zero hiding.
        DynamicObject row = set(new DynamicObject(bill), "unit", create(bill, "unit", "id", 2L, "precision", 1),
                "qty", new BigDecimal("2.00"), "rate", BigDecimal.ZERO, "count", 12345);
        NumberColumnDesc qty = (NumberColumnDesc) column("qty");
        qty.setUserFormat(FormatFactory.getFormat(1L));
        // With only a user format set, 2.00 shows as "2" with its zeros trimmed.
        assertEquals("2", ((Object[]) qty.getValue(row))[0]);
        qty.setListUserOption(new ListUserOption(Map.of()));
        // Once a list user option without isshowzero is set, the unit's precision 1 applies and
        // 2.00 shows as "2.0".
        assertEquals("2.0", ((Object[]) qty.getValue(row))[0]);
        // With no unit on the row the quantity falls back to four decimals, "2.0000".
        assertEquals("2.0000", ((Object[]) qty.getValue(set(row, "unit", null)))[0]);

        DecimalColumnDesc rate = (DecimalColumnDesc) column("rate");
        rate.setUserFormat(FormatFactory.getFormat(1L));
        // A zero rate gives null display text until zero showing is turned on.
        assertNull(((Object[]) rate.getValue(row))[0]);
        rate.setZeroShow(true);
        assertEquals("0", ((Object[]) rate.getValue(row))[0]);
        // formatCell on the whole number 5 gives "5", and the display format "0.00" below does not
        // add decimals to it.
        assertEquals("5", rate.formatCell(row, 5L, false));
        rate.setDisplayFormatString("0.00");
        assertEquals("5", rate.formatCell(row, 5L, false));

        NumberColumnDesc count = (NumberColumnDesc) column("count");
        count.setUserFormat(FormatFactory.getFormat(1L));
        // The user format groups thousands, 12345 to "12,345", and format type 1 drops the
        // grouping.
        assertEquals("12,345", ((Object[]) count.getValue(row))[0]);
        count.setFormaType(1);
        assertEquals("12345", ((Object[]) count.getValue(row))[0]);
    }

    @Test
    void datesAndTimesShowInTheirZone() {
        Date day = new GregorianCalendar(2024, 0, 31).getTime();
        Date utcMidnight = Date.from(Instant.parse("2024-01-31T00:00:00Z"));
        DynamicObject org = create(bill, "org", "id", 8801L);
        DynamicObject row = set(new DynamicObject(bill), "bizdate", day, "biztime", utcMidnight, "org", org, "clock", 3725);
        AbstractColumnDesc date = column("bizdate");
        // A date column gives the date text without time and the Date itself.
        assertArrayEquals(new Object[] {"2024-01-31", day}, (Object[]) date.getValue(row));
        date.setFormaType(1);
        // Format type 1 replaces the text with the date's epoch milliseconds.
        assertEquals(day.getTime(), ((Object[]) date.getValue(row))[0]);

        // The time zone is looked up per org id through this property; Kathmandu is UTC+05:45, so
        // UTC midnight shows as 05:45:00.
        System.setProperty("timezone.org.8801", "Asia/Kathmandu");
        try {
            // The datetime column nests its text and zone label in an array that is itself the
            // first element of the outer value.
            Object[] shown = (Object[]) ((Object[]) column("biztime").getValue(row))[0];
            assertEquals("2024-01-31 05:45:00", shown[0]);
            assertTrue(shown[1].toString().startsWith("(UTC+05:45)"));
        } finally {
            System.clearProperty("timezone.org.8801");
        }

        TimeColumnDesc clock = (TimeColumnDesc) column("clock");
        // The clock field holds seconds: 3725 is 1 hour, 2 minutes and 5 seconds, shown as
        // "01:02:05".
        assertArrayEquals(new Object[] {"01:02:05", 3725}, (Object[]) clock.getValue(row));
        clock.setDisplayFormatString("HH:mm");
        assertEquals("01:02", ((Object[]) clock.getValue(row))[0]);
        clock.setFormaType(1);
        // Format type 1 returns the raw seconds, not an array.
        assertEquals(3725, clock.getValue(row));
    }

    @Test
    void maskedFieldsAreDesensitized() {
        DynamicObject row = set(new DynamicObject(bill), "status", "B", "material", material(7, "Bolt", "1"));
        // A property named from the entity and field turns masking on for that field; each is
        // cleared in finally.
        System.setProperty("privacy.desensitize.l_bill.billno", "MASK");
        System.setProperty("privacy.desensitize.l_bill.pwd", "MASK");
        System.setProperty("privacy.desensitize.l_bill.material", "MASK");
        try {
            // The masked text has one star per character: "B100" becomes four stars.
            assertEquals("****", column("billno").getDesensitizeValue("zh_CN", row, "B100"));
            // An array of values is masked element by element, each to its own length.
            assertArrayEquals(new Object[] {"**", "***"},
                    (Object[]) column("billno").getDesensitizeValue("zh_CN", row, new Object[] {"B1", "B22"}));
            // The password column returns its value as given even with masking on.
            assertEquals("secret", column("pwd").getDesensitizeValue("zh_CN", row, "secret"));
            // Status has no mask setting yet, so its value passes through.
            assertEquals("B", column("status").getDesensitizeValue("zh_CN", row, "B"));
            // "material.number" is masked by the setting on its top-level field, material, and
            // "M7" becomes two stars.
            assertEquals("**", column("material.number").getDesensitizeValue("zh_CN", row, "M7"));
            System.setProperty("privacy.desensitize.l_bill.status", "MASK");
            // Once status is masked, the one-character code "B" gives seven stars, so the mask
            // length does not follow the value's length here.
            assertEquals("*******", column("status").getDesensitizeValue("zh_CN", row, "B"));
        } finally {
            for (String field : new String[] {"billno", "pwd", "material", "status"}) {
                System.clearProperty("privacy.desensitize.l_bill." + field);
            }
        }
    }

    @Test
    void orgApproverAndVoucherColumnsReadTheRow() {
        DynamicObject org = create(bill, "org", "id", 5L, "name", "East");
        // The org gets structure rows for views 15 and 16, with full names ending in their view
        // number.
        for (String view : new String[] {"15", "16"}) {
            DynamicObject structure = create(org.getDataEntityType(), "structure", "id", Long.valueOf(view), "fullname", "Co/East" + view);
            structure.set("view", create(structure.getDataEntityType(), "view", "number", view));
            org.getDynamicObjectCollection("structure").add(structure);
        }
        DynamicObject row = set(new DynamicObject(bill), "id", 1001L, "org", org);
        IDataEntityProperty fullName = ((MainEntityType) org.getDataEntityType()).findProperty("fullname");
        OrgColumnDesc column = new OrgColumnDesc("org", bill.getProperty("org"), bill.getProperty("org"),
                new ColumnDesc("fullname", fullName, fullName));
        // The org column has no view scheme and its full-name sub-column shows the view-15 row,
        // "Co/East15".
        assertEquals("Co/East15", column.getValue(row));

        ApproverColumnDesc approver = new ApproverColumnDesc("approver");
        // With no approver map set the approver column gives empty text, not null.
        assertEquals("", approver.getValue(row));
        // Approver and voucher maps are keyed by the row id as a string, so id 1001 finds "1001".
        approver.setApproverNums(Map.of("1001", "Tom"));
        assertEquals("Tom", approver.getValue(row));
        VoucherNoColumnDesc voucher = new VoucherNoColumnDesc("voucherno");
        voucher.setVchNums(Map.of("1001", "V-1"));
        assertEquals("V-1", voucher.getValue(row));
        voucher.setPackageServiceResultMap(Map.of("1002", "V-2"));
        // Once the package service result map is set it decides the voucher number; it lacks 1001,
        // so the text is empty even though the voucher map holds "V-1".
        assertEquals("", voucher.getValue(row));
    }
}
