/*
 * Represents a text property whose value is a set of per-language strings, kept in item rows of a
 * locale collection property on the same entity. getDTValueFast builds an ILocaleString view over
 * that collection once per data storage and caches it there. setValuePrivate takes a String,
 * ILocaleString or Map, writes it into the cached view and the collection, and then passes a
 * snapshot of the old rows to onPropertyChanged. Both linked properties must be set, by
 * setLocaleProperty or afterClone, before any value is read or written, because every value path
 * dereferences them. checkScope and isOverScope enforce the inherited min/max length on each
 * language.
 */
package kd.bos.entity.property;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.IDataStorage;
import kd.bos.dataentity.entity.ILocaleResValue;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ILocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.trace.EntityTraceHint;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.MuliLangTextColumnDesc;
import kd.bos.entity.validate.IValueComparator;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
@KSObject
public class MuliLangTextProp extends TextProp implements ILocaleProperty {

	private static final Log log = LogFactory.getLog(MuliLangTextProp.class);

	private static final long serialVersionUID = 2951227813118594547L;
	/**
	 * Item key holding the language-neutral text inside the locale value. Length checks on an
	 * ILocaleString skip this key.
	 */
	private static String GLang = "GLang";
	private DynamicSimpleProperty inLocaleProperty;//当前动态级属性
	private IDataEntityProperty localeProperty;//当前多语言属性
	private boolean gl = false;//是否国际化
	private boolean isGlangText = false; // 是否G语言文本

	public MuliLangTextProp() {
		// Because DbIgnore starts true, the GLang item is written only after GL is enabled (see
		// the isGL() || !isDbIgnore() checks).
		this.setDbIgnore(true);
	}

	public void setLocaleProperty(IDataEntityProperty localeProperty, DynamicSimpleProperty inLocaleProperty) {
		this.localeProperty = localeProperty;
		this.inLocaleProperty = inLocaleProperty;
	}

	@Override
	@KSMethod
	@SimplePropertyAttribute(name = "DbIgnore")
	@DefaultValueAttribute("true")
	public boolean isDbIgnore() {
		return super.isDbIgnore();
	}

	@Override
	public Class<?> getPropertyType() {
		return ILocaleString.class;
	}

	@SimplePropertyAttribute(name = "GL")
	@DefaultValueAttribute("false")
	public boolean isGL() {
		return gl;
	}

	public void setGL(boolean gl) {
		this.gl = gl;
	}

	// 继承时动态属性可能为空，为了和后面方法一致返回空串
	@KSMethod
	public String getAlias() {
		if (inLocaleProperty == null)
			return "";
		return inLocaleProperty.getAlias();
	}

	/**
	 * Uses double-checked caching: an unlocked read first, then a second read under the storage
	 * lock. This way concurrent callers sharing a storage end up with a single OrmLocaleValue
	 * instance.
	 */
	@Override
	public Object getDTValueFast(DynamicObject dataEntity) {
		IDataStorage storage = dataEntity.getDataStorage();
		Object localCache = storage.getLocalValue(this);
		// 判断类型是OrmLocaleValue。同一个key可能出现不同类型
		if (localCache == null || !(localCache instanceof OrmLocaleValue)) {
			// 双重检查保证一致性。storage是个实例，会影响单据和列表，因此加锁。
			synchronized (storage) {
				localCache = storage.getLocalValue(this);
				if (localCache == null || !(localCache instanceof OrmLocaleValue)) {
					// Builds the view from the collection rows and the item-level property. It
					// needs localeProperty and inLocaleProperty to be set.
					LocaleDynamicObjectCollection col = (LocaleDynamicObjectCollection) localeProperty
							.getValueFast(dataEntity);
					ILocaleString newLocal = (ILocaleString) LocaleDynamicObjectCollection.createLocaleValue(col,
							inLocaleProperty);
					// The new view is stored before merging, so the merged entries live in the
					// same instance that later reads will return.
					storage.setLocalValue(this, newLocal);
					// 原来是map，也要合并过来
					if (localCache instanceof Map)
						newLocal.putAll((Map<String, String>) localCache);
					localCache = newLocal;
				}
			}
		}
		return localCache;
	}

