/*
 * One organisation relation of an organisation field, such as "orgunit2admin" (a business unit
 * brings its administrative organisation): the relation type, identified by its number.
 */
package kd.bos.entity.property.org;

import java.io.Serializable;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OrgRelationItem implements Serializable {

    private static final long serialVersionUID = -4219862714480376180L;

    private RelationType type;

    @ComplexPropertyAttribute
    public RelationType getType() {
        return type;
    }

    public void setType(RelationType type) {
        this.type = type;
    }

    /** The kind of an organisation relation. */
    @SdkPublic
    public static class RelationType implements Serializable {

        private static final long serialVersionUID = 6518472397502214431L;

        private String number;

        @SimplePropertyAttribute
        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
