/*
 * Entity type for base data records, adding to BillEntityType the number, name and flex property
 * names, a master-data link, caching switches and controller plugins. getSubEntityTypeProperties
 * extends the parent's set of properties kept for a sub-entity type, and getFullIndexFields picks
 * the full-text search fields. A transient hash of the type's nested reference structure is
 * appended to the cache flag, so two types with different structures get different flags. The hash
 * is built lazily, rebuilt at once when a non-null reference schema is set, and dropped on clone.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.IDataCacheControl;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.Plugin;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.fulltext.FullTextIndex;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkPublic;

/**
 * @Description 基础资料实体类型
 */
@KSObject
@SdkPublic
public class BasedataEntityType extends BillEntityType implements IDataCacheControl {
    private static final Log log = LogFactory.getLog(BasedataEntityType.class);

    /**
     * Values of masteridType; only MASTERIDTYPE_OTHER changes behaviour here, in
     * getSearchNumberKey.
     */
    public final static int MASTERIDTYPE_NONE = 0;
    public final static int MASTERIDTYPE_MYSELF = 1;
    public final static int MASTERIDTYPE_OTHER = 2;
    private final static String BOS_ORG = "73f9bf0200001dac";

	private String numberProp;
	private String nameProp;
	private String flexProp;
	private String moblistFormId;
	private int masteridType = MASTERIDTYPE_NONE;
	private String masteridPropName;
	private boolean enableNameVersion;
	private boolean dataLoadNoCache;
	
	
	@SimplePropertyAttribute
	public String getMoblistFormId() {
		return moblistFormId;
	}

	public void setMoblistFormId(String moblistFormId) {
		this.moblistFormId = moblistFormId;
	}

    /**
     * New types use name and number as their name and number properties and number as the bill
     * number, matching the defaults declared on the getters.
     */
    public BasedataEntityType() {
        this.nameProp = "name";
        this.numberProp = "number";
        this.setBillNo("number");
    }

    @Override
    @SimplePropertyAttribute
    @KSMethod
    @DefaultValueAttribute("number")
    public String getBillNo() {
        return super.getBillNo();
    }

    @SimplePropertyAttribute
    @KSMethod
	@DefaultValueAttribute("number")
	public String getNumberProperty() {
		return this.numberProp;
	}

	public void setNumberProperty(String numberProperty) {
		this.numberProp = numberProperty;
	}

	@SimplePropertyAttribute
	@KSMethod
	@DefaultValueAttribute("name")
	public String getNameProperty() {
		return this.nameProp;
	}

	public void setNameProperty(String nameProperty) {
		this.nameProp = nameProperty;
	}

	@SimplePropertyAttribute
	@KSMethod
	public String getFlexProperty() {
		return this.flexProp;
	}

	public void setFlexProperty(String flexProperty) {
		this.flexProp = flexProperty;
	}

    /**
     * 获取基础资料主数据类型。 0表示无类型，1表示本主数据，2表示其他主数据
     */
    @SimplePropertyAttribute
    @KSMethod
    public int getMasteridType() {
        return masteridType;
    }

    /**
     * 设置基础资料主数据类型。
     */
    public void setMasteridType(int masteridType) {
        this.masteridType = masteridType;
    }

    /**
     * 获取基础资料master数据属性名。
     */
    @SimplePropertyAttribute
    @KSMethod
    public String getMasteridPropName() {
        return masteridPropName;
    }

    /**
     * 设置基础资料master数据属性。
     */
    public void setMasteridPropName(String masteridPropName) {
        this.masteridPropName = masteridPropName;
    }

