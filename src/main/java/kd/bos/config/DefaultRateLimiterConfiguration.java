/*
 * Resolves the integer limits of the rate-limiter configuration by layering several sources. A
 * bundled RateLimiterDefValue.properties file is loaded once into a shared static map, and its
 * value is passed to RateLimiterDefValue as the fallback. That result is then overridden by JVM
 * system properties (tenant-prefixed first) or by tenant properties with an optional per-form
 * suffix. The form, bill, view-cache and rule-entity limits go through ThreadCache under keys
 * built by getThreadCacheKey, while the other getters re-read their sources on each call. Every
 * lookup that reads the tenant code depends on the current RequestContext.
 */
package kd.bos.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.service.IParameterReaderService;
import kd.bos.service.ServiceSvcFactory;
import kd.bos.session.SystemPropertyUtils;

/**
 * 读取限流配置
 *
 */
public class DefaultRateLimiterConfiguration implements RateLimiterConfiguration {
	private static final Log log = LogFactory.getLog(DefaultRateLimiterConfiguration.class);
	public static final String KEY_PREFIX = "defaultratelimiterconfig_";
	/**
	 * Upper bound applied in getRuleActionLimitCount, whatever value is configured.
	 */
	private static final int CLIENTVIEW_RULEACTION_LIMITCOUNT_MAX = 5_000_000;
	/**
	 * Key-value pairs from the bundled properties file, filled by getResPropValue and read by all
	 * threads afterwards; limiterDefPropsLoaded signals that the file has been fully loaded.
	 */
	private static final Map<String, String> limiterDefProps = new ConcurrentHashMap<>(30);
	private static volatile boolean limiterDefPropsLoaded = false;

	@Override
	public int getDefValue(String key) {
		// Missing or blank file entries give 0 here, and that 0 is what RateLimiterDefValue
		// receives as the fallback.
		final int def = getResPropValue(key);
		return RateLimiterDefValue.get().getDefValue(key, def);
	}

	@Override
	public int getRuleActionLimitCount() {
		int limitCount = readSysProperty(RateLimiterKeys.CLIENTVIEW_RULEACTION_LIMITCOUNT,
				getDefValue(RateLimiterKeys.CLIENTVIEW_RULEACTION_LIMITCOUNT));
		// Example: a property of 8000000 gives 5000000, while a smaller configured or default
		// value passes through unchanged.
		return Math.min(limitCount, CLIENTVIEW_RULEACTION_LIMITCOUNT_MAX);
	}

	@Override
	public int getFormEntryRowsLimit(String formId) {
		// The cache key includes formId, so different forms never share a cached value;
		// getLimitCount supplies the value for this key.
		return ThreadCache.get(getThreadCacheKey(formId, RateLimiterKeys.FORM_ENTRY_ROWS_LIMIT), () ->
				getLimitCount(formId, RateLimiterKeys.FORM_ENTRY_ROWS_LIMIT));
	}

	@Override
	public int getFormEntryCellsLimit(String formId) {
		return ThreadCache.get(getThreadCacheKey(formId, RateLimiterKeys.FORM_ENTRY_CELLS_LIMIT),
				() -> getLimitCount(formId, RateLimiterKeys.FORM_ENTRY_CELLS_LIMIT));
	}

	@Override
	public int getBillEntryRowsLimit(String formId) {
		return ThreadCache.get(getThreadCacheKey(formId, RateLimiterKeys.BILL_ENTRY_ROWS_LIMIT),
				() -> getLimitCount(formId, RateLimiterKeys.BILL_ENTRY_ROWS_LIMIT));
	}

	@Override
	public int getBillEntryCellsLimit(String formId) {
		return ThreadCache.get(getThreadCacheKey(formId, RateLimiterKeys.BILL_ENTRY_CELLS_LIMIT),
				() -> getLimitCount(formId, RateLimiterKeys.BILL_ENTRY_CELLS_LIMIT));
	}

