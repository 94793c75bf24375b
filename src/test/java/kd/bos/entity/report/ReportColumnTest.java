/*
 * Exercises report columns in the form the client receives them. createColumn turns a column or a
 * nested group into a map of client keys such as dataIndex, editor, text-align, and children or
 * items. getValue formats one cell of a row according to the field type and the bound property.
 * The column helper binds each column to a property of the shared test bill entity, so the editor
 * and the formatting can follow that property. Each test builds fresh columns.
 */
package kd.bos.entity.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.list.LTestEntities;

class ReportColumnTest {

    @Test
    @SuppressWarnings("unchecked")
    void columnGroupDescribesItsNestedColumns() {
        // A decimal column sits two groups deep, which checks that nested groups carry their
        // children through to the client map.
        DecimalReportColumn amount = new DecimalReportColumn();
        amount.setFieldKey("amount.local");
        amount.setFieldType(ReportColumn.TYPE_DECIMAL);
        ReportColumnGroup inner = new ReportColumnGroup();
        inner.getChildren().add(amount);
        ReportColumnGroup group = new ReportColumnGroup();
        group.setCaption(new LocaleString("Sales"));
        // Dots in field keys become underscores in dataIndex, so "org.name" is sent as "org_name".
        group.setFieldKey("org.name");
        group.getChildren().add(inner);

        Map<String, Object> map = group.createColumn();
        assertEquals("Sales", map.get("caption").toString());
        assertEquals("org_name", map.get("dataIndex"));
        Map<String, Object> innerMap = ((List<Map<String, Object>>) map.get("children")).get(0);
        Map<String, Object> col = ((List<Map<String, Object>>) innerMap.get("children")).get(0);
        assertEquals("amount_local", col.get("dataIndex"));
        assertEquals("right", col.get("text-align"));
        // No property is bound to this column, and the test expects the numeric editor with sc 10,
        // sz true and nt D.
        assertEquals(Map.of("type", "number", "sc", 10, "sz", true, "nt", "D"), col.get("editor"));
        // The column was given no summary or sort setting, yet the map still carries sum 0 and
        // sort false.
        assertEquals(0, col.get("sum"));
        assertFalse((Boolean) col.get("sort"));

        // Merging the group replaces the children list with an items list, which here holds one
        // entry: the inner group.
        group.setMerge(true);
        map = group.createColumn();
        assertNull(map.get("children"));
        assertEquals(1, ((List<?>) map.get("items")).size());
    }

    /**
     * Sets the key and type and binds the column to the same-named property of the test bill, so
     * the editor can depend on the kind of property. It returns the column so calls can be
     * chained.
     */
    private static <T extends ReportColumn> T column(T column, String fieldKey, String fieldType) {
        column.setFieldKey(fieldKey);
        column.setFieldType(fieldType);
        column.setFieldProperty(LTestEntities.bill().getProperty(fieldKey));
        return column;
    }

    @Test
    void columnKindsSetTheirEditors() {
        // The mask reaches the editor. Rebinding from bizdate to biztime changes the editor type
        // from date to datetime, so the bound property decides that type, not the column's field
        // type.
        DateTimeReportColumn date = column(new DateTimeReportColumn(), "bizdate", ReportColumn.TYPE_DATE);
        date.setMask("yyyy/MM/dd");
        Map<?, ?> editor = (Map<?, ?>) date.createColumn().get("editor");
        assertEquals(List.of("date", "yyyy/MM/dd"), List.of(editor.get("type"), editor.get("mask")));
        date.setFieldProperty(LTestEntities.bill().getProperty("biztime"));
        assertEquals("datetime", ((Map<?, ?>) date.createColumn().get("editor")).get("type"));

        // A time column gets the editor type time even though its field type is text.
        TimeReportColumn time = column(new TimeReportColumn(), "clock", ReportColumn.TYPE_TEXT);
        assertEquals(Map.of("type", "time"), time.createColumn().get("editor"));
        // The checkbox editor carries the show style as s and the false title as ft. tt holds a
        // true title that the test never set.
        ReportColumn check = column(new ReportColumn(), "billno", ReportColumn.TYPE_CHECKBOX);
        check.setCheckBoxReportShowStyle(1);
        check.setXTitleReport("off");
        assertEquals(Map.of("type", "checkbox", "s", 1, "tt", "是", "ft", "off"), check.createColumn().get("editor"));
        PictureReportColumn picture = column(new PictureReportColumn(), "billno", ReportColumn.TYPE_PICTURE);
        picture.setEntryLockPreview(true);
        assertEquals(Map.of("type", "picture", "lockPreview", true), picture.createColumn().get("editor"));
        // A telephone origin type gives an editor holding only oriType. The style's fore colour
        // and font size are copied to fc and fs, and text-align stays default.
        TextReportColumn text = column(new TextReportColumn(), "billno", ReportColumn.TYPE_TEXT);
        text.setOriginType(TextReportColumn.TYPE_TELEPHONE);
        ColumnStyle style = new ColumnStyle();
        style.setForeColor("#f00");
        style.setFontSize(14);
        text.setStyle(style);
        Map<String, Object> map = text.createColumn();
        assertEquals(Map.of("oriType", "telephone"), map.get("editor"));
        assertEquals(List.of("#f00", 14, "default"), List.of(map.get("fc"), map.get("fs"), map.get("text-align")));

        // The editor follows the displayed property price rather than the basedata field, so a
        // basedata column gets the numeric editor.
        ReportColumn price = column(new ReportColumn(), "material", ReportColumn.TYPE_BASEDATA);
        price.setRefBasedataProp("material");
        price.setDisplayProp("price");
        assertEquals(Map.of("type", "number", "sc", 10, "sz", true, "nt", "D"), price.createColumn().get("editor"));
    }

