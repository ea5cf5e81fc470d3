/*
 * Runs the player's side of a live shogi match on top of GameFragment. onCreateView builds the
 * buttons, locks the board and creates the GameController that most methods here read.
 * onActivityCreated then shows the start or resume greeting, unlocks the board and starts
 * listening for moves and chat. Server messages arrive through listener objects held in fields,
 * each registered with the app only in the phase where it matters, while onChoiceChanged acts on
 * the event id that each dialog was shown with. The state shared across these paths is drawStage
 * for the draw (jishogi) exchange, paused, byeSent for the once-only BYE command, and
 * resumeWaiting and closeRequested for resuming or leaving a suspended game.
 */
package jp.brilavia.shogi24.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;
import java.util.Locale;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.games.GameController;
import app.net.LoginResultListener;
import app.render.KifuRecord;
import app.lanrinia.MatchStatus;
import app.render.StandPosition;
import app.ui.MultiChoiceListener;
import app.ui.UiHelper;

import org.json.JSONObject;

/**
 * Game screen for a live match. It registers server-message listeners for moves, draws, suspension
 * and resume, and removes every one of them in onDestroyView().
 */
public class PlayPageFragment extends GameFragment implements MultiChoiceListener {

    static final androidx.core.view.accessibility.d_2 log = new androidx.core.view.accessibility.d_2(PlayPageFragment.class);

    MatchStatus rechallengeUser;

    /**
     * proposeDraw sets 1, acceptDraw and showDrawAccepted set 2, and onCreateView resets it to 0.
     * Stage 1 or more stops a second automatic (sennichite) proposal, and stage 2 stops a second
     * acceptance dialog.
     */
    protected int drawStage; // 0:none 1:propose 2:accept
    /**
     * Set only by onGamePaused and cleared in onCreateView. While it is true, a SUSPEND end of
     * game becomes an automatic draw proposal instead of the suspension flow.
     */
    protected boolean paused;

    /**
     * Lets sendBye send BYE at most once. resetByeState clears it, and onDisconnected sets it so
     * that no BYE goes out on a dropped connection.
     */
    private boolean byeSent;
    /**
     * Set by showResumeWaitDialog. While it is set, onLoungeResult re-registers in the user's room
     * with wait code "R!" instead of taking any other path.
     */
    boolean resumeWaiting;
    /**
     * Set by the back-press paths and by dialog 14. onLoungeResult closes the page only when it is
     * set and no earlier branch has returned.
     */
    boolean closeRequested;

    /**
     * Added only when the player confirms dialog 50 in onChoiceChanged.
     */
    private final LoginResultListener registrationResultHandler = new PlayResponseCallback(
            this, new String[] { "REGISTRATION_RESULT" }, 1
    );

    final LoginResultListener userHandler = new PlayMessageHandler(
            this, new String[] { "USER" }, 0
    );

    // 認証結果を処理する
    private final LoginResultListener loginResultHandler = new PlayPageResponseHandler(
            this, new String[] { "LOGIN_RESULT", "USER" }, 0
    );

    /**
     * Registered in onActivityCreated, which runs after onCreateView has built the controller, and
     * removed in onDestroyView.
     */
    private final LoginResultListener moveHandler = new PlayResponseCallback(
            this, new String[] { "MOVED", "END_GAME", "START_GAME", "BYED" }, 2
    ); // 指し手などを処理する

    // chat from the opponent and watchers (the watch page registers the same handler with more commands)
    private final LoginResultListener chatHandler = new WatchCommandHandler(this, new String[] { "MESSAGED" }, 1);

    /**
     * Added through addDrawedHandler in three places: view creation, a suspension with a pending
     * resume, and showSuspendedState. It is removed when a game ends without suspension and in
     * onDestroyView.
     */
    private final LoginResultListener drawedHandler = new PlayMessageHandler(
            this, new String[] { "DRAWED" }, 1
    );

    /**
     * Removed once the player answers the draw confirmation (case 6), as well as in onDestroyView.
     */
    final LoginResultListener drawCanceledHandler = new PlayPageResponseHandler(
            this, new String[] { "DRAW_CANCELED" }, 1
    );

    /**
     * Added by proposeDraw and onGameStopped. It is removed in case 6, by
     * removeDrawConfirmationHandler and in onDestroyView.
     */
    private final LoginResultListener drawConfirmationHandler = new PlayResponseCallback(
            this, new String[] { "DRAW_CONFIRMATION" }, 3
    );

