/*
 * A large text field. Its searchable beginning is kept in the companion text field
 * "<name>_tag", whose display name MainEntityType turns into a large-text locale string.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class LargeTextProp extends TextProp {

    private static final long serialVersionUID = 8914270632813740541L;
}
