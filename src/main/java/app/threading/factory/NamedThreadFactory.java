/*
 * ThreadFactory that gives every thread it creates the same name and daemon setting, both fixed at
 * construction.
 */
package app.threading.factory;

import java.util.concurrent.ThreadFactory;

final class NamedThreadFactory implements ThreadFactory {
    final String name;
    final boolean daemon;

    NamedThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        // The daemon flag must be set before the thread starts; a daemon thread does not keep the
        // JVM running.
        thread.setDaemon(daemon);
        return thread;
    }
}
