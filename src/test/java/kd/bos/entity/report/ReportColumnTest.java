package kd.bos.entity.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;

class ReportColumnTest {

    @Test
    @SuppressWarnings("unchecked")
    void columnGroupDescribesItsNestedColumns() {
        DecimalReportColumn amount = new DecimalReportColumn();
        amount.setFieldKey("amount.local");
        amount.setFieldType(ReportColumn.TYPE_DECIMAL);
        ReportColumnGroup inner = new ReportColumnGroup();
        inner.getChildren().add(amount);
        ReportColumnGroup group = new ReportColumnGroup();
        group.setCaption(new LocaleString("Sales"));
        group.setFieldKey("org.name");
        group.getChildren().add(inner);

        Map<String, Object> map = group.createColumn();
        assertEquals("Sales", map.get("caption").toString());
        assertEquals("org_name", map.get("dataIndex"));
        Map<String, Object> innerMap = ((List<Map<String, Object>>) map.get("children")).get(0);
        Map<String, Object> col = ((List<Map<String, Object>>) innerMap.get("children")).get(0);
        assertEquals("amount_local", col.get("dataIndex"));
        assertEquals("right", col.get("text-align"));
        assertEquals(Map.of("type", "number", "sc", 10, "sz", true, "nt", "D"), col.get("editor"));
        assertEquals(0, col.get("sum"));
        assertFalse((Boolean) col.get("sort"));

        group.setMerge(true);
        map = group.createColumn();
        assertNull(map.get("children"));
        assertEquals(1, ((List<?>) map.get("items")).size());
    }
}
