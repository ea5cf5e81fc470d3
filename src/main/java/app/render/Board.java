/*
 * Keeps a 9x9 board as an 81-entry row-major array of cells plus two hands of captured pieces, and
 * replays a list of moves over them with a cursor that supports undo and redo. Changes made
 * through setSquare, and changes to black's hand, XOR keys from HashKeys into positionHash, which
 * the RepetitionDetector records after each new move. tryMove judges a candidate move by applying
 * it for a moment, asking the attack and check queries, then undoing it and taking it off the
 * list, so the list and cursor end as they began. toSfen and the name helpers turn the current
 * state into text.
 */
package app.render;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

public class Board implements HashKeys {
   /**
    * Index steps to the eight neighbouring squares on the 9-wide row-major board: ±9 changes the
    * row, ±1 the column, ±8 and ±10 are the diagonals; tryMove uses them to list king escape
    * squares.
    */
   private static final int[] DIRECTION_OFFSETS = { -10, -9, -8, -1, 1, 8, 9, 10 };
   /**
    * Index-aligned with PROMOTABLE_BASE_TYPES: entry i here is the promoted form of entry i there,
    * which unpromote relies on.
    */
   public static final PieceType[] PROMOTED_TYPES = { PieceType.RY, PieceType.UM, PieceType.NG, PieceType.NK, PieceType.NY, PieceType.TO };
   public static final PieceType[] PROMOTABLE_BASE_TYPES = { PieceType.HI, PieceType.KA, PieceType.GI, PieceType.KE, PieceType.KY, PieceType.FU };
   public static final PieceType[] ALL_TYPES = { PieceType.OU, PieceType.HI, PieceType.KA, PieceType.KI, PieceType.GI, PieceType.KE, PieceType.KY, PieceType.FU, PieceType.RY, PieceType.UM, PieceType.NG, PieceType.NK, PieceType.NY, PieceType.TO };
   private static final androidx.core.view.accessibility.d_2 classTag = new androidx.core.view.accessibility.d_2(Board.class);
   /**
    * Handicap code read by setupInitialPosition and isBlackToMove; empty or "HIRATE" means the
    * full layout with black to move first.
    */
   protected String handicap;
   /**
    * Index of the black OU, kept current by place and setSquare whenever an OU is put down, so
    * isKingInCheck and the name helpers need not search the board.
    */
   private int blackKingSquare;
   /**
    * Index = (row - 1) * 9 + (col - 1) with null for an empty square; square 0 is column 1, row 1
    * and square 80 is column 9, row 9.
    */
   private BoardCell[] cells;
   /**
    * XOR of one key per occupied square and per black hand count; since XOR undoes itself,
    * reversing a change restores the earlier value.
    */
   private long positionHash;
   /**
    * Count of entries of moves already applied to cells; entries at or past it wait for redoMove.
    */
   private int moveIndex;
   protected ArrayList moves;
   /**
    * Maps PieceType to a positive count; entries that reach zero are removed, so the key set lists
    * only pieces held, in enum order.
    */
   private TreeMap blackHand;
   /**
    * Given each new positionHash by addMove, addSfenMove and syncHash; checkRepetition,
    * isRepetition and tryMove query it.
    */
   private RepetitionDetector repetitions;
   private int whiteKingSquare;
   private TreeMap whiteHand;
   
   /**
    * Leaves every square empty and the hash at 0; setupInitialPosition fills the board.
    */
   protected Board() {
      this.cells = new BoardCell[81];
      this.blackHand = new TreeMap();
      this.whiteHand = new TreeMap();
      this.moves = new ArrayList();
      this.repetitions = new RepetitionDetector(this);
   }
   
   /**
    * Walks at most sliderRemaining squares from target in steps of stepSize, and the first piece
    * met decides: one of kingBlack's colour blocks the ray, one of the other colour counts only if
    * its canMoveTo reaches target. Example: target 40, stepSize -9, sliderRemaining 4 looks at 31,
    * 22, 13 and 4 and stops at the first piece.
    */
   private boolean attackedAlongRay(int target, int stepSize, int sliderRemaining, boolean kingBlack) {
      for (int step = target + stepSize; sliderRemaining > 0; --sliderRemaining, step += stepSize) {
         BoardCell cell = this.cells[step];
         if (cell != null) {
            if (cell.isBlack() == kingBlack) return false;
            if (this.cells[step].canMoveTo(step, target)) return true;
            return false;
         }
      }
      return false;
   }
   
