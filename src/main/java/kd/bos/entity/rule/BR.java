/*
 * A business rule: its precondition is evaluated on each of the task's rows (a blank one holds, a
 * result other than false counts as holding), then each true action runs on the rows where it
 * held and each false action on the others, through the context.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

public class BR extends AbstractRule
{
	@Override
	public void execute(RuleExecuteContext executeContext)
	{
		List<RowDataEntity> trueRows = new ArrayList<>();
		List<RowDataEntity> falseRows = new ArrayList<>();
		BOSExpression expr = new BOSExpression(getPreCondition());
		if (expr.isError())
		{
			throw new KDBizException(BosErrorCode.bOS, String.format(ResManager.loadKDString("业务规则%1$s的前置条件(%2$s)有误：%3$s",
				"BR_0", "bos-entity-metadata", new Object[0]), getDescription(), getPreCondition(), expr.getErrMessage()));
		}
		for (RowDataEntity row : executeContext._dataEntities)
		{
			Object result = null;
			if (StringUtils.isNotBlank(getPreCondition()))
			{
				IDataEntityType type = row.getDataEntity().getDataEntityType();
				IDataEntityType root = type;
				while (root.getParent() != null)
				{
					root = root.getParent();
				}
				RowDataModel rowModel = new RowDataModel(type.getName(), root instanceof MainEntityType ? (MainEntityType) root : null);
				rowModel.setRowContext(row.getDataEntity(), row.getRowIndex());
				result = CalcExprParser.getExpressionValue(expr, new BOSExpressionContext(rowModel), FunctionManage.get());
			}
			(Boolean.FALSE.equals(result) ? falseRows : trueRows).add(row);
		}
		runActions(executeContext, getTrueActions(), trueRows);
		runActions(executeContext, getFalseActions(), falseRows);
	}

	private void runActions(RuleExecuteContext executeContext, List<Map<String, Object>> actions, List<RowDataEntity> rows)
	{
		if (actions == null || rows.isEmpty())
		{
			return;
		}
		for (Map<String, Object> action : actions)
		{
			executeContext.executeAction(this, action, rows);
		}
	}
}
