/*
 * Forwards script limiter events to CapacityLimiter: each log call builds a fresh CapacityScene
 * with the given max and a localised title, then passes it the count and message.
 */
package kd.bos.config;

import kd.bos.capacity.limiter.CapacityLimiter;
import kd.bos.capacity.limiter.CapacityScene;
import kd.bos.dataentity.limiter.LimiterEventLog;
import kd.bos.dataentity.resource.ResManager;
import kd.sdk.annotation.SdkInternal;

/**
 * 脚本限流回调
 */
@SdkInternal
public class LimiterEventLogImpl implements LimiterEventLog {

	private final static String BOS_ENTITY_METADATA = "bos-entity-metadata";

	@Override
	public void log(String message, int max, int count) {
		final CapacityScene scene = new CapacityScene("bos.ks.policy.limiter",
				ResManager.loadKDString("脚本功能限流", "LimiterEventLogImpl_0", BOS_ENTITY_METADATA), max, true, true, true);
		// Message appending is switched off on the scene before the limit call.
		scene.setMessageAppend(false);
		CapacityLimiter.limit(scene, count, message);
	}

}
