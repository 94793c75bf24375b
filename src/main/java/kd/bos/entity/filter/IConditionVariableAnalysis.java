/*
 * A condition variable routine, named by the class name of a compare type (for example "current
 * user's departments" or "this week"). It reads the row and services from the context and writes
 * back a QFilter with its SQL text and parameters, or a script.
 */
package kd.bos.entity.filter;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IConditionVariableAnalysis {

    void getVariableFilter(ConditionVariableContext ctx);

    void getScriptFilter(ConditionVariableContext ctx);
}
