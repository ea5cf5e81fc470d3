/*
 * Holds one game's header, clocks and result on top of the board and move list inherited from
 * Board, and converts the game to and from JSON. The constructor reads the header and sets up the
 * starting position. It then either loads stored clocks and moves or seeds both clocks from a
 * time-control preset. The result is a colour code plus a reason code, derived by parseResult from
 * a "WHO,WHY" string or set directly by setResult and setDraw. toJson writes them as rt and rr,
 * which the two-argument constructor reads back.
 */
package app.render;

import androidx.core.view.accessibility.d_2;

import app.lanrinia.MatchPanel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KifuRecord extends Board {
    private static final d_2 log = new d_2(KifuRecord.class);

    // 対局情報
    private int gid;
    private String timeCondition;
    private String whiteName;
    private String blackName;
    private int blackRating;
    private int whiteRating;

    private String room; // 部屋番号もしくは"F"

    private int blackRemainTime;
    private int whiteRemainTime;

    // 結果
    private String resultReason;
    private String resultColor;

    /**
     * Compares room, not the result reason, so a reason of "F" does not make this true.
     */
    public final boolean isForfeited(){
        return "F".equals(room);
    }

    public final void parseResult(String resultString) {
        // "BLACK_LOSE,TIMEOUT"のような結果文字列を勝者と理由に変換

        if (resultString == null) {
            // nullなら結果をクリア
            this.resultColor = null;
            this.resultReason = null;
            return;
        }

        String result = null;
        String color = null;

        // Without a comma the string is ignored and the current result stays.
        int sepIndex = resultString.indexOf(",");
        if (sepIndex != -1) {

            // 前半: 勝者（W/B）、中断（S）、引き分け（D）
            String c = resultString.substring(0, sepIndex);
            // Colour codes: W for a white win, B for a black win, S for suspended, D for draw. Any
            // other prefix leaves color null.
            if (c.equals("BLACK_LOSE")) { // 先手の敗北時の処理(後手勝ち)
                color = "W";
            } else if (c.equals("WHITE_LOSE")) {
                color = "B";
            } else if (c.equals("BLACK_SUSPENDED") || c.equals("WHITE_SUSPENDED")){
                color = "S";
            } else if (c.equals("DRAW")) {
                color = "D";
            }

            ++sepIndex;

            // 後半: 終局理由
            c = resultString.substring(sepIndex);
            // Example: "BLACK_LOSE,RESIGN" with black to move gives color W and side B, so the
            // reason is "". With white to move it gives "F". A null or S colour never equals the
            // side to move, so its reason is "".
            if (c.equals("RESIGN")) {
                // 手番側と勝者が一致するときだけ"F"
                String sideToMove = "B";
                if (!isBlackToMove()) {
                    // 後手
                    sideToMove = "W";
                }
                if (!sideToMove.equals(color)){
                    result = "";
                } else {
                    result = "F";
                }
            } else if (c.equals("TIMEOUT")) {
                result = "T";
            } else {
                if (c.equals("FOUL")) {
                    result = "F";
                } else if (c.equals("JUDGE")) {
                    result = "J";
                } else if (c.equals("NYUGYOKU")) {
                    result = "E";
                } else if (c.equals("SENNICHI_TE")) {
                    result = "S";
                } else if (color != null){
                    // その他
                    result = "";
                }
            }

            if ("S".equals(color) && "".equals(result)){
                // 中断で理由なしのとき
                if ("D".equals(resultColor) && "".equals(resultReason)){
                    // すでに引き分けが設定済みなら引き分けを優先
                    return;
                }
            }

            // A recognised prefix with an unknown reason still overwrites any earlier result; for
            // example "WHITE_LOSE,X" gives B and "".
            resultColor = color;
            resultReason = result;
        }
    }

    public final void setResult(String resultColor, String resultReason) {
        this.resultColor = resultColor;
        this.resultReason = resultReason;
    }

    public final void setDraw(){
        resultColor = "D";
        resultReason = "";
    }

    /**
     * Instances are built only through the JSON constructors, which start from an empty result.
     */
    private KifuRecord() {
        resultReason = null;
        resultColor = null;
    }

    public final int getGid() {
        return gid;
    }

    public final String getTimeCondition() {
        return timeCondition;
    }

    public final int getBlackRemainTime() {
        return blackRemainTime;
    }

    public final int getWhiteRemainTime() {
        return whiteRemainTime;
    }

    public final String getBlackName() {
        return blackName;
    }

    public final String getWhiteName() {
        return whiteName;
    }

    public final int getBlackRating() {
        return blackRating;
    }

    public final int getWhiteRating() {
        return whiteRating;
    }

    public final String getRoom() {
        return room;
    }

    public final String getResultReason(){
        return resultReason;
    }

    public final String getResultColor(){
        return resultColor;
    }

    public final int getMoveCount() {
        // The result counts as one extra entry after the last move: 80 moves plus a result give
        // 81, and 80 moves without a result give 80.
        return moves.size() + ((resultColor == null) ? 0 : 1);
    }

    public final String toJson() {
        JSONObject jo = new JSONObject();
        JSONArray moves = new JSONArray();
        int count = 0;
        Iterator iter = this.moves.iterator();
        while (iter.hasNext()) {

            // "手数,指し手"の形式

            TimedMove timed = (TimedMove) iter.next();
            // Entries are numbered from 1 in list order, so the third move becomes "3," followed
            // by its timed string.
            moves.put(++count + "," + timed.toTimedString());
        }

        try {
            jo.put("kifu", moves)
                    .put("gid", gid)
                    .put("timeCondition", timeCondition)
                    .put("handy", handicap)
                    .put("room", room)
                    .put("blackName", blackName)
                    .put("blackRating", blackRating)
                    .put("whiteName", whiteName)
                    .put("whiteRating", whiteRating)
                    .put("blackRemainTime", blackRemainTime)
                    .put("whiteRemainTime", whiteRemainTime);
            // rt and rr are written only when set; the two-argument constructor reads them back as
            // null when absent.
            if (resultColor != null) {
                jo.put("rt", resultColor);
            }
            if (resultReason != null) {
                jo.put("rr", resultReason);
            }
        } catch (JSONException e) {
            // A JSON error yields an empty string rather than a partial object.
            return "";
        }

        return jo.toString();
    }

    public KifuRecord(JSONObject jo, MatchPanel mp) {
        this(jo, mp, true);
        // The three-argument constructor has already set room from the panel. Here it is
        // overwritten with the stored value, which becomes "" when the key is absent, and the
        // result is restored from rt and rr.
        room = jo.optString("room");
        resultColor = jo.optString("rt", null);
        resultReason = jo.optString("rr", null);
    }

    public KifuRecord(JSONObject jo, MatchPanel mp, boolean isFull) {
        this();
        // The first missing required header key ends this block, so later fields,
        // setupInitialPosition and syncHash are skipped. Construction then continues with default
        // field values.
        try {
            gid = jo.getInt("gid");
            blackName = jo.getString("blackName");
            whiteName = jo.getString("whiteName");
            timeCondition = jo.getString("timeCondition");
            blackRating = jo.getInt("blackRating");
            whiteRating = jo.getInt("whiteRating");
            jo.optInt("judgeRight", 0);
            handicap = jo.optString("handy");
            setupInitialPosition();
            syncHash();
        } catch (JSONException e) {
            log.getClass();
            d_2.e(e);
        }

        room = mp.getRoomCode();

        if (isFull) {
            // 残り時間と指し手を読み込む
            blackRemainTime = jo.optInt("blackRemainTime");
            whiteRemainTime = jo.optInt("whiteRemainTime");
            // Moves are added in array order through addSfenMove; an exception stops loading and
            // keeps the moves added so far. Clocks missing from the JSON become 0.
            try {
                JSONArray moves = jo.getJSONArray("kifu");
                if (moves != null){
                    int count = moves.length();
                    this.moves = new ArrayList(count);
                    for (int i = 0; i < count; ++i){
                        addSfenMove(moves.optString(i));
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // 持ち時間の種類から残り時間を設定する
            // S3, an unknown condition and a missing one (parsing failed) start from the 60-second
            // preset.
            int timeIndex = 2; //default
            // String.valueOf turns a null timeCondition into "null", which takes the default
            // instead of throwing in the switch.
            switch(String.valueOf(timeCondition)){
                case "15":
                    timeIndex = 1;
                    break;
                case "S1":
                    timeIndex = 2;
                    break;
                case "S2":
                    timeIndex = 3;
                    break;
                case "30":
                    timeIndex = 4;
                    break;
            }

            // Both sides start with the same preset value.
            blackRemainTime = (whiteRemainTime = ClockDefaults.PRESETS[EnumOrdinal.of(timeIndex)]);
        }
    }
}
