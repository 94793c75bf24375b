/*
 * A list field with an expandBaseProp flag that is set at construction and can be changed later;
 * this class only stores and returns it.
 */
package kd.bos.entity.datamodel;

public class FlexListField extends ListField {
    private boolean expandBaseProp;
    public FlexListField(String key, boolean expandBaseProp) {
        super(key);
        this.expandBaseProp = expandBaseProp;
    }

    public boolean isExpandBaseProp() {
        return expandBaseProp;
    }

    public void setExpandBaseProp(boolean expandBaseProp) {
        this.expandBaseProp = expandBaseProp;
    }


}
