package app.render;

import java.util.Random;

/**
 * Zobrist keys for Board's position hash: one 64-bit key per piece kind and square for each colour,
 * and one per hand piece kind and count (0..18). The values only have to be fixed within a game;
 * a fixed seed gives the same tables in every run.
 */
public interface HashKeys {
	/**
	 * 14 kinds by 81 squares; each table has its own seed, so each draws its own sequence.
	 */
	long[][] BLACK_PIECE_KEYS = Tables.make(14, 81, 0x5A17B0A4D1L);
	long[][] WHITE_PIECE_KEYS = Tables.make(14, 81, 0x3C0FFEE24L);
	/**
	 * 19 slots cover counts 0 to 18, the most pawns one side can hold.
	 */
	long[][] HAND_KEYS = Tables.make(14, 19, 0x1F2E3D4C5BL);

	final class Tables {
		private Tables() {
		}

		static long[][] make(int kinds, int slots, long seed) {
			Random random = new Random(seed);
			long[][] table = new long[kinds][slots];
			for (long[] row : table) {
				for (int i = 0; i < slots; i++) {
					// Filled row by row, so changing kinds or slots changes every later key.
					row[i] = random.nextLong();
				}
			}
			return table;
		}
	}
}
