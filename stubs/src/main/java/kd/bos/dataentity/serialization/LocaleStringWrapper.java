/*
 * Stand-in for the data-entity layer's LocaleStringWrapper: carries a LocaleString through
 * Hessian, where LocaleStringWrapperHessianSerializer and ...Deserializer write and read it.
 */
package kd.bos.dataentity.serialization;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class LocaleStringWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LocaleString localeString;

    public LocaleStringWrapper(LocaleString localeString) {
        this.localeString = localeString;
    }

    public LocaleString getLocaleString() {
        return localeString;
    }

    /** Sets the text of a language. */
    public void put(String lang, String value) {
        localeString.put(lang, value);
    }
}
