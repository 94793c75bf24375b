/*
 * The dynamic object type of a tree-shaped entry: each row names its parent row in the property
 * "pid".
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class TreeSubEntryType extends EntryType implements ITreeEntryType {

    private static final long serialVersionUID = 1L;

    @Override
    public IDataEntityProperty getPidProperty() {
        return getProperty(PARENT_ENTRYID_NAME);
    }
}
