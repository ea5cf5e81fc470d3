/*
 * Binds the fragment's games list to record rows and handles both clicks on a row and clicks on
 * its star. getView fills each row from short keys in the game's JSON: room, time, date, handicap,
 * ratings, names and result. The result code from GameSummary decides whether a result line shows
 * and which name is coloured. A star click stores the favourite through KifuDatabase and posts a
 * redraw. A row click needs a current account: in read-only mode it starts a RecordFetchTask for
 * the game id, and otherwise it opens the watch page with the locally stored kifu.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.FragmentActivity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.lanrinia.MatchPanel;
import app.render.GameSummary;
import app.render.KifuDatabase;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.MainActivity;
import ui.GameFormatter;

final class RecordListAdapter extends BaseAdapter
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * In read-only mode, stars are hidden on newly inflated rows and row clicks fetch the record
     * instead of reading the local database. Rows inflated earlier keep the state they were
     * created with.
     */
    boolean readOnly;
    final RecordListFragment2 fragment;

    RecordListAdapter(RecordListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override  // android.widget.Adapter
    public final int getCount() {
        // The row count always follows fragment.games, so the list must be notified after that
        // list changes.
        return fragment.games.size();
    }

    @Override  // android.widget.Adapter
    public final Object getItem(int i) {
        // Rows are looked up by position in games, so getItem and getItemId are not used.
        return null;
    }

    @Override  // android.widget.Adapter
    public final long getItemId(int i) {
        return 0;
    }

    @Override  // android.widget.Adapter
    public final View getView(int position, View itemView, ViewGroup parent) {
        String handicap;
        RecordListFragment2 myFragment = this.fragment;
        FragmentActivity context = myFragment.getActivity();
        // A detached fragment has no activity, and the row is then returned as null.
        if (context == null) {
            return null;
        }
        CompoundButton star;
        // Icons and the star listener are set only when a row is inflated. Recycled rows keep
        // them.
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.record, null);
            ((ImageView) itemView.findViewById(R.id.blackMark)).setImageDrawable(myFragment.blackIcon);
            ((ImageView) itemView.findViewById(R.id.whiteMark)).setImageDrawable(myFragment.whiteIcon);
            star = (CompoundButton) itemView.findViewById(R.id.star);
            if (this.readOnly) {
                star.setVisibility(View.INVISIBLE);
            } else {
                star.setOnClickListener(this);
            }
        } else {
            star = (CompoundButton) itemView.findViewById(R.id.star);
        }

        GameSummary record = myFragment.games.get(position);
        // The position is stored on each bind because recycled rows move between positions, and
        // onClick uses this tag to find the game.
        star.setTag(position);
        star.setChecked(record.favorite);
        TextView playerRoom = (TextView) itemView.findViewById(R.id.playerRoom);
        String playerRoomStr = record.json.optString("e");
        playerRoom.setText(GameFormatter.getRoomName(context, playerRoomStr));

        Resources resources = myFragment.getResources();
        playerRoom.setBackgroundColor(GameFormatter.getRoomColor(resources, playerRoomStr));
        String time = record.json.optString("t");
        TextView playerWaits = (TextView) itemView.findViewById(R.id.playerWait);
        playerWaits.setText(Lanrinia24App.localizeValue(
                resources, Lanrinia24App.NORMAL_WAITS, R.array.play_time_replay, "", time));
        TextView gameDate = (TextView) itemView.findViewById(R.id.gameDate);
        gameDate.setText(RecordListFragment2.formatDate(record.timestamp));
        handicap = record.json.optString("h");
        // An empty "h" counts as "HIRATE", both for the displayed handicap and for the result
        // lookup below.
        if (handicap.length() == 0) {
            handicap = "HIRATE";
        }
        TextView playerHandycap = (TextView) itemView.findViewById(R.id.handycap);
        playerHandycap.setText(Lanrinia24App.localizeValue(
                resources, Lanrinia24App.HANDICAPS, R.array.play_handys, "", handicap));
        TextView blackRate = (TextView) itemView.findViewById(R.id.blackRating);
        blackRate.setText(GameFormatter.formatRating(record.json.optInt("br")));
        TextView whiteRate = (TextView) itemView.findViewById(R.id.whiteRating);
        whiteRate.setText(GameFormatter.formatRating(record.json.optInt("wr")));
        TextView blackName = (TextView) itemView.findViewById(R.id.blackName);
        blackName.setText(record.json.optString("b"));
        TextView whiteName = (TextView) itemView.findViewById(R.id.whiteName);
        whiteName.setText(record.json.optString("w"));
        TextView result = (TextView) itemView.findViewById(R.id.result);

        String resultType = record.json.optString("rt");
        String resultReason = record.json.optString("rr");
        int type = GameSummary.encodeGameType(resultType, resultReason);

        int resultIndicator = GameSummary.getResultStringRes(handicap, type);

        // A resource id of 0 means there is no result to show, and both names stay black.
        if (resultIndicator == 0) {
            result.setVisibility(View.GONE);
            blackName.setTextColor(0xff000000);
            whiteName.setTextColor(0xff000000);
        } else {
            result.setVisibility(View.VISIBLE);
            result.setText(resultIndicator);

            // upper nibble of the encoded type tells the winning side
            int side = type & 0b11110000;

            // Only side values 48 and 16 colour a name orange: 48 the black name, 16 the white
            // name. For example, type 0x31 masks to 0x30 = 48. Any other value leaves both names
            // black.
            blackName.setTextColor(
                    side == 48 ? 0xffff8000 : 0xff000000);
            whiteName.setTextColor(
                    side == 16 ? 0xffff8000 : 0xff000000);
        }
        return itemView;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        boolean fav;
        RecordListFragment2 myFragment = fragment;
        // The tag set in getView gives the position, so this relies on the star having been bound
        // at least once.
        GameSummary summary = myFragment.games.get((Integer) view.getTag());
        boolean selected = ((CompoundButton) view).isChecked();
        FragmentActivity context = fragment.getActivity();
        // The in-memory flag and the redraw change only when storing the favourite succeeds. If it
        // fails, the button's checked state stays as clicked while summary.favorite keeps its old
        // value.
        fav = KifuDatabase.setFave(context, summary.gameId, selected);
        if (fav) {
            RecordListFragment2.logger.getClass();

            summary.favorite = selected;
            // The redraw is posted only after the in-memory flag is updated, so the new favourite
            // state is read on the next bind.
            view.post(new DispatchRunnable(3, this));

            RecordListFragment2.logger.getClass();
        }
    }

    @Override  // android.widget.AdapterView$OnItemClickListener
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        RecordListFragment2 myFragment = this.fragment;
        MainActivity activity = (MainActivity) myFragment.getActivity();
        // Without a current account, row clicks do nothing.
        MatchPanel user = MainActivity.getCurrentAccount();
        if (user != null) {
            GameSummary game = myFragment.games.get(position);
            if (this.readOnly) {
                RecordFetchTask task = new RecordFetchTask(myFragment, activity, user, game.gameId);
                Void[] array = new Void[0];
                task.execute(array);
                return;
            }
            String gameId = game.gameId;
            String kif = KifuDatabase.getKif(activity, gameId);
            // If no kifu is stored for the game id, no page opens.
            if (kif == null) {
                return;
            }
            RecordListFragment2.openWatchPage(this.fragment, activity, user, kif, gameId, game.favorite);
        }
    }
}
