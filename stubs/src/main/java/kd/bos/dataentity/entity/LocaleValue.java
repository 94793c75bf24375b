/*
 * Stand-in for the data-entity layer's LocaleValue: a text with the same value in every language.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public class LocaleValue implements ILocaleValue, Serializable {
    private static final long serialVersionUID = 1L;

    private final String value;

    public LocaleValue(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
