/*
 * How a combo option is shown: by its name, or by its image.
 */
package kd.bos.entity;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public enum ComboPropShowStyle {
    Text(0),
    Img(1);

    private final int value;

    ComboPropShowStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
