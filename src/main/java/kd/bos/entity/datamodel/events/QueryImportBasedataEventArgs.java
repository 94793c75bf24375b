/*
 * Raised when import looks up base data by number or name; the source is the model.
 * The model that raises it fills it beyond its source; nothing in this module reads more, so it
 * holds only the source.
 */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class QueryImportBasedataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    public QueryImportBasedataEventArgs(Object source) {
        super(source);
    }
}
