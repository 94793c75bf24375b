/*
 * Describes where one metadata form's language resources live: a fixed app number, form id, ISV
 * and model id, plus an ordered list of (type, path) pairs added after construction.
 */
package kd.bos.entity.meta.resource;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 元数据多语言资源路径
 */
public class MetaResourcePath {
    /**
     * 应用编码
     */
    private final String appNumber;

    /**
     * 元数据标识
     */
    private final String formId;

    /**
     * 元数据模型标识
     */
    private final String masterId;

    /**
     * 元数据模型对应的表单编码
     */
    private String masterFormNumber = null;

    /**
     * 供应商
     */
    private final String isv;

    /**
     * 资源路径清单
     */
    private final List<Tuple<String, String>> resPathList = new ArrayList<>(3);

    public String getAppNumber() {
        return appNumber;
    }

    public String getFormId() {
        return formId;
    }

    public String getIsv() {
        return isv;
    }

    public String getMasterId() {
        return masterId;
    }

    @Deprecated
    public String getMasterFormNumber() {
        return masterFormNumber;
    }

    public void setMasterFormNumber(String masterFormNumber) {
        this.masterFormNumber = masterFormNumber;
    }

    /**
     * Returns the live list, so callers see later additions and can change the list themselves.
     */
    public List<Tuple<String, String>> getResPathList() {
        return resPathList;
    }

    /**
     * Appends in call order and accepts duplicates. The list starts with room for three entries
     * but grows as needed.
     */
    public void addResPath(String type, String resPath) {
        resPathList.add(new Tuple<>(type, resPath));
    }

    /**
     * @param appNumber 应用编码
     * @param formId    元数据标识
     * @param isv       供应商
     * @deprecated 缺少masterId
     */
    @Deprecated
    public MetaResourcePath(String appNumber, String formId, String isv) {
        // Leaves masterId empty instead of falling back to formId, as the four-argument
        // constructor does.
        this.appNumber = appNumber;
        this.formId = formId;
        this.isv = isv;
        this.masterId = "";
    }

    /**
     * @param appNumber 应用编码
     * @param formId    元数据标识
     * @param isv       供应商
     * @param masterId  元数据模型, 如果为空，默认等于formId
     */
    public MetaResourcePath(String appNumber, String formId, String isv, String masterId) {
        this.appNumber = appNumber;
        this.formId = formId;
        this.isv = isv;
        // A blank masterId, as StringUtils.isBlank judges it, falls back to formId. For example, a
        // null masterId with formId "f1" gives masterId "f1".
        if (StringUtils.isBlank(masterId)) {
            this.masterId = formId;
        } else {
            this.masterId = masterId;
        }
    }

    @Override
    public String toString() {
        // masterId and masterFormNumber are left out. With one path the result reads, for example,
        // appNumber:a;formId:f;isv:i;[t:p;].
        StringBuilder sb = new StringBuilder();
        sb.append("appNumber:").append(appNumber).append(";");
        sb.append("formId:").append(formId).append(";");
        sb.append("isv:").append(isv).append(";");
        sb.append("[");
        for (Tuple<String, String> tuple : resPathList) {
            sb.append(tuple.item1).append(":").append(tuple.item2).append(';');
        }
        sb.append("]");
        return sb.toString();
    }
}
