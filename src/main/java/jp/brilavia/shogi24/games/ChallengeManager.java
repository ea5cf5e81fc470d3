/*
 * Runs the timed wait for a challenge from the expected opponent, then a short countdown once that
 * challenge arrives. start arms a chain of one-second TimeoutTask ticks that counts waitSeconds
 * down from 90. When it reaches zero the manager marks itself denied, then either registers for a
 * new match or, if a challenge is out, first sends CHALLENGE_CANCEL. A matching CHALLENGED message
 * stops that chain and starts a CountdownTask chain from 10; when it reaches zero, state is
 * cleared and the main activity is told. Timers, listeners and flags are shared with the handler
 * classes, and separate lock objects guard the timeout, state, countdown, challenge and tick
 * steps.
 */
package jp.brilavia.shogi24.games;

import android.app.Activity;

import androidx.core.view.accessibility.d_2;
import androidx.fragment.app.FragmentActivity;

import java.util.Timer;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.AbstractGameActivity;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.fragments.ChangeRoomButtonFragment;
import jp.brilavia.shogi24.fragments.OkDialogFragment;

import app.render.KifuRecord;
import app.lanrinia.MatchPanel;
import app.lanrinia.MatchStatus;

import org.json.JSONObject;

/**
 * 管理挑战等待的计时和状态。
 */
public final class ChallengeManager {

  /** 日志输出。 */
  static final d_2 logger = new d_2(ChallengeManager.class);
  
  /** 是否收到对方拒绝邀请的消息。 */
  boolean rejectedByOpponent;
 
  /** 剩余时间。 */
  private int waitSeconds;
  
  /** 是否处于待注册状态。 */
  boolean pending;
  
  /** 剩余时间。 */
  int countdownSeconds;
  
  /** 是否处于暂停状态，该状态表示将要开始。 */
  boolean suspended;
  
  /** 表示登录后要开始的比赛是否必须拒绝的标志。 */
  boolean denied;
  
  /** 表示是否发出了挑战的标志。 */
  boolean challengeSent;
  
  /** 对这些项目的注册响应信息的传送处理器。 */
  private final app.net.LoginResultListener registrationHandler = new ChallengeResponseHandler(this, new String[]{"REGISTRATION_RESULT"}, 0);
  
  /** 来自等待状态的登记回复的接收者。 */
  private final app.net.LoginResultListener registrationWaitHandler = new WaitResponseHandler(this, new String[]{"REGISTRATION_RESULT"}, 0);
  
  /** 取消对应的消息传输处理器。 */
  private final app.net.LoginResultListener challengeCancelHandler = new ChallengeCancelHandler(this, "CHALLENGE_CONFIRMATION");
  
  /** 挑战确认的处理器。 */
  private final app.net.LoginResultListener challengeConfirmHandler = new ChallengeResponseHandler(this, new String[]{"CHALLENGE_CONFIRMATION"}, 1);
  
  /** 来自应征状态的应征回复的接收者。 */
  private final app.net.LoginResultListener challengedHandler = new WaitResponseHandler(this, new String[]{"CHALLENGED"}, 1);
  
  /** 计时器是否正在运行。 */
  private boolean running = true;
  
  /** 超时计时器。 */
  private Timer timeoutTimer = null;
  
  /** 对局信息。 */
  match.ChallengeInfo game = null;
  
  /** 是否处于这样一种状态： 它已经登录，可以发出一个质询。 */
  private boolean connected = false;
  
  /** 比赛屏幕活动对象。 */
  screen.GameScreen host = null;
  
  /** 主要活动对象。 */
  MainActivity activity = null;
  
  /** 最后收到的挑战消息。 */
  JSONObject lastMessage = null;
  
  /** 超时对象的锁。 */
  Object timeoutLock = new Object();
  
  /** 状态锁。 */
  Object stateLock = new Object();

  /** 倒计时计时器的锁。 */
  Object countdownLock = new Object();
  
  /** 挑战状态锁。 */
  Object challengeLock = new Object();
  
  /** 滴答对象的锁。 */
  private Object tickLock = new Object();
  
  /** 倒计时计时器。 */
  Timer countdownTimer = null;

  /** 启动超时计时器。 */
  private void scheduleTimeout(long delayMillis) {
    Lanrinia24App app = Lanrinia24App.getInstance();
    // Adding challengedHandler here means CHALLENGED messages are heard only while a wait timer is
    // armed; cancelTimeout removes it again.
    app.addLoginListener(challengedHandler);
    // A tick while ticking is suspended, and a resume, replace the timer whose tick has run.
    if (timeoutTimer != null) {
      timeoutTimer.cancel();
    }
    timeoutTimer = new Timer();
    TimeoutTask timeoutTask = new TimeoutTask(this);
    // Every call in this class passes 1000, so each wait tick is one second.
    timeoutTimer.schedule(timeoutTask, delayMillis);
  }
  
