package taskrunner;

/** Runs, delays, and coordinates tasks. */
public interface TaskBackend {
	/**
	 * Notify the TaskRunner of state changes, kick it into
	 * action.
	 */
	void kick(TaskRunner taskRunner);

	/**
	 * Returns a timestamp representing now.
	 */
	long nanoTime();

	/**
	 * Delay at most `nanos` nanoseconds, or until `kick` is called.
	 */
	void awaitNanos(TaskRunner taskRunner, long nanos) throws InterruptedException;

	/**
	 * Schedule `runnable` to be run as soon as possible.
	 */
	void execute(Runnable runnable);
}
