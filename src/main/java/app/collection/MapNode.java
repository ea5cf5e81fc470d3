/*
 * One entry of IterableMap that is also a node of its doubly linked chain. Key and value are
 * fixed, while next and previous are rewired by the map as entries are added and removed.
 */
package app.collection;

import java.util.Map;

final class MapNode implements Map.Entry {
    MapNode next;
    MapNode previous;
    final Object key;
    final Object value;

    MapNode(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof MapNode)) {
            return false;
        }
        MapNode mapNode = (MapNode) obj;
        // Equality and hashing ignore the links, so nodes from two different maps are equal when
        // key and value match.
        return this.key.equals(mapNode.key) && this.value.equals(mapNode.value);
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        return this.key;
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        // XOR of the key and value hashes, the form Map.Entry specifies.
        return this.key.hashCode() ^ this.value.hashCode();
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object obj) {
        // The value field is final, so setValue always throws.
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }
}
