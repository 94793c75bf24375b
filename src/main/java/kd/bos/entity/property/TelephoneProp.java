package kd.bos.entity.property;

/*
 * 电话号码字段属性
 */
public class TelephoneProp extends TextProp {

}
