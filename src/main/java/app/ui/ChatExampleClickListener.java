/*
 * When an example row is tapped, copies its text into the edit_chat field of the sibling tagged
 * ChatInputFragment, if that sibling is a SearchFragment. The sibling is found in the parent
 * fragment's child manager. The examples entry is popped off the back stack whether or not a
 * matching input fragment was found.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.SearchFragment;

final class ChatExampleClickListener implements AdapterView.OnItemClickListener {
	ChatExampleClickListener(ChatExamplesFragment caller) {
		examplesFragment = caller;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		final FragmentManager manager = examplesFragment.getParentFragment().getChildFragmentManager();
		Fragment chatInput = manager.findFragmentByTag("ChatInputFragment");
		if (chatInput instanceof SearchFragment) {
			//	選択した入力例をチャット入力欄に設定する。
			final EditText editBox = ((EditText) chatInput.getView().findViewById(R.id.edit_chat));
			editBox.setText(parent.getAdapter().getItem(position).toString());
		}
		// popBackStackImmediate pops synchronously, removing the ChatExampleFragment entry and any
		// entries above it.
		manager.popBackStackImmediate("ChatExampleFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	final ChatExamplesFragment examplesFragment;
}
