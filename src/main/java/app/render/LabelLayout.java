package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import jp.brilavia.shogi24.games.GameView;

/**
 * A piece stand (komadai): the pieces one side holds in hand, one slot per kind in Board's hand
 * order (rook first, pawn last) with the count beside pieces held more than once. The stand at the
 * bottom of the view (own) holds black's hand unless the board is flipped. HORIZONTAL stands are
 * upright strips beside the board, VERTICAL stands lie above and below it.
 */
public final class LabelLayout extends Drawable implements Resettable {
	/** Seven kinds can be held: HI, KA, KI, GI, KE, KY, FU. */
	private static final int SLOTS = 7;
	private static final Paint STAND_PAINT = BoardDrawable.solidPaint(222, 184, 110);

	private final GameView view;
	private final StandPosition position;
	private final boolean own;
	private final Paint countPaint;
	/**
	 * Slot highlighted by standSelectAt; -1 means none.
	 */
	private int selectedSlot = -1;

	public LabelLayout(GameView view, StandPosition position, boolean own) {
		this.view = view;
		this.position = position;
		this.own = own;
		countPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		countPaint.setColor(Color.BLACK);
	}

	/** Black's hand is shown at the bottom unless the board is flipped. */
	private boolean isBlackHand() {
		// own XOR flipped: unflipped, the bottom stand is black; flipped, the top one is.
		return own ^ view.isFlipped();
	}

	private boolean isUpright() {
		return position == StandPosition.HORIZONTAL;
	}

	/** The square of one slot; the opponent's stand is filled from the far end. */
	private Rect slotRect(int slot) {
		Rect b = getBounds();
		// The opponent's stand is mirrored: slot 0 (rook) sits at index 6, the far end.
		int index = own ? slot : SLOTS - 1 - slot;
		if (isUpright()) {
			// Cells are square; e.g. an upright strip 120 wide and 700 high gives min(120, 100) =
			// 100.
			int size = Math.min(b.width(), b.height() / SLOTS);
			// Multiplying before dividing keeps rounding errors from adding up along the strip.
			int top = b.top + index * b.height() / SLOTS;
			return new Rect(b.left, top, b.left + size, top + size);
		}
		int size = Math.min(b.height(), b.width() / SLOTS);
		int left = b.left + index * b.width() / SLOTS;
		return new Rect(left, b.top, left + size, b.top + size);
	}

	/** The slot under the point, or -1. */
	private int slotAt(float x, float y) {
		Rect b = getBounds();
		// Points outside the stand give -1 before any division.
		if (!b.contains((int) x, (int) y)) return -1;
		int index = isUpright()
				? (int) ((y - b.top) * SLOTS / b.height())
				: (int) ((x - b.left) * SLOTS / b.width());
		// Keeps float rounding from producing an index outside 0..6.
		index = Math.max(0, Math.min(SLOTS - 1, index));
		// Same mirror as slotRect, so a touch maps back to the slot drawn there.
		return own ? index : SLOTS - 1 - index;
	}

	/** The held kind at a touch point, as a one-element array (a drop origin), or null. */
	public int[] standSquareAt(float x, float y) {
		int slot = slotAt(x, y);
		// Slots count held kinds, not pieces; a slot past the last held kind gives null.
		if (slot < 0 || slot >= view.getKif().getHand(isBlackHand()).size()) return null;
		return new int[] { slot };
	}

	/** True when the player may pick this slot: own stand, a piece there, and the player to move. */
	public boolean canSelectStand(int[] cell, boolean isPlayerFirst) {
		if (!own || cell == null || cell.length != 1) return false;
		// Checked against the hand of the side given by isPlayerFirst.
		if (cell[0] >= view.getKif().getHand(isPlayerFirst).size()) return false;
		return view.getGameController().isMyTurn();
	}

	/** Highlights the slot at the point and returns it like standSquareAt. */
	public int[] standSelectAt(float x, float y) {
		int[] cell = standSquareAt(x, y);
		// A miss clears the highlight.
		selectedSlot = cell == null ? -1 : cell[0];
		invalidateSelf();
		return cell;
	}

	@Override
	public void reset() {
		// Does not invalidate; the next draw shows the cleared slot.
		selectedSlot = -1;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// Nothing is drawn before bounds are set.
		if (b.isEmpty()) return;
		Bitmap background = view.getStandBitmap();
		if (background != null) {
			canvas.drawBitmap(background, null, b, BoardDrawable.bitmapPaint);
		} else {
			canvas.drawRect(b, STAND_PAINT);
		}
		boolean black = isBlackHand();
		java.util.TreeMap hand = view.getKif().getHand(black);
		// Slots follow the TreeMap's key order: slot n is the n-th held kind, and kinds not held
		// leave no gap.
		int slot = 0;
		for (Object key : hand.keySet()) {
			PieceType type = (PieceType) key;
			int count = (Integer) hand.get(key);
			Rect r = slotRect(slot);
			if (slot == selectedSlot) canvas.drawRect(r, BoardDrawable.selectPaint);
			// Own pieces stand upright, the opponent's are drawn turned as on the board.
			Drawable piece = view.getPieceBitmap(type, own);
			if (piece != null) {
				piece.setBounds(r);
				piece.draw(canvas);
			}
			// A single piece shows no count.
			if (count > 1) {
				countPaint.setTextSize(r.height() * 0.4f);
				String text = Integer.toString(count);
				// On upright stands the count sits at the left edge, otherwise right-aligned; the
				// descent keeps the text inside the cell.
				float tx = isUpright() ? r.left + 1 : r.right - countPaint.measureText(text);
				canvas.drawText(text, tx, r.bottom - countPaint.descent(), countPaint);
			}
			slot++;
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the count text follows alpha and filter; the background and pieces do not.
		countPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		countPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return android.graphics.PixelFormat.TRANSLUCENT;
	}
}