  /** 启动注册处理。 */
  private void startRegistration(boolean rejected) {
    // Both timer chains are stopped first, so no tick re-arms a wait that has just ended.
    stopAllTimers();
    rejectedByOpponent = rejected;
    // pending makes the type 0 WaitResponseHandler ignore REGISTRATION_RESULT, leaving the reply
    // to registrationHandler, which replaces registrationWaitHandler below.
    pending = true;
    Lanrinia24App app = Lanrinia24App.getInstance();
    app.registerForMatch("L", "W");
    app.addLoginListener(registrationHandler);
    app.removeLoginListener(registrationWaitHandler);
  }
  
  /** 超时值减1的任务。 */
  static void tickWait(ChallengeManager manager) {
    // stateLock is also taken by WaitResponseHandler, so a CHALLENGED message is judged against
    // settled denied and suspended values.
    synchronized (manager.stateLock) {
      // While suspended, the chain ends here with no new timer; resumeTimeout starts it again.
      if (manager.suspended) {
        logger.getClass();
      } else if (!manager.running) {
        logger.getClass();
        manager.scheduleTimeout(1000);
      } else {
        manager.waitSeconds--;
        // Example: starting from 90, the 90th counted tick leaves 0 and ends the wait; paused
        // seconds do not count.
        if (manager.waitSeconds <= 0) {
          synchronized (manager.challengeLock) {
            // denied is set under challengeLock, so sendChallenge either sees it and refuses, or
            // has already set challengeSent and is cancelled here.
            manager.denied = true;
            if (!manager.challengeSent) {
              manager.startRegistration(false);
            } else {
              Lanrinia24App app = Lanrinia24App.getInstance();
              // challengeConfirmHandler receives the CHALLENGE_CONFIRMATION answer; through
              // handleNgReason, an ngReason of CANCEL starts registration, and any other reason
              // starts nothing.
              app.addLoginListener(manager.challengeConfirmHandler);
              app.sendCommand("cmd", "CHALLENGE_CANCEL");
            }
          }
        } else {
          // The timer is replaced directly, not through scheduleTimeout, so challengedHandler is
          // not added again.
          if (manager.timeoutTimer != null) {
            manager.timeoutTimer.cancel();
          }
          manager.timeoutTimer = new Timer();
          TimeoutTask timeoutTask = new TimeoutTask(manager);
          manager.timeoutTimer.schedule(timeoutTask, 1000);
          logger.getClass();
        }
      }
    }
  }

  /** 倒计时减1的任务。 */
  static void tickCountdown(ChallengeManager manager) {
    // The calling CountdownTask already holds countdownLock; cancelCountdown re-enters it, which
    // Java monitors allow.
    synchronized (manager.tickLock) {
      // As in tickWait, a paused tick re-arms the timer without decrementing.
      if (!manager.running) {
        logger.getClass();
        manager.cancelCountdown();
        manager.countdownTimer = new Timer();
        manager.countdownTimer.schedule(new CountdownTask(manager), 1000);
      } else {
        manager.countdownSeconds--;
        logger.getClass();
        // The spent timer is cancelled and nulled before either branch, so the zero branch leaves
        // none and the other branch makes a fresh one.
        manager.cancelCountdown();
        // Example: set to 10 by WaitResponseHandler, the tenth counted tick reaches 0; only an
        // exact 0 ends the countdown.
        if (manager.countdownSeconds == 0) {
          Activity host = (Activity)manager.host;
          RunnableTask task = new RunnableTask(1, manager);
          host.runOnUiThread(task);
          manager.clearState();
          manager.host.refresh();
          MainActivity activity = manager.activity;
          JSONObject lastMessage = manager.lastMessage;
          // resume stays true when no message is stored or its resume field is true; optBoolean
          // returns false for a missing field, so an absent or false field makes it false.
          boolean resume = true;
          if (lastMessage != null && !manager.lastMessage.optBoolean("resume")) {
            resume = false;
          }
          activity.onChallengeDenied(resume);
          manager.stopAllTimers();
        } else {
          manager.countdownTimer = new Timer();
          CountdownTask countdownTask = new CountdownTask(manager);
          manager.countdownTimer.schedule(countdownTask, 1000);
        }
      }
    }
  }

