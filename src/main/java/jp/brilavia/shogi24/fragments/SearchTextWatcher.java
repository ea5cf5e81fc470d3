/*
 * Drives user-name completion on the record search screen. After each edit, text longer than two
 * characters that differs, ignoring case, from the owner's searchText starts a UserSearchTask. Any
 * other text hides name_list.
 */
package jp.brilavia.shogi24.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import jp.brilavia.shogi24.R;

final class SearchTextWatcher implements TextWatcher {
	
	final RecordSearchFragment owner;
	
	private TextView nameView;

	public SearchTextWatcher(RecordSearchFragment owner, TextView nameText){
		this.owner = owner;
		this.nameView = nameText;
	}
	 
	@Override
	public void afterTextChanged(Editable editable) {
		final RecordSearchFragment of = owner;
		RecordSearchFragment.log.getClass();
		final int len = editable.length();
		// For example, "ab" (length 2) hides the list, while "abc" starts a search unless
		// searchText is already "abc" in some case.
		if (len > 2) {
            final String text = editable.toString();
            if (!of.searchText.equalsIgnoreCase(text)) {
                // Returns without touching name_list; what is shown next comes from the task's
                // result.
                new UserSearchTask(of, nameView, text).execute(new Void[0]);
                return;
            }
		}
        of.getView().findViewById(R.id.name_list).setVisibility(View.GONE);
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
}
