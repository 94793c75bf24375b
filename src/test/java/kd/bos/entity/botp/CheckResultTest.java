/*
 * Checks how CheckResult gathers messages and decides pass or fail. A warning alone leaves a
 * result passing, while an error merged in from another result fails it. Messages sort by their
 * check-point paths, and formula and plugin checks add their own messages. Check points are
 * chained through a parent argument, with null for the root, and each test compares the messages'
 * toString output.
 */
package kd.bos.entity.botp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

class CheckResultTest {

    @Test
    void onlyAnErrorFailsTheMergedResult() {
        CheckPoint rule = new CheckPoint(null, "rule");
        CheckResult result = new CheckResult();
        result.addMessage(rule, "checked");
        // The warning is added straight to the list with no check point, so its toString has no
        // "name: " prefix, only the text and a type suffix in parentheses.
        result.getMessages().add(new CheckMessage(null, CheckMessageType.Warn, "no plugin class"));
        // Still passing: neither message is an error, and "rule: checked" shows that addMessage
        // adds one without a type suffix.
        assertTrue(result.isPass());

        CheckResult formulas = new CheckResult();
        formulas.addErrorMessage(new CheckPoint(rule, "amount"), "unknown x");
        // merge appends the other result's messages after the existing ones, as the expected order
        // shows, and its single error fails the whole result.
        result.merge(formulas);
        assertFalse(result.isPass());
        // A message shows only its own check point's name ("amount"), not the parent path through
        // "rule".
        assertEquals(List.of("rule: checked", "no plugin class (警告)", "amount: unknown x (错误)"),
                result.getMessages().stream().map(CheckMessage::toString).collect(Collectors.toList()));
    }

    @Test
    void messagesSortByTheirCheckPointPaths() {
        CheckPoint rule = new CheckPoint(null, "rule");
        CheckPoint first = new CheckPoint(rule, "first");
        CheckPoint second = new CheckPoint(rule, "second");
        CheckPoint firstA = new CheckPoint(first, "a");
        CheckPoint firstB = new CheckPoint(first, "b");
        CheckResult result = new CheckResult();
        // The points are added out of order, so only sortMessage can produce the expected order.
        for (CheckPoint point : new CheckPoint[] { second, firstB, first, firstA, rule }) {
            result.addMessage(point, "m");
        }
        // Sorting is by path, with a parent ahead of its children and siblings in name order:
        // rule, rule.first, rule.first.a, rule.first.b, rule.second.
        result.sortMessage();
        assertEquals(List.of("rule: m", "first: m", "a: m", "b: m", "second: m"),
                result.getMessages().stream().map(CheckMessage::toString).collect(Collectors.toList()));
    }

    @Test
    void formulasReportEachUnknownVariableAndPluginsNeedAClassOrScript() {
        MainEntityType bill = EntityMetadataCache.getDataEntityType(getClass().getResource("/entity/bill.xml"));
        CheckPoint rule = new CheckPoint(null, "rule");
        CheckResult result = new CheckResult();
        CRFormula formula = new CRFormula();
        // billno and entryentity.qty exist on the bill, so only price and tax are unknown, and
        // each unknown variable gives its own error message.
        formula.setExpression("billno & entryentity.qty * price + tax");
        formula.check(bill, rule, result);
        // A formula with no expression adds no message, which is why the list holds exactly two
        // entries.
        new CRFormula().check(bill, rule, result);
        assertEquals(List.of("rule: 表达式billno & entryentity.qty * price + tax，包含了未知变量price (错误)",
                "rule: 表达式billno & entryentity.qty * price + tax，包含了未知变量tax (错误)"),
                result.getMessages().stream().map(CheckMessage::toString).collect(Collectors.toList()));

        CheckResult plugins = new CheckResult();
        CRPlugin plugin = new CRPlugin();
        // A plugin with neither a class name nor a script id gets a warning, not an error.
        plugin.check(rule, plugins);
        assertEquals(CheckMessageType.Warn, plugins.getMessages().get(0).getMsgType());
        // With a script id, and then with a class name, the check adds nothing, so the count stays
        // at 1 and the lone warning keeps the result passing.
        plugin.setScriptId("s1");
        plugin.check(rule, plugins);
        plugin.setScriptId(null);
        plugin.setClassName("a.Plugin");
        plugin.check(rule, plugins);
        assertEquals(1, plugins.getMessages().size());
        assertTrue(plugins.isPass());
    }
}
