/*
 * Holds one field's layout settings and answers, for a given status name, whether the field is
 * visible or locked. Visibility and lock are stored as bit sets, with the bits taken from two
 * static tables that map status names to powers of two. Two static flags are read from system
 * properties at class load and re-read on configuration change; they tell callers whether layout
 * schemes or output logging are on. Instances compare and hash by field key alone.
 */
package kd.bos.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class LayoutControlInfo implements Serializable {

	private static final long serialVersionUID = -6011928040122520902L;
	private static Map<String, Integer> mapVis = new HashMap<String, Integer>(6);
	private static Map<String, Integer> mapLock = new HashMap<String, Integer>(5);
	private static String layoutSchemeOn = "layoutscheme.on";
	private static String layoutSchemeOnPriority = "layoutscheme.on.priority";
	private static boolean enableLayoutScheme = false;

	private static String billLayoutOutLog = "bill.layout.outlog";
	private static boolean enableOutLog = false;

	private String fieldKey;
	private String defValue;
	private int visible;
	private int lock;// 按状态位组合：1 2 4 16 32
	private boolean mustInput;
	private String fieldName;
	private String fieldType;
	private String fieldId;
	private String entityFieldKey;
	private int defValueType;
	private int mustInputType;

	static {
		// The listener ignores the value it is notified with and re-reads the system property
		// instead.
		enableLayoutScheme = Boolean.parseBoolean(System.getProperty(layoutSchemeOn));
		ConfigurationUtil.observeChange(layoutSchemeOn, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				enableLayoutScheme = Boolean.parseBoolean(System.getProperty(layoutSchemeOn));
			}
		});

		enableOutLog = Boolean.parseBoolean(System.getProperty(billLayoutOutLog));
		ConfigurationUtil.observeChange(billLayoutOutLog, new ConfigurationChangeListener() {
			@Override
			public void onChange(Object key, Object newValue) {
				enableOutLog = Boolean.parseBoolean(System.getProperty(billLayoutOutLog));
			}
		});

		// Each status gets one bit. The visibility table has init (8), which the lock table lacks,
		// so isLock("init") always answers false.
		mapVis.put("new", 1);
		mapVis.put("edit", 2);
		mapVis.put("view", 4);
		mapVis.put("init", 8);
		mapVis.put("submit", 16);
		mapVis.put("audit", 32);
		mapLock.put("new", 1);
		mapLock.put("edit", 2);
		mapLock.put("view", 4);
		mapLock.put("submit", 16);
		mapLock.put("audit", 32);
	}

	/**
	 * 是否使用单据类型布局逻辑
	 * 
	 * @return
	 */
	public static boolean isBillTypeLayout() {
		// The bill-type layout is in use exactly when the layout-scheme switch is off.
		return !enableLayoutScheme;
	}

	public static boolean isPriorityByLayoutSchemeAndBillType() {
		// Short-circuits, so the tenant setting, which needs a current RequestContext, is read
		// only when layout schemes are on; it defaults to false when unset.
		return !isBillTypeLayout() && SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(), layoutSchemeOnPriority, false);
	}

	public static boolean isOutLog() {
		return enableOutLog;
	}

	public int getMustInputType() {
		return this.mustInputType;
	}

	public void setMustInputType(int newMustInputType) {
		this.mustInputType = newMustInputType;
	}

	public int getDefValueType() {
		return this.defValueType;
	}

	public void setDefValueType(int newDefValueType) {
		this.defValueType = newDefValueType;
	}

	/**
	 * 字段key
	 *
	 * @return
	 */
	public String getFieldKey() {
		return fieldKey;
	}

	public String getFieldName() {
		return this.fieldName;
	}

	public void setFieldName(String newFieldName) {
		this.fieldName = newFieldName;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	/**
	 * 字段默认值
	 *
	 * @return
	 */
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	/**
	 * 字段在各状态是否可见的状态位组合
	 *
	 * @return
	 */
	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	/**
	 * 字段是否在某个状态锁定
	 *
	 * @return
	 */
	public int getLock() {
		return this.lock;
	}

	public void setLock(int lock) {
		this.lock = lock;
	}

	public void setLockInStr(String lock) {
		if (StringUtils.isBlank(lock)) {
			this.lock = 0;
			return;
		}
		// Splits on commas, trims each token, skips statuses missing from the lock table and ORs
		// the bits together, so "new,audit" gives 1 | 32 = 33.
		String[] vs = lock.split(",");
		int ret = 0;
		for (String v : vs) {
			Integer bit = mapLock.get(v.trim());
			if (bit != null) {
				ret = ret | bit;
			}
		}
		this.lock = ret;
	}

	/**
	 * 字段是否必填
	 *
	 * @return
	 */
	public boolean isMustInput() {
		return this.mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	/**
	 * 获取字段类型
	 *
	 * @return
	 */
	public String getFieldType() {
		return this.fieldType;
	}

	public void setFieldType(String newFieldType) {
		this.fieldType = newFieldType;
	}

	public boolean isLock(String status) {
		// A status missing from the lock table counts as unlocked.
		if (!mapLock.containsKey(status) || mapLock.get(status) == null) {
			return false;
		}
		// With lock 18 (2 | 16), edit and submit are locked and new is not.
		return (mapLock.get(status) & this.lock) != 0;
	}

	public boolean isVisible(String status) {
		// Unlike isLock, an unknown status defaults to visible. With visible 5, the field shows in
		// new and view and is hidden in edit.
		if (mapVis.containsKey(status) && mapVis.get(status) != null) {
			return (mapVis.get(status) & this.visible) != 0;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Hashing and equality use only the field key, so two infos with the same key but
		// different settings are equal and collapse into one entry in a hash set.
		return Objects.hashCode(this.fieldKey);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof LayoutControlInfo) {
			LayoutControlInfo info = (LayoutControlInfo) obj;
			return Objects.equals(info.getFieldKey(), this.fieldKey);
		}
		return false;
	}

	public String getFieldId() {
		return this.fieldId;
	}

	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}

	public String getEntityFieldKey() {
		return entityFieldKey;
	}

	public void setEntityFieldKey(String entityFieldKey) {
		this.entityFieldKey = entityFieldKey;
	}

}
