/*
 * Raised before one row of imported data goes into the model; the source is the row's data.
 * The model that raises it fills it beyond its source; nothing in this module reads more, so it
 * holds only the source.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BeforeImportDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public BeforeImportDataEventArgs(Object source) {
        super(source);
    }
}
