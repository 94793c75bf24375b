/*
 * Sends cluster-wide cache-invalidation broadcasts for metadata language resources and carries out
 * such invalidations on the local node. notifySync forwards a method name and arguments to a
 * broadcast service that is found by reflection when the class loads; if that service is absent,
 * broadcasting does nothing. Each static clear method calls the matching clear on the current
 * tenant's resource provider while a thread-local flag is false. Any notifySync reached on that
 * thread during the local clear is therefore skipped, and the clear does not broadcast again.
 * Every clear method catches and logs all failures, while notify turns broadcast failures into a
 * KDException.
 */
package kd.bos.entity.meta.resource;

import java.lang.reflect.Method;
import java.util.Locale;

import kd.bos.context.RequestContext;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;

/**
 * 元数据多语言资源集群缓存事件管理
 */
public class MetaResourceCacheClusterNotify {
    /**
     * Both stay null if the broadcast class cannot be loaded, and a null broadcastMessage turns
     * notify into a no-op.
     */
    private static Class<?> broadcastClass;
    private static Method broadcastMessage;
    private static final Log logger = LogFactory.getLog(MetaResourceCacheClusterNotify.class);
    /**
     * Per-thread switch, true by default, that notifySync checks before it broadcasts.
     */
    private static final ThreadLocal<Boolean> needNotify;

    static {
        try {
            // Catching Error as well means a missing class or a linkage failure does not fail this
            // class's initialisation. If several declared methods share the name, whichever one
            // getDeclaredMethods lists first is used, and that order is not specified.
            broadcastClass = Class.forName("kd.bos.mq.broadcast.BroadcastService");
            Method[] methods = broadcastClass.getDeclaredMethods();
            for (Method m : methods) {
                if (m.getName().equals("broadcastMessage")) {
                    broadcastMessage = m;
                    break;
                }
            }
        } catch (Exception | Error e) {
            logger.warn("MetaResourceCacheClusterNotify broadcast_meta async set error", e);
        }
        // Set after the try, so the flag exists even when the reflective lookup fails.
        needNotify = ThreadLocal.withInitial(() -> Boolean.TRUE);
    }

    /**
     * 集群广播
     *
     * @param method
     * @param params
     */
    public static void notifySync(String method, Object... params) {
        // False only while one of the clear methods below is running on this thread.
        if (needNotify.get()) {
            notify(method, params);
        }
    }

    /**
     * 集群广播-清空requestContext中租户/多语言id/应用id指定的元数据资源缓存
     *
     * @param appNumber
     * @param locale
     * @param requestContext
     */
    public static void clearResBundleCache(String appNumber, Locale locale, RequestContext requestContext) {
        try {
            // With broadcast logging on, a null locale throws at toString. The Throwable handler
            // logs it, and the provider clear is then skipped.
            if (needLog()) {
                logger.info(String.format("MetaResourceCacheClusterNotify broadcast_meta clearResBundleCache, appNumber:%s, locale:%s", appNumber,
                        locale.toString()));
            }
            // Suppresses broadcasting on this thread for the duration of the provider call.
            needNotify.set(false);
            MetadataResourceFactory.getResourceProvider(requestContext).clearResBundleCache(appNumber, locale);
        } catch (Throwable e) {
            logger.error("clearResBundleCache error", e);
        } finally {
            // Always resets to true, even after an error, so later notifySync calls on this thread
            // broadcast again.
            needNotify.set(true);
        }
    }

    /**
     * 集群广播-清空requestContext中租户最新数据库中查询资源时的缓存
     *
     * @param appNumber
     * @param requestContext
     */
    @Deprecated
    public static void clearResDBCache(String appNumber, RequestContext requestContext) {
        try {
            if (needLog()) {
                logger.info(String.format("MetaResourceCacheClusterNotify broadcast_meta clearResDBCache, appNumber:%s", appNumber));
            }
            needNotify.set(false);
            MetadataResourceFactory.getResourceProvider(requestContext).clearResDBCache(appNumber);
        } catch (Throwable e) {
            logger.error("clearResDBCache error", e);
        } finally {
            needNotify.set(true);
        }
    }

