/*
 * What a rule runs with. RuleContainer fills the event sources and their event types OR-ed into
 * one flag (of RaiseEventType values) before a batch of tasks, and the rows of the task being run;
 * a map carries objects between rules (such as the workflow rules met, under "kRules"). The
 * actions a rule takes are carried out by executeAction, which the form runtime's context
 * overrides; here it does nothing.
 */
package kd.bos.entity.rule;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.RowDataEntity;

public class RuleExecuteContext
{
	List<RaiseEventSource> _raiseEventSources;

	int _raiseEventTypeFlag;

	List<RowDataEntity> _dataEntities;

	private Map<String, Object> contextObj;

	public Map<String, Object> getContextObj()
	{
		return contextObj;
	}

	public void setContextObj(Map<String, Object> contextObj)
	{
		this.contextObj = contextObj;
	}

	/**
	 * Carries out one action of a rule (a map naming the action's class and its settings) on the
	 * rows whose condition chose it.
	 */
	protected void executeAction(AbstractRule rule, Map<String, Object> action, List<RowDataEntity> rows)
	{
	}
}
