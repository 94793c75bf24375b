/*
 * Immutable cache settings assembled through the nested Builder: callers chain setters, then build
 * copies every value into a new instance whose getters only read. No value is validated or
 * clamped, so zero or negative limits reach the cache unchanged.
 */
package kd.bos.entity.meta.resource;

/**
 * 缓存配置类
 */
public class MetaResCacheConfig {
    // 是否启用软引用（内存不足时回收）
    private final boolean enableSoftReference;
    // 最大缓存条目数
    private final int maxEntries;
    // 最大内存占用限制（MB）
    private final long maxMemoryMB;
    // 缓存写入后过期时间（分钟）
    private final long expireAfterWriteMinutes;
    // 是否启用异步清理
    private final boolean enableAsyncCleanup;
    // 是否启用LRU淘汰
    private boolean enableLRUCleanup = true;
    // 缓存驱逐监听器
    private final EvictionListener<Object> evictionListener;

    /**
     * Defaults used when a setter is not called: soft references, async cleanup and LRU cleanup
     * on; 10000 entries; 100 MB; 30 minutes after write; no eviction listener.
     */
    public static class Builder {
        private boolean enableSoftReference = true;
        private int maxEntries = 10000;
        private long maxMemoryMB = 100; // 100MB
        private long expireAfterWriteMinutes = 30;
        private boolean enableAsyncCleanup = true;
        private boolean enableLRUCleanup = true;
        private EvictionListener<Object> evictionListener;

        public Builder enableSoftReference(boolean enableSoftReference) {
            this.enableSoftReference = enableSoftReference;
            return this;
        }

        public Builder maxEntries(int maxEntries) {
            this.maxEntries = maxEntries;
            return this;
        }

        public Builder maxMemoryMB(long maxMemoryMB) {
            this.maxMemoryMB = maxMemoryMB;
            return this;
        }

        public Builder expireAfterWriteMinutes(long minutes) {
            this.expireAfterWriteMinutes = minutes;
            return this;
        }

        public Builder enableAsyncCleanup(boolean enableAsyncCleanup) {
            this.enableAsyncCleanup = enableAsyncCleanup;
            return this;
        }

        public Builder enableLRUCleanup(boolean enableLRUCleanup) {
            this.enableLRUCleanup = enableLRUCleanup;
            return this;
        }

        public Builder evictionListener(EvictionListener<Object> listener) {
            this.evictionListener = listener;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values. One builder can
         * therefore produce several configs, and later setter calls do not change configs already
         * built.
         */
        public MetaResCacheConfig build() {
            return new MetaResCacheConfig(this);
        }
    }

    /**
     * Private, so the Builder is the only way to create a config.
     */
    private MetaResCacheConfig(Builder builder) {
        this.enableSoftReference = builder.enableSoftReference;
        this.maxEntries = builder.maxEntries;
        this.maxMemoryMB = builder.maxMemoryMB;
        this.expireAfterWriteMinutes = builder.expireAfterWriteMinutes;
        this.enableAsyncCleanup = builder.enableAsyncCleanup;
        this.enableLRUCleanup = builder.enableLRUCleanup;
        this.evictionListener = builder.evictionListener;
    }

    // getter方法
    public boolean isEnableSoftReference() {
        return enableSoftReference;
    }

    public int getMaxEntries() {
        return maxEntries;
    }

    public long getMaxMemoryMB() {
        return maxMemoryMB;
    }

    public long getExpireAfterWriteMinutes() {
        return expireAfterWriteMinutes;
    }

    public boolean isEnableAsyncCleanup() {
        return enableAsyncCleanup;
    }

    public boolean isEnableLRUCleanup() {
        return enableLRUCleanup;
    }

    /**
     * Null when the builder's evictionListener was never set.
     */
    public EvictionListener<Object> getEvictionListener() {
        return evictionListener;
    }
}
