/*
 * Provides two of the rating dialog's star handlers. Mode 0 lights two stars and sets rating 2,
 * and any other mode lights all five and sets 5. Stars are found through the clicked button's
 * parent, so all five must share that parent.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.ImageButton;

import jp.brilavia.shogi24.R;

final class StarRatingListener2 implements View.OnClickListener {
	public final int mode;
	final RatingDialogFragment owner;

	public StarRatingListener2(RatingDialogFragment dialogFragment, int mode) {
		this.mode = mode;
		owner = dialogFragment;
	}

	@Override
	public final void onClick(View view) {
		RatingDialogFragment dialogFragment = owner;
		switch (mode) {
			case 0:
				// The first two stars get star_y_64 and the other three star_g_64, so the display
				// matches a rating of 2.
				View view2 = (View) view.getParent();
				((ImageButton)view2.findViewById(R.id.starButton)).setImageResource(R.drawable.star_y_64);
				((ImageButton)view2.findViewById(R.id.starButton2)).setImageResource(R.drawable.star_y_64);
				((ImageButton)view2.findViewById(R.id.starButton3)).setImageResource(R.drawable.star_g_64);
				((ImageButton)view2.findViewById(R.id.starButton4)).setImageResource(R.drawable.star_g_64);
				((ImageButton)view2.findViewById(R.id.starButton5)).setImageResource(R.drawable.star_g_64);
				dialogFragment.rating = 2;
				return;
			default:
				// All five get star_y_64, matching a rating of 5.
				View view3 = (View) view.getParent();
				((ImageButton)view3.findViewById(R.id.starButton)).setImageResource(R.drawable.star_y_64);
				((ImageButton)view3.findViewById(R.id.starButton2)).setImageResource(R.drawable.star_y_64);
				((ImageButton)view3.findViewById(R.id.starButton3)).setImageResource(R.drawable.star_y_64);
				((ImageButton)view3.findViewById(R.id.starButton4)).setImageResource(R.drawable.star_y_64);
				((ImageButton)view3.findViewById(R.id.starButton5)).setImageResource(R.drawable.star_y_64);
				dialogFragment.rating = 5;
				return;
		}
	}
}
