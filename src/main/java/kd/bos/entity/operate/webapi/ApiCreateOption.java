/*
 * Builds the request map for a create call: it takes the shared map from ApiOperateOption.toMap,
 * adds the after-create event flag to the nested option map, and always sets importtype to new, so
 * the import type cannot be changed through this class.
 */
package kd.bos.entity.operate.webapi;

import java.io.Serializable;
import java.util.Map;

import kd.sdk.annotation.SdkPublic;

/**
 * webapi创建操作可选参数
 *
 */
@SdkPublic
public class ApiCreateOption extends ApiOperateOption implements Serializable {
    private static final long serialVersionUID = 536575097191446235L;

    /**
     * 是否触发新建数据后事件
     */
    private BooleanOption fireAfterCreateNewData;


    public BooleanOption getFireAfterCreateNewData() {
        return fireAfterCreateNewData;
    }

    public void setFireAfterCreateNewData(BooleanOption fireAfterCreateNewData) {
        this.fireAfterCreateNewData = fireAfterCreateNewData;
    }

    @Override
    public Map<String, Object> toMap() {

        Map<String, Object> requestData = super.toMap();
        // The base toMap always stores a HashMap under option, so this lookup never returns null.
        // Null or Auto leaves the flag out, and FALSE writes false.
        Map<String, Object> option = (Map<String, Object>) requestData.get("option");

        // 触发新建数据后事件
        if (getFireAfterCreateNewData() != null && getFireAfterCreateNewData() != BooleanOption.Auto) {
            option.put("fireAfterCreateNewData", getFireAfterCreateNewData() == BooleanOption.TRUE);
        }

        // 固定导入类型为创建
        option.put("importtype", "new");

        return requestData;
    }

}