    @Override
    public List<Map<String, Object>> createEntityTreeNodes(EntityTreeNode parentEntityTreeNode, boolean isIncludeEntry, boolean isAllNode) {
        // The primary key's nodes come first and the parent's follow; getPrimaryKey must implement
        // IFieldHandle or the cast fails.
        List<Map<String, Object>> cols = new ArrayList<>(10);
        //Basedata 的pk是和 BillEntityType一样的。
        cols.addAll(((IFieldHandle) getPrimaryKey()).createEntityTreeNodes(parentEntityTreeNode, isAllNode));

        cols.addAll(super.createEntityTreeNodes(parentEntityTreeNode, isIncludeEntry, isAllNode));
        return cols;
    }

    /**
     * Returns the property path used to search by number. Only when the master data is another
     * type is the number read through the master link. For example, masteridPropName "masterid"
     * with a master type whose number property is "number" gives "masterid.number". In every other
     * case, including an unresolved link, the result is this type's own number property.
     */
    public String getSearchNumberKey() {

        if (getMasteridType() != MASTERIDTYPE_OTHER) {
            return getNumberProperty();
        }
        // The property named by masteridPropName must be a MasterBasedataProp, or the cast throws
        // ClassCastException.
        MasterBasedataProp masterIdProp = (MasterBasedataProp) this.findProperty(this.getMasteridPropName());
        if (masterIdProp == null || masterIdProp.getComplexType() == null) {
            return this.getNumberProperty();
        }
        BasedataEntityType refMasterType = (BasedataEntityType) masterIdProp.getComplexType();
        if (refMasterType == null) {
            return this.getNumberProperty();
        }
        return masterIdProp.getName() + "." + refMasterType.getNumberProperty();
    }

    @Override
    protected Set<String> getSubEntityTypeProperties(Collection<String> properties) {
        // Adds the name, number and master-link properties when their names are not blank, then
        // extra fields chosen by fixed entity names. The set comes from the parent, so a name
        // added twice is kept once.
        Set<String> setProps = super.getSubEntityTypeProperties(properties);
        if (StringUtils.isNotBlank(nameProp)) {
            setProps.add(nameProp);
        }
        if (StringUtils.isNotBlank(numberProp)) {
            setProps.add(numberProp);
        }
        if (StringUtils.isNotBlank(this.getMasteridPropName())) {
            setProps.add(this.getMasteridPropName());
        }

        // 币别
        if (StringUtils.equals(getName(), "bd_currency")) {
            setProps.add("sign");
            setProps.add("amtprecision");
            setProps.add("priceprecision");
        }

        // 计量单位
        if (StringUtils.equals(getName(), "bd_measureunits")) {
            setProps.add("precision");
            setProps.add("precisionaccount");
            setProps.add("conversiontype");
        }

        // 用户，头像
        if (StringUtils.equals(getName(), "bos_user")) {
            setProps.add("picturefield");
        }

        // 附件
        if (StringUtils.equals(getName(), "bd_attachment")) {
            setProps.add("filesource");
            setProps.add("dragseq");
            setProps.add("pageid");
        }

        // 长编码、全称
        if (this.getProperty("longnumber") != null) {
            setProps.add("longnumber");
        }
        if (this.getProperty("fullname") != null) {
            setProps.add("fullname");
        }
        // 机构
        if (StringUtils.equals(getName(), "bos_org")) {
            setProps.add("simplename");
        }
        return setProps;
    }

    @Override
    protected void fillRefType(DynamicObjectType type, Map<String, DynamicObjectType> types) {
        super.fillRefType(type, types);
    }

	@Override
	public Set<String> getFullIndexFields() {
		// Splits the field names of the index chosen by getFullTextIndex on commas without
		// trimming, so "number,name" yields two entries. Only when that gives nothing do the
		// number and name properties serve as defaults.
		List<FullTextIndex> fullTextIndexes = this.getFullTextIndexes();
		Set<String> set = new HashSet<String>();
		FullTextIndex fullTextIndex = this.getFullTextIndex(fullTextIndexes);
		if (fullTextIndex != null && StringUtils.isNotBlank(fullTextIndex.getFieldName())) {
			set.addAll(Arrays.asList(fullTextIndex.getFieldName().split(",")));
		}
		if (set.isEmpty()) {
			if (StringUtils.isNotBlank(this.numberProp)) {
				set.add(this.numberProp);
			}
			if (StringUtils.isNotBlank(this.nameProp)) {
				set.add(this.nameProp);
			}
		}
		return set;
	}

