/*
 * Lists the fourteen shogi piece kinds, eight base and six promoted, with per-kind tables laid out
 * in constant order: one-square move vectors, sliding directions, display names and drawable sets.
 * encodeMove reads the two move tables by ordinal() to classify a move between two board indexes.
 * The move is a single step, a slide with its per-square index step, or neither. Adding or
 * reordering a constant therefore means changing every table to match.
 */
package app.render;

import jp.brilavia.shogi24.R;

public enum PieceType {
    /**
     * Base kinds come first with OU at 0, so an ordinal below 8 is unpromoted and 8 or above is
     * promoted.
     */
    OU, HI, KA, KI, GI, KE, KY, FU,
    RY, UM, NG, NK, NY, TO;

    /**
     * The two arrays are parallel: index i pairs a promoted kind with its base, so RY goes with
     * HI, UM with KA, NG with GI, NK with KE, NY with KY and TO with FU.
     */
    public final static PieceType[] PROMOTED_PIECES = new PieceType[] {RY, UM, NG, NK, NY, TO};
    public final static PieceType[] UNPROMOTED_PIECES = new PieceType[] {HI, KA, GI, KE, KY, FU};

    // 1マスだけ動ける方向（横方向は絶対値）
    public final static int[][][] STEP_MOVES
            = new int[][][] { //@formatter:off
        {{0,-1},{1,-1},{1,0},{1,1},{0,1}}, //OU 玉
        {{0,-1},{1,0},{0,1}},               //HI 飛
        {{1,-1},{1,1}},                     //KA 角
        {{0,-1},{1,-1},{1,0},{0,1}},       //KI 金
        {{0,-1},{1,-1},{1,1}},              //GI 銀
        {{1,-2}},                           //KE 桂
        {{0,-1}},                           //KY 香車
        {{0,-1}},                           //FU 歩兵
        {{0,-1},{1,-1},{1,0},{1,1},{0,1}}, //RY 龍
        {{0,-1},{1,-1},{1,0},{1,1},{0,1}}, //UM 馬
        {{0,-1},{1,-1},{1,0},{0,1}},       //NG 成銀
        {{0,-1},{1,-1},{1,0},{0,1}},       //NK 成桂
        {{0,-1},{1,-1},{1,0},{0,1}},       //NY 成香
        {{0,-1},{1,-1},{1,0},{0,1}}        //TO と
    }; //@formatter:on
    // OU 玉
    // HI 飛
    // KA 角
    // KI 金
    // GI 銀
    // KE 桂
    // KY 香車
    // FU 歩兵
    // RY 龍
    // UM 馬
    // NG 成銀
    // NK 成桂
    // NY 成香
    // TO と

    // 走れる方向（横方向は絶対値）
    public final static int[][][] SLIDE_MOVES
            = new int[][][] { //@formatter:off
        {},                                 //OU 玉
        {{0,-1},{1,0},{0,1}},               //HI 飛
        {{1,-1},{1,1}},                     //KA 角
        {},                                 //KI 金
        {},                                 //GI 銀
        {},                                 //KE 桂
        {{0,-1}},                           //KY 香車
        {},                                 //FU 歩兵
        {{0,-1},{1,0},{0,1}},               //RY 龍
        {{1,-1},{1,1}},                     //UM 馬
        {},                                 //NG
        {},                                 //NK
        {},                                 //NY
        {}                                  //TO
    }; //@formatter:on

    /**
     * Each table entry is {absolute difference of index % 9, difference of index / 9 as seen by
     * the moving side}. turn flips the sign of the second value, so one table serves both sides.
     */
    public final int encodeMove(int src, int dst, boolean turn) {
        int sx = src / 9;
        int dx = dst / 9;
        int sy = src - sx * 9;
        int dy = dst - dx * 9;
        int dot = Math.abs(dy - sy);
        int dir = turn ? dx - sx : sx - dx;

        // 1マスの動きなら0
        int[][] moves = STEP_MOVES[ordinal()];
        for (int i = 0, count = moves.length; i < count; ++i) {
            if (moves[i][0] == dot && moves[i][1] == dir) {
                return 0;
            }
        }

        // 走り駒の方向を返す
        moves = SLIDE_MOVES[ordinal()];
        for (int i = 0, count = moves.length; i < count; ++i) {
            if (dot != 0 ? moves[i][0] * dir == moves[i][1] * dot :
                    moves[i][0] == 0 && moves[i][1] * dir > 0) {
                dot = moves[i][0];
                // Example: KA with turn true from 40 to 20 gives dot 2 and dir -2. No step
                // matches, but {1,-1} does, so the result is -1 + -1*9 = -10, the index step from
                // 40 through 30 to 20.
                return (sy < dy ? dot : -dot) + (turn ? moves[i][1] : -moves[i][1]) * 9;
            }
        }

        // Also returned when src equals dst, since no vector matches a zero move.
        return Integer.MIN_VALUE; // 該当なし
    }

