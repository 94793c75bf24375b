/*
 * Pairs rules with the rows an event concerns: every enabled rule gets its own copy of the rows.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

class RuleUtils
{
	private RuleUtils()
	{
	}

	static List<RuleDataEntities> mapingRulesDataEntites(IDataModel model, RaiseEventType raiseEventType,
			List<AbstractRule> rules, IDataEntityType entityType, List<RowDataEntity> dataEntities)
	{
		List<RuleDataEntities> result = new ArrayList<>(rules.size());
		for (AbstractRule rule : rules)
		{
			if (!rule.isEnabled() || dataEntities == null || dataEntities.isEmpty())
			{
				continue;
			}
			RuleDataEntities task = new RuleDataEntities();
			task.Rule = rule;
			task.DataEntities = new ArrayList<>(dataEntities);
			result.add(task);
		}
		return result;
	}
}
