package app.render;

import android.media.SoundPool;

import androidx.core.view.accessibility.d_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.brilavia.shogi24.Lanrinia24App;

/**
 * Sound pool whose stream type and volume are taken from the preferences.
 */
public final class SoundPlayer extends SoundPool {

	private static final d_2 LOG = new d_2(SoundPlayer.class);
	private ExecutorService executor;
	float volume;

	public SoundPlayer(int streamType, int level) {
		// One stream at a time, so a new sound stops the one still playing.
		super(1, streamType, 0);
		// Preference level is divided by 16, so 16 is full volume.
		volume = level / 16.0f;
		ThreadPoolExecutor worker = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
		// Nothing shuts the pool down, so its thread ends once it has been idle for a second.
		worker.setKeepAliveTime(1, TimeUnit.SECONDS);
		worker.allowCoreThreadTimeOut(true);
		executor = worker;
	}

	public static SoundPlayer fromSettings() {
		Lanrinia24App app = Lanrinia24App.getInstance();
		// SnTp chooses stream type 2 over 1.
		int streamType = app.getBoolPref("SnTp") ? 2 : 1;
		return new SoundPlayer(streamType, app.getIntPref("SnVl"));
	}

	public static void playSound(SoundPlayer pool, int soundId) {
		if (pool != null) {
			LOG.getClass();
			// Plays on a single worker thread so calls run in order without blocking the caller;
			// plays inline if no executor exists.
			if (pool.executor != null) {
				pool.executor.execute(new PlaySoundTask(pool, soundId));
			} else {
				pool.play(soundId, pool.volume, pool.volume, 0, 0, 1.0f);
			}
		}
	}
}
