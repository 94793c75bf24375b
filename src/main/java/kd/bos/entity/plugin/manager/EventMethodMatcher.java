/*
 * Matches the calls of one configured plugin event. The event id gives the method name and,
 * optionally, the parameter types in brackets, each a simple or full class name
 * ("propertyChanged(PropertyChangedArgs)"); without brackets any parameters match. A call matches
 * when the action is OVERRIDE, the name and the listed types agree, and, when a parameter condition
 * is set, the call's event offers every variable of the condition with that value (or one of the
 * values, when the condition lists several).
 */
package kd.bos.entity.plugin.manager;

import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;

public class EventMethodMatcher {

    private final EventMethod eventMethod;
    private final String[] parameterTypeNames;
    private EventAction action;
    private Map<String, Object> paramCondition;

    private EventMethodMatcher(String methodName, String[] parameterTypeNames) {
        this.eventMethod = EventMethod.create(methodName, null);
        this.parameterTypeNames = parameterTypeNames;
    }

    public static EventMethodMatcher createMatcherByEventId(String eventId) {
        int open = eventId.indexOf('(');
        if (open < 0) {
            return new EventMethodMatcher(eventId.trim(), null);
        }
        String params = eventId.substring(open + 1, eventId.lastIndexOf(')')).trim();
        String[] names = params.isEmpty() ? new String[0] : params.split("\\s*,\\s*");
        return new EventMethodMatcher(eventId.substring(0, open).trim(), names);
    }

    public EventMethod getEventMethod() {
        return eventMethod;
    }

    public void setAction(EventAction action) {
        this.action = action;
    }

    @SuppressWarnings("unchecked")
    public void setParamCondition(String paramCondition) {
        this.paramCondition = StringUtils.isBlank(paramCondition) ? null
            : SerializationUtils.fromJsonString(paramCondition, Map.class);
    }

    public boolean match(EventMethod called) {
        if (action != EventAction.OVERRIDE || !eventMethod.getMethodName().equals(called.getMethodName())) {
            return false;
        }
        if (parameterTypeNames != null) {
            Class<?>[] types = called.getParameterTypes();
            if (types.length != parameterTypeNames.length) {
                return false;
            }
            for (int i = 0; i < types.length; i++) {
                if (!parameterTypeNames[i].equals(types[i].getName()) && !parameterTypeNames[i].equals(types[i].getSimpleName())) {
                    return false;
                }
            }
        }
        if (paramCondition == null) {
            return true;
        }
        if (called.getConditionEvent() == null) {
            return false;
        }
        Map<String, Object> vars = called.getConditionEvent().getVarMap();
        for (Map.Entry<String, Object> entry : paramCondition.entrySet()) {
            Object value = vars.get(entry.getKey());
            Object expected = entry.getValue();
            boolean found = expected instanceof Collection
                ? ((Collection<?>) expected).stream().anyMatch(e -> String.valueOf(e).equals(String.valueOf(value)))
                : String.valueOf(expected).equals(String.valueOf(value));
            if (value == null || !found) {
                return false;
            }
        }
        return true;
    }
}