    /**
     * Added each time sendBye actually sends BYE.
     */
    final LoginResultListener regiResumedHandler = new PlayMessageHandler(
            this, new String[] { "REGI_RESUMED_BICCRI" }, 2
    );

    /**
     * Added on every call to onLoungeResult, before it chooses how to register.
     */
    private final LoginResultListener lobbyRegistrationHandler = new PlayPageResponseHandler(
            this, new String[] { "REGISTRATION_RESULT" }, 2
    );

    /**
     * Registered at view creation, before the move listener that onActivityCreated adds.
     */
    private final LoginResultListener forceDrawHandler = new PlayResponseCallback(
            this, new String[] { "FORCE_DRAWED" }, 0
    );

    final void removeDrawedHandler() {
        log.getClass();
        androidx.core.view.accessibility.d_2.d();
        Lanrinia24App app = Lanrinia24App.getInstance();
        app.removeLoginListener(drawedHandler);
    }


    /**
     * Handles an END_GAME response and returns true when the reason contains SUSPEND. A reason
     * containing both SUSPEND and CLOSE takes the suspension path and shows the window-close
     * message. A finished game shows a win, draw or loss dialog (event 3, 16 or 4), and
     * onChoiceChanged answers all three with a thank-you chat. While disconnected, a suspension
     * changes nothing here beyond the record and the unlocked board.
     */
    public final boolean handleGameEnd(JSONObject response) {
        log.getClass();

        unlock();

        String reason = response.optString("reason");
        KifuRecord game = gameController.getGame();

        game.parseResult(reason);

        boolean suspended = reason.contains("SUSPEND");
        if (!suspended) {
            removeDrawedHandler();

            setRemainingTime(response.optInt("time")); // 残り時間

            // true here means this player won, since that branch shows YouWin.
            if (gameController.onGameEnd(reason)) {
                showStatus(getString(R.string.YouWin));

                showMessageDialog(3, R.string.EndPlay, R.string.YouWinAndGreeting, true);

                if (AsoPromptDialogFragment.isPromptDue()) {
                    Lanrinia24App.getInstance().putBoolPref("ASW", true);
                }
            } else {
                gameController.getClass();
                if (GameController.isDrawResult(reason)) {
                    showMessageDialog(16, R.string.EndPlay, R.string.DrawAndGreeting, true);
                } else {
                    showMessageDialog(4, R.string.EndPlay, R.string.YouLoseAndGreeting, true);
                }
            }
            // For "M" games the opponent's name, lower-cased as the fetched list holds it, is
            // appended to the list saved under the player's own name, then the list is sorted. A
            // name already in the list is not saved again.
            if ("M".equals(game.getRoom())) { // 最近一緒に指した人に登録
                String senteName = game.getBlackName();
                String goteName = game.getWhiteName();

                // Own name is the black name when moving first, otherwise the white name. For
                // example, a saved list ["abe","kato"] and opponent "Mori" gives "mori", so
                // ["abe","kato","mori"] is saved. Opponent "Kato" is found by binarySearch and
                // nothing is saved. An empty list yields a one-name list. binarySearch on the old
                // list needs it sorted, which holds when it was written here.
                if (gameController.isPlayerFirst()) { // 自分が先手
                    Lanrinia24App app = Lanrinia24App.getInstance();

                    String[] names = app.getSavedList(senteName);
                    String opponent = goteName.toLowerCase(Locale.US);
                    String[] newNames = new String[names.length + 1];
                    System.arraycopy(names, 0, newNames, 0, names.length);
                    newNames[newNames.length - 1] = opponent;
                    Arrays.sort(newNames);
                    if (Arrays.binarySearch(names, opponent) < 0)
                        app.saveList(newNames, senteName);
                } else { // 自分が後手
                    Lanrinia24App app = Lanrinia24App.getInstance();

                    String[] names = app.getSavedList(goteName);
                    String opponent = senteName.toLowerCase(Locale.US);
                    String[] newNames = new String[names.length + 1];
                    System.arraycopy(names, 0, newNames, 0, names.length);
                    newNames[newNames.length - 1] = opponent;
                    Arrays.sort(newNames);
                    if (Arrays.binarySearch(names, opponent) < 0)
                        app.saveList(newNames, goteName);
                }
            }

            Lanrinia24App.getInstance().getGameManager().clearState();
            Lanrinia24App app = Lanrinia24App.getInstance();
            // The APN count moves only for non-guest sessions outside normal mode and when the
            // rating dialog is due. For example, 30 becomes 31, and 31 stays as it is.
            if (!app.isGuest() && !app.isNormalMode() && RatingDialogFragment.shouldShowRatingDialog()) {
                // "APN" カウンターは 31 で止まる
                int count = app.getIntPrefOrDefault("APN", 0);
                if (count <= 30) {
                    app.putIntPref("APN", count + 1);
                }
            }
        } else if (Lanrinia24App.getInstance().isConnected()) { // not in the reconnect loop (mode 2 is the whole logged-in session)
            // Turns the suspension into an automatic sennichite draw proposal, shown as event 30.
            if (paused) {
                proposeDraw(true);
            } else {
                Lanrinia24App app = Lanrinia24App.getInstance();
                // A resume is marked as pending unless no move was played (the suspension counts
                // as one entry, so the count is 1), or unless one move was played (2) and it is the
                // opponent's turn.
                if (gameController.getGame().getMoveCount() != 1
                        && (gameController.isMyTurn() || gameController.getGame().getMoveCount() != 2)) {
                    addDrawedHandler();
                    app.getGameManager().setPendingResume(true);
                } else {
                    app.getGameManager().setPendingResume(false);
                }

                // ゲーム中断
                gameController.pause();
                View v = getView();
                GameFragment.updateButtons(v);

                // Stays null when the reason has none of the four markers. In that case the status
                // gets null and no dialog appears.
                String message = null;

                if (reason.contains("BUTTON")) {
                    message = getString(R.string.SuspendedBySuspendButton);
                } else if (reason.contains("CLOSE")) {
                    message = getString(R.string.SuspendedByWindowClose);
                } else if (reason.contains("TROUBLE")) {
                    message = getString(R.string.SuspendedForTrouble);
                } else if (reason.contains("RELAY")) {
                    message = getString(R.string.SuspendedForRelay);
                }
                showStatus(message);

                if (message != null) {
                    // Event 31 falls to the default branch of onChoiceChanged, so this dialog only
                    // informs. The EXCLUSIVE_DIALOG tag lets showResumeWaitDialog, case 13 and
                    // acceptDraw dismiss it.
                    OkDialogFragment.showDialog(
                            getChildFragmentManager(),
                            31,
                            message,
                            getString(R.string.Play),
                            true,
                            null,
                            "EXCLUSIVE_DIALOG"
                    );
                }
            }
        }

        return suspended;
    }