  /**
   * Precondition: game is non-null, which holds from start until clearState drops it.
   */
  public final String getOpponentName() {
    return this.game.getOpponentName();
  }
  
  public final int getWaitSeconds() {
    return this.waitSeconds;
  }
  
  public final Object getTickLock() {
    return this.tickLock;
  }
  
  public final boolean isSuspended() {
    return this.suspended;
  }
  
  /**
   * Also true before any countdown, since the field starts at 0.
   */
  public final boolean isCountdownFinished() {
    return this.countdownSeconds == 0;
  }

  public final boolean isConnected() {
    return this.connected;
  }
  
  /**
   * start uses this to refuse a second start, and TimeoutTask uses it to drop ticks that arrive
   * after a cancel.
   */
  public final boolean isTimeoutScheduled() {
    return this.timeoutTimer != null;
  }
  
  public final boolean hasGame() {
    return this.game != null;
  }
  
  /**
   * Returns false once the wait has run out, so no challenge goes out after denial; otherwise
   * records the challenge and listens for its confirmation.
   */
  public final boolean sendChallenge() {
    synchronized (challengeLock) {
      if (denied) {
        return false;
      }
      challengeSent = true;
      Lanrinia24App app = Lanrinia24App.getInstance();
      app.addLoginListener(challengeCancelHandler);
      return true;
    }
  }
  
  public final void resetChallengeButton() {
    ChangeRoomButtonFragment found = ChangeRoomButtonFragment.findFragment((FragmentActivity)this.host);
    if (found != null) {
      found.refreshRoom();
    }
    Lanrinia24App.getInstance().startMatch();
  }
  
  /**
   * Undoes suspendTicking; both tick methods count again from their next tick.
   */
  public final void enableTicking() {
    running = true;
  }
  
  /**
   * Unlike clearState, leaves game, host and registrationWaitHandler in place.
   */
  public final void reset() {
    ChallengeManager.logger.getClass();
    this.cancelTimeout();
    this.cancelCountdown();
    this.connected = false;
  }
  
  public final void forwardMessage(MatchStatus status, String reason) {
    activity.challengePlayer(status, reason);
  }
  
  public final void setHost(screen.GameScreen gameScreen) {
    host = gameScreen;
  }
  
  public final void setActivity(MainActivity activity) {
    this.activity = activity;
  }
  
  public final void setConnected(boolean value) {
    ChallengeManager.logger.getClass();
    connected = value;
  }
  
  /**
   * Does nothing while a wait timer is armed, or when gameScreen is null; otherwise builds the
   * ChallengeInfo from the given record and panel.
   */
  public final void start(AbstractGameActivity gameScreen, KifuRecord kifuRecord, MatchPanel matchPanel) {
    if (isTimeoutScheduled()) {
      ChallengeManager.logger.getClass();
      return;
    }
    host = gameScreen;
    if (host == null) {
      ChallengeManager.logger.getClass();
      return;
    }
    ChallengeManager.logger.getClass();
    waitSeconds = 90;
    game = new match.ChallengeInfo(kifuRecord, matchPanel);
    scheduleTimeout(1000);
    lastMessage = null;
    // These flags are cleared for each new wait, so values left by an earlier wait do not end or
    // silence this one.
    suspended = false;
    pending = false;
    denied = false;
    Lanrinia24App app = Lanrinia24App.getInstance();
    app.addLoginListener(registrationWaitHandler);
  }

  /**
   * Callers set countdownSeconds first (WaitResponseHandler uses 10); the wait chain is cancelled
   * before the countdown starts.
   */
  public final void startCountdown() {
    cancelTimeout();
    countdownTimer = new Timer();
    CountdownTask countdownTask = new CountdownTask(this);
    countdownTimer.schedule(countdownTask, 1000);
  }
  
  public final void stopAllTimers() {
    cancelTimeout();
    cancelCountdown();
  }
  
  /** 停止倒计时计时器。 */
  public final void cancelCountdown() {
    // CountdownTask holds countdownLock while ticking, so a cancel waits for a running tick to
    // finish.
    synchronized (countdownLock) {
      if (countdownTimer != null) {
        countdownTimer.cancel();
        countdownTimer = null;
      }
    }
  }
  
  /** 关闭超时的计时器。 */
  public final void cancelTimeout() {
    // challengedHandler is also removed, so no CHALLENGED message is handled once the wait timer
    // is gone.
    synchronized (timeoutLock) {
      Lanrinia24App app = Lanrinia24App.getInstance();
      app.removeLoginListener(challengedHandler);
      if (timeoutTimer != null) {
        timeoutTimer.cancel();
        timeoutTimer = null;
      }
    }
  }
  
