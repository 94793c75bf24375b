/*
 * Hands out one metadata language resource provider per cluster and account, and caches the
 * instances in a shared pool. getResourceProvider first makes sure the thread has a RequestContext
 * with an account, filling it from the argument if needed; otherwise it falls back to a no-op
 * provider. The provider class is chosen from a system property when an instance is first created.
 * A configuration listener empties the pool when that property changes, so new instances follow
 * the new type. Load-time and resource-detection helpers run on the current provider, or forward
 * detection to another service.
 */
package kd.bos.entity.meta.resource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.IMetadataResourceProvider;
import kd.bos.dataentity.serialization.IMetaResourceFactory;
import kd.bos.instance.Instance;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;

/**
 * 服务代理工厂
 */
public class MetadataResourceFactory implements IMetaResourceFactory {
    private static Log log = LogFactory.getLog(MetadataResourceFactory.class);

    /**
     * 服务提供器类型的配置属性名
     */
    private static final String RESOURCE_PROVIDER_TYPE = "kd.meta_multi_lang.resource_provider.type";

    /**
     * metadata多语言资源模型接口的实例池
     */
    private static final Map<String, IMetadataResourceProvider> resourceProviders = new ConcurrentHashMap<>();

    /**
     * 触发实例变更的服务类型
     */
    private static volatile String providerType = System.getProperty(RESOURCE_PROVIDER_TYPE);

    static {
        /*
         * 监听服务类型属性配置，变更时清空实例池
         */
        ConfigurationUtil.observeChange(RESOURCE_PROVIDER_TYPE, new ConfigurationChangeListener() {
            // Reads the system property rather than newValue, and compares and swaps inside the
            // pool's lock, so only a real change clears the pool. Providers already handed out
            // stay in use by their holders; only later lookups build new ones.
            @Override
            public void onChange(Object key, Object newValue) {
                String newProviderType = System.getProperty(RESOURCE_PROVIDER_TYPE);
                synchronized (resourceProviders) {
                    if (!Objects.equals(providerType, newProviderType)) {
                        providerType = newProviderType;
                        resourceProviders.clear();
                        log.info("Resource provider type changed to: " + providerType);
                    }
                }
            }
        });
    }


    @Override
    public IMetadataResourceProvider getProvider() {
        return getResourceProvider();
    }

    /**
     * 获取provider实例
     *
     * @return
     */
    public static IMetadataResourceProvider getResourceProvider() {
        // Without a thread context there is no account to key on, so the no-op provider is
        // returned.
        if (RequestContext.get() == null) {
            return getBlankResourceProvider();
        }
        return getResourceProvider(RequestContext.get());
    }

    /**
     * 获取provider实例
     *
     * @return
     */
    public static IMetadataResourceProvider getResourceProvider(RequestContext paramRequestContext) {
        // Can install a copy of the argument on this thread, or fill the existing thread context's
        // tenant and account, so this call may change the thread's context.
        RequestContext context = getAndCreateContext(paramRequestContext);

        if (context == null || context.getAccountId() == null) {
            /*
             * 无法获得RequestContext时，返回空操作实例。
             */
            log.error("metaResource clear cache error, requestContext is null");
            // The same error message is logged whatever the caller wanted the provider for.
            return getBlankResourceProvider();
        }

        /*
         * 按集群 + 租户区分
         */
        String accountId = getAcctId();
        // computeIfAbsent creates at most one provider per key. For example, cluster "c1" and
        // account "100" share the key "c1.100" across all threads.
        return resourceProviders.computeIfAbsent(accountId, k-> createResourceProvider());
    }

    /**
     * 根据配置属性创建provider实例
     *
     * @return
     */
    private static IMetadataResourceProvider createResourceProvider() {
        IMetadataResourceProvider provider;
        // "mservice" in any letter case selects MetadataResourceProvider. Any other value, or no
        // value at all, selects MetadataResourceLocalProvider.
        if (providerType != null) {
            if ("mservice".equalsIgnoreCase(providerType)) {
                provider = new MetadataResourceProvider();
            } else {
                provider = new MetadataResourceLocalProvider();
            }
        } else {
            provider = new MetadataResourceLocalProvider();
        }

        log.info("Metadata multi-lang resource provider created: " + provider.getClass().getSimpleName() +
                (providerType != null ? " for type: " + providerType : " (default)"));

        return provider;
    }

    /**
     * 从参数获得RequestContext实例
     *
     * @param context
     * @return
     */
    private static RequestContext getAndCreateContext(RequestContext context) {
        // There are three cases. With no thread context and a non-null argument, a copy of the
        // argument is installed. A thread context missing its tenant or account is given the
        // argument's two ids in place. Otherwise the current thread context, possibly null, is
        // returned unchanged.
        RequestContext requestContext = RequestContext.get();
        if (requestContext == null) {
            if (context != null) {
                return RequestContext.copyAndSet(context);
            }
        } else {
            boolean contextNotEmpty = requestContext.getTenantId() != null
                    && requestContext.getAccountId() != null;
            if (!contextNotEmpty && context != null) {
                requestContext.setTenantId(context.getTenantId());
                requestContext.setAccountId(context.getAccountId());
                return requestContext;
            }
        }
        return RequestContext.get();
    }

