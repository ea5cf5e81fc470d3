/*
 * Tells whether the caller runs on Android's main thread by comparing the main Looper's thread
 * with the current thread.
 */
package app.threading;

import android.os.Looper;

import java.util.concurrent.Executors;

public final class MainThreadExecutor extends androidx.activity.result.c_2 {
    private final Object lock = new Object();

    public MainThreadExecutor() {
        Executors.newFixedThreadPool(4, new WorkerThreadFactory());
    }

    public final boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
