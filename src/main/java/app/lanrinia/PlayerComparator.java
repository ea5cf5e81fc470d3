/*
 * Orders players by room rank from high to low, then rating from high to low, then name
 * alphabetically ignoring case.
 */
package app.lanrinia;

import java.util.Comparator;

final class PlayerComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        MatchStatus matchStatus = (MatchStatus) first;
        MatchStatus otherStatus = (MatchStatus) second;
        // Subtracting the first player's rank from the second's sorts higher ranks first, so "T"
        // at rank 4 comes before "R" at rank 2.
        int roomOrder = MatchStatus.roomOrder(otherStatus) - MatchStatus.roomOrder(matchStatus);
        if (roomOrder == 0) {
            roomOrder = otherStatus.rating - matchStatus.rating;
            if (roomOrder == 0) {
                // Equal rank and rating fall back to names, compared ascending.
                roomOrder = matchStatus.getName().compareToIgnoreCase(otherStatus.getName());
            }
        }
        return roomOrder;
    }
}
