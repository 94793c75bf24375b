/*
 * Holds the settings shared by every webapi create and modify call and turns them into the request
 * map that subclasses extend. toMap builds a top-level map with checkRightAppId and updateFields,
 * then always adds a nested option map for the event switches. Subclasses call super.toMap first
 * and write their own keys into that same nested map. toString renders the same map, so it always
 * reflects the current settings.
 */
package kd.bos.entity.operate.webapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

/**
 * webapi操作可选参数
 *
 */
@SdkPublic
public abstract class ApiOperateOption implements Serializable {
    private static final long serialVersionUID = -2257312603930576428L;

    /**
     * 检测权限的应用id
     */
    private String checkRightAppNumber;

    /**
     * 更新字段
     */
    private List<String> updateFields = new ArrayList<>(8);

    /**
     * 是否执行业务规则
     */
    private BooleanOption fireBizRule;

    /**
     * 是否执行单据属性变化事件
     */
    private BooleanOption firePropChanged;

    /**
     * 是否触发导入业务事件
     */
    private BooleanOption fireAfterImportData;


    public String getCheckRightAppNumber() {
        return checkRightAppNumber;
    }

    public void setCheckRightAppNumber(String checkRightAppNumber) {
        this.checkRightAppNumber = checkRightAppNumber;
    }

    public List<String> getUpdateFields() {
        return updateFields;
    }

    /**
     * Null clears the list held now instead of storing null, so getUpdateFields and toMap never
     * see null. A non-null list is kept by reference, not copied.
     */
    public void setUpdateFields(List<String> updateFields) {
        if (updateFields == null) {
            this.updateFields.clear();
        } else {
            this.updateFields = updateFields;
        }
    }

    /**
     * Appends fields in argument order and keeps duplicates; a call with no arguments changes
     * nothing.
     */
    public void addUpdateField(String... fields) {
        for (String field : fields) {
            updateFields.add(field);
        }
    }

    public BooleanOption getFireBizRule() {
        return fireBizRule;
    }

    public void setFireBizRule(BooleanOption fireBizRule) {
        this.fireBizRule = fireBizRule;
    }

    public BooleanOption getFirePropChanged() {
        return firePropChanged;
    }

    public void setFirePropChanged(BooleanOption firePropChanged) {
        this.firePropChanged = firePropChanged;
    }

    public BooleanOption getFireAfterImportData() {
        return fireAfterImportData;
    }

    public void setFireAfterImportData(BooleanOption fireAfterImportData) {
        this.fireAfterImportData = fireAfterImportData;
    }


    public Map<String, Object> toMap() {
        Map<String, Object> requestData = new HashMap<>(4);

        // 检测权限的应用id
        if (StringUtils.isNotBlank(getCheckRightAppNumber())) {
            requestData.put("checkRightAppId", getCheckRightAppNumber());
        }

        // 更新字段
        if (!getUpdateFields().isEmpty()) {
            requestData.put("updateFields", new ArrayList<>(getUpdateFields()));
        }

        // 导入参数
        Map<String, Object> option = new HashMap<>(8);
        // The option map is added even when no switch is set, because subclasses fetch it and
        // write into it without checking for null.
        requestData.put("option", option);

        // 是否执行业务规则
        if (getFireBizRule() != null && getFireBizRule() != BooleanOption.Auto) {
            // Converts the three-state value to a boolean: null or Auto leaves the key out, FALSE
            // writes false and TRUE writes true.
            option.put("fireBizRule", getFireBizRule() == BooleanOption.TRUE);
        }

        // 是否执行单据属性变化事件
        if (getFirePropChanged() != null && getFirePropChanged() != BooleanOption.Auto) {
            option.put("firePropChanged", getFirePropChanged() == BooleanOption.TRUE);
        }

        // 是否触发导入业务事件
        if (getFireAfterImportData() != null && getFireAfterImportData() != BooleanOption.Auto) {
            option.put("fireAfterImportData", getFireAfterImportData() == BooleanOption.TRUE);
        }

        return requestData;
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}