   /**
    * Writes a cell without touching positionHash, so it only builds the start layout; a null type
    * clears the square. Example: col 5, row 9 gives square 76.
    */
   private void place(int col, int row, PieceType type, boolean black) {
      BoardCell[] cells = this.cells;
      int square = (row - 1) * 9 + (col - 1);
      BoardCell newCell = null;
      cells[square] = (type == null) ? newCell : new BoardCell(col, row, type, black);
      if (type == PieceType.OU) {
         if (black) {
            this.blackKingSquare = square;
         } else {
            this.whiteKingSquare = square;
         }
      }
   }
   
   /**
    * Changes one square and keeps positionHash in step: the old occupant's key is XORed out and
    * the new one's XORed in, so setting a square back to its former content restores the hash.
    * Column and row are recovered from index for the cell, e.g. index 76 gives row 8, column 4,
    * stored 1-based as (5, 9).
    */
   private void setSquare(int index, PieceType type, boolean black) {
      int row = index / 9;
      int col = index - row * 9;
      BoardCell oldCell = this.cells[index];
      long[][] blackTable = BLACK_PIECE_KEYS;
      long[][] whiteTable = WHITE_PIECE_KEYS;
      long[][] table;
      if (oldCell != null) {
         table = oldCell.isBlack() ? blackTable : whiteTable;
         this.positionHash ^= table[oldCell.getPiece().ordinal()][index];
      }
      if (type == null) {
         this.cells[index] = null;
      } else {
         BoardCell cellRef = new BoardCell(col + 1, row + 1, type, black);
         this.cells[index] = cellRef;
         table = black ? blackTable : whiteTable;
         this.positionHash ^= table[type.ordinal()][index];
         if (type == PieceType.OU) {
            if (black) {
               this.blackKingSquare = index;
            } else {
               this.whiteKingSquare = index;
            }
         }
      }
   }
   
   /**
    * Writes the 1-based column digit and then the row digit, e.g. square 76 gives "59".
    */
   public static void appendSquare(StringBuilder moveStr, int square) {
      int colZero = square % 9;
      int rowZero = square / 9;
      moveStr.append(colZero + 1);
      moveStr.append(rowZero + 1);
   }
   
   /**
    * Returns 4 when the target holds a piece of the mover's colour, 3 when encodeMove gives
    * Integer.MIN_VALUE or a square on the way is occupied, 1 when delta is 0 or the walk reaches
    * to over empty squares, and 10 when an index leaves the array; tryMove treats only 1 as legal.
    */
   private int checkMoveResult(int from, int to, PieceType piece, boolean black) {
      try {
         BoardCell toCell = this.cells[to];
         // isBlack() is compared with the mover's colour flag here, the same way setSquare
         // stores it.
         if (toCell != null && toCell.isBlack() == black) return 4;
         int delta = piece.encodeMove(from, to, black);
         classTag.getClass();
         if (delta == Integer.MIN_VALUE) return 3;
         if (delta == 0) return 1;
         // The walk goes from from in steps of delta; if it misses to without meeting a piece it
         // runs off the array, and the catch turns that into 10.
         int path = from;
         while (true) {
            path += delta;
            if (path == to) return 1;
            if (this.cells[path] != null) return 3;
         }
      } catch (ArrayIndexOutOfBoundsException aioe) {
         return 10;
      }
   }
   
   /**
    * Scans up to cnt squares from square and stops at the first piece; that piece's index is added
    * to list only when its colour differs from moveBlack and its canMoveTo reaches square.
    */
   private void collectRay(boolean moveBlack, int square, int delta, int cnt, ArrayList list) {
      int curr = square + delta;
      while (cnt > 0) {
         BoardCell possAttack = this.cells[curr];
         if (possAttack == null) {
            --cnt;
            curr += delta;
         } else {
            if (possAttack.isBlack() != moveBlack && this.cells[curr].canMoveTo(curr, square)) list.add(Integer.valueOf(curr));
            return;
         }
      }
   }
   
