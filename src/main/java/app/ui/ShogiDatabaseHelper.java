/*
 * Opens the app's SQLite database at schema version 2. On first creation it builds the Blacklist
 * and KifTable tables in a single transaction. Every version upgrade is handed to
 * KifuDatabase.upgradeFrom.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.render.KifuDatabase;

final class ShogiDatabaseHelper extends SQLiteOpenHelper {
	public ShogiDatabaseHelper(Context context) {
		super(context, "Shogi24db", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		try {
			// Both tables are created or neither is: an exception skips setTransactionSuccessful,
			// so endTransaction rolls the transaction back.
			db.beginTransaction();
			db.execSQL("create table Blacklist (_id integer primary key,name text)");
			db.execSQL("create table KifTable (_id integer primary key,gid text,kif text,fave integer,type integer,search integer,time integer)");

			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		KifuDatabase.upgradeFrom(db, oldVersion, newVersion);
	}
}
