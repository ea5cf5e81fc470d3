package app.net;

/** Receives raw messages from the server connection. */
public interface MessageListener {
	void onMessage(String message);
}
