/*
 * Names the custom parameters a caller wants read: the keys to search for.
 */
package kd.bos.entity.param;

import java.util.HashSet;
import java.util.Set;

public class CustomParam {
	private final Set<String> searchKeySet = new HashSet<>();

	public Set<String> getSearchKeySet() {
		return searchKeySet;
	}
}