	private String customControllerProp;

    @Deprecated
	public void setCustomControllerProperty(String customControllerProp){this.customControllerProp=customControllerProp;}

    @SimplePropertyAttribute
    @KSMethod
    @Deprecated
	public String getCustomControllerProperty(){return this.customControllerProp;}

	private List<Plugin> basedataControllersProp= new ArrayList<>();

	@CollectionPropertyAttribute(collectionItemPropertyType = Plugin.class)
	@KSMethod
	public List<Plugin> getBasedataControllersProp() {
		return basedataControllersProp;
	}

	/**
	 * The list itself is replaced, so passing null makes getBasedataControllersProp return null.
	 */
	public void setBasedataControllersProp(List<Plugin> basedataControllersProp) {
	    this.basedataControllersProp = basedataControllersProp;
	}
	@SimplePropertyAttribute(name="EnableNameVersion")
    public boolean isEnableNameVersion() {
    	return enableNameVersion;
    }
 
    public void setEnableNameVersion(boolean enableNameVersion) {
    	this.enableNameVersion = enableNameVersion;
    }
    
    @SimplePropertyAttribute(name="DataLoadNoCache")
    public boolean isDataLoadNoCache() {
		return dataLoadNoCache;
	}

	public void setDataLoadNoCache(boolean dataLoadNoCache) {
		this.dataLoadNoCache = dataLoadNoCache;
	}
	
	/**
	 * Caching is on unless DataLoadNoCache is set.
	 */
	public boolean isCache() {
		return !isDataLoadNoCache();
	}

	private final static long serialVersionUID = 5614712449308636737L;
	
	/**
	 * Hash of the nested reference structure; null means it is not yet computed or the last
	 * computation failed. Being transient it is not serialized, so a deserialized instance
	 * recomputes it on first use.
	 */
	private transient String refHashValue = null;
	
	@Override
	protected void afterClone() {
		// A clone may get a different reference schema, so its hash is dropped and rebuilt lazily.
		super.afterClone();
    	this.refHashValue = null;
	}
	
	@Override
	public void setDataEntityReferenceSchema(Object refSchemaRuntime) {
		super.setDataEntityReferenceSchema(refSchemaRuntime);
		// A new non-null schema can change the referenced types, so the hash is recomputed at once
		// instead of lazily.
		if (refSchemaRuntime != null) this.createRefPropsHashValue(true);
	}
	
    public final void createRefPropsHashValue(boolean force) {
    	// With force false, the hash is built once and then reused.
    	if (force || this.refHashValue == null) {
    		this.genRefPropsHashValue();
    	}
    }
    
    private void genRefPropsHashValue() {
    	// Any failure is logged, and refHashValue keeps its previous value, which may be null.
    	try {
    		StringBuilder strBuilder = new StringBuilder();
        	this.searchDBReferenceProperty(null, this, 0, strBuilder);
        	if(strBuilder.length() > 0) {
        		this.refHashValue = this.getHashString(strBuilder);
        	}else {
        		// An empty hash differs from null: with a non-blank flag, getCacheFlag returns
        		// "flag-" instead of the bare flag.
        		this.refHashValue = "";
        	}
    	}catch(Exception e) {
    		log.error(e);
    	}
    }
    
    @Override
    public String getCacheFlag() {
    	// Combines the parent's flag with the hash: flag "v3" and hash "12345" give "v3-12345". A
    	// blank flag yields the hash alone, which may be null, and a null hash yields the flag
    	// alone.
    	String flag = super.getCacheFlag();
    	this.createRefPropsHashValue(false);
    	if(StringUtils.isBlank(flag)) {
    		return this.refHashValue;
    	}
    	if(this.refHashValue == null) {
    		return flag;
    	}
    	return flag + "-" + this.refHashValue;
    }
 
