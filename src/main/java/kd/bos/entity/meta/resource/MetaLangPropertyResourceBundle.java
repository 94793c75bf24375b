/*
 * Loads a properties source once into a map keyed by ResKeyNode and serves it through the standard
 * ResourceBundle lookup API. Each constructor parses the stream or reader into Properties and
 * hands it to createByProperties, which converts every key through the supplied ResKeyMap and
 * shares every value string through it. Lookups and key views rebuild a ResKeyNode from the
 * caller's plain string, so results depend on ResKeyNode.create matching the nodes that ResKeyMap
 * produced. The key views are read-only adapters that turn nodes back into strings with toString.
 */
package kd.bos.entity.meta.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

public class MetaLangPropertyResourceBundle extends ResourceBundle {

    /**
     * Filled only by the constructors and never changed afterwards; handleKeySet exposes its live
     * key set.
     */
    private final HashMap<ResKeyNode, String> lookup;

    /**
     * The stream is read to its end but not closed here, so closing it stays with the caller.
     */
    public MetaLangPropertyResourceBundle(InputStream stream, ResKeyMap resKeyMap) throws IOException {
        Properties properties = new Properties();
        properties.load(stream);

        this.lookup = createByProperties(properties, resKeyMap);
    }

    public MetaLangPropertyResourceBundle(Reader reader, ResKeyMap resKeyMap) throws IOException {
        Properties properties = new Properties();
        properties.load(reader);

        this.lookup = createByProperties(properties, resKeyMap);
    }

    /**
     * The map is sized to the property count, so it is not rehashed during the load.
     */
    private static HashMap<ResKeyNode, String> createByProperties(Properties properties, ResKeyMap resKeyMap) {
        HashMap<ResKeyNode, String> lookup = new HashMap<>(properties.size());
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            lookup.put(resKeyMap.get((String) entry.getKey()), resKeyMap.getSharedString((String) entry.getValue()));
        }
        return lookup;
    }

    /**
     * A null key throws NullPointerException, as the ResourceBundle contract requires. A miss
     * returns null, which lets ResourceBundle.getObject go on to the parent bundle before it
     * throws MissingResourceException.
     */
    @Override
    public Object handleGetObject(String key) {
        if (key == null) {
            throw new NullPointerException();
        }
        return lookup.get(ResKeyNode.create(key));
    }

    @Override
    public Enumeration<String> getKeys() {
        // Hands both this bundle's key set and the parent's key enumeration to
        // KDResourceBundleEnumeration, which builds the combined key list. The parent enumeration
        // is null when there is no parent.
        ResourceBundle parent = this.parent;
        return new KDResourceBundleEnumeration(handleKeySet(),
                parent != null ? parent.getKeys() : null);
    }

    @Override
    protected Set<String> handleKeySet() {
        // Wraps the live key set rather than copying it, so building the view is cheap and nodes
        // become strings only when read.
        return new KeySetWrapper(lookup.keySet());
    }

    /**
     * Adapts Set<ResKeyNode> to Set<String> without copying. size and isEmpty pass straight
     * through, reads map each node through toString, and every mutator throws
     * UnsupportedOperationException.
     */
    private static class KeySetWrapper implements Set<String> {
        private final Set<ResKeyNode> keyNodes;

        public KeySetWrapper(Set<ResKeyNode> keySet) {
            this.keyNodes = keySet;
        }

        @Override
        public int size() {
            return keyNodes.size();
        }

        @Override
        public boolean isEmpty() {
            return keyNodes.isEmpty();
        }

        @Override
        public boolean contains(Object o) {
            // Anything other than a String, including null, returns false without creating a node.
            if (!(o instanceof String)) {
                return false;
            }
            String key = (String) o;
            return keyNodes.contains(ResKeyNode.create(key));
        }

        @Override
        public Iterator<String> iterator() {
            return new KeyIterator(keyNodes.iterator());
        }

        @Override
        public Object[] toArray() {
            // Builds fresh strings for all keys on every call.
            List<String> keyStrings = new ArrayList<>(keyNodes.size());
            for (ResKeyNode node : keyNodes) {
                keyStrings.add(node.toString());
            }
            return keyStrings.toArray();
        }

        @Override
        public <T> T[] toArray(T[] a) {
            List<String> keyStrings = new ArrayList<>(keyNodes.size());
            for (ResKeyNode node : keyNodes) {
                keyStrings.add(node.toString());
            }
            return keyStrings.toArray(a);
        }

        @Override
        public boolean add(String s) {
            // ResourceBundle's keySet is read-only
            throw new UnsupportedOperationException("KeySet is read-only");
        }

        @Override
        public boolean remove(Object o) {
            // ResourceBundle's keySet is read-only
            throw new UnsupportedOperationException("KeySet is read-only");
        }

        @Override
        public boolean containsAll(Collection<?> c) {
            for (Object o : c) {
                // Stops at the first element that is not a String or not a key. An empty
                // collection gives true.
                if (!(o instanceof String) || !contains(o)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean addAll(Collection<? extends String> c) {
            // ResourceBundle's keySet is read-only
            throw new UnsupportedOperationException("KeySet is read-only");
        }

        @Override
        public boolean retainAll(Collection<?> c) {
            // ResourceBundle's keySet is read-only
            throw new UnsupportedOperationException("KeySet is read-only");
        }

        @Override
        public boolean removeAll(Collection<?> c) {
            // ResourceBundle's keySet is read-only
            throw new UnsupportedOperationException("KeySet is read-only");
        }

        @Override
        public void clear() {
            // ResourceBundle's keySet is read-only
            throw new UnsupportedOperationException("KeySet is read-only");
        }

    }

    /**
     * Yields each node's toString. remove is blocked in the same way as the set's mutators.
     */
    private static class KeyIterator implements Iterator<String> {

        private final Iterator<ResKeyNode> iterator;

        public KeyIterator(Iterator<ResKeyNode> iterator) {
            this.iterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public String next() {
            // When the keys run out, the wrapped iterator's NoSuchElementException reaches the
            // caller.
            return iterator.next().toString();
        }

        @Override
        public void remove() {
            // ResourceBundle's keySet is read-only
            throw new UnsupportedOperationException("KeySet is read-only");
        }
    }
}
