/*
 * Builds the request map for a modify call on top of the shared map from ApiOperateOption.toMap.
 * It writes key fields, row match style and row status control into the nested option map and
 * always sets importtype to override. Each optional setting is left out when unset, so only
 * explicit choices reach the request.
 */
package kd.bos.entity.operate.webapi;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * webapi修改操作可选参数
 *
 */
@SdkPublic
public class ApiModifyOption extends ApiOperateOption implements Serializable {
    private static final long serialVersionUID = 8530312873840621348L;

    /**
     * 关键字段标识
     */
    private String keyFields;

    /**
     * 单据体行匹配方式
     */
    private EntyRowMatchOption entyRowMatchOption;

    /**
     * 行状态控制
     */
    private boolean rmStatusControl = false;


    public String getKeyFields() {
        return keyFields;
    }

    public void setKeyFields(String keyFields) {
        this.keyFields = keyFields;
    }

    public EntyRowMatchOption getEntyRowMatchOption() {
        return entyRowMatchOption;
    }

    public void setEntyRowMatchOption(EntyRowMatchOption entyRowMatchOption) {
        this.entyRowMatchOption = entyRowMatchOption;
    }

    public boolean isRmStatusControl() {
        return rmStatusControl;
    }

    public void setRmStatusControl(boolean rmStatusControl) {
        this.rmStatusControl = rmStatusControl;
    }

    @Override
    public Map<String, Object> toMap() {

        Map<String, Object> requestData = super.toMap();
        Map<String, Object> option = (Map<String, Object>) requestData.get("option");

        // 修改的关键字段
        if (StringUtils.isNotBlank(getKeyFields())) {
            option.put("KeyFields", getKeyFields());
        }

        // 固定导入类型为修改
        option.put("importtype", "override");

        // 单据体行匹配策略
        if (getEntyRowMatchOption() != null) {
            // The enum codes are not used here: PARTIAL is sent as 1 and FULL as 3. A constant
            // added to EntyRowMatchOption writes nothing until a case is added for it.
            switch (getEntyRowMatchOption()) {
                case PARTIAL:
                    option.put("entyRowMatchStyle", 1);
                    break;
                case FULL:
                    option.put("entyRowMatchStyle", 3);
            }
        }

        // 行状态控制
        if (isRmStatusControl()) {
            // Only true is ever written; false leaves the key absent rather than sending false.
            option.put("rmStatusControl", true);
        }

        return requestData;
    }

}
