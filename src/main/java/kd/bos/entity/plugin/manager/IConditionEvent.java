/*
 * An event whose variables (named as its ResolveKey says) a plugin event condition can test, so
 * that a plugin's handling of the event can be switched off for some entries or fields only.
 */
package kd.bos.entity.plugin.manager;

import java.util.Map;

public interface IConditionEvent {

    Map<String, Object> getVarMap();
}