   /**
    * Gathers pieces that can reach square along the eight rays and from the two knight squares;
    * each ray is clamped to the distance to the board edge so it never wraps into another row.
    * Entries come in the order up, down, left, right, the four diagonals, then the knight squares,
    * and firstCheckingPieceName takes the first.
    */
   private ArrayList findAttackers(int square, boolean isBlack) {
      ArrayList candidates = new ArrayList();
      // distUp is the row index, distDown is 8 minus it, distLeft the column index and distRight 8
      // minus that; square 40 is 4 from every edge.
      int distUp = square / 9;
      int distDown = 8 - distUp;
      int c = square - distUp * 9;
      int distRight = 8 - c;
      int distLeft = c;
      this.collectRay(isBlack, square, -9, distUp, candidates);
      this.collectRay(isBlack, square, 9, distDown, candidates);
      this.collectRay(isBlack, square, -1, distLeft, candidates);
      this.collectRay(isBlack, square, 1, distRight, candidates);
      this.collectRay(isBlack, square, -10, Math.min(distUp, distLeft), candidates);
      this.collectRay(isBlack, square, -8, Math.min(distUp, distRight), candidates);
      this.collectRay(isBlack, square, 8, Math.min(distDown, distLeft), candidates);
      this.collectRay(isBlack, square, 10, Math.min(distDown, distRight), candidates);
      // The knight squares lie two rows toward lower indices when isBlack is true and toward
      // higher ones when false, one column to either side, so those two rows must exist. Example:
      // square 40 with isBlack true checks 21 and 23.
      int knightLands = isBlack ? distUp : distDown;
      if (knightLands > 1) {
         BoardCell possAttack;
         int forward = square + (isBlack ? -18 : 18) - 1;
         if (distLeft > 0) {
            possAttack = this.cells[forward];
            if (possAttack != null && possAttack.canMoveTo(forward, square)) candidates.add(Integer.valueOf(forward));
         }
         forward += 2;
         if (distRight > 0) {
            possAttack = this.cells[forward];
            if (possAttack != null && possAttack.canMoveTo(forward, square)) candidates.add(Integer.valueOf(forward));
         }
      }
      return candidates;
   }
   
   /**
    * Takes one piece of type from a hand, ignoring an absent or zero count. The key hashed is the
    * count after removal, which matches the count before addition in addToHand, so adding and then
    * removing a piece XORs the same key twice and leaves the hash unchanged; only black's hand
    * affects the hash.
    */
   private void removeFromHand(PieceType type, boolean forBlack) {
      TreeMap hand = forBlack ? this.blackHand : this.whiteHand;
      Integer countObj = (Integer) hand.get(type);
      if (countObj != null && countObj != 0) {
         int newCount = countObj.intValue() - 1;
         if (newCount == 0) {
            hand.remove(type);
         } else {
            hand.put(type, newCount);
         }
         if (forBlack) {
            this.positionHash ^= HAND_KEYS[type.ordinal()][newCount];
         }
      }
   }
   
   /**
    * Maps a promoted type back to its base by its position in PROMOTED_TYPES, e.g. TO at index 5
    * gives FU; any other type, and null, come back unchanged.
    */
   private static PieceType unpromote(PieceType type) {
      if (type == null) return null;
      int i = 5;
      while (i >= 0) {
         if (type == PROMOTED_TYPES[i]) {
            return PROMOTABLE_BASE_TYPES[i];
         }
         --i;
      }
      return type;
   }
   
   /**
    * Applies the entry at moveIndex and advances the cursor, so an entry must exist there. A from
    * of -1 is a drop: the piece leaves the mover's hand and lands on to, and a drop with a null
    * piece only advances. With recordBoardState true a board move fills its promoted flag by
    * comparing the piece on from with the moving type and its captured type from to; with false
    * the values already stored in the Move are used.
    */
   private void applyPendingMove(boolean recordBoardState) {
      Move move = (Move) this.moves.get(this.moveIndex);
      boolean isBlack = move.black;
      PieceType type = move.piece;
      int from = move.from;
      int to = move.to;
      if (from == -1) {
         if (type != null) {
            this.removeFromHand(type, isBlack);
            this.setSquare(to, type, isBlack);
         }
         ++this.moveIndex;
         return;
      }
      if (recordBoardState) {
         move.setPromoted(this.pieceTypeAt(from) != type);
         move.setCaptured(this.pieceTypeAt(to));
      }
      // The captured piece goes into the mover's hand in base form; setSquare on to XORs its key
      // out of positionHash when it overwrites the cell.
      PieceType captured = move.getCaptured();
      if (captured != null) this.addToHand(Board.unpromote(captured), isBlack);
      this.setSquare(from, null, isBlack);
      this.setSquare(to, type, isBlack);
      ++this.moveIndex;
   }
   
   /**
    * Adds one piece of type to a hand, counting from 0 when absent; for black the key for the
    * count before the increase is XORed, so a first FU in hand XORs HAND_KEYS[FU.ordinal()][0].
    */
   private void addToHand(PieceType type, boolean forBlack) {
      int oldCount;
      TreeMap hand = forBlack ? this.blackHand : this.whiteHand;
      Integer current = (Integer) hand.get(type);
      if (current == null) {
         oldCount = 0;
      } else {
         oldCount = current;
      }
      hand.put(type, oldCount + 1);
      classTag.getClass();
      if (forBlack) {
         this.positionHash ^= HAND_KEYS[type.ordinal()][oldCount];
      }
   }
   