	@Override
	public Map<String, Object> buildPlainStrMap() {
		Map<String, Object> data = super.buildPlainStrMap();
		data.put("inLocaleProperty", inLocaleProperty == null ? "null" : inLocaleProperty.toPlainString());
		data.put("localeProperty", localeProperty == null ? "null" : localeProperty.toPlainString());
		data.put("gl", gl);
		return data;
	}

	/**
	 * Updates only the GLang item of the cached value. It does nothing when the property is
	 * db-ignored and not GL, and it ignores values that are neither null nor String.
	 */
	public void setGlangValue(Object dataEntity, Object newValue) {
		if (isDbIgnore() && !isGL())
			return;

		ILocaleString lcValue = (ILocaleString) getValueFast(dataEntity);
		if (newValue == null) {
			lcValue.setItem(GLang, "");
		} else if (newValue instanceof String)
			lcValue.setItem(GLang, (String) newValue);
	}

	protected void setValuePrivate(DynamicObject dataEntity, Object newValue) {
		LocaleDynamicObjectCollection col = (LocaleDynamicObjectCollection) localeProperty.getValueFast(dataEntity);
		// Holds a copy of the rows as they were before the change, for onPropertyChanged. It stays
		// null when no row type can be found from either the collection or the
		// DynamicLocaleProperty.
		LocaleDynamicObjectCollection oldValue = null;
		//table相关,或者集合排序过程中,DynamicObjectType为空
		if (col.getDynamicObjectType() != null) {
			oldValue = new LocaleDynamicObjectCollection(col.getDynamicObjectType(), null);
		} else if(localeProperty instanceof DynamicLocaleProperty){
			oldValue = new LocaleDynamicObjectCollection(((DynamicLocaleProperty)localeProperty).getDynamicCollectionItemPropertyType(), null);
		}		
		if (oldValue != null) {
			for (DynamicObject dynamicObject : col) {
				// Each copy is a fresh instance with a memberClone of the original row's storage,
				// rather than a reference to the live row.
				DynamicObject object = (DynamicObject) dynamicObject.getDynamicObjectType().createInstance();
				object.setDataStorage(dynamicObject.getDataStorage().memberClone());
				oldValue.add(object);
			}
		}

		ILocaleString lcValue = (ILocaleString) getValueFast(dataEntity);
		// Null blanks GLang and clears this field in every collection row.
		if (newValue == null) {
			lcValue.setItem(GLang, "");
			col.clearValue(inLocaleProperty);
		} else if (newValue instanceof String) {

			if (isGL() || !isDbIgnore())
				lcValue.setItem(GLang, (String) newValue);

			// In GlangText mode, the same text goes to every language already present in the
			// cached value. For example, keys zh_CN and en_US with "abc" both become "abc". The
			// current locale is then always set as well.
			if (useGlangText()) {
				for (String lang : lcValue.keySet()) {
					col.setValue(inLocaleProperty, lang, newValue);
				}
			}
			col.setCurrentLocaleValue(inLocaleProperty, newValue);
		} else if (newValue instanceof ILocaleString) {

			// 新的值可能不包含Glang，需要取其他语言
			String newGlangValue = (String) ((ILocaleString) newValue).getRawValue(GLang);
			if (StringUtils.isBlank(newGlangValue))
				newGlangValue = ((ILocaleString) newValue).get(Lang.get().toString());
			// 非空值
			if (newGlangValue == null && ((ILocaleString) newValue).size() > 0)
				newGlangValue = ((ILocaleString) newValue).values().iterator().next();

			if (isGL() || !isDbIgnore())
				lcValue.setItem(GLang, newGlangValue == null ? "" : newGlangValue);

			// 增加resId处理
			if (newValue instanceof ILocaleResValue
					&& StringUtils.isNotBlank(((ILocaleResValue) newValue).getResourceId())
					&& StringUtils.isNotBlank(((ILocaleResValue) newValue).getResName())) {
				LocaleString values = getAllWithRes((ILocaleString) newValue);
				col.setValue(inLocaleProperty, values);
			} else {
				col.setValue(inLocaleProperty, (ILocaleString) newValue);
			}

		} else if (newValue instanceof Map<?, ?>) {

			Map<String, String> val = (Map<String, String>) newValue;

			String clientGlangValue = val.get(GLang);
			// 国际化字段，资源字段，可能没有传GLang
			String newGlangValue = (useGlangText() && StringUtils.isNotBlank(clientGlangValue)) ? clientGlangValue
					: val.get(Lang.get().toString());
			// 非空值
			if (StringUtils.isBlank(newGlangValue) && val.size() > 0)
				for (Map.Entry<String, String> it : val.entrySet()) {
					if (GLang.equals(it.getKey()))
						continue;
					if (StringUtils.equals(it.getKey(), "resId"))
						continue;
					newGlangValue = it.getValue();
					if (StringUtils.isNotBlank(newGlangValue))
						break;
				}

			if (isGL() || !isDbIgnore())
				lcValue.setItem(GLang, newGlangValue == null ? "" : newGlangValue);

			// 移除glang
			val.remove(GLang);

			for (Map.Entry<String, String> item : val.entrySet()) {
				// 新增resId处理
				if (StringUtils.equals(item.getKey(), "resId"))
					continue;

				// Languages are written into the cached view, which is built over the collection,
				// rather than through col.setValue as in the other branches.
				lcValue.setItem(item.getKey(), item.getValue());
			}

		} else
			throw new RuntimeException(ResManager.loadKDString("传入的值类型不正确", "MuliLangTextProp_0", "bos-entity-metadata", new Object[0]));

		// Fires for every accepted input type. oldValue may be null, as noted above.
		onPropertyChanged(dataEntity,col,oldValue);
	}

