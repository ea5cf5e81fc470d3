/*
 * Array adapter for blacklist rows that shows the remove button only on the row at the fragment's
 * selectedIndex. Clicking that button deletes the row's name.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.brilavia.shogi24.R;

final class BlacklistAdapter extends ArrayAdapter implements View.OnClickListener {
	public BlacklistAdapter(BlacklistFragment caller, Context context) {
		super(context, R.layout.blacklist_item, R.id.name);
		this.fragment = caller;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final BlacklistFragment caller = fragment;
		final View view = super.getView(position, convertView, parent);
		final View removeButton = view.findViewById(R.id.remove);
		// The listener is attached only when the row is freshly inflated; a recycled row already
		// carries this same adapter as its listener.
		if (convertView == null)
			removeButton.setOnClickListener(this);
		removeButton.setVisibility(position == caller.selectedIndex ? View.VISIBLE : View.INVISIBLE);
		return view;
	}

	@Override
	public final void onClick(View view) {
		// The button's parent is the row, and its name view identifies the entry; the selection is
		// reset before removal so selectedIndex cannot point at a row that has shifted.
		view = (View) view.getParent();
		final TextView nameView = (TextView) view.findViewById(R.id.name);
		final CharSequence name = nameView.getText();
		if (null != name) {
			final BlacklistFragment caller = fragment;
			BlacklistFragment.resetSelection(caller);
			remove(name.toString());
		}
	}

	final BlacklistFragment fragment;
}