    @Test
    void cellValuesFollowTheBoundField() {
        // One bill row serves every case: a currency with sign $ and amtprecision 3, a material
        // M7/Bolt, a password, a combo value, a zero rate, qty 1.50 and amount 12.5.
        MainEntityType bill = LTestEntities.bill();
        DynamicObject usd = LTestEntities.create(bill, "currency", "id", 1L, "sign", "$", "amtprecision", 3);
        DynamicObject row = LTestEntities.set(new DynamicObject(bill), "pwd", "secret", "status", "B", "rate", BigDecimal.ZERO,
                "qty", new BigDecimal("1.50"), "currency", usd, "amount", new BigDecimal("12.5"),
                "material", LTestEntities.create(bill, "material", "id", 7L, "number", "M7", "name", "Bolt"));
        // With no display property set, a basedata cell shows the name.
        ReportColumn material = column(new ReportColumn(), "material", ReportColumn.TYPE_BASEDATA);
        assertEquals("Bolt", material.getValue(row, null));
        material = column(new ReportColumn(), "material", ReportColumn.TYPE_BASEDATA);
        // Listed display properties are joined with a space, so "number,name" gives "M7 Bolt".
        material.setDisplayProp("number,name");
        assertEquals("M7 Bolt", material.getValue(row, null));
        material = column(new ReportColumn(), "material", ReportColumn.TYPE_BASEDATA);
        material.setRefBasedataProp("material");
        material.setDisplayProp("number");
        assertEquals("M7", material.getValue(row, null));
        // The stored value "secret" of the password field reads as six asterisks.
        assertEquals("******", column(new ReportColumn(), "pwd", ReportColumn.TYPE_TEXT).getValue(row, null));
        assertEquals("B", column(new ReportColumn(), "status", ReportColumn.TYPE_COMBO).getValue(row, null));
        // A rate of zero yields null rather than a formatted zero.
        assertNull(column(new ReportColumn(), "rate", ReportColumn.TYPE_DECIMAL).getValue(row, null));

        // Format 1 prints qty 1.50 as 1.5000. With noDisplayScaleZero set, the trailing zeros are
        // dropped, giving 1.5.
        ReportColumn qty = column(new ReportColumn(), "qty", ReportColumn.TYPE_QTY);
        qty.setUserFormat(FormatFactory.getFormat(1L));
        assertEquals("1.5000", qty.getValue(row, null));
        qty = column(new ReportColumn(), "qty", ReportColumn.TYPE_QTY);
        qty.setUserFormat(FormatFactory.getFormat(1L));
        qty.setNoDisplayScaleZero(true);
        assertEquals("1.5", qty.getValue(row, null));
        // The amount takes its precision and sign from the row's currency field: 12.5 at 3 places
        // with sign $ gives $12.500. getFmtInfo reports the same precision, 3.
        ReportColumn amount = column(new ReportColumn(), "amount", ReportColumn.TYPE_AMOUNT);
        amount.setUserFormat(FormatFactory.getFormat(1L));
        amount.setCurrencyField("currency");
        assertEquals("$12.500", amount.getValue(row, null));
        assertEquals(3, amount.getFmtInfo(row, ReportColumn.initNumberFormatProvider(null, List.of(amount))));

        // formatCell on a column left unconfigured returns null for the discount property.
        assertNull(new ReportColumn().formatCell(row, null, null, bill.getProperty("discount")));
    }
}