    /**
     * 対局が始まった時の処理
     */
    @Override
    public final void onActivityCreated(Bundle bundle) {
        // A current index of 0 means a fresh game. When moving first, an even game (HIRATE) gets
        // the sente greeting and a handicap game gets the uwate one. A game that already has moves
        // gets the resume text. Event 1 makes onChoiceChanged send a greeting chat.
        super.onActivityCreated(bundle);

        // 対局メッセージ
        if (gameController.getCurrentIndex() == 0) {
            showMessageDialog(
                    1,
                    R.string.StartPlay,
                    gameController.isMyTurn() ?
                            ("HIRATE".equals(gameController.getGame().getHandicap()) ? R.string.StartPlayBySenteAndGreeting : R.string.StartPlayByUwateAndGreeting) :
                            R.string.ItStartsByMoveOfOpponent,
                    true
            );
        } else { // with moves
            showMessageDialog(
                    1,
                    R.string.PlayResume,
                    gameController.isMyTurn() ? R.string.YouMoveThenRestarted : R.string.OpponentMovesThenRestarted, // だれの指し手でゲーム再開
                    true
            );
        }

        // Must come after onCreateView's lock, because this is what unlocks the board and enables
        // the draw button.
        resetByeState();

        Lanrinia24App app = Lanrinia24App.getInstance();
        app.addLoginListener(moveHandler);
        app.addLoginListener(chatHandler);
        app.notifyWaiter();
    }

