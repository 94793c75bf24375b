/*
 * The dynamic object type of a sub-entry whose rows are kept as JSON text in the property
 * "<sub-entry name>_json" of the entry above it.
 */
package kd.bos.entity;

import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class JsonSubEntryType extends SubEntryType {

    private static final long serialVersionUID = 1L;
}
