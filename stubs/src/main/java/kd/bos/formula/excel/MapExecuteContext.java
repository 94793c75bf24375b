/*
 * Stand-in for the formula engine's MapExecuteContext: the values of an expression's variables,
 * by name.
 */
package kd.bos.formula.excel;

import java.util.HashMap;
import java.util.Map;

public class MapExecuteContext {
    private final Map<String, Object> values = new HashMap<>();

    public void putValue(String name, Object value) {
        values.put(name, value);
    }

    /** The value of the variable; a variable that was never put is an error. */
    public Object getValue(String name) {
        if (!values.containsKey(name)) {
            throw new IllegalArgumentException("Unknown variable: " + name);
        }
        return values.get(name);
    }
}
