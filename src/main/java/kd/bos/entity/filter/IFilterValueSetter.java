/*
 * Supplies the values of a simple filter row to FilterBuilder: the values to compare with, and the
 * base data ids to use when the row's field is a base data primary key.
 */
package kd.bos.entity.filter;

import java.util.List;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IFilterValueSetter {

    List<Object> getFieldValue(SimpleFilterRow filterRow);

    List<Object> getBaseDataFieldIds(SimpleFilterRow filterRow);
}
