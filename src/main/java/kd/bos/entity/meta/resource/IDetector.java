/*
 * Package-private contract that turns DetectorParams into a map of named result values.
 */
package kd.bos.entity.meta.resource;

import java.util.Map;

interface IDetector {
    Map<String, Object> execDetector(DetectorParams params);
}
