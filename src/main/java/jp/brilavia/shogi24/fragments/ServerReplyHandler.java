/*
 * Handles one server reply for one of several screens, with the mode given at construction
 * choosing both the branch of onResponse and the fragment type target is cast to. Mode 0 serves an
 * AutoTourFragment waiting for a watch reply, 1 an EntryFragment login, 2 a LoginPageFragment
 * login, and 3 a VictoryDialogFragment judgement request. Any other mode serves a
 * WatchPageFragment that is reconnecting. Modes 0 to 3 each unregister the handler from the app's
 * login listeners when a reply arrives, while the default mode does so only after a successful
 * LOGIN_RESULT. A target of the wrong type fails with a ClassCastException once a reply is
 * handled.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.AccountInfoActivity;
import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.games.ChallengeManager;
import app.net.LoginResultListener;
import app.ui.MultiChoiceListener;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerReplyHandler extends LoginResultListener {
    public final int mode;
    final Fragment target;

    public ServerReplyHandler(Fragment fragment, String[] commands, int mode) {
        super(commands);
        this.mode = mode;
        target = fragment;
    }

    @Override
    public final void onResponse(JSONObject reply) {
        switch (mode) {
            case 0: {
                Lanrinia24App.getInstance().removeLoginListener(this);
                // The parent must be a WatchPageFragment; any exception in the second try,
                // including a failed cast, shows the no-watching message instead.
                AutoTourFragment tourFragment = (AutoTourFragment) target;
                Fragment parent = tourFragment.getParentFragment();
                JSONObject game;
                boolean playing;
                // A reply that lacks either the game object or the playing flag is handled as
                // having nothing to watch.
                try {
                    game = reply.getJSONObject("game");
                    playing = reply.getBoolean("playing");
                } catch (JSONException e) {
                    tourFragment.showNoWatching();
                    return;
                }
                try {
                    ((WatchPageFragment) parent).onWatchReply(game, playing, tourFragment.pendingPlayerName);
                    tourFragment.dismiss();
                } catch (Exception e) {
                    androidx.core.view.accessibility.d_2.e(e);
                    tourFragment.showNoWatching();
                }
                // The pending player name is cleared on both success and failure so it cannot leak
                // into the next watched game.
                tourFragment.pendingPlayerName = null;
                return;
            }
            case 1:
                Lanrinia24App.getInstance().removeLoginListener(this);
                if (reply.optBoolean("result")) {
                    EntryFragment entryFragment = (EntryFragment) target;
                    EntryPageActivity.dismissProgress(entryFragment);
                    // The selected rank indexes block_names in reverse order: rank 0 takes entry 3
                    // and rank 3 takes entry 0, so the rank must lie between 0 and 3 here.
                    int rankId = EntryFragment.getSelectedRank(entryFragment);
                    String[] blockNames = entryFragment.getResources().getStringArray(R.array.block_names);
                    EntryPageActivity.returnLoginResult(entryFragment, reply,
                            blockNames[3 - rankId], Lanrinia24App.getInstance());
                } else {
                    // optString gives "" when ngReason is absent; reasons that match no branch
                    // below are shown in the failure dialog exactly as received.
                    String statusReason = reply.optString("ngReason");
                    if (statusReason.equals("DENY")) {
                        statusReason = ((EntryFragment) target).getString(R.string.AlertLoginFailDeny);
                    } else {
                        // MAXUSERS skips the generic failure dialog and returns early; if the
                        // activity is not an EntryPageActivity, the progress is dismissed and
                        // nothing else is shown.
                        if (statusReason.equals("MAXUSERS")) {
                            EntryFragment entryFragment = (EntryFragment) target;
                            EntryPageActivity.dismissProgress(entryFragment);
                            FragmentActivity activity = entryFragment.getActivity();
                            if (activity instanceof EntryPageActivity) {
                                ((EntryPageActivity) activity).showMaxUsersDialog(entryFragment.userName,
                                        entryFragment.getResources().getStringArray(R.array.rank_names)
                                                [EntryFragment.getSelectedRank(entryFragment)]);
                            }
                            return;
                        }
                        if (statusReason.equals("EXIST")) {
                            statusReason = ((EntryFragment) target).getString(R.string.AlertLoginFailExist);
                        } else if (statusReason.equals("MAINTENANCE")) {
                            statusReason = ((EntryFragment) target).getString(R.string.AlertLoginFailMaintenance);
                        } else if (!statusReason.equals("OLD_VERSION") && statusReason.equals("GUSET_NG")) {
                            statusReason = ((EntryFragment) target).getString(R.string.GuestLoginNgPleaseMailToWebmaster);
                        }
                    }
                    // DENY, EXIST, MAINTENANCE and every unmatched reason end here: the progress
                    // is dismissed and the resulting text is shown in a login-failure dialog.
                    Fragment entryFragment = (EntryFragment) target;
                    EntryPageActivity.dismissProgress(entryFragment);
                    OkDialogFragment.show(entryFragment.getFragmentManager(), -1, statusReason,
                            entryFragment.getString(R.string.LoginFailErr), true);
                }
                return;
            case 2: {
                Lanrinia24App.getInstance().removeLoginListener(this);
                LoginPageFragment loginPageFragment = (LoginPageFragment) target;
                // The progress is dismissed before the result is checked, so it closes on both
                // success and failure.
                EntryPageActivity.dismissProgress(loginPageFragment);
                if (reply.optBoolean("result")) {
                    Lanrinia24App app = Lanrinia24App.getInstance();
                    View view = loginPageFragment.getView();
                    if (view != null) {
                        // The checkbox state is saved only when the fragment still has a view and
                        // the found view really is a CheckBox.
                        View checkBox = view.findViewById(R.id.savingAuth);
                        if (checkBox instanceof CheckBox) {
                            app.putBoolPref("SvAu", ((CheckBox) checkBox).isChecked());
                        }
                    }
                    app.setGuestFlag(2);
                    long penaltyEnd;
                    // The penalty time is read only when the PrLmPl preference is not earlier than
                    // the current time; otherwise penaltyEnd is Long.MIN_VALUE, which fails the
                    // positive check below.
                    if (app.getLongPref("PrLmPl") < System.currentTimeMillis()) {
                        penaltyEnd = Long.MIN_VALUE;
                    } else {
                        penaltyEnd = app.getPenaltyTime();
                    }
                    if (penaltyEnd > 0L) {
                        AccountInfoActivity.formatDate(penaltyEnd);
                    }
                    EntryPageActivity.returnLoginResult(loginPageFragment, reply, null, Lanrinia24App.getInstance());
                } else {
                    // A failed login hands the whole reply back to the login page.
                    loginPageFragment.onLoginResult(reply);
                }
                return;
            }
            case 3: {
                VictoryDialogFragment judgeDialog = (VictoryDialogFragment) target;
                FragmentActivity activity = judgeDialog.getActivity();
                // The activity receives the dialog's ID and resultReceived before the flag can be
                // cleared below.
                if (activity instanceof MultiChoiceListener) {
                    ((MultiChoiceListener) activity).onChoiceChanged(judgeDialog.getArguments().getInt("ID"), null,
                            judgeDialog.resultReceived);
                }
                Lanrinia24App app = Lanrinia24App.getInstance();
                app.removeLoginListener(this);
                judgeDialog.dismiss();
                String reason = reply.optString("ngReason");
                int messageId;
                // Only an OK reason counts as success.
                if ("OK".equals(reason)) {
                    // resultReceived chooses between the victory text and the no-game text, and
                    // the flag is reset so it does not carry into the next request.
                    if (judgeDialog.resultReceived) {
                        judgeDialog.resultReceived = false;
                        messageId = R.string.VictoryJudgeSucceeded;
                    } else {
                        messageId = R.string.NoGameJudgeSucceeded;
                    }
                } else {
                    // Each known failure reason maps to its own text; any other reason, including
                    // a missing one, gets the generic try-another-day message.
                    messageId = "NOTRIGHT".equals(reason) ? R.string.YouHaveNotTheJudgementRight
                            : "MAINTENANCE".equals(reason) ? R.string.InTheMiddleOfDbMaintenance
                            : "NOT_EXIST_GAME".equals(reason) ? R.string.TheGameIsNothing
                            : "DB_ERROR".equals(reason) ? R.string.DbError
                            : R.string.AlthoughIAmSorryPleaseTryOnAnotherDay;
                }
                try {
                    OkDialogFragment.showMessage(judgeDialog.getFragmentManager(),
                            judgeDialog.getString(messageId));
                } catch (IllegalStateException e) {
                    // the message is skipped when it cannot be shown
                }
                // The game manager is reset after every judgement reply, and the challenge button
                // is reset only when the saved room differs from the lounge command string.
                ChallengeManager gameManager = app.getGameManager();
                gameManager.reset();
                if (!app.getString(R.string.CmdLounge).equals(app.getSavedRoom())) {
                    gameManager.resetChallengeButton();
                }
                return;
            }
            default:
                // Replies other than a successful LOGIN_RESULT are ignored and leave this handler
                // registered. On success, the page's watch listener is registered before WATCH is
                // sent for the page's game id, and only then does this handler remove itself.
                if ("LOGIN_RESULT".equals(reply.optString("cmd"))) {
                    if (reply.optBoolean("result")) {
                        Lanrinia24App app = Lanrinia24App.getInstance();
                        WatchPageFragment fragment = (WatchPageFragment) target;
                        app.addLoginListener(fragment.watchResultListener);
                        app.sendCommand("cmd", "WATCH", "watch", Boolean.TRUE, "gid", fragment.getGameId());
                        app.removeLoginListener(this);
                    }
                }
                return;
        }
    }
}
