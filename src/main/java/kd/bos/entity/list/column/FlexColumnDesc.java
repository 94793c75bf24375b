/*
 * Column for a flex property. Its value is read by the FlexProp held as fieldProp. The column also
 * carries the key of a base property and a flag for expanding that property.
 */
package kd.bos.entity.list.column;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FlexProp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FlexColumnDesc extends ColumnDesc {
	String basePropKey;
	private boolean expandBaseProp;

	public String getBasePropKey() {
		return this.basePropKey;
	}

	public boolean isExpandBaseProp() {
		return this.expandBaseProp;
	}

	public void setExpandBaseProp(boolean expandBaseProp) {
		this.expandBaseProp = expandBaseProp;
	}

	public FlexColumnDesc(String key, IDataEntityProperty srcFieldProp, IDataEntityProperty fieldProp, String basePropKey) {
		super(key, srcFieldProp, fieldProp);
		this.basePropKey = basePropKey;
	}

	@Override
	public Object getValue(DynamicObject o) {
		// fieldProp must be a FlexProp, or the cast fails.
		FlexProp flexProp = (FlexProp) this.fieldProp;
		return flexProp.getValue(o);
	}
}
