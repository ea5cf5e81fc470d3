/*
 * Holds the process-wide state of a game-server client as the Android Application: one server
 * connection, login and guest state, the current screen, maintenance windows read from a
 * server-info JSON, and settings kept in the default shared preferences. Login paths set mode,
 * dojo and guest flag, then send LOGIN or LOGIN_GUEST through a background SendMessagesTask, while
 * waitAndLogin rebuilds the connection from saved credentials until it connects or is stopped.
 * sendHello sends HELLO and re-arms a one-shot hello timer, and scheduleDelayed keeps at most one
 * pending retry task. The listener set is guarded by its own monitor and the hello timer by lock,
 * and waitState is handed to every new connection. onCreate must run before nearly every other
 * method, since it creates the handler, listener set, lock and gameManager.
 */
package jp.brilavia.shogi24;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.lanrinia.MatchSession;
import app.lanrinia.MatchStatus;
import app.lanrinia.MatchPanel;

import app.net.LoginResultListener;

import app.net.ApiClient;
import app.net.ConnectionListener;
import app.net.ServerConnection;

import app.watch.ConnectionWatcher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.activities.AbstractGameActivity;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;
import jp.brilavia.shogi24.games.ChallengeManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lanrinia24App extends Application {
    private static Lanrinia24App instance;
    private String serverHost;
    private int serverPort;
    private boolean ready;
    private boolean stopped;
    /**
     * Shared with every ServerConnection built by createConnection; notifyWaiter and clearWaiter
     * flip its connected flag.
     */
    private final ResponseWaiter waitState = new ResponseWaiter(this);
    /**
     * Indexed [row][0 = start, 1 = end] in epoch milliseconds, where 0 means no window;
     * getMaintenanceStart reads row 0 when dojo is 2 and row 1 when dojo is 3.
     */
    private long[][] maintenanceWindows = new long[][] {{0, 0}, {0, 0}}; // Tokyo, Osaka
    /**
     * fetchServerInfo writes the first two names straight into their own maintenanceWindows rows
     * and merges the other two into both rows.
     */
    public final static String[] SERVER_NAMES = { "tokyo", "osaka", "tcp_brilavia", "api_brilavia" };
    public final static String[] GAME_TYPES = { "L", "F", "R", "T", "M" };
    public final static String[] WAIT_OPTIONS = { "W", "S1", "S2", "15", "30", "RV", "RM", "R!" };
    public final static String[] WAIT_OPTIONS_NO_RESERVE = { "W", "S1", "S2", "15", "30", "RV", "RM" };
    /**
     * Wait values that registerForMatch leaves as they are in room "M"; values in NORMAL_WAITS are
     * replaced there by "W".
     */
    public final static String[] WAIT_MODES = { "W", "RV", "RM" };
    public final static String[] NORMAL_WAITS = { "S1", "S2", "15", "30" };
    public final static String[] HANDICAPS = { "HIRATE", "KYO", "KAKU", "HI", "HIKYO", "2MAI", "4MAI", "6MAI" };
    public final static String[] RESPONSE_STATES = { "DENIAL", "SUSPENDED_GAME", "RESERVED_GAME", "CHALLENGING",
            "BUSY", "ANOTHER_TIMELIMITED", "ANOTHER_HANDICAP", "FINISHED", "MYSELF", "STATE", "NOT_EXIST_USER",
            "REGISTRATION", "MAINTENANCE", "US_ENTRY", "US_CHALLENGE", "US_CONFIRMATION", "US_PLAY",
            "US_NO_SUSPEND_GAME" };

    private static final TimeZone TOKYO_TIME_ZONE = TimeZone.getTimeZone("Asia/Tokyo");

    /**
     * Values used here are 1 (resetDojo, logoutAll, and the test in isDojoSelected), 2 and 3,
     * which select the first or second maintenance row and dojo name order.
     */
    int dojo;
    /**
     * Server-supplied daily guest game allowance, clamped to zero or more by fetchServerInfo.
     */
    private int guestGameCount;
    private String alert;

    /**
     * Set to 1 in onCreate, 3 by the login methods, 2 by showErrorScreen and 4 by logoutAll;
     * waitAndLogin keeps retrying while it is 2 or 3.
     */
    int mode;
    /**
     * 0 makes isGuest false; 1 makes both isGuest and isNormalMode true. Persisted under "guest".
     */
    int guestMode;
    /**
     * Login listeners; every access except the null-checked clear in stopConnection synchronizes
     * on the set itself.
     */
    HashSet listeners;
    androidx.core.view.accessibility.d_2 logger;

    private ChallengeManager gameManager;
    private MatchSession matchSession;

    /**
     * Monitor guarding helloTimer while it is cancelled.
     */
    Object lock;
    Timer helloTimer;
    private TimerTask helloTask;
    Timer retryTimer;
    private TimerTask retryTask;
    ConnectionListener disconnectListener;
    ServerConnection connection;
    MainActivity mainActivity;
    FragmentActivity currentScreen;
    Handler handler;
    ConnectionWatcher connectionWatcher;
    final LoginResultListener loginResultListener;

    /**
     * Runs before onCreate, so listeners, lock, handler and gameManager are still null here, and
     * any method that synchronizes on them fails until onCreate has run.
     */
    public Lanrinia24App() {
        super();
        this.guestMode = 1;
        this.loginResultListener = new ReconnectCallback(this, "LOGIN_RESULT");
        this.guestGameCount = 0;
        this.alert = "";
        this.disconnectListener = new StateChecker(this);
    }

    /**
     * Replaces the connection without closing the old one; callers such as waitAndLogin close it
     * themselves through disconnect before the next attempt.
     */
    final void createConnection() {
        this.connection = new ServerConnection(this.serverHost, this.serverPort,
                Dojo.nameOf(this.dojo), this.handler, this.waitState, this.disconnectListener);
    }

    public static Lanrinia24App getInstance() {
        return Lanrinia24App.instance;
    }

    /**
     * Returns the start of the Tokyo calendar day holding epochMs. For example, 15:30 Tokyo time
     * on some day becomes 00:00:00.000 Tokyo time on that same day.
     */
    public static long truncateToDay(long epochMs) {
        final Calendar calendar = Calendar.getInstance(Lanrinia24App.TOKYO_TIME_ZONE);
        calendar.setTimeInMillis(epochMs);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns 0 for empty or unparseable RFC 3339 text, which the maintenance code treats as no
     * time set. Otherwise toMillis(false) honours the DST flag set by the parse.
     */
    public static long parseTimeMillis(final String s) {
        if (TextUtils.isEmpty(s)) {
            return 0L;
        }
        final Time time = new Time();
        try {
            time.parse3339(s);
        } catch (final Exception ex) {
            return 0L;
        }
        return time.toMillis(false);
    }

    /**
     * keys and the resource array are parallel: the result is the resource entry at the index
     * where key matches, with entries beyond the shorter array ignored. key must be non-null
     * whenever both arrays have entries, as key.equals is called on it.
     */
    public static String localizeValue(final Resources resources, final String[] keys, final int arrayId,
            final String defaultValue, final String key) {
        final String[] stringArray = resources.getStringArray(arrayId);
        for (int length = Math.min(keys.length, stringArray.length), i = 0; i < length; ++i) {
            if (key.equals(keys[i])) {
                return stringArray[i];
            }
        }
        return defaultValue;
    }

    /**
     * Each attempt builds a fresh Timer and task and schedules them once after 16384 ms. If
     * schedule throws IllegalStateException, it tries again with new objects, up to three attempts
     * in all, and then rethrows.
     */
    private void scheduleHello() {
        int attempts = 3;
        while (true) {
            this.helloTimer = new Timer();
            this.helloTask = new PendingTimeoutTask(this);
            try {
                this.helloTimer.schedule(this.helloTask, 16384L);
            } catch (IllegalStateException ex) {
                if (--attempts == 0) {
                    throw ex;
                }
                continue;
            }
            break;
        }
    }

    /**
     * Formats the stack trace followed by OS release, device model and thread name into one
     * string.
     */
    public static void logError(final String thread, final Exception ex) {
        final StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            stringWriter.append("Version: ").append(Build.VERSION.RELEASE).append(", Model: ")
                    .append(Build.MODEL).append(", Thread: ").append(thread);
            stringWriter.toString();
        } finally {
            printWriter.close();
        }
    }

    /**
     * Returns the packed "TGS" counters only while "TGBT" falls on the current Tokyo day;
     * otherwise it stamps "TGBT" with now, zeroes "TGS" and returns 0.
     */
    private int getDailyBits() {
        final SharedPreferences defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        if (!isSameDay(defaultSharedPreferences.getLong("TGBT", 0L), System.currentTimeMillis())) {
            defaultSharedPreferences.edit().putLong("TGBT", System.currentTimeMillis()).putInt("TGS", 0)
                    .commit();
            return 0;
        }
        return defaultSharedPreferences.getInt("TGS", 0);
    }

    /**
     * The first test rejects any gap of a full day or more, since the same day of year a year
     * apart would otherwise match. Shorter gaps compare day of year in Tokyo, so 23:00 and 01:00
     * two hours later are different days. A first value of 0 always gives false.
     */
    private static boolean isSameDay(final long first, final long second) {
        if (second - first >= 86400000L) {
            return false;
        }
        final Calendar calendar = Calendar.getInstance(Lanrinia24App.TOKYO_TIME_ZONE);
        calendar.setTimeInMillis(first);
        final int value = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(second);
        return value == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Makes the main activity the current screen again before moving it to its players tab;
     * mainActivity must already be set.
     */
    public final void resumeMainScreen() {
        this.currentScreen = this.mainActivity;
        this.mainActivity.returnToPlayersTab();
    }

    public final void removeLoginListener(final LoginResultListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * If the fetch returns null or the reply has no "maintenance" array, the method returns early
     * and runnable is not run. Entries with a bad shape are skipped one by one. Rows of
     * maintenanceWindows are not cleared first, so a row whose server the reply omits keeps its
     * earlier values.
     */
    public final void fetchServerInfo(final Runnable runnable) {
        final JSONObject fetchJson = ApiClient.fetchJson(this.getString(R.string.server_info_url,
                new Object[] { this.getString(R.string.language) }));
        if (fetchJson == null) {
            return;
        }
        this.guestGameCount = Math.max(fetchJson.optInt("guestgamecount"), 0);
        this.alert = fetchJson.optString("alert");
        JSONArray jsonArray;
        try {
            jsonArray = fetchJson.getJSONArray("maintenance");
        } catch (JSONException ex) {
            return;
        }
        // Only entries for the last two SERVER_NAMES reach min and max; a start of 0 (missing or
        // unparseable) is ignored for min.
        this.logger.getClass();
        long min = Long.MAX_VALUE;
        long max = 0L;
        for (int i = 0; i < jsonArray.length(); ++i) {
            try {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);
                final String serverName = jsonObject.getString("server");
                for (int j = 0; j < Lanrinia24App.SERVER_NAMES.length; ++j) {
                    if (Lanrinia24App.SERVER_NAMES[j].equals(serverName)) {
                        if (j < 2) {
                            this.maintenanceWindows[j][0] = parseTimeMillis(jsonObject.optString("start"));
                            this.maintenanceWindows[j][1] = parseTimeMillis(jsonObject.optString("end"));
                            break;
                        }
                        final long millis = parseTimeMillis(jsonObject.optString("start"));
                        if (0L < millis && millis < min) {
                            min = millis;
                        }
                        final long millis2 = parseTimeMillis(jsonObject.optString("end"));
                        if (max < millis2) {
                            max = millis2;
                        }
                        break;
                    }
                }
            } catch (JSONException ex2) {
            }
        }
        // Widens both rows by the merged range: a start moves earlier to min, or takes min when
        // unset, and an end moves later to max. For example, row 0 at 10:00 to 12:00 with a merged
        // range of 09:00 to 11:00 becomes 09:00 to 12:00, and an unset row 1 becomes 09:00 to
        // 11:00.
        for (int k = 0; k < 2; ++k) {
            if (min < Long.MAX_VALUE && (this.maintenanceWindows[k][0] == 0L
                    || min < this.maintenanceWindows[k][0])) {
                this.maintenanceWindows[k][0] = min;
            }
            if (this.maintenanceWindows[k][1] < max) {
                this.maintenanceWindows[k][1] = max;
            }
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Does nothing without a current screen. When guestMode is 1 it posts a DispatchRunnable and
     * starts a DisconnectRunnable thread while holding the listener monitor. Otherwise it shows
     * the login error on the UI thread, clears the game state, refreshes the screen and starts a
     * LoginTask that reports to disconnectListener.
     */
    public final void reconnect() {
        if (this.currentScreen == null) {
            this.logger.getClass();
            return;
        }
        if (this.isNormalMode()) {
            this.currentScreen.getClass();
            this.logger.getClass();
            this.logger.getClass();
            androidx.core.view.accessibility.d_2.d();
            synchronized (this.listeners) {
                final ArrayList list = new ArrayList(this.listeners);
                for (int size = list.size(), i = 0; i < size; ++i) {
                    ((LoginResultListener) list.get(i)).getClass();
                }
                this.handler.post(new DispatchRunnable(1, this));
                new Thread(new DisconnectRunnable(this)).start();
            }
        } else {
            if (this.currentScreen != null) {
                this.currentScreen.runOnUiThread(new ShowLoginErrorRunnable(this));
            }
            this.gameManager.clearState();
            this.refreshScreen();
            new LoginTask(this, this.disconnectListener).execute(new Void[0]);
        }
    }

    /**
     * Sets connected to TRUE and wakes every thread waiting on the waiter's lock. Setting and
     * notifying both happen inside the monitor, as Object.notifyAll requires.
     */
    public final void notifyWaiter() {
        this.logger.getClass();
        if (this.waitState != null) {
            final ResponseWaiter responseWaiter = this.waitState;
            if (responseWaiter instanceof ResponseWaiter) {
                responseWaiter.app.logger.getClass();
                synchronized (responseWaiter.lock) {
                    responseWaiter.connected = Boolean.TRUE;
                    responseWaiter.lock.notifyAll();
                }
                responseWaiter.app.logger.getClass();
                this.logger.getClass();
            }
        }
    }

    /**
     * Drops all login listeners, closes the connection and cancels the hello timer and task.
     * Unlike stopConnection, it leaves the retry timer, the stopped flag and ready as they are.
     */
    public final void stopAllTimers() {
        this.logger.getClass();
        this.logger.getClass();
        androidx.core.view.accessibility.d_2.d();
        synchronized (this.listeners) {
            this.listeners.clear();
        }
        this.disconnect();
        synchronized (this.lock) {
            if (this.helloTimer != null) {
                this.helloTimer.cancel();
                this.helloTimer = null;
            }
        }
        if (this.helloTask != null) {
            this.helloTask.cancel();
            this.helloTask = null;
        }
    }

    /**
     * On first read the lounge command string becomes the saved room and is stored under "AuRm".
     */
    public final String getSavedRoom() {
        String s = this.getStringPref("AuRm");
        if (s.length() == 0) {
            s = this.getString(R.string.CmdLounge);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("AuRm", s).commit();
        }
        return s;
    }

    /**
     * An empty room becomes the lounge command and an empty wait becomes the normal wait command
     * before the REGISTRATION message is sent.
     */
    public final void registerForMatch(String room, String wait) {
        this.logger.getClass();
        this.logger.getClass();
        if (TextUtils.isEmpty(room)) {
            room = this.getString(R.string.CmdLounge);
        }
        if (TextUtils.isEmpty(wait)) {
            wait = this.getString(R.string.CmdWaitNormal);
        }
        this.logger.getClass();
        this.logger.getClass();
        // Room "M" falls back to the lounge when there is no session, no user, or a score of 0.
        // Any wait in NORMAL_WAITS becomes "W" whether or not the room changed, so "M" with wait
        // "15" and score 0 is sent as lounge with "W".
        if ("M".equals(room)) {
            if (this.matchSession == null) {
                room = this.getString(R.string.CmdLounge);
            } else {
                final MatchStatus status = this.matchSession.getUser();
                if (status == null || status.getScore() == 0) {
                    room = this.getString(R.string.CmdLounge);
                }
            }
            for (final String s : Lanrinia24App.NORMAL_WAITS) {
                if (wait.equals(s)) {
                    wait = "W";
                    break;
                }
            }
        }
        this.logger.getClass();
        this.logger.getClass();
        androidx.core.view.accessibility.d_2.d();
        this.sendCommand("cmd", "REGISTRATION", "room", room, "wait", wait);
    }

    /**
     * Room "L" always pairs with the no-wait command and ignores the saved wait. Any other room
     * uses "AuWt", which is set to the normal wait command on its first read.
     */
    public final String[] getSavedRoomAndWait() {
        final String savedRoom = this.getSavedRoom();
        if ("L".equals(savedRoom)) {
            return new String[] { savedRoom, this.getString(R.string.CmdNoWait) };
        }
        String s = this.getStringPref("AuWt");
        if (s.length() == 0) {
            s = this.getString(R.string.CmdWaitNormal);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("AuWt", s).commit();
        }
        return new String[] { savedRoom, s };
    }

    /**
     * Replaces every listener with the given one before SetupTask runs, so only this listener is
     * registered.
     */
    public final void loginWithListener(final LoginResultListener loginResultListener,
            final ConnectionListener connectionListener) {
        synchronized (this.listeners) {
            this.listeners.clear();
            this.listeners.add(loginResultListener);
        }
        new SetupTask(this, connectionListener).execute(new Void[0]);
    }

    /**
     * Only game activities are refreshed; any other current screen, or none, is left alone.
     */
    public final void refreshScreen() {
        if (this.currentScreen instanceof AbstractGameActivity) {
            ((AbstractGameActivity) this.currentScreen).updateUi();
        }
    }

    public final FragmentActivity getCurrentScreen() {
        return this.currentScreen;
    }

    public final void removePref(final String key) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove(key).commit();
    }

    public final String getDojoName() {
        return Dojo.nameOf(this.dojo);
    }

    public final void sendChallengeResponse(final boolean resume, final boolean accept, final String ngReason) {
        this.sendCommand("cmd", "CHALLENGE_RESPONSE", "resume", resume, "resp", accept, "ngReason", ngReason);
    }

    /**
     * Puts the selected dojo's name first: dojo 2 gives Tokyo then Osaka, dojo 3 gives Osaka then
     * Tokyo, and any other value gives two empty strings.
     */
    public final String[] getDojoNames() {
        final String tokyoName = this.getString(R.string.TokyoDojo);
        final String osakaName = this.getString(R.string.OsakaDojo);
        if (this.dojo == 2) {
            return new String[] { tokyoName, osakaName };
        }
        if (this.dojo == 3) {
            return new String[] { osakaName, tokyoName };
        }
        return new String[] { "", "" };
    }

    public final int getGuestGameCount() {
        return this.guestGameCount;
    }

    /**
     * array is one message as alternating keys and values, wrapped as a single-message batch for
     * SendMessagesTask; connectionListener goes to the task.
     */
    public final void sendCommandWithCallback(final ConnectionListener connectionListener,
            final Object... array) {
        new SendMessagesTask(this, connectionListener).execute(new Object[][] { array });
    }

    /**
     * Server allowance minus games played today, never below zero. For example, an allowance of 3
     * after 5 games gives 0.
     */
    public final int getRemainingGuestGames() {
        return Math.max(0, this.guestGameCount - this.getGuestGamesToday());
    }

    public final void sendCommand(final Object... array) {
        new SendMessagesTask(this).execute(new Object[][] { array });
    }

    public final String getAlert() {
        return this.alert;
    }

    /**
     * Each inner array is one message of alternating keys and values, all handed to a single task.
     */
    public final void sendCommands(final Object[]... array) {
        new SendMessagesTask(this).execute((Object[][]) array);
    }

    public final String getLoginName() {
        return this.getStringPref("LIN");
    }

    /**
     * Sends LOGOUT and closes only while a connection exists and is open; otherwise nothing
     * happens.
     */
    public final void logout() {
        if (this.connection != null && !this.connection.isClosed()) {
            this.connection.sendJson("cmd", "LOGOUT");
            this.disconnect();
        }
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setCurrentScreen(final FragmentActivity currentScreen) {
        this.currentScreen = currentScreen;
    }

    public final MainActivity getMainActivity() {
        return this.mainActivity;
    }

    /**
     * Persists the dojo's name under "dojo" before updating the field; onCreate reads that name
     * back through Dojo.fromName.
     */
    public final void setDojo(final int dojo) {
        this.logger.getClass();
        this.putStringPref("dojo", Dojo.nameOf(dojo));
        this.dojo = dojo;
    }

    /**
     * index 0 returns the start and index 1 the end of the row for the selected dojo. Any dojo
     * other than 2 or 3 gives 0, which means no window.
     */
    public final long getMaintenanceStart(final int index) {
        if (this.dojo == 2) {
            return this.maintenanceWindows[0][index];
        }
        if (this.dojo == 3) {
            return this.maintenanceWindows[1][index];
        }
        return 0L;
    }

    /**
     * Stores the login name, the plain password and the SHA-256 hex under "LIN", "PlPw" and
     * "HdPw"; waitAndLogin only logs in again when "LIN" and "HdPw" are both non-empty.
     */
    public final void saveCredentials(final String loginName, final String password, final String hashedPassword) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("LIN", loginName)
                .putString("PlPw", password).putString("HdPw", hashedPassword).commit();
    }

    public final long getMaintenanceWindow(final int server, final int index) {
        return this.maintenanceWindows[server][index];
    }

    public final void setMode(final int mode) {
        this.logger.getClass();
        this.mode = mode;
    }

    public final void resetDojo() {
        this.setDojo(1);
    }

    /**
     * Reads the JSON array written by saveList under "MmPp_" plus key. A missing or malformed
     * entry gives an empty array, and non-string elements come back through optString.
     */
    public final String[] getSavedList(final String key) {
        final String json = this.getStringPref("MmPp_" + key);
        JSONArray array;
        try {
            array = new JSONArray(json);
        } catch (JSONException ex) {
            return new String[0];
        }
        String[] array2 = new String[array.length()];
        int i = array2.length;
        while (--i >= 0) {
            array2[i] = array.optString(i);
        }
        return array2;
    }

    /**
     * gameManager is created in onCreate, so this must only be called after onCreate.
     */
    public final void setMainActivity(final MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.gameManager.setActivity(mainActivity);
    }

    public final String getPlayerPassword() {
        return this.getStringPref("PlPw");
    }

    /**
     * Builds a JSON array text by hand with each item quoted, so {"a", "b"} is stored as ["a","b"]
     * for getSavedList to parse.
     */
    public final void saveList(final String[] items, final String key) {
        final StringBuilder sb = new StringBuilder("[");
        for (final String item : items) {
            if (sb.length() > 1) {
                sb.append(",");
            }
            sb.append(JSONObject.quote(item));
        }
        this.putStringPref("MmPp_" + key, sb.append("]").toString());
    }

    /**
     * Booleans are stored as ints 1 and 0; an absent key reads as false.
     */
    public final boolean getBoolPref(final String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 0) != 0;
    }

    /**
     * Cancels any pending retry first, so at most one ReconnectTask is scheduled at a time. If
     * schedule throws IllegalStateException, the error is ignored and nothing runs.
     */
    public final void scheduleDelayed(final Runnable runnable, final long delayMillis) {
        this.logger.getClass();
        this.cancelRetryTimer();
        this.retryTimer = new Timer();
        this.retryTask = new ReconnectTask(this, runnable);
        try {
            this.retryTimer.schedule(this.retryTask, delayMillis);
        } catch (IllegalStateException ex) {
        }
    }

    /**
     * Integer.MIN_VALUE marks an absent key; on first read the default is stored as 1 or 0 and
     * returned.
     */
    public final boolean getFlag(final String key, final boolean defaultValue) {
        final int stored = PreferenceManager.getDefaultSharedPreferences(this).getInt(key,
                Integer.MIN_VALUE);
        if (stored != Integer.MIN_VALUE) {
            return stored != 0;
        }
        this.putBoolPref(key, defaultValue);
        return defaultValue;
    }

    public final void putIntPref(final String key, final int value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(key, value).commit();
    }

    /**
     * Returns Integer.MIN_VALUE for an absent key. A value stored as a long makes getInt throw, so
     * it is read as a long and cast to int instead.
     */
    public final int getIntPref(final String key) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        try {
            return defaultSharedPreferences.getInt(key, Integer.MIN_VALUE);
        } catch (Exception ex) {
            return (int) defaultSharedPreferences.getLong(key, -2147483648L);
        }
    }

    public final void putLongPref(final String key, final long value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(key, value).commit();
    }

    /**
     * A stored Integer.MIN_VALUE cannot be told from an absent key, so it is replaced by
     * defaultValue as well.
     */
    public final int getIntPrefOrDefault(final String key, final int defaultValue) {
        final int intPref = this.getIntPref(key);
        if (intPref != Integer.MIN_VALUE) {
            return intPref;
        }
        this.putIntPref(key, defaultValue);
        return defaultValue;
    }

    public final void putStringPref(final String key, final String value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).commit();
    }

    /**
     * Long.MIN_VALUE marks an absent key; getPenaltyTime and logoutAll use the same value for no
     * limit.
     */
    public final long getLongPref(final String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getLong(key, Long.MIN_VALUE);
    }

    public final void putBoolPref(final String key, final boolean value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(key, value ? 1 : 0)
                .commit();
    }

    public final String getStringPref(final String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    /**
     * Saves the given limit under "PrLm" and a fixed 72000000 ms after the current time under
     * "PrLmPl".
     */
    public final void recordLoginTime(final long limit) {
        this.putLongPref("PrLm", limit);
        this.putLongPref("PrLmPl", System.currentTimeMillis() + 72000000L);
    }

    /**
     * For guests the stored limit is reset to Long.MIN_VALUE and that value returned. For members
     * it is the stored "PrLm", or Long.MIN_VALUE if absent.
     */
    public final long getPenaltyTime() {
        if (this.isGuest()) {
            this.putLongPref("PrLm", Long.MIN_VALUE);
            return Long.MIN_VALUE;
        }
        return this.getLongPref("PrLm");
    }

    public final ChallengeManager getGameManager() {
        return this.gameManager;
    }

    public final void setGuestFlag(final int guestMode) {
        this.guestMode = guestMode;
        this.putIntPref("guest", guestMode);
    }

    /**
     * Closes progress dialog 10002 on the current screen and clears stopped, so a later
     * waitAndLogin loop is not ended at once. It also deactivates the watcher inside its monitor
     * and makes sure a match session exists.
     */
    public final void clearLoginState() {
        if (this.currentScreen != null) {
            final FragmentManager fragmentManager = this.currentScreen.getSupportFragmentManager();
            if (fragmentManager != null) {
                ProgressDialogFragment.dismissProgressById(fragmentManager, 10002);
            }
        }
        this.stopped = false;
        synchronized (this.connectionWatcher) {
            this.logger.getClass();
            this.connectionWatcher.setActive(false);
        }
        this.logger.getClass();
        if (this.matchSession == null) {
            this.matchSession = new MatchSession();
        }
    }

    /**
     * Returns the row's end only while now lies in [start, end); an unset start of 0 and any time
     * outside the window both give 0.
     */
    public final long getActiveMaintenanceEnd(final int server) {
        if (this.maintenanceWindows[server][0] == 0L) {
            return 0L;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        if (this.maintenanceWindows[server][0] <= currentTimeMillis
                && currentTimeMillis < this.maintenanceWindows[server][1]) {
            return this.maintenanceWindows[server][1];
        }
        return 0L;
    }

    public final void startHelloTimer() {
        this.scheduleHello();
    }

    /**
     * Uses the selected dojo's window. It returns the milliseconds left before the start (for
     * example 300000 five minutes ahead), 0 once started but before the end, and Long.MIN_VALUE
     * when there is no window or it has ended.
     */
    public final long getTimeUntilMaintenance() {
        if (this.getMaintenanceStart(0) == 0L) {
            return Long.MIN_VALUE;
        }
        final long currentTimeMillis = System.currentTimeMillis();
        final long remaining = this.getMaintenanceStart(0) - currentTimeMillis;
        if (remaining > 0L) {
            return remaining;
        }
        if (currentTimeMillis < this.getMaintenanceStart(1)) {
            return 0L;
        }
        return Long.MIN_VALUE;
    }

    /**
     * Sets stopped first so a waitAndLogin loop returns after its next sleep. ready is false while
     * hello and retry timers are cancelled and the connection closed, and is set back to true at
     * the end. The null check on listeners lets this run even before onCreate has created the set.
     */
    public final void stopConnection() {
        this.stopped = true;
        this.ready = false;
        if (this.listeners != null) {
            this.listeners.clear();
        }
        synchronized (this.lock) {
            if (this.helloTimer != null) {
                this.helloTimer.cancel();
                this.helloTimer = null;
            }
        }
        if (this.helloTask != null) {
            this.helloTask.cancel();
            this.helloTask = null;
        }
        this.cancelRetryTimer();
        this.disconnect();
        this.ready = true;
    }

    /**
     * Same day-rollover rule as getDailyBits but on "FGBT" and "TGC": the first call on a new
     * Tokyo day stamps the time, zeroes the count and returns 0.
     */
    public final int getGuestGamesToday() {
        final SharedPreferences defaultSharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        final long currentTimeMillis = System.currentTimeMillis();
        if (!isSameDay(defaultSharedPreferences.getLong("FGBT", 0L), currentTimeMillis)) {
            defaultSharedPreferences.edit().putLong("FGBT", currentTimeMillis).putInt("TGC", 0)
                    .commit();
            return 0;
        }
        return defaultSharedPreferences.getInt("TGC", 0);
    }

    /**
     * Sends VICTORY only while the game manager holds a game, taking game id, own name and side
     * colour from it.
     */
    public final void sendVictory(final String judged) {
        final ChallengeManager gameManager = this.gameManager;
        if (!gameManager.hasGame()) {
            return;
        }
        this.sendCommand("cmd", "VICTORY", "gid", gameManager.getGameId(), "myName", gameManager.getMyName(),
                "myColor", gameManager.getSideColor(), "judged", judged);
    }

    // Three 10-bit daily counters packed into one int
    public final int[] splitDailyBits() {
        final int dailyBits = this.getDailyBits();
        // A field past 1023 carries into the next one, since incrementDailyBit adds without
        // masking. For example, a stored 1026 splits into {2, 1, 0}.
        return new int[] { dailyBits & 0x3FF, dailyBits >> 10 & 0x3FF, dailyBits >> 20 };
    }

    /**
     * Resets connected to FALSE without taking the waiter's lock or waking any thread.
     */
    public final void clearWaiter() {
        this.logger.getClass();
        if (this.waitState != null) {
            final ResponseWaiter responseWaiter = this.waitState;
            if (responseWaiter instanceof ResponseWaiter) {
                responseWaiter.app.logger.getClass();
                responseWaiter.connected = Boolean.FALSE;
                responseWaiter.app.logger.getClass();
                this.logger.getClass();
            }
        }
    }

    /**
     * Cached under "ANDID"; the first call reads the platform ANDROID_ID setting and stores it.
     */
    public final String getDeviceUuid() {
        String s = this.getStringPref("ANDID");
        if (TextUtils.isEmpty((CharSequence) s)) {
            s = Settings.Secure.getString(this.getContentResolver(), "android_id");
            this.putStringPref("ANDID", s);
        }
        final androidx.core.view.accessibility.d_2 logger = this.logger;
        final StringBuilder sb = new StringBuilder("id: ");
        sb.append(s);
        logger.getClass();
        return s;
    }

    public final MatchSession getMatchSession() {
        return this.matchSession;
    }

    public final int getGuestMode() {
        return this.guestMode;
    }

    /**
     * Cancels the current hello timer under lock, sends HELLO if a connection object exists, then
     * arms a new timer through scheduleHello.
     */
    public final void sendHello() {
        this.logger.getClass();
        synchronized (this.lock) {
            if (this.helloTimer != null) {
                this.helloTimer.cancel();
            }
        }
        if (this.connection != null) {
            this.connection.sendJson("cmd", "HELLO");
        }
        this.scheduleHello();
    }

    /**
     * Counts guest games only; the count goes through getGuestGamesToday so a new day starts again
     * from 1.
     */
    public final void incrementGuestCount() {
        if (this.isGuest()) {
            final int guestGamesToday = this.getGuestGamesToday();
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("TGC", guestGamesToday + 1).commit();
        }
    }

    public final boolean isSessionMissing() {
        return this.matchSession == null || this.matchSession.getUser() == null;
    }

    @Override
    public final void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.logger.getClass();
    }

    /**
     * Order matters here: handler, listeners, lock and session must exist before other methods
     * run, and gameManager, created last, must exist before setMainActivity.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        Lanrinia24App.instance = this;
        this.logger = new androidx.core.view.accessibility.d_2(Lanrinia24App.class);
        this.serverHost = this.getString(R.string.server_host);
        this.serverPort = this.getResources().getInteger(R.integer.server_port);
        this.handler = new Handler();
        this.listeners = new HashSet();
        this.retryTimer = null;
        this.helloTimer = null;
        this.connectionWatcher = new ConnectionWatcher();
        this.ready = true;
        this.lock = new Object();
        this.matchSession = new MatchSession();
        // These calls seed defaults on first launch, since each stores its default when the key is
        // absent.
        this.guestMode = this.getIntPrefOrDefault("guest", 1);
        this.getFlag("AdPl", true);
        this.getIntPrefOrDefault("SnVl", 2);
        this.getFlag("SlWt", true);
        this.getIntPrefOrDefault("BgIx", 0);
        this.getIntPrefOrDefault("PgIx", 1);
        this.getIntPrefOrDefault("MxSr", 200);
        String stringPref = this.getStringPref("dojo");
        // No saved dojo means a first run, so "MvCf" and "SlWt" are set to true. An empty name is
        // then replaced by "LOGOUT" before Dojo.fromName turns it into the dojo number.
        if (TextUtils.isEmpty(stringPref)) {
            this.putBoolPref("MvCf", true);
            this.putBoolPref("SlWt", true);
        }
        if (stringPref.equals("")) {
            stringPref = "LOGOUT";
        }
        this.logger.getClass();
        this.dojo = Dojo.fromName(stringPref);
        this.setMode(1);
        final androidx.core.view.accessibility.d_2 logger = this.logger;
        this.getIntPref("MvCf");
        logger.getClass();
        final androidx.core.view.accessibility.d_2 logger2 = this.logger;
        this.getIntPref("SlWt");
        logger2.getClass();
        this.gameManager = new ChallengeManager();
    }

    @Override
    public final void onLowMemory() {
        super.onLowMemory();
        this.logger.getClass();
    }

    /**
     * Stops every timer and closes the connection through stopConnection.
     */
    @Override
    public final void onTerminate() {
        super.onTerminate();
        this.logger.getClass();
        this.stopConnection();
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void addLoginListener(final LoginResultListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public final boolean isGuest() {
        return this.guestMode != 0;
    }

    /**
     * Adds 1 to the 10-bit field at index after any new-day reset in getDailyBits; index 1 adds
     * 1024, so a stored 2 becomes 1026.
     */
    public final void incrementDailyBit(final int index) {
        final int bits = this.getDailyBits() + (1 << index * 10);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("TGS", bits)
                .commit();
    }

    public final boolean isNormalMode() {
        return this.guestMode == 1;
    }

    /**
     * Replaces every listener with the given one, then starts a LoginTask that reports to
     * connectionListener.
     */
    public final void startLogin(final LoginResultListener loginResultListener,
            final ConnectionListener connectionListener) {
        synchronized (this.listeners) {
            this.listeners.clear();
            this.listeners.add(loginResultListener);
        }
        this.logger.getClass();
        androidx.core.view.accessibility.d_2.d();
        new LoginTask(this, connectionListener).execute(new Void[0]);
    }

    public final boolean isDojoSelected() {
        return this.dojo != 1;
    }

    /**
     * Without a saved "LIN" and "HdPw", it calls onDisconnected and returns false. Otherwise it
     * retries once a second while mode is 2 or 3: a new connection is built each time, LOGIN with
     * the stored hash is sent on the first successful connect, and a failed connect is closed
     * before the next try. It returns true once stopped is set, once a login is sent, or at once
     * if mode is neither 2 nor 3.
     */
    public final boolean waitAndLogin(final ConnectionListener connectionListener) {
        this.logger.getClass();
        this.logger.getClass();
        if (!TextUtils.isEmpty(this.getStringPref("LIN")) && !TextUtils.isEmpty(this.getStringPref("HdPw"))) {
            while (this.mode == 3 || this.mode == 2) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ex) {
                }
                if (this.stopped) {
                    return true;
                }
                this.createConnection();
                this.logger.getClass();
                if (this.connection.connect()) {
                    this.connection.sendJson("cmd", "LOGIN", "name", this.getStringPref("LIN"), "pwd",
                            this.getStringPref("HdPw"), "dvidKind", "uuid", "gcid", "123000", "dvid",
                            this.getDeviceUuid());
                    return true;
                }
                this.disconnect();
            }
            return true;
        }
        if (connectionListener != null) {
            connectionListener.onDisconnected();
        }
        return false;
    }

    /**
     * True when "TGBT" is not on the current Tokyo day, including when it was reset to 0 by
     * logoutAll.
     */
    public final boolean isNewDay() {
        return !isSameDay(PreferenceManager.getDefaultSharedPreferences(this).getLong("TGBT", 0L),
                System.currentTimeMillis());
    }

    /**
     * Expects a session with a user (see isSessionMissing), then registers with the saved room and
     * wait.
     */
    public final void startMatch() {
        final MatchPanel panel = this.matchSession.getUser();
        this.logger.getClass();
        androidx.core.view.accessibility.d_2.d();
        final String[] savedRoomAndWait = this.getSavedRoomAndWait();
        final androidx.core.view.accessibility.d_2 logger = this.logger;
        panel.getClass();
        final String room = savedRoomAndWait[0];
        final String wait = savedRoomAndWait[1];
        logger.getClass();
        this.registerForMatch(room, wait);
    }

    /**
     * Members can always play; guests only while getRemainingGuestGames is above zero.
     */
    public final boolean canPlay() {
        return !this.isGuest() || this.getRemainingGuestGames() > 0;
    }

    /**
     * Closes progress dialog 10001 when there is a screen, ignoring a RuntimeException from it,
     * and sets mode 2, which keeps any waitAndLogin loop retrying.
     */
    public final void showErrorScreen() {
        if (this.currentScreen != null) {
            try {
                ProgressDialogFragment.dismissProgressById(this.currentScreen.getSupportFragmentManager(), 10001);
            } catch (RuntimeException ex) {
                final androidx.core.view.accessibility.d_2 logger = this.logger;
                ex.getMessage();
                logger.getClass();
            }
        }
        this.setMode(2);
    }

    /**
     * A connection object alone is not enough: it must be neither still connecting nor closed, so
     * a connection left by disconnect reports false.
     */
    public final boolean isConnected() {
        return this.connection != null && !this.connection.isConnecting()
                && !this.connection.isClosed();
    }

    /**
     * The password hash is the lowercase SHA-256 hex, 64 characters, of "24" plus the name
     * lower-cased in Locale.US plus the password. For example, name "Abc" and password "xy" hash
     * the text "24abcxy". If the digest fails, hash stays empty. The dojo is set before LOGIN is
     * sent, and the credentials are saved after.
     */
    public final void loginWithAccount(final CharSequence name, final CharSequence password,
            final String dojoName, final ConnectionListener connectionListener) {
        this.setMode(3);
        String hash = "";
        final CharSequence passwordText = password == null ? "" : password;
        final String source = "24"
                + (((name == null) ? "" : name).toString()).toLowerCase(Locale.US)
                + passwordText;
        try {
            final MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(source.getBytes("UTF-8"));
            final byte[] digest = sha256.digest();
            final StringBuilder sb = new StringBuilder();
            for (int length = digest.length, i = 0; i < length; ++i) {
                sb.append(String.format("%02x", digest[i]));
            }
            hash = sb.toString();
        } catch (Exception ex) {
        }
        this.logger.getClass();
        this.setDojo(Dojo.fromName(dojoName));
        this.sendCommandWithCallback(connectionListener, "cmd", "LOGIN", "name", name, "pwd", hash,
                "dvidKind", "uuid", "gcid", "123000", "dvid", this.getDeviceUuid());
        this.saveCredentials(name.toString(), password.toString(), hash);
    }

    public final void cancelRetryTimer() {
        if (this.retryTimer != null) {
            this.retryTimer.cancel();
            this.retryTimer = null;
        }
        if (this.retryTask != null) {
            this.retryTask.cancel();
            this.retryTask = null;
        }
    }

    /**
     * Guest login for dojo 2. Saving empty credentials means waitAndLogin will not log in again by
     * itself.
     */
    public final void loginAsGuestTokyo(final String strength, final ConnectionListener connectionListener) {
        this.setMode(3);
        this.setDojo(2);
        this.logger.getClass();
        this.setGuestFlag(1);
        this.sendCommandWithCallback(connectionListener, "cmd", "LOGIN_GUEST", "name",
                "**123987", "strength", strength, "locality", "@Android", "dvidKind", "uuid", "gcid",
                "123000", "dvid", this.getDeviceUuid());
        this.saveCredentials("", "", "");
    }

    public final void challenge(final String name, final String room, final String handicap, final String time) {
        this.sendCommand("cmd", "CHALLENGE", "name", name, "resume", Boolean.FALSE, "room", room, "handy", handicap,
                "time", time);
    }

    /**
     * Same as loginAsGuestTokyo except that it selects dojo 3.
     */
    public final void loginAsGuestOsaka(final String strength, final ConnectionListener connectionListener) {
        this.setMode(3);
        this.setDojo(3);
        this.setGuestFlag(1);
        this.sendCommandWithCallback(connectionListener, "cmd", "LOGIN_GUEST", "name", "**123987",
                "strength", strength, "locality", "@Android", "dvidKind", "uuid", "gcid", "123000",
                "dvid", this.getDeviceUuid());
        this.saveCredentials("", "", "");
    }

    /**
     * Closes the connection but keeps the object, so a later isConnected sees it closed.
     */
    public final void disconnect() {
        if (this.connection != null) {
            this.logger.getClass();
            this.connection.close();
        }
    }

    /**
     * Zeroing "TGBT" makes the next getDailyBits treat the day as new and clear "TGS". The saved
     * credentials are cleared unless flag "SvAu" is set, and it defaults to false, stored on its
     * first read.
     */
    public final void logoutAll() {
        this.setMode(4);
        this.setDojo(1);
        this.putLongPref("TGBT", 0L);
        this.putLongPref("PrLm", Long.MIN_VALUE);
        this.putLongPref("PrLmPl", Long.MIN_VALUE);
        this.sendCommandWithCallback(new TriggerCallback(this), "cmd", "LOGOUT");
        if (!this.getFlag("SvAu", false)) {
            this.saveCredentials("", "", "");
        }
    }
}
