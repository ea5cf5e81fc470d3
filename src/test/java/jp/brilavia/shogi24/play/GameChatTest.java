/*
 * Plays the chat of a game that PlayHost starts for a guest in room F. The opponent's message,
 * full of quotes and backslashes, must show verbatim. The chat input is opened by calling the chat
 * window's ruffle listener through reflection. An example phrase picked from the list is then sent
 * and checked as it arrives at the opponent.
 */
package jp.brilavia.shogi24.play;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;

/** Job: chat in the game. */
@RunWith(RobolectricTestRunner.class)
public class GameChatTest {
	/**
	 * The rule releases the waiting opponent after the test.
	 */
	@Rule
	public final TestRule release = PlayHost.releaseWaiterAfter();

	@Test
	public void aGuestSendsAnExampleAndReadsTheOpponentsQuotesAndBackslashesIntact() throws Exception {
		PlayHost h = PlayHost.startGame(0, "F");
		// Quotes and backslashes are characters that JSON must escape, so the message checks that
		// they survive the round trip.
		String said = "he said \"hi\" \\o/ 'ok'";
		h.opponent.send("cmd", "MESSAGE", "gid", h.start.getInt("gid"), "message", said);
		TestHost.waitFor("the opponent's message", 10000, () -> h.chatText().contains(said));

		// a drag past the end of the chat window opens the chat input (RuffleScrollView's ruffle)
		View window = h.play.findViewById(R.id.chat_window);
		// The listener field is private, so reflection reads it and calls onRuffle directly
		// instead of simulating a drag.
		java.lang.reflect.Field f = window.getClass().getDeclaredField("ruffleListener");
		f.setAccessible(true);
		((app.render.GameCallback) f.get(window)).onRuffle();
		TestHost.waitFor("the chat input", 5000, () -> h.play.findViewById(R.id.edit_chat) != null);
		EditText edit = h.play.findViewById(R.id.edit_chat);
		assertFalse(edit.isEnabled()); // a guest does not type
		assertEquals(h.play.getString(R.string.ChatExamplesAGuestDoesNotSend), edit.getHint().toString());

		h.play.findViewById(R.id.btn_expl).performClick();
		TestHost.waitFor("the examples", 5000, () -> h.play.findViewById(R.id.examples) != null);
		ListView examples = h.play.findViewById(R.id.examples);
		TestHost.pump(200);
		// The example's text is read before the click so that the sent message can be compared
		// with it.
		String example = (String) examples.getItemAtPosition(1);
		examples.performItemClick(examples.getChildAt(1), 1, 1);
		TestHost.pump(200);
		assertEquals(example, ((EditText) h.play.findViewById(R.id.edit_chat)).getText().toString());
		h.play.findViewById(R.id.btn_enter).performClick();
		// The opponent receives the chat as MESSAGED, carrying the example unchanged.
		JSONObject got = h.opponent.await("MESSAGED", 10000);
		assertEquals(example, got.getString("message"));
		assertTrue(h.chatText().contains(example));
	}
}
