/*
 * The keys of a resource bundle: the bundle's own keys, then those of its parent's enumeration
 * that the bundle does not hold.
 */
package kd.bos.entity.meta.resource;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

class KDResourceBundleEnumeration implements Enumeration<String> {
    private final Set<String> set;
    private final Iterator<String> iterator;
    private final Enumeration<String> enumeration;
    /**
     * The key that hasMoreElements has fetched ahead and not yet returned; null means nothing is
     * pending.
     */
    private String next;

    KDResourceBundleEnumeration(Set<String> set, Enumeration<String> enumeration) {
        this.set = set;
        this.iterator = set.iterator();
        this.enumeration = enumeration;
    }

    @Override
    public boolean hasMoreElements() {
        // Fetching only when nothing is pending lets hasMoreElements be called repeatedly without
        // losing a key.
        if (next == null) {
            if (iterator.hasNext()) {
                next = iterator.next();
            } else if (enumeration != null) {
                while (next == null && enumeration.hasMoreElements()) {
                    next = enumeration.nextElement();
                    if (set.contains(next)) {
                        next = null;
                    }
                }
            }
        }
        return next != null;
    }

    @Override
    public String nextElement() {
        // Clearing next after handing it out makes the following call fetch a fresh key.
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        String result = next;
        next = null;
        return result;
    }
}
