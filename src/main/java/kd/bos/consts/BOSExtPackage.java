/*
 * Builds the list of extension-package numbers by merging three sources: a fixed set of built-in
 * numbers, numbers read from one XML resource per cloud, and application ids taken from the
 * running instance and a system property. getExtPackageNumbers hands a loader to ThreadCache.get
 * under a fixed key, and that loader unions the static set with the results of readExtPackage and
 * readAppIds. readExtPackage keeps parsed resources in the static EXT_PACKAGES map and reloads one
 * only when it is absent or its ExtPackages reports it has aged past its limit. Failures in each
 * source are logged and skipped, so the result holds whatever could be read.
 */
package kd.bos.consts;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * CN:扩展包
 * 
 *
 */
@ScriptDeprecated
@SdkPublic
public class BOSExtPackage {

	private static final Log LOG = LogFactory.getLog(BOSExtPackage.class);

	private final static String THREAD_CACHE_KEY_EXT_PACKAGE_NUMBERS = "bos_ext_package_numbers";
	private final static String APP = "app_";
	private final static String EXT = "ext_";
	private final static String[] EXT_ISV_TYPE = { "product", "industry", "custom" };
	/**
	 * Clouds whose XML resource is read. Every entry here is also in EXT_PACKAGE_NUMBERS, so a
	 * cloud appears as a number of its own besides its ext_ entries.
	 */
	private final static Set<String> EXT_PACKAGE_CLOUDS = new HashSet<String>();
	private final static Set<String> EXT_PACKAGE_NUMBERS = new HashSet<String>();
	/**
	 * Parsed resources keyed by file name, e.g. "BOSExtPackage_fi.xml". The map is static and
	 * lives across calls; entries are only replaced, never removed.
	 */
	private static Map<String, ExtPackages> EXT_PACKAGES = new ConcurrentHashMap<String, ExtPackages>(4);

	static {
		EXT_PACKAGE_NUMBERS.add("bos");
		EXT_PACKAGE_NUMBERS.add("botp");
		EXT_PACKAGE_NUMBERS.add("bd");
		EXT_PACKAGE_NUMBERS.add("data");
		EXT_PACKAGE_NUMBERS.add("drp");
		EXT_PACKAGE_NUMBERS.add("occ");
		EXT_PACKAGE_NUMBERS.add("fi");
		EXT_PACKAGE_NUMBERS.add("hr");
		EXT_PACKAGE_NUMBERS.add("scb");
		EXT_PACKAGE_NUMBERS.add("scm");
		EXT_PACKAGE_NUMBERS.add("pur");
		EXT_PACKAGE_NUMBERS.add("scmc");
		EXT_PACKAGE_NUMBERS.add("ssc");
		EXT_PACKAGE_NUMBERS.add("isc");
		EXT_PACKAGE_NUMBERS.add("tmc");
		EXT_PACKAGE_NUMBERS.add("mmc");
		EXT_PACKAGE_NUMBERS.add("ai");
		EXT_PACKAGE_NUMBERS.add("bsc");
		EXT_PACKAGE_NUMBERS.add("imc");
		EXT_PACKAGE_NUMBERS.add("barcc");
		EXT_PACKAGE_NUMBERS.add("mpmc");
		EXT_PACKAGE_NUMBERS.add("app_fa");
		EXT_PACKAGE_NUMBERS.add("app_ai");
		EXT_PACKAGE_NUMBERS.add("app_gl");
		EXT_PACKAGE_NUMBERS.add("app_fibd");
		EXT_PACKAGE_NUMBERS.add("app_aef");
		EXT_PACKAGE_NUMBERS.add("app_task");
		EXT_PACKAGE_NUMBERS.add("app_ssc");
		EXT_PACKAGE_NUMBERS.add("app_ap");
		EXT_PACKAGE_NUMBERS.add("app_ar");
		EXT_PACKAGE_NUMBERS.add("imsc");
		EXT_PACKAGE_NUMBERS.add("rptcommon");
		EXT_PACKAGE_CLOUDS.add("occ");
		EXT_PACKAGE_CLOUDS.add("fi");
		EXT_PACKAGE_CLOUDS.add("hr");
		EXT_PACKAGE_CLOUDS.add("scb");
		EXT_PACKAGE_CLOUDS.add("scm");
		EXT_PACKAGE_CLOUDS.add("scmc");
		EXT_PACKAGE_CLOUDS.add("ssc");
		EXT_PACKAGE_CLOUDS.add("isc");
		EXT_PACKAGE_CLOUDS.add("tmc");
		EXT_PACKAGE_CLOUDS.add("mmc");
		EXT_PACKAGE_CLOUDS.add("ai");
		EXT_PACKAGE_CLOUDS.add("bsc");
		EXT_PACKAGE_CLOUDS.add("imc");
		EXT_PACKAGE_CLOUDS.add("barcc");
		EXT_PACKAGE_CLOUDS.add("mpmc");
		EXT_PACKAGE_CLOUDS.add("imsc");
	}

