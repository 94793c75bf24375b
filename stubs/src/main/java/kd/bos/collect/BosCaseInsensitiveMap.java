/*
 * Stand-in for the platform's BosCaseInsensitiveMap: a map whose string keys match whatever their
 * letter case, handed on to commons-collections4's CaseInsensitiveMap.
 */
package kd.bos.collect;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

public class BosCaseInsensitiveMap<V> extends CaseInsensitiveMap<String, V> {
    private static final long serialVersionUID = 1L;
}
