/*
 * Handles a REGISTRATION_RESULT reply for RoomCodeManager. It removes the transient fragment,
 * unregisters itself and decides whether the registration took effect. It then either shows the
 * reason for the refusal, or stores the new room and wait codes and returns the UI to the main
 * screen.
 */
package app.lanrinia;

import android.text.TextUtils;

import app.net.LoginResultListener;

import org.json.JSONObject;

final class RegistrationResponseHandler extends LoginResultListener {
    final RoomCodeManager owner;

    RegistrationResponseHandler(RoomCodeManager roomCodeManager, String... commands) {
        super(commands);
        this.owner = roomCodeManager;
    }

    @Override
    public final void onResponse(JSONObject json) {
        RoomCodeManager roomCodeManager = this.owner;
        roomCodeManager.fragment.removeTransientFragment();
        // The handler is one-shot, so each later registration must add it again.
        roomCodeManager.app.removeLoginListener(this);
        String ngReason = json.optString("ngReason");
        String room = json.optString("room");
        String wait = "L";
        // When room is "L", wait is set to "L" too and the reply's wait value is ignored.
        if (!wait.equals(room)) {
            wait = json.optString("wait");
        }
        boolean result = json.optBoolean("result");
        boolean accepted = false;
        if (result) {
            accepted = true;
        } else {
            // A refused registration still counts when the reason is "STATE_NG" and both codes
            // came back non-empty. The codes are then stored as if the registration had succeeded.
            if (!TextUtils.isEmpty(room) && !TextUtils.isEmpty(wait) && "STATE_NG".equals(ngReason)) {
                accepted = true;
            }
        }
        if (!accepted) {
            roomCodeManager.fragment.showRegistrationError(ngReason);
            return;
        }
        RoomCodeManager.storeRoomCodes(roomCodeManager, room, wait);
        roomCodeManager.fragment.refreshWaitButton();
        roomCodeManager.fragment.returnToMain();
    }
}
