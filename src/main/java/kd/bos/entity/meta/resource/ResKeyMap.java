/*
 * Interns dotted keys as chains of ResKeyNode, so keys sharing a prefix reuse the same parent
 * nodes and name strings. get parses the key, then walks back from the last segment until it meets
 * a chain already stored; node equality compares names and the whole parent chain. It then
 * rebuilds only the missing tail on top of that stored chain.
 */
package kd.bos.entity.meta.resource;

import java.util.HashMap;
import java.util.Objects;

public class ResKeyMap {
    private final HashMap<String, String> _nameMap = new HashMap<>();
    private final HashMap<ResKeyNode, ResKeyNode> _nodeMap = new HashMap<>();
    public String getSharedString(String name) {
        name = Objects.requireNonNull(name);
        String exist = _nameMap.get(name);
        if (exist == null) {
            _nameMap.put(name, name);
            exist = name;
        }
        return exist;    
    }
    public ResKeyNode get(String key) {
        ResKeyNode node = ResKeyNode.create(key);
        String[] p = new String[node.NodeCount()];
        int usingCount = 0;
        ResKeyNode pre = null;
        do {
            ResKeyNode exist = _nodeMap.get(node);
            if (exist != null) {
                pre = exist;
                break;
            }
            p[usingCount++] = getSharedString(node.getName());
            node = node.getPreviousNode();
        } while (node != null);
        // E.g. for "a.b.c" with "a.b" already stored, p holds just "c", which is linked onto the
        // stored "a.b" node and returned.
        for (int i = usingCount - 1; i >= 0; i--) {
            node = new ResKeyNode(p[i], pre);
            _nodeMap.put(node, node);
            pre = node;
        }
        return pre;
    }
}
