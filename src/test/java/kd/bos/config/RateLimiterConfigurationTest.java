/*
 * Checks the limits that RateLimiterConfiguration reads from system properties: a tenant-prefixed
 * key, a plain key and built-in defaults, plus the provider, event log and text-check switch built
 * on them. Every test runs as tenant "t1". The properties each test sets are cleared afterwards,
 * so later tests see the defaults again.
 */
package kd.bos.config;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;

class RateLimiterConfigurationTest {

    @BeforeEach
    void tenant() {
        RequestContext.getOrCreate().setTenantId("t1");
    }

    @AfterEach
    void clear() {
        // The list holds every key the tests below set, so a value from one test cannot leak into
        // another test's defaults.
        for (String key : new String[] { "clientview.ruleaction.limitcount", "t1_bos.delete.bills.limit",
                "bos.delete.bills.limit", "t1_bos.new.form.rows.limit_f1" }) {
            System.clearProperty(key);
        }
    }

    @Test
    void ruleActionLimitIsCapped() {
        System.setProperty("clientview.ruleaction.limitcount", "8000000");
        // 8,000,000 is over the cap and comes back as 5,000,000, while 20 passes unchanged.
        assertEquals(5_000_000, RateLimiterConfiguration.get().getRuleActionLimitCount());
        System.setProperty("clientview.ruleaction.limitcount", "20");
        assertEquals(20, RateLimiterConfiguration.get().getRuleActionLimitCount());
    }

    @Test
    void tenantValueWinsOverPlainKeyAndFile() {
        // The instance is fetched once, yet the property changes below still show, so each getter
        // reads the properties when it is called.
        RateLimiterConfiguration config = RateLimiterConfiguration.get();
        assertEquals(10_000_000, config.getDeleteBillsLimit());
        System.setProperty("bos.delete.bills.limit", "300");
        assertEquals(300, config.getDeleteBillsLimit());
        System.setProperty("t1_bos.delete.bills.limit", "200");
        assertEquals(200, config.getDeleteBillsLimit());
        // An explicit 0 counts as unset.
        System.setProperty("t1_bos.delete.bills.limit", "0");
        // The plain key still holds 300 here, yet the expected value is the 10,000,000 default,
        // not 300.
        assertEquals(10_000_000, config.getDeleteBillsLimit());
    }

    @Test
    void formLimitReadsFormKey() {
        System.setProperty("t1_bos.new.form.rows.limit_f1", "42");
        assertEquals(42, RateLimiterConfiguration.get().getFormEntryRowsLimit("f1"));
        // The key is the tenant prefix plus the form id as a suffix, so "f2" has no key and falls
        // back to the 1,000,000 default.
        assertEquals(1_000_000, RateLimiterConfiguration.get().getFormEntryRowsLimit("f2"));
    }

    @Test
    void providerAndEventLogUseTheLimits() {
        assertEquals(1_000_000, RateLimiterConfigProvider.getQueryRowsConfig().getValue());
        assertEquals(20_971_520, RateLimiterConfiguration.get().getLargeTextPostLimitSize());
        LimiterEventLogImpl eventLog = new LimiterEventLogImpl();
        assertDoesNotThrow(() -> eventLog.log("rows", 10, 10));
        // Two equal numbers pass, while a second number above the first throws KDBizException.
        assertThrows(KDBizException.class, () -> eventLog.log("rows", 10, 11));
        assertFalse(VerityConfiguration.needCheckTextLength());
    }
}
