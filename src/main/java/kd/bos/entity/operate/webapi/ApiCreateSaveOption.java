/*
 * Adds save settings to the create request: toMap first runs the create and shared layers, then
 * puts opKey and optionvariables at the top level of the map, beside option rather than inside it.
 * Each key is left out when blank or empty.
 */
package kd.bos.entity.operate.webapi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * webapi创建并保存操作可选参数
 *
 */
@SdkPublic
public class ApiCreateSaveOption extends ApiCreateOption implements Serializable {
    private static final long serialVersionUID = -6683995519438219024L;

    /**
     * 保存操作标识
     */
    private String saveOpKey;

    /**
     * 保存操作可选参数
     */
    private Map<String, String> operateOption = new HashMap<>(2);


    public String getSaveOpKey() {
        return saveOpKey;
    }

    public void setSaveOpKey(String saveOpKey) {
        this.saveOpKey = saveOpKey;
    }

    public Map<String, String> getOperateOption() {
        return operateOption;
    }

    public void setOperateOption(Map<String, String> operateOption) {
        // Null empties the map held now, which may be one a caller passed earlier. Any other map
        // is kept by reference, so later changes to it appear in toMap.
        if (operateOption == null) {
            this.operateOption.clear();
        } else {
            this.operateOption = operateOption;
        }
    }

    public void addOperateOption(String optionKey, String optionValue) {
        operateOption.put(optionKey, optionValue);
    }

    @Override
    public Map<String, Object> toMap() {

        Map<String, Object> requestData = super.toMap();

        // 执行保存时的操作标识
        if (StringUtils.isNotBlank(getSaveOpKey())) {
            requestData.put("opKey", getSaveOpKey());
        }

        // 执行保存时附加的可选参数
        if (!getOperateOption().isEmpty()) {
            // The copy keeps the returned request from changing when this option object is edited
            // later.
            requestData.put("optionvariables", new HashMap<>(getOperateOption()));
        }

        return requestData;
    }

}
