/*
 * Keeps DBMetaResourceCacheManager's formIdIndex consistent when formResCache evicts strings. For
 * each evicted ResKeyNode it walks the node chain to the locale and form segments, rebuilds
 * candidate form keys and invalidates those index entries in one batch, so the affected forms
 * reload on next access. The form segment is read as encoded text in which "_1_", "_2_" and a lone
 * "_" may stand for '+', '/' and '=', so up to ten decodings are invalidated.
 */
package kd.bos.entity.meta.resource.db;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.meta.resource.EvictionListener;
import kd.bos.entity.meta.resource.ResKeyNode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * DBMetaResourceCacheManager中formResCache的驱逐监听器
 */
class FormResCacheEvictionListener implements EvictionListener<Object> {

	private static final Log log = LogFactory.getLog(FormResCacheEvictionListener.class);

	// 预估 key 的最大可能层级深度，作为一个安全阀
	private static final int MAX_NODE_DEPTH = 20;
	private final ResKeyMetaResourceCache<String, Set<String>> formIdIndex;

	FormResCacheEvictionListener(ResKeyMetaResourceCache<String, Set<String>> formIdIndex) {
		this.formIdIndex = formIdIndex;
	}

	/**
	 * 处理 formResCache 中被驱逐的键，使 formIdIndex 中对应的索引失效。
	 */
	@Override
	public void onEviction(Collection<Object> evictedResKeys) {
		// Empty or null batches return without touching the index.
		if (evictedResKeys == null || evictedResKeys.isEmpty()) {
			return;
		}

		try {
			// 收集所有需要失效的键，一次性处理
			Set<String> toInvalidate = new HashSet<>();

			// formClearId => list of candidate raw strings (encoded forms)
			Map<String, List<String>> restoreCandidatesCache = new HashMap<>(evictedResKeys.size());
			for (Object it : evictedResKeys) {
				// Keys that are not ResKeyNode instances are skipped.
				if (it instanceof ResKeyNode) {
					addConvertKey(toInvalidate, (ResKeyNode) it, restoreCandidatesCache);
				}
			}

			for (String formIdIndexKey : toInvalidate) {
				this.formIdIndex.invalidate(formIdIndexKey);
			}

			// 日志：记录批量失效的摘要信息
			if (!toInvalidate.isEmpty()) {
				log.debug("formResCache eviction batch, resKey count={}, invalidate formIdIndex count={}", evictedResKeys.size(), toInvalidate.size());
			}
		} catch (Exception e) {
			// Only the first evicted key is named in the message.
			log.error("formResCache eviction batch err," + evictedResKeys.iterator().next(), e);
		}
	}

	/**
	 * Add a converted key into toInvalidateKeys according to the node chain.
	 * Uses a shared restoreCandidatesCache to avoid duplicated restore-base64 computation.
	 */
	private void addConvertKey(Set<String> toInvalidateKeys,
			ResKeyNode formResNode,
			Map<String, List<String>> restoreCandidatesCache) {
		ResKeyNode rootNode = null;
		ResKeyNode childNode = null;
		ResKeyNode formNode = null;
		int depth = 0;
		// Walk from cur node to root, track up to 2 previous nodes
		ResKeyNode current = formResNode;
		// Afterwards rootNode is the chain's first node and formNode its third; e.g. a chain en,
		// app, form, label walked from label ends with rootNode en and formNode form.
		while (current != null) {
			depth++;
			if (depth > MAX_NODE_DEPTH) {
				// safety guard: if the chain is too deep skip processing
				log.warn("ResKeyNode depth exceeds limit({}), node={}", MAX_NODE_DEPTH, formResNode.getName());
				return;
			}
			formNode = childNode;

			childNode = rootNode;
			rootNode = current;

			current = current.getPreviousNode();
		}

		// Chains shorter than three nodes carry no form segment and are ignored.
		if (formNode == null) {
			return;
		}

		String formClearId = formNode.getName();
		String localeId = rootNode.getName();

		// Candidates are computed once per form clear id within a batch.
		List<String> possibles = restoreCandidatesCache.computeIfAbsent(formClearId,
				k -> restoreRawCandidates(k, 10));

		for (String possible : possibles) {
			// Matches the localeId.formId key format that getCacheKey builds for formIdIndex.
			toInvalidateKeys.add(localeId + "." + possible);
		}
	}

	/**
	 * Restore possible raw strings (original encoded strings) that could encode to the given base64/urlsafe string.
	 * Note: always returns a non-null List (may be empty).
	 */
	private static List<String> restoreRawCandidates(String encoded, int maxResults) {
		List<String> result = new ArrayList<String>(10);
		if (encoded == null || maxResults <= 0) {
			return result;
		}
		final char[] in = encoded.toCharArray();
		// Preallocate output buffer equal to input length (safe since tokens replace 3 chars with 1 -> output <= input)
		final char[] out = new char[in.length];
		// Start DFS
		restoreDfs(in, 0, out, 0, result, maxResults);
		// always return the result list (may be empty)
		return result;
	}

	private static void restoreDfs(char[] in, int i, char[] out, int j, List<String> result, int maxResults) {
		if (result.size() >= maxResults) {
			return;
		}
		if (i == in.length) {
			// done
			result.add(new String(out, 0, j));
			return;
		}

		char c = in[i];

		// "_1_" and "_2_" are each tried when present, and a lone "_" is always tried; e.g.
		// "a_1_b" yields "a+b" and "a=1=b".
		if (c == '_') {
			// token _1_ -> '+'
			if (i + 2 < in.length && in[i + 1] == '1' && in[i + 2] == '_') {
				out[j] = '+';
				restoreDfs(in, i + 3, out, j + 1, result, maxResults);
			}
			// token _2_ -> '/'
			if (i + 2 < in.length && in[i + 1] == '2' && in[i + 2] == '_') {
				out[j] = '/';
				restoreDfs(in, i + 3, out, j + 1, result, maxResults);
			}
			// token single '_' -> '='
			out[j] = '=';
			restoreDfs(in, i + 1, out, j + 1, result, maxResults);
		} else {
			out[j] = c;
			restoreDfs(in, i + 1, out, j + 1, result, maxResults);
		}
	}

}
