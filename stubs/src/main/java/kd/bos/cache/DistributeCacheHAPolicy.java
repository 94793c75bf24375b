/*
 * Stand-in for the platform cache's DistributeCacheHAPolicy: the high-availability policy of a
 * distributed cache. The stand-in distributed cache is one map in this process, so the policy
 * carries no settings.
 */
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
