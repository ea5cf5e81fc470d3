/*
 * Shows the game's move list and keeps the selected move in view. onCreateView binds a
 * MoveListAdapter over the parent's move list, so the parent must be a GameFragment. onStart sets
 * pendingScroll, fires the height toggle once with a null view and then scrolls to the latest
 * move. LIST_LAYOUTS holds two list positions: one between the board and the navigation bar, and
 * one from the top of the parent down to the bar.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import adapters.MoveListAdapter;
import jp.brilavia.shogi24.R;

public class RecordListFragment extends BaseFragment {
	static final RelativeLayout.LayoutParams[] LIST_LAYOUTS;
	int pendingScroll;
	private final android.view.View.OnClickListener heightToggleListener = new ActionClickListener2(6, this);

	static {
		// Height 0 lets the BELOW/ABOVE rules set the size.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.game_view);
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.navi_bar);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams2.addRule(RelativeLayout.ABOVE, R.id.navi_bar);
		LIST_LAYOUTS = new RelativeLayout.LayoutParams[]{layoutParams, layoutParams2};
	}

	public final void scrollToMove(int moveIndex) {
		ListView listView;
		// Returns quietly if the activity is gone or the list is missing.
		if (!isActivityAlive()) {
			listView = null;
		} else {
			listView = (ListView)getView().findViewById(R.id.game_record_moves);
		}
		if (listView == null) {
			return;
		}
		((MoveListAdapter)listView.getAdapter()).setSelectedIndex(moveIndex);
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		// Target row is the move index plus 3; for example, move 10 targets row 13.
		int targetRow = (moveIndex + 4) - 1;
		// When the target is below the first visible row, the list scrolls only if the target is
		// at or past the last visible row. With rows 5 to 12 visible and target 13, the new first
		// row is 13-12+5+1 = 7, so rows 7 to 14 show and one row stays below the target.
		if (lastVisiblePosition > firstVisiblePosition && targetRow > firstVisiblePosition) {
			if (lastVisiblePosition <= targetRow) {
				listView.setSelection((targetRow - lastVisiblePosition) + firstVisiblePosition + 1);
			}
		} else {
			// When no range is visible or the target is at or above the first visible row, the
			// target becomes the first visible row.
			listView.setSelection(targetRow);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View inflate = inflater.inflate(R.layout.game_record_list, container, false);
		ListView listView = (ListView)inflate.findViewById(R.id.game_record_moves);
		GameFragment gameFragment = (GameFragment)getParentFragment();
		MoveListAdapter adapter = new MoveListAdapter(gameFragment, gameFragment.getMoveList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		inflate.findViewById(R.id.btn_change_height).setOnClickListener(heightToggleListener);
		return inflate;
	}

	@Override
	public final void onStart() {
		super.onStart();
		GameFragment gameFragment = (GameFragment)getParentFragment();
		pendingScroll = 1;
		// The toggle is invoked directly with a null view, so its handler must not touch the view.
		heightToggleListener.onClick(null);
		// The move count selects the latest move.
		scrollToMove(gameFragment.gameController.getGame().getMoveCount());
	}
}
