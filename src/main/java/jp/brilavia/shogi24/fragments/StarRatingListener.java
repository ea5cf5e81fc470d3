/*
 * Sets a rating dialog's star row and stored rating when a star button is clicked. The five star
 * buttons are found through the clicked view's parent, so they must share one parent. Value 0
 * fills one star and stores 1; any other value fills four and stores 4.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.ImageButton;

import jp.brilavia.shogi24.R;

final class StarRatingListener implements View.OnClickListener {
	/**
	 * Selects the branch only: 0 stores a rating of 1 and every other value stores 4.
	 */
	public final int newRating;
	final RatingDialogFragment dialog;
	public StarRatingListener(RatingDialogFragment dialog, int newRating) {
		this.newRating = newRating;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		final View view;
		switch(newRating){
		case 0:
			view = (View) v.getParent();
			((ImageButton)view.findViewById(R.id.starButton)).setImageResource(R.drawable.star_y_64);
			((ImageButton)view.findViewById(R.id.starButton2)).setImageResource(R.drawable.star_g_64);
			((ImageButton)view.findViewById(R.id.starButton3)).setImageResource(R.drawable.star_g_64);
			((ImageButton)view.findViewById(R.id.starButton4)).setImageResource(R.drawable.star_g_64);
			((ImageButton)view.findViewById(R.id.starButton5)).setImageResource(R.drawable.star_g_64);
			// The stored rating is one more than the case value: case 0 lights one star and stores
			// 1.
			dialog.rating = 1;
			break;
		default:
			view = (View) v.getParent();
			((ImageButton)view.findViewById(R.id.starButton)).setImageResource(R.drawable.star_y_64);
			((ImageButton)view.findViewById(R.id.starButton2)).setImageResource(R.drawable.star_y_64);
			((ImageButton)view.findViewById(R.id.starButton3)).setImageResource(R.drawable.star_y_64);
			((ImageButton)view.findViewById(R.id.starButton4)).setImageResource(R.drawable.star_y_64);
			((ImageButton)view.findViewById(R.id.starButton5)).setImageResource(R.drawable.star_g_64);
			dialog.rating = 4;
			break;
		}
	}
}