	public static String[] getExtPackageNumbers() {
		// The loader builds the merged array for ThreadCache.get under this key. Element order
		// follows HashSet iteration and is unspecified, and a number produced by more than one
		// source appears once.
		String[] extPackageNumbers = (String[]) ThreadCache.get(THREAD_CACHE_KEY_EXT_PACKAGE_NUMBERS, new CacheLoader<String[]>() {

			@Override
			public String[] load() {
				Set<String> numbers = new HashSet<String>();
				numbers.addAll(EXT_PACKAGE_NUMBERS);
				numbers.addAll(readExtPackage());
				numbers.addAll(readAppIds());
				return numbers.toArray(new String[] {});
			}
		});
		return extPackageNumbers;
	}

	private static Set<String> readExtPackage() {
		Set<String> extPackageNumbers = new HashSet<String>(10);
		for (String cloud : EXT_PACKAGE_CLOUDS) {
			try {
				// Locale.ENGLISH keeps lower-casing independent of the default locale; cloud "fi"
				// gives the resource "BOSExtPackage_fi.xml".
				String fileName = "BOSExtPackage_" + cloud.toLowerCase(Locale.ENGLISH) + ".xml";
				ExtPackages extPackages = EXT_PACKAGES.get(fileName);
				//缓存10小时
				if (extPackages == null || extPackages.isOverTime()) {
					// A missing or unreadable resource is stored as an empty ExtPackages, so it is
					// not looked up again until that placeholder itself ages out.
					extPackages = ExtPackages.load(fileName);
					if (extPackages == null) {
						extPackages = new ExtPackages();
					}
					EXT_PACKAGES.put(fileName, extPackages);
				}
				// Guards against a null package list, in which case the cloud contributes nothing.
				if (extPackages != null && extPackages.getPackages() != null) {
					for (ExtPackage extPackage : extPackages.getPackages()) {
						String number = extPackage.getNumber();
						if (StringUtils.isNotBlank(number)) {
							// The number is trimmed and prefixed with the cloud: cloud "fi" and
							// number " ar " give "ext_fi_ar". Blank numbers are dropped.
							extPackageNumbers.add(EXT + cloud + "_" + number.trim());
						}
					}
				}
			} catch (RuntimeException exp) {
				// A failure in one cloud is logged under that cloud's name, and the loop goes on
				// to the next cloud.
				LOG.error(cloud, exp);
			}
		}
		return extPackageNumbers;
	}

	private static Set<String> readAppIds() {
		Set<String> numbers = new HashSet<String>();
		try {
			// Both sources add ids in the same "app_" form, so an id present in both yields one
			// entry.
			String[] appIds = Instance.getAppIds();
			if (appIds != null) {
				for (String appId : appIds) {
					if (StringUtils.isNotBlank(appId)) {
						numbers.add(APP + appId.trim());
					}
				}
			}
			// Comma-separated list: "gl, ap ,," gives "app_gl" and "app_ap", and any blank pieces
			// are skipped.
			String strAppIds = System.getProperty("registedAppIds");
			if (StringUtils.isNotBlank(strAppIds)) {
				appIds = StringUtils.split(strAppIds, ",");
				for (String appId : appIds) {
					if (StringUtils.isNotBlank(appId)) {
						numbers.add(APP + appId.trim());
					}
				}
			}
			return numbers;
		} catch (RuntimeException exp) {
			// On failure the ids collected before the exception are still returned.
			LOG.error(exp);
		}
		return numbers;
	}
}
