/*
 * Lazily created, process-wide singleton that hands main-thread checks to a MainThreadExecutor.
 */
package app.threading;

public final class MainThreadGuard extends androidx.activity.result.c_2 {
    private static volatile MainThreadGuard instance;
    private MainThreadExecutor checker;

    private MainThreadGuard() {
        this.checker = new MainThreadExecutor();
    }

    public static MainThreadGuard getInstance() {
        // The unlocked check avoids synchronizing once the instance exists. volatile ensures other
        // threads see it fully built.
        if (instance != null) {
            return instance;
        }
        synchronized (MainThreadGuard.class) {
            // The second check stops two threads that both passed the first check from creating
            // two instances.
            if (instance == null) {
                instance = new MainThreadGuard();
            }
        }
        return instance;
    }

    public final boolean isOnMainThread() {
        return this.checker.isOnMainThread();
    }
}
