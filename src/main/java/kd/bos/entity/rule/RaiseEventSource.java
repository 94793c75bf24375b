/*
 * One data-model event that may trigger rules: its type, the entity type it happened on, the
 * changed property (for field changes) and the rows concerned.
 */
package kd.bos.entity.rule;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;

public class RaiseEventSource
{
	private final RaiseEventType raiseEventType;
	private final IDataEntityType dataEntityType;
	private final IDataEntityProperty property;
	private final List<RowDataEntity> dataEntities;

	public RaiseEventSource(RaiseEventType raiseEventType, IDataEntityType dataEntityType, IDataEntityProperty property,
			List<RowDataEntity> dataEntities)
	{
		this.raiseEventType = raiseEventType;
		this.dataEntityType = dataEntityType;
		this.property = property;
		this.dataEntities = dataEntities;
	}

	public RaiseEventType getRaiseEventType()
	{
		return raiseEventType;
	}

	public IDataEntityType getDataEntityType()
	{
		return dataEntityType;
	}

	public IDataEntityProperty getProperty()
	{
		return property;
	}

	public List<RowDataEntity> getDataEntities()
	{
		return dataEntities;
	}
}
