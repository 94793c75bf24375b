/*
 * Stand-in for the data-entity layer's OperateOption: the named option values an operation runs
 * with, as text.
 */
package kd.bos.dataentity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OperateOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, String> variables = new HashMap<>();

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    /** The value of the option; an option that is not set fails. */
    public String getVariableValue(String name) {
        if (!variables.containsKey(name)) {
            throw new IllegalArgumentException("option " + name + " is not set");
        }
        return variables.get(name);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.containsKey(name) ? variables.get(name) : defaultValue;
    }

    /** Puts the option's value into value and tells whether the option is set. */
    public boolean tryGetVariableValue(String name, RefObject<String> value) {
        if (!variables.containsKey(name)) {
            return false;
        }
        value.argvalue = variables.get(name);
        return true;
    }
}
