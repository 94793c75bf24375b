package kd.bos.entity;

/**
 * 宽表类型处理
 */
public interface IWideTableEntityType {

}