    /**
     * sennichiteComplete marks the automatic proposal. It is dropped if a draw is already proposed
     * or accepted, while a manual proposal (false) always goes ahead. A suspended game first gets
     * the suspended layout. The confirmation listener is registered before the dialog appears.
     * onChoiceChanged treats ids 30 and 12 alike: when buttonClicked is true, it asks the
     * controller to cancel and shows a wait message.
     */
    public final void proposeDraw(boolean sennichiteComplete) {
        if (sennichiteComplete && 1 <= drawStage) {
            return;
        }
        drawStage = 1;

        if (gameController.isSuspended()) {
            showSuspendedState();
        }
        gameController.offerDraw();

        log.getClass();
        Lanrinia24App.getInstance().addLoginListener(drawConfirmationHandler);

        String message = getString(R.string.ProposingDraw);
        int eventId;
        if (sennichiteComplete) {
            eventId = 30;
            message = getString(R.string.Sennichite) + "\n" + message;
        } else {
            eventId = 12;
        }
        OkDialogFragment.showDialog(
                getChildFragmentManager(),
                eventId,
                message,
                getString(R.string.Play),
                false,
                getString(R.string.Cancel),
                "EXCLUSIVE_DIALOG"
        );
    }

    /**
     * Clears byeSent so that the next sendBye sends BYE again.
     */
    public final void resetByeState() {
        byeSent = false;
        // The board, locked while the page was built, takes moves from here on.
        unlock();
        // so does the draw (jishogi) button, off while the page was built; nothing else turns it on
        getView().findViewById(R.id.draw).setEnabled(true);
    }

    // disconnection
    @Override
    public final void onDisconnected() {
        Lanrinia24App.getInstance().addLoginListener(loginResultHandler);
        byeSent = true;
        getGameView().resetBoardState();
        unlock();
        showStatus(getString(R.string.Disconnected));
    }

