package adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.render.GameSummary;
import app.render.KifuRecord;
import app.render.Move;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.GameFragment;
import jp.brilavia.shogi24.games.GameController;

/**
 * The move list under the board. Rows 0-2 are the header (black, white, time condition), row 3 is
 * the starting position (move index 0) and row 3+n the position after move n; a finished game's
 * result is one more row after the last move. Tapping a position row moves the board there.
 */
public final class MoveListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	/** Header rows before the starting position. */
	private static final int HEADER_ROWS = 3;

	private final GameFragment fragment;
	private final List<Move> moves;
	private int selectedIndex = -1;

	public MoveListAdapter(GameFragment fragment, List<Move> moves) {
		this.fragment = fragment;
		// Stored as given, not copied; every getView reads it, so it must follow the game's moves.
		this.moves = moves;
	}

	/** Highlights the row of a move index (0 = starting position). */
	public void setSelectedIndex(int index) {
		selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Three header rows plus the starting position; e.g. 40 moves and a result give 3 + 1 + 41
		// = 45 rows.
		GameController controller = fragment.getController();
		// KifuRecord.getMoveCount counts the result as one more entry
		return HEADER_ROWS + 1 + (controller == null ? 0 : controller.getGame().getMoveCount());
	}

	@Override
	public Object getItem(int position) {
		// Row 4 is move 1, held at moves.get(0); header and starting-position rows give null.
		int index = position - HEADER_ROWS - 1;
		return index >= 0 && index < moves.size() ? moves.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
		row.setText(rowText(position));
		// Row 3 matches index 0 (starting position) and row 3+n matches move n.
		row.setBackgroundColor(position - HEADER_ROWS == selectedIndex ? Color.rgb(229, 137, 0) : Color.TRANSPARENT);
		return row;
	}

	private String rowText(int position) {
		GameController controller = fragment.getController();
		KifuRecord game = controller == null ? null : controller.getGame();
		switch (position) {
			case 0:
				return game == null ? "" : "▲" + game.getBlackName();
			case 1:
				return game == null ? "" : "△" + game.getWhiteName();
			case 2:
				return game == null ? "" : game.getTimeCondition();
			case HEADER_ROWS:
				return fragment.getString(R.string.InitialPosition);
			default:
				int number = position - HEADER_ROWS;
				// A row past the last move can only be the result row.
				if (number > moves.size())
					return resultText(game);
				// Row 3+n shows move n, stored at n - 1.
				Move move = moves.get(number - 1);
				// The encoded move starts with '+' for black and '-' for white.
				return number + " " + (move.encode().charAt(0) == '+' ? "▲" : "△") + move;
		}
	}

	/** The result as the saved-records list words it (RecordListAdapter); a game without a handicap is even. */
	private String resultText(KifuRecord game) {
		String handicap = game.getHandicap();
		int result = GameSummary.getResultStringRes(TextUtils.isEmpty(handicap) ? "HIRATE" : handicap,
				GameSummary.encodeGameType(game.getResultColor(), game.getResultReason()));
		// 0 means no string matches this result, and the row is left empty.
		return result == 0 ? "" : fragment.getString(result);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GameController controller = fragment.getController();
		// Header rows do nothing, and nothing happens before the controller exists; row 3 seeks to
		// index 0.
		if (controller == null || position < HEADER_ROWS) return;
		controller.seekTo(position - HEADER_ROWS);
		// Board and menu are redrawn after the seek so both show the new position.
		controller.refreshBoard();
		controller.refreshMenu();
	}
}
