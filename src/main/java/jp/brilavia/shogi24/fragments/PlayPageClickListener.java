/*
 * Maps the play page's buttons to actions by kind: kind 0 asks for confirmation before resigning,
 * and every other kind acts as the back action.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;

import jp.brilavia.shogi24.R;

final class PlayPageClickListener implements View.OnClickListener {
	public final int kind;
	final PlayPageFragment target;
	public PlayPageClickListener(PlayPageFragment target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch(kind){
		case 0:
			// Confirmation 2 uses the Play title and AskResign text.
			target.showConfirmDialog(2, R.string.Play, R.string.AskResign, true);
			break;
		default:
			target.handleBackPressed();
		}
	}
}
