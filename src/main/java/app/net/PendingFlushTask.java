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
		synchronized (connection.pendingCalls) {
			Iterator pendingCall$Iterator = connection.pendingCalls
					.iterator();
			while (pendingCall$Iterator.hasNext()) {
				Object[] pendingCall = (Object[]) pendingCall$Iterator
						.next();
				connection.dispatch(pendingCall);
			}
			connection.pendingCalls.clear();
		}

		synchronized (connection.pendingMessages) {
			LinkedList sendableMessages = new LinkedList();
			Iterator messages$Iterator = connection.pendingMessages
					.iterator();
			while (messages$Iterator.hasNext()) {
				String message = (String) messages$Iterator.next();
				if (!connection.isSendable(message)) {
					continue;
				}
				sendableMessages.add(message);
			}

			connection.pendingMessages.clear();
			Iterator sendable$Iterator = sendableMessages.iterator();
			while (sendable$Iterator.hasNext()) {
				String message = (String) sendable$Iterator.next();
				connection.pendingMessages.add(message);
			}
		}
	}
}
