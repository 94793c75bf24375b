/*
 * A saved filter scheme that a filter model (IFilterModel) loads, saves and shares.
 * The filter models live outside this module and none of its code reads the members, so it holds
 * none here.
 */
package kd.bos.entity.filter;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class FilterScheme {
}
