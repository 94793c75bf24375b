/*
 * Tests PermissionFilterUtil on the FTestSupport bill: the main-org ids and filters derived from
 * the current org and an org structure view, the list permission filters, the choice of a default
 * main org, and the status filters of base data. The first test writes its own view and structure
 * rows and sets the context org before asking for any filter.
 */
package kd.bos.entity.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.orm.query.QFilter;

class PermissionFilterUtilTest {

    @Test
    void mainOrgFiltersTakeTheOrgsOfTheFieldsFunction() {
        MainEntityType bill = FTestSupport.bill();
        FTestSupport.userInDepartments();
        // MERGE keeps a single view row, and deleting the view's structure rows before inserting
        // them lets the test run again without duplicating them.
        FTestSupport.sql("MERGE INTO t_org_viewschema KEY (FID) VALUES (7150, 'f01view', 'F view', 'f01', '1')",
                "DELETE FROM t_org_structure WHERE FVIEWID = 7150",
                "INSERT INTO t_org_structure VALUES (7150, 7101, 0), (7150, 7103, 7101), (7150, 7104, 7101)");
        // The current org decides the results that follow; the test expects 7101 and 7104 but not
        // 7103.
        RequestContext.get().setOrgId(7104L);
        MainOrgProp org = PermissionFilterUtil.getMainOrgProp(bill);
        assertEquals(Arrays.asList(7101L, 7104L), PermissionFilterUtil.getMainOrgIds(bill, "f_bill"));
        assertEquals("id in (7101,7104)", PermissionFilterUtil.getMainOrgFilter(org, "f_bill").toString());
        assertEquals(Arrays.asList(7101L, 7104L), PermissionFilterUtil.getMainOrgIds(org, "f_bill", "", null, "id,number", "number", -1)
                .stream().map(o -> o.getLong("id")).toList());
        // With the third argument false the filter holds only the current org; with it true it
        // holds every main org id.
        assertEquals("org = 7104", PermissionFilterUtil.buildPermOrgFilter(bill, true, false, "f_bill").toString());
        QFilter all = PermissionFilterUtil.buildPermOrgFilter(bill, true, true, "f_bill");
        assertEquals("org in (7101,7104)", all.toString());
        List<QFilter> list = PermissionFilterUtil.getListPermissionFilters(bill, true, "", true, false, 0L);
        // The list starts with the org filter, and the remaining two entries are null for this
        // bill; the overload without an org id gives two nulls.
        assertEquals(Arrays.asList(all.toString(), "null", "null"), list.stream().map(String::valueOf).toList());
        assertEquals(Arrays.asList("null", "null"), PermissionFilterUtil.getListPermissionFilters(bill, false, "", null, null)
                .stream().map(String::valueOf).toList());
    }

    @Test
    void defaultOrgAndStatusFilters() {
        RequestContext.getOrCreate().setOrgId(45L);
        // The context org 45 wins when it is in the list; without it the test expects 12 from [30,
        // 12], and an empty list gives 0.
        assertEquals(45L, PermissionFilterUtil.getDefaultMainOrgId(Arrays.asList(30L, 12L, 45L)));
        assertEquals(12L, PermissionFilterUtil.getDefaultMainOrgId(Arrays.asList(30L, 12L)));
        assertEquals(0L, PermissionFilterUtil.getDefaultMainOrgId(Collections.emptyList()));
        MainEntityType bill = FTestSupport.bill();
        MainEntityType material = EntityMetadataCache.getDataEntityType("f_material");
        // The material type gets fixed filters on status and enable, while the bill gets null for
        // both.
        assertEquals("status = 'C'", PermissionFilterUtil.getApprovedFilter(material).toString());
        assertEquals("enable = '1'", PermissionFilterUtil.getUsedFilter(material).toString());
        assertNull(PermissionFilterUtil.getApprovedFilter(bill));
        assertNull(PermissionFilterUtil.getUsedFilter(bill));
    }
}
