/*
 * The data-providing side of a data model (IDataModel extends it). Models are handed in by the
 * form runtime, and nothing in this module calls a member through this type, so it declares none.
 */
package kd.bos.entity.datamodel;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IDataProvider {
}
