/*
 * Holds the cursor logic shared by bounded two-way walks over MapNode chains, with subclasses
 * choosing which link counts as forward and which as back. cursor is the node next() will return,
 * and end is the last node to visit, fixed when the iterator is created. Nodes appended after
 * creation lie beyond end and are not reached. As a ModificationListener it moves cursor and end
 * off a node that the map is about to unlink.
 */
package app.collection;

import java.util.Iterator;

abstract class LinkedIterator implements Iterator, ModificationListener {
    MapNode end;
    MapNode cursor;

    LinkedIterator(MapNode start, MapNode end) {
        this.end = end;
        this.cursor = start;
    }

    // Keeps the cursor and the end valid when a node is removed during iteration.
    @Override
    public final void nodeRemoved(MapNode removed) {
        MapNode oldEnd = this.end;
        // The cursor sitting on the end node means one node is left; removing it ends the walk.
        if (oldEnd == removed && removed == this.cursor) {
            this.cursor = null;
            this.end = null;
        }
        if (this.end == removed) {
            // A removed end is replaced by its neighbour behind it in walk direction. This is
            // still reachable because the map notifies before it unlinks.
            this.end = stepBack(oldEnd);
        }
        MapNode currentCursor = this.cursor;
        if (currentCursor == removed) {
            MapNode newEnd = this.end;
            // A removed cursor advances to the following node unless it was the end. With a, b, c
            // ascending and the cursor on b, removing b moves the cursor to c.
            this.cursor = currentCursor == newEnd || newEnd == null ? null : stepForward(currentCursor);
        }
    }

    @Override
    public final boolean hasNext() {
        return this.cursor != null;
    }

    @Override // java.util.Iterator
    public final Object next() {
        MapNode mapNode = this.cursor;
        MapNode endNode = this.end;
        // After returning the end node the cursor becomes null, so hasNext reports false.
        this.cursor = mapNode == endNode || endNode == null ? null : stepForward(mapNode);
        return mapNode;
    }

    abstract MapNode stepBack(MapNode mapNode);

    abstract MapNode stepForward(MapNode mapNode);
}
