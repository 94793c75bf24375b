/*
 * Lists the two states of an asynchronous business rule service, each pairing a localisable
 * display name with a one-letter code.
 */
package kd.bos.entity.operate.bizrule.asyncbizrule.enums;

import kd.bos.multilang.MultiLangEnumBridge;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 异步业务规则服务状态枚举
 */
@ScriptDeprecated
@SdkPublic
public enum AsyncStatusEnum {
    /**
     * Each bridge key is the enum's simple name plus an index suffix, looked up in the
     * bos-entity-metadata resource group.
     */
    UNFINISHED(new MultiLangEnumBridge("未完成", AsyncStatusEnum.class.getSimpleName() + "_0",
            Constants.BOS_ENTITY_METADATA), "A"),
    FINISHED(new MultiLangEnumBridge("已完成", AsyncStatusEnum.class.getSimpleName() + "_1",
            Constants.BOS_ENTITY_METADATA), "B");


    private MultiLangEnumBridge bridge;
    private String value;

    AsyncStatusEnum(MultiLangEnumBridge bridge,String value){
        this.bridge = bridge;
        this.value = value;
    }

    public String getName() {
        // Resolves the display text through the bridge on every call, so the result follows the
        // current language.
        return bridge.loadKDString();
    }

    public String getValue() {
        // Returns the one-letter code, A for UNFINISHED and B for FINISHED.
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 常量
     */
    private static class Constants {
        private static final String BOS_ENTITY_METADATA = "bos-entity-metadata";
    }
}
