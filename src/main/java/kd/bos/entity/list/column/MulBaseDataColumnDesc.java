/*
 * Shows a multi-select basedata field as one string. getValue walks the row's collection and
 * resolves each entry's referenced basedata object. It asks the wrapped column description to
 * render that object with this column's format type, list options and user format, then joins the
 * texts with semicolons. Combo columns go through getComboColumnValue instead. getPkObjects
 * collects the ids stored under fbasedataid_id in the source collection.
 */
package kd.bos.entity.list.column;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MulBaseDataColumnDesc extends BaseDataColumnDesc {
	public MulBaseDataColumnDesc(String key, IDataEntityProperty srcfieldProp, IDataEntityProperty fieldProp, AbstractColumnDesc columnDesc) {
		super(key, srcfieldProp, fieldProp, columnDesc);
	}

	/*
	 *   (non-Javadoc)
	 * @the name:getValue
	 * @description :以分号拼接各基础资料的显示值
	 * @param dr - 数据行动态实体类
	 * @return Object
	 */
	@Override
	public Object getValue(DynamicObject dr) {
		DynamicObjectCollection value = null;
		if (this.fieldProp != null)
			value = (DynamicObjectCollection) this.fieldProp.getValueFast(dr);
		if (value == null) {
			return null;
		}

		List<String> displayValue = new ArrayList<String>();
		for(DynamicObject dynamicObject:value){
			// The settings are copied onto the inner column before each use, because that single
			// instance renders every entry.
			this.columnDesc.setFormaType(this.getFormaType());
			this.columnDesc.setListUserOption(this.getListUserOption());
			this.columnDesc.setUserFormat(this.getUserFormatObject());

			DynamicObject refDynamicObject = (DynamicObject) ((MulBasedataProp) fieldProp).getRefBaseProp().getValue(dynamicObject);
			// Entries without a referenced object are skipped, so they add no empty segment.
			if (refDynamicObject == null) {
				continue;
			}

			Object columnValue = this.columnDesc.getValue(refDynamicObject);
			if (columnValue != null) {
				// Each column kind returns a different shape. Number and date-time columns give a
				// formatted and raw pair, and only a non-null formatted part is added. Time
				// columns may give an array or a plain value.
				if (this.columnDesc instanceof NumberColumnDesc) {
					if(((Object[]) columnValue)[0] != null)
						displayValue.add(((Object[]) columnValue)[0].toString());
				}else if (this.columnDesc instanceof DateTimeColumnDesc) {
					if(((Object[]) columnValue)[0] != null)
						displayValue.add(((Object[]) columnValue)[0].toString());
				}else if (this.columnDesc instanceof TimeColumnDesc) {
					if(columnValue instanceof Object[]) {
						if(((Object[]) columnValue)[0] != null)
							displayValue.add(((Object[]) columnValue)[0].toString());
					}else {
						displayValue.add(columnValue.toString());
					}
				}else
					displayValue.add(columnValue.toString());
			}
		}

		if (!CollectionUtils.isEmpty(displayValue) && columnDesc instanceof ComboColumnDesc) {
			return getComboColumnValue(displayValue);
		}

		return String.join(";", displayValue);
	}

	@Override
	List<Object> getPkObjects(DynamicObject dr) {
		DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection) dr
				.get(this.srcFieldProp.getName());
		// A null collection gives an empty list.
		List<Object> pkObjects = new ArrayList<Object>(dynamicObjectCollection == null ? 0 : dynamicObjectCollection.size());
		if (dynamicObjectCollection != null) {
			for(DynamicObject o: dynamicObjectCollection){
				pkObjects.add(o.get("fbasedataid_id"));
			}
		}
		return pkObjects;
	}

	private String getComboColumnValue(List<String> displayValue) {
		// Multi-select combos are joined as they are. Other combos wrap each value in commas, so
		// the list a, b becomes ,a,;,b,.
		if(((ComboColumnDesc)this.columnDesc).getComboProp() instanceof MulComboProp) {
			return String.join(";", displayValue);	
		}
		// 每个值前后加逗号再拼接
		List<String> tempDisplayValue = new ArrayList<String>(displayValue.size());
		for(String value : displayValue) {
			StringBuilder valueBuilder = new StringBuilder();
			valueBuilder.append(",").append(value).append(",");
			tempDisplayValue.add(valueBuilder.toString());
		}
		return String.join(";", tempDisplayValue);
	}
}
