/*
 * A rule of an entity: where it comes from, its description, the events it runs at (RET flags),
 * whether it is enabled, its precondition, the fields it depends on and the actions it takes when
 * the precondition holds or fails. Each action is a map naming the action's class and settings.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractRule
{
	private String source;
	private String description;
	private int RET;
	private boolean enabled;
	private String preCondition;
	private String depFldKeys;
	private List<Map<String, Object>> trueActions = new ArrayList<>();
	private List<Map<String, Object>> falseActions = new ArrayList<>();

	public abstract void execute(RuleExecuteContext executeContext);

	public String getSource()
	{
		return source;
	}

	public void setSource(String source)
	{
		this.source = source;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getRET()
	{
		return RET;
	}

	public void setRET(int RET)
	{
		this.RET = RET;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getPreCondition()
	{
		return preCondition;
	}

	public void setPreCondition(String preCondition)
	{
		this.preCondition = preCondition;
	}

	public String getDepFldKeys()
	{
		return depFldKeys;
	}

	public void setDepFldKeys(String depFldKeys)
	{
		this.depFldKeys = depFldKeys;
	}

	public List<Map<String, Object>> getTrueActions()
	{
		return trueActions;
	}

	public void setTrueActions(List<Map<String, Object>> trueActions)
	{
		this.trueActions = trueActions;
	}

	public List<Map<String, Object>> getFalseActions()
	{
		return falseActions;
	}

	public void setFalseActions(List<Map<String, Object>> falseActions)
	{
		this.falseActions = falseActions;
	}
}
