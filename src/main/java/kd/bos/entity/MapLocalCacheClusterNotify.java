/*
 * Sends metadata-cache changes to other nodes and applies received changes to the local cache. The
 * broadcast service is found by reflection at class load; if the service or its broadcastMessage
 * method is not found, sending does nothing. A per-thread flag, true by default, gates notifySync.
 * The clear, remove and removeMapFields methods turn the flag off while they change the local
 * cache region, so any notifySync call on that thread during the change sends nothing and a
 * received change is not sent out again.
 */
package kd.bos.entity;

import java.lang.reflect.Method;
import java.util.Arrays;

import kd.bos.cache.LocalMemoryCache;
import kd.bos.entity.meta.cache.LocalCacheConfigInfo;
import kd.bos.entity.meta.cache.LocalMemoryCacheFactory;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.JSONUtils;

/**
 * 元数据本地缓存的集群广播通知
 */
public class MapLocalCacheClusterNotify {

    private static Class<?> broadcastClass;
    private static Method broadcastMessage;
    private static Log logger = LogFactory.getLog(MapLocalCacheClusterNotify.class);
    private static ThreadLocal<Boolean> needNotify;

    static {
        try {
            // Both exceptions and errors are caught, so a missing broadcast class leaves
            // broadcastMessage null instead of failing class loading.
            broadcastClass = Class.forName("kd.bos.mq.broadcast.BroadcastService");
            Method[] methods = broadcastClass.getDeclaredMethods();
            // Takes the first declared method with that name; overloads are not told apart.
            for (Method m : methods) {
                if (m.getName().equals("broadcastMessage")) {
                    broadcastMessage = m;
                    break;
                }
            }
        } catch (Exception | Error e) {
            logger.warn("MapLocalCacheClusterNotifybroadcast_meta async set error", e);
        }
        needNotify = new ThreadLocal<Boolean>() {
            @Override
            protected Boolean initialValue() {
                return Boolean.TRUE;
            }
        };
    }

    public static void clear(String cacheReigon,String entityBoId, LocalCacheConfigInfo cacheConfig) {
        try {
            if (needLog()) {
                logger.info("recivebroadcast_meta clear metamsg ");
            }
            // Turned off before the cache is touched and turned back on in finally, even if the
            // lookup or the clear throws. It is restored to true, not to any earlier value.
            needNotify.set(Boolean.FALSE);
            LocalMemoryCache defaultCacheRegion = LocalMemoryCacheFactory.getLocalMetaCache(cacheReigon,entityBoId, cacheConfig);
            // A null region is skipped without error.
            if (defaultCacheRegion != null) {
                defaultCacheRegion.clear();
            }
        } finally {
            needNotify.set(Boolean.TRUE);
        }
    }

    public static void remove(String cacheReigon,String entityBoId, LocalCacheConfigInfo cacheConfig, String[] keys) {
        try {
            if (needLog()) {
                logger.info("recivebroadcast_meta remove msg: keys= " + Arrays.toString(keys));
            }
            needNotify.set(Boolean.FALSE);
            LocalMemoryCache defaultCacheRegion = LocalMemoryCacheFactory.getLocalMetaCache(cacheReigon,entityBoId,cacheConfig);
            if (defaultCacheRegion != null) {
                defaultCacheRegion.remove(keys);
            }
        } finally {
            needNotify.set(Boolean.TRUE);
        }
    }

    public static void removeMapFields(String cacheReigon,String entityBoId, LocalCacheConfigInfo cacheConfig, String key, String[] mapFields) {
        try {
            if (needLog()) {
                logger.info("recivebroadcast_meta removeMapFields msg: key= " + key + ",fields=" + Arrays.toString(mapFields));
            }
            needNotify.set(Boolean.FALSE);
            LocalMemoryCache defaultCacheRegion = LocalMemoryCacheFactory.getLocalMetaCache(cacheReigon,entityBoId,cacheConfig);
            if (defaultCacheRegion != null) {
                defaultCacheRegion.removeMapFields(key, mapFields);
            }
        } finally {
            needNotify.set(Boolean.TRUE);
        }
    }

    public static void notifySync(String method, Object... params) {
        // This is false only while the current thread is inside one of the receive methods above.
        if (needNotify.get()) {
            notify(method, params);
        }
    }

    private static void notify(String method, Object[] params) {
        if (broadcastMessage != null) {
            try {
                if (needLog()) {
                    logger.info("send broadcast_meta: [" + method + "] " + JSONUtils.toString(params));
                }
                // Passes this class's name and the method name along with the params. Any failure
                // during the call is wrapped in a KDException with the MQ error code.
                broadcastMessage.invoke(broadcastClass, MapLocalCacheClusterNotify.class.getName(), method, params);
            } catch (Exception e) {
                throw new KDException(e, BosErrorCode.mqException, new Object[]{"broadcast_meta message error"});
            }
        }
    }

    private static boolean needLog() {
        // Reads the system property on every call, so logging can be switched on or off at
        // runtime.
        return Boolean.getBoolean("broadcast.log.enable");
    }
}
