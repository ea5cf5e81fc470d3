/*
 * Pairs the insertion-ordered chain of IterableMap with a HashMap index from key to node. Lookups,
 * and with them put and remove, use the index in place of a walk along the chain.
 */
package app.collection;

import java.util.HashMap;
import java.util.Map;

public final class HashIterableMap extends IterableMap {
    private HashMap map = new HashMap();

    @Override
    protected final MapNode find(Object key) {
        return (MapNode) this.map.get(key);
    }

    public final boolean contains(Object key) {
        return this.map.containsKey(key);
    }

    @Override
    public final Object put(Object key, Object value) {
        MapNode find = find(key);
        // An existing key keeps its old value; put returns that value and inserts nothing.
        if (find != null) {
            return find.value;
        }
        this.map.put(key, addNode(key, value));
        return null;
    }

    @Override
    public final Object remove(Object key) {
        // super.remove finds the node through the overridden find, which reads the index, so the
        // index entry is dropped only after the node is unlinked.
        Object remove = super.remove(key);
        this.map.remove(key);
        return remove;
    }

    // Returns the entry that was added just before the given key's entry.
    public final Map.Entry entryFor(Object key) {
        if (contains(key)) {
            // The oldest entry has no predecessor and yields null, the same as a missing key.
            return ((MapNode) this.map.get(key)).previous;
        }
        return null;
    }
}
