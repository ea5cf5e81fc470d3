package app.net;

/** Delivers the disconnect event to the connection listener. */
final class DisconnectNotifier implements Runnable {
	final ReaderThread readerThread;

	DisconnectNotifier(ReaderThread readerThread) {
		this.readerThread = readerThread;
	}

	@Override
	public final void run() {
		if (readerThread.connection.callback != null) {
			readerThread.connection.callback.onDisconnected();
		}
	}
}
