/*
 * The ordering a filter model (IFilterModel) builds from order-by rows.
 * The filter models live outside this module and none of its code reads the members, so it holds
 * none here.
 */
package kd.bos.entity.filter;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OrderByParameter {
}
