/*
 * Pairs one rule with the rows it applies to and merges further rows into that set without
 * repeating a row position. A row is identified by its parent row index plus its row index. A
 * repeated position updates the stored row's data entity instead of adding a new row. When the set
 * grows past a configured limit, the capacity limiter is invoked.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.capacity.limiter.CapacityLimiter;
import kd.bos.capacity.limiter.CapacityScene;
import kd.bos.config.RateLimiterConfiguration;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.RowDataEntity;

public class RuleDataEntities
{
	/**
	 * 规则
	 */
	public AbstractRule Rule;

	/**
	 * 数据行
	 */
	public List<RowDataEntity> DataEntities;

	/**
	 * A null or empty argument leaves this object unchanged. The first non-empty merge copies the
	 * rows as given, without checking them for repeated positions.
	 */
	public void addAll(RuleDataEntities newDataEntities)
	{
		if((newDataEntities == null) || (newDataEntities.DataEntities == null || newDataEntities.DataEntities.size() == 0))
			return;

		if(DataEntities == null)
		{
			DataEntities = new ArrayList<RowDataEntity>(newDataEntities.DataEntities);
		}
		else
		{
			// 按父行号、行号索引已有的数据行
			Map<Integer, Map<Integer, RowDataEntity>> map = new HashMap<Integer, Map<Integer, RowDataEntity>>(1);
			// The index is rebuilt from the current rows on every merge, and rows appended during
			// the loop are added to it too. This lets a position repeated within one argument
			// update the first row instead of adding a second.
			for(RowDataEntity rowDataEntity : DataEntities)
			{
				Map<Integer, RowDataEntity> parentRows = map.get(rowDataEntity.getParentRowIndex());
				if(parentRows == null)
				{
					parentRows = new HashMap<Integer, RowDataEntity>(4);
					map.put(rowDataEntity.getParentRowIndex(), parentRows);
				}
				parentRows.put(rowDataEntity.getRowIndex(), rowDataEntity);
			}

			for(RowDataEntity rowDataEntity : newDataEntities.DataEntities)
			{
				Map<Integer, RowDataEntity> parentRows = map.get(rowDataEntity.getParentRowIndex());
				if(parentRows == null)
				{
					parentRows = new HashMap<Integer, RowDataEntity>(4);
					map.put(rowDataEntity.getParentRowIndex(), parentRows);
				}
				RowDataEntity existRowDataEntity = parentRows.get(rowDataEntity.getRowIndex());
				if(existRowDataEntity == null)
				{
					parentRows.put(rowDataEntity.getRowIndex(), rowDataEntity);
					DataEntities.add(rowDataEntity);

					/**
					 * 对下游接口进行限流
					 *
					 */
					int limitcount = RateLimiterConfiguration.get().getRuleDataEntitiesLimit();
					// Checked after every appended row, so with a limit of 1000 the limiter is
					// called for the 1001st row and for each row after it.
					if((DataEntities.size() > limitcount)){
						String detailResKey = ResManager.getKDString("RuleDataEntities_0", "bos-entity-metadata", new Object[0]);
						String detailResContent = String.format(detailResKey, limitcount);
						//新建一个限流的场景
						CapacityScene scene = new CapacityScene("bos.rule.dataentities.limit", ResManager.loadKDString("规则应用到的目标数据集限流", "RuleDataEntities_1",
								"bos-entity-metadata", new Object[0]), limitcount, true,
								true, true);
						//此次操作会进入限流操作
						CapacityLimiter.limit(scene, DataEntities.size(),"");
					}
				}
				else
				{
					// The existing row keeps its place in the list, and only its data entity is
					// replaced by the newer one.
					existRowDataEntity.setDataEntity(rowDataEntity.getDataEntity());
				}
			}
		}
	}
}
