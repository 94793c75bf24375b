package kd.bos.entity.report;

import kd.sdk.annotation.SdkPublic;

/**
 * 报表数据呈现模式
 */
@SdkPublic
public enum TreeDataMode {

    /**
     * 树模式呈现
     */
    TREE,

    /**
     * 平铺模式呈现
     */
    FLAT
}
