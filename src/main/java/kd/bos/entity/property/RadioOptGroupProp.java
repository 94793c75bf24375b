package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

/***
 * 单选组合字段类属性
 *
 *
 */
@SdkPublic
public class RadioOptGroupProp extends ComboProp {

}
