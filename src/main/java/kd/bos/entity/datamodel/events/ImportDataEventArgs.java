/*
 * Raised after imported data went into the model; the source is the imported data.
 * The model that raises it fills it beyond its source; nothing in this module reads more, so it
 * holds only the source.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ImportDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public ImportDataEventArgs(Object source) {
        super(source);
    }
}
