package taskrunner;

import callbacks.ScheduledBlock;
import functions.Block;

/** A cancelable task that runs a block and returns -1L. */
public final class RunnableTask extends Task {
  final Block action;

  public RunnableTask(ScheduledBlock block, String name) {
    // Always created cancelable, whatever the block does.
    super(name, true);
    this.action = block;
  }

  @Override
	public final long runOnce() {
    action.invoke();
    return -1L;
  }
}