    private String getHashString (StringBuilder strBuilder) {
    	// Prefixing the entity's version changes the hash whenever the version changes, even if
    	// the structure does not.
    	String ver = getVersion();
    	if(StringUtils.isNotBlank(ver)) {
    		strBuilder.insert(0, ver + "-");
    	}
    	int pointsize = 1000;
    	StringBuilder temp;
    	String hashValue = "";
    	if(strBuilder.length() > pointsize) {
    		// 长串只按固定步长取样计算哈希
    		int hashcode = 0;
        	// Exactly 1000 characters are sampled, at a stride of length/1000. For lengths 1001 to
        	// 1999 the stride would be 1, so the text is doubled and the stride set to 2. At
        	// length 1500 the samples are indices 0, 2, ..., 1998 of the 3000-character copy,
        	// spanning the whole original. At length 2500 the stride is 2, and only indices up to
        	// 1998 are sampled.
        	int point = strBuilder.length() / pointsize;
        	if (point == 1) {
        		temp = strBuilder;
        		strBuilder = new StringBuilder();
        		strBuilder.append(temp).append(temp);
        		point++;
        	}
        	for (int i = 0; i < pointsize; i++) {
        		// Same 31-based polynomial as String.hashCode, with int overflow wrapping
        		// silently.
        		hashcode = 31 * hashcode + strBuilder.charAt(i * point);
        	}
        	hashValue += hashcode;
    	}else {
			// Descriptions of up to 1000 characters use the full String.hashCode.
			hashValue = strBuilder.toString().hashCode() + "";
		}
    	return hashValue;
    }
    
    /**
     * 搜索db类型的属性，拼接引用属性的结构描述
     * @param prop 当前属性，顶层为null
     * @param dt 实体类型
     * @param level 层级
     * @param ret 结构描述
     */
    private void searchDBReferenceProperty(IDataEntityProperty prop, IDataEntityType dt, int level, StringBuilder ret) {
    	// Recursion stops beyond level 10 or once the description exceeds 5,242,880 characters,
    	// which also bounds cycles between referenced types.
    	if(dt == null || dt.getProperties() == null || ret == null) { return ;}
    	if(level > 10 || ret.length() > 5 * 1024 * 1024) {return;}
    	// Simple properties of the top-level type are not recorded; only nested types list theirs,
    	// so the hash tracks the structure of referenced and child types.
    	boolean isChildEntry = level > 0;
    	if (prop == null) {
    		ret.append(dt.getName()).append("[");
    	}else {
    		ret.append(prop.getName()).append("[");
    	}
    	Iterator<?> it = dt.getProperties().iterator();
    	while(it.hasNext()) {
    		IDataEntityProperty p = (IDataEntityProperty) it.next(); 
	    	if(p instanceof IComplexProperty) {
	    		IDataEntityType subType = ((IComplexProperty) p).getComplexType();
	    		this.searchDBReferenceProperty(p, subType, level + 1, ret);
	    	}else if(p instanceof ICollectionProperty) {
	    		IDataEntityType itemType = ((ICollectionProperty) p).getItemType();
	    		this.searchDBReferenceProperty(p, itemType, level + 1, ret);
	    	}else if(p instanceof ISimpleProperty) {
	    		if(isChildEntry) {
	    			// Each nested simple property is written as ordinal-name, so reordering or
	    			// renaming one changes the hash. A property grp whose type grp_type has id at
	    			// ordinal 0 and number at 1 produces "grp[0-id,1-number,grp_type]".
	    			ret.append(p.getOrdinal()).append("-").append(p.getName()).append(",");
	    		}
	    	}
    	}
    	ret.append(dt.getName()).append("]");
    }
    
}
