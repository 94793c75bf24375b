/*
 * Adds one flag to CacheConfigInfo, true by default, which LocalMapCache checks before telling
 * other nodes to drop entries on remove, removeMapFields and clear.
 */
package kd.bos.entity.meta.cache;

import java.io.Serializable;

import kd.bos.cache.CacheConfigInfo;

public class LocalCacheConfigInfo extends CacheConfigInfo implements Serializable {
    //是否发送通知同步本地缓存,默认需要，特殊业务可设置为false
    private boolean sendNotifySync = true;

    public boolean isSendNotifySync() {
        return sendNotifySync;
    }

    public void setSendNotifySync(boolean sendNotifySync) {
        this.sendNotifySync = sendNotifySync;
    }
}
