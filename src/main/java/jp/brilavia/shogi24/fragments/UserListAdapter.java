/*
 * Backs RecordSearchFragment's name list with a JSONArray of user records or a single message row.
 * setData swaps in the array and the target TextView, then refreshes. getView shows name and
 * rating from "u" and "r", or only the text when an item has a "message". A click copies the
 * item's "u" into the owner's searchText and the target view.
 */
package jp.brilavia.shogi24.fragments;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.brilavia.shogi24.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UserListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	final RecordSearchFragment owner;
	
	/**
	 * setData may replace this with null; getCount treats null as an empty list.
	 */
	private JSONArray users = new JSONArray();
	
	/**
	 * Null until setData runs; onItemClick writes into it.
	 */
	private TextView nameView = null;
	
	UserListAdapter(final RecordSearchFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * Sets both fields before notifyDataSetChanged, so the list redraws with matching data and
	 * target.
	 */
	static void setData(final UserListAdapter adapter, final JSONArray users, final TextView nameView) {
		adapter.users = users;
		adapter.nameView = nameView;
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public final int getCount() {
		return (this.users == null) ? 0 : this.users.length();
	}
	
	/**
	 * Rows have no item object or stable id; onItemClick reads users by index instead.
	 */
	@Override
	public final Object getItem(final int position) {
		return null;
	}
	
	@Override
	public final long getItemId(final int position) {
		return 0;
	}
	
	@Override
	public final View getView(final int position, View cv, final ViewGroup parent) {
		if (cv == null) {
			// Recycled rows are reused as they are; each branch below sets both name and rating,
			// overwriting the previous row's text.
			cv = View.inflate(owner.getActivity(), R.layout.complement, null);
		}
		try {
			final JSONObject user = users.getJSONObject(position);
			final String msg = user.optString("message");
			// A non-empty "message" marks an information row, such as "too many" or "none found",
			// that has no "u" or "r".
			if (TextUtils.isEmpty(msg)) {
				((TextView) cv.findViewById(R.id.name)).setText(user.getString("u"));
				((TextView) cv.findViewById(R.id.rating)).setText(user.getString("r"));
			} else {
				((TextView) cv.findViewById(R.id.name)).setText(msg);
				((TextView) cv.findViewById(R.id.rating)).setText("");
			}
		} catch (JSONException e) {
			((TextView) cv.findViewById(R.id.name)).setText("");
			((TextView) cv.findViewById(R.id.rating)).setText("");
			((TextView) cv.findViewById(R.id.stats)).setText("");
		}
		
		return cv;
	}
	
	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int index, final long id) {
		final RecordSearchFragment of = owner;
		final JSONArray user_list = users;
		try {
			of.searchText = user_list.getJSONObject(index).getString("u");
			nameView.setText(of.searchText);
		} catch (JSONException e) {
			// A message row has no "u", so clicking it throws JSONException and ends here, passing
			// null to showResultList.
			RecordSearchFragment.showResultList(of, null, nameView);
		}
	}
	
}
