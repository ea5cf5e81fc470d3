package jp.brilavia.shogi24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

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

	/** Starts the game-server and web-API stand-ins unless this JVM already runs them. */
	public static synchronized void startStandIns() {
		if (System.getProperty("shogi24.standins") != null)
			return;
		try {
			StandIns.start(TCP_PORT, HTTP_PORT, Paths.get("stubs/data"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("shogi24.standins", "up");
	}

	/** Runs the main looper for about ms milliseconds. */
	public static void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds; fails after timeoutMs. */
	public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity was started from " + from);
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
