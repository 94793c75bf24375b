/*
 * Reports the platform runtime version and tells whether a cloud or application belongs to the
 * platform itself. checkBosVersionExpire compares a caller's version string with getVersion.
 * isBOSApp resolves an app through EntityMetadataCache and then delegates to isBOSCloud.
 */
package kd.bos.entity;

import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

/**
 * bos运行时信息.
 *
 */
@SdkPublic
public class  BOSRuntime {

	private static final Log log = LogFactory.getLog(BOSRuntime.class);
	
	public static String getVersion() {
		// A non-zero extension number is appended as decimal digits, so setExtendsVersion(7) adds
		// a trailing 7 and lengthens the string that checkBosVersionExpire compares against.
		return "1.1.634"+(extendsVersion==0?"":extendsVersion);
	}
	
	/**
	 * Static, so it is shared by every caller in the process.
	 */
	private static long extendsVersion=0;
	
	@SdkInternal
	public static void setExtendsVersion(long extendsVersion) {
		BOSRuntime.extendsVersion = extendsVersion;
	}

	public static boolean checkBosVersionExpire(String ver) {
		// Returns true when ver is older than the running version; a blank value counts as
		// expired.
		if(StringUtils.isBlank(ver)) {
			return true;
		}
		int verLength=getVersion().length();
		if(ver.length()<verLength) {
			log.info("unexpected version,version="+ver);
			// A value shorter than the current version also counts as expired. The counter kept in
			// the thread cache makes the 31st such call within one cache scope throw instead.
			AtomicInteger count=(AtomicInteger) ThreadCache.get("BOSRuntime.checkBosVersion",() -> new AtomicInteger());
			int times = count.incrementAndGet();
			if(times>30) {
				throw new StringIndexOutOfBoundsException(verLength);
			}
			return true;
		}
		// Only the leading characters of ver, as many as the current version has, are compared,
		// and the comparison is lexicographic; any trailing text is ignored.
		String bosVersion = ver.substring(0,verLength);
		return bosVersion.compareTo(getVersion()) < 0;
	}

	public static boolean isBOSCloud(String cloudid) {
		return "83bfebc8000008ac".equals(cloudid) || "83bfebc800000bac".equals(cloudid) || "18Y30L1D2HS4".equals(cloudid);
	}
	
	public static boolean isBOSApp(String appid) {
		AppInfo appInfo = EntityMetadataCache.getAppInfo(appid);
		// An unknown app id is never treated as a platform app.
		if (appInfo != null)
			return isBOSCloud(appInfo.getCloudId());
		return false;
	}
}
