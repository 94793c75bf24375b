/*
 * The rule tasks queued during one suspend/resume batch, with the events that queued them. A rule
 * is queued once: rows queued again for it are merged into its task. Tasks run in the order the
 * rule comparison gives, and in queueing order among equals. Running more tasks than the limit
 * stops the batch with an error, so that rules that keep triggering each other cannot loop
 * forever.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public class TaskCollection
{
	private final IRuleCompariseon comparison;
	private final List<RuleDataEntities> tasks = new ArrayList<>();
	private final List<RaiseEventSource> raiseEventSources = new ArrayList<>();
	private long _maxTaskCount = 10000;
	private long dequeued;

	public TaskCollection(IRuleCompariseon comparison)
	{
		this.comparison = comparison;
	}

	public void addRaiseEventSource(RaiseEventSource source)
	{
		raiseEventSources.add(source);
	}

	public List<RaiseEventSource> getRaiseEventSources()
	{
		return raiseEventSources;
	}

	public void addAll(Collection<RuleDataEntities> ruleDataEntities)
	{
		for (RuleDataEntities task : ruleDataEntities)
		{
			RuleDataEntities queued = null;
			for (RuleDataEntities t : tasks)
			{
				if (t.Rule == task.Rule)
				{
					queued = t;
					break;
				}
			}
			if (queued != null)
			{
				queued.addAll(task);
				continue;
			}
			int index = tasks.size();
			while (comparison != null && index > 0 && comparison.compare(tasks.get(index - 1).Rule, task.Rule) > 0)
			{
				index--;
			}
			tasks.add(index, task);
		}
	}

	/** Takes the next task into task.argvalue; false when none is left. */
	public boolean dequeue(RefObject<RuleDataEntities> task)
	{
		if (tasks.isEmpty())
		{
			task.argvalue = null;
			return false;
		}
		if (++dequeued > _maxTaskCount)
		{
			throw new KDBizException(String.format(ResManager.loadKDString("规则执行次数超过了%s次，可能存在循环触发的规则。",
					"TaskCollection_0", "bos-entity-metadata"), _maxTaskCount));
		}
		task.argvalue = tasks.remove(0);
		return true;
	}

	public int size()
	{
		return tasks.size();
	}

	public void clear()
	{
		tasks.clear();
		raiseEventSources.clear();
		dequeued = 0;
	}

	public long get_maxTaskCount()
	{
		return _maxTaskCount;
	}

	public void set_maxTaskCount(long maxTaskCount)
	{
		this._maxTaskCount = maxTaskCount;
	}
}
