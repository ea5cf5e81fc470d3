/*
 * Blacklist editor list fragment, plus static lookups on the same Blacklist table. onCreateView
 * wires the add, text-watch, cancel and save listeners and loads every stored name into a
 * BlacklistAdapter. The helper listeners share the package fields adapter, addButton and
 * selectedIndex. Save starts disabled, and resetSelection enables it on the first add or remove.
 * selectedIndex is -1 when no row is selected, and it decides which row shows its remove button.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Locale;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.WebPageFragment;

/**
 * 不快ユーザ(黒帯)リストの編集機能を提供する Fragment である。
 */
public class BlacklistFragment extends ListFragment implements BlacklistCallback {
	/* package */ final View.OnClickListener cancelListener = new BlacklistClickListener(this, 0);
	private View saveButton;
	/* package */ View addButton;
	/* package */ BlacklistAdapter adapter;
	/* package */ int selectedIndex;
	private boolean saveDisabled;

	/**
	 * Returns the names in query order; an empty table gives an empty list because moveToFirst
	 * returns false.
	 */
	public static ArrayList loadBlacklist(Lanrinia24App context) {
		final ArrayList list = new ArrayList();
		final ShogiDatabaseHelper helper = new ShogiDatabaseHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		final Cursor cur = db.rawQuery("select _id, name from Blacklist", null);
		if (cur.moveToFirst()) {
			final int nameColumn = cur.getColumnIndex("name");
			do {
				list.add(cur.getString(nameColumn));
			} while (cur.moveToNext());
		}
		cur.close();
		helper.close();
		return list;
	}

	/**
	 * Matches exactly after lowercasing with Locale.US, the same form the add button stores; a
	 * null name throws NullPointerException here.
	 */
	public static boolean isBlacklisted(Context context, String name) {
		final ShogiDatabaseHelper helper = new ShogiDatabaseHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		final Cursor cur = db.rawQuery(
				"select _id, name from Blacklist where name = ?",
				new String[] { name.toLowerCase(Locale.US) });
		final boolean blacklisted = cur.getCount() > 0;
		cur.close();
		helper.close();
		return blacklisted;
	}

	/**
	 * リストアイテムが選択された場合にその選択を制御するのに呼び出される。
	 */
	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		/*
		 * ここでは、選択アイテムは１つだけと仮定している。
		 *
		 * [１] 選択アイテムを持っていない → 選択
		 * [２] 選択アイテムを持っている → 選択をキャンセル
		 */
		if (-1 != selectedIndex)
			this.selectedIndex = -1;
		else
			this.selectedIndex = position;

		// Redrawing lets getView update which row shows its remove button.
		adapter.notifyDataSetChanged();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View blacklist = inflater.inflate(R.layout.blacklist, container, false);

		addButton = blacklist.findViewById(R.id.addPlayer);
		// The add listener looks up the name field through the container when it is clicked.
		addButton.setOnClickListener(new AddPlayerClickListener(this, container));

		((TextView) blacklist.findViewById(R.id.newPlayer)).addTextChangedListener(new PlayerNameWatcher(this));
		// saveDisabled starts true and means the first edit has not yet enabled save; resetSelection
		// clears it.
		saveDisabled = true;

		blacklist.findViewById(R.id.cancel).setOnClickListener(cancelListener);

		saveButton = blacklist.findViewById(R.id.save);
		// Save stays off until resetSelection runs on the first add or remove.
		saveButton.setEnabled(false);
		saveButton.setOnClickListener(new BlacklistClickListener(this, 1));

		selectedIndex = -1;

		final Context context = inflater.getContext();
		final ShogiDatabaseHelper helper = new ShogiDatabaseHelper(context);
		final SQLiteDatabase db = helper.getWritableDatabase();
		final Cursor cursor = db.rawQuery("select _id, name from Blacklist", null);

		// Rows are added in query order, and the list view is only bound to the adapter after
		// loading.
		adapter = new BlacklistAdapter(this, context);
		if (cursor.moveToFirst()) {
			final int nameColumn = cursor.getColumnIndex("name");
			do {
				final String name = cursor.getString(nameColumn);
				adapter.add(name);
			} while (cursor.moveToNext());
		}
		cursor.close();
		helper.close();

		final ListView blacklistView = (ListView) blacklist.findViewById(android.R.id.list);
		blacklistView.setScrollingCacheEnabled(false);
		blacklistView.setAdapter(adapter);

		WebPageFragment.bindBackboard(blacklist);
		return blacklist;
	}

	/**
	 * Called before each add and before each remove. It enables save only once by clearing
	 * saveDisabled, then drops the selection and refreshes the rows so no remove button remains
	 * visible.
	 */
	static final void resetSelection(BlacklistFragment caller) {
		if (caller.saveDisabled) {
			caller.saveDisabled = false;
			caller.saveButton.findViewById(R.id.save).setEnabled(true);
		}
		caller.selectedIndex = -1;
		caller.adapter.notifyDataSetChanged();
	}

	@Override
	public final void closeBlacklist(FragmentActivity activity) {
		try {
			final FragmentManager manager = activity.getSupportFragmentManager();
			// Pops the entry named BlacklistFragment and everything above it; if the manager
			// throws IllegalStateException, the dialog simply stays open.
			manager.popBackStack("BlacklistFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (IllegalStateException e) {
			return;
		}
	}

	/* package */ static final androidx.core.view.accessibility.d_2 logger;

	static {
		logger = new androidx.core.view.accessibility.d_2(BlacklistFragment.class);
	}
}
