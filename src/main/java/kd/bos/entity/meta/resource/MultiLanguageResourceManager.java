/*
 * Serves translation strings per application and locale by reading every .properties entry from a
 * jar named "<app>-meta-resource-<locale>.jar" under a base directory, and caches the merged
 * key/value map under "<app>-<locale>". Reads first try the cached map without locking. A missing,
 * stale or failed entry is rebuilt under a single write lock, which also guards the running memory
 * total. A cache stays valid only while the jar's modification time matches the time recorded at
 * load. With eviction on, each new map's estimated size is added to the total, and when the
 * threshold would be exceeded the three least recently touched caches are dropped before the new
 * one is inserted.
 */
package kd.bos.entity.meta.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 多语言资源管理器：按应用和语言从jar包加载properties资源并缓存
 */
class MultiLanguageResourceManager {
    // 内存管理相关属性
    private static final int EVICT_COUNT = 3; // 每次清理的缓存数量

    // 缓存结构：key格式为 appName-locale，value是资源缓存
    private final ConcurrentHashMap<String, ResourceCache> resourceMap = new ConcurrentHashMap<>();
    
    // jar包存放的绝对路径
    private final String jarBasePath;
    
    // 读写锁
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    
    /**
     * When false, caches are never dropped or counted, and both memory getters report -1.
     */
    private final boolean enableEviction;

    // 内存阈值（字节）
    private final long memoryThresholdBytes;
    

    // 当前缓存的估计内存使用（字节）
    private final AtomicLong totalMemoryBytes = new AtomicLong(0);
    

    
    /**
     * 构造函数
     * @param jarBasePath jar包存放的基底路径
     * @param enableEviction 是否启用清理策略
     * @param memoryThresholdMB 内存阈值（MB），仅enableEviction为true时有效
     */
    public MultiLanguageResourceManager(String jarBasePath, boolean enableEviction, int memoryThresholdMB) {
        this.jarBasePath = jarBasePath;
        this.enableEviction = enableEviction;
        if (enableEviction) {
            if (memoryThresholdMB <= 0) {
                throw new IllegalArgumentException("memoryThresholdMB must be > 0 when eviction is enabled");
            }
            // The long literals keep the multiplication out of int range; e.g. 64 MB becomes 64 *
            // 1024 * 1024 = 67,108,864 bytes.
            this.memoryThresholdBytes = memoryThresholdMB * 1024L * 1024L;
        } else {
            // Never compared against, because every threshold check sits behind the enableEviction
            // test.
            this.memoryThresholdBytes = -1; // 无意义值
        }
        // 验证基底路径是否存在
        if (!Files.exists(Paths.get(jarBasePath))) {
            throw new IllegalArgumentException("Jar base path does not exist: " + jarBasePath);
        }
    }
    
    /**
     * 获取指定key和语言的翻译内容
     * @param key 要查找的资源key
     * @return 对应的翻译内容，如果未找到返回null
     */
    public String getTranslation(String appName, String locale, String key) {
        // Any null argument yields null before any cache or file access.
        if (appName == null || locale == null || key == null) {
            return null;
        }
        
        // E.g. app "fi" and locale "zh_CN" give the key "fi-zh_CN".
        String cacheKey = buildCacheKey(appName, locale);
        
        // 尝试从缓存获取
        ResourceCache cache = resourceMap.get(cacheKey);
        // Lock-free fast path: isValid reads the jar's file time on every call, and both isValid
        // and getResourceMap refresh the LRU access time.
        if (cache != null && cache.isValid()) {
            String value = cache.getResourceMap().get(key);
            // A key absent from a valid map falls through to the locked path, where the double
            // check returns null without reloading the jar.
            if (value != null) {
                return value;
            }
        }
        
        // 缓存不存在或已失效，需要加载或更新
        lock.writeLock().lock();
        try {
            // 双重检查
            cache = resourceMap.get(cacheKey);
            // Another thread may have reloaded the jar while this one waited for the lock, so the
            // map is checked again before touching the file.
            if (cache != null && cache.isValid()) {
                return cache.getResourceMap().get(key);
            }
            
            // 加载或更新资源
            ResourceCache newCache = loadResourceFromJar(appName, locale);
            // A missing jar or an I/O failure drops the stale entry, so later calls retry the load
            // instead of serving outdated text.
            if (newCache == null) {
                // 如果加载失败，移除旧缓存
                ResourceCache removedCache = resourceMap.remove(cacheKey);
                if (enableEviction && removedCache != null) {
                    totalMemoryBytes.addAndGet(-removedCache.estimateMemoryUsage());
                }
                return null;
            }
            
            // 执行清理策略
            if (!enableEviction) {
                // 不启用任何清理策略，直接放入缓存
                resourceMap.put(cacheKey, newCache);
                // Without eviction the memory total is never updated.
                return newCache.getResourceMap().get(key);
            }
            
            // 检查是否需要清理
            long newCacheMemory = newCache.estimateMemoryUsage();
            // Eviction runs before the new map is inserted, so it can never pick the map just
            // loaded, though it may drop the stale entry for this same key.
            if (totalMemoryBytes.get() + newCacheMemory > memoryThresholdBytes) {
                // 需要清理最近最少使用的缓存
                evictLRU(EVICT_COUNT);
            }
            
            // When an existing entry is replaced, its old estimate is subtracted so the total
            // counts each key once.
            ResourceCache oldCache = resourceMap.get(cacheKey);
            if (oldCache != null) {
                totalMemoryBytes.addAndGet(-oldCache.estimateMemoryUsage());
            }
            
            totalMemoryBytes.addAndGet(newCacheMemory);
            resourceMap.put(cacheKey, newCache);
            
            // The freshly loaded map is returned from even when it lacks the key, giving null.
            return newCache.getResourceMap().get(key);
        } finally {
            // Released in finally so a runtime error during loading cannot leave the write lock
            // held.
            lock.writeLock().unlock();
        }
    }
    
