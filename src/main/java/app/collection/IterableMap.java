/*
 * Keeps key–value entries in insertion order as a doubly linked chain of MapNode, with head the
 * oldest and tail the newest. Keys are found by walking the chain unless a subclass overrides
 * find. Every iterator handed out is stored as a weak key of a WeakHashMap. remove notifies each
 * stored iterator before it unlinks the node, so a live iteration can move off the node while the
 * node's links are still intact. Iterators nobody references drop out of the WeakHashMap by
 * themselves. equals, hashCode and toString each walk the chain from head to tail.
 */
package app.collection;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IterableMap implements Iterable {
    /**
     * Package-visible because ForwardIterator reads the head directly.
     */
    MapNode head;
    private MapNode tail;
    /**
     * Only the keys matter; Boolean.FALSE is a placeholder value, and weak keys let unreferenced
     * iterators be collected.
     */
    private WeakHashMap iterators = new WeakHashMap();
    private int size = 0;

    public final Map.Entry eldest() {
        return this.head;
    }

    protected MapNode find(Object key) {
        MapNode mapNode = this.head;
        // Linear walk from the oldest node; it returns null when nothing matches, including on an
        // empty map.
        while (mapNode != null && !mapNode.key.equals(key)) {
            mapNode = mapNode.next;
        }
        return mapNode;
    }

    public final ForwardIterator forwardIterator() {
        ForwardIterator forwardIterator = new ForwardIterator(this);
        this.iterators.put(forwardIterator, Boolean.FALSE);
        return forwardIterator;
    }

    public final Map.Entry newest() {
        return this.tail;
    }

    public final Iterator descendingIterator() {
        // Descending order starts at the tail and ends at the head.
        DescendingIterator descendingIterator = new DescendingIterator(this.tail, this.head);
        this.iterators.put(descendingIterator, Boolean.FALSE);
        return descendingIterator;
    }

    /**
     * Appends at the tail without checking for duplicates, so callers run find first. Size is
     * counted here, not in put.
     */
    protected final MapNode addNode(Object key, Object value) {
        MapNode mapNode = new MapNode(key, value);
        this.size++;
        MapNode oldTail = this.tail;
        // On an empty map the first node becomes both head and tail.
        if (oldTail == null) {
            this.head = mapNode;
            this.tail = mapNode;
            return mapNode;
        }
        oldTail.next = mapNode;
        mapNode.previous = oldTail;
        this.tail = mapNode;
        return mapNode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IterableMap)) {
            return false;
        }
        IterableMap iterableMap = (IterableMap) obj;
        // Maps of different sizes are rejected before any walk.
        if (this.size != iterableMap.size) {
            return false;
        }
        Iterator it = iterator();
        Iterator otherIt = iterableMap.iterator();
        while (true) {
            LinkedIterator linkedIterator = (LinkedIterator) it;
            if (!linkedIterator.hasNext()) {
                // The walks end together only if the other map is exhausted too.
                return (linkedIterator.hasNext() || ((LinkedIterator) otherIt).hasNext()) ? false : true;
            }
            LinkedIterator otherIterator = (LinkedIterator) otherIt;
            if (!otherIterator.hasNext()) {
                return false;
            }
            // Entries are compared pairwise in order, so [a=1, b=2] and [b=2, a=1] are not equal
            // even though they hold the same pairs.
            Map.Entry entry = (Map.Entry) linkedIterator.next();
            Object next = otherIterator.next();
            if (entry == null && next != null) {
                return false;
            }
            if (entry != null && !entry.equals(next)) {
                return false;
            }
        }
    }

    public Object put(Object key, Object value) {
        MapNode find = find(key);
        // Unlike Map.put, an existing value is never replaced: the current value is returned and
        // the map is left unchanged. A new key returns null.
        if (find != null) {
            return find.value;
        }
        addNode(key, value);
        return null;
    }

    public Object remove(Object key) {
        MapNode find = find(key);
        if (find == null) {
            return null;
        }
        this.size--;
        // Listeners run before unlinking because they need the removed node's previous and next
        // links to pick a new position.
        if (!this.iterators.isEmpty()) {
            for (ModificationListener modificationListener : (Set<ModificationListener>) this.iterators.keySet()) {
                modificationListener.nodeRemoved(find);
            }
        }
        MapNode previousNode = find.previous;
        if (previousNode != null) {
            previousNode.next = find.next;
        } else {
            // Removing the head promotes its successor to head.
            this.head = find.next;
        }
        MapNode nextNode = find.next;
        if (nextNode != null) {
            nextNode.previous = previousNode;
        } else {
            // Removing the tail makes its predecessor the new tail; removing the only node empties
            // both ends.
            this.tail = previousNode;
        }
        find.next = null;
        find.previous = null;
        return find.value;
    }

    @Override
    public final int hashCode() {
        Iterator it = iterator();
        int i = 0;
        // The sum of entry hashes does not depend on order and wraps on overflow; an empty map
        // hashes to 0.
        while (((LinkedIterator) it).hasNext()) {
            i += ((Map.Entry) it.next()).hashCode();
        }
        return i;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        // Ascending order runs from head to tail. Each call also registers the iterator, including
        // the calls made inside equals, hashCode and toString.
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.iterators.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    public final int size() {
        return this.size;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        Iterator it = iterator();
        while (true) {
            LinkedIterator linkedIterator = (LinkedIterator) it;
            if (!linkedIterator.hasNext()) {
                // An empty map prints as "[]", and two entries print as "[a=1, b=2]".
                return sb.append("]").toString();
            }
            sb.append(((Map.Entry) linkedIterator.next()).toString());
            // The separator is added only when another entry follows, so there is no trailing
            // comma.
            if (linkedIterator.hasNext()) {
                sb.append(", ");
            }
        }
    }
}
