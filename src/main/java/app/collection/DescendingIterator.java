/*
 * Walks a linked map from tail toward head: stepping forward follows previous links, and stepping
 * back, used when the end node is removed, follows next links.
 */
package app.collection;

final class DescendingIterator extends LinkedIterator {
    DescendingIterator(MapNode start, MapNode end) {
        super(start, end);
    }

    @Override
    final MapNode stepBack(MapNode mapNode) {
        return mapNode.next;
    }

    @Override
    final MapNode stepForward(MapNode mapNode) {
        return mapNode.previous;
    }
}