   /**
    * Builds the full layout with white (false) on rows 1 to 3 and black on rows 7 to 9, then
    * clears white squares for a handicap. place does not hash, so positionHash stays 0 here and
    * syncHash can record that value as the start.
    */
   public final void setupInitialPosition() {
      this.moveIndex = 0;
      this.positionHash = 0L;
      this.blackHand.clear();
      this.whiteHand.clear();
      this.cells = new BoardCell[81];
      int col = 1;
      while (col <= 9) {
         this.place(col, 3, PieceType.FU, false);
         this.place(col, 7, PieceType.FU, true);
         ++col;
      }
      this.place(1, 1, PieceType.KY, false);
      this.place(9, 1, PieceType.KY, false);
      this.place(1, 9, PieceType.KY, true);
      this.place(9, 9, PieceType.KY, true);
      this.place(2, 1, PieceType.KE, false);
      this.place(8, 1, PieceType.KE, false);
      this.place(2, 9, PieceType.KE, true);
      this.place(8, 9, PieceType.KE, true);
      this.place(3, 1, PieceType.GI, false);
      this.place(7, 1, PieceType.GI, false);
      this.place(3, 9, PieceType.GI, true);
      this.place(7, 9, PieceType.GI, true);
      this.place(4, 1, PieceType.KI, false);
      this.place(6, 1, PieceType.KI, false);
      this.place(4, 9, PieceType.KI, true);
      this.place(6, 9, PieceType.KI, true);
      this.place(2, 8, PieceType.HI, true);
      this.place(8, 2, PieceType.HI, false);
      this.place(2, 2, PieceType.KA, false);
      this.place(8, 8, PieceType.KA, true);
      this.place(5, 1, PieceType.OU, false);
      this.place(5, 9, PieceType.OU, true);
      // An empty or "HIRATE" handicap keeps the full layout, as does any code not listed below;
      // each listed code clears white squares, e.g. "KAKU" empties (2, 2) and "4MAI" empties (8,
      // 2), (2, 2), (1, 1) and (9, 1).
      if (TextUtils.isEmpty(this.handicap)) return;
      if (this.handicap.equals("HIRATE")) return;
      if (this.handicap.equals("KYO")) {
         this.place(1, 1, null, false);
      } else if (this.handicap.equals("KAKU")) {
         classTag.getClass();
         this.place(2, 2, null, false);
      } else if (this.handicap.equals("HI")) {
         this.place(8, 2, null, false);
      } else if (this.handicap.equals("HIKYO")) {
         this.place(8, 2, null, false);
         this.place(1, 1, null, false);
      } else if (this.handicap.equals("2MAI")) {
         this.place(8, 2, null, false);
         this.place(2, 2, null, false);
      } else if (this.handicap.equals("4MAI")) {
         this.place(8, 2, null, false);
         this.place(2, 2, null, false);
         this.place(1, 1, null, false);
         this.place(9, 1, null, false);
      } else if (this.handicap.equals("6MAI")) {
         this.place(8, 2, null, false);
         this.place(2, 2, null, false);
         this.place(1, 1, null, false);
         this.place(9, 1, null, false);
         this.place(2, 1, null, false);
         this.place(8, 1, null, false);
      }
   }
   
   /**
    * Restarts repetition tracking with the current positionHash as the first entry for each side
    * to move.
    */
   protected final void syncHash() {
      this.repetitions.reset();
      this.repetitions.recordPosition(true, this.positionHash);
      this.repetitions.recordPosition(false, this.positionHash);
   }
   
   public final boolean isAtStart() {
      return this.moveIndex == 0;
   }
   
   public final int checkRepetition() {
      return this.repetitions.checkRepetition();
   }
   
