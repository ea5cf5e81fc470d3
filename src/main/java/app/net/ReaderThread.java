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
			String line = this.connection.readResponse();
			if (line == null) {
				// close() closed the socket under this read: the connection ended on purpose, nothing is lost
				var socket = this.connection.socket;
				if (socket == null || socket.isClosed())
					return;
				if (!this.connection.tryConnect(true)) {
					// the session is lost for good: the socket left by a refused RECONNECT must not
					// pass for an open connection (LoginTask would skip the new login)
					this.connection.closed = true;
					this.connection.handler
							.post(new DisconnectNotifier(this));
					return;
				}
			} else if (line == "KEEP_ALIVE") {
				Lanrinia24App.getInstance().sendHello();
				new Thread(this.connection.keepAliveRunnable).start();
			} else if (!this.connection.closed) {
				// after close() the line is dropped: close() joins this thread, often on the UI thread
				synchronized (this.connection.backlog) {
					this.connection.backlog.offer(line);
					this.connection.listener.onMessage(line);
				}
			}
		}
	}
}
