/*
 * Caches values under ResKeyNode keys (String keys are resolved through a ResKeyMap) in a
 * ConcurrentHashMap whose slots hold either a CacheEntry or a CacheSoftReference wrapping one,
 * depending on the soft reference switch at write time. A read goes through getRawFromCache, which
 * drops expired slots inline; on a miss with a loader, loadAndCacheWithNullCheck stores the
 * result, and a null result or generic failure is stored as the NULL_OBJECT marker. Loader
 * KDExceptions are tracked per key in failureMap to throttle retries. Every write adds an
 * estimated byte size to currentMemoryUsage and a rising sequence number to accessTimeMap, which
 * the LRU pass uses to pick old keys. Cleanup runs inline or through CompletableFuture, periodic
 * tasks run on a scheduler shared by all instances until shutdown cancels them, and evicted keys
 * holding real values are reported in batches to an optional EvictionListener.
 */
package kd.bos.entity.meta.resource.db;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.reflect.Array;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Function;

import kd.bos.entity.meta.resource.EvictionListener;
import kd.bos.entity.meta.resource.IMetadataResourceCache;
import kd.bos.entity.meta.resource.MetaResCacheConfig;
import kd.bos.entity.meta.resource.ResKeyMap;
import kd.bos.entity.meta.resource.ResKeyNode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * LRU-based metadata resource cache implementation with ResKeyNode optimization
 * 基于LRU的元数据资源缓存实现（支持ResKeyNode优化）
 */
class ResKeyMetaResourceCache<K, V> implements IMetadataResourceCache<K, V>, AutoCloseable {

    private static final Log log = LogFactory.getLog(ResKeyMetaResourceCache.class);

    // 单例共享调度器
    private static final ScheduledExecutorService SHARED_MAINTENANCE_SCHEDULER = createSharedScheduler();

    // 缓存本体
    private final ConcurrentHashMap<ResKeyNode, Object> cache;
    /**
     * Created only when soft references are enabled at construction; turning the flag on later
     * never creates it, so the queue drain and its scheduled task exist only for instances built
     * with the flag on.
     */
    private final ReferenceQueue<CacheEntry> refQueue;
    /**
     * Running total of the sizeEstimate values added on writes and subtracted on removals;
     * checkConsistency may overwrite it with the sampled figure.
     */
    private final LongAdder currentMemoryUsage = new LongAdder();
    /**
     * Used only to pick replacement slots in the reservoir sampling of calculateMemoryBySampling.
     */
    private SecureRandom random = new SecureRandom();
    /**
     * Keys whose loader threw KDException; get consults this before the cache, and a record is
     * dropped on a later successful load or by cleanupExpiredFailures three minutes after the last
     * failure.
     */
    private final ConcurrentHashMap<ResKeyNode, FailureInfo> failureMap = new ConcurrentHashMap<>();

    // 访问时间跟踪
    private final ConcurrentHashMap<ResKeyNode, Long> accessTimeMap;
    /**
     * Logical clock for LRU: each recordAccess increments it and stores the new value, so a larger
     * number means a more recent touch, independent of wall time.
     */
    private final LongAdder accessSequence = new LongAdder();

    // 缓存淘汰回调
    private final ResKeyMap resKeyMap;
    /**
     * Taken from the config; when null, every cleanup path skips building the evicted-key set.
     */
    private EvictionListener<Object> evictionListener;
    
    // 防止 fireEvictionBatch 的递归调用
    private static final ThreadLocal<Boolean> firingEviction = ThreadLocal.withInitial(() -> Boolean.FALSE);

    // 缓存配置
    private boolean enableSoftReference;
    private int maxEntries;
    private long maxMemoryBytes;
    /**
     * Zero disables expiry in isExpired; the interval is measured from CacheEntry.accessTime,
     * which each hit refreshes, so an entry expires after this long without reads.
     */
    private long expireAfterWriteMs;
    private boolean enableAsyncCleanup;
    private boolean enableLRUCleanup;
    /**
     * Both this and cleanupThreshold are fixed by initConfig at 100 and 0.8 and have no setter.
     */
    private int cleanupBatchSize;
    private double cleanupThreshold;

    // 调度器closable，用来记录本地实例的刷新动作。
    private final List<ScheduledFuture<?>> scheduledFutures = new ArrayList<>();

    // 空对象标记
    private static final Object NULL_OBJECT = new Object();

    // 安全关闭标志
    private volatile boolean isShutdown = false;

    // 资源自动释放 - 全局实例计数
    private static final AtomicInteger CACHE_INSTANCE_COUNT = new AtomicInteger(0);

    // 内存统计
    private boolean enableMemoryLimit = false;

    // 默认值
    private static final int DEFAULT_MAX_ENTRIES = 100000;
    /**
     * Upper bound in megabytes that initConfig clamps maxMemoryMB to; multiplied by 1024 * 1024 it
     * gives 2^40 bytes.
     */
    private static final long DEFAULT_MAX_MEMORY_MB = 1024 * 1024;
    /**
     * Used only when the configured expiry is negative.
     */
    private static final long DEFAULT_EXPIRE_MINUTES = 10;

    /**
     * Identity comparison with the marker that stands for a cached null result, letting callers
     * tell "cached as null" from "not cached".
     */
    protected static boolean isNullObject(Object value) {
        return value == NULL_OBJECT;
    }