   /**
    * Tells whether a piece of the other colour reaches square: first the eight rays through
    * attackedAlongRay, each limited to the squares before the edge, then the two knight squares,
    * which here must hold a KE of the other colour; the first hit returns true.
    */
   public final boolean isSquareAttacked(int square, boolean defenderIsBlack) {
      int distUp = square / 9;
      if (this.attackedAlongRay(square, -9, distUp, defenderIsBlack)) {
         return true;
      }
      int distDown = 8 - distUp;
      if (this.attackedAlongRay(square, 9, distDown, defenderIsBlack)) {
         return true;
      }
      int c = square - distUp * 9;
      if (this.attackedAlongRay(square, -1, c, defenderIsBlack)) {
         return true;
      }
      int distRight = 8 - c;
      if (this.attackedAlongRay(square, 1, distRight, defenderIsBlack)) {
         return true;
      }
      if (this.attackedAlongRay(square, -10, Math.min(distUp, c), defenderIsBlack)) {
         return true;
      }
      if (this.attackedAlongRay(square, -8, Math.min(distUp, distRight), defenderIsBlack)) {
         return true;
      }
      if (this.attackedAlongRay(square, 8, Math.min(distDown, c), defenderIsBlack)) {
         return true;
      }
      if (this.attackedAlongRay(square, 10, Math.min(distDown, distRight), defenderIsBlack)) {
         return true;
      }
      // Knight squares need two rows on the attacker's side; square 13 (row 1) with a black
      // defender has distUp 1, so no knight square is examined.
      int rankForKnight = defenderIsBlack ? distUp : distDown;
      if (rankForKnight < 2) return false;
      int delta = defenderIsBlack ? -18 : 18;
      int base = square + delta;
      PieceType knightType = PieceType.KE;
      if (c > 0) {
         BoardCell leftKnight = this.cells[base - 1];
         if (leftKnight != null && leftKnight.isBlack() != defenderIsBlack && leftKnight.getPiece() == knightType) {
            return true;
         }
      }
      if (distRight > 0) {
         BoardCell rightKnight = this.cells[base + 1];
         if (rightKnight != null && rightKnight.isBlack() != defenderIsBlack && rightKnight.getPiece() == knightType) {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Reads the cached king square; before an OU of that colour has been placed the field holds its
    * default 0.
    */
   public final boolean isKingInCheck(boolean blackSide) {
      int kingSquare;
      if (blackSide) {
         kingSquare = this.blackKingSquare;
      } else {
         kingSquare = this.whiteKingSquare;
      }
      return this.isSquareAttacked(kingSquare, blackSide);
   }
   
   /**
    * True when every entry of moves has been applied, in which case addMove applies new moves at
    * once.
    */
   public final boolean isAtEnd() {
      return this.moves.size() <= this.moveIndex;
   }
   
   /**
    * rank is the row and file the column, both 1-based, so (9, 5) reads square 76.
    */
   public final boolean hasPieceAt(int rank, int file, boolean blackSide) {
      BoardCell cell = this.cells[(rank - 1) * 9 + file - 1];
      classTag.getClass();
      return cell != null && cell.isBlack() == blackSide;
   }
   
   public final boolean isRepetition() {
      return this.repetitions.isFourfoldNow();
   }
   
   public final boolean isBlackToMove() {
      final Move lastMove = this.lastMove();
      // Before any move, black moves first only in an even game (an empty handicap is one)
      return lastMove != null ? (!lastMove.black) : (TextUtils.isEmpty(this.handicap) || "HIRATE".equals(this.handicap));
   }
   
   /**
    * Builds a form-encoded position command, with '+' for spaces and "%2B" and "%2F" for '+' and
    * '/'. Rows run from 1 to 9 and each row from column 9 to 1; runs of empty squares become their
    * length, so a row holding one piece at column 5 gives "4", its letter, "4". The closing number
    * is moveIndex + 1.
    */
   public final String toSfen() {
      StringBuilder fen = new StringBuilder("position+sfen+");
      for (int row = 0; row < 9; ++row) {
         int emptyStreak = 0;
         int col = 8;
         while (col >= 0) {
            BoardCell cell = this.cells[row * 9 + col];
            if (cell == null) {
               ++emptyStreak;
            } else {
               if (emptyStreak != 0) {
                  fen.append(emptyStreak);
                  emptyStreak = 0;
               }
               boolean black = cell.isBlack();
               PieceType type = cell.getPiece();
               int tIndex = type.ordinal();
               int letterIdx = tIndex;
               // Letters are picked by PieceType ordinal, so this array must follow the enum's
               // order; the promotion mark is added separately.
               char[] LETTERS = { 'k', 'r', 'b', 'g', 's', 'n', 'l', 'p', 'r', 'b', 's', 'n', 'l', 'p' };
               char letter = LETTERS[letterIdx];
               // Types with ordinal 8 or above get the promotion mark before their letter.
               boolean isPromo = type.ordinal() >= 8;
               if (black) letter = Character.toUpperCase(letter);
               fen.append((isPromo ? "%2B" : "") + letter);
            }
            --col;
         }
         if (emptyStreak > 0) fen.append(emptyStreak);
         if (row < 8) fen.append("%2F");
      }
      fen.append(isBlackToMove() ? "+b+" : "+w+");
      // Hands: black's (upper case) then white's, each in rook-to-pawn order, a count before
      // pieces held more than once, "-" when both are empty.
      final char[] HAND_LETTERS = { 'k', 'r', 'b', 'g', 's', 'n', 'l', 'p' };
      int handLength = fen.length();
      for (int side = 0; side < 2; ++side) {
         TreeMap hand = side == 0 ? this.blackHand : this.whiteHand;
         for (Object key : hand.keySet()) {
            int count = (Integer) hand.get(key);
            if (count > 1) fen.append(count);
            char letter = HAND_LETTERS[((PieceType) key).ordinal()];
            fen.append(side == 0 ? Character.toUpperCase(letter) : letter);
         }
      }
      // Nothing was appended for either hand, so the hands field gets "-".
      if (fen.length() == handLength) fen.append('-');
      fen.append('+');
      fen.append(this.moveIndex + 1);
      return fen.toString();
   }
   
   /**
    * Appends the move, and only when the cursor was at the end applies it and records the new hash
    * for the mover; otherwise it waits past the cursor for redoMove.
    */
   public final void addMove(TimedMove newMove) {
      boolean atEnd = this.moves.size() <= this.moveIndex;
      this.moves.add(newMove);
      if (atEnd) {
         this.applyPendingMove(true);
         boolean black = newMove.black;
         this.repetitions.recordPosition(black, this.positionHash);
      }
   }
   
   /**
    * Same as addMove, with the move built as a TimedMove from the string.
    */
   public final void addSfenMove(String sfenMove) {
      Move mv = new TimedMove(sfenMove);
      boolean atEnd = this.moves.size() <= this.moveIndex;
      this.moves.add(mv);
      if (atEnd) {
         this.applyPendingMove(true);
         boolean black = mv.black;
         this.repetitions.recordPosition(black, this.positionHash);
      }
   }
   
   /**
    * Returns the live array, so a caller's changes bypass positionHash and the king squares.
    */
   public final BoardCell[] getCells() {
      return this.cells;
   }
   
   /**
    * Lists the pieces that reach the isBlack king via findAttackers and names the first in that
    * method's ray order, e.g. "55" plus a piece name; returns an empty string when there is none.
    */
   public final String firstCheckingPieceName(boolean isBlack) {
      int kingPos;
      String result = "";
      if (isBlack) {
         kingPos = this.blackKingSquare;
      } else {
         kingPos = this.whiteKingSquare;
      }
      final ArrayList candidates = this.findAttackers(kingPos, isBlack);
      if (!candidates.isEmpty()) {
         int first = ((Integer) candidates.get(0)).intValue();
         result = this.squareName(first);
      }
      return result;
   }
   
   /**
    * To-square of the last applied move, which for a drop is the drop square; -1 at the start.
    */
   public final int getLastSquare() {
      int result = -1;
      if (this.moveIndex != 0) result = ((Move) this.moves.get(this.moveIndex - 1)).to;
      return result;
   }
   
   public final String getHandicap() {
      return this.handicap;
   }
   
   public final String getKingSquareName(boolean blackSide) {
      int kingSquare;
      if (blackSide) {
         kingSquare = this.blackKingSquare;
      } else {
         kingSquare = this.whiteKingSquare;
      }
      return this.squareName(kingSquare);
   }
   
   public final PieceType pieceTypeAt(int square) {
      BoardCell cell = this.cells[square];
      return cell == null ? null : cell.getPiece();
   }
   
   /**
    * Walks the hand's keys in TreeMap order and returns the index-th held type; a negative index
    * or one past the last held type gives null.
    */
   public final PieceType handPieceTypeAt(int index, boolean forBlack) {
      Iterator iter = (forBlack ? this.blackHand : this.whiteHand).keySet().iterator();
      int idx = 0;
      while (iter.hasNext()) {
         PieceType curr = (PieceType)iter.next();
         boolean isRightIndex = idx == index;
         ++idx;
         if (isRightIndex) return curr;
      }
      return null;
   }
   
   public final Move lastMove() {
      return this.moveIndex == 0 ? null : (Move) this.moves.get(this.moveIndex - 1);
   }
   
   public final Move moveAt(int index) {
      return index >= 0 && this.moves.size() > index ? (Move) this.moves.get(index) : null;
   }
   
   public final int getMoveIndex() {
      return this.moveIndex;
   }
   
   /**
    * Result codes: 1 legal, 2 drop onto an occupied square, 3, 4 and 10 from checkMoveResult, 5
    * another own FU in the column, 6 drop onto a row where the piece has no move, 7 FU drop that
    * mates, 8 own king left in check, 9 repetition. Each test move is appended, applied, undone
    * and removed; since applyPendingMove applies the entry at moveIndex, the tests assume the
    * cursor sits at the end of moves.
    */
   public final int tryMove(int from, int to, PieceType piece, boolean isBlack) {
      int result;
      if (from == -1) {
         // Attempting to drop a piece
         classTag.getClass();
         if (this.cells[to] != null) {
            // destination already occupied
            result = 2;
         } else {
            // The piece would have no legal move from the target row
            boolean rowZeroConstraint = (piece == PieceType.KE
                  && ((isBlack && (to / 9) < 2) || (!isBlack && (to / 9) > 6)))
                  || ((piece == PieceType.FU || piece == PieceType.KY)
                  && ((isBlack && (to / 9) == 0) || (!isBlack && (to / 9) == 8)));
            // Rows are to / 9: a black KE may not land in rows 0 and 1, a white KE in rows 7 and
            // 8, and FU and KY only the far row is barred. Example: to 10 is row 1, so a black KE
            // drop there returns 6.
            if (rowZeroConstraint) {
               result = 6;
            } else {
               result = 1;
               if (piece == PieceType.FU) {
                  boolean illegalDropError = false;
                  // Scan this column for an own unpromoted pawn (nifu)
                  int thisSpot = to - 9;
                  // Scans up the column in steps of -9, then down in steps of +9; only a cell of
                  // type FU and the mover's colour counts.
                  while (thisSpot >= 0) {
                     BoardCell piece2 = this.cells[thisSpot];
                     if (piece2 != null && piece2.getPiece() == PieceType.FU
                           && piece2.isBlack() == isBlack) {
                        illegalDropError = true;
                        break;
                     } else {
                        thisSpot -= 9;
                     }
                  }
                  if (!illegalDropError) {
                     thisSpot = to + 9;
                     while (thisSpot < 81) {
                        BoardCell piece2 = this.cells[thisSpot];
                        if (piece2 != null && piece2.getPiece() == PieceType.FU
                              && piece2.isBlack() == isBlack) {
                           illegalDropError = true;
                           break;
                        } else {
                           thisSpot += 9;
                        }
                     }
                  }
                  if (illegalDropError) {
                     result = 5;
                  } else {
                     // A pawn drop must not give checkmate (uchifuzume)
                     boolean dropMates = false;
                     // The drop is really applied so the check and escape tests see the pawn on
                     // the board; each branch below undoes it and removes it again.
                     final Move execMove = new Move(-1, to, PieceType.FU, null, this);
                     this.moves.add(execMove);
                     this.applyPendingMove(true);
                     if (this.isKingInCheck(!isBlack)) {
                        boolean kingCanLegallyEscape = false;
                        try {
                           boolean kingToPrefer = !isBlack;
                           // kingToPrefer is the opponent's colour, so this picks the opponent's
                           // OU.
                           int royalSqNum = kingToPrefer ? this.blackKingSquare : this.whiteKingSquare;
                           // An escape counts when checkMoveResult gives 1 for an OU step, which
                           // also lets the king take the pawn, and the target is not attacked; an
                           // escape off the array gets 10 from checkMoveResult and is skipped.
                           for (int offset : DIRECTION_OFFSETS) {
                              int escape = offset + royalSqNum;
                              if (this.checkMoveResult(royalSqNum, escape, PieceType.OU, kingToPrefer) == 1 && !this.isSquareAttacked(escape, kingToPrefer)) {
                                 kingCanLegallyEscape = true;
                                 break;
                              }
                           }
                        } catch (Throwable e) {
                           this.undoLastMove();
                           this.moves.remove(this.moves.size() - 1);
                           throw e;
                        }
                        this.undoLastMove();
                        this.moves.remove(this.moves.size() - 1);
                        if (!kingCanLegallyEscape) {
                           // The king cannot step away; see whether capturing the pawn ends the check
                           final Move replayDrop = new Move(-1, to, PieceType.FU, null, this);
                           this.moves.add(replayDrop);
                           this.applyPendingMove(false);
                           boolean captureHelps = false;
                           // findAttackers is called with the dropper's colour and keeps
                           // pieces of the other colour, so it returns the defenders able to take
                           // the pawn.
                           Iterator attacker = this.findAttackers(to, isBlack).iterator();
                           while (attacker.hasNext()) {
                              int from2num = (Integer) attacker.next();
                              this.pieceTypeAt(from2num);
                              // Each capture is applied, tested for check on the opponent's king
                              // and undone at once; the first one that ends the check means the
                              // drop does not mate.
                              final Move pendingMove3 = new Move(from2num, to, this.pieceTypeAt(from2num), PieceType.FU, this);
                              pendingMove3.setPromoted(false);
                              this.moves.add(pendingMove3);
                              this.applyPendingMove(true);
                              boolean stillInCheck = this.isKingInCheck(!isBlack);
                              this.undoLastMove();
                              this.moves.remove(this.moves.size() - 1);
                              if (stillInCheck) {
                                 continue;
                              }
                              captureHelps = true;
                              break;
                           }
                           // Removes the replayed drop, returning the list and cursor to their
                           // state on entry.
                           this.undoLastMove();
                           this.moves.remove(this.moves.size() - 1);
                           if (!captureHelps) {
                              dropMates = true;
                           }
                        }
                     } else {
                        this.undoLastMove();
                        this.moves.remove(this.moves.size() - 1);
                     }
                     if (dropMates) {
                        result = 7;
                     }
                  }
               }
            }
         }
      } else {
         // Moving a piece on the board
         result = this.checkMoveResult(from, to, piece, isBlack);
      }
      if (result != 1) return (result);

      // Capturing the king is accepted without further checks
      PieceType destPiece = pieceTypeAt(to);
      if (destPiece == PieceType.OU) {
         return 1;
      }

      // Make the move and see whether it leaves the own king in check
      final Move pendingMove = new Move(from, to, piece, destPiece, this);
      this.moves.add(pendingMove);
      this.applyPendingMove(true);
      boolean check = this.isKingInCheck(isBlack);
      this.undoLastMove();
      this.moves.remove(this.moves.size() - 1);

      if (check) return 8; 

      // Make it again and ask the repetition tracker about the resulting position
      final Move repTestMove = new Move(from, to, piece, pieceTypeAt(to), this);
      this.moves.add(repTestMove);
      this.applyPendingMove(true);
      // isThreefold gets the mover's colour and the hash after the move; a true answer gives 9.
      boolean in4fold = this.repetitions.isThreefold(repTestMove.black, this.positionHash);

      this.undoLastMove();
      this.moves.remove(this.moves.size() - 1);

      if (in4fold) {
         return 9;
      }
      return 1;
   }
   
   /**
    * Two digits from appendSquare followed by the PIECE_NAMES entry for the piece there, so the
    * square must be occupied.
    */
   public final String squareName(int square) {
      final StringBuilder nameBuilder = new StringBuilder(2);
      Board.appendSquare(nameBuilder, square);
      nameBuilder.append(PieceType.PIECE_NAMES[this.cells[square].getPiece().ordinal()]);
      return nameBuilder.toString();
   }
   
   public final int moveCount() {
      return this.moves.size();
   }
   
   public final TreeMap getHand(boolean blackSide) {
      return blackSide ? this.blackHand: this.whiteHand;
   }
   
   /**
    * Reverses the move before the cursor from its stored captured and promoted fields: a board
    * move gives the captured piece back to the other side at to and takes its base form out of the
    * mover's hand, then puts the mover back on from, unpromoted if it had promoted; a drop returns
    * the piece to the hand. The move stays in the list for redoMove, and at the start nothing
    * happens.
    */
   public final void undoLastMove() {
      if (this.moveIndex <= 0) return;
      final Move lastMove = (Move) this.moves.get(this.moveIndex - 1);
      final boolean isBlack = lastMove.black;
      final PieceType myPiece = lastMove.piece;
      final int from = lastMove.from;
      final int to = lastMove.to;
      final PieceType captured = lastMove.getCaptured();
      if (from != -1) {
         if (captured != null) {
            this.setSquare(to, captured, !isBlack);
            this.removeFromHand(Board.unpromote(captured), isBlack);
         } else {
            this.setSquare(to, null, false);
         }
         this.setSquare(from, lastMove.isPromoted() ? Board.unpromote(myPiece) : myPiece, isBlack);
      } else {
         this.addToHand(myPiece, isBlack);
         this.setSquare(to, null, isBlack);
      }
      --this.moveIndex;
      String.format("%1$016X", (positionHash));
      classTag.getClass();
   }
   
   /**
    * Reapplies the move at the cursor; if there is no entry there, ArrayList.get throws
    * IndexOutOfBoundsException.
    */
   public final void redoMove() {
      this.applyPendingMove(true);
   }
}
