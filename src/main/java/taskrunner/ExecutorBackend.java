/*
 * Backs a TaskRunner with a cached thread pool and with the runner's own monitor for waiting and
 * waking. The pool has no core threads, no thread limit and a SynchronousQueue, so each execute
 * hands the runnable to an idle thread or starts a new one, and idle threads end after 60 seconds.
 */
package taskrunner;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nullchecks.NullChecks;

/** A TaskBackend based on a standard library thread pool executor. */
public final class ExecutorBackend implements TaskBackend {
  private final ThreadPoolExecutor executor;

  public ExecutorBackend(ThreadFactory threadFactory) {
    executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
        new SynchronousQueue<>(), threadFactory);
  }

  @Override
  public final void kick(TaskRunner taskRunner) {
    NullChecks.checkParameterNotNull(taskRunner, "taskRunner");
    // notify and wait in awaitNanos need the caller to hold taskRunner's monitor.
    taskRunner.notify();
  }

  @Override
  public final long nanoTime() {
    return System.nanoTime();
  }

  @Override
  public final void awaitNanos(TaskRunner taskRunner, long nanos) throws InterruptedException {
    NullChecks.checkParameterNotNull(taskRunner, "taskRunner");
    // Splits the delay for Object.wait, e.g. 1_500_000 ns gives 1 ms plus 500_000 ns; a delay of
    // zero or less does not wait.
    long ms = nanos / 1_000_000L;
    long ns = nanos - (ms * 1_000_000L);
    if (ms > 0 || nanos > 0) taskRunner.wait(ms, (int)ns);
  }

  @Override
  public final void execute(Runnable runnable) {
    NullChecks.checkParameterNotNull(runnable, "runnable");
    executor.execute(runnable);
  }
}
