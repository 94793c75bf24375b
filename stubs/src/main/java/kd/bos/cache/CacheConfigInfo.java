/*
 * Stand-in for the platform cache's CacheConfigInfo: the settings of a local memory cache. The
 * caches of CacheFactory honour them: at most maxItemSize items (0: no bound), and an item expires
 * timeout seconds (0: never) after it was put when timeToLive is set, else after its last read.
 * maxMemSize is kept but not enforced.
 */
package kd.bos.cache;

import java.io.Serializable;

public class CacheConfigInfo implements Serializable {
    private int maxItemSize;
    private int maxMemSize;
    private int timeout;
    private boolean timeToLive;

    public int getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public boolean isTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(boolean timeToLive) {
        this.timeToLive = timeToLive;
    }
}
