/*
 * The data-providing side of a data model (IDataModel extends it): loads referenced records by
 * their keys. Models are handed in by the form runtime.
 */
package kd.bos.entity.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IDataProvider {

	/** The records of the given type with the given keys, by key. */
	Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType type, Object[] pks);
}
