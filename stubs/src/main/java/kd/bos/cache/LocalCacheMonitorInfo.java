/*
 * Stand-in for the platform cache's LocalCacheMonitorInfo: the statistics a local cache reports
 * (item count, key and value sizes in bytes).
 */
package kd.bos.cache;

public class LocalCacheMonitorInfo {
    private int counts;
    private long keysize;
    private long valuesize;

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public void setKeysize(long keysize) {
        this.keysize = keysize;
    }

    public void setValuesize(long valuesize) {
        this.valuesize = valuesize;
    }
}
