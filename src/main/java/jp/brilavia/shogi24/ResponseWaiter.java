/*
 * Message listener that parses each message as JSON and blocks the receiving thread until the UI
 * thread has passed it to the login listeners. processResponse is synchronized, so messages are
 * handled one at a time: it waits while connected is false, stores the response, posts the
 * dispatch task and waits for its notify.
 */
package jp.brilavia.shogi24;

import androidx.core.view.accessibility.d_2;

import app.net.MessageListener;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseWaiter implements MessageListener {
	final Lanrinia24App app;
	private Runnable pendingTask;
	Boolean connected;
	Object lock;
	JSONObject response;
	Object responseLock;

	ResponseWaiter(Lanrinia24App app) {
		this.app = app;
		// Kind 2 falls to DispatchRunnable's default branch, which dispatches response.
		pendingTask = new DispatchRunnable(2, this);
		connected = Boolean.TRUE;
		lock = new Object();
		response = null;
		responseLock = new Object();
	}

	private synchronized void processResponse(String responseText) {
		synchronized (lock) {
			try {
				while (!connected)
					lock.wait();
			} catch (Exception e) {
				d_2.e(e);
			}
		}
		synchronized (responseLock) {
			try {
				response = new JSONObject(responseText);
			} catch (JSONException e) {
				// Text that fails to parse is dropped without posting or waiting.
				return;
			} catch (ArrayIndexOutOfBoundsException e) {
				return;
			}

			// the posted task notifies responseLock once the listeners are done
			app.handler.post(pendingTask);

			// The posted task needs responseLock, which this thread holds until wait() releases
			// it, so that task's notifyAll cannot come before this wait.
			try {
				responseLock.wait();
			} catch (Exception e) {
				d_2.e(e);
			}
		}
	}

	@Override
	public final void onMessage(String message) {
		processResponse(message);
	}
}
