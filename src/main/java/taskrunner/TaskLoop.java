/*
 * Drains a TaskRunner on one thread: each pass takes the next task under the runner's lock, runs
 * it outside the lock through TaskRunner.runTask, and returns when nextTask gives null. At FINE
 * level it logs each run's start and its time.
 */
package taskrunner;

import java.util.logging.Level;

import nullchecks.NullChecks;
import tasklog.TaskLog;

/** Runs tasks taken from a {@link TaskRunner} until none is left. */
public final class TaskLoop implements Runnable {
  final TaskRunner taskRunner;

  TaskLoop(TaskRunner taskRunner) {
    this.taskRunner = taskRunner;
  }

  @Override
  public final void run() {
    for (;;) {
      Task task;
      // Tasks keep no thread-safety of their own, so taking one goes through the runner's monitor.
      synchronized (taskRunner) {
        task = taskRunner.nextTask();
      }
      if (task == null) return;

      TaskQueue queue = task.getQueue();
      NullChecks.checkNotNull(queue);

      var loggable = TaskRunner.logger().isLoggable(Level.FINE);
      // Stays -1 and is only read when timing is logged.
      long startNanos = -1L;
      if (loggable)
			{
        startNanos = queue.getTaskRunner().getBackend().nanoTime();
        TaskLog.log(task, queue, "starting");
      }

      try {
        TaskRunner.runTask(taskRunner, task);
      } catch (Throwable e) {
        try {
          // Hand the loop to another thread, then rethrow
          taskRunner.getBackend().execute(this);
          throw e;
        } finally {
          if (loggable) {
            var timeMs = TaskLog.formatDuration(
                queue.getTaskRunner().getBackend().nanoTime() - startNanos);
            TaskLog.log(task, queue, "failed a run in " + timeMs);
          }
        }
      }

      if (loggable) {
        var timeMs = TaskLog.formatDuration(
            queue.getTaskRunner().getBackend().nanoTime() - startNanos);
        TaskLog.log(task, queue, "finished run in " + timeMs);
      }
    }
  }
}
