/*
 * Stand-in for the ORM's data cache of an entity type: the primary keys that a query's filters
 * found, kept in this process per account, entity and filters for ten minutes. A type that says
 * its data may not be cached (IDataCacheControl) keeps nothing.
 */
package kd.bos.orm.datamanager;

import java.util.Arrays;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.IDataCacheControl;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

public class DataEntityCacheManager {
    private static final CacheConfigInfo CONFIG = new CacheConfigInfo();

    static {
        CONFIG.setMaxItemSize(10000);
        CONFIG.setTimeout(600);
    }

    private final IDataEntityType entityType;

    public DataEntityCacheManager(IDataEntityType entityType) {
        this.entityType = entityType;
    }

    public Object[] getCachePks(QFilter[] filters) {
        return isCache() ? (Object[]) cache().get(key(filters)) : null;
    }

    public void putCachePks(QFilter[] filters, Object[] pks) {
        if (isCache()) {
            cache().put(key(filters), pks);
        }
    }

    private boolean isCache() {
        return !(entityType instanceof IDataCacheControl) || ((IDataCacheControl) entityType).isCache();
    }

    private LocalMemoryCache cache() {
        RequestContext context = RequestContext.get();
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(
                context == null ? "" : String.valueOf(context.getAccountId()), "orm.pks", CONFIG);
    }

    private String key(QFilter[] filters) {
        return entityType.getName() + Arrays.toString(filters);
    }
}
