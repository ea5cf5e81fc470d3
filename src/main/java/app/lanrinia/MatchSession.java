/*
 * Holds the signed-in user's MatchPanel and a list of StateListeners. refreshUser registers a
 * UserFetchHandler with the app and sends a GET_USER command for the user's name. When the USER
 * reply arrives, the handler removes itself, updates the user and calls notifyListeners. Room and
 * wait codes are copied onto the current user, and both room setters do nothing until a user is
 * set.
 */
package app.lanrinia;

import java.util.ArrayList;

import jp.brilavia.shogi24.Lanrinia24App;

import org.json.JSONObject;

import app.net.LoginResultListener;

public final class MatchSession {
    static final androidx.core.view.accessibility.d_2 LOG = new androidx.core.view.accessibility.d_2(MatchSession.class);
    MatchPanel currentUser;
    final LoginResultListener userRequest;
    private ArrayList listeners = new ArrayList();

    public MatchSession() {
        // The handler answers only replies tagged "USER", and it is reused for every refresh.
        UserFetchHandler userFetchHandler = new UserFetchHandler(this, "USER");
        this.userRequest = userFetchHandler;
    }

    static void notifyListeners(MatchSession matchSession) {
        if (matchSession.listeners != null) {
            // A copy is walked, so a listener may add or remove listeners during a round.
            ArrayList arrayList = new ArrayList(matchSession.listeners);
            int size = arrayList.size();
            // The count is taken from the copy, so listeners changing the list mid-round do not
            // shift the indices.
            for (int i = 0; i < size; i++) {
                ((StateListener) arrayList.get(i)).onUserUpdated();
            }
        }
    }

    public final void addListener(StateListener stateListener) {
        this.listeners.add(stateListener);
    }

    public final void removeListener(StateListener stateListener) {
        this.listeners.remove(stateListener);
    }

    public final MatchPanel getUser() {
        return this.currentUser;
    }

    public final void setRoomCodes(String room, String wait) {
        MatchStatus matchStatus = this.currentUser;
        if (matchStatus != null) {
            matchStatus.setRoomCodes(room, wait);
        }
    }

    public final void updateRoom(JSONObject json) {
        MatchStatus matchStatus = this.currentUser;
        if (matchStatus != null) {
            // Missing keys give empty strings through optString.
            matchStatus.setRoomCodes(json.optString("room"), json.optString("wait"));
        }
    }

    public final void setUser(MatchPanel matchPanel) {
        this.currentUser = matchPanel;
    }

    public final void refreshUser() {
        // With no user there is no name to ask about, so nothing is registered or sent.
        if (this.currentUser == null) {
            return;
        }
        // The handler is registered before the command goes out, so a prompt reply still finds it.
        Lanrinia24App.getInstance().addLoginListener(this.userRequest);
        Lanrinia24App app = Lanrinia24App.getInstance();
        String name = this.currentUser.getName();
        app.sendCommand("cmd", "GET_USER", "name", name);
    }
}