	@Override
	public int getViewCacheLimitCount() {
		// This limit is not form-specific, so the empty string fills the form slot of the key,
		// giving defaultratelimiterconfig___bos.viewcache.limit.
		return ThreadCache.get(getThreadCacheKey("", RateLimiterKeys.CLIENTVIEW_VIEWCACHE_LIMIT), () -> {
			return readSysProperty(RateLimiterKeys.CLIENTVIEW_VIEWCACHE_LIMIT,
					getDefValue(RateLimiterKeys.CLIENTVIEW_VIEWCACHE_LIMIT));
		});
	}

	@Override
	public int getRuleDataEntitiesLimit() {
		return ThreadCache.get(getThreadCacheKey("", RateLimiterKeys.RULE_DATAENTITIES_LIMITCOUNT_MCKEY), () -> {
			return readSysProperty(RateLimiterKeys.RULE_DATAENTITIES_LIMITCOUNT_MCKEY,
					getDefValue(RateLimiterKeys.RULE_DATAENTITIES_LIMITCOUNT_MCKEY));
		});
	}

	@Override
	public int getQueryPKLimit() {
		// The query and load limits are decided only by the file and RateLimiterDefValue; no
		// system or tenant property is consulted.
		return getDefValue(RateLimiterKeys.QUERY_PKS_LIMIT);
	}

	@Override
	public int getQueryRowsLimit() {
		return getDefValue(RateLimiterKeys.QUERY_ROWS_LIMIT);
	}

	@Override
	public int getQueryCellsLimit() {
		return getDefValue(RateLimiterKeys.QUERY_CELLS_LIMIT);
	}

	@Override
	public int getLoadBillsLimit() {
		return getDefValue(RateLimiterKeys.LOAD_BILLS_LIMIT);
	}

	@Override
	public int getDeleteBillsLimit() {
		return readSysProperty(RateLimiterKeys.DELETE_BILLS_LIMIT, getDefValue(RateLimiterKeys.DELETE_BILLS_LIMIT));
	}

