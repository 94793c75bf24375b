/*
 * A field property that limits its values to a range or a length: ScopeValidator asks it whether a
 * value fits and how to word the failure, with or without the field's title.
 */
package kd.bos.entity.validate;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public interface IScopeCheck {

    boolean checkScope(Object fldValue);

    String getDataScopeMessage(Object fldValue);

    String getDataScopeMessage(Object fldValue, boolean withFieldTitle);
}
