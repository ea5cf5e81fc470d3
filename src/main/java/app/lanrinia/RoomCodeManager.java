/*
 * Links a ChangeRoomButtonFragment to the app's match session for changing the room and wait
 * codes. applyRoomCodes sends a registration only when the codes differ from the current user's,
 * adding the RegistrationResponseHandler first. That handler removes itself when the result
 * arrives and writes accepted codes back through storeRoomCodes. register and unregister add or
 * remove the same handler without sending anything.
 */
package app.lanrinia;

import app.net.LoginResultListener;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.ChangeRoomButtonFragment;

public final class RoomCodeManager {
    private static final androidx.core.view.accessibility.d_2 log = new androidx.core.view.accessibility.d_2(RoomCodeManager.class);
    private final LoginResultListener registrationCallback;
    Lanrinia24App app;
    ChangeRoomButtonFragment fragment;

    static void storeRoomCodes(RoomCodeManager roomCodeManager, String room, String wait) {
        // Static so the handler can write through its owner; the codes land on the session's
        // current user.
        roomCodeManager.app.getMatchSession().setRoomCodes(room, wait);
    }

    public RoomCodeManager(ChangeRoomButtonFragment changeRoomButtonFragment) {
        this.fragment = changeRoomButtonFragment;
        // A single handler instance is reused, so each add and remove refers to the same object.
        this.registrationCallback = new RegistrationResponseHandler(this, "REGISTRATION_RESULT");
        this.app = Lanrinia24App.getInstance();
    }

    public final MatchPanel getCurrentUser() {
        return this.app.getMatchSession().currentUser;
    }

    public final void applyRoomCodes(String room, String wait) {
        boolean requested = false;
        MatchStatus matchStatus = this.app.getMatchSession().currentUser;
        // Nothing is sent if there is no user, a code is null, or both codes match the current
        // ones. The same room with a new wait code is still sent.
        if (matchStatus != null && room != null && wait != null && (!room.equals(matchStatus.getRoomCode()) || !wait.equals(matchStatus.getWaitCode()))) {
            // The listener is added before the request so the result cannot arrive unheard.
            this.app.addLoginListener(this.registrationCallback);
            this.app.registerForMatch(room, wait);
            requested = true;
        }
        if (requested) {
            // The changing-room notice appears only when a request actually went out.
            this.fragment.showChangingRoom();
        }
    }

    // Listens for the REGISTRATION_RESULT of a registration sent elsewhere (startMatch).
    public final void register() {
        this.app.addLoginListener(this.registrationCallback);
    }

    public final void unregister() {
        this.app.removeLoginListener(this.registrationCallback);
    }
}
