/*
 * An event method as a listener is called with it: the method's name, its parameter types and, for
 * events that offer variables, the event itself.
 */
package kd.bos.entity.plugin.manager;

public class EventMethod {

    private final String methodName;
    private final IConditionEvent conditionEvent;
    private final Class<?>[] parameterTypes;

    private EventMethod(String methodName, IConditionEvent conditionEvent, Class<?>[] parameterTypes) {
        this.methodName = methodName;
        this.conditionEvent = conditionEvent;
        this.parameterTypes = parameterTypes;
    }

    public static EventMethod create(String methodName, IConditionEvent conditionEvent, Class<?>... parameterTypes) {
        return new EventMethod(methodName, conditionEvent, parameterTypes);
    }

    public String getMethodName() {
        return methodName;
    }

    public IConditionEvent getConditionEvent() {
        return conditionEvent;
    }

    public Class<?>[] getParameterTypes() {
        return parameterTypes;
    }
}
