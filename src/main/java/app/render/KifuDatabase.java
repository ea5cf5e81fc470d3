/*
 * Stores game records in an SQLite table keyed by game id and reads them back for list screens and
 * single lookups. Each record has a favourite flag, a kind, a searched marker and a save time.
 * Every public static method except upgradeFrom opens its own helper, does its work and closes the
 * helper in a finally block, so no connection is held between calls. saveKif is the write path: it
 * updates by gid, repairs the table if that update fails, inserts when nothing matched, then trims
 * old rows. setFave drops the oldest favourite when adding one would pass 100.
 */
package app.render;

import android.content.ContentValues;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.view.accessibility.d_2;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class KifuDatabase extends SQLiteOpenHelper
{
    /**
     * All list queries return the same six columns, newest first by _id, so loadKifus can read any
     * of them with one set of column indexes.
     */
    private static final String SELECT_ALL = "select _id,gid,kif,fave,type,time from KifTable order by _id desc";
    private static final String SELECT_FAVE = "select _id,gid,kif,fave,type,time from KifTable where fave = ? order by _id desc";
    private static final String SELECT_BY_TYPE = "select _id,gid,kif,fave,type,time from KifTable where type = ? order by _id desc";
    /**
     * Passing this to saveKif leaves the stored type unchanged on update; a new row then gets type
     * 0.
     */
    public static final int NO_TYPE = 0;
    /**
     * Bound to the ? of SELECT_FAVE; setFave writes 1 for a favourite and 0 otherwise.
     */
    private static final String[] FAVE_ARGS = { "1" };
    /**
     * SELECT_BY_TYPE matches these against the type column: 2 for the play list, 1 for the watch
     * list. saveKif stores whatever type a caller passes, so records must be saved with these same
     * numbers to appear in those lists.
     */
    private static final String[] PLAY_ARGS = { Integer.toString(2) };
    private static final String[] WATCH_ARGS = { Integer.toString(1) };
    private static final d_2 log = new d_2(KifuDatabase.class);

    // 棋譜検索用
    private static final String SELECT_SEARCHED = "select _id,gid,kif,fave,type,time from KifTable"
            + " where search = ? order by _id desc";
    /**
     * saveKif writes 4 into search for searched records and 0 otherwise, so this value selects
     * exactly the searched ones.
     */
    private static final String[] SEARCHED_ARGS = { Integer.toString(4) };

    // 件数の確認用
    private static final String SELECT_IDS_FAVE = "select _id,fave from KifTable";

    // gidで棋譜を検索
    private static final String SELECT_BY_GID = "select _id,gid,kif,fave,type,time from KifTable"
            + " where gid = ? order by _id desc";

    // gidからfave,typeを選択
    private static final String SELECT_FAVE_TYPE_BY_GID = "select _id,fave,type from KifTable"
            + " where gid = ? order by _id desc";

    public KifuDatabase(ContextWrapper context) {
        // Opens version 2 of the database; SQLiteOpenHelper calls onCreate for a new file and
        // onUpgrade when the stored version is lower.
        super(context, "Shogi24db", null, 2);
        log.getClass();
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Both tables are created in one transaction, so a failure leaves neither behind. The
        // KifTable columns here must stay identical to the copies in upgradeFrom and saveKif.
        try {
            db.beginTransaction();
            db.execSQL("create table Blacklist (_id integer primary key,name text)");
            db.execSQL("create table KifTable ("
                    + "_id integer primary key"
                    + ",gid text"
                    + ",kif text"
                    + ",fave integer"
                    + ",type integer"
                    + ",search integer"
                    + ",time integer)");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        log.getClass();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.getClass();
        upgradeFrom(db, oldVersion, newVersion);
    }

    public static void upgradeFrom(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 is handled. A version 1 database that already has KifTable
        // is left as it is, and any other pair of versions does nothing.
        if (oldVersion == 1 && 2 <= newVersion) {
            // v1 -> v2: KifTableがなければ作成する
            boolean existsTable = hasKifTable(db);
            log.getClass();
            if (!existsTable) {
                try {
                    db.beginTransaction();
                    db.execSQL("create table KifTable ("
                            + "_id integer primary key"
                            + ",gid text"
                            + ",kif text"
                            + ",fave integer"
                            + ",type integer"
                            + ",search integer"
                            + ",time integer)");
                    db.setTransactionSuccessful();
                    log.getClass();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    private static boolean hasKifTable(SQLiteDatabase db) {
        boolean hasTable = false;
        // sqlite_master lists every table, so a count other than "0" means KifTable exists; an
        // empty cursor also reads as absent.
        Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name='KifTable'", null);
        try {
            if (cursor.moveToFirst() && !"0".equals(cursor.getString(0))) {
                hasTable = true;
            }
        } finally {
            cursor.close();
        }
        return hasTable;
    }

    public static void saveKif(
            FragmentActivity context,
            String gid, String kif, int type, boolean searched) {
        // 棋譜を保存/更新

        log.getClass();

        // gid is the match key: the update below rewrites every row with this gid, so saving the
        // same game again replaces its kif instead of adding a row.
        ContentValues values = new ContentValues();
        values.put("gid", gid); // 同じ棋譜は複数登録しないようにするためのキー
        values.put("kif", kif);
        // Leaving type out of the update keeps the stored value. For example, saveKif(ctx, g, kif,
        // NO_TYPE, false) on an existing row changes only gid, kif and search, keeping type, fave
        // and time.
        if (type != NO_TYPE) {
            values.put("type", type);
        }
        values.put("search", (searched ? 4 : 0));

        SQLiteOpenHelper helper = new KifuDatabase(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        int count = 0;
        try {
            // On an SQLiteException from the update, the handler first tries to add the search
            // column. If that also fails, it drops and recreates KifTable, which discards every
            // stored record, favourites included, before retrying the update.
            try {
                // 更新
                count = db.update("KifTable", values, "gid = ?", new String[] { gid });
            } catch (SQLiteException e) {
                // 項目を追加
                try {
                    db.beginTransaction();
                    db.execSQL("alter table KifTable add search text");
                    db.setTransactionSuccessful();
                } catch (SQLiteException ee){
                    // 追加に失敗すると作り直す
                    try {
                        db.beginTransaction();
                        db.execSQL("drop table KifTable");
                        db.setTransactionSuccessful();
                    } catch (SQLException eee){
                    } finally {
                        db.endTransaction();
                    }
                    // テーブル作成
                    try {
                        db.beginTransaction();
                        db.execSQL("create table KifTable ("
                                + "_id integer primary key"
                                + ",gid text"
                                + ",kif text"
                                + ",fave integer"
                                + ",type integer"
                                + ",search integer"
                                + ",time integer)");
                        db.setTransactionSuccessful();
                        log.getClass();
                    } finally {
                        db.endTransaction();
                    }
                    // The failed alter left this level unmarked, which would roll back the outer
                    // transaction, repair and record included.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // 再更新
                count = db.update("KifTable", values, "gid = ?", new String[] { gid });
            }
            // count is the number of rows the update changed, so zero means this gid was never
            // saved and a new row is needed.
            if (count <= 0) {
                // 見つからなかった（＝新規）なら追加
                if (type == NO_TYPE) {
                    values.put("type", NO_TYPE);
                }
                if (!searched) {
                    values.put("search", 0);
                }
                // Only new rows get a save time and fave 0. Re-saving a game keeps its original
                // time, its place in the _id order and its favourite flag.
                values.put("time", System.currentTimeMillis());
                values.put("fave", 0); // 未登録は初期値0
                db.insert("KifTable", null, values); // 追加
                // Trimming runs only after an insert, inside the same transaction, with the cap
                // read from the "MxSr" integer preference. An exception before
                // setTransactionSuccessful rolls back the insert as well.
                trimTo(db, Lanrinia24App.getInstance().getIntPref("MxSr")); // 古い棋譜を削除
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    /**
     * Runs trimTo with the given cap in its own transaction, independent of any save.
     */
    public static void trimKifus(Lanrinia24App context, int max) {
        // 古い棋譜を削除
        SQLiteOpenHelper helper = new KifuDatabase(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            trimTo(db, max); // 古い棋譜を削除
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    /**
     * %d is filled with the excess count; ordering by _id ascending picks the oldest rows whose
     * fave is 0.
     */
    private static final String DELETE_OLD_UNFAVED = "delete from KifTable"
            + " where _id in (select _id from KifTable where fave='0' order by _id asc limit %d)";

    /**
     * The count covers all rows, favourites included, but only rows with fave 0 are deleted.
     * Example: 105 rows with max 100 give excess 5, so the five lowest-_id non-favourites go. If
     * fewer than five exist, all of them go and the table stays above max. A max of zero or less
     * removes every non-favourite.
     */
    private static void trimTo(SQLiteDatabase db, int max) {
        // 件数が上限を超えた分だけ、お気に入りでない古い棋譜を削除
        Cursor cursor = db.rawQuery(SELECT_IDS_FAVE, null);
        int count = cursor.getCount();
        cursor.close();
        log.getClass();
        int excess = count - max;
        if (excess > 0){
            db.execSQL(String.format(DELETE_OLD_UNFAVED, excess));
        }
    }

    public static int[] getFaveAndType(
            MainActivity activity,
            String gid
    ){
        // gidからfave,typeを取得する
        SQLiteOpenHelper helper = new KifuDatabase(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Several rows can share a gid; ordering by _id desc makes this read the newest one.
        // Returns {fave, type}, or null when no row has this gid.
        Cursor cursor = db.rawQuery(SELECT_FAVE_TYPE_BY_GID, new String[] {gid});
        try {
            if (cursor.moveToFirst()){
                return new int[]{
                    cursor.getInt(cursor.getColumnIndex("fave")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                };
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return null;
    }

    public static String getKif(
            MainActivity activity,
            String gid
    ){
        // gidから棋譜を取得する
        SQLiteOpenHelper helper = new KifuDatabase(activity);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns the kif text of the newest row for gid, or null when none matches; the finally
        // block closes the cursor and helper even on the early return.
        Cursor cursor = db.rawQuery(SELECT_BY_GID, new String[] {gid});
        try {
            if (cursor.moveToFirst()){
                String kif = cursor.getString(cursor.getColumnIndex("kif"));
                return kif; // 1つだけ返却するのでreturn
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return null;
    }


    public static ArrayList loadKifus(FragmentActivity context, int headType) {
        String selectSql;
        String[] selectArgs;

        // The menu id chooses the query: favourites, play type, watch type or searched; any other
        // id lists every record.
        switch (headType) {
            case R.id.favorite:
                selectSql = SELECT_FAVE;
                selectArgs = FAVE_ARGS;
                break;
            case R.id.play:
                selectSql = SELECT_BY_TYPE;
                selectArgs = PLAY_ARGS;
                break;
            case R.id.watch:
                selectSql = SELECT_BY_TYPE;
                selectArgs = WATCH_ARGS;
                break;
            case R.id.searched:
                // 番号から棋譜検索
                selectSql = SELECT_SEARCHED;
                selectArgs = SEARCHED_ARGS;
                break;
            default:
                selectSql = SELECT_ALL;
                selectArgs = null;
                break;
        }

        SQLiteOpenHelper helper = new KifuDatabase(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        hasKifTable(db);
        log.getClass();
        ArrayList summaryList = new ArrayList();
        Cursor cursor = db.rawQuery(selectSql, selectArgs);

        try {
            // Column indexes are looked up once; every query here selects the same columns.
            if (cursor.moveToFirst()) {
                int gidIndex = cursor.getColumnIndex("gid");
                int kifIndex = cursor.getColumnIndex("kif");
                int faveIndex = cursor.getColumnIndex("fave");
                int typeIndex = cursor.getColumnIndex("type");
                int timeIndex = cursor.getColumnIndex("time");
                do {
                    try {
                        String gid = cursor.getString(gidIndex);
                        // A kif that is not valid JSON throws JSONException and only that row is
                        // skipped, so the list can be shorter than the row count. An empty result
                        // gives an empty list.
                        JSONObject kif = new JSONObject(cursor.getString(kifIndex));
                        int fave = cursor.getInt(faveIndex);
                        cursor.getInt(typeIndex);
                        long time = cursor.getLong(timeIndex);
                        summaryList.add(new GameSummary(gid, kif, fave, time));
                    } catch (JSONException e) {
                        // continue
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            helper.close();
        }
        return summaryList;
    }

    public static boolean setFave(
            FragmentActivity context,
            String gid,
            boolean set
    ){
        // お気に入りを設定/解除する

        ContentValues values = new ContentValues();
        SQLiteOpenHelper helper = new KifuDatabase(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        int count = 0;
        try {
            if (set){
                // お気に入りを設定する場合（100件制限のチェック）
                // すでに設定済みかチェック
                Cursor selected = db.rawQuery(SELECT_BY_GID, new String[] {gid});
                if (selected.moveToFirst()){
                    if (0 == selected.getInt(selected.getColumnIndex("fave"))){
                        // 未設定の場合
                        // fave=1が100個以上なら最古のもののfaveを0にする
                        Cursor cursor = db.rawQuery(SELECT_FAVE, FAVE_ARGS);
                        // SELECT_FAVE orders newest first, so moveToLast is the oldest favourite.
                        // With 100 favourites, 100 < 101 holds: the oldest is cleared before this
                        // one is set, keeping 100. With 99, 100 < 100 fails and the total becomes
                        // 100.
                        if (100 < cursor.getCount() + 1){
                            if (cursor.moveToLast()) {
                                // fave=0にする
                                values.put("fave", 0);
                                db.update("KifTable", values, "gid = ?", new String[]{cursor.getString(cursor.getColumnIndex("gid"))});
                                values.clear();
                            }
                        }
                        cursor.close();

                        // 保存済み棋譜への設定
                        values = new ContentValues();
                        values.put("fave", 1);
                        // count is the number of rows for gid now marked, and it decides the
                        // return value.
                        count = db.update("KifTable", values, "gid = ?", new String[] { gid });
                    }
                }
                selected.close();
            } else {
                // お気に入りを削除する場合（チェックなしでfave=0）
                values.put("fave", 0);
                // Clearing needs no check. It returns true when any row with this gid matched,
                // even one that was already 0.
                count = db.update("KifTable", values, "gid = ?", new String[] { gid });
            }
            db.setTransactionSuccessful();
            log.getClass();
            return (0 < count);
        } finally {
            db.endTransaction();
            helper.close();
        }
    }
}
