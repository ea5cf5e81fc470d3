/*
 * Flushes a ServerConnection's two queues, locking each list while it is processed.
 */
package app.net;

import java.util.Iterator;
import java.util.LinkedList;

/** Dispatches the queued calls and sends the unsent messages again, keeping only those whose send failed. */
final class PendingFlushTask implements Runnable {
	final ServerConnection connection;

	PendingFlushTask(ServerConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		synchronized (connection.events) {
			Iterator pendingCalls = connection.events
					.iterator();
			while (pendingCalls.hasNext()) {
				Object[] pendingCall = (Object[]) pendingCalls
						.next();
				// Every queued call is sent once, and the list is then emptied whatever sendJson
				// does.
				connection.sendJson(pendingCall);
			}
			connection.events.clear();
		}

		synchronized (connection.unsentMessages) {
			LinkedList stillUnsent = new LinkedList();
			Iterator unsent = connection.unsentMessages
					.iterator();
			while (unsent.hasNext()) {
				String message = (String) unsent.next();
				// A message for which sendFailed returns true is kept; survivors go back in their
				// original order, e.g. [a,b,c] with only b failing leaves [b].
				if (!connection.sendFailed(message)) {
					continue;
				}
				stillUnsent.add(message);
			}

			connection.unsentMessages.clear();
			Iterator stillUnsentIterator = stillUnsent.iterator();
			while (stillUnsentIterator.hasNext()) {
				String message = (String) stillUnsentIterator.next();
				connection.unsentMessages.add(message);
			}
		}
	}
}
