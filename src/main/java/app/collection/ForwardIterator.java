/*
 * Iterates a map's nodes from head to tail by keeping the node last returned rather than the one
 * to come. Removing that node only moves it to its predecessor, so the walk continues with
 * whatever follows. IterableMap.forwardIterator registers it as a listener, and that registration
 * is what delivers nodeRemoved.
 */
package app.collection;

import java.util.Iterator;

public final class ForwardIterator implements Iterator, ModificationListener {
    /**
     * Stays true until the first next() call. It turns true again when a removal leaves current
     * with no predecessor, so that next() restarts at the head.
     */
    private boolean beforeStart;
    private MapNode current;
    final IterableMap map;

    ForwardIterator(IterableMap iterableMap) {
        this.map = iterableMap;
        this.beforeStart = true;
    }

    // Steps back when the current node is removed, so next() continues after it.
    @Override
    public final void nodeRemoved(MapNode removed) {
        MapNode currentNode = this.current;
        if (removed == currentNode) {
            this.current = currentNode.previous;
            // Removing the head leaves no predecessor, so the iterator returns to the before-start
            // state and the next call yields the new head.
            this.beforeStart = this.current == null;
        }
    }

    @Override
    public final boolean hasNext() {
        if (this.beforeStart) {
            // Before the first step, there is a next node only if the map is not empty.
            return this.map.head != null;
        }
        MapNode mapNode = this.current;
        return (mapNode == null || mapNode.next == null) ? false : true;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (this.beforeStart) {
            this.beforeStart = false;
            this.current = this.map.head;
        } else {
            MapNode mapNode = this.current;
            this.current = mapNode != null ? mapNode.next : null;
        }
        return this.current;
    }
}
