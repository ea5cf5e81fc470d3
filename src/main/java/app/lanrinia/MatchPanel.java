/*
 * Extends a player's match status with profile details: best rating, win, loss and draw counts,
 * locality, a yellow-card flag and profile text, filled from a profile JSON object.
 * updateFromProfileJson also sets the inherited name, rating, title and score, then hands the
 * record part to updateRecord.
 */
package app.lanrinia;

import org.json.JSONObject;

public final class MatchPanel extends MatchStatus {
    private static final androidx.core.view.accessibility.d_2 LOG = new androidx.core.view.accessibility.d_2(MatchPanel.class);
    private int bestRating;
    private int draws;
    private int losses;
    private boolean yellowCard;
    private int wins;
    private String locality;
    private String profile = null;

    public final int getBestRating() {
        return this.bestRating;
    }

    public final int getDraws() {
        return this.draws;
    }

    public final String getLocality() {
        return this.locality;
    }

    public final int getLosses() {
        return this.losses;
    }

    public final String getProfile() {
        return this.profile;
    }

    public final int getWins() {
        return this.wins;
    }

    public final double getWinRate() {
        int won = this.wins;
        // Draws are left out. For example, 3 wins and 1 loss give 3 / 4 = 0.75.
        int played = this.losses + won;
        if (played == 0) {
            // With no wins or losses the rate is 0 rather than a division by zero.
            return 0.0d;
        }
        double wonValue = won;
        Double.isNaN(wonValue);
        double playedValue = played;
        Double.isNaN(playedValue);
        return wonValue / playedValue;
    }

    public final boolean hasYellowCard() {
        return this.yellowCard;
    }

    public final void updateFromProfileJson(JSONObject json) {
        json.optLong("uid");
        setName(json.optString("name"));
        setRating(json.optInt("rating"));
        this.bestRating = json.optInt("bestRating");
        Object opt = json.opt("locality");
        // A missing or non-string locality becomes an empty string, because opt returns the raw
        // value.
        this.locality = opt instanceof String ? (String) opt : "";
        // setTitle stores an empty title as null.
        setTitle(json.optString("title"));
        setScore(json.optInt("meijin"));
        boolean hasCard = false;
        // Any nonzero integer counts as a yellow card, and a missing key reads as 0, which means
        // no card.
        if (json.optInt("yellowCard") != 0) {
            hasCard = true;
        }
        this.yellowCard = hasCard;
        json.optInt("judged");
        updateRecord(json);
        json.optString("lastLogin");
    }

    public final void updateRecord(JSONObject json) {
        JSONObject record = json.optJSONObject("record");
        // The counts come from a nested "record" object and are read with optInt, so a missing
        // count is 0.
        this.wins = record.optInt("win");
        this.losses = record.optInt("lose");
        this.draws = record.optInt("draw");
        // The profile text is read from the outer object, not from "record".
        this.profile = json.optString("profile");
    }
}
