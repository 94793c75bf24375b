/*
 * Raised when the model loads a data entity; the source is the model.
 * The model that raises it fills it beyond its source; nothing in this module reads more, so it
 * holds only the source.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class LoadDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public LoadDataEventArgs(Object source) {
        super(source);
    }
}
