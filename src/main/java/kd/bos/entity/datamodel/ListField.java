/*
 * Holds the display and behaviour state of one list column: its key, header, model field name,
 * format strings, sort and summary settings and flags, plus two transient property references
 * bound at runtime. Equality and hashing use only the key, ignoring case, so columns with the same
 * key count as one in sets and maps whatever their other settings. getColumnDesc turns this state
 * into a column descriptor. If the source property is an IFieldHandle, the handle builds the
 * descriptor, after the field property is bound from the entity type if needed. Otherwise a plain
 * ColumnDesc is built, and number descriptors then receive the zero-display flags.
 */
package kd.bos.entity.datamodel;

import java.io.Serializable;
import java.util.Locale;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.filter.SortType;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.NumberColumnDesc;
import kd.bos.entity.property.IFieldHandle;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * 列表控件中定义字段状态
 * 通常来说有多少个字段就有多少个列状态
 */
@SdkPublic
public class ListField implements Serializable {

	private static final long serialVersionUID = 2228924087211139321L;

	public ListField(){
	}
	
	/**
	 * A non-blank key also becomes listFieldKey; a blank or null key is replaced by a generated
	 * short id and listFieldKey stays null.
	 */
	public ListField(String key){
		if (StringUtils.isNotBlank(key)) {
			this.key = key;
			this.listFieldKey = key;
		} else {
			this.key = Uuid8.generateShortUuid();
		}
	}

	/**
	 * Only the fields listed here are copied. controlField, checkBoxItemShowStyle, isSeq,
	 * mobNoDisplayScaleZero, listBusinessField, isFieldPropAliasEmpty and both transient property
	 * references keep their defaults in the copy.
	 */
	public ListField(ListField listField){
		this.key=listField.getKey();
		this.listFieldKey=listField.getListFieldKey();
		this.header=listField.getHeader();
		this.fieldName=listField.getFieldName();
		this.isLookup=listField.isLookup();
		this.colType=listField.getColType();
		this.mask=listField.getMask();
		this.displayFormatString=listField.getDisplayFormatString();
		this.sortType=listField.getSortType();
		this.oTitle=listField.getOTitle();
		this.xTitle=listField.getXTitle();
		this.summary=listField.getSummary();
		this.showStyle=listField.getShowStyle();
		this.isClient =listField.isClient();
		this.entityName=listField.getEntityName();
		this.zeroShow=listField.isZeroShow();
		this.visible=listField.isVisible();
	}

    private boolean isFieldPropAliasEmpty=false;

    public boolean isFieldPropAliasEmpty() {
        return isFieldPropAliasEmpty;
    }

    public void setFieldPropAliasEmpty(boolean fieldPropAliasEmpty) {
        isFieldPropAliasEmpty = fieldPropAliasEmpty;
    }

    private boolean visible=true;

	private String entityName;

	boolean isClient;

	private boolean zeroShow;

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public boolean isClient() {
		return this.isClient;
	}
	public void setClient(boolean isClient) {
		this.isClient = isClient;
	}

	public boolean isZeroShow() {
		return zeroShow;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	/**
	 * Boolean.FALSE is auto-unboxed, so the field starts as plain false.
	 */
	private boolean mobNoDisplayScaleZero = Boolean.FALSE; // 移动端隐藏小数部分全0

	public boolean isMobNoDisplayScaleZero() {
		return mobNoDisplayScaleZero;
	}

	public void setMobNoDisplayScaleZero(boolean mobNoDisplayScaleZero) {
		this.mobNoDisplayScaleZero = mobNoDisplayScaleZero;
	}

	protected ListField controlField;

	protected int summary;
	
	protected LocaleString oTitle;
	
	protected LocaleString xTitle;

	protected int checkBoxItemShowStyle;
	public ListField getControlField() {
		return controlField;
	}

	public void setControlField(ListField controlField) {
		this.controlField = controlField;
	}

	@SimplePropertyAttribute
	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	public LocaleString getOTitle() {
		return oTitle;
	}

	public void setOTitle(LocaleString oTitle) {
		this.oTitle = oTitle;
	}

	public LocaleString getXTitle() {
		return xTitle;
	}

	public void setXTitle(LocaleString xTitle) {
		this.xTitle = xTitle;
	}

	public int getCheckBoxItemShowStyle() {
		return checkBoxItemShowStyle;
	}

	public void setCheckBoxItemShowStyle(int checkBoxItemShowStyle) {
		this.checkBoxItemShowStyle = checkBoxItemShowStyle;
	}

	protected SortType sortType;

	public SortType getSortType() {
		return this.sortType;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}

	protected String mask;

	protected String displayFormatString;

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getDisplayFormatString() {
		return displayFormatString;
	}

	public void setDisplayFormatString(String displayFormatString) {
		this.displayFormatString = displayFormatString;
	}

	protected int showStyle;

	public int getShowStyle() {
		return showStyle;
	}

	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}
	//视图列类型
	protected String colType;

