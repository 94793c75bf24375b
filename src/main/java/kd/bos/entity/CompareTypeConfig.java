/*
 * The compare types a field configures for its filter columns on top of its compare groups.
 */
package kd.bos.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CompareTypeConfig implements Serializable {

    private static final long serialVersionUID = 4380716735342398470L;

    private List<CompareTypeField> compareTypeFields = new ArrayList<>();

    @CollectionPropertyAttribute(collectionItemPropertyType = CompareTypeField.class)
    public List<CompareTypeField> getCompareTypeFields() {
        return compareTypeFields;
    }

    public void setCompareTypeFields(List<CompareTypeField> compareTypeFields) {
        this.compareTypeFields = compareTypeFields;
    }
}
