package jp.brilavia.shogi24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.StandIns;

/**
 * The host side of the tests: starts the stand-ins once per JVM, runs the main looper while the
 * app's own threads work, and starts the activities the app asks for, as the system would.
 */
public final class TestHost {
	public static final int TCP_PORT = 18024;
	public static final int HTTP_PORT = 18080;

	private TestHost() {
	}

	/**
	 * Starts fresh game-server and web-API stand-ins for a test, stopping the ones an earlier test
	 * started (kept in the system properties, which outlive Robolectric's sandboxes).
	 */
	public static synchronized StandIns startStandIns() {
		try {
			// Kept as a plain Object and stopped by reflection. The old instance may come from
			// another sandbox's class loader, where a cast to StandIns would fail.
			Object old = System.getProperties().get("shogi24.standins");
			if (old != null)
				old.getClass().getMethod("stop").invoke(old);
			StandIns standIns = StandIns.start(TCP_PORT, HTTP_PORT, Paths.get("stubs/data"));
			System.getProperties().put("shogi24.standins", standIns);
			return standIns;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the app as a user does and logs in as a guest of the given strength (index into
	 * R.array.rank_names, as the entry screen's radio buttons) at the Tokyo dojo; returns the
	 * main screen showing the lobby.
	 */
	public static MainActivity loginAsGuest(int strength) {
		return loginAsGuestKeepingController(strength).get();
	}

	/** {@link #loginAsGuest}, returning the main screen's controller. */
	public static ActivityController<MainActivity> loginAsGuestKeepingController(int strength) {
		ActivityController<MainActivity> main = launch();
		EntryPageActivity entry = startNext(main.get());
		// Main is paused and stopped as when the entry screen covers it, so backTo can restart it.
		main.pause().stop();
		// strength indexes the radio buttons directly and must be below their count.
		RadioGroup ranks = entry.findViewById(R.id.selection_rank);
		((RadioButton) ranks.getChildAt(strength)).setChecked(true);
		entry.findViewById(R.id.btn_login_as_guest).performClick();
		// The entry screen finishes once the guest login is done.
		waitFor("the guest login", 10000, entry::isFinishing);
		backTo(main, entry);
		waitFor("the lobby", 10000, () -> Lanrinia24App.getInstance().isDojoSelected());
		// Half a second more of looper time, for the lobby messages that arrive after the dojo is
		// selected.
		pump(500);
		return main;
	}

	/**
	 * Starts the app as a user does and logs in with an account through the entry screen and the login
	 * page (name, password, dojo: false = Tokyo, true = Osaka; "save credentials" left as it is);
	 * returns the main screen showing the lobby.
	 */
	public static MainActivity loginWithAccount(String name, String password, boolean osaka) {
		return loginWithAccountKeepingController(name, password, osaka).get();
	}

	/** {@link #loginWithAccount}, returning the main screen's controller. */
	public static ActivityController<MainActivity> loginWithAccountKeepingController(String name, String password, boolean osaka) {
		ActivityController<MainActivity> main = launch();
		EntryPageActivity entry = startNext(main.get());
		main.pause().stop();
		entry.findViewById(R.id.btn_entry_login).performClick();
		// The login page opens in the same activity; btn_login showing up means it is ready.
		waitFor("the login page", 5000, () -> entry.findViewById(R.id.btn_login) != null);
		((EditText) entry.findViewById(R.id.txt_login)).setText(name);
		((EditText) entry.findViewById(R.id.txt_password)).setText(password);
		((RadioButton) ((RadioGroup) entry.findViewById(R.id.radio_group_dojo)).getChildAt(osaka ? 1 : 0)).setChecked(true);
		entry.findViewById(R.id.btn_login).performClick();
		waitFor("the account login", 10000, entry::isFinishing);
		backTo(main, entry);
		waitFor("the lobby", 10000, () -> Lanrinia24App.getInstance().getMatchSession().getUser() != null
				&& name.equalsIgnoreCase(Lanrinia24App.getInstance().getMatchSession().getUser().getName()));
		pump(500);
		return main;
	}

	/** Starts the launcher activity as the system does. */
	public static ActivityController<MainActivity> launch() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Back from an activity that {@code main} started for a result and stopped for: main restarts,
	 * gets the result before it resumes, as on a device.
	 */
	public static void backTo(ActivityController<? extends Activity> main, Activity finished) {
		// Same order as on a device: restart, then the result, then resume. Resuming first would
		// let main run before it sees the result.
		main.restart();
		returnResult(finished, main.get());
		main.resume();
	}

	/** Runs the main looper for about ms milliseconds. */
	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// idle runs only what is already due. The sleep gives the app's own threads time to
			// post more.
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds; fails after timeoutMs. */
	public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked before the deadline, so one that turns true on the last
			// pass still succeeds.
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	/** Starts the activity that {@code from} asked for last (with or without a result) and returns it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) {
		// This removes the intent from the queue, so a second call returns the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity was started from " + from);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// Built with the same intent so its extras reach the new activity; setup takes it to
			// resumed.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the result of the finished activity {@code from} back to {@code to}, which started it for a result. */
	public static void returnResult(Activity from, Activity to) {
		if (!from.isFinishing())
			throw new AssertionError(from + " did not finish");
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set; the loops still run until their deadline.
			Thread.currentThread().interrupt();
		}
	}
}
