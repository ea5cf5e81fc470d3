package jp.brilavia.shogi24.lobby;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.brilavia.shogi24.ProtocolClient;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.TestHost;
import jp.brilavia.shogi24.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSearchTest {
	/**
	 * Reads every adapter item as a string, so the list is compared by its data and not by which
	 * rows happen to be laid out.
	 */
	static List<String> results(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(String.valueOf(list.getItemAtPosition(i)));
		return names;
	}

	static void search(MainActivity main, String text) {
		EditText edit = main.findViewById(R.id.search_edit);
		edit.setText(text);
		main.findViewById(R.id.search_button).performClick();
	}

	/**
	 * Returns the first child's text only if that child is a TextView, else null; once a card
	 * fills the box, the comparisons in the waits fail and keep polling.
	 */
	static String resultText(MainActivity main) {
		ViewGroup box = main.findViewById(R.id.search_result);
		View first = box.getChildCount() > 0 ? box.getChildAt(0) : null;
		return first instanceof TextView ? ((TextView) first).getText().toString() : null;
	}

	@Test
	public void searchingANameListsTheMatchesAndOpensAUsersCard() throws Exception {
		TestHost.startStandIns();
		try (ProtocolClient taro = new ProtocolClient("TOKYO"); ProtocolClient hanako = new ProtocolClient("TOKYO")) {
			taro.login("taro", "taro24");
			hanako.login("hanako", "hanako24");
			MainActivity main = TestHost.loginAsGuest(0);
			main.findViewById(R.id.btnPlayersSearch).performClick();
			// The search page arrives through a fragment transaction, so the test polls for its
			// edit box.
			TestHost.waitFor("the search page", 5000, () -> main.findViewById(R.id.search_edit) != null);

			search(main, "AR"); // case-insensitive part of a name: taro
			ListView list = main.findViewById(R.id.search_user);
			// The whole result line is compared, so both the echoed query and the count of 1 must
			// match.
			TestHost.waitFor("the result line", 10000, () -> "「AR」の検索結果: 1件".equals(resultText(main)));
			assertEquals(List.of("taro"), results(list));

			// A row view is built from the adapter because the list may not be laid out yet, and
			// performItemClick needs a view.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			// The card counts as shown when it is the box's only child and has a name view inside
			// it.
			TestHost.waitFor("taro's card", 10000, () -> {
				ViewGroup box = main.findViewById(R.id.search_result);
				return box.getChildCount() == 1 && box.getChildAt(0).findViewById(R.id.name) != null;
			});
			View card = ((ViewGroup) main.findViewById(R.id.search_result)).getChildAt(0);
			assertEquals("taro", ((TextView) card.findViewById(R.id.name)).getText().toString());

			search(main, "zz.*"); // regex characters are taken literally: no match
			TestHost.waitFor("the no-match line", 10000, () -> "「zz.*」の検索結果: 0件".equals(resultText(main)));
			// The list is emptied, so taro's earlier result does not linger.
			assertEquals(0, list.getCount());
		}
	}
}
