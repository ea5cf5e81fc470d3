package taskrunner;

import nullchecks.NullChecks;

/**
 * A unit of work that can be scheduled with a {@link TaskQueue}.
 *
 * <h3>Accessing Members</h3>
 * This class has no concept of thread-safety. To coordinate task execution, always guard the
 * containing {@link TaskRunner}.
 */
public abstract class Task {
  private final String name;
  private final boolean cancelable;
  private TaskQueue queue = null;

  /** Scheduled execution time, in nanos. Starts as -1L. */
  private long nextExecuteNanos = -1L;

  /**
   * @param name any human-readable label for this task.
   * @param cancelable whether this task may be canceled.
   */
  public Task(String name, boolean cancelable) {
    // The name is required; it is also the task's toString.
    NullChecks.checkParameterNotNull(name, "name");
    this.name = name;
    this.cancelable = cancelable;
  }

  /** Runs this task once; the returned value is its next delay in nanoseconds. */
  public abstract long runOnce();

  public final boolean isCancelable() {
    return cancelable;
  }

  public final String getName() {
    return name;
  }

  public final long getNextExecuteNanos() {
    return nextExecuteNanos;
  }

  public final TaskQueue getQueue() {
    return queue;
  }

  @Override
  public final String toString() {
    return name;
  }

	/**
	 * A task belongs to at most one queue. Setting the same queue again does nothing, a different
	 * queue throws, and nothing here clears it.
	 */
	public final void setQueue(TaskQueue queue) {
    NullChecks.checkParameterNotNull(queue, "queue");
    TaskQueue currentQueue = this.queue;
    if (currentQueue == queue) return;
    if (!(currentQueue == null)) {
      throw new IllegalStateException("task is in multiple queues".toString());
    }
    this.queue = queue;
  }

	/**
	 * No range check. The value starts at -1L.
	 */
	public final void setNextExecuteNanos(long nextExecuteNanos) {
    this.nextExecuteNanos = nextExecuteNanos;
  }
}
