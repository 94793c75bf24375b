/*
 * A message of an operation about one record: the record's primary key.
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();
}
