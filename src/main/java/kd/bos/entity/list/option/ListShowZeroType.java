/*
 * Names the five zero-display field categories, each carrying a lowercase string key returned by
 * getType; the constants match the five switches of ListShowZeroConfig one to one.
 */
package kd.bos.entity.list.option;

import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * @Description 保留列表占位符自定义设置类型.
 */
@ScriptDeprecated
@SdkPublic
public enum ListShowZeroType {
    /*
     * 数据精度类型
     */
    DECIMALFIELD("decimalfield"),
    /*
     * 单价类型
     */
    PRICEFIELD("pricefield"),
    /*
     * 数量类型
     */
    QTYFIELD("qtyfield"),
    /*
     * 金额类型
     */
    AMOUNTFIELD("amountfield"),
    /*
     * 基础数量类型
     */
    BASEUNITQTYFIELD("baseunitqtyfield"),
    ;

    private final String type;


    public String getType() {
        return type;
    }

    ListShowZeroType(String type) {
        this.type = type;
    }
}
