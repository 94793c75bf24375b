/*
 * Gives each data-model event kind a fixed int code; the constructors fill a shared
 * code-to-constant map that forValue reads.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum RaiseEventType {
    NormalEvent(0),      //普通事件
    FieldChanged(1),    //字段值改变
    Initialized(2),      //初始化
    ItemAdded(4),      //添加行
    ItemReset(8),      //行数据恢复原值
    ItemRemoved(16),      //移除行
    Reset(32),
    SelectRowChanged(64),//选中行改变
    ItemAdding(128),      //添加行前
    AfterAdded(256),  //添加行后（行已添加）
    AfterFieldChanged(512);//字段值改变后

    private int intValue;
    private static Map<Integer, RaiseEventType> mappings;

    /**
     * Created lazily because constants are built before static initializers run; mappings has no
     * initializer, so the filled map is kept.
     */
    private static synchronized Map<Integer, RaiseEventType> getMappings() {
        if (mappings == null) {
            mappings = new HashMap();
        }
        return mappings;
    }

    private RaiseEventType(int value) {
        this.intValue = value;
        getMappings().put(value, this);
    }

    public int getValue() {
        return this.intValue;
    }

    /**
     * Returns null for an unregistered code, such as 3.
     */
    public static RaiseEventType forValue(int value) {
        return getMappings().get(value);
    }
}
