/*
 * One option of a combo field: the stored value, its display name and an optional image key.
 */
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ValueMapItem implements Serializable {

    /**
     * Set explicitly so that streams serialized earlier stay readable only while this number is
     * unchanged; changing it makes Java serialization reject them with InvalidClassException.
     */
    private static final long serialVersionUID = 2862917468003741946L;

    private String value;
    private LocaleString name;
    /**
     * Stays null until set, since the constructor leaves every field at its default; an option
     * with no image keeps it null.
     */
    private String imageKey;

    public ValueMapItem() {
    }

    @SimplePropertyAttribute
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }
}
