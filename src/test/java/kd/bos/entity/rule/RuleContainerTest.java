/*
 * Drives RuleContainer through a small subclass and a recording context. The subclass picks rules
 * from a list by event type and dependent field, and the context writes each action it runs into
 * the static log. raise finds the matching rules and runs true actions on rows where the
 * precondition holds and false actions on the other rows. While the container is suspended, raised
 * events are held and then run when resume is called. Because log is static and shared, each test
 * clears it before raising events.
 */
package kd.bos.entity.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.exception.KDBizException;

class RuleContainerTest {

    /**
     * Shared by every Context. Entries read description, action name, row count and event flag, as
     * in bT1@1.
     */
    static final List<String> log = new ArrayList<>();

    /** The form runtime's context: here each action notes the rule, the action, its rows and the event flag. */
    static class Context extends RuleExecuteContext {
        @Override
        protected void executeAction(AbstractRule rule, Map<String, Object> action, List<RowDataEntity> rows) {
            log.add(rule.getDescription() + action.get("name") + rows.size() + "@" + _raiseEventTypeFlag);
        }
    }

    /** Rules of a form: a rule with dependent fields is a field rule, one without an entity rule. */
    static class Container extends RuleContainer<Context> {
        final List<AbstractRule> rules = new ArrayList<>();

        /**
         * A rule matches when its RET bit mask shares a bit with the event type and its dependent
         * field key equals field. With a null field, only rules without dependent fields match,
         * and these are the entity rules.
         */
        List<AbstractRule> select(String field, RaiseEventType type) {
            return rules.stream().filter(r -> (r.getRET() & type.getValue()) != 0
                    && (field == null ? r.getDepFldKeys() == null : field.equals(r.getDepFldKeys()))).collect(Collectors.toList());
        }

        @Override
        protected List<AbstractRule> getFieldDependencyRules(IDataEntityProperty property, RaiseEventType type) {
            return select(property.getName(), type);
        }

        @Override
        protected List<AbstractRule> getFieldDependencyRulesByEntityType(IDataEntityType entityType, RaiseEventType type) {
            return new ArrayList<>();
        }

        @Override
        protected List<AbstractRule> getEntityDependencyRules(IDataEntityType entityType, RaiseEventType type) {
            return select(null, type);
        }

        @Override
        protected IRuleCompariseon getRuleComparison() {
            // Rules run in description order, which is why a runs before b after resume.
            return (a, b) -> a.getDescription().compareTo(b.getDescription());
        }
    }

    /**
     * Builds an enabled rule whose true action is named T and whose false action is named F, so
     * the log shows which branch ran.
     */
    static <T extends AbstractRule> T rule(T rule, String description, RaiseEventType type, String field, String condition) {
        rule.setDescription(description);
        rule.setRET(type.getValue());
        rule.setEnabled(true);
        rule.setDepFldKeys(field);
        rule.setPreCondition(condition);
        rule.setTrueActions(List.of(Map.of("name", "T")));
        rule.setFalseActions(List.of(Map.of("name", "F")));
        return rule;
    }

    final MainEntityType type = EntityMetadataCache.getDataEntityType(getClass().getResource("/entity/bill.xml"));
    final IDataEntityProperty qty = type.findProperty("qty");
    final DynamicObject bill = new DynamicObject(type);

    /**
     * Each call adds a new entry row to the same bill, so rows pile up over a test. index is the
     * row number the event reports, and it is set apart from where the row lands.
     */
    RowDataEntity row(int index, int value) {
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("qty", new BigDecimal(value));
        return new RowDataEntity(index, row);
    }

    RaiseEventSource changed(RowDataEntity... rows) {
        return new RaiseEventSource(RaiseEventType.FieldChanged, qty.getParent(), qty, List.of(rows));
    }

    @Test
    void fieldChangeRunsTheRuleOnItsRows() {
        Container container = new Container();
        container.rules.add(rule(new BR(), "b", RaiseEventType.FieldChanged, "qty", "qty > 1"));
        log.clear();
        // qty > 1 is false for row 0 (qty 1) and true for row 1 (qty 5). The rule therefore runs T
        // on one row and F on one row, logged as bT1@1 then bF1@1.
        container.raise(changed(row(0, 1), row(1, 5)), new Context());
        assertEquals(List.of("bT1@1", "bF1@1"), log);
    }

    @Test
    void nestedEventsRunOnceInRuleOrderWhenTheOutermostResumes() {
        Container container = new Container();
        container.rules.add(rule(new BR(), "b", RaiseEventType.FieldChanged, "qty", "qty > 1"));
        container.rules.add(rule(new BR(), "a", RaiseEventType.Initialized, null, ""));
        Context context = new Context();
        RequestContext.getOrCreate();
        log.clear();
        // While suspended, the three raises are only held, so the log stays empty until resume.
        container.suspend();
        container.raise(changed(row(0, 1)), context);
        container.raise(changed(row(0, 5), row(1, 7)), context);
        container.raise(new RaiseEventSource(RaiseEventType.Initialized, qty.getParent(), null, List.of(row(2, 0))), context);
        assertTrue(log.isEmpty());
        // On resume, rule a runs before b. b's raises come out as one run over two rows, and no bF
        // entry appears, so the later row 0 with qty 5 took the place of the earlier row 0 with
        // qty 1. Both entries carry flag 3, where a direct raise logged 1.
        container.resume(context);
        assertEquals(List.of("aT1@3", "bT2@3"), log);
    }

    @Test
    void rulesTriggeringEachOtherStopAtTheTaskCapAndTheBatchIsDropped() {
        Container container = new Container();
        Context context = new Context();
        int[] runs = { 0 };
        // The rule raises the same event again from inside its own execute, so each run nests one
        // more raise until the container stops the chain.
        container.rules.add(rule(new AbstractRule() {
            @Override
            public void execute(RuleExecuteContext executeContext) {
                if (++runs[0] < 20000) {
                    container.raise(changed(row(0, 1)), context);
                }
            }
        }, "loop", RaiseEventType.FieldChanged, "qty", null));
        // The container cuts the chain with KDBizException after 10000 runs, well below the rule's
        // own limit of 20000.
        assertThrows(KDBizException.class, () -> container.raise(changed(row(0, 1)), context));
        assertEquals(10000, runs[0]);
        // With runs moved past 20000 the rule stops re-raising. A fresh raise then runs exactly
        // once, so the aborted batch left nothing behind to run again.
        runs[0] = 20000;
        container.raise(changed(row(0, 1)), context);
        assertEquals(20001, runs[0]);
    }
}