    /**
     * 创建单例共享调度器
     */
    private static ScheduledExecutorService createSharedScheduler() {
        // Two daemon threads, named with a running counter, serve every instance; daemon status
        // means they never keep the JVM alive, and instances only add and cancel their own tasks
        // on this pool.
        return Executors.newScheduledThreadPool(2, new ThreadFactory() {
            private final AtomicInteger threadCount = new AtomicInteger(0);
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "Shared-Cache-Maintenance-" + threadCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * 构造函数
     */
    public ResKeyMetaResourceCache( MetaResCacheConfig cacheConfig ) {

        // 初始化配置
        initConfig( cacheConfig );

        // 初始化实例计数
        CACHE_INSTANCE_COUNT.incrementAndGet();
        log.debug("Created ResKeyMetaResourceCache instance. Total instances: " + CACHE_INSTANCE_COUNT.get());

        // startMaintenanceTasks must stay last in the constructor because its tasks read cache,
        // accessTimeMap and refQueue, which are assigned just before.
        this.cache = new ConcurrentHashMap<>(16);
        this.accessTimeMap = new ConcurrentHashMap<>(16);
        this.refQueue = cacheConfig.isEnableSoftReference() ? new ReferenceQueue<>() : null;
        this.evictionListener = cacheConfig.getEvictionListener();
        this.resKeyMap = new ResKeyMap();

        // 启动维护任务
        startMaintenanceTasks();
    }

    /**
     * 初始化配置
     */
    private void initConfig( MetaResCacheConfig config ) {
        // 验证和设置最大条目数
        if ( config.getMaxEntries() <= 0) {
            // Zero or negative falls back to 100000 entries.
            this.maxEntries = DEFAULT_MAX_ENTRIES;
            log.warn("maxEntries must be positive, using default: " + DEFAULT_MAX_ENTRIES);
        } else {
            this.maxEntries = config.getMaxEntries();
        }

        // 验证和设置最大内存
        if( config.getMaxMemoryMB() <= 0 ){
            // Zero or negative turns the memory limit off: calculateCurrentMemoryUsage then
            // returns 0 and none of the memory checks fire.
            this.enableMemoryLimit = false;
            this.maxMemoryBytes = 0 ;
            log.warn("maxMemoryMB limit disabled.");
        } else if( config.getMaxMemoryMB() > DEFAULT_MAX_MEMORY_MB ){
            this.enableMemoryLimit = true;
            // Oversized requests are clamped; the arithmetic stays in long, so no int overflow.
            this.maxMemoryBytes = DEFAULT_MAX_MEMORY_MB * 1024 * 1024;
            log.warn("maxMemoryMB is too large, using default: " + DEFAULT_MAX_MEMORY_MB + "MB");
        } else {
            this.enableMemoryLimit = true;
            // For example 256 MB gives 268435456 bytes.
            this.maxMemoryBytes = config.getMaxMemoryMB() * 1024 * 1024;
        }
        log.info("Memory limit " + (enableMemoryLimit ? "enabled" : "disabled") +
                ", maxMemory: " + maxMemoryBytes / (1024 * 1024) + "MB");

        // 验证和设置过期时间
        if( config.getExpireAfterWriteMinutes() < 0 ){
            // Negative falls back to 10 minutes; zero is accepted and disables expiry.
            this.expireAfterWriteMs = TimeUnit.MINUTES.toMillis(DEFAULT_EXPIRE_MINUTES);
            log.warn("expireAfterWriteMinutes cannot be negative, using default: " + DEFAULT_EXPIRE_MINUTES + " minutes");
        } else {
            this.expireAfterWriteMs = TimeUnit.MINUTES.toMillis(config.getExpireAfterWriteMinutes());
        }

        this.enableSoftReference = config.isEnableSoftReference();
        this.enableAsyncCleanup = config.isEnableAsyncCleanup();
        this.enableLRUCleanup = config.isEnableLRUCleanup();

        this.cleanupBatchSize = 100;
        this.cleanupThreshold = 0.8;
    }

    // ==================== 配置修改方法 ====================

    /**
     * 设置软引用开关
     */
    public void setEnableSoftReference( boolean enableSoftReference ){
        // Only entries written afterwards follow the new flag; existing slots keep their wrapper
        // type, and extractCacheEntry accepts both. The drain returns at once when refQueue is
        // null.
        this.enableSoftReference = enableSoftReference;
        processReferenceQueue();
    }

    /**
     * 设置最大条目数
     */
    public void setMaxEntries( int maxEntries ){
        // Takes effect at the next capacity check and is not validated the way initConfig
        // validates it.
        this.maxEntries = maxEntries;
    }

    /**
     * 设置最大内存
     */
    public void setMaxMemoryMB( long maxMemoryMB ){
        // No upper clamp here; zero or negative disables the memory limit.
        this.maxMemoryBytes = maxMemoryMB * 1024 * 1024;
        if( maxMemoryMB <= 0  ){
            this.enableMemoryLimit = false;
        } else {
            this.enableMemoryLimit = true;
        }
    }

    /**
     * 设置过期时间
     */
    public void setExpireAfterWriteMinutes( long expireAfterWriteMinutes ){
        // Zero disables expiry; a negative value also yields a non-positive millisecond count,
        // which isExpired treats as disabled.
        this.expireAfterWriteMs = TimeUnit.MINUTES.toMillis(expireAfterWriteMinutes);
    }

    /**
     * 设置异步清理开关
     */
    public void setEnableAsyncCleanup( boolean enableAsyncCleanup ){
        // The scheduled cleanup task reads this flag on every run, so toggling needs no
        // rescheduling.
        this.enableAsyncCleanup = enableAsyncCleanup;
    }

    /**
     * 设置LRU清理开关
     */
    public void setEnableLRUCleanup( boolean enableLRUCleanup ){
        this.enableLRUCleanup = enableLRUCleanup;
    }

    // ==================== 工具方法 ====================

    private void fireEvictionBatch(Set<Object> evictedKeys) {
        // Callers may pass a null set (no listener) or an empty one; both return without work.
        if (evictionListener == null || evictedKeys == null || evictedKeys.isEmpty()) {
            return;
        }
        // 防止递归触发
        if (firingEviction.get()) {
            return;
        }
        // Per-thread guard: if the listener calls back into this cache and causes another eviction
        // on the same thread, that nested batch is dropped rather than reported.
        firingEviction.set(Boolean.TRUE);
        try {
            evictionListener.onEviction(evictedKeys);
        } finally {
            // Reset in finally so a listener that throws does not silence later batches on this
            // thread.
            firingEviction.set(Boolean.FALSE);
        }
    }

    /**
     * ResKeyNode转换方法（统一为String直接查）
     */
    public ResKeyNode toResKeyNode( K key ) {
        // ResKeyNode keys pass through unchanged.
        if ( key instanceof ResKeyNode) {
            return (ResKeyNode) key;
        } else if ( key instanceof String ) {
            // Strings are resolved through resKeyMap.
            return resKeyMap.get((String) key);
        } else {
            // Any other key type, including null, is rejected.
            throw new IllegalArgumentException("Key must be String or ResKeyNode when using ResKeyNode optimization. " +
                    "Found: " + (key != null ? key.getClass().getName() : "null"));
        }
    }

    /**
     * 共享String创建方法
     */
    public String getSharedString( String text ){
        return resKeyMap.getSharedString(text);
    }

    /**
     * 批量转换方法
     */
    private Map<ResKeyNode, V> convertKeysToResKeyNodes( Map<K, V> entries) {
        // If two source keys resolve to the same node they collapse into one entry, and the value
        // iterated last wins.
        Map<ResKeyNode, V> converted = new HashMap<>(16);
        for ( Map.Entry<K, V> entry : entries.entrySet()) {
            ResKeyNode keyNode = toResKeyNode(entry.getKey());
            converted.put((keyNode), entry.getValue());
        }
        return converted;
    }

    // ==================== 核心缓存方法 ====================

    /**
     * Get cached value (without loader)
     */
    public V get( K key ) {
        // With no loader a miss returns null and nothing is cached.
        return get(key, null);
    }

    /**
     * Get cached value (with loader function)
     */
    @Override
    public V get(K key, Function<K, V> loader ) {

        // Throws IllegalStateException once shutdown has run.
        checkShutdownState();

        ResKeyNode keyNode = toResKeyNode(key);
        // One timestamp serves both the expiry check and the timestamp of any newly loaded entry.
        long now = System.currentTimeMillis();

        // 1. 检查失败重试限制
        FailureInfo failureInfo = failureMap.get(keyNode);

        // A throttled key returns null before the cache is even read, so a value cached under it
        // is not returned until shouldRetry allows another attempt.
        if (failureInfo != null && !failureInfo.shouldRetry()) {
            return null;
        }

        // 2. 检查缓存
        Object cachedValue = getRawFromCache(keyNode, now);
        // A cached null result returns the NULL_OBJECT marker itself cast to V; callers detect it
        // with isNullObject.
        if (cachedValue == NULL_OBJECT ) {
            return (V) NULL_OBJECT;  // 返回null对象标记
        }
        if ( cachedValue != null ) {
            return (V)cachedValue;
        }

        // 3. 缓存未命中：使用加载器加载
        if ( loader != null ) {

            // 容量检查：确保有一个空槽位
            if ( needCleanupItemLimit(1) ) {
                // Makes room for one more entry; in async mode the cleanup runs on another thread
                // and the load and put below proceed at once.
                performCleanup();
            }

            try {
                V val = loadAndCacheWithNullCheck(keyNode, loader, now);
                // 加载成功，移除失败记录
                if (failureInfo != null) {
                    // A successful load clears the throttling record for this key.
                    failureMap.remove(keyNode);
                }
                return val;
            } catch (KDException e) {
                // KDException records a failure and caches nothing, so later gets for this key are
                // gated by the FailureInfo backoff.
                FailureInfo info = failureMap.computeIfAbsent(keyNode, k -> new FailureInfo());
                info.recordFailure();

                // 记录详细的错误信息
                log.error("loadAndCacheWithNullCheck failed, key: " + keyNode + ", error: " + e.getMessage(), e);
                return null;
            } catch (Exception e)  {
                // Any other exception caches the null marker instead, so later gets return the
                // marker until it expires, and failureMap is left untouched.
                log.error("loadAndCacheWithNullCheck failed, key: " + keyNode + ", error: " + e.getMessage(), e);
                // 发生异常时也缓存null对象，避免重复查询数据库
                cacheNullValue(keyNode, now);
                return null;
            }
        }

        // 无加载器，返回null
        return null;
    }

    /**
     * 从缓存获取（统一处理方法）
     */
    private Object getRawFromCache(ResKeyNode keyNode, long now) {
        Object stored = cache.get(keyNode);
        if (stored == null) {
            return null;
        }

        // 直接处理，避免重复提取
        CacheEntry entry = extractCacheEntry(stored);
        // A hit refreshes both entry.accessTime, which drives expiry, and the LRU sequence in
        // accessTimeMap.
        if (entry != null && !isExpired(entry, now)) {
            entry.accessTime = now;
            recordAccess(keyNode);
            return entry.value;
        }

        // 处理过期条目
        if (entry != null) {
            // Expired slots are removed inline. A soft reference whose referent was cleared yields
            // a null entry and is left in place for the queue drain or a cleanup pass; either way
            // the caller sees a miss.
            removeEntry(keyNode, entry.sizeEstimate);
        }
        return null;
    }

    /**
     * 记录访问并更新LRU
     */
    private void recordAccess(ResKeyNode keyNode) {
        // Values only grow, so the LRU selection can rank keys by last touch without reading the
        // clock.
        accessSequence.increment();
        accessTimeMap.put((keyNode), accessSequence.longValue());
    }

    /**
     * Load data and cache (with null value check)
     */
    @SuppressWarnings("unused")
    private V loadAndCacheWithNullCheck(ResKeyNode keyNode, Function<K, V> loader, long now) {

        // 显式类型转换解决编译错误
        @SuppressWarnings("unchecked")
        K originalKey = (K) keyNode.toString();
        // The loader receives keyNode.toString() cast to K, not the key object the caller passed
        // to get.
        V value = loader.apply(originalKey);

        // Strings are replaced by the shared instance from resKeyMap before caching, while the
        // caller still receives the value the loader returned.
        if (value != null) {
            if (value instanceof String) {
                @SuppressWarnings("unchecked")
                V sharedValue = (V) resKeyMap.getSharedString((String)value);
                putInternal(keyNode, sharedValue, now);
            } else {
                putInternal(keyNode, value, now);
            }
        } else {
            cacheNullValue(keyNode, now);
        }

        return value;
    }

    /**
     * 缓存空值（统一处理）
     */
    private void cacheNullValue(ResKeyNode keyNode, long now) {

        // A null marker is charged a fixed 48 bytes in currentMemoryUsage.
        long sizeEstimate = 48;

        CacheEntry newEntry = new CacheEntry(NULL_OBJECT, now, sizeEstimate);
        Object toStore = enableSoftReference ?
                new CacheSoftReference(keyNode, newEntry, refQueue) : newEntry;

        // The displaced slot's size is subtracted before the new size is added, so the total
        // tracks only live slots; replacing a 100-byte entry with this marker moves it by -52.
        Object oldValue = cache.put(keyNode, toStore);
        if (oldValue != null) {
            long oldSize = getEntrySize(oldValue);
            currentMemoryUsage.add(-oldSize);
        }

        currentMemoryUsage.add(sizeEstimate);
        recordAccess(keyNode);
    }

    /**
     * Add cache entry
     */
    @Override
    public void put( K key, V value ) {

        checkShutdownState();

        ResKeyNode keyNode = toResKeyNode(key);
        // Unlike get with a loader and putAll, a single put never checks capacity or triggers
        // cleanup.
        putInternal(keyNode, value, System.currentTimeMillis());
    }

    /**
     * putInternal方法，支持null值
     */
    private void putInternal( ResKeyNode keyNode, V value, long now) {

        // 统一处理null值
        if (value == null) {
            cacheNullValue(keyNode, now);
            return;
        }

        // 正常值处理
        V processedValue = value;

        // String类型优化
        if (value instanceof String) {
            @SuppressWarnings("unchecked")
            V sharedValue = (V) resKeyMap.getSharedString((String) value);
            processedValue = sharedValue;
        }

        // Strings cost 24 plus two bytes per char, so "abc" is charged 30 bytes.
        long sizeEstimate = estimateSize(processedValue);

        CacheEntry newEntry = new CacheEntry(processedValue, now, sizeEstimate);
        Object toStore = enableSoftReference ?
                new CacheSoftReference(keyNode, newEntry, refQueue) : newEntry;

        // 原子操作更新缓存
        Object oldValue = cache.put(keyNode, toStore);
        if (oldValue != null) {
            long oldSize = getEntrySize(oldValue);
            currentMemoryUsage.add(-oldSize);
        }

        currentMemoryUsage.add(sizeEstimate);
        recordAccess(keyNode);
    }

    /**
     * Batch add cache entries (支持null值)
     */
    public void putAll( Map<K, V> entries ) {

        checkShutdownState(); // 检查关闭状态

        if ( entries == null || entries.isEmpty() ) {
            return;
        }

        // Serializes batch writers against each other; get, put and invalidate do not take this
        // lock.
        synchronized (this) {
            Map<ResKeyNode, V> convertedEntries = convertKeysToResKeyNodes(entries);
            long now = System.currentTimeMillis();

            // 估算批量写入的总大小
            long totalSizeEstimate = 0;
            for ( Map.Entry<ResKeyNode, V> entry : convertedEntries.entrySet() ) {
                V value = entry.getValue();
                // 空值使用固定大小，非空值正常估算
                if (value != null) {
                    totalSizeEstimate += estimateSize(value);
                } else {
                    // Null values are budgeted 100 bytes for this pre-check only; the marker
                    // actually stored is charged by cacheNullValue.
                    totalSizeEstimate += 100; // 空值缓存的保守大小
                }
            }

            // 只有确实需要时才清理
            boolean needsCleanup = needCleanupItemLimit(convertedEntries.size()) ||
                    (enableMemoryLimit && needCleanupMemLimit(totalSizeEstimate));

            if ( needsCleanup ) {
                // Always synchronous here, regardless of the async flag, so room is made before
                // the batch is written.
                syncCleanup();
            }

            for ( Map.Entry<ResKeyNode, V> entry : convertedEntries.entrySet() ) {
                ResKeyNode keyNode = entry.getKey();
                V value = entry.getValue();

                // 非空值使用putInternal，空值使用cacheNullValue
                if (value != null) {
                    putInternal(keyNode, value, now);
                } else {
                    cacheNullValue(keyNode, now);
                }
            }
        }
    }

    /**
     * Remove cache entry
     */
    @Override
    public void invalidate( K key ) {

        checkShutdownState(); // 检查关闭状态

        ResKeyNode keyNode = toResKeyNode(key);

        // Explicit removal never notifies the eviction listener.
        Object removed = cache.remove(keyNode);
        if ( removed != null ) {
            long removedSize = getEntrySize(removed);
            currentMemoryUsage.add(-removedSize);
            accessTimeMap.remove(keyNode);
        }
    }

    /**
     * Clear all cache
     */
    @Override
    public void invalidateAll() {

        checkShutdownState(); // 检查关闭状态

        // No eviction callback fires and failureMap is kept, so throttled keys stay throttled
        // after a clear.
        cache.clear();
        currentMemoryUsage.reset();
        accessTimeMap.clear();
    }

    /**
     * Get current cache size
     */
    @Override
    public long size() {
        // Counts null markers and slots whose soft referent has already been cleared.
        return cache.mappingCount();
    }


    /**
     * 智能清理 - 统一入口
     */
    private void smartLRUCleanup() {
        // The expiry pass runs first because it frees space without dropping live data; the LRU
        // pass runs only while the cache is still at or above 80% of either limit.
        long now = System.currentTimeMillis();

        // 第一步：标准的过期清理
        int expiredCount = cleanupExpiredEntries(now);

        // 第二步：如果还不够，执行LRU清理
        if (needMoreCleanup()) {
            int lruCount = cleanupLRUEntries();

            if (expiredCount > 0 || lruCount > 0) {
                log.debug("Smart cleanup completed: " + expiredCount + " expired items cleared, " +
                        lruCount + "cleared via LRU");
            }
        } else if (expiredCount > 0) {
            log.debug("Expired cleanup completed: " + expiredCount + "  entries removed");
        }
    }

    /**
     * 标准的过期清理
     */
    private int cleanupExpiredEntries(long now) {
        if (cache.mappingCount() == 0) return 0;

        int cleanedCount = 0;

        // 动态批次大小
        int batchSize = Math.min(cleanupBatchSize,
                Math.max(100, (int)cache.mappingCount() / 20));

        // Takes the first keys in ConcurrentHashMap iteration order; the iterator is weakly
        // consistent, so concurrent changes do not throw.
        Iterator<ResKeyNode> iterator = cache.keySet().iterator();
        Set<ResKeyNode> keysToCheck = new HashSet<>(batchSize);

        // 收集需要检查的键
        while (iterator.hasNext() && keysToCheck.size() < batchSize) {
            ResKeyNode key = iterator.next();
            keysToCheck.add(key);
        }

        // 检查和删除过期条目
        cleanedCount = cleanupExpiredBatch(keysToCheck, now);

        return cleanedCount;
    }

    /**
     * 批量清理过期条目
     */
    private int cleanupExpiredBatch(Set<ResKeyNode> keys, long now) {
        int cleanedCount = 0;
        // Created only when there is a listener to report to.
        Set<Object> evictedKeys = evictionListener != null ? new HashSet<>() : null;
        for (ResKeyNode key : keys) {
            Object stored = cache.get(key);
            if (stored == null) continue;

            CacheEntry entry = extractCacheEntry(stored);
            // A null entry means the soft referent was cleared, and such slots are removed along
            // with expired ones.
            if (entry == null || isExpired(entry, now)) {
                // Two-argument remove only succeeds if the slot still holds the object read above,
                // so a value written concurrently is not discarded.
                if (cache.remove(key, stored)) {
                    long entrySize = getEntrySize(stored);
                    currentMemoryUsage.add(-entrySize);
                    updateCachedMemoryUsage(-entrySize);
                    accessTimeMap.remove(key);
                    cleanedCount++;
                    // Null markers and cleared references are removed silently; only keys with
                    // real values are reported.
                    if (evictedKeys != null && entry != null && !isNullObject(entry.value)) {
                        evictedKeys.add(key);
                    }
                }
            }
        }
        fireEvictionBatch(evictedKeys);

        return cleanedCount;
    }

    /**
     * LRU清理核心逻辑
     */
    private int cleanupLRUEntries() {
        // 计算需要清理的条目数量
        int targetCleanCount = calculateCleanupTarget();

        if (targetCleanCount <= 0) return 0;

        // 获取LRU候选列表
        List<Map.Entry<ResKeyNode, Long>> lruCandidates = getLRUCandidates(targetCleanCount * 3
                // 多获取一些候选
        );

        // Candidates are fetched at three times the target to leave slack for keys that are
        // already gone, expired or cleared.
        int cleanedCount = 0;
        Set<Object> evictedKeys = evictionListener != null ? new HashSet<>() : null;
        // 执行清理
        for (Map.Entry<ResKeyNode, Long> entry : lruCandidates) {
            // The candidates come oldest first, so when the target is reached early the more
            // recently used candidates stay.
            if (cleanedCount >= targetCleanCount) break;

            ResKeyNode key = entry.getKey();
            Object stored = cache.get(key);
            if (stored == null) continue;

            CacheEntry cacheEntry = extractCacheEntry(stored);

            // 只清理仍有效且未过期的条目
            if (cacheEntry != null && !isExpired(cacheEntry, System.currentTimeMillis())) {
                if (cache.remove(key, stored)) {
                    long entrySize = getEntrySize(stored);
                    currentMemoryUsage.add(-entrySize);
                    updateCachedMemoryUsage(-entrySize);
                    accessTimeMap.remove(key);
                    cleanedCount++;
                    if (evictedKeys != null && !isNullObject(cacheEntry.value)) {
                        evictedKeys.add(key);
                    }
                }
            }
        }
        fireEvictionBatch(evictedKeys);
        return cleanedCount;
    }

    /**
     * 计算清理目标
     */
    private int calculateCleanupTarget() {
        // 基于条目数
        long targetSize = (long)(maxEntries * cleanupThreshold);
        // With maxEntries 100000 the target is 80000, so 85000 entries give an excess of 5000.
        long sizeExcess = Math.max(0, cache.mappingCount() - targetSize);

        // 基于内存
        long memoryCleanCount = 0;
        if (enableMemoryLimit) {
            long targetMemory = (long)(maxMemoryBytes * cleanupThreshold);
            long memoryExcess = Math.max(0, calculateCurrentMemoryUsage() - targetMemory);
            long avgEntrySize = getAverageEntrySize();
            // Memory excess is turned into an entry count using the average size; for 3 MB over
            // and 1000 bytes per entry that is 3000.
            memoryCleanCount = avgEntrySize > 0 ? memoryExcess / avgEntrySize : 0;
        }

        // The larger of the two counts plus 10, e.g. max(5000, 3000) + 10 = 5010.
        return (int)Math.max(sizeExcess, memoryCleanCount) + 10; // 多清理10个作为缓冲
    }


    /**
     * 获取LRU候选列表（最久未访问的条目）
     * 使用最大堆避免全量排序
     */
    private List<Map.Entry<ResKeyNode, Long>> getLRUCandidates(int limit) {
        if (accessTimeMap.isEmpty()) {
            return Collections.emptyList();
        }

        // 最大堆：堆顶是已留下的条目中最新的一条
        PriorityQueue<Map.Entry<ResKeyNode, Long>> minHeap = new PriorityQueue<>(limit,
                Comparator.comparingLong((Map.Entry<ResKeyNode, Long> e) -> e.getValue()).reversed());

        // 遍历所有条目，维护大小为limit的最大堆
        for (Map.Entry<ResKeyNode, Long> entry : accessTimeMap.entrySet()) {
            // The heap is capped at limit entries; once full, a later entry gets in only by
            // displacing the current head, and only when its sequence is smaller than the head's.
            if (minHeap.size() < limit) {
                minHeap.offer(entry);
            } else {
                // 如果当前条目比堆顶更老，替换之
                if (entry.getValue() < minHeap.peek().getValue()) {
                    minHeap.poll();
                    minHeap.offer(entry);
                }
            }
        }

        // Sorted oldest first, so the cleanup drops the least recently used candidates first.
        List<Map.Entry<ResKeyNode, Long>> candidates = new ArrayList<>(minHeap);
        candidates.sort(Map.Entry.comparingByValue());
        return candidates;
    }

    /**
     * 是否需要清理（新增条目前的检查）
     */
    private boolean needCleanupItemLimit(int newEntriesCount) {
        long currentSize = cache.mappingCount();
        // The entry check uses the full maxEntries, not the threshold: 99999 entries plus 1 new
        // reaches 100000 and triggers cleanup.
        boolean sizeLimitExceeded = (currentSize + newEntriesCount) >= maxEntries;

        if (sizeLimitExceeded) {
            return true;
        }

        // Memory is compared against 80% of the limit, using the possibly five-second-old sampled
        // figure.
        boolean memoryLimitExceeded = enableMemoryLimit && calculateCurrentMemoryUsage() > maxMemoryBytes * cleanupThreshold;
        return memoryLimitExceeded;
    }

    /**
     * 是否需要清理（新增条目前的内存检查）
     */
    private boolean needCleanupMemLimit(long additionalMemory) {

        if (!enableMemoryLimit) {
            return false;
        }

        // True when current usage plus the incoming estimate passes 80% of the byte limit.
        return calculateCurrentMemoryUsage() + additionalMemory > maxMemoryBytes * cleanupThreshold;
    }

    /**
     * 是否需要更多清理（验证阶段）
     */
    private boolean needMoreCleanup() {

        // Both limits here use the 80% threshold, e.g. 80000 of 100000 entries already counts as
        // needing more.
        boolean sizeLimitExceeded = cache.mappingCount() >= maxEntries * cleanupThreshold;

        if (sizeLimitExceeded) {
            return true;
        }

        boolean memoryLimitExceeded = enableMemoryLimit && calculateCurrentMemoryUsage() >= maxMemoryBytes * cleanupThreshold;
        return memoryLimitExceeded;
    }

    // 缓存计算结果，避免频繁计算
    private volatile long cachedMemoryUsage = 0;
    /**
     * Starts at zero, so the first call always computes a fresh figure.
     */
    private volatile long lastMemoryCalculation = 0;
    private static final long MEMORY_CALCULATION_INTERVAL = 5000; // 5秒缓存

    /**
     * 计算当前缓存的内存使用量 - 带缓存的快速版本
     */
    private long calculateCurrentMemoryUsage() {

        // With the memory limit off this is always 0, which also makes checkConsistency and the
        // stats report zero.
        if (!enableMemoryLimit) {
            return 0;
        }

        long now = System.currentTimeMillis();

        // 如果缓存的计算结果还新鲜，直接返回
        if (now - lastMemoryCalculation <= MEMORY_CALCULATION_INTERVAL) {
            // Within five seconds of the last computation the stored figure is reused; concurrent
            // callers past the window may each recompute.
            return cachedMemoryUsage;
        }

        // 使用采样方式快速估算内存使用量
        cachedMemoryUsage = estimateMemoryBySampling();
        lastMemoryCalculation = now;

        return cachedMemoryUsage;
    }

    /**
     * 智能内存估算 - 平衡准确性和性能
     */
    private long estimateMemoryBySampling() {
        int totalSize = cache.size();
        if (totalSize == 0) return 0;

        // 对于小缓存，直接精确计算
        if (totalSize <= 1000) {
            // Caches of up to 1000 slots are summed exactly.
            return calculateExactMemoryUsage();
        }

        // 对于大缓存，使用采样
        return calculateMemoryBySampling(totalSize);
    }

    /**
     * 精确计算内存使用量（用于小缓存）
     */
    private long calculateExactMemoryUsage() {
        long total = 0;
        int count = 0;

        // Slots whose soft referent has been cleared still count, at 1000 bytes each, via
        // getDirectEntrySize.
        for (Object value : cache.values()) {
            long size = getDirectEntrySize(value);
            if (size > 0) {
                total += size;
                count++;
            }
        }

        return count > 0 ? total : 0;
    }

    /**
     * 直接获取条目大小 - 避免getEntrySize的回退逻辑
     */
    private long getDirectEntrySize(Object stored) {
        if (stored instanceof SoftReference) {
            @SuppressWarnings("unchecked")
            CacheEntry entry = ((SoftReference<CacheEntry>)stored).get();
            if (entry != null) {
                // 对于null值，使用固定值
                if (entry.value == NULL_OBJECT) {
                    // Here a null marker counts its own sizeEstimate, the same figure
                    // cacheNullValue adds to the running total.
                    return entry.sizeEstimate; // 空值使用其估算大小
                } else {
                    // 使用估算大小
                    return entry.sizeEstimate;
                }
            }
        } else if (stored instanceof CacheEntry) {
            CacheEntry entry = (CacheEntry) stored;
            if (entry.value == NULL_OBJECT) {
                return entry.sizeEstimate; // 空值使用其估算大小
            } else {
                return entry.sizeEstimate;
            }
        }

        // Cleared referents and any other object type are counted as 1000 bytes.
        return 1000;
    }

    /**
     * 基于采样的快速内存估算（用于大缓存）
     */
    private long calculateMemoryBySampling(int totalSize) {
        // 采样大小：总数的十分之一，最多500个
        int sampleSize = Math.min(500, totalSize / 10);
        long sampleTotal = 0;
        int count = 0;

        // 如果采样大小接近总大小，直接精确计算
        if (totalSize <= sampleSize * 2) {
            // Only reached from estimateMemoryBySampling with more than 1000 slots, where
            // sampleSize is at least 100 and totalSize is at least ten times sampleSize, so this
            // branch is not taken on that path.
            return calculateExactMemoryUsage();
        }

        try {
            // 使用蓄水池随机采样
            Iterator<Object> iterator = cache.values().iterator();

            // Reservoir of sampleSize slots; the first sampleSize values fill it in iteration
            // order.
            Object[] reservoir = new Object[sampleSize];
            int i = 0;

            // 第一阶段：填充reservoir
            while (i < sampleSize && iterator.hasNext()) {
                reservoir[i++] = iterator.next();
            }

            // 第二阶段：随机替换
            while (iterator.hasNext()) {
                Object item = iterator.next();
                // Reservoir sampling: i becomes the count of items seen, and the item replaces a
                // random slot with probability sampleSize / i, giving each slot an equal chance of
                // being in the sample.
                int j = random.nextInt(++i);
                if (j < sampleSize) {
                    reservoir[j] = item;
                }
            }

            // 计算样本总大小
            for (Object value : reservoir) {
                if (value != null) {
                    sampleTotal += getEntrySize(value);
                    count++;
                }
            }

            // 处理零样本的边界情况
            if (count == 0) {
                log.warn("Sampling resulted in zero valid samples, using fallback calculation");
                return calculateExactMemoryUsage();
            }

            // 根据样本估算总内存
            double avgSize = (double) sampleTotal / count;
            // Scales the sample mean to the whole cache: 500 samples totalling 60000 bytes give
            // 120 per entry, times 20000 entries is 2400000.
            long estimated = (long) (avgSize * totalSize);

            // 防止估算结果为负数
            if (estimated >= 0) {
                return estimated;
            } else {
                log.warn("Invalid memory estimation: {}, using exact calculation", estimated);
                return calculateExactMemoryUsage();
            }

        } catch (Exception e) {
            // 采样失败时回退到精确计算
            log.error("Memory sampling failed, falling back to exact calculation", e);
            return calculateExactMemoryUsage();
        }
    }

    /**
     * 在缓存修改后立即更新内存使用量
     */
    private void updateCachedMemoryUsage(long delta) {
        // Adjusts the stored sampled figure between recomputations, floored at zero; removals
        // call it.
        this.cachedMemoryUsage = Math.max(0, this.cachedMemoryUsage + delta);
    }

    /**
     * 执行缓存清理
     */
    private void performCleanup() {

        // In async mode get's loader path does not wait for the space to be freed.
        if (enableAsyncCleanup) {
            asyncCleanup();
        } else {
            syncCleanup();
        }
    }

    /**
     * 启动维护任务
     */
    private void startMaintenanceTasks() {

        // 使用单例共享调度器
        if (refQueue != null) {
            // Each instance schedules its own reference-queue drain and async cleanup every 5
            // minutes, failure-record cleanup and consistency checks every 10, and stats every 30;
            // the futures are kept so shutdown can cancel them. An exception escaping one of these
            // methods suppresses that task's later runs, as ScheduledExecutorService specifies.
            ScheduledFuture<?> future = SHARED_MAINTENANCE_SCHEDULER.scheduleAtFixedRate(
                    this::processReferenceQueue, 5, 5, TimeUnit.MINUTES);
            scheduledFutures.add(future);
        }

        // 异步清理任务
        ScheduledFuture<?> cleanupFuture = SHARED_MAINTENANCE_SCHEDULER.scheduleAtFixedRate(() -> {
            // Rechecked on each run so a disabled flag or a shut-down instance skips the work
            // without cancelling the task.
            if (enableAsyncCleanup && !isShutdown) {
                asyncCleanup();
            }
        }, 5, 5, TimeUnit.MINUTES);
        scheduledFutures.add(cleanupFuture);

        // 定期的清理过期的失败记录
        ScheduledFuture<?> failureCleanupFuture = SHARED_MAINTENANCE_SCHEDULER.scheduleAtFixedRate(
                this::cleanupExpiredFailures, 10, 10, TimeUnit.MINUTES);
        scheduledFutures.add(failureCleanupFuture);

        // 每30分钟打印一次统计信息
        ScheduledFuture<?> statsFuture = SHARED_MAINTENANCE_SCHEDULER.scheduleAtFixedRate(
                this::printStats, 30, 30, TimeUnit.MINUTES);
        scheduledFutures.add(statsFuture);

        // 每10分钟校验一次内存一致性
        ScheduledFuture<?> consistencyFuture = SHARED_MAINTENANCE_SCHEDULER.scheduleAtFixedRate(
                this::checkConsistency, 10, 10, TimeUnit.MINUTES);
        scheduledFutures.add(consistencyFuture);
    }

    /**
     * 处理引用队列 - 移除无效的软引用条目
     */
    @SuppressWarnings("unchecked")
    private void processReferenceQueue() {
        if (refQueue == null) return;

        // 批量处理引用队列
        int cleanedCount = 0;
        Set<Object> evictedKeys = evictionListener != null ? new HashSet<>() : null;
        Reference<? extends CacheEntry> ref;


        // poll does not block; the loop drains only what the garbage collector has enqueued so
        // far.
        while ((ref = refQueue.poll()) != null) {
            if (ref instanceof CacheSoftReference) {
                CacheSoftReference softRef = (CacheSoftReference) ref;

                // 移除缓存中的条目
                if (cache.remove(softRef.key, ref)) {
                    // The referent is already cleared, so the size subtracted is the 1000-byte
                    // placeholder rather than the entry's own estimate; checkConsistency may later
                    // reconcile the total.
                    long entrySize = getEntrySize(ref);
                    currentMemoryUsage.add(-entrySize);
                    accessTimeMap.remove(softRef.key);
                    cleanedCount++;
                    // The value is gone, so keys are reported without the null-marker filter used
                    // elsewhere.
                    if (evictedKeys != null) {
                        evictedKeys.add(softRef.key);
                    }
                }
            }
        }
        fireEvictionBatch(evictedKeys);
        if (cleanedCount > 0) {
            log.debug("Reference queue cleanup: Removed " + cleanedCount +
                    " entries that were garbage collected");
        }
    }

    /**
     * Async cleanup
     */
    private void asyncCleanup() {
        if(!isShutdown) {
            // Runs on the default executor of CompletableFuture.runAsync; the returned future is
            // dropped, so an exception in syncCleanup is not logged.
            CompletableFuture.runAsync(this::syncCleanup);
        }
    }

    /**
     * Synchronous cleanup
     */
    private void syncCleanup() {

        // The LRU path checks only one batch for expiry; the legacy path below scans every slot
        // but never evicts live entries.
        if (enableLRUCleanup) {
            smartLRUCleanup();
        }else {
            legacySyncCleanup();
        }
    }

    /**
     * 完整的过期清理 - 清理所有过期条目
     */
    private void legacySyncCleanup() {

        long now = System.currentTimeMillis();
        // Sampled figure, possibly up to five seconds old, used only to log freed bytes.
        long startMemory = calculateCurrentMemoryUsage();
        long startSize = cache.mappingCount();
        Set<Object> evictedKeys = evictionListener != null ? new HashSet<>() : null;
        // 更新内存计量的cleanup 释放
        cache.entrySet().removeIf(entry -> {
            Object value = entry.getValue();
            CacheEntry cacheEntry = extractCacheEntry(value);
            // A cleared soft referent no longer knows its size, so the current average entry size
            // is subtracted instead.
            if (cacheEntry == null) {
                currentMemoryUsage.add(-getAverageEntrySize());
                accessTimeMap.remove(entry.getKey());
                if (evictedKeys != null) {
                    evictedKeys.add(entry.getKey());
                }
                return true;
            } else if (isExpired(cacheEntry, now)) {
                currentMemoryUsage.add(-cacheEntry.sizeEstimate);
                accessTimeMap.remove(entry.getKey());
                if (evictedKeys != null && !isNullObject(cacheEntry.value)) {
                    evictedKeys.add(entry.getKey());
                }
                return true;
            }
            return false;
        });
        fireEvictionBatch(evictedKeys);

        // 记录清理效果
        long freedMemory = startMemory - calculateCurrentMemoryUsage();
        // freedMemory can read zero because both memory readings may come from the same cached
        // sample.
        long freedEntries = startSize - cache.mappingCount();

        if (freedEntries > 0) {
            log.debug("Cleanup completed: " + freedEntries + " entry was removed, " + freedMemory + " bytes were released" );
        }
    }

    /**
     * 检查条目是否过期
     */
    private boolean isExpired(CacheEntry entry, long now) {
        // Expired when at least expireAfterWriteMs has passed since the last access: with 600000
        // ms, an entry accessed at t is expired at t + 600000.
        return expireAfterWriteMs > 0 && (now - entry.accessTime >= expireAfterWriteMs);
    }

    /**
     * 删除条目的通用处理
     */
    private void removeEntry(ResKeyNode keyNode, long sizeEstimate) {
        // Adjusts both the running total and the cached sampled figure; the listener hears only if
        // this call actually removed a slot that still held a real value.
        Object removed = cache.get(keyNode);
        CacheEntry current = extractCacheEntry(removed);
        if (current == null || !isExpired(current, System.currentTimeMillis())
                || !cache.remove(keyNode, removed)) {
            return;
        }
        currentMemoryUsage.add(-sizeEstimate);
        accessTimeMap.remove(keyNode);
        updateCachedMemoryUsage(-sizeEstimate);
        // 回调：兜底过期/失效条目
        if (removed != null && evictionListener != null) {
            CacheEntry entry = extractCacheEntry(removed);
            if (entry != null && !isNullObject(entry.value)) {
                Set<Object> evicts = new HashSet<>(1);
                evicts.add(keyNode);
                fireEvictionBatch(evicts);
            }
        }
    }

    /**
     * 从存储对象中提取CacheEntry
     */
    private CacheEntry extractCacheEntry(Object stored) {
        // Returns null for a cleared soft referent or an unknown slot type, and callers treat null
        // as a dead slot.
        if (stored instanceof SoftReference) {
            @SuppressWarnings("unchecked")
            SoftReference<CacheEntry> ref = (SoftReference<CacheEntry>) stored;
            return ref.get();
        } else if (stored instanceof CacheEntry) {
            return (CacheEntry) stored;
        }
        return null;
    }

    /**
     * 获取条目大小
     */
    private long getEntrySize(Object stored) {
        // 首先尝试直接获取
        long size = getDirectEntrySize(stored);
        // getDirectEntrySize gives a positive size for every slot type this class stores, so the
        // fallback is reached only for a zero estimate.
        if (size > 0) {
            return size;
        }

        // 只有在无法直接获取时，才使用回退逻辑
        return getConservativeAverageEntrySize();
    }

    /**
     * 保守的平均大小计算 - 用于回退场景
     */
    private long getConservativeAverageEntrySize() {
        // Slot count picks the fallback: up to 100 slots gives 1000 bytes, up to 10000 gives 500,
        // larger gives 200.
        long currentSize = cache.mappingCount();
        if (currentSize <= 100) {
            return 1000; // 小缓存使用保守值
        } else if (currentSize <= 10000) {
            return 500; // 中等缓存使用中等值
        } else {
            return 200; // 大缓存使用优化的小值
        }
    }

    /**
     * 计算平均条目大小
     */
    private long getAverageEntrySize() {
        // Divides the running total by the slot count: 5000000 bytes over 10000 slots gives 500.
        long currentSize = cache.mappingCount();
        long currentMemory = currentMemoryUsage.longValue();

        // 防止除零和异常值
        if (currentSize <= 0) {
            return 1000; // 默认1KB
        }

        // Falls back to 1000 bytes when either input is zero or negative, avoiding division by
        // zero.
        if (currentMemory <= 0) {
            return 1000; // 默认1KB
        }

        // 计算平均值并加安全边界
        long avgSize = currentMemory / currentSize;

        // 设置合理的最小最大值
        return Math.max(50, Math.min(avgSize, 10 * 1024 * 1024));
    }

    /**
     * Estimate object size (simplified version)
     */
    private long estimateSize( Object value ) {
        // A per-type heuristic, not a measurement: a list of 10 is charged 24 + 160 = 184 bytes
        // and a map of 10 is charged 32 + 480 = 512.
        if ( value == null ) {
            return 0;
        } else if ( value instanceof String ) {
            String s = (String) value;
            // 字符串估算公式：对象头 + 字符数组 + 字符串数据
            return 24L + s.length() * 2L;
        } else if ( value instanceof byte[] ) {
            byte[] bytes = (byte[]) value;
            return 16 + bytes.length;
        } else if ( value instanceof Integer || value instanceof Long ) {
            return 16;
        } else if ( value instanceof Boolean ) {
            return 16;
        } else if ( value instanceof Collection ) {
            Collection<?> coll = (Collection<?>) value;
            return 24L + coll.size() * 16L; // 基础集合开销
        } else if ( value instanceof Map ) {
            Map<?, ?> map = (Map<?, ?>) value;
            return 32L + map.size() * 48L; // 基础Map开销
        } else if ( value.getClass().isArray() ) {
            // byte[] is matched earlier, so here primitive arrays use per-element widths and
            // object arrays count 4 bytes per reference.
            int length = Array.getLength(value);
            // 根据数组类型估算每个元素的大小
            if ( value instanceof int[] || value instanceof long[] || value instanceof double[] ) {
                return 16L + length * 8L;
            } else if ( value instanceof float[] ) {
                return 16L + length * 4L;
            } else if ( value instanceof boolean[] ) {
                return 16 + length;
            } else {
                // 对象数组
                return 16L + length * 4L; // 引用大小
            }
        } else {
            // 默认估算：对象头 + 平均字段大小
            return 32;
        }
    }

    /**
     * 定期校验内存一致性
     */
    private void checkConsistency() {

        if (!enableMemoryLimit) {
            return;
        }

        // Compares the sampled figure with the running total; a gap over 1 MiB overwrites the
        // total with the sampled figure.
        long actualMemory = calculateCurrentMemoryUsage();
        long reportedMemory = currentMemoryUsage.longValue();

        if (Math.abs(actualMemory - reportedMemory) > 1024 * 1024) { // 差异超过1MB
            log.warn("Memory Statistics is inconsistent: actual=" + actualMemory + ", statistic=" + reportedMemory);

            // 自动修复内存统计
            long oldValue = currentMemoryUsage.longValue();
            currentMemoryUsage.reset();
            currentMemoryUsage.add(actualMemory);

            log.info("Memory Statistics Auto-Repair: " + oldValue + " -> " + actualMemory);
        }

        // 检查其他统计信息
        long cacheSize = cache.mappingCount();
        long accessMapSize = accessTimeMap.size();

        // A gap of up to 100 between the two maps is tolerated; past that, only access records for
        // keys missing from the cache are pruned.
        if (Math.abs(cacheSize - accessMapSize) > 100) {
            log.warn("Access time mapping is inconsistent: cache=" + cacheSize + ", accessMap=" + accessMapSize);
            // 移除缓存中已不存在的访问记录
            accessTimeMap.keySet().removeIf(key -> !cache.containsKey(key));
        }
    }

    /**
     * 清过期的失败记录
     */
    private void cleanupExpiredFailures() {

        long now = System.currentTimeMillis();
        // Records are dropped 180000 ms after the last failure, even when shouldRetry's backoff is
        // longer, e.g. 300 s at ten failures, so the next get retries once the record is gone.
        failureMap.entrySet().removeIf(entry -> {
            FailureInfo info = entry.getValue();
            // 3分钟后清理失败记录
            boolean shouldRemove = now - info.lastFailureTime > 3 * 60 * 1000;
            if (shouldRemove) {
                log.debug("Cleaning up expired failure record for key: " + entry.getKey());
            }
            return shouldRemove;
        });
    }

    /**
     * 打印指标
     */
    private void printStats() {
        long memoryUsageMB = calculateCurrentMemoryUsage() / (1024 * 1024);
        long maxMemoryMB = maxMemoryBytes / (1024 * 1024);
        long actualSize = cache.mappingCount();

        StringBuilder stats = new StringBuilder("memory stats: ")
                .append("size=").append(actualSize).append("/").append(maxEntries);

        if (enableMemoryLimit) {
            stats.append(", memoryUsageMB=").append(memoryUsageMB).append("MB/")
                    .append(maxMemoryMB).append("MB");
        } else {
            stats.append(", enableMemoryLimit=false");
        }

        stats.append(", Soft reference =").append(enableSoftReference)
                .append(", LRU=").append(enableLRUCleanup)
                .append(", Async clear =").append(enableAsyncCleanup);

        // Written to standard output as well as the log.
        System.out.println(stats.toString());
        if (log.isDebugEnabled()) {
            log.debug("Detailed cache stats - accessTimeMap size: " + accessTimeMap.size() +
                    ", currentMemoryUsage: " + currentMemoryUsage.longValue() +
                    ", cachedMemoryUsage: " + cachedMemoryUsage);
        }
    }

    /**
     * Close cache
     */
    @Override
    public void close() {
        // Lets try-with-resources shut the instance down.
        shutdown();
    }

    /**
     * 优雅关闭
     */
    public void shutdown() {

        // Repeated calls return at once, so the instance count is decremented only once.
        if ( isShutdown ) {
            return; // 避免重复关闭
        }

        isShutdown = true;

        int remainingInstances = CACHE_INSTANCE_COUNT.decrementAndGet();
        log.debug("Shutting down ResKeyMetaResourceCache instance. Remaining instances: " + remainingInstances);

        // 取消所有定时任务
        for (ScheduledFuture<?> future : scheduledFutures) {
            // cancel(false) lets a task that is already running finish; the shared scheduler
            // itself keeps running.
            future.cancel(false);
        }
        scheduledFutures.clear();

        // 处理剩余的引用队列
        if (refQueue != null) {
            // Draining before the clear lets the listener hear about referents the garbage
            // collector already cleared; failureMap is not cleared.
            processReferenceQueue();
        }

        // 清空数据
        if (cache.mappingCount() > 0) {
            log.info("Clearing " + cache.mappingCount() + " remaining cache entries from instance");
            cache.clear();
            currentMemoryUsage.reset();
            accessTimeMap.clear();
        }

        log.info("Cache shutdown completed. Final size: " + cache.mappingCount());
    }

    /**
     * 关闭共享调度器 - 全局关闭
     */
    public static void shutdownSharedScheduler() {
        // Affects every instance; after it, constructing a new instance fails when
        // startMaintenanceTasks schedules on the terminated pool and the executor rejects the
        // task.
        log.info("Shutting down shared scheduler for all ResKeyMetaResourceCache instances...");
        if (!SHARED_MAINTENANCE_SCHEDULER.isShutdown()) {
            SHARED_MAINTENANCE_SCHEDULER.shutdown();
            try {
                // Waits up to 10 seconds for running tasks before forcing termination.
                if (!SHARED_MAINTENANCE_SCHEDULER.awaitTermination(10, TimeUnit.SECONDS)) {
                    SHARED_MAINTENANCE_SCHEDULER.shutdownNow();
                    log.warn("Shared maintenance scheduler did not terminate gracefully, forced shutdown");
                }
            } catch (InterruptedException e) {
                SHARED_MAINTENANCE_SCHEDULER.shutdownNow();
                // Restores the interrupt flag so callers can still see the interruption.
                Thread.currentThread().interrupt();
                log.warn("Shared scheduler shutdown interrupted", e);
            }
        }
    }

    /**
     * Guards the public read and write methods so none of them run after shutdown.
     */
    private void checkShutdownState() {
        if (isShutdown) {
            throw new IllegalStateException("Cache has been shutdown");
        }
    }

    // ==================== 内部类定义 ====================

    /**
     * 缓存条目
     */
    private static class CacheEntry {
        /**
         * For a cached null this is the NULL_OBJECT marker.
         */
        final Object value;
        final long createTime;
        final long sizeEstimate;
        /**
         * Mutable and refreshed on each hit by getRawFromCache; isExpired measures from it.
         */
        long accessTime;

        CacheEntry( Object value, long createTime, long sizeEstimate ) {
            this.value = value;
            this.createTime = createTime;
            this.accessTime = createTime;
            this.sizeEstimate = sizeEstimate;
        }
    }

    /**
     * 软引用包装类
     */
    private static class CacheSoftReference extends SoftReference<CacheEntry> {
        /**
         * Kept on the reference itself so processReferenceQueue can locate and remove the slot
         * after the referent is cleared.
         */
        final ResKeyNode key;

        CacheSoftReference( ResKeyNode key, CacheEntry referent, ReferenceQueue<? super CacheEntry> q ) {
            super(referent, q);
            this.key = key;
        }
    }
    /**
     * actualMemory is the sampled figure, zero when the memory limit is off, and reportedMemory is
     * the running total.
     */
    public CacheStats getStats() {
        return new CacheStats(
                cache.mappingCount(),
                calculateCurrentMemoryUsage(),
                currentMemoryUsage.longValue()
        );
    }

    /**
     * 缓存统计信息
     */
    public static class CacheStats {
        private final long actualSize;
        private final long actualMemory;
        private final long reportedMemory;

        public CacheStats(long actualSize, long actualMemory, long reportedMemory) {
            this.actualSize = actualSize;
            this.actualMemory = actualMemory;
            this.reportedMemory = reportedMemory;
        }

        public boolean isConsistent() {
            // Consistent when the gap is strictly under 1 MiB, while checkConsistency repairs only
            // gaps over 1 MiB.
            return Math.abs(actualMemory - reportedMemory) < 1024 * 1024;
        }

        public long getActualSize() { return actualSize; }
        public long getActualMemory() { return actualMemory; }
        public long getReportedMemory() { return reportedMemory; }

        @Override
        public String toString() {
            return "CacheStats{" +
                    "actualSize=" + actualSize +
                    ", actualMemory=" + actualMemory +
                    ", reportedMemory=" + reportedMemory +
                    '}';
        }
    }

    /**
     * 失败记录类
     */
    private static class FailureInfo {
        private int failureCount = 0;
        private long lastFailureTime = 0;
        private static final int MAX_RETRIES = 100;
        private static final long RETRY_INTERVAL = 30000; // 30秒

        void recordFailure() {
            failureCount++;
            lastFailureTime = System.currentTimeMillis();
        }

        /**
         * Backoff grows with failure count: fewer than 5 failures wait over 30 s, 5 failures wait
         * over 150 s, and 100 failures wait over 30000 * 100 * 10 = 30000000 ms.
         */
        boolean shouldRetry() {
            // 失败次数越多，重试间隔越长
            if (failureCount >= MAX_RETRIES) {
                return System.currentTimeMillis() - lastFailureTime > (RETRY_INTERVAL * failureCount * 10);
            } else if (failureCount >= 5) {
                return System.currentTimeMillis() - lastFailureTime > (RETRY_INTERVAL * failureCount);
            }
            return System.currentTimeMillis() - lastFailureTime > RETRY_INTERVAL;
        }

        int getFailureCount() { return failureCount; }
    }
}
