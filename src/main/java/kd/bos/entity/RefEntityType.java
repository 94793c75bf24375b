/*
 * The type of an entity as other entities see it when they refer to it. It is read from the
 * entity's runtime metadata like the entity type itself, but its own references are not filled
 * when it is read: RefEntityTypeCache fills them later through fillRefEntityTypes, once, with the
 * sub-types of the entities they refer to.
 */
package kd.bos.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class RefEntityType extends BasedataEntityType {

    private static final long serialVersionUID = 1L;

    /**
     * The shared empty type, named "empty"; a cache holding it has no type for the number.
     */
    public static final RefEntityType Empty;

    static {
        Empty = new RefEntityType();
        Empty.setName("empty");
    }

    /**
     * Ends the setup like any entity type but keeps the references unfilled.
     */
    @Override
    public synchronized void endInit() {
        List<RefPropType> refs = refPropTypes;
        refPropTypes = null;
        super.endInit();
        refPropTypes = refs;
    }

    /**
     * Gives the reference properties their referenced types and id properties; the references are
     * then released, so a type is filled once.
     */
    public synchronized void fillRefEntityTypes(Map<String, DynamicObjectType> types) {
        if (refPropTypes != null) {
            fillRefType(this, types);
            refPropTypes = null;
        }
    }
}
