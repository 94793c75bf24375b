/*
 * Checks PrivacyCenterTools in two ways. The first test finds which desensitize rule covers a
 * field path on a bill; a rule is a "privacy.desensitize.<entity>.<field>" system property set to
 * MASK. The second checks how plaintext views are written to t_privacy_eyeplain_log. The bill's
 * customer and group entities are stored in T_META_ENTITYRUNTIME before the bill is loaded from
 * its XML resource.
 */
package kd.bos.dataentity.privacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.privacy.PlaineyeLogInfo;

class PrivacyCenterToolsTest {

    private static final String[] RULES = { "o_privbill.billno", "o_privbill.customer", "o_privcust.number",
            "o_privcust.group", "o_privgroup.name" };

    /**
     * Runs after each test so masking rules do not carry over. The first test also calls it
     * midway, so its second case starts with no rules.
     */
    @AfterEach
    void clearRules() {
        for (String rule : RULES) {
            System.clearProperty("privacy.desensitize." + rule);
        }
    }

    private static void mask(String... fields) {
        for (String field : fields) {
            System.setProperty("privacy.desensitize." + field, "MASK");
        }
    }

    private static MainEntityType bill() throws SQLException, IOException {
        RequestContext.getOrCreate().setAccountId("oacct");
        // MERGE keyed on FNUMBER overwrites an existing row, so calling bill() again adds no
        // duplicate rows.
        try (Connection con = DB.connect(); PreparedStatement ps = con.prepareStatement(
                "merge into T_META_ENTITYRUNTIME (FNUMBER, FID, FDATA) key (FNUMBER) values (?, ?, ?)")) {
            for (String number : new String[] { "o_privcust", "o_privgroup" }) {
                try (InputStream in = PrivacyCenterToolsTest.class.getResourceAsStream(number + ".xml")) {
                    ps.setString(1, number);
                    ps.setString(2, number);
                    ps.setString(3, new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    ps.execute();
                }
            }
        }
        // The bill is read from its resource URL. The customer and group entities its paths reach
        // come from the rows just written for account "oacct".
        return EntityMetadataCache.getDataEntityType(PrivacyCenterToolsTest.class.getResource("o_privbill.xml"));
    }

    private static String masked(MainEntityType bill, String field) {
        // Returns the rule's owner as "<entity>.<field>", such as "o_privbill.customer", or null
        // when no rule masks the field for "list".
        IDataEntityProperty prop = PrivacyCenterTools.isDesensitized(FilterField.create(bill, field), "list");
        return prop == null ? null : prop.getParent().getName() + "." + prop.getName();
    }

    @Test
    void aBaseDataFieldIsMaskedByItselfForItsNumberNameOrIdAndElseBySubField() throws Exception {
        MainEntityType bill = bill();
        mask("o_privbill.billno", "o_privbill.customer", "o_privgroup.name");
        assertEquals("o_privbill.billno", masked(bill, "billno"));
        // A rule on the base data field itself masks that field's number, but not its "phone".
        assertEquals("o_privbill.customer", masked(bill, "customer.number"));
        assertNull(masked(bill, "customer.phone"));
        // A rule on the group entity's name masks the name reached through customer.group, but not
        // the group's number.
        assertEquals("o_privgroup.name", masked(bill, "customer.group.name"));
        assertNull(masked(bill, "customer.group.number"));
        assertNull(PrivacyCenterTools.isDesensitized(null, "list"));

        clearRules();
        mask("o_privcust.group", "o_privcust.number");
        // With no rules on the bill's own fields, the customer entity's rules apply instead. Its
        // group field covers the group's number, and its number field covers customer.number.
        assertEquals("o_privcust.group", masked(bill, "customer.group.number"));
        assertEquals("o_privcust.number", masked(bill, "customer.number"));
        assertNull(masked(bill, "billno"));
    }

    @Test
    void plaintextViewsAreLoggedWithTheirCodes() throws SQLException {
        // The login IP set here is the value the log rows hold in FIP.
        RequestContext.getOrCreate().setLoginIP("127.0.0.1");
        PlaineyeLogInfo info = new PlaineyeLogInfo();
        info.setFentity_number("o_privlog");
        info.setFieldIdent("phone");
        info.setFielDesc("Phone");
        info.setBillno("B1");
        info.setOpType("LIST");
        info.setOpTerminal("PC");
        info.setCurrUserId(7L);
        info.setOrgId(3L);
        // The same info is written twice with a different op type and terminal, and each write
        // adds its own row.
        PrivacyCenterTools.writePlaintextLog(info);
        info.setOpType("FORM");
        info.setOpTerminal("mobile");
        PrivacyCenterTools.writePlaintextLog(info);
        List<String> rows = new ArrayList<>();
        try (Connection con = DB.connect(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(
                "select FOPID, FORGID, FFIELD_DESC, FFIELD_IDENT, FBILLNO, FIP, FOPTYPE, FOPTERMINAL, FOPDATE, FID"
                        + " from t_privacy_eyeplain_log where FENTITY_NUMBER = 'o_privlog' order by FOPTYPE")) {
            while (rs.next()) {
                rows.add(String.join(",", rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4),
                        rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8),
                        String.valueOf(rs.getTimestamp(9) != null && rs.getLong(10) != 0)));
            }
        }
        // Rows sort by the stored op type code, and the two writes get different codes for both op
        // type and terminal. User 7 lands in FOPID and org 3 in FORGID. The last column shows that
        // an op date and a non-zero id were set.
        assertEquals(List.of("7,3,Phone,phone,B1,127.0.0.1,1,2,true", "7,3,Phone,phone,B1,127.0.0.1,2,1,true"), rows);
    }
}
