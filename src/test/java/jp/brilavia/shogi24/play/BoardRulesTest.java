package jp.brilavia.shogi24.play;

import static org.junit.Assert.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import app.lanrinia.MatchPanel;
import app.render.KifuRecord;
import app.render.Move;
import app.render.PieceType;

/** The rules the board applies to a move (plain JUnit on app.render): legality, promotion, drops, check, repetition, records. */
public class BoardRulesTest {
	/** A game record as the server sends it (RESTART_GAME / a saved kifu), moves numbered from 1. */
	static KifuRecord game(String handy, String... moves) throws Exception {
		// Every move carries the same trailing fields; only the number and the move vary.
		JSONArray kifu = new JSONArray();
		for (int i = 0; i < moves.length; i++)
			kifu.put((i + 1) + "," + moves[i] + ",1,59");
		JSONObject jo = new JSONObject().put("gid", 1001).put("blackName", "b").put("whiteName", "w")
				.put("timeCondition", "S1").put("blackRating", 1500).put("whiteRating", 1500).put("room", "F").put("kifu", kifu);
		// A null handy leaves the key out, which the even-game check at the end relies on.
		if (handy != null)
			jo.put("handy", handy);
		return new KifuRecord(jo, new MatchPanel());
	}

	/** Square index of file/rank as the board numbers them: (rank - 1) * 9 + (file - 1). */
	static int sq(int file, int rank) {
		// Examples: sq(1, 1) = 0, sq(7, 7) = 6 * 9 + 6 = 60, sq(9, 9) = 80.
		return (rank - 1) * 9 + file - 1;
	}

	@Test
	public void boardMovesAreAllowedOnlyAlongThePiecesOwnStepsToEmptyOrEnemySquares() throws Exception {
		KifuRecord g = game("HIRATE");
		// Codes seen in these tests: 1 allowed, 2 drop on an occupied square, 3 not a step of the
		// piece or blocked, 4 own piece on target, 5 second pawn on a file, 7 pawn drop that
		// mates, 8 leaves own king in check.
		assertEquals(1, g.tryMove(sq(7, 7), sq(7, 6), PieceType.FU, true));
		assertEquals(3, g.tryMove(sq(7, 7), sq(7, 5), PieceType.FU, true)); // a pawn steps one square
		assertEquals(3, g.tryMove(sq(2, 8), sq(2, 5), PieceType.HI, true)); // the rook's file is blocked by its pawn
		assertEquals(4, g.tryMove(sq(7, 9), sq(8, 8), PieceType.GI, true)); // own bishop there
		assertEquals(3, g.tryMove(sq(8, 8), sq(4, 4), PieceType.KA, true)); // blocked by the own pawn on 77
		// Same "number,move,1,59" form as the server sends.
		g.addSfenMove("1,+7776FU,1,59");
		// With the pawn on 76, the bishop's diagonal is open.
		assertEquals(1, g.tryMove(sq(8, 8), sq(4, 4), PieceType.KA, true));
		// the position and the move list are left as they were
		assertEquals(PieceType.KA, g.pieceTypeAt(sq(8, 8)));
		// tryMove only tests a move; the count is the single added move.
		assertEquals(1, g.moveCount());
	}

	@Test
	public void dropsRefuseASecondPawnOnAFileAndAnOccupiedSquareButTakeAFreeFile() throws Exception {
		// pawn exchange on file 2: black ends with a pawn in hand and no pawn on file 2
		KifuRecord g = game("HIRATE", "+2726FU", "-8384FU", "+2625FU", "-8485FU", "+2524FU", "-2324FU", "+2824HI");
		// The hand maps piece to count.
		assertEquals(Integer.valueOf(1), g.getHand(true).get(PieceType.FU));
		assertEquals(PieceType.FU, g.handPieceTypeAt(0, true));
		// Drops pass -1 as the source square.
		assertEquals(5, g.tryMove(-1, sq(7, 5), PieceType.FU, true)); // nifu: own pawn on 77
		assertEquals(2, g.tryMove(-1, sq(7, 7), PieceType.FU, true)); // occupied
		assertEquals(1, g.tryMove(-1, sq(2, 5), PieceType.FU, true));
		g.addSfenMove("8,-9394FU,1,59");
		// Move 9 drops the pawn; the source "00" marks a drop, printed as "打".
		g.addSfenMove("9,+0025FU,1,59");
		// The piece leaves the hand map instead of staying at count 0.
		assertTrue(g.getHand(true).isEmpty());
		assertEquals(PieceType.FU, g.pieceTypeAt(sq(2, 5)));
		assertEquals("25歩打", g.lastMove().toString());
	}

