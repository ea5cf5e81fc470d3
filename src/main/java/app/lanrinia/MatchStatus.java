/*
 * Holds a player's listing state parsed from compact server JSON with one-letter keys: name,
 * alias, grade, rating, title, organization, game id, score, and the room and wait codes. Grades
 * are signed integers, dan positive and kyu negative. The grade drives the category and the
 * display name taken from string arrays. COMPARATOR orders players by room code, then rating, then
 * name.
 */
package app.lanrinia;

import android.content.res.Resources;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Comparator;

import jp.brilavia.shogi24.R;

import org.json.JSONObject;

public class MatchStatus implements Serializable {
    public static final Comparator COMPARATOR = new PlayerComparator();
    private String alias;
    private int grade;
    private long gameId;
    private String name;
    private String title;
    private String organization;
    int rating;
    private int score;
    private String roomCode;
    private String waitCode;

    public MatchStatus() {
    }

    static int roomOrder(MatchStatus matchStatus) {
        // A room code's position in "LFRMT" gives its rank: "L" 0, "F" 1, "R" 2, "T" 4, and any
        // code not found -1.
        int order = "LFRMT".indexOf(matchStatus.roomCode);
        // "M" sits at index 3 but is ranked 2, the same as "R".
        return order == 3 ? order - 1 : order;
    }

    // Dan ranks ("D"/"d") are positive, kyu ranks ("K"/"k") negative, anything else 0.
    public static int parseGrade(String str) {
        int number;
        char rankLetter;
        try {
            // The last character is the rank letter and the rest is the number. "3D" gives 3 and
            // "5k" gives -5. "D" alone, empty text or null fails parsing and gives 0.
            int lastIndex = str.length() - 1;
            number = Integer.parseInt(str.substring(0, lastIndex));
            rankLetter = str.charAt(lastIndex);
        } catch (Exception e) {
            return 0;
        }
        // "K" and "k" both fall through to the negated number, while "D" and "d" keep it positive.
        if (rankLetter != 'D') {
            if (rankLetter != 'K') {
                if (rankLetter == 'd') {
                    return number;
                }
                if (rankLetter != 'k') {
                    return 0;
                }
            }
            return -number;
        }
        return number;
    }

    public final void updateFromJson(JSONObject json) {
        // The keys are "d" for grade, "r" rating, "e" room, "s" wait and "t" title. Missing keys
        // give grade 0 and rating 0.
        this.grade = parseGrade(json.optString("d"));
        this.rating = json.optInt("r");
        String room = json.optString("e");
        String wait = json.optString("s");
        this.roomCode = room;
        this.waitCode = wait;
        setTitle(json.optString("t"));
    }

    public final int getGrade() {
        return this.grade;
    }

    public final String getAlias() {
        return this.alias;
    }

    public final long getGameId() {
        return this.gameId;
    }

    public final int getCategory() {
        int i = this.grade;
        if (i >= 0) {
            // Grade 0 gives category -1 and any dan grade gives 3.
            return i == 0 ? -1 : 3;
        }
        if (i >= -5) {
            return 2;
        }
        // Grades -1 to -5 give 2, -6 to -10 give 1, and below that 0. For example, -7 gives 1.
        return i >= -10 ? 1 : 0;
    }

    public final String getGradeName(Resources resources) {
        return gradeName(resources, this.grade);
    }

    public final int getScore() {
        int i = this.score;
        // Values of magnitude 99 or more read as 0. For example, 99 gives 0 and 98 gives 98.
        return (-99 >= i || i >= 99) ? 0 : i;
    }

    public final String getName() {
        return this.name;
    }

    public final String getOrganization() {
        return this.organization;
    }

    public final int getRating() {
        return this.rating;
    }

    public final String getRoomCode() {
        return this.roomCode;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDisplayGrade(Resources resources) {
        // A title set through setTitle takes priority. Because setTitle stores empty as null, an
        // empty title falls back to the grade name.
        return this.title == null ? gradeName(resources, this.grade) : this.title;
    }

    public final String getWaitCode() {
        return this.waitCode;
    }

    public final boolean isFull() {
        return "F".equals(this.roomCode);
    }

    public final boolean isLogout() {
        // Unlike isFull, this calls equals on roomCode itself, so roomCode must already be set.
        return this.roomCode.equals("L");
    }

    public final void resetGrade() {
        this.grade = 0;
    }

    public final void resetGameId() {
        this.gameId = 0L;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setRating(int rating) {
        this.rating = rating;
    }

    public final void setRoomCodes(String room, String wait) {
        this.roomCode = room;
        this.waitCode = wait;
    }

    public final void setTitle(String str) {
        // Both null and empty titles are stored as null.
        if (TextUtils.isEmpty(str)) {
            str = null;
        }
        this.title = str;
    }

    public MatchStatus(JSONObject json) {
        // The keys are "u" name, "a" alias, "o" organization, "g" game id and "m" score. The rest
        // go through updateFromJson.
        this.name = json.optString("u");
        this.alias = json.optString("a");
        updateFromJson(json);
        this.organization = json.optString("o");
        this.gameId = json.optLong("g");
        this.score = json.optInt("m");
    }

    public static String gradeName(Resources resources, int i) {
        if (i > 0) {
            // Dan grade n reads entry n-1 of upper_levels, so the array needs at least n entries.
            return resources.getStringArray(R.array.upper_levels)[i - 1];
        }
        if (i < 0) {
            // Kyu grade -n reads entry n-1 of lower_levels; for example, -3 reads entry 2.
            return resources.getStringArray(R.array.lower_levels)[(-i) - 1];
        }
        return resources.getString(R.string.Beginner);
    }
}