	/**
	 * Collects the language numbers of enabled languages plus the current language name into a
	 * set, so duplicates merge. It copies only the non-blank source values for those languages.
	 */
	private LocaleString getAllWithRes(ILocaleString src) {

		IInteService service = ServiceFactory.getService(IInteService.class);
		Set<String> langs = new HashSet<>(3);
		List<EnabledLang> enabledLang = service.getEnabledLang();
		enabledLang.forEach(t -> langs.add(t.getNumber()));
		langs.add(Lang.get().name());

		LocaleString value = new LocaleString();

		for (String lang : langs) {
			String langValue = (String) src.get(lang);
			if (StringUtils.isNotBlank(langValue)) {
				value.put(lang, langValue);
			}
		}

		return value;
	}

	/**
	 * 创建列表列描述
	 */
	public AbstractColumnDesc getListColumnDesc(ListField col) {
		return new MuliLangTextColumnDesc(col.getKey(), this, col.getFieldProp());
	}

	/**
	 * After cloning, points both linked properties at the clone's parent. The item property is
	 * looked up by the name the old one had. On failure, it records a trace span and a log entry
	 * with plain-string dumps of this property and its parent, then rethrows; the span is closed
	 * in finally.
	 */
	@Override
	protected void afterClone() {
		EntityTraceSpan span = null;
		try {
			super.afterClone();
			if(this.getParent() != null){
				this.localeProperty = ((DynamicObjectType)this.getParent()).getLocaleProperty();
				IDataEntityType type = ((ICollectionProperty)this.localeProperty).getItemType();
				this.inLocaleProperty = (DynamicSimpleProperty) type.getProperties()
						.get(this.inLocaleProperty.getName());
			}
		} catch (Exception e) {
			span = EntityTracer.create("MuliLangTextProp", "afterClone_error",
					EntityTraceHint.getHintDisLinkAPM());
			String currentInfo = this.toPlainString();
			String parentInfo = this.getParent() == null ? "null" : this.getParent().toPlainString();
			span.addLocaleTag("currentInfo", currentInfo);
			span.addLocaleTag("parentInfo", parentInfo);
			span.error(e);
			log.error(String.format("MuliLangTextProp.afterClone error, current : %s, MuliLangTextProp.afterClone error, parent : %s", currentInfo, parentInfo));
			throw e;
		}finally {
			if(span != null){
				span.close();
			}
		}
	}

