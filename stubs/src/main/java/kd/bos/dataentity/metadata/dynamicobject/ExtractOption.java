/*
 * Stand-in for the data-entity layer's ExtractOption: the property names to keep per type name
 * when a trimmed copy of a type is made.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ExtractOption {
    private final Map<String, Set<String>> properties = new HashMap<>();
    private boolean includeRefId;

    public void register(String typeName, String[] propertyNames) {
        Set<String> names = properties.computeIfAbsent(typeName, k -> new HashSet<>());
        Collections.addAll(names, propertyNames);
    }

    /** The names registered under the type name, or null when none are. */
    public Set<String> GetExtractedProperties(String typeName) {
        return properties.get(typeName);
    }

    public boolean isIncludeRefId() {
        return includeRefId;
    }

    public void setIncludeRefId(boolean includeRefId) {
        this.includeRefId = includeRefId;
    }
}
