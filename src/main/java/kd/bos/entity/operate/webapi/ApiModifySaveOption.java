/*
 * Adds save settings to the modify request. After ApiModifyOption and ApiOperateOption have filled
 * the map, toMap puts opKey and optionvariables at the top level and, when mutex ignoring is on,
 * adds a flag inside the nested option map. Unset values add nothing.
 */
package kd.bos.entity.operate.webapi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * webapi修改并保存操作可选参数
 *
 */
@SdkPublic
public class ApiModifySaveOption extends ApiModifyOption implements Serializable {
    private static final long serialVersionUID = 5584463071938721475L;

    /**
     * 保存操作标识
     */
    private String saveOpKey;

    /**
     * 保存操作可选参数
     */
    private Map<String, String> operateOption = new HashMap<>(2);

    /**
     * 是否忽略互斥修改
     */
    private boolean ignoreMutex = false;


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
        // Null empties the map held now instead of replacing it. A non-null map is kept by
        // reference and read again on every toMap call.
        if (operateOption == null) {
            this.operateOption.clear();
        } else {
            this.operateOption = operateOption;
        }
    }

    public void addOperateOption(String optionKey, String optionValue) {
        operateOption.put(optionKey, optionValue);
    }

    public boolean isIgnoreMutex() {
        return ignoreMutex;
    }

    public void setIgnoreMutex(boolean ignoreMutex) {
        this.ignoreMutex = ignoreMutex;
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
            requestData.put("optionvariables", new HashMap<>(getOperateOption()));
        }

        // 是否忽略互斥修改
        if (isIgnoreMutex()) {
            // The base toMap always stores a HashMap under option before this runs, so the lookup
            // never returns null here.
            Map<String, Object> option = (Map<String, Object>) requestData.get("option");
            option.put("mutex_ignoremodify", true);
        }

        return requestData;
    }

}
