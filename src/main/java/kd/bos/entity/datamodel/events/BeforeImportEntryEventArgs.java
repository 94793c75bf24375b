/*
 * Raised before the entry rows of imported data go into the model; the source is the data.
 * The model that raises it fills it beyond its source; nothing in this module reads more, so it
 * holds only the source.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeImportEntryEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public BeforeImportEntryEventArgs(Object source) {
        super(source);
    }
}
