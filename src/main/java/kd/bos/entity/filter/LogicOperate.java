/*
 * The logic that joins a filter row to the next one. The constant names are the texts that
 * FilterBuilder.getFiledLogic and the condition rows read, and also the SQL keywords.
 */
package kd.bos.entity.filter;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum LogicOperate {
    AND, OR
}
