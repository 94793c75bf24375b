/*
 * The context a filter model (IFilterModel) is set up with by the list or form that owns it.
 * The filter models live outside this module and none of its code reads the members, so it holds
 * none here.
 */
package kd.bos.entity.filter;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterModelContext {
}