    /**
     * Progress dialog 102 is the resume-wait dialog opened by showResumeWaitDialog.
     */
    public final void disableDrawButton() {
        ProgressDialogFragment.dismissProgressById(
                getChildFragmentManager(),
                102
        );

        View v = getView();
        View button = v.findViewById(R.id.draw);
        button.setEnabled(false);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.play_menu, menu);
    }

    @Override
    public final void onGamePaused() {
        // Set before super so the flag is already in place during the base handling.
        paused = true;
        super.onGamePaused();
    }

    /**
     * Checks run in a fixed order. A pending resume registers with the room code and "R!". Normal
     * mode with guest games left registers with "F" and "W". Outside normal mode, any saved room
     * other than the lounge starts a match. Every other case, including normal mode with no guest
     * games left, reaches the closeRequested check.
     */
    public final void onLoungeResult(Lanrinia24App app) {
        app.addLoginListener(lobbyRegistrationHandler);

        if (resumeWaiting) {
            log.getClass();

            String room = gameController.getUser().getRoomCode();

            app.registerForMatch(room, "R!");
            return;
        }
        if (app.isNormalMode()) {
            if (0 < app.getRemainingGuestGames()) {
                app.registerForMatch("F", "W");
                return;
            }
        } else if (!getString(R.string.CmdLounge).equals(app.getSavedRoom())) {
            app.startMatch();
            return;
        }
        if (closeRequested) {
            close();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.play_page, container, false);

        findGameView(v).setStandPosition(StandPosition.VERTICAL, true); // manage orientation

        // 投了
        v.findViewById(R.id.resign).setOnClickListener(new PlayPageClickListener(this, 0));

        v.findViewById(R.id.suspend).setOnClickListener(new ActionClickListener(9, this));

        // 持将棋
        View drawButton = v.findViewById(R.id.draw);
        drawButton.setOnClickListener(new FragmentClickListener(10, this));

        View gameMenuButton = v.findViewById(R.id.back);
        gameMenuButton.setOnClickListener(new PlayPageClickListener(this, 1));
        gameMenuButton.setClickable(true);
        // Hidden until showSuspendedState swaps it in for the resign button.
        gameMenuButton.setVisibility(View.GONE);
        // board buttons, move list and chat window
        initViews(v);
        // Reset for each new view, because the fragment instance can outlive a view.
        paused = false;
        drawStage = 0;
        // Stays disabled until resetByeState enables it once the game starts.
        drawButton.setEnabled(false);

        // The board stays locked until the game starts (resetByeState) unlocks it.
        lock();

        Lanrinia24App app = Lanrinia24App.getInstance();
        app.addLoginListener(forceDrawHandler);
        addDrawedHandler();

        resumeWaiting = false;

        // Built from the activity's intent extras and stored in the inherited field. Anything that
        // reads gameController, such as isSuspendDisabled below, must run after this.
        GameController controller = new GameController(
                this,
                findGameView(v),
                getActivity().getIntent().getExtras(),
                false
        );
        gameController = controller;
        closeRequested = false;

        if (isSuspendDisabled()) {
            v.findViewById(R.id.suspend).setEnabled(false);
        }

        return v;
    }

    private void addDrawedHandler() {
        log.getClass();
        androidx.core.view.accessibility.d_2.d();

        Lanrinia24App app = Lanrinia24App.getInstance();

        app.addLoginListener(drawedHandler);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        Lanrinia24App app = Lanrinia24App.getInstance();

        app.removeLoginListener(moveHandler);
        app.removeLoginListener(chatHandler);
        app.removeLoginListener(regiResumedHandler);
        app.removeLoginListener(lobbyRegistrationHandler);
        // Uses the same removal as a normal game end.
        removeDrawedHandler();
        app.removeLoginListener(drawCanceledHandler);
        log.getClass();
        Lanrinia24App.getInstance().removeLoginListener(drawConfirmationHandler);
        app.removeLoginListener(forceDrawHandler);

        log.getClass();
        app.removeLoginListener(loginResultHandler);
        app.removeLoginListener(registrationResultHandler);
        app.removeLoginListener(userHandler);
    }

    /**
     * Opens at most one wait per resumeWaiting cycle. The exclusive dialog goes first, then
     * progress dialog 102 (closed by disableDrawButton or dismissPrepareDialog) appears. BYE goes
     * out without closing, which also registers the REGI_RESUMED listener.
     */
    private void showResumeWaitDialog() {
        log.getClass();
        UiHelper.dismissByTag(getChildFragmentManager(), "EXCLUSIVE_DIALOG");

        if (resumeWaiting) { // 待ち状態に入っている
            return;
        }
        resumeWaiting = true;
        String title = getString(R.string.PrepareResumeWait);
        ProgressDialogFragment.showProgressById(
                getChildFragmentManager(),
                title,
                true,
                102
        );
        sendBye(false);
    }

    /**
     * The tag lookup keeps a single SuspendDialogFragment. Its ID 13 is the number onChoiceChanged
     * handles by dismissing the resume dialogs.
     */
    private void showResumeTimerDialog() {
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag("ResumeTimerDialogFragment");
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("ID", 13);
            SuspendDialogFragment dialog = new SuspendDialogFragment();
            dialog.setArguments(bundle);
            ProgressDialogFragment.showDialog(
                    manager,
                    dialog,
                    "ResumeTimerDialogFragment"
            );
        }
    }

    /**
     * A cancelled game, or one that can be neither resumed nor continued, only sends BYE. A
     * playing game in a room without suspension sends BYE and pauses; in room "M", for example,
     * isSuspendDisabled is true. Otherwise a playing or resumable game gets the resume timer
     * dialog.
     */
    static void checkResumeState(PlayPageFragment self) {
        self.getClass();
        if (Lanrinia24App.getInstance().getGameManager().isCancelled()) {
            self.sendBye(false);
        } else if (self.gameController.isPlaying()) {
            if (self.isSuspendDisabled()) {
                self.sendBye(false);
                self.gameController.pause();
            } else {
                self.showResumeTimerDialog();
            }
        } else if (Lanrinia24App.getInstance().getGameManager().isResumable()) {
            if (self.isSuspendDisabled()) {
                self.sendBye(false);
            } else {
                self.showResumeTimerDialog();
            }
        } else {
            self.sendBye(false);
        }
    }

    static void showPlayDialog(PlayPageFragment self, int eventId, int messageId) {
        OkDialogFragment.show(
                self.getChildFragmentManager(),
                eventId,
                self.getString(messageId),
                self.getString(R.string.Play),
                true
        );
    }

    static void removeDrawConfirmationHandler(PlayPageFragment self) {
        self.getClass();
        log.getClass();
        Lanrinia24App.getInstance().removeLoginListener(self.drawConfirmationHandler);
    }

    /**
     * Works like acceptDraw, but neither dismisses a dialog nor answers the server. Event 7 makes
     * onChoiceChanged disable the draw button and finish by draw.
     */
    static void showDrawAccepted(PlayPageFragment self) {
        if (2 <= self.drawStage) {
            log.getClass();
        } else {
            self.drawStage = 2;
            OkDialogFragment.show(
                    self.getChildFragmentManager(),
                    7,
                    self.getString(R.string.AllRight),
                    self.getString(R.string.NDraw),
                    true
            );
        }
    }

    static void dismissPrepareDialog(PlayPageFragment self) {
        ProgressDialogFragment.dismissProgressById(self.getChildFragmentManager(), 102);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {

        MenuItem playMenu_mailKifu = menu.findItem(R.id.play_menu_mailKifu);
        if (playMenu_mailKifu != null) {
            // Mailing the record is allowed only once play has stopped.
            playMenu_mailKifu.setEnabled(!gameController.isPlaying());
        }

    }

    /**
     * Every path returns true, so back never falls through to default handling and the page leaves
     * only through close(). A game in play swallows the press. A finished countdown closes at
     * once. Rooms without suspension, and games that cannot be resumed, mark closeRequested and
     * send BYE, which closes directly if BYE was already sent. Otherwise one
     * ResumeCloseDialogFragment with ID 14 asks the player.
     */
    @Override
    public final boolean handleBackPressed() {

        if (super.handleBackPressed()) {
            return true;
        }
        if (gameController.isPlaying()) {
            log.getClass();
            return true;
        }
        if (Lanrinia24App.getInstance().getGameManager().isCountdownFinished()) {
            close();
            log.getClass();
            return true;
        }

        if (isSuspendDisabled()) {
            closeRequested = true;
            sendBye(true);
            log.getClass();

            return true;
        }

        if (!Lanrinia24App.getInstance().getGameManager().isResumable()) {
            closeRequested = true;
            sendBye(true);

            log.getClass();
            return true;
        }
        FragmentManager manager = getChildFragmentManager();
        Fragment fragment = manager.findFragmentByTag("ResumeCloseDialogFragment");
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putInt("ID", 14);
            ResumeCloseDialogFragment dialog = new ResumeCloseDialogFragment();
            dialog.setArguments(bundle);
            ProgressDialogFragment.showDialog(
                    manager,
                    dialog,
                    "ResumeCloseDialogFragment"
            );
            log.getClass();
            return true;
        }
        log.getClass();

        return true;
    }

    @Override
    public final void onGameStopped() {
        log.getClass();
        Lanrinia24App app = Lanrinia24App.getInstance();
        app.addLoginListener(drawConfirmationHandler);
        super.onGameStopped();
    }

    /**
     * eventType is the id that each dialog here was shown with, and buttonClicked picks the
     * branch.
     */
    @Override
    public final void onChoiceChanged(int eventType, DialogInterface dialog, boolean buttonClicked) {
        switch (eventType) {
            case 1:
                if (buttonClicked) {
                    sendChat(getString(R.string.ExMeet));
                }
                break;
            case 2:
                if (buttonClicked) {
                    gameController.resign();
                    sendChat(getString(R.string.IResigned));
                    showStatus(getString(R.string.YouLose));
                }
                break;

            case 3:
            case 4:
            case 16:
                if (buttonClicked) {
                    sendChat(getString(R.string.ExThank));
                }
                break;

            case 5: // 持将棋申込
                if (buttonClicked) {
                    proposeDraw(false);
                }
                break;

            case 6: // 持将棋確認応答 (対戦者)
                // Stops listening for cancel and confirmation before answering. An accepted draw
                // also clears the game manager's state, which case 7 does not.
                Lanrinia24App app = Lanrinia24App.getInstance();
                app.removeLoginListener(drawCanceledHandler);

                log.getClass();
                Lanrinia24App.getInstance().removeLoginListener(drawConfirmationHandler);

                gameController.respondDraw(buttonClicked);
                if (buttonClicked) { // allowed
                    View v = getView();
                    View button = v.findViewById(R.id.draw);
                    button.setEnabled(false);
                    finishByDraw();
                    app.getGameManager().clearState();
                }
                break;

            case 7: // 持将棋確認応答
                View v = getView();
                View button = v.findViewById(R.id.draw);
                button.setEnabled(false);
                finishByDraw();
                break;

            case 10:
            case 11:
                if (buttonClicked) {
                    gameController.suspend();
                    showSuspendedState();
                }
                break;

            case 12: // 持将棋申込結果
            case 30:
                log.getClass();
                if (buttonClicked) {
                    gameController.cancelDraw();
                    ProgressDialogFragment.showMessage(
                            getChildFragmentManager(),
                            getString(R.string.PleaseWaitToCancel)
                    );
                }
                break;

            case 13:
                // All three resume-related dialogs are closed whichever button was used.
                UiHelper.dismissByTag(getChildFragmentManager(), "EXCLUSIVE_DIALOG");
                UiHelper.dismissByTag(getChildFragmentManager(), "ResumeCloseDialogFragment");
                UiHelper.dismissByTag(getChildFragmentManager(), "ResumeTimerDialogFragment");
                if (buttonClicked) {
                    showResumeWaitDialog();
                }
                break;

            case 14:
                // Confirming waits for a resume with closeRequested set. Declining clears the
                // state, sends BYE and closes.
                if (buttonClicked) {
                    closeRequested = true;
                    showResumeWaitDialog();
                } else {
                    Lanrinia24App.getInstance().getGameManager().clearState();
                    sendBye(false);
                    close();
                }
                break;


            case 20:
                if (buttonClicked) {
                    gameController.confirmPendingMove();
                } else {
                    getGameView().clearSelection();
                    getGameView().invalidate();
                }
                break;

            case 50: {
                // Registration is sent either way, but the REGISTRATION_RESULT listener is added
                // only when confirmed.
                Lanrinia24App application = Lanrinia24App.getInstance();
                if (buttonClicked) {
                    log.getClass();
                    application.addLoginListener(registrationResultHandler);
                }
                MatchStatus user = gameController.getUser();
                application.registerForMatch(user.getRoomCode(), user.getWaitCode());
                break;
            }

            default:
                break;
        }
    }

    /**
     * The first call sends BYE and starts listening for REGI_RESUMED. Later calls send nothing,
     * and with prepareResume true they close the page.
     */
    public final void sendBye(boolean prepareResume) {
        log.getClass();
        Lanrinia24App app = Lanrinia24App.getInstance();
        if (!byeSent) {
            app.addLoginListener(regiResumedHandler);
            app.sendCommand("cmd", "BYE");
            byeSent = true;
        } else if (prepareResume) {
            close();
        }
    }

    /**
     * Re-adds the DRAWED listener, resets the board and clears the game manager's state, then
     * swaps the resign button for the back button.
     */
    public final void showSuspendedState() {
        addDrawedHandler();
        getGameView().resetBoardState();

        Lanrinia24App.getInstance().getGameManager().clearState();

        View v = getView();
        v.findViewById(R.id.resign).setVisibility(View.GONE);
        v.findViewById(R.id.back).setVisibility(View.VISIBLE);

        GameFragment
                .updateButtons(v);

        showStatus("### " + getString(R.string.Suspend));
    }

    /**
     * The acceptance dialog (event 7) appears once per game, but respondDraw(true) is sent on
     * every call, even at stage 2.
     */
    public final void acceptDraw() {
        log.getClass();
        UiHelper.dismissByTag(getChildFragmentManager(), "EXCLUSIVE_DIALOG");
        if (2 <= drawStage) {
            log.getClass();
        } else {
            drawStage = 2;
            OkDialogFragment.show(
                    getChildFragmentManager(),
                    7,
                    getString(R.string.AllRight),
                    getString(R.string.NDraw),
                    true
            );
        }
        gameController.respondDraw(true);
    }

    @Override
    public final void waitForLogin() {
        Lanrinia24App.getInstance().addLoginListener(loginResultHandler);
    }

    /**
     * Sennichite found on this side: the game pauses and the automatic draw proposal is posted.
     */
    @Override
    public final void showForcedDraw() {
        super.showForcedDraw();
        getActivity().runOnUiThread(new PageActionRunnable(0, this));
    }

    /** Suspending is offered only in the F, R and T rooms (the rooms the suspend button prompts in). */
    final boolean isSuspendDisabled() {
        // For example, room "M" gives true and room "R" gives false.
        String room = gameController.getUser().getRoomCode();
        return !"F".equals(room) && !"R".equals(room) && !"T".equals(room);
    }

    /**
     * After END_GAME: a finished game is saved to the local records as played (type 2); the
     * buttons and menu follow the stopped game either way.
     */
    final void showGameEnd(boolean suspended) {
        if (!suspended) {
            saveRecord(2);
        }
        onGameStopped();
    }
}