  /**
   * Restarts the wait after a countdown, with waitSeconds where it stopped; returns false unless
   * both connected and suspended.
   */
  public final boolean resumeTimeout() {
    if (!connected) {
      return false;
    }
    if (!suspended) {
      return false;
    }
    ChallengeManager.logger.getClass();
    // The remaining count, for example 40, resumes ticking one second later.
    scheduleTimeout(1000);
    cancelCountdown();
    // The assignment clears suspended and yields false, so the method returns true.
    return !(suspended = false);
  }
  
  /**
   * Returns false and changes nothing when not connected or for the six listed statuses; any other
   * status starts registration with rejectedByOpponent set.
   */
  public final boolean handleStatus(String status) {
    if (!connected) {
      return false;
    }
    ChallengeManager.logger.getClass();
    if (status.equals("NOT_EXIST_USER") || status.equals("STATE") ||
        status.equals("REGISTRATION") || status.equals("MAINTENANCE") ||
        status.equals("US_CONFIRMATION") || status.equals("US_ENTRY")) {
      return false;
    }
    startRegistration(true);
    return true;
  }
  
  public final void unregisterChallengedHandler() {
    Lanrinia24App app = Lanrinia24App.getInstance();
    app.removeLoginListener(challengedHandler);
  }
  
  /**
   * OK, and any reason other than CANCEL, leave the state unchanged.
   */
  public final void handleNgReason(String reason) {
    if (reason.equals("OK")) {
      return;
    }
    if (reason.equals("CANCEL")) {
      startRegistration(false);
    }
  }
  
  /**
   * Runs only when suspended or connected; state is cleared and the room button reset before the
   * host checks, so those happen even when no dialog is shown.
   */
  public final void showCancelDialog() {
    if (!suspended) {
      if (!connected) {
        return;
      }
    }
    clearState();
    resetChallengeButton();
    if (!(host instanceof FragmentActivity)) {
      return;
    }
    FragmentActivity hostActivity = (FragmentActivity)host;
    if (hostActivity.isFinishing()) {
      return;
    }
    StringBuilder sb = new StringBuilder(hostActivity.getString(R.string.ResponseNg));
    sb.append("\n");
    sb.append(hostActivity.getString(R.string.CancelResumeWait));
    // The extra line is added only if wait time remained.
    if (waitSeconds > 0) {
      sb.append("\n");
      sb.append(hostActivity.getString(R.string.CancelWait5));
    }
    String message = sb.toString();
    OkDialogFragment.showMessage(hostActivity.getSupportFragmentManager(), message);
    host.refresh();
  }
  
  /**
   * Both tick chains keep re-arming their timers but stop counting until enableTicking.
   */
  public final void suspendTicking() {
    running = false;
    activity.registerLoginResult();
  }
  
  /**
   * Timers and listeners are always dropped; game is kept unless host, game and the app's match
   * session are all present.
   */
  public final void clearState() {
    connected = false;
    stopAllTimers();
    Lanrinia24App app = Lanrinia24App.getInstance();
    app.removeLoginListener(challengedHandler);
    app.removeLoginListener(registrationWaitHandler);
    if (host == null) {
      return;
    }
    if (game == null) {
      return;
    }
    if (app.getMatchSession() == null) {
      return;
    }
    game = null;
    host.refresh();
  }
  
  public final JSONObject getLastMessage() {
    return lastMessage;
  }
  
  /**
   * Returns 0 when no game is held.
   */
  public final int getGameState() {
    if (game == null) {
      return 0;
    }
    return game.getState();
  }
  
  /**
   * Precondition: game is non-null.
   */
  public final String getSideColor() {
    if (game.isBlack()) {
      return "BLACK";
    } else {
      return "WHITE";
    }
  }
  
  public final String getGameId() {
    return game.getGameId();
  }

  /** Name for VICTORY: the player of the suspended game, else the logged-in user. */
  public final String getMyName() {
    if (game != null) {
      return game.getMyName();
    }
    MatchPanel user = Lanrinia24App.getInstance().getMatchSession().getUser();
    return user == null ? null : user.getName();
  }

  /** Set by the play page when a suspension happens on this side: the game may be resumed. */
  public final void setPendingResume(boolean value) {
    resumable = value;
  }

  public final boolean isResumable() {
    return resumable;
  }

  /** True once the resume wait ran out (denied): the game can no longer be resumed. */
  public final boolean isCancelled() {
    // denied is set by tickWait when waitSeconds reaches zero and cleared by the next start.
    return denied;
  }

  /** Whether the last suspension allows a resume (setPendingResume). */
  private boolean resumable;
  
}
