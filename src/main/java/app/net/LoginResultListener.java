package app.net;

import org.json.JSONObject;

/**
 * A listener for server messages: it is handed every message and handles those whose "cmd" is
 * one of its commands. Registered with Lanrinia24App.addLoginListener.
 */
public abstract class LoginResultListener {
	private final String[] commands;

	protected LoginResultListener(String... commands) {
		this.commands = commands;
	}

	public String[] getCommands() {
		// The array itself, not a copy; callers must not change it.
		return commands;
	}

	public void dispatch(JSONObject json) {
		String cmd = json.optString("cmd");
		for (String command : commands) {
			if (command.equals(cmd)) {
				// The first match calls onResponse once and stops, so duplicate commands never
				// call it twice.
				onResponse(json);
				return;
			}
		}
	}

	public abstract void onResponse(JSONObject json);
}
