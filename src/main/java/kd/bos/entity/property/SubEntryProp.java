/*
 * The property of an entry row that holds the rows of a sub-entry.
 */
package kd.bos.entity.property;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class SubEntryProp extends EntryProp {

    private static final long serialVersionUID = 3468913795104233417L;
}
