/*
 * Builds the cluster-and-account prefix used for cache keys and exposes the page cache key
 * timeout. The timeout starts at 36000 and follows the formModel.cacheKeyTimeout setting through a
 * configuration observer.
 */
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;
import kd.bos.instance.Instance;
import kd.bos.util.ConfigurationUtil;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

@ScriptDeprecated
@SdkPublic
public final class CacheKeyUtil {
    private static final int DEFAULT_KEY_TIMEOUT = 36000;
    private static final String DEFAULT_TIMEOUT_KEY = "formModel.cacheKeyTimeout";
    private static int pageCacheKeyTimeout = 36000;

    public static String getAcctId() {
        // Example: cluster "c1" with account "a" gives "c1.a". RequestContext.get() must return a
        // context for this call to work.
        return (new StringBuilder(64)).append(Instance.getClusterName()).append('.').append(RequestContext.get().getAccountId()).toString();
    }

    public static int getPageCacheKeyTimeout() {
        return pageCacheKeyTimeout;
    }

    static {
        // The callback replaces the static timeout whenever the setting changes, with 36000 as the
        // default, and getPageCacheKeyTimeout returns the latest value.
        ConfigurationUtil.observeInteger("formModel.cacheKeyTimeout", 36000, (value) -> {
            pageCacheKeyTimeout = (Integer) value;
        });
    }
}