    /**
     * 集群广播-清空requestContext中租户最新数据库中查询资源时的缓存
     *
     * @param appNumber
     * @param locale
     * @param requestContext
     */
    @Deprecated
    public static void clearResDBCache(String appNumber, Locale locale, RequestContext requestContext) {
        try {
            if (needLog()) {
                logger.info(String.format("MetaResourceCacheClusterNotify broadcast_meta clearResDBCache, appNumber:%s, locale:%s", appNumber,
                        locale.toString()));
            }
            needNotify.set(false);
            MetadataResourceFactory.getResourceProvider(requestContext).clearResDBCache(appNumber, locale);
        } catch (Throwable e) {
            logger.error("clearResDBCache error", e);
        } finally {
            needNotify.set(true);
        }
    }

    /**
     * 集群广播-清空requestContext中租户最新数据库中查询资源时的缓存 V3
     *
     * @param appNumber
     * @param locale
     * @param requestContext
     */
    public static void clearResDBCacheV3(String appNumber, Locale locale, RequestContext requestContext) {
        try {
            if (needLog()) {
                logger.info(String.format("MetaResourceCacheClusterNotify broadcast_meta clearResDBCacheV3, appNumber:%s, locale:%s", appNumber,
                        locale.toString()));
            }
            needNotify.set(false);
            // Makes the same provider call as the deprecated three-argument clearResDBCache; only
            // the log text differs.
            MetadataResourceFactory.getResourceProvider(requestContext).clearResDBCache(appNumber, locale);
        } catch (Throwable e) {
            logger.error("clearResDBCacheV3 error", e);
        } finally {
            needNotify.set(true);
        }
    }

    /**
     * 集群广播-清空requestContext中租户最新数据库中查询资源时的缓存 V2
     *
     * @param appNumber
     * @param requestContext
     */
    public static void clearResDBCacheV2(String appNumber, RequestContext requestContext) {
        try {
            if (needLog()) {
                logger.info(String.format("MetaResourceCacheClusterNotify broadcast_meta clearResDBCacheV2, appNumber:%s", appNumber));
            }
            needNotify.set(false);
            // Makes the same provider call as the deprecated two-argument clearResDBCache.
            MetadataResourceFactory.getResourceProvider(requestContext).clearResDBCache(appNumber);
        } catch (Throwable e) {
            logger.error("clearResDBCacheV2 error", e);
        } finally {
            needNotify.set(true);
        }
    }

    /**
     * 集群广播-清空资源缓存
     *
     * @param appNumber
     * @param locale
     * @param requestContext
     */
    public static void clearResourceCache(String appNumber, Locale locale, RequestContext requestContext) {
        try {
            if (needLog()) {
                logger.info(String.format("MetaResourceCacheClusterNotify broadcast_meta clearResourceCache, appNumber:%s, locale:%s", appNumber,
                        locale.toString()));
            }
            needNotify.set(false);
            MetadataResourceFactory.getResourceProvider(requestContext).clearResourceCache(appNumber, locale);
        } catch (Throwable e) {
            logger.error("clearResourceCache error", e);
        } finally {
            needNotify.set(true);
        }
    }

    /**
     * 集群广播-清空表单缓存
     *
     * @param appNumber
     * @param formId
     */
    public static void clearFormCache( String appNumber,String formId,RequestContext requestContext) {
        try {
            if (needLog()) {
                logger.info(String.format("MetaResourceCacheClusterNotify broadcast_meta clear metamsg, appNumber:%s, formId:%s", appNumber, formId));
            }
            needNotify.set(false);
            MetadataResourceFactory.getResourceProvider(requestContext).clearFormCache(appNumber, formId);
        } catch (Throwable e) {
            logger.error("clearFormCache error", e);
        } finally {
            needNotify.set(true);
        }
    }

    private static void notify(String method, Object[] params) {
        if (broadcastMessage != null) {
            try {
                if (needLog()) {
                    logger.info("send broadcast_meta: [" + method + "] " + JSONUtils.toString(params));
                }
                // Invokes broadcastMessage with broadcastClass as the receiver and three
                // arguments: this class's name, the method name and the parameter array. The array
                // is passed as a single argument rather than spread out.
                broadcastMessage.invoke(broadcastClass, MetaResourceCacheClusterNotify.class.getName(), method, params);
            } catch (Exception e) {
                // Unlike a failure in the clear methods, a broadcast failure reaches the
                // notifySync caller as a KDException with the MQ error code.
                throw new KDException(e, BosErrorCode.mqException, "broadcast_meta message error");
            }
        }
    }

    /**
     * Boolean.getBoolean reads the system property on every call and is true only when the
     * property equals "true", ignoring case. Logging can therefore be switched at run time.
     */
    private static boolean needLog() {
        return Boolean.getBoolean("broadcast.log.enable");
    }

}
