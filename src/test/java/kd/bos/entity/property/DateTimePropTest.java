/*
 * Exercises a date-time field on the e_bill entity. Text is parsed into a Date and formatted back
 * in the zone the field resolves, taken either from the bill's organisation or from the current
 * user. Strict parsing rejects impossible or misshaped text, and the org field makes bizdate add
 * one fill rule for new bills. The static type and the zone system properties are set once before
 * all tests and are shared by them.
 */
package kd.bos.entity.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.ParseException;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.exception.KDBizException;

class DateTimePropTest {
    static MainEntityType type;

    @BeforeAll
    static void load() {
        RequestContext.getOrCreate().setAccountId("e1");
        type = ETestSupport.type("e_bill.xml");
        // Maps organisation 8821 to Tokyo and user 8822 to New York through system properties,
        // which the zone test below then reads.
        System.setProperty("timezone.org.8821", "Asia/Tokyo");
        System.setProperty("timezone.user.8822", "America/New_York");
    }

    @Test
    void textIsParsedAndFormattedInTheFieldsZone() throws ParseException {
        DateTimeProp bizdate = (DateTimeProp) type.findProperty("bizdate");
        DynamicObject bill = new DynamicObject(type);
        bizdate.setFieldValue(null, bill, "2024-01-02 03:04:05");
        Date local = (Date) bill.get("bizdate");
        assertEquals("2024-01-02 03:04:05", bizdate.format(bill, local));
        // Parse accepts a fourth, colon-separated milliseconds part, so the result lands exactly
        // 678 ms after the value parsed from the same text without it.
        assertEquals(local.getTime() + 678, bizdate.parse(bill, "2024-01-02 03:04:05:678").getTime());
        // Blank text clears the field to null instead of failing.
        bizdate.setFieldValue(null, bill, " ");
        assertEquals(null, bill.get("bizdate"));
    }

    @Test
    void parsingIsStrict() {
        DateTimeProp bizdate = (DateTimeProp) type.findProperty("bizdate");
        DynamicObject bill = new DynamicObject(type);
        // A day the month does not have is rejected rather than rolled over. setFieldValue wraps
        // the failure in a KDBizException naming the field and the text, whereas parse throws
        // ParseException for an hour of 25 or for slashes as separators.
        KDBizException e = assertThrows(KDBizException.class, () -> bizdate.setFieldValue(null, bill, "2024-02-30 10:00:00"));
        assertEquals("bizdate：2024-02-30 10:00:00格式不正确或不存在。", e.getMessage());
        assertThrows(ParseException.class, () -> bizdate.parse(bill, "2024-01-02 25:00:00"));
        assertThrows(ParseException.class, () -> bizdate.parse(bill, "2024/01/02"));
        // A default that does not fit the field's region type fails when it is applied, and the
        // message carries the field's caption.
        e = assertThrows(KDBizException.class, () -> ((DateTimeProp) type.findProperty("baddate")).applyDefaultValue(null, bill, 0));
        assertEquals("Bad date：默认值和区域类型格式不匹配。", e.getMessage());
    }

    @Test
    void zoneIsTheOrganisationsOrTheUsers() throws ParseException {
        DynamicObject bill = new DynamicObject(type);
        ((OrgProp) type.findProperty("org")).setFieldValue(ETestSupport.model(type, bill, new HashMap<>()), bill, 8821L);
        // Midnight UTC is 09:00 in Tokyo (UTC+9), so parsing 09:00 gives this instant, and
        // formatting the instant gives 09:00 back.
        Date tokyoNine = Date.from(Instant.parse("2024-01-02T00:00:00Z"));
        DateTimeProp bizdate = (DateTimeProp) type.findProperty("bizdate");
        assertEquals(tokyoNine, bizdate.parse(bill, "2024-01-02 09:00:00"));
        assertEquals("2024-01-02 09:00:00", bizdate.format(bill, tokyoNine));
        // A new entry row has no org of its own, yet its edate resolves the same Tokyo zone
        // through the parent bill.
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        assertEquals(tokyoNine, ((DateTimeProp) type.findProperty("edate")).parse(row, "2024-01-02 09:00:00"));

        String user = RequestContext.get().getUserId();
        // userdate follows the current user's zone: New York is UTC−5 at this time of year, so
        // 00:00 UTC shows as 19:00 on the previous day. The original user id is restored in
        // finally so that later tests see it.
        RequestContext.get().setUserId("8822");
        try {
            assertEquals("2024-01-01 19:00:00", ((DateTimeProp) type.findProperty("userdate")).format(bill, tokyoNine));
        } finally {
            RequestContext.get().setUserId(user);
        }
        // For organisation key 0 the zone falls back to the JVM default zone.
        assertEquals(bizdate.getTimeZone(0L).getTimeArea(), java.util.TimeZone.getDefault().getID());
    }

    @Test
    void organisationChangeRefillsAReferenceDefaultOnNewBills() {
        DateTimeProp bizdate = (DateTimeProp) type.findProperty("bizdate");
        IDataEntityProperty org = type.findProperty("org");
        // Only an ADDNEW operation with org as the source field yields a rule. Its single true
        // action fills the date from the organisation named by orgField, while another operation
        // or the saleorg field yields no rule.
        List<AbstractRule> rules = bizdate.getFieldRules(new FieldRuleArgs(org, "src", "ADDNEW"));
        assertEquals(1, rules.size());
        Map<String, Object> action = rules.get(0).getTrueActions().get(0);
        assertEquals("kd.bos.entity.rule.FillDateTimeAction", action.get("class"));
        assertEquals("org", ((Map<?, ?>) action.get("expression")).get("orgField"));
        assertTrue(bizdate.getFieldRules(new FieldRuleArgs(org, "src", "AUDIT")).isEmpty());
        assertTrue(bizdate.getFieldRules(new FieldRuleArgs(type.findProperty("saleorg"), "src", "ADDNEW")).isEmpty());
    }
}