	@Override
	public int getLargeTextPostLimitSize() {
		// The file default stands unless the custom parameter is present and parses as an int.
		int limitSize = getDefValue(RateLimiterKeys.LARGETEXT_POST_LIMITSIZE);
		try {
			CustomParam customParam = new CustomParam();
			customParam.getSearchKeySet().add(RateLimiterKeys.LARGETEXT_POST_LIMITSIZE);
			Map<String, String> parameterMap = getParameterReaderService().loadCustomParameterFromCache(customParam);
			if (parameterMap != null && parameterMap.get(RateLimiterKeys.LARGETEXT_POST_LIMITSIZE) != null) {
				limitSize = Integer.parseInt(parameterMap.get(RateLimiterKeys.LARGETEXT_POST_LIMITSIZE));
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric parameter, is only logged, and the default read
			// above is returned.
			log.error("largetext_post_limitsize get error", e);
		}
		return limitSize;
	}

	@Override
	public int getBaseDataF7SelRowLimit() {
		return readSysProperty(RateLimiterKeys.BASEDATAF7_SELROW_LIMIT,
				getDefValue(RateLimiterKeys.BASEDATAF7_SELROW_LIMIT));
	}

	@Override
	public int getSaveBillsEntryRowsLimit() {
		// These save limits use literal keys that have no RateLimiterKeys constant;
		// RateLimiterConfigProvider uses the same strings.
		return readSysProperty("bos.save.rows.limit",
				this.getDefValue("bos.save.rows.limit"));
	}

	@Override
	public int getSaveBillsEntryCellsLimit() {
		return readSysProperty("bos.save.cells.limit",
				this.getDefValue("bos.save.cells.limit"));
	}

	/**
	 * Looks up tenantCode_key before the bare key: tenant t1 and bos.delete.bills.limit check
	 * t1_bos.delete.bills.limit, then bos.delete.bills.limit. Blank values fall through to def,
	 * and a non-numeric value is not caught, so NumberFormatException reaches the caller.
	 */
	protected final int readSysProperty(final String key, final int def) {
		String tenantCode = RequestContext.get().getTenantCode();
		String limitCountStr = System.getProperty(tenantCode + "_" + key);
		if (StringUtils.isBlank(limitCountStr)) {
			limitCountStr = System.getProperty(key);
		}
		if (StringUtils.isBlank(limitCountStr)) {
			return def;
		}
		int val = Integer.parseInt(limitCountStr);
		// An explicit 0 counts as unset and yields def; negative values are returned as they are.
		return val == 0 ? def : val;
	}

	/**
	 * Unlike readSysProperty, a configured 0 is returned as 0 here, because only an empty string
	 * keeps the default.
	 */
	private int getLimitCount(String formId, String mckey) {
		int limitCount = getDefValue(mckey);
		String mcvalue = getMCValue(formId, mckey);
		if (StringUtils.isNotEmpty(mcvalue)) {
			limitCount = Integer.parseInt(mcvalue);
		}
		return limitCount;
	}

	/**
	 * The form-specific key mckey_formId wins, so bos.new.bill.rows.limit_abc is read before
	 * bos.new.bill.rows.limit; the plain key is used when formId is empty or that entry is empty.
	 */
	private String getMCValue(String formId, String mckey) {
		String mcvalue = "";
		String code = RequestContext.get().getTenantCode();
		if (StringUtils.isNotEmpty(formId)) {
			mcvalue = SystemPropertyUtils.getProptyByTenant(mckey + "_" + formId, code);
		}
		if (StringUtils.isEmpty(mcvalue)) {
			mcvalue = SystemPropertyUtils.getProptyByTenant(mckey, code);
		}
		return mcvalue;
	}

	private static String getThreadCacheKey(String formId, String mckey) {
		// KEY_PREFIX already ends in an underscore, so form abc with FORM_ENTRY_ROWS_LIMIT gives
		// defaultratelimiterconfig__abc_bos.new.form.rows.limit.
		return String.format("%s_%s_%s", KEY_PREFIX, formId, mckey);
	}

	private static int getResPropValue(String key) {
		String val = null;
		// Double-checked: the unlocked flag check skips the lock once the map is loaded, and
		// the second check stops a thread that waited on the lock from loading the file again.
		if (!limiterDefPropsLoaded) {
			synchronized (DefaultRateLimiterConfiguration.class) {
				if (limiterDefProps.isEmpty()) {
					Properties prop = new Properties();
					String fileName = "RateLimiterDefValue.properties";
					try (InputStream input = RateLimiterConfigProvider.class.getClassLoader()
							.getResourceAsStream(fileName)) {
						prop.load(new InputStreamReader(input, StandardCharsets.UTF_8));
						Map<String, String> fileValues = new HashMap<>();
						for (Map.Entry<Object, Object> it : prop.entrySet()) {
							// Blank keys or values are dropped, so the shared map never holds an
							// empty string that would parse differently from a missing key.
							if (StringUtils.isNotBlank(it.getKey()) && StringUtils.isNotBlank(it.getValue())) {
								fileValues.put(it.getKey().toString(), it.getValue().toString());
							}
						}
						// If no entry passes the filter, the shared map stays empty and the next
						// call tries to load the file again.
						limiterDefProps.putAll(fileValues);
						limiterDefPropsLoaded = !limiterDefProps.isEmpty();
					} catch (IOException ex) {
						// An IOException is only logged and the map is left unchanged, so lookups
						// then return 0.
						log.error(ex);
					}
				}
			}
		}
		val = limiterDefProps.get(key);
		// A key absent from the file yields 0.
		int limit = 0;
		if (StringUtils.isNotBlank(val)) {
			limit = Integer.parseInt(val);
		}
		return limit;
	}

	protected static IParameterReaderService getParameterReaderService() {
		// Resolved through ServiceSvcFactory on each call rather than held in a field.
		return ServiceSvcFactory.getService(IParameterReaderService.class);
	}

}
