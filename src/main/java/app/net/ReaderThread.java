package app.net;

import jp.brilavia.shogi24.Lanrinia24App;

/** Reads lines from the server connection and hands them to the message listener. */
final class ReaderThread extends Thread {
	final ServerConnection connection;

	ReaderThread(ServerConnection connection) {
		super();
		this.connection = connection;
	}

	@Override
	public final void run() {
		while (!this.connection.closed) {
			String line = this.connection.readLine();
			if (line == null) {
				if (!ServerConnection.awaitReconnect(this.connection)) {
					this.connection.handler
							.post(new DisconnectNotifier(this));
					return;
				}
			} else if (line == "KEEP_ALIVE") {
				Lanrinia24App.getInstance().sendHello();
				new Thread(this.connection.keepAliveTask).start();
			} else {
				synchronized (this.connection.receivedQueue) {
					this.connection.receivedQueue.offer(line);
					this.connection.messageListener.onMessage(line);
				}
			}
		}
	}
}
