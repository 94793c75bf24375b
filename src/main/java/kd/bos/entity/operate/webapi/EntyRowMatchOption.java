/*
 * Row match choice for ApiModifyOption, with an int code and a lookup by that code.
 */
package kd.bos.entity.operate.webapi;

import kd.sdk.annotation.SdkPublic;

/**
 * 单据体行匹配方式 枚举
 *
 */
@SdkPublic
public enum EntyRowMatchOption {
    /**
     * 部分匹配
     */
    PARTIAL(0),
    /**
     * 完全匹配
     */
    FULL(1);

    private final int code;

    private EntyRowMatchOption(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unknown codes throw IllegalArgumentException. These codes, 0 and 1, differ from the 1 and 3
     * that ApiModifyOption writes.
     */
    public static EntyRowMatchOption valueOf(int code) {
        for (EntyRowMatchOption option : values()) {
            if (option.code == code) {
                return option;
            }
        }
        throw new IllegalArgumentException("Invalid EntyRowMatchOption code: " + code);
    }
}
