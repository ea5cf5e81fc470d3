/*
 * Carries one sound id so the player's executor can later play it at the player's volume read at
 * run time.
 */
package app.render;

final class PlaySoundTask implements Runnable {
	final SoundPlayer pool;
	final int soundId;

	PlaySoundTask(SoundPlayer pool, int soundId) {
		this.pool = pool;
		this.soundId = soundId;
	}

	@Override
	public void run() {
		pool.play(soundId, pool.volume, pool.volume, 0, 0, 1.0f);
	}
}
