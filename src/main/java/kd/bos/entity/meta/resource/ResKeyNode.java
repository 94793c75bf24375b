/*
 * An immutable key segment linked to its parent segment, forming a chain that reads from the last
 * segment back to the first. Equality and hash cover the name and the whole parent chain.
 */
package kd.bos.entity.meta.resource;

import java.util.Objects;

public class ResKeyNode {
    private final String _name;
    private final ResKeyNode _preNode;
    private final int _hash;
    ResKeyNode(String name, ResKeyNode preNode) {
        _name = Objects.requireNonNull(name);
        _preNode = preNode;
        // Computed once; Objects.hash uses the parent's cached hash, so hashing never walks the
        // chain.
        _hash = Objects.hash(_name, _preNode);
    }
    public String getName() {
        return _name;
    } 
    public ResKeyNode getPreviousNode() {
        return _preNode;
    }
    public int NodeCount() {
        int count = 0;
        ResKeyNode current = this;
        while (current != null) {
            count++;
            current = current._preNode;
        }
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        ResKeyNode that = (ResKeyNode) o;
        return _name.equals(that._name) && Objects.equals(_preNode, that._preNode);
    }
    @Override
    public int hashCode() {
        return _hash;
    }

    @Override
    public String toString() {
        // Always joins with ".", whatever separator create was given.
        StringBuilder sb = new StringBuilder();
        ResKeyNode current = this;
        while (current != null) {
            if (sb.length() > 0) {
                sb.insert(0, ".");
            }
            sb.insert(0, current._name);
            current = current._preNode;
        }
        return sb.toString();
    }

    /**
     * Splits on separator and returns the last segment, e.g. "a.b.c" gives c→b→a. A trailing
     * separator adds nothing ("a.b." ends at b), while leading or doubled separators produce
     * empty-named segments.
     */
    public static ResKeyNode create(String key, char separator) {
        if (key == null || key.isEmpty()) {
            // A null or empty key becomes a single node with an empty name.
            return new ResKeyNode("", null);
        }
        int length = key.length();
        int start = 0;
        ResKeyNode head = null;
        for (int i = 0; i < length; i++) {
            if (key.charAt(i) == separator) {
                head = new ResKeyNode(key.substring(start, i), head);
                start = i + 1;
            }
        }
        if (start < length) {
            head = new ResKeyNode(key.substring(start, length), head);
        }
        return head;
    }

    public static ResKeyNode create(String key) {
        return create(key, '.');
    }
}
