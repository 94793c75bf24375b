/*
 * Resolves dotted field expressions against a main entity type and gathers, across calls, the
 * expressions that could not be resolved, the properties found, and the distinct entries and
 * subentries those properties belong to. The check methods feed doCheckField, and the query
 * methods then read these shared sets to tell whether any field is missing, whether the fields
 * span more than one entry or subentry, and which entity key to use. Nothing is ever cleared, so
 * one instance reflects every key passed to it since construction.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.EntryProp;

/**
 * 字段检查器，用于检查字段能否使用，字段能否修改（跨分录）或者其它什么
 *
 */
public class FieldChecker {

    private MainEntityType mainType;
    /**
     * Holds only the property matched by the first segment of each resolvable key, and a key given
     * twice is added twice.
     */
    private List<IDataEntityProperty> fieldProps = new ArrayList<>();
    private Set<String> notExistsFields = new HashSet<>();
    /**
     * Properties owned directly by the main type add nothing to this set or to subEntrys.
     */
    private Set<EntryType> entrys = new HashSet<>();
    private Set<SubEntryType> subEntrys = new HashSet<>();

    public FieldChecker(MainEntityType mainType) {
        this.mainType = mainType;
    }

    /**
    * Description: 字段校验，校验字段表达式是否有不存在的字段
    * @param fieldKeys
    * @return void
    */
    public void check(Collection<String> fieldKeys) {
        this.check(fieldKeys.toArray(new String[fieldKeys.size()]));
    }

    /**
     * 字段校验，专门校验字段表达式中分录属性的动态对象是否支持字段
     * @param fieldKeys
     */
    public void checkField(Collection<String> fieldKeys) {
        this.doCheckField(fieldKeys.toArray(new String[0]), true);
    }
    /**
    * Description: 检查
    * @param fieldKeys
    * @return void
    */
    public void check(String[] fieldKeys) {
        this.doCheckField(fieldKeys, false);
    }

    /**
     * With isCheckEntry false only the first segment is verified, so "a.b" passes whenever "a"
     * exists. With true, the remaining segments are resolved through nested entry item types. A
     * null array returns without changing anything.
     */
    private void doCheckField(String[] fieldKeys,boolean isCheckEntry) {
        if (fieldKeys == null) {
            return;
        }

        for (String fieldKey : fieldKeys) {
            String[] arr = fieldKey.split("\\.");

            // 1、 是否存在字段
            IDataEntityProperty prop = mainType.findProperty(arr[0]);
            if (prop == null) {
                notExistsFields.add(fieldKey);
            } else {
                fieldProps.add(prop);
                
                // A subentry property records both its subentry and the entry that owns it, so a
                // subentry field also counts toward the entry set.
                if(prop.getParent() instanceof SubEntryType){
                    entrys.add((EntryType)(prop.getParent().getParent()));
                    subEntrys.add((SubEntryType)prop.getParent());
                }
                else if(prop.getParent() instanceof EntryType){
                    entrys.add((EntryType)(prop.getParent()));
                }
                

                //分录属性
                if (isCheckEntry && prop instanceof EntryProp) {
                    IDataEntityProperty currEntityProperty = prop;
                    int currIndex = 1;
                    // Resolves one segment per level while the current property is an entry. For
                    // "e1.sub.qty" it looks up "sub" in e1's item type and then "qty" in sub's
                    // item type, stopping early when a segment resolves to a non-entry property.
                    while (currIndex < arr.length && currEntityProperty instanceof EntryProp) {
                        EntryProp currEntryProperty = (EntryProp) currEntityProperty;
                        currEntityProperty = currEntryProperty.getDynamicCollectionItemPropertyType().getProperty(arr[currIndex]);
                        currIndex++;
                    }
                    // A null here means some later segment was not found, and the whole key is
                    // recorded as missing even though its first-level property stays in
                    // fieldProps.
                    if(currEntityProperty == null){
                        notExistsFields.add(fieldKey);
                    }else{
                        if(currEntityProperty.getParent() instanceof SubEntryType){
                            entrys.add((EntryType)(currEntityProperty.getParent().getParent()));
                            subEntrys.add((SubEntryType)currEntityProperty.getParent());
                        }
                        else if(currEntityProperty.getParent() instanceof EntryType){
                            entrys.add((EntryType)(currEntityProperty.getParent()));
                        }
                    }

                }
            }

        }
    }

    /**
    * Description: 存在不存在的字段.
    * @return boolean
    */
    public boolean isNotExistsFields() {
        return notExistsFields.isEmpty() ? false : true;
    }

    /**
    * Description: 是否跨分录
    * @return boolean
    */
    public boolean isOverEntry() {
        // 检查字段更新，不允许跨分录
        if (entrys.size() > 1 || subEntrys.size() > 1) {
            // Header fields plus one entry do not count as crossing entries, while two distinct
            // entries, or two subentries even under one entry, do.
            return true;
        }
        return false;
    }

    /**
    * Description: 获取跨分录的名称，用separator分隔
    * @return java.lang.String
    */
    public String getOverEntryNames(String separator) {
        List<String> names = new ArrayList<>();

        // Entry names take precedence, and subentry names are used only when at most one entry is
        // involved. Iteration follows HashSet order, so the order of names is not fixed.
        if (entrys.size() > 1) {
            for (EntryType entry : entrys) {
                names.add(entry.getDisplayName().toString());
            }
        } else if (subEntrys.size() > 1) {
            for (SubEntryType subEntry : subEntrys) {
                names.add(subEntry.getDisplayName().toString());
            }
        }

        return StringUtils.join(names.toArray(), separator);
    }

    /**
     * Returns the field itself, so changes made by callers alter the checker's state.
     */
    public List<IDataEntityProperty> getFieldProps(){
        return this.fieldProps;
    }

    public Set<String> getNotExistsFields() {
        return notExistsFields;
    }

    public Set<EntryType> getEntrys() {
        return entrys;
    }

    public Set<SubEntryType> getSubEntrys() {
        return subEntrys;
    }

    /** 
    * Description: 获取实体的entityKey，跨分录时，需要通过entityKey找到实体，可能是分录实体，可能是头实体
    * @return java.lang.String 
    */
    public String getEntityKey(){
        // The most specific level wins: a subentry name, then an entry name, then the main type.
        // When several are recorded, HashSet iteration picks one, so the result is determinate
        // only when isOverEntry is false.
        if(!subEntrys.isEmpty()){
            return subEntrys.iterator().next().getName();
        }
        
        if(!entrys.isEmpty()){
            return entrys.iterator().next().getName();
        }
        
        return mainType.getName();
    }
}
