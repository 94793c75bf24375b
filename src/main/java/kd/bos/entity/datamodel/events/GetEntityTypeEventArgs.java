/*
 * Raised when the model takes its entity type: a listener may hand in another type (for example
 * one with added fields) to use instead of the original one.
 */
package kd.bos.entity.datamodel.events;

import kd.bos.entity.MainEntityType;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class GetEntityTypeEventArgs {

    private final MainEntityType originalEntityType;

    private MainEntityType newEntityType;

    public GetEntityTypeEventArgs(MainEntityType originalEntityType) {
        this.originalEntityType = originalEntityType;
    }

    public MainEntityType getOriginalEntityType() {
        return originalEntityType;
    }

    public MainEntityType getNewEntityType() {
        return newEntityType;
    }

    public void setNewEntityType(MainEntityType newEntityType) {
        this.newEntityType = newEntityType;
    }
}
