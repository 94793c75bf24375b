/*
 * Three-state switch for the option classes, where Auto means the key is left out of the request.
 * Each constant has a short code and can be looked up from it.
 */
package kd.bos.entity.operate.webapi;

import kd.bos.exception.KDException;
import kd.sdk.annotation.SdkPublic;

/**
 * Boolean选项
 *
 */
@SdkPublic
public enum BooleanOption {

    /**
     * 由系统决定是否启用
     */
    Auto(-1),

    /**
     * 关闭某项功能
     */
    FALSE(0),

    /**
     * 打开某项功能
     */
    TRUE(1);

    private short value;

    BooleanOption(int code) {
        this.value = (short) code;
    }

    public short getValue() {
        return value;
    }

    public static BooleanOption valueOf(short value) {
        for (BooleanOption item : BooleanOption.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        // 找不到应该抛异常
        throw new KDException(String.format("Unable to convert the value %d to an enum type.", value));
    }

    /**
     * The int is cut to a short before lookup, so 65536 becomes 0 and returns FALSE. Any code
     * other than -1, 0 or 1 throws KDException.
     */
    public static BooleanOption valueOf(int value) {
        return valueOf((short) value);
    }
}