    /**
     * 构建缓存键
     */
    private String buildCacheKey(String appName, String locale) {
        return appName + "-" + locale;
    }
    
    /**
     * 从jar包中加载资源文件
     */
    private ResourceCache loadResourceFromJar(String appName, String locale) {
        // 构建jar包文件名
        String jarFileName = String.format("%s-meta-resource-%s.jar", appName, locale);
        // E.g. base "/data/res", app "fi" and locale "en" resolve to
        // "/data/res/fi-meta-resource-en.jar".
        Path jarPath = Paths.get(jarBasePath, jarFileName);
        
        // 检查jar包是否存在
        if (!Files.exists(jarPath)) {
            return null;
        }
        
        // The modification time is read before the entries, so a jar rewritten during the read
        // looks stale at the next isValid check and is loaded again.
        try {
            // 获取jar包最后修改时间
            long lastModified = Files.getLastModifiedTime(jarPath).toMillis();
            // All properties files in the jar share one map; when two entries define the same key,
            // the one enumerated later wins.
            Map<String, String> resourceMap = new ConcurrentHashMap<>();
            
            // try-with-resources closes the jar before the cache object is built.
            try (JarFile jarFile = new JarFile(jarPath.toFile())) {
                // 遍历jar包中的所有资源文件
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    // Only file entries ending in ".properties" are read, and their folder inside
                    // the jar is ignored, so every folder feeds the same key space.
                    if (!entry.isDirectory() && entry.getName().endsWith(".properties")) {
                        loadPropertiesFromJarEntry(jarFile, entry, resourceMap);
                    }
                }
            }
            
            return new ResourceCache(jarPath.toString(), lastModified, resourceMap);
        } catch (IOException e) {
            // 记录异常日志
            System.err.println("Failed to load jar file: " + jarPath + ", error: " + e.getMessage());
            // An I/O failure opening or listing the jar discards the partial map; failures inside
            // a single entry are handled per entry instead.
            return null;
        }
    }
    
    /**
     * 从jar包entry中加载properties文件到Map
     */
    private void loadPropertiesFromJarEntry(JarFile jarFile, JarEntry entry, Map<String, String> resourceMap) {
        // A failure in one entry is logged and skipped, and keys already added from earlier
        // entries stay in place.
        try (InputStream inputStream = jarFile.getInputStream(entry)) {
            Properties properties = new Properties();
            // Decoded as UTF-8 rather than the ISO-8859-1 that Properties.load(InputStream)
            // assumes, so translated text can be stored unescaped.
            properties.load(new InputStreamReader(inputStream, "UTF-8"));
            
            // 将properties内容添加到map
            properties.forEach((key, value) -> {
                // Properties is a Hashtable and can hold non-string pairs, but load() itself only
                // produces strings.
                if (key instanceof String && value instanceof String) {
                    resourceMap.put((String)key, (String)value);
                }
            });
        } catch (IOException e) {
            // 记录异常日志
            System.err.println("Failed to load properties from entry: " + entry.getName() + ", error: " + e.getMessage());
        }
    }
    
    /**
     * 清理最近最少使用的缓存（LRU策略）
     * @param count 要清理的缓存数量
     */
    private void evictLRU(int count) {
        // Called only from getTranslation while the write lock is held, so the map and the total
        // change together.
        if (count <= 0 || resourceMap.isEmpty()) {
            return;
        }
        
        // 如果缓存数量少于等于要清理的数量，全部清理
        if (resourceMap.size() <= count) {
            // 计算要释放的内存
            long totalRemoved = 0;
            // When the map holds no more than count entries, everything is dropped and the total
            // falls by the sum of their estimates.
            for (ResourceCache cache : resourceMap.values()) {
                totalRemoved += cache.estimateMemoryUsage();
            }
            resourceMap.clear();
            totalMemoryBytes.addAndGet(-totalRemoved);
            return;
        }
        
        // 按照最后访问时间排序
        List<Map.Entry<String, ResourceCache>> entries = 
            new ArrayList<>(resourceMap.entrySet());
        // Oldest access time first; access times come from isValid and getResourceMap, so any
        // successful read counts as a use.
        entries.sort(Comparator.comparingLong(e -> e.getValue().getLastAccessTime()));
        
        // 清理最旧的count个缓存
        int evicted = 0;
        long removedMemory = 0;
        
        for (Map.Entry<String, ResourceCache> entry : entries) {
            if (evicted >= count) break;
            
            String key = entry.getKey();
            ResourceCache cache = entry.getValue();
            
            // 有锁下删除，确保原子性
            if (resourceMap.remove(key, cache)) {
                // 更新总内存使用
                removedMemory += cache.estimateMemoryUsage();
                // remove(key, cache) succeeds only while the key still maps to this exact object,
                // so only maps actually removed count toward evicted and removedMemory.
                evicted++;
            }
        }
        
        // 批量更新内存计数
        totalMemoryBytes.addAndGet(-removedMemory);
    }
    
    /**
     * 获取当前缓存的内存使用量（字节）
     * @return 内存使用量，如果未启用管理策略返回-1
     */
    public long getCurrentMemoryUsageBytes() {
        // -1 distinguishes a disabled counter from an empty cache, which reports 0.
        return enableEviction ? totalMemoryBytes.get() : -1;
    }
    
    /**
     * 获取内存阈值（字节）
     * @return 内存阈值，如果未启用管理策略返回-1
     */
    public long getMemoryThresholdBytes() {
        return enableEviction ? memoryThresholdBytes : -1;
    }
    
    /**
     * 获取当前缓存的数量
     * @return 缓存数量
     */
    public int getCacheSize() {
        return resourceMap.size();
    }
    
    /**
     * 检查是否启用了缓存清理策略
     * @return 是否启用
     */
    public boolean isEvictionEnabled() {
        return enableEviction;
    }
    
    /**
     * 内部类：表示资源缓存，包含jar文件信息和资源内容
     */
    class ResourceCache {
        private final String jarPath;
        private final long jarLastModified; // jar包的最后修改时间
        private final Map<String, String> resourceMap; // 资源key到值的映射
        /**
         * volatile because the lock-free fast path writes it outside the lock while eviction reads
         * it under the lock.
         */
        private volatile long lastAccessTime;   // 最后访问时间（用于LRU策略）
        
        public ResourceCache(String jarPath, long jarLastModified, Map<String, String> resourceMap) {
            this.jarPath = jarPath;
            this.jarLastModified = jarLastModified;
            this.resourceMap = resourceMap;
            this.lastAccessTime = System.currentTimeMillis();
        }
        
        /**
         * 检查缓存是否有效（jar包未修改）
         */
        public boolean isValid() {
            // Any I/O error while reading the file time marks the cache invalid, which forces a
            // reload attempt.
            try {
                Path path = Paths.get(jarPath);
                if (!Files.exists(path)) {
                    return false;
                }
                long currentLastModified = Files.getLastModifiedTime(path).toMillis();
                // Exact equality in milliseconds, so any change, earlier or later, invalidates;
                // restoring an older copy of the jar also triggers a reload.
                boolean valid = currentLastModified == jarLastModified;
                // 当缓存有效时更新访问时间
                if (valid) {
                    lastAccessTime = System.currentTimeMillis();
                }
                return valid;
            } catch (IOException e) {
                return false;
            }
        }
        
        /**
         * Hands out the live map, not a copy; this class fills it only during loading.
         */
        public Map<String, String> getResourceMap() {
            // 每次获取资源时更新访问时间
            lastAccessTime = System.currentTimeMillis();
            return resourceMap;
        }
        
        public long getLastAccessTime() {
            return lastAccessTime;
        }
        
        /**
         * 估计该缓存占用的内存大小（字节）
         * @return 估计的内存使用量
         */
        public long estimateMemoryUsage() {
            // 基础对象开销 (对象头 + 引用字段)
            long size = 48;
            
            // String对象的开销 (对象头 + hash字段 + value引用 + 计算的字符数组开销)
            size += estimateStringSize(jarPath);
            
            // long字段 (jarLastModified, lastAccessTime)
            size += 8 * 2;
            
            // Map的估计开销
            for (Map.Entry<String, String> entry : resourceMap.entrySet()) {
                size += estimateStringSize(entry.getKey());
                size += estimateStringSize(entry.getValue());
                // 每个Entry的开销
                size += 32;
            }
            
            // E.g. a 30-character jarPath and one entry "title"="Hello" give 48 + (24+60) + 16 +
            // (24+10) + (24+10) + 32 = 248 bytes.
            return size;
        }
        
        /**
         * 估计String对象占用的内存大小
         */
        private long estimateStringSize(String s) {
            // Counts UTF-16 chars at two bytes each plus a fixed header, so the figure is an
            // estimate, not a measured size.
            if (s == null) return 0;
            // String对象开销，每个字符2字节，加上对象头和hash字段
            return 24 + s.length() * 2L;
        }
    }
}
