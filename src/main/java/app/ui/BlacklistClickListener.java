/*
 * One listener serves both dialog buttons: mode 0 closes the blacklist, and any other mode saves
 * it first and then closes.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

final class BlacklistClickListener implements View.OnClickListener {
	public BlacklistClickListener(BlacklistFragment caller, int mode) {
		this.mode = mode;
		fragment = caller;
	}

	@Override
	public final void onClick(View view) {
		final BlacklistFragment caller = fragment;
		switch (mode) {
		case 0:
			caller.closeBlacklist(caller.getActivity());
			//	ダイアログを閉じる。
			return;
		default:
			final ContentValues values = new ContentValues();
			final ShogiDatabaseHelper helper = new ShogiDatabaseHelper(view.getContext());
			final SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				// The whole Blacklist table is replaced in one transaction by deleting every row
				// and then inserting each adapter entry in order; an exception before
				// setTransactionSuccessful rolls back and the old rows stay.
				db.delete("Blacklist", null, null);
				final int count = caller.adapter.getCount();
				for (int p = 0 ; p < count ; p++) {
					values.put("name", (String) caller.adapter.getItem(p));
					db.insert("Blacklist", null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				helper.close();
			}
			// Closing reuses the mode 0 listener, and passing null is harmless because that branch
			// never touches the view.
			caller.cancelListener.onClick(null);
		}
	}

	public final int mode;
	final BlacklistFragment fragment;
}
