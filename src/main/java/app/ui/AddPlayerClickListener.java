/*
 * Handles the blacklist add button by reading the name typed into the newPlayer field inside the
 * given group. It rejects empty input, a list that already holds 100 or more entries, and names
 * already in the adapter. Otherwise it clears the selection, empties the field, hides the keyboard
 * and appends the lowercased name. The fragment's adapter is the shared list that saving later
 * writes to the database.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import jp.brilavia.shogi24.R;

final class AddPlayerClickListener implements View.OnClickListener {
	AddPlayerClickListener(BlacklistFragment caller, ViewGroup group) {
		fragment = caller;
	 	this.group = group;
	}

	@Override
	public final void onClick(View view) {
		final BlacklistFragment caller = fragment;
		View dialog = (View) view.getParent();
		dialog.findFocus();

		final TextView newPlayerView = (TextView) group.findViewById(R.id.newPlayer);
		final CharSequence newPlayerText = newPlayerView.getText();
		if (TextUtils.isEmpty(newPlayerText))
			return;
		//	名前が指定されていなければ何もしない。

		final int count = caller.adapter.getCount();
		if (count >= 100) {
			Toast.makeText(
					view.getContext(),
					R.string.ExceedingTheLimitation100users,
					Toast.LENGTH_LONG).show();
			//	100件あるいはそれ以上のエントリがある場合はエラーメッセージを出して戻る。
			return;
		}
		// Lowercasing with Locale.US matches how isBlacklisted lowercases its query, so typing
		// "Foo" when "foo" is listed is reported as already registered.
		final String newPlayer = newPlayerText.toString().toLowerCase(Locale.US);
		for (int p = 0 ; p < count ; p++) {
			if (newPlayer.equals(caller.adapter.getItem(p))) {
				Toast.makeText(
						view.getContext(),
						R.string.AlreadyRegistered,
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		//	既にリストに登録されている場合はエラーメッセージを出して戻る。

		BlacklistFragment.resetSelection(caller);
		newPlayerView.setText("");
		newPlayerView.clearFocus();
		//	選択されたアイテムをキャンセルし、新しいユーザの指定欄を空にしてフォーカスをクリアする。

		UiHelper.hideKeyboard(view);

		// The name is added only after the limit check, so this path never grows the list past
		// 100.
		caller.adapter.add(newPlayer);
		//	新しいユーザの名前を加える。
	}

	final BlacklistFragment fragment;
	final ViewGroup group;
}
