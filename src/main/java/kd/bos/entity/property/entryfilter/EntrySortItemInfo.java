/*
 * One sort condition on an entry's rows, listed in EntryQueryParam beside its filter items.
 */
package kd.bos.entity.property.entryfilter;

import java.io.Serializable;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class EntrySortItemInfo implements Serializable {

    private static final long serialVersionUID = -2764410539312017724L;
}
