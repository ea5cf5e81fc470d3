/*
 * One-shot handler for the USER reply to MatchSession.refreshUser. It removes itself from the app,
 * updates the current user from the reply's "user" object and notifies the session's listeners.
 */
package app.lanrinia;

import app.net.LoginResultListener;

import jp.brilavia.shogi24.Lanrinia24App;

import org.json.JSONException;
import org.json.JSONObject;

final class UserFetchHandler extends LoginResultListener {
    final MatchSession owner;

    UserFetchHandler(MatchSession matchSession, String... commands) {
        super(commands);
        this.owner = matchSession;
    }

    @Override
    public final void onResponse(JSONObject json) {
        Lanrinia24App app = Lanrinia24App.getInstance();
        MatchSession session = this.owner;
        // session.userRequest is this handler, so it stops listening after one reply.
        app.removeLoginListener(session.userRequest);
        try {
            JSONObject userJson = json.getJSONObject("user");
            // This refreshes only grade, rating, room and wait codes, and title.
            session.currentUser.updateFromJson(userJson);
        } catch (JSONException e) {
        }
        // Listeners are notified even when the reply had no "user" object and the user was left
        // unchanged.
        MatchSession.notifyListeners(session);
    }
}
