/*
 * Resolves the current app group (gray group) and derives per-group table names from it, and uses
 * GrayStrategy to list and check a user's gray groups. The current group comes from
 * AppGroup.getMetaLookupAppGroup, and a blank value or "defaultGroup" counts as the default,
 * non-gray group. The gray.outlog tenant property is held in static state shared by all callers.
 * isOutLog loads it once, when a tenant id is available, and a configuration change listener
 * reloads it after that.
 */
package kd.bos.entity.gray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.framework.gray.GrayStrategy;
import kd.bos.instance.AppGroup;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

public class AppGroupUtils {

	/**
	 * Set only after a load that had a non-blank tenant id, so isOutLog keeps retrying the load
	 * until the request context carries a tenant.
	 */
	private static boolean grayOutLogLoaded = false;
	private static boolean enableOutLog = false;
	private static String gray_out_log = "gray.outlog";
	
	static {
		// Registered once when the class loads. On change it rereads the tenant-level value for
		// the current request's tenant instead of using newValue, and it leaves the flag unchanged
		// when no tenant id is present.
		ConfigurationUtil.observeChange(gray_out_log, new ConfigurationChangeListener() {

			@Override
			public void onChange(Object key, Object newValue) {
				String tenantId = RequestContext.get().getTenantId();
				if (StringUtils.isNotBlank(tenantId)) {
					enableOutLog = Boolean.parseBoolean(SystemPropertyUtils.getProptyByTenant(gray_out_log, tenantId));
				}
			}
		});
	}

	public static String getAppGroupTableName(String appGroup, String tabName) {
		// Appends the group as a suffix, so ("g1", "t_bas_user") gives "t_bas_user_g1", while a
		// blank group or "defaultGroup" keeps the base name.
		if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
			return tabName;
		} else {
			return String.format("%s_%s", tabName, appGroup);
		}
	}

	/**
	 * 获取当前appGroup对应的分表名，比如t_bas_user_g1。 如果当前没有设置appGroup或者是默认的组，那么返回的分表名为t_bas_user
	 * 
	 * @param tabName
	 * @return
	 */
	public static String getCurrentAppGroupTableName(String tabName) {
		String appGroup = getCurrentAppGroup();
		if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
			return tabName;
		} else {
			return String.format("%s_%s", tabName, appGroup);
		}
	}

	public static String getCurrentAppGroup() {
		return AppGroup.getMetaLookupAppGroup();
	}

	/**
	 * 当前是不是灰的， 默认的呢？ 返回false.
	 */
	public static boolean isGrayGroup() {
		String appGroup = getCurrentAppGroup();
		return (StringUtils.isNotBlank(appGroup) && !"defaultGroup".equals(appGroup));
	}

	/**
	 * 获取当前用户所属的灰度组有哪些
	 */
	public static List<String> getAppGroups(long userId) {

		List<String> list = new ArrayList<String>();
		// The map values are group names; duplicates are dropped in first-seen order, and an empty
		// map yields an empty list.
		Map<String, String> map = GrayStrategy.getUserAppGroup(Long.toString(userId),
				RequestContext.get().getAccountId());
		for (String s : map.values()) {
			if (!list.contains(s)) {
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * 用户是否属于灰度应用
	 */
	public static boolean isGrayApp(long userId, String appId) {
		// True only when one of the user's groups equals the group mapped to appId; a null
		// appGroup never matches, so the result is then false.
		String appGroup = GrayStrategy.getAppGroup(appId);
		Map<String, String> map = GrayStrategy.getUserAppGroup(Long.toString(userId),
				RequestContext.get().getAccountId());
		for (String s : map.values()) {
			if(s.equals(appGroup)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 灰度组下是否启用了租户参数gray.outlog，非灰度组总是返回false
	 */
	public static boolean isOutLog() {
		// Default groups return before any tenant lookup, so the cached flag is neither loaded nor
		// read for them.
		if (!isGrayGroup()) {
			return false;
		}

		if (!grayOutLogLoaded) {
			String tenantId = RequestContext.get().getTenantId();
			if (StringUtils.isNotBlank(tenantId)) {
				enableOutLog = Boolean.parseBoolean(SystemPropertyUtils.getProptyByTenant(gray_out_log, tenantId));
				grayOutLogLoaded = true;
			}
		}
		return enableOutLog;
	}
}