	@Override
	public String getClientType() {
		return "localeText";
	}

	/**
	 * Returns false if any checked length breaks the limits. Null counts as length 0, so it fails
	 * only when the minimum is above 0.
	 */
	@Override
	public boolean checkScope(Object fldValue) {
		int valueLength = 0;
		//判断字段最小长度
		//若字段最小最大长度为0，则不对其长度做限制
		if(fldValue == null )
		{
			//null值按长度0判断
			if (isOverScope(valueLength))
			{
				return false;
			}
		}
		if(fldValue instanceof ILocaleString)
		{
			ILocaleString items = (ILocaleString)fldValue;
			// For a locale value, the current language is checked trimmed first. Every non-GLang
			// entry is then checked untrimmed, so trailing spaces count there.
			String currLang = RequestContext.get().getLang().toString();
			String currLangValue = items.get(currLang);
			valueLength = (currLangValue == null ? 0 : currLangValue.trim().length());
			//判断字段值的长度是否符合要求
			if (isOverScope(valueLength))
			{
				return false;
			}
			//循环判断每种语言
			if (!items.isEmpty()) {
				for (Map.Entry<String, String> item : items.entrySet()) {
					if ("GLang".equals(item.getKey())) {
						continue;
					}
					valueLength = (item.getValue() == null ? 0 : item.getValue().length());
					if (isOverScope(valueLength)) {
						return false;
					}
				}
			}
		}
		else if(fldValue instanceof Map)
		{
			// For a map, every entry is checked trimmed, including GLang and resId.
			Map<String,String> myMap = (Map<String,String>)fldValue;
			Iterator<Map.Entry<String,String>> it = myMap.entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry<String,String> item = it.next();
				String itemValue = item.getValue();
				if (itemValue == null) {
					valueLength = 0;
				}else
				{
					valueLength = itemValue.trim().length();
				}
				if (isOverScope(valueLength)) {
					return false;
				}
			}
		}
		return true;

	}

	/**
	 * 判断字段值的长度是否符合要求，若不符合，返回true。
	 */
	private boolean isOverScope(int length)
	{
		// 若字段最小最大长度为0，则不对其长度做限制
		return (length < getMinLenth() || (getMaxLenth() > 0 && length > getMaxLenth())) ;
	}

	/**
	 * The comparator returns true when a value counts as empty: null, a locale value whose default
	 * item is blank, or a blank toString().
	 */
	public IValueComparator getValueComparator() {
		return new IValueComparator() {
			@Override
			public boolean compareValue(Object o) {
				if (o == null)
					return true;
				if (o instanceof ILocaleString)
					return StringUtils.isBlank(((ILocaleString) o).getDefaultItem());
				return StringUtils.isBlank(o.toString());
			}
		};
	}

	/**
	 * 是否G语言文本
	 */
	@SimplePropertyAttribute(name = "GlangText")
	@DefaultValueAttribute("false")
	public boolean isGlangText() {
		return this.isGlangText;
	}

	public void setGlangText(boolean glangText) {
		this.isGlangText = glangText;
	}

	/**
	 * Reads the GlangText flag, which decides in setValuePrivate whether one string fills every
	 * language and whether the client's GLang is trusted.
	 */
	public boolean useGlangText() {
		return this.isGlangText;
	}
}
