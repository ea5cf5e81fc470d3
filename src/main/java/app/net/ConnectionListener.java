package app.net;

/** Notified of connection life cycle events. */
public interface ConnectionListener {
	void onDisconnected();
}
