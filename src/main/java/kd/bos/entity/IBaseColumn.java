/*
 * A column of a list or report, which describes itself to the client as a map.
 */
package kd.bos.entity;

import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IBaseColumn {

    Map<String, Object> createColumn();
}
