/*
 * Checks how game records convert between the compact keys of the server and database and the
 * expanded keys that KifuRecord reads. It also covers how result strings and codes map to a
 * winner, a reason and a row label, how clocks default from the time control, and how game ids are
 * formatted. Each test builds records from the shared STORED text or from small JSON objects and
 * compares the results with fixed values.
 */
package jp.brilavia.shogi24.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.lanrinia.MatchPanel;
import app.render.GameSummary;
import app.render.KifuRecord;
import jp.brilavia.shogi24.R;

/** Records as the server, the local database and the replay page read and write them. */
@RunWith(RobolectricTestRunner.class)
public class RecordParsingTest {
	/** A game as record_get / the stand-in store keep it: compact keys, a kifu, a result. */
	private static final String STORED = "{\"id\":1205,\"e\":\"F\",\"t\":\"15\",\"h\":\"\",\"b\":\"hanako\",\"w\":\"kenji\","
			+ "\"br\":1250,\"wr\":950,\"rt\":\"W\",\"rr\":\"T\",\"st\":\"2024-05-01 10:00:00.0\",\"dojo\":\"TOKYO\","
			+ "\"kifu\":[\"1,+7776FU,3\",\"2,-3334FU,2\",\"3,+2726FU,1\"],\"blackRemainTime\":897,\"whiteRemainTime\":898}";

	@Test
	public void aStoredRecordExpandsForTheReplayAndCompactsBack() throws Exception {
		// expandKeys turns the compact keys into the long ones KifuRecord reads, for example h
		// into handy.
		JSONObject expanded = new JSONObject(GameSummary.expandKeys(STORED));
		assertEquals("an empty handicap is read as even", "HIRATE", expanded.getString("handy"));
		KifuRecord game = new KifuRecord(expanded, new MatchPanel());
		assertEquals(1205, game.getGid());
		assertEquals("hanako", game.getBlackName());
		assertEquals("kenji", game.getWhiteName());
		assertEquals("three moves and the result", 4, game.getMoveCount());
		assertEquals("F", game.getRoom());
		assertEquals("W", game.getResultColor());
		assertEquals("T", game.getResultReason());
		assertEquals(897, game.getBlackRemainTime());

		// compactKeys turns toJson's long keys back into short ones, so b, wr and rt can be read
		// again.
		JSONObject compact = new JSONObject(GameSummary.compactKeys(game.toJson()));
		assertEquals("hanako", compact.getString("b"));
		assertEquals(950, compact.getInt("wr"));
		assertEquals("W", compact.getString("rt"));
		assertEquals(3, compact.getJSONArray("kifu").length());
		// saved and opened again for the replay: the clocks as they stood
		KifuRecord back = new KifuRecord(new JSONObject(GameSummary.expandKeys(compact.toString())), new MatchPanel());
		assertEquals(897, back.getBlackRemainTime());
		assertEquals(898, back.getWhiteRemainTime());
		// Input that is not JSON fails differently in each direction: compactKeys gives an empty
		// string and expandKeys gives null.
		assertEquals("", GameSummary.compactKeys("not json"));
		assertNull(GameSummary.expandKeys("not json"));
	}

	@Test
	public void resultStringsBecomeWinnerAndReason() throws Exception {
		KifuRecord game = new KifuRecord(new JSONObject(GameSummary.expandKeys(STORED)), new MatchPanel());
		game.parseResult("BLACK_LOSE,RESIGN"); // white to move after three moves: resigning black is not the mover
		assertEquals("W", game.getResultColor());
		assertEquals("F", game.getResultReason());
		// A timeout on white's side gives black the win, with reason T.
		game.parseResult("WHITE_LOSE,TIMEOUT");
		assertEquals("B", game.getResultColor());
		assertEquals("T", game.getResultReason());
		// A draw by repetition maps to colour D with reason S.
		game.parseResult("DRAW,SENNICHI_TE");
		assertEquals("D", game.getResultColor());
		assertEquals("S", game.getResultReason());
		game.setResult("D", "");
		// A suspension does not overwrite a result that is already set, so D stays.
		game.parseResult("BLACK_SUSPENDED,CLOSE");
		assertEquals("a draw already set stays", "D", game.getResultColor());
		// Text without a comma is ignored, leaving the previous result.
		game.parseResult("no comma");
		assertEquals("D", game.getResultColor());
		// Null clears the result colour.
		game.parseResult(null);
		assertNull(game.getResultColor());
	}

	@Test
	public void aRecordWithoutClocksStartsFromTheTimeControlPreset() throws Exception {
		// Worked presets: "15" gives 15 × 60 = 900 seconds and "30" gives 1800, while S1, S2, S3
		// and an unknown code such as "X" all start at 60.
		String[][] cases = { { "15", "900" }, { "S1", "60" }, { "S2", "60" }, { "30", "1800" }, { "S3", "60" }, { "X", "60" } };
		for (String[] c : cases) {
			JSONObject start = new JSONObject().put("gid", 7).put("blackName", "a").put("whiteName", "b")
					.put("timeCondition", c[0]).put("blackRating", 1).put("whiteRating", 2).put("handy", "HIRATE");
			KifuRecord game = new KifuRecord(start, new MatchPanel(), false);
			assertEquals(c[0], Integer.parseInt(c[1]), game.getBlackRemainTime());
			assertEquals(c[0], Integer.parseInt(c[1]), game.getWhiteRemainTime());
		}
	}

	@Test
	public void resultCodesPickTheRowLabelAndTheWinner() throws Exception {
		// Even games use Black and White labels; a handicap such as KYO or KAKU uses Shitate for
		// the black side and Uwate for the white side.
		assertEquals(R.string.BlackNWin, GameSummary.getResultStringRes("HIRATE", GameSummary.encodeGameType("B", "")));
		assertEquals(R.string.ShitateNWin, GameSummary.getResultStringRes("KYO", GameSummary.encodeGameType("B", "")));
		assertEquals(R.string.WhiteTWin, GameSummary.getResultStringRes("HIRATE", GameSummary.encodeGameType("W", "T")));
		assertEquals(R.string.UwateFWin, GameSummary.getResultStringRes("KAKU", GameSummary.encodeGameType("W", "F")));
		assertEquals(R.string.SDraw, GameSummary.getResultStringRes("HIRATE", GameSummary.encodeGameType("D", "S")));
		assertEquals(R.string.InAbeyance, GameSummary.getResultStringRes("HIRATE", GameSummary.encodeGameType("S", "")));
		// A code with no winner colour has no label, so the result is 0.
		assertEquals(0, GameSummary.getResultStringRes("HIRATE", GameSummary.encodeGameType("", "T")));

		JSONObject g = new JSONObject(STORED);
		// STORED has rt "W", so the white player wins; "B" gives the black player, a draw gives ""
		// and a suspension gives null.
		assertEquals("kenji", GameSummary.getWinnerName(g));
		assertEquals("hanako", GameSummary.getWinnerName(g.put("rt", "B")));
		assertEquals("", GameSummary.getWinnerName(g.put("rt", "D")));
		assertNull(GameSummary.getWinnerName(g.put("rt", "S")));

		// The id is the dojo's first letter followed by the number padded to 11 digits, so 138
		// becomes "00000000138"; an empty dojo puts "_" in place of the letter.
		assertEquals("T00000000138", GameSummary.formatGameId("TOKYO", 138));
		assertEquals("O00000000138", GameSummary.formatGameId("OSAKA", 138));
		assertEquals("_00000000138", GameSummary.formatGameId("", 138));
	}
}