	@Test
	public void aMoveThatLeavesTheKingInCheckIsRefusedAndCheckIsSeen() throws Exception {
		// bishops exchanged, then white drops a bishop on 95: check along 86-77-68 to the king on 59
		KifuRecord g = game("HIRATE", "+7776FU", "-3334FU", "+8822UM", "-3122GI", "+2726FU", "-0095KA");
		assertTrue(g.isKingInCheck(true));
		assertFalse(g.isKingInCheck(false));
		// The king stays in check along the diagonal.
		assertEquals(8, g.tryMove(sq(2, 6), sq(2, 5), PieceType.FU, true));
		assertEquals(1, g.tryMove(sq(6, 9), sq(6, 8), PieceType.KI, true)); // blocks
		assertEquals(1, g.tryMove(-1, sq(7, 7), PieceType.KA, true)); // a drop that blocks
	}

	@Test
	public void aPawnDropThatMatesIsRefusedButTheSameDropOfALanceIsAllowed() throws Exception {
		// black wins pawn and lance on file 1 and promotes the lance on 13; white's bishop and rook leave rank 2,
		// the king walks 51-42-32-22 and, checked there by the promoted lance, steps to 11
		// (11: king, 21: its knight, 12 and 22 covered by the promoted lance on 13)
		KifuRecord g = game("HIRATE", "+1716FU", "-1314FU", "+1615FU", "-1112KY", "+1514FU", "-1214KY", "+1914KY",
				"-3334FU", "+2838HI", "-2244KA", "+3828HI", "-8384FU", "+2838HI", "-8283HI", "+3828HI", "-5142OU",
				"+2838HI", "-4232OU", "+3828HI", "-3222OU", "+1413NY", "-2211OU");
		assertFalse(g.isKingInCheck(false));
		assertEquals(Integer.valueOf(1), g.getHand(true).get(PieceType.FU));
		assertEquals(7, g.tryMove(-1, sq(1, 2), PieceType.FU, true)); // uchifuzume
		assertEquals(1, g.tryMove(-1, sq(1, 2), PieceType.KY, true)); // mate with a dropped lance is fine
		// The 22 moves of the record above.
		assertEquals(22, g.moveCount()); // the trial drops are taken back
		assertEquals(null, g.pieceTypeAt(sq(1, 2)));
	}

	@Test
	public void promotionIsRecordedOnTheMoveAndUndoneWithIt() throws Exception {
		KifuRecord g = game("HIRATE", "+7776FU", "-3334FU", "+8822UM");
		Move m = g.lastMove();
		assertTrue(m.isPromoted());
		assertEquals("22角成(88)", m.toString());
		assertEquals(PieceType.UM, g.pieceTypeAt(sq(2, 2)));
		// The captured bishop goes to hand unpromoted, while a horse (UM) stands on 22.
		assertEquals(Integer.valueOf(1), g.getHand(true).get(PieceType.KA));
		assertFalse(g.moveAt(0).isPromoted());
		// Undo puts the bishop back on 88, restores white's bishop on 22 and empties the hand.
		g.undoLastMove();
		assertEquals(PieceType.KA, g.pieceTypeAt(sq(8, 8)));
		assertEquals(PieceType.KA, g.pieceTypeAt(sq(2, 2)));
		assertTrue(g.getHand(true).isEmpty());
		// Redo replays the same promotion.
		g.redoMove();
		assertEquals(PieceType.UM, g.pieceTypeAt(sq(2, 2)));
	}

	@Test
	public void theFourthTimeAPositionStandsIsSennichite() throws Exception {
		// kings step out and back: the starting position stands again after moves 4, 8 and 12
		String[] cycle = { "+5958OU", "-5152OU", "+5859OU", "-5251OU" };
		KifuRecord g = game("HIRATE");
		// The position before move n is checked; only after move 12 has the start stood a fourth
		// time.
		for (int n = 1; n <= 12; n++) {
			assertFalse("before move " + n, g.isRepetition());
			g.addSfenMove(n + "," + cycle[(n - 1) % 4] + ",1,59");
		}
		assertTrue(g.isRepetition());
		assertEquals(0, g.checkRepetition()); // no checks: a plain draw, nobody loses
	}

	@Test
	public void aRecordWrittenToJsonReadsBackToTheSamePositionAndSideToMove() throws Exception {
		KifuRecord g = game("HIRATE", "+7776FU", "-3334FU", "+8822UM", "-3122GI");
		// The result color reads back as "W" below.
		g.setResult("W", "F");
		KifuRecord back = new KifuRecord(new JSONObject(g.toJson()), new MatchPanel());
		assertEquals(4, back.moveCount());
		assertEquals(g.toSfen(), back.toSfen());
		assertEquals("W", back.getResultColor());
		// Four moves made, so black is to move.
		assertTrue(back.isBlackToMove());
		// URL-encoded SFEN: "+" for spaces and %2F for "/". Each side holds a bishop (Bb), and 5
		// is the next move number.
		assertEquals("position+sfen+lnsgkg1nl%2F1r5s1%2Fpppppp1pp%2F6p2%2F9%2F2P6%2FPP1PPPPPP%2F7R1%2FLNSGKGSNL+b+Bb+5",
				back.toSfen());
		// no handicap given: an even game, black moves first
		assertTrue(game(null).isBlackToMove());
		// An empty handy is also an even game.
		assertTrue(game("").isBlackToMove());
	}
}
