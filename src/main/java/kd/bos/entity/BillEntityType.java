/*
 * The entity type of a bill: a main entity type with a bill number field, a bill status field and
 * full-text indexes.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.orm.query.fulltext.FullTextIndex;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * 单据实体类型
 */
@KSObject
@SdkPublic
public class BillEntityType extends MainEntityType {

    private static final long serialVersionUID = 1L;

    private String billNo;
    private String billStatus;
    private List<FullTextIndex> fullTextIndexes = new ArrayList<>();

    /**
     * 单据编号字段标识
     */
    @SimplePropertyAttribute
    @KSMethod
    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * 单据状态字段标识
     */
    @SimplePropertyAttribute
    @KSMethod
    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    /**
     * The main business organisation field named by getMainOrg; null when there is none.
     */
    public MainOrgProp getMainOrgProperty() {
        if (StringUtils.isBlank(getMainOrg())) {
            return null;
        }
        IDataEntityProperty prop = findProperty(getMainOrg());
        return prop instanceof MainOrgProp ? (MainOrgProp) prop : null;
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = FullTextIndex.class)
    public List<FullTextIndex> getFullTextIndexes() {
        return fullTextIndexes;
    }

    /**
     * The index the full-text search uses: the first one; null when there is none.
     */
    public FullTextIndex getFullTextIndex(List<FullTextIndex> fullTextIndexes) {
        return fullTextIndexes == null || fullTextIndexes.isEmpty() ? null : fullTextIndexes.get(0);
    }

    /**
     * The fields of the full-text index, or the bill number field when the index names none.
     */
    public Set<String> getFullIndexFields() {
        Set<String> set = new HashSet<>();
        FullTextIndex fullTextIndex = getFullTextIndex(getFullTextIndexes());
        if (fullTextIndex != null && StringUtils.isNotBlank(fullTextIndex.getFieldName())) {
            set.addAll(Arrays.asList(fullTextIndex.getFieldName().split(",")));
        } else if (StringUtils.isNotBlank(billNo)) {
            set.add(billNo);
        }
        return set;
    }
}
