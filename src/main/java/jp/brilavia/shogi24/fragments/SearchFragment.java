/*
 * Chat input panel, added by ChatWindowRuffleListener into the game page's chat_input_slot.
 * sendChat passes non-empty text to the sibling tagged "ChatWindowFragment", then hides the
 * keyboard and pops the "ChatInputFragment" entry, which removes this panel. onCreateView enables
 * the edit box only when the app is not in normal mode, and it wires up the editor action and two
 * buttons.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.UiHelper;
import androidx.core.view.accessibility.d_2;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

public class SearchFragment extends BaseFragment {
	
	static final d_2 logger = new d_2(SearchFragment.class);
	
	protected final void sendChat(final TextView edit) {
		if (!isActivityAlive()) return;
		final String text = edit.getText().toString();
		if (!TextUtils.isEmpty(text)) {
			Fragment stale;
			ChatFragment chat;
			// If the sibling is missing or is not a ChatFragment, chat stays null and the text is
			// dropped without notice.
			if (isActivityAlive()
					&& (stale = getParentFragment().getChildFragmentManager().findFragmentByTag("ChatWindowFragment")) instanceof ChatFragment) {
				chat = (ChatFragment) stale;
			} else {
				chat = null;
			}
			if (chat != null) chat.sendMessage(text);
		}
		// Runs for empty text too, so the panel closes after any send attempt that passed the
		// check at the top.
		UiHelper.hideKeyboard(edit);
		// POP_BACK_STACK_INCLUSIVE removes the named entry itself and anything above it, which
		// undoes the add made by ChatWindowRuffleListener.
		getParentFragment().getChildFragmentManager().popBackStackImmediate("ChatInputFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.chat_part, container, false);
		
		final EditText edit = (EditText)root.findViewById(R.id.edit_chat);
		
		edit.setOnEditorActionListener(new EditorActionListener(this));
		
		// Input is enabled only when isNormalMode() is false. When disabled, the field also loses
		// focusability and shows the guest example hint.
		final boolean enabled = ! Lanrinia24App.getInstance().isNormalMode();
		edit.setEnabled(enabled);
		if (enabled) {
			edit.setFocusable(true);
			edit.setHint(R.string.PleaseChatLessThan100Chars);
		} else {
			edit.setFocusable(false);
			edit.setHint(R.string.ChatExamplesAGuestDoesNotSend);
		}
		
		root.findViewById(R.id.btn_expl).setOnClickListener(new ActionClickListener2(3, this));
		root.findViewById(R.id.btn_enter).setOnClickListener(new ActionClickListener(3, this));
		
		return root;
	}
	
}
