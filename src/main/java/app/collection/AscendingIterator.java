/*
 * Walks a linked map from head toward tail by following next links, and steps back over previous
 * links when its end node is removed.
 */
package app.collection;

final class AscendingIterator extends LinkedIterator {
    AscendingIterator(MapNode start, MapNode end) {
        super(start, end);
    }

    @Override
    final MapNode stepBack(MapNode mapNode) {
        return mapNode.previous;
    }

    @Override
    final MapNode stepForward(MapNode mapNode) {
        return mapNode.next;
    }
}
