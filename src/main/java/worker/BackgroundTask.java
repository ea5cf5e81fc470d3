package worker;

import android.os.Handler;
import android.os.Looper;

/**
 * Starts a worker thread and, once it has finished, runs a completion on the main thread.
 */
public final class BackgroundTask implements Runnable {
	private final Thread thread;
	private final Runnable onFinished;

	public BackgroundTask(Thread thread, Runnable onFinished) {
		this.thread = thread;
		this.onFinished = onFinished;
		// The task starts itself here and starts the worker itself, so callers must not start
		// either thread.
		new Thread(this).start();
	}

	@Override
	public void run() {
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// An interrupt ends the wait early, so onFinished can run before the worker has
			// finished.
			Thread.currentThread().interrupt();
		}
		new Handler(Looper.getMainLooper()).post(onFinished);
	}
}
