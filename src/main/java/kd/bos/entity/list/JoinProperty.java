/*
 * A property of a query entity that joins another entity: its complex type is the joined entity's
 * type, and filter paths that start with its name are resolved in that type.
 */
package kd.bos.entity.list;

import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class JoinProperty extends DynamicComplexProperty {

    private static final long serialVersionUID = -4870437516380052174L;
}