	public String getColType() {
		return colType;
	}

	public void setColType(String colType) {
		this.colType = colType;
	}


	/**
	 * Columns are lookups unless setLookup(false) is called.
	 */
	protected boolean isLookup = true;

	protected String key;

	private String listFieldKey;

	protected LocaleString header;

	/**
	 * 对应模型的字段
	 */
	protected String fieldName;


	boolean isSeq;

	/**
	 * Both property references are transient and are not serialized, so they are null after
	 * deserialization until set again. With a null source property, getColumnDesc takes the plain
	 * ColumnDesc branch.
	 */
	private transient IDataEntityProperty srcFieldProp;

	private transient IDataEntityProperty fieldProp;

	public boolean isLookup() {
		return isLookup;
	}

	public void setLookup(boolean isLookup) {
		this.isLookup = isLookup;
	}


	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getListFieldKey() {
		return listFieldKey;
	}

	public void setListFieldKey(String listFieldKey) {
		this.listFieldKey = listFieldKey;
	}

	@SimplePropertyAttribute
	public LocaleString getHeader() {
		return this.header;
	}

	public void setHeader(LocaleString localeString) {
		this.header = localeString;
	}

	/**
	 * The stored name keeps its case but is always returned lowercased, so "FBillNo" comes back as
	 * "fbillno"; getColumnDesc looks the property up under this lowercase name.
	 */
	public String getFieldName() {
		return StringUtils.lowerCase(fieldName);
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public boolean isSeq() {
		return isSeq;
	}

	public void setSeq(boolean isSeq) {
		this.isSeq = isSeq;
	}

	/**
	 * Two columns are equal when their keys match ignoring case, e.g. "Amount" and "amount"; both
	 * keys must be non-null. A non-ListField argument falls back to Object identity.
	 */
	@Override
	@SdkInternal
	public boolean equals(Object obj) {
		if (obj instanceof ListField) {
			ListField state = (ListField) obj;
			return this.getKey().equalsIgnoreCase(state.getKey());
		}
		return super.equals(obj);
	}

	/*
	 * 重写equal，同时需重写hashcode，从而确保ListField作为map的key时两个相等的listfield对象只映射同一个value。
	 */
	@Override
	@SdkInternal
	public int hashCode() {
		// Lowercasing with Locale.ROOT gives "BillNo" and "billno" the same hash, in line with the
		// case-insensitive equals; the key must not be null.
		return key.toLowerCase(Locale.ROOT).hashCode();
	}

	@Override
	@SdkInternal
	public String toString() {
		return key;
	}

	public IDataEntityProperty getSrcFieldProp() {
		return srcFieldProp;
	}

	public void setSrcFieldProp(IDataEntityProperty fieldProp) {
		this.srcFieldProp = fieldProp;
	}

	public IDataEntityProperty getFieldProp() {
		return fieldProp;
	}

	public void setFieldProp(IDataEntityProperty fieldProp) {
		this.fieldProp = fieldProp;
	}

	/**
	 * dt is used only when fieldProp is unbound. The property found under getFieldName() is then
	 * stored on this object, so later calls skip the lookup. forQing selects format type 1,
	 * otherwise 0.
	 */
	public AbstractColumnDesc getColumnDesc(DynamicObjectType dt, String mainOrg, boolean forQing) {
		AbstractColumnDesc desc = null;
		

		if(this.getSrcFieldProp() instanceof IFieldHandle) {
			IFieldHandle fieldHandle = (IFieldHandle) this.getSrcFieldProp();
			
			if(fieldHandle != null) {
				if(this.getFieldProp() == null) {
					this.setFieldProp(dt.getProperty(this.getFieldName()));
				}
				
				// The handle builds the descriptor from this column's state, and the next two
				// lines call it directly, so the handle must return a non-null descriptor.
				desc = fieldHandle.getListColumnDesc(this);
				
				desc.setMainOrgKey(mainOrg);
				desc.setFormaType(forQing ? 1 : 0);
			}
		}else {
			// This branch also covers a null source property. The plain descriptor gets neither
			// the main org key nor a format type.
			desc = new ColumnDesc(this.getKey(), this.getSrcFieldProp(), this.getFieldProp());
		}

		// zeroShow is always copied to number columns, but the mobile flag is only pushed when
		// true, so false leaves the descriptor's own default.
		if (desc instanceof NumberColumnDesc) {
			((NumberColumnDesc) desc).setZeroShow(this.isZeroShow());
			if (this.isMobNoDisplayScaleZero()) {
				((NumberColumnDesc) desc).setMobNoDisplayScaleZero(true);
			}
		}
		
		return desc;
	}

	private boolean listBusinessField = false;

	public boolean isListBusinessField() {
		return listBusinessField;
	}

	public void setListBusinessField(boolean listBusinessField) {
		this.listBusinessField = listBusinessField;
	}

    /**
     * A plain column always reports false here.
     */
    public boolean isComplex() {
        return false;
    }
}
