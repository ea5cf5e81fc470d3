/*
 * Routes watch and search server messages by the mode given at construction, casting target to the
 * matching fragment. Mode 0 finds a playing user for an AutoTourFragment and asks to watch that
 * user's game. Mode 1 keeps a GameFragment's watcher count, chat and watcher list current. Mode 2
 * fills a UserSearchFragment with matching names or one user's details. Any other mode applies
 * moves and game ends to a WatchPageFragment. Modes 1 and default act only on messages whose gid
 * equals the fragment's game id. Mode 0 always removes itself from the login listeners; the
 * default mode does so only when it requests a full refresh.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.regex.Pattern;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import app.lanrinia.MatchStatus;
import app.net.LoginResultListener;
import app.ui.BlacklistFragment;
import app.ui.UiHelper;
import ui.GameFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WatchCommandHandler extends LoginResultListener {
    public final int mode;
    final Fragment target;

    public WatchCommandHandler(Fragment fragment, String[] commands, int mode) {
        super(commands);
        this.mode = mode;
        target = fragment;
    }

    @Override
    public final void onResponse(JSONObject obj) {
        switch (mode) {
            case 0: {
                Lanrinia24App.getInstance().removeLoginListener(this);
                // A missing user array is logged and treated like a list with no playing user.
                MatchStatus player = null;
                JSONArray users = null;
                try {
                    users = obj.getJSONArray("user");
                } catch (Exception e) {
                    androidx.core.view.accessibility.d_2.e(e);
                }
                if (users != null) {
                    // The first user whose s field equals P is taken, and later users are not
                    // examined.
                    for (int i = 0; i < users.length(); i++) {
                        JSONObject user = users.optJSONObject(i);
                        if (user.optString("s").equals("P")) {
                            player = new MatchStatus(user);
                            break;
                        }
                    }
                }
                if (player != null) {
                    Lanrinia24App app = Lanrinia24App.getInstance();
                    AutoTourFragment tourFragment = (AutoTourFragment) target;
                    // The player's name is stored on the tour fragment so that the watch reply
                    // handler can pass it along; the watch listener is registered before WATCH is
                    // sent.
                    tourFragment.pendingPlayerName = player.getName();
                    app.addLoginListener(tourFragment.watchResultListener);
                    app.sendCommand("cmd", "WATCH", "watch", Boolean.TRUE, "gid", player.getGameId());
                } else {
                    ((AutoTourFragment) target).showNoWatching();
                }
                return;
            }
            case 1: {
                GameFragment gameFragment = (GameFragment) target;
                // Messages for any other game are ignored; optInt yields 0 when gid is missing.
                if (gameFragment.getGameId() == obj.optInt("gid")) {
                    String type = obj.optString("cmd");
                    if ("WATCH_NUM".equals(type)) {
                        int count = obj.optInt("num");
                        ((TextView) gameFragment.getView().findViewById(R.id.watchers_count)).setText(Integer.toString(count));
                    } else if ("MESSAGED".equals(type)) {
                        String name = obj.optString("name");
                        // Messages from the board's own player, and blacklisted names, are not
                        // shown.
                        if (!name.equals(gameFragment.gameController.getUser().getName())
                                && !BlacklistFragment.isBlacklisted(gameFragment.getActivity(), name)) {
                            gameFragment.appendMessage(obj.optString("name") + ": " + obj.optString("message"));
                        }
                    } else {
                        // Every type other than WATCH_NUM and MESSAGED falls through to the
                        // watcher-list refresh. BYED first appends a leave notice, using the
                        // PC-trouble text when down is true. A BYED message without down or name
                        // is dropped entirely, and a message without a names array returns before
                        // the list changes.
                        if ("BYED".equals(type)) {
                            StringBuilder message;
                            int suffixId;
                            try {
                                boolean down = obj.getBoolean("down");
                                message = new StringBuilder(obj.getString("name"));
                                suffixId = down ? R.string.SanLeftByPcTrouble : R.string.SanLeftOnThisGame;
                            } catch (JSONException e) {
                                return;
                            }
                            gameFragment.appendMessage(message.append(gameFragment.getString(suffixId)).toString());
                        }
                        JSONArray names;
                        try {
                            names = obj.getJSONArray("names");
                        } catch (JSONException e) {
                            return;
                        }
                        View view = gameFragment.getView();
                        StringBuilder sb = new StringBuilder();
                        // Names are joined with newlines and no trailing one; for example,
                        // ["a","b"] gives "a\nb" with a count of 2. An empty array still appends
                        // optString(0), which is "", so the list is blanked and the count becomes
                        // 0.
                        int length = names.length();
                        int i = 0;
                        while (true) {
                            sb.append(names.optString(i));
                            if (++i >= length) {
                                break;
                            }
                            sb.append("\n");
                        }
                        ((TextView) view.findViewById(R.id.watchers_count)).setText(Integer.toString(length));
                        ((TextView) view.findViewById(R.id.watchers)).setText(sb.toString());
                    }
                }
                return;
            }
            case 2: {
                String type = obj.optString("cmd");
                UserSearchFragment searchFragment = (UserSearchFragment) target;
                // Earlier results are removed from the container for every reply, before its type
                // is checked.
                while (searchFragment.resultContainer.getChildCount() > 0) {
                    searchFragment.resultContainer.removeViewAt(0);
                }
                if (type.equals("NAMES")) {
                    JSONArray names = obj.optJSONArray("names");
                    searchFragment.adapter.clear();
                    // With no query every name matches; otherwise the escaped query is wrapped to
                    // match names that contain it, ignoring case.
                    String regex = ".*";
                    if (searchFragment.query != null) {
                        StringBuilder regexBuilder = new StringBuilder(".*");
                        String text = searchFragment.query;
                        StringBuilder escaped = null;
                        boolean unchanged = true;
                        // escape regex metacharacters, walking backwards so insert positions stay valid
                        for (int i = text.length() - 1; i >= 0; i--) {
                            char ch = text.charAt(i);
                            for (int j = 13; j >= 0; j--) {
                                if (ch == "|$^\\?+*.}{)(][".charAt(j)) {
                                    if (unchanged) {
                                        escaped = new StringBuilder(text);
                                        unchanged = false;
                                    }
                                    escaped.insert(i, "\\");
                                    break;
                                }
                            }
                        }
                        regex = regexBuilder.append(unchanged ? text : escaped.toString()).append(".*").toString();
                    }
                    Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                    for (int i = 0; i < names.length(); i++) {
                        String name = names.optString(i);
                        // matches() must cover the whole name, which is why the pattern has .* at
                        // both ends.
                        if (pattern.matcher(name).matches()) {
                            searchFragment.adapter.add(name);
                        }
                    }
                    UiHelper.hideKeyboard(searchFragment.resultContainer);
                    TextView view = new TextView(searchFragment.getActivity());
                    // The summary line shows the raw query and the number of names that matched.
                    view.setText(searchFragment.getString(R.string.UserNameSearchResultText, searchFragment.query,
                            Integer.valueOf(searchFragment.adapter.getCount())));
                    view.setGravity(Gravity.CENTER_HORIZONTAL);
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    searchFragment.resultContainer.addView(view);
                    ProgressDialogFragment.dismissProgress(searchFragment.getChildFragmentManager());
                    names.length();
                    searchFragment.adapter.getCount();
                } else if (type.equals("USER")) {
                    // The progress is dismissed first; a user object that cannot be read is
                    // logged, and no row is added.
                    ProgressDialogFragment.dismissProgress(searchFragment.getChildFragmentManager());
                    MatchStatus user;
                    try {
                        user = new MatchStatus(obj.getJSONObject("user"));
                    } catch (Exception e) {
                        androidx.core.view.accessibility.d_2.e(e);
                        user = null;
                    }
                    if (user != null) {
                        View view = View.inflate(searchFragment.getActivity(), R.layout.player_searched, null);
                        searchFragment.resultContainer.addView(view);
                        Bundle args = searchFragment.getArguments();
                        String myName = args.getString("MY_NAME");
                        // The row is bound using the viewer's own name and MY_MEIJIN from the
                        // arguments, together with the app's saved list for that name.
                        GameFormatter.bindUserView(searchFragment.getActivity(), view, user, false, myName, args.getInt("MY_MEIJIN"),
                                Lanrinia24App.getInstance().getSavedList(myName));
                    }
                }
                return;
            }
            default: {
                WatchPageFragment watchPageFragment = (WatchPageFragment) target;
                int gameId = watchPageFragment.getGameId();
                if (gameId == obj.optInt("gid")) {
                    String type = obj.optString("cmd");
                    if ("MOVED".equals(type)) {
                        // The move number is the first comma-separated field of move. If it is not
                        // exactly one past the recorded count (for example, move 12 after 10
                        // recorded moves), the board is reset, WATCH is resent with the watch flag
                        // false, and an update notice is shown. A WatchCommandTask for the game
                        // then runs after 3 seconds, and this handler unregisters; the page's
                        // watch listener is registered before the command is sent.
                        int moveNumber = Integer.valueOf(obj.optString("move").split(",")[0]);
                        if (watchPageFragment.gameController.getGame().getMoveCount() + 1 != moveNumber) {
                            watchPageFragment.getGameView().resetBoardState();
                            Lanrinia24App app = Lanrinia24App.getInstance();
                            app.addLoginListener(watchPageFragment.watchResultListener);
                            app.sendCommand("cmd", "WATCH", "watch", Boolean.FALSE, "gid",
                                    watchPageFragment.gameController.getGame().getGid());
                            ProgressDialogFragment.showMessage(watchPageFragment.getChildFragmentManager(),
                                    watchPageFragment.getString(R.string.WatchUpdate));
                            new Handler().postDelayed(new WatchCommandTask(gameId), 3000L);
                            app.removeLoginListener(this);
                        } else {
                            // The move is in sequence, so it is applied, the remaining time is set
                            // to 0, and the views and board are refreshed.
                            watchPageFragment.gameController.receiveMove(obj.optString("move"));
                            watchPageFragment.setRemainingTime(0);
                            watchPageFragment.updateViews();
                            watchPageFragment.gameController.refreshBoard();
                        }
                    } else if ("END_GAME".equals(type)) {
                        // END_GAME records the reason and the server's time value, then shows the
                        // result row.
                        watchPageFragment.gameController.receiveEnd(obj.optString("reason"));
                        watchPageFragment.setRemainingTime(obj.optInt("time"));
                        watchPageFragment.showResultRow();
                        // a finished (not suspended) game is kept in the saved records as watched (type 1)
                        if (!"S".equals(watchPageFragment.gameController.getGame().getResultColor()))
                            watchPageFragment.saveRecord(1);
                        // When the boolean preference AtWt is set, an AutoTourFragment is added to
                        // the page's child fragments. It carries the next-tour message and uses
                        // the activity intent's idx as its list index, or 0 when idx is absent.
                        // commitAllowingStateLoss lets the commit proceed even after the state has
                        // been saved.
                        if (Lanrinia24App.getInstance().getBoolPref("AtWt")) {
                            FragmentManager manager = watchPageFragment.getChildFragmentManager();
                            String msg = watchPageFragment.getString(R.string.AutoTourNext);
                            int idx = watchPageFragment.getActivity().getIntent().getIntExtra("idx", 0);
                            Bundle args = new Bundle();
                            args.putInt("ID", AutoTourFragment.REQUEST_ID);
                            args.putString("MESSAGE", msg);
                            args.putInt("LIST_INDEX", idx);
                            args.putBoolean("CANCELABLE", false);
                            AutoTourFragment tourFragment = new AutoTourFragment();
                            tourFragment.setArguments(args);
                            try {
                                FragmentTransaction transaction = manager.beginTransaction();
                                transaction.add(tourFragment, "ContinuousWatchFragment");
                                transaction.commitAllowingStateLoss();
                            } catch (IllegalStateException e) {
                                // the dialog is skipped when the transaction cannot run
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
