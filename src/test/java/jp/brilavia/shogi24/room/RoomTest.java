package jp.brilavia.shogi24.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.OffsetDateTime;

import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.fragments.ChangeRoomButtonFragment;
import jp.brilavia.shogi24.lobby.Lobby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	@Test
	public void aGuestChangesRoomAndWaitModeAndTheServerRegistersIt() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient watcher = new ProtocolClient("TOKYO")) {
			watcher.login("taro", "taro24");
			MainActivity main = TestHost.loginAsGuest(0);
			// After login the guest is placed in room F, and the tests wait for this before
			// touching the button.
			TestHost.waitFor("the guest waiting in F", 10000, () -> "F".equals(MainActivity.getCurrentAccount().getRoomCode()));
			Button roomButton = main.findViewById(R.id.userWait);
			// The button label is the room code, a colon and the wait state.
			TestHost.waitFor("the room button label", 5000, () -> roomButton.getText().toString().equals("F: 対局待ち"));

			roomButton.performClick();
			AlertDialog dialog = (AlertDialog) Lobby.dialog(main, "OkCancelDialogFragment").getDialog();
			assertEquals(2, ((Spinner) dialog.findViewById(R.id.dropdown_play_rooms)).getCount()); // a guest: lounge and free room
			TestHost.pump(700); // the saved wait position is restored after 500 ms
			((Spinner) dialog.findViewById(R.id.dropdown_wait_states)).setSelection(3); // 15分
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

			TestHost.waitFor("the new wait mode on the button", 10000, () -> roomButton.getText().toString().equals("F: 15分"));
			// The 15-minute choice is stored as wait code "15".
			assertEquals("15", MainActivity.getCurrentAccount().getWaitCode());
			watcher.send("cmd", "GET_USER", "name", MainActivity.getCurrentAccount().getName());
			// The watcher reads the registered wait state from the "s" field of the user record
			// the server returns.
			assertEquals("15", Lobby.await(watcher, "USER", 5000).getJSONObject("user").getString("s"));
		}
	}

	@Test
	public void afterTheMainScreenIsRecreatedTheRoomButtonHoldsOneResumeCounter() throws Exception {
		TestHost.startStandIns();
		// The controller is kept so the activity can be recreated in place.
		ActivityController<MainActivity> controller = TestHost.loginAsGuestKeepingController(0);
		MainActivity before = controller.get();
		controller.recreate(); // a screen rotation
		TestHost.pump(300);
		ChangeRoomButtonFragment roomButton = ChangeRoomButtonFragment.findFragment(controller.get());
		// Exactly one child fragment is expected; a recreation that added a second would make the
		// size 2.
		assertEquals(1, roomButton.getChildFragmentManager().getFragments().size());
		// a rotation is no leaving: no countdown that would stop the connection a minute later
		assertNull(ReflectionHelpers.getField(before, "suspendState"));
	}

	@Test
	public void theRoomDialogIsRefusedCloseToMaintenance() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		OffsetDateTime now = OffsetDateTime.now();
		// The maintenance value is the dojo, then the start and end of the window as
		// OffsetDateTime text; here it starts five minutes from now.
		standIns.webApi.set("maintenance.1", "tokyo " + now.plusMinutes(5) + " " + now.plusHours(1));
		MainActivity main = TestHost.loginAsGuest(0);
		main.findViewById(R.id.userWait).performClick();
		Lobby.waitForMessage(main, main.getString(R.string.CloseToMaintenance));
		// The refusal comes before the room dialog, so no OkCancelDialogFragment is ever added.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("OkCancelDialogFragment") == null);
		// the countdown above the lobby
		TextView notice = main.findViewById(R.id.maintenanceNotice);
		// By the time it is shown, a little under five minutes remain, so the countdown starts
		// with four minutes.
		TestHost.waitFor("the maintenance countdown", 10000, () -> notice.isShown() && notice.getText().toString().startsWith("あと4分"));
	}

	@Test
	public void duringMaintenanceTheServerRefusesARoomChangeAndTheRoomStays() throws Exception {
		StandIns standIns = TestHost.startStandIns();
		MainActivity main = TestHost.loginAsGuest(0);
		TestHost.waitFor("the guest waiting in F", 10000, () -> "F".equals(MainActivity.getCurrentAccount().getRoomCode()));
		OffsetDateTime now = OffsetDateTime.now();
		// The window begins a minute ago but is set only after the guest reached F, so only the
		// room change meets it.
		standIns.webApi.set("maintenance.1", "tokyo " + now.minusMinutes(1) + " " + now.plusHours(1));

		main.findViewById(R.id.userWait).performClick();
		AlertDialog dialog = (AlertDialog) Lobby.dialog(main, "OkCancelDialogFragment").getDialog();
		TestHost.pump(700);
		((Spinner) dialog.findViewById(R.id.dropdown_play_rooms)).setSelection(0); // the lounge
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Lobby.waitForMessage(main, main.getString(R.string.AlertRegistrationNGReasonMaintenance));
		// After the refusal the room code is still F.
		assertEquals("F", MainActivity.getCurrentAccount().getRoomCode());
	}
}
