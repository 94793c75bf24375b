/*
 * Stand-in for the platform's capacity limiter: a count past the scene's maximum is logged, and
 * refused with a KDBizException when the scene refuses; the caller's message is added to the
 * limiter's own text when the scene appends messages, and stands alone when it does not.
 */
package kd.bos.capacity.limiter;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public final class CapacityLimiter {
    private static final Log log = LogFactory.getLog(CapacityLimiter.class);

    private CapacityLimiter() {
    }

    public static void limit(CapacityScene scene, int count, String message) {
        if (count <= scene.getMax()) {
            return;
        }
        String text = String.format("%s(%s): %d > %d", scene.getTitle(), scene.getNumber(), count, scene.getMax());
        if (message != null && !message.isEmpty()) {
            text = scene.isMessageAppend() ? text + " " + message : message;
        }
        if (scene.isLogEnabled()) {
            log.warn(text);
        }
        if (scene.isRefuseEnabled()) {
            throw new KDBizException(text);
        }
    }
}
