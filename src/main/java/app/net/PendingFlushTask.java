package app.net;

import java.util.Iterator;
import java.util.LinkedList;

/** Dispatches the queued calls and keeps only the pending messages that are still sendable. */
final class PendingFlushTask implements Runnable {
	final ServerConnection connection;

	PendingFlushTask(ServerConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		synchronized (connection.events) {
			Iterator pendingCall$Iterator = connection.events
					.iterator();
			while (pendingCall$Iterator.hasNext()) {
				Object[] pendingCall = (Object[]) pendingCall$Iterator
						.next();
				connection.sendJson(pendingCall);
			}
			connection.events.clear();
		}

		synchronized (connection.unsentMessages) {
			LinkedList sendableMessages = new LinkedList();
			Iterator messages$Iterator = connection.unsentMessages
					.iterator();
			while (messages$Iterator.hasNext()) {
				String message = (String) messages$Iterator.next();
				if (!connection.sendFailed(message)) {
					continue;
				}
				sendableMessages.add(message);
			}

			connection.unsentMessages.clear();
			Iterator sendable$Iterator = sendableMessages.iterator();
			while (sendable$Iterator.hasNext()) {
				String message = (String) sendable$Iterator.next();
				connection.unsentMessages.add(message);
			}
		}
	}
}
