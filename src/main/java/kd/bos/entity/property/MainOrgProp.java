/*
 * The main business-organisation field of a bill, which permission and list filters follow.
 */
package kd.bos.entity.property;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class MainOrgProp extends OrgProp {

    private static final long serialVersionUID = -5049268917311620377L;
}