    /**
     * Names in constant order, so PIECE_NAMES[ordinal()] names a kind.
     */
    public final static String[] PIECE_NAMES
            = new String[] { //@formatter:off
        //通常／成り
        "玉", "飛", "角", "金",
        "銀", "桂", "香", "歩",
        "竜", "馬", "成銀", "成桂",
        "成香", "と"
    }; //@formatter:on

    /**
     * One row of six drawables per kind in constant order, grouped as three f/e pairs.
     */
    public static final int[][] PIECE_IMAGES = new int[][]{
        {R.drawable.koma_ou_f_0, R.drawable.koma_ou_e_0, R.drawable.koma_ou_f, R.drawable.koma_ou_e, R.drawable.koma_ou_f_2, R.drawable.koma_ou_e_2, },
        {R.drawable.koma_hi_f_0, R.drawable.koma_hi_e_0, R.drawable.koma_hi_f, R.drawable.koma_hi_e, R.drawable.koma_hi_f_2, R.drawable.koma_hi_e_2, },
        {R.drawable.koma_ka_f_0, R.drawable.koma_ka_e_0, R.drawable.koma_ka_f, R.drawable.koma_ka_e, R.drawable.koma_ka_f_2, R.drawable.koma_ka_e_2, },
        {R.drawable.koma_ki_f_0, R.drawable.koma_ki_e_0, R.drawable.koma_ki_f, R.drawable.koma_ki_e, R.drawable.koma_ki_f_2, R.drawable.koma_ki_e_2, },
        {R.drawable.koma_gi_f_0, R.drawable.koma_gi_e_0, R.drawable.koma_gi_f, R.drawable.koma_gi_e, R.drawable.koma_gi_f_2, R.drawable.koma_gi_e_2, },
        {R.drawable.koma_ke_f_0, R.drawable.koma_ke_e_0, R.drawable.koma_ke_f, R.drawable.koma_ke_e, R.drawable.koma_ke_f_2, R.drawable.koma_ke_e_2, },
        {R.drawable.koma_ky_f_0, R.drawable.koma_ky_e_0, R.drawable.koma_ky_f, R.drawable.koma_ky_e, R.drawable.koma_ky_f_2, R.drawable.koma_ky_e_2, },
        {R.drawable.koma_fu_f_0, R.drawable.koma_fu_e_0, R.drawable.koma_fu_f, R.drawable.koma_fu_e, R.drawable.koma_fu_f_2, R.drawable.koma_fu_e_2, },
        {R.drawable.koma_ry_f_0, R.drawable.koma_ry_e_0, R.drawable.koma_ry_f, R.drawable.koma_ry_e, R.drawable.koma_ry_f_2, R.drawable.koma_ry_e_2, },
        {R.drawable.koma_um_f_0, R.drawable.koma_um_e_0, R.drawable.koma_um_f, R.drawable.koma_um_e, R.drawable.koma_um_f_2, R.drawable.koma_um_e_2, },
        {R.drawable.koma_ng_f_0, R.drawable.koma_ng_e_0, R.drawable.koma_ng_f, R.drawable.koma_ng_e, R.drawable.koma_ng_f_2, R.drawable.koma_ng_e_2, },
        {R.drawable.koma_nk_f_0, R.drawable.koma_nk_e_0, R.drawable.koma_nk_f, R.drawable.koma_nk_e, R.drawable.koma_nk_f_2, R.drawable.koma_nk_e_2, },
        {R.drawable.koma_ny_f_0, R.drawable.koma_ny_e_0, R.drawable.koma_ny_f, R.drawable.koma_ny_e, R.drawable.koma_ny_f_2, R.drawable.koma_ny_e_2, },
        {R.drawable.koma_to_f_0, R.drawable.koma_to_e_0, R.drawable.koma_to_f, R.drawable.koma_to_e, R.drawable.koma_to_f_2, R.drawable.koma_to_e_2, },
    };
}
