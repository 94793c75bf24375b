/*
 * Collects the rule tasks that data-model events trigger and runs them in batches. raise wraps
 * each event in suspend and resume. suspend raises a nesting counter and creates the shared task
 * collection if it is missing. The on-event handlers gather matching rules from the abstract
 * lookup methods, map them to rows and add them to that collection. resume runs the queued tasks
 * only when the outermost level closes, so nested suspend/resume pairs gather tasks from several
 * events into one pass. The collection is then discarded. Subclasses supply the rule lookups, the
 * model and the ordering that the task collection uses.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.rule.kflow.KR;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.service.ServiceSvcFactory;

public abstract class RuleContainer<T extends RuleExecuteContext>
{

	/**
	 * Tasks queued since the outermost suspend. setMaxTaskCount creates it, and it is set to null
	 * after the outermost resume either runs it or fails.
	 */
	private TaskCollection _suspendTasks;
	/**
	 * Nesting depth of suspend calls. Each resume decrements it, and only the resume seen at depth
	 * 1 executes the queue.
	 */
	private int _initLevel;
	private static final Log log = LogFactory.getLog(RuleContainer.class);

	protected IDataModel getModel()
	{
		return null;
	}

	/**
	 * Suspends before dispatching so the event's tasks join any batch already open. The finally
	 * block resumes even when the event type is unsupported or a handler throws, which keeps
	 * _initLevel balanced.
	 */
	public void raise(RaiseEventSource arg, T executeContext)
	{
		if(arg == null)
		{
			throw new IllegalArgumentException("arg");
		}

		try
		{
			suspend();
			TaskCollection taskContext = _suspendTasks;
			taskContext.addRaiseEventSource(arg);
			// FieldChanged and AfterFieldChanged share one handler, and so do ItemAdded, ItemReset
			// and AfterAdded.
			if(arg.getRaiseEventType() == RaiseEventType.FieldChanged || arg.getRaiseEventType() == RaiseEventType.AfterFieldChanged)
			{
				onFieldChanged(arg, taskContext);
			}
			else if(arg.getRaiseEventType() == RaiseEventType.Initialized)
			{
				onInitialized(arg, taskContext);
			}
			else if(arg.getRaiseEventType() == RaiseEventType.ItemAdded || arg.getRaiseEventType() == RaiseEventType.ItemReset || arg.getRaiseEventType() == RaiseEventType.AfterAdded)
			{
				onItemAddedOrItemReset(arg, taskContext);
			}
			else if(arg.getRaiseEventType() == RaiseEventType.Reset)
			{
				onReset(arg, taskContext);
			}
			else if(arg.getRaiseEventType() == RaiseEventType.ItemRemoved)
			{
				onItemRemoved(arg, taskContext);
			}
			else
			{
				throw new UnsupportedOperationException(arg.getRaiseEventType().toString());
			}
		}
		finally
		{
			resume(executeContext);
		}
	}

	private void onItemRemoved(RaiseEventSource arg, TaskCollection taskContext)
	{
	}

	private void onReset(RaiseEventSource arg, TaskCollection taskContext)
	{

	}

	/**
	 * Combines the entity, child-entity and field rules for the event's entity type, lets the
	 * subclass reshape the row list, then maps each rule to its rows. The entity and child lists
	 * may be null. The field list must not be null, because its size is read directly.
	 */
	protected void onItemAddedOrItemReset(RaiseEventSource arg, TaskCollection taskContext)
	{
		List<AbstractRule> rules = new ArrayList<AbstractRule>();

		List<AbstractRule> entityRules = getEntityDependencyRules(arg.getDataEntityType(), arg.getRaiseEventType());
		if(entityRules != null)
		{
			rules.addAll(entityRules);
		}

		List<AbstractRule> childEntityRules = getChildEntityDependencyRules(arg.getDataEntityType(), arg.getRaiseEventType());
		if(childEntityRules != null)
		{
			rules.addAll(childEntityRules);
		}

		List<AbstractRule> fieldRules = getFieldDependencyRulesByEntityType(arg.getDataEntityType(), arg.getRaiseEventType());
		if(fieldRules.size() != 0)
		{
			rules.addAll(fieldRules);
		}

		List<RowDataEntity> eventDataEntities = rebuildRowDataEntities(arg.getRaiseEventType(), rules, arg.getDataEntityType(), arg.getDataEntities());
		taskContext.addAll(RuleUtils.mapingRulesDataEntites(getModel(), arg.getRaiseEventType(), rules, arg.getDataEntityType(), eventDataEntities));
	}

	/**
	 * Takes entity rules from the first row whose entity is a main or entry type, then stops. A
	 * main row uses the event's entity type, and an entry row uses that row's own type. Rows of
	 * other types are passed over until one matches.
	 */
	protected void onInitialized(RaiseEventSource arg, TaskCollection taskContext)
	{
		List<AbstractRule> rules = new ArrayList<AbstractRule>();

		for(RowDataEntity row : arg.getDataEntities())
		{
			if(row.getDataEntity().getDataEntityType() instanceof MainEntityType)
			{
				List<AbstractRule> entryRules = getEntityDependencyRules(arg.getDataEntityType(), arg.getRaiseEventType());
				if(entryRules != null)
				{
					rules.addAll(entryRules);
				}
				break;
			}
			else if(row.getDataEntity().getDataEntityType() instanceof EntryType)
			{
				List<AbstractRule> entryRules = getEntityDependencyRules(row.getDataEntity().getDataEntityType(), arg.getRaiseEventType());
				if(entryRules != null)
				{
					rules.addAll(entryRules);
				}
				break;
			}
		}

		List<AbstractRule> fieldRules = getFieldDependencyRulesByEntityType(arg.getDataEntityType(), arg.getRaiseEventType());

		if(fieldRules.size() != 0)
		{
			rules.addAll(fieldRules);
		}

		List<RowDataEntity> eventDataEntities = new ArrayList<RowDataEntity>();
		eventDataEntities.addAll(arg.getDataEntities());
		taskContext.addAll(RuleUtils.mapingRulesDataEntites(getModel(), arg.getRaiseEventType(), rules, arg.getDataEntityType(), eventDataEntities));
	}

	/**
	 * Looks up rules by the changed property and maps rows against the property's parent entity
	 * type. When no rule depends on the property, nothing is queued.
	 */
	protected void onFieldChanged(RaiseEventSource arg, TaskCollection taskContext)
	{
		if(arg.getProperty() == null)
		{
			throw new IllegalArgumentException("arg.getProperty is null");
		}
		if(arg.getDataEntities() == null)
		{
			throw new IllegalArgumentException("arg.DataEntity is null");
		}
		List<AbstractRule> rules = new ArrayList<AbstractRule>();
		List<AbstractRule> fieldRule = getFieldDependencyRules(arg.getProperty(), arg.getRaiseEventType());
		rules.addAll(fieldRule);

		if(rules.size() == 0)
			return;
		List<RowDataEntity> eventDataEntities = rebuildRowDataEntities(arg.getRaiseEventType(), rules, arg.getProperty().getParent(), arg.getDataEntities());
		taskContext.addAll(RuleUtils.mapingRulesDataEntites(getModel(), arg.getRaiseEventType(), rules, arg.getProperty().getParent(), eventDataEntities));
	}

	protected abstract List<AbstractRule> getFieldDependencyRules(IDataEntityProperty property, RaiseEventType raiseEventType);

	protected abstract List<AbstractRule> getFieldDependencyRulesByEntityType(IDataEntityType entityType, RaiseEventType raiseEventType);

	protected abstract List<AbstractRule> getEntityDependencyRules(IDataEntityType entityType, RaiseEventType raiseEventType);

	/**
	 * By default no child-entity rules are added.
	 */
	protected List<AbstractRule> getChildEntityDependencyRules(IDataEntityType entity, RaiseEventType raiseEventType)
	{
		return new ArrayList<AbstractRule>();
	}

	/**
	 * By default every event row is kept and returned in a new list, so callers may change the
	 * list without touching the event's own list.
	 */
	protected List<RowDataEntity> rebuildRowDataEntities(RaiseEventType raiseEventType, List<AbstractRule> rules, IDataEntityType eventTable, List<RowDataEntity> eventDataEntities)
	{
		List<RowDataEntity> dataEntities = new ArrayList<>();
		dataEntities.addAll(eventDataEntities);
		return dataEntities;
	}

	/**
	 * Only the resume that matches the outermost suspend runs the queue. It puts the collected
	 * event sources and their combined type flag on the context, executes the tasks, then clears
	 * both. Inner resumes only decrement the level. On failure, the queue and the context's
	 * sources are cleared before the exception is rethrown.
	 */
	public void resume(T executeContext)
	{
		try
		{
			if(_initLevel == 1 && _suspendTasks != null)
			{
				if(_suspendTasks.size() > 0)
				{
					executeContext._raiseEventSources = _suspendTasks.getRaiseEventSources();
					executeContext._raiseEventTypeFlag = getRaiseEventTypeFlag(executeContext._raiseEventSources);
					execute(executeContext, this._suspendTasks);
				}
				executeContext._raiseEventSources = null;
				_suspendTasks.clear();
				_suspendTasks = null;
			}
		}
		catch(KDBizException bizexp)
		{
			doFailRecoder(executeContext, bizexp);
			throw bizexp;
		}
		catch(Exception exp)
		{
			doFailRecoder(executeContext, exp);
			throw exp;
		}
		finally
		{
			_initLevel--;
		}
	}

	/**
	 * Drops the pending tasks and the context's event sources so that the next suspend starts an
	 * empty batch.
	 */
	private void doFailRecoder(T executeContext, Exception exp)
	{
		if(executeContext != null)
		{
			executeContext._raiseEventSources = null;
		}
		if(_suspendTasks != null)
		{
			_suspendTasks.clear();
			_suspendTasks = null;
		}
	}

	/**
	 * ORs the numeric values of every collected event type into one flag. For example, values 2
	 * and 8 give 10. A null list yields 0.
	 */
	private int getRaiseEventTypeFlag(List<RaiseEventSource> args)
	{
		int eventType = 0;
		if(args != null)
		{
			for(RaiseEventSource eventSource : args)
			{
				eventType |= (eventSource.getRaiseEventType().getValue());
			}

		}
		return eventType;
	}

	/**
	 * Drains the queue one task at a time through the RefObject out-parameter. Each rule sees only
	 * its own rows through executeContext._dataEntities, which is reset after the rule runs.
	 */
	private void execute(T executeContext, TaskCollection tasks)
	{
		RefObject<RuleDataEntities> task = new RefObject<RuleDataEntities>(null);
		while(tasks.dequeue(task))
		{
			if(task.argvalue.DataEntities == null)
				continue;
			executeContext._dataEntities = task.argvalue.DataEntities;
			if(task.argvalue.Rule instanceof KR)
			{
				KR kr = (KR) task.argvalue.Rule;
				// KR rules are also recorded in the context map under "kRules", with the map and
				// the list created on first use. They then execute like any other rule.
				Map<String, Object> contextObj = executeContext.getContextObj();
				if(contextObj == null)
				{
					contextObj = new HashMap<>(16);
					executeContext.setContextObj(contextObj);
				}
				List<KR> kRules = (List<KR>) contextObj.get("kRules");
				if(kRules == null)
				{
					kRules = new ArrayList<>(10);
					contextObj.put("kRules", kRules);
				}
				kRules.add(kr);
			}
			if(task.argvalue.Rule instanceof BR)
			{
				// For BR rules, the rule's description, precondition and true and false actions
				// are logged when the form's bill parameter has a printrulelog property set to
				// true.
				IParameterReaderService service = (IParameterReaderService) ServiceSvcFactory.getService(IParameterReaderService.class);
				IDataModel model = getModel();
				if(model != null && service != null)
				{
					BR rule = (BR) task.argvalue.Rule;
					MainEntityType entityType = model.getDataEntityType();
					if(entityType != null)
					{
						String formId = entityType.getName();
						DynamicObject billParamObj = service.getBillParameter(formId);
						if(billParamObj != null && billParamObj.getDataEntityType().getProperties().containsKey("printrulelog"))
						{
							boolean isprintrule = billParamObj.getBoolean("printrulelog");
							if(isprintrule)
								log.info("单据编码：{} 规则描述：{} 前置条件规则：{} 条件成立时执行的规则动作集合：{} 条件不成立时执行的规则动作集合：{}",formId, rule.getDescription(), rule.getPreCondition(), rule.getTrueActions(),
										rule.getFalseActions()

								);
						}
					}
				}
			}

			task.argvalue.Rule.execute(executeContext);
			executeContext._dataEntities = null;
		}
	}

	private String buildErrContext(T executeContext)
	{
		return null;
	}

	public void suspend()
	{
		suspend(0);
	}

	/**
	 * dataSize sizes the task limit for this batch. suspend() passes 0, which never lowers an
	 * existing limit.
	 */
	public void suspend(long dataSize)
	{
		_initLevel++;
		setMaxTaskCount(dataSize);
	}

	/**
	 * The cap is 100 tasks per data item and only ever grows. For example, dataSize 50 gives 5000,
	 * which is applied only if the current maximum is below 5000.
	 */
	public void setMaxTaskCount(long dataSize)
	{
		if(_suspendTasks == null)
		{
			_suspendTasks = new TaskCollection(getRuleComparison());
		}
		int constant = 100;
		if(Long.compare(dataSize * constant, _suspendTasks.get_maxTaskCount()) > 0)
		{
			_suspendTasks.set_maxTaskCount(dataSize * constant);
		}
	}

	protected abstract IRuleCompariseon getRuleComparison();

}
