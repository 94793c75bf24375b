/*
 * Groups compare types under an id and a localized name. The annotations mark id as the primary
 * key and compareTypes as a collection of CompareType. clone returns a copy whose list holds
 * clones of each compare type.
 */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public class CompareCategory implements Cloneable {
    private String id;
    private LocaleString name;
    
    /**
     * There is no setter, so callers fill the category by adding to the list that getCompareTypes
     * returns.
     */
    private List<CompareType> compareTypes = new ArrayList<>(10);
    
    public CompareCategory() {
    }

    @SimplePropertyAttribute(isPrimaryKey=true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
    
    /**
     * 该分类下的比较类型
     */
    @CollectionPropertyAttribute(collectionItemPropertyType =CompareType.class)
    public List<CompareType> getCompareTypes() {
        return compareTypes;
    }
    
    @Override
	protected Object clone() throws CloneNotSupportedException {
        // super.clone shares id and name with the original. Only the list is rebuilt, so the two
        // objects' lists and entries are separate.
        CompareCategory result = (CompareCategory)super.clone();
        List<CompareType> cloneCompareTypes = new ArrayList<>(10); 
        for (CompareType compareType : this.compareTypes) {
            cloneCompareTypes.add((CompareType) compareType.clone());
        }
        result.compareTypes = cloneCompareTypes;
		return result;
	}
}