    /**
     * 获取空操作实例
     *
     * @return
     */
    private static IMetadataResourceProvider getBlankResourceProvider() {
        // Builds a new instance on every call. Each method re-checks the thread context every
        // time, so once a context with an account is present it delegates to the real provider.
        // Until then getString returns null and the clear methods do nothing.
        return new IMetadataResourceProvider() {
            @Override
            public String getString(String resourceName, String appNumber) {
                if (RequestContext.get() != null && RequestContext.get().getAccountId() != null) {
                    return MetadataResourceFactory.getResourceProvider().getString(resourceName, appNumber);
                }
                return null;
            }

            @Override
            public String getString(String resourceName, String appNumber, Locale locale) {
                if (RequestContext.get() != null && RequestContext.get().getAccountId() != null) {
                    return MetadataResourceFactory.getResourceProvider().getString(resourceName,
                            appNumber, locale);
                }
                return null;
            }

            @Override
            public void clearResourceCache(String appNumber, Locale locale) {
                if (RequestContext.get() != null && RequestContext.get().getAccountId() != null) {
                    MetadataResourceFactory.getResourceProvider().clearResourceCache(appNumber, locale);
                }
            }

            @Override
            public void clearResBundleCache(String appNumber, Locale locale) {
                if (RequestContext.get() != null && RequestContext.get().getAccountId() != null) {
                    MetadataResourceFactory.getResourceProvider().clearResBundleCache(appNumber,
                            locale);
                }
            }
        };
    }

    /**
     * 获得账号ID
     *
     * @return
     */
    private static String getAcctId() {
        // Reads the account from RequestContext.get(), so a thread context must be present.
        return new StringBuilder(64)
                .append(Instance.getClusterName())
                .append('.')
                .append(RequestContext.get().getAccountId())
                .toString();
    }

    /**
     * 获得服务最新加载时间
     */
    public static long getServiceLoadTime(){
        // Returns 0 for the no-op provider or for a provider of any other type.
        IMetadataResourceProvider resourceProvider = getResourceProvider();
        if(resourceProvider instanceof MetadataResourceProvider){
            return ((MetadataResourceProvider)resourceProvider).getServiceLoadTime();
        }else if(resourceProvider instanceof MetadataResourceLocalProvider){
            return ((MetadataResourceLocalProvider)resourceProvider).getServiceLoadTime();
        }

        return 0;
    }

    /**
     * 资源检测，指定routeAppId时转发到对应服务执行
     */
    public static Map<String, Object> resourceDetector(String routeAppId, String baseName, String resourceId, String localeId, String isvId) {
        Map<String, Object> resultMap = new LinkedHashMap<>(10);

        //指定的缓存项
        IMetadataResourceProvider resourceProvider = getResourceProvider();
        if (resourceProvider == null) {
            resultMap.put("result", "ResourceProvider is null.");
            return resultMap;
        }

        // The checks run in order, and the first missing argument returns a map that holds only a
        // "result" message. isvId alone is optional and receives a fixed default instead.
        if (baseName == null || baseName.isEmpty()) {
            resultMap.put("result", "baseName is null.");
            return resultMap;
        }

        if (resourceId == null || resourceId.isEmpty()) {
            resultMap.put("result", "resourceId is null.");
            return resultMap;
        }

        if (localeId == null || localeId.isEmpty()) {
            resultMap.put("result", "localeId is null.");
            return resultMap;
        }

        if (isvId == null || isvId.isEmpty()) {
            isvId = "kingdee";
        }

        // With a route app id, detection runs on the service that the app id resolves to, and the
        // map it returns is passed back unchecked. Otherwise detection runs on this node's
        // provider.
        if (routeAppId != null && !routeAppId.isEmpty()) {
            String serviceAppId = ServiceLookup.getServiceAppId(routeAppId);
            DispatchService service = ServiceLookup.lookup(DispatchService.class, serviceAppId);
            return (Map<String, Object>) service.invoke("kd.bos.metadata.resource.MetaResourceFactory", "MetaResourceFactory", "execResourceDetector", baseName, resourceId, localeId, isvId);
        }
        return execResourceDetector(baseName, resourceId, localeId, isvId);
    }

    // 在本地provider上执行资源检测
    private static Map<String, Object> execResourceDetector(String baseName, String resourceId, String localeId, String isvId) {
        Map<String, Object> resultMap = new HashMap<>(10);

        //指定的缓存项
        IMetadataResourceProvider resourceProvider = getResourceProvider();
        if (resourceProvider == null) {
            resultMap.put("result", "ResourceProvider is null.");
            return resultMap;
        }

        // The four arguments reach the detector as named entries in the custom parameter map.
        DetectorParams detectorParams = new DetectorParams();
        Map<String, Object> customParams = new HashMap<>(6);
        customParams.put("baseName", baseName);
        customParams.put("resourceId", resourceId);
        customParams.put("localeId", localeId);
        customParams.put("isvId", isvId);

        detectorParams.setCustomParams(customParams);

        // Only providers that implement IDetector can run detection; any other provider gives an
        // empty map.
        if (resourceProvider instanceof IDetector) {
            //指定的缓存项
            return ((IDetector) resourceProvider).execDetector(detectorParams);
        }
        return new HashMap<>(1);
    }
}
