/*
 * Draws a 9-by-9 board as an Android Drawable. The background image, grid lines, rank and file
 * labels and star points are rendered once into a bitmap sized to the bounds. Each draw copies
 * that bitmap, then paints the selection, the last-move square and the game view's pieces on top.
 * A bounds change recomputes the cell size and margins, drops the cached bitmap and clears the
 * selection, so the next draw renders the board again. If the bitmap or background image cannot be
 * obtained, a flag switches drawing to a flat colour with the labels drawn directly.
 */
package app.render;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.core.view.accessibility.d_2;

import java.io.IOException;
import java.io.InputStream;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.games.GameView;

/**
 * reset here clears only the selection; resetBitmap is what discards the cached image.
 */
public final class BoardDrawable extends Drawable implements Resettable {

	private static final d_2 LOG = new d_2(BoardDrawable.class);

	final static Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * Flat board colour, used only when bitmapFailed is set.
	 */
	private final static Paint boardPaint = solidPaint(250, 212, 135);
	/**
	 * selectPaint fills the selected square, and lastMovePaint fills the square of the last move.
	 */
	final static Paint selectPaint = solidPaint(255, 0, 0);
	final static Paint lastMovePaint = solidPaint(229, 137, 0);

	/**
	 * Only its bounds are used: draw fills them with selectPaint, and empty bounds mean nothing is
	 * selected.
	 */
	private ColorDrawable selection;
	/**
	 * Stays null until renderBoard allocates it; resetBitmap recycles it and nulls it so the next
	 * draw renders again.
	 */
	private Bitmap boardBitmap = null;

	/**
	 * Pixel sizes computed by onBoundsChange from the bounds; all four are zero until the first
	 * bounds change.
	 */
	private int cellWidth;
	private int cellHeight;
	private int offsetX;
	private int offsetY;

	/**
	 * Only the constructor clears this flag, so once set the flat fallback is used for the rest of
	 * this drawable's life.
	 */
	private boolean bitmapFailed;

	private GameView gameView;

	public BoardDrawable(GameView gameView) {
		this.gameView = gameView;
		// The selection must exist before reset() gives it empty bounds.
		selection = new ColorDrawable(Color.RED);
		reset();
		bitmapFailed = false;
	}

	/**
	 * Draws grid, labels and star points relative to an origin; the board margins are added, so
	 * the origin is the drawable's top-left corner.
	 */
	private void drawLabels(Canvas canvas, float originX, float originY) {
		originX += offsetX;
		originY += offsetY;

		boolean flipped = gameView.isFlipped();
		String[] rankNames = gameView.getRankOrdinal();

		// Text height matches the top margin: with a height of 335 in the vertical layout, offsetY
		// is 10, so labels are 9 px.
		final float labelWidth = offsetY - 1; // font size
		final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(labelWidth);

		final float dY = textPaint.descent();

		final float[] grid = new float[(9 + 1) * 4 * 2];
		int index = 0;

		// horizontal lines
		for (int row = 0; row <= 9; row++) {
			grid[index++] = originX;
			grid[index++] = originY + row * cellHeight;
			grid[index++] = originX + 9 * cellWidth;
			grid[index++] = originY + row * cellHeight;
		}

		// labels
		float x, y;
		int step, start;
		x = originX + 9 * cellWidth + 2;
		// ascent is negative, so subtracting it lowers the baseline by the text's height above it,
		// which roughly centres the rank name in the first row.
		y = originY + cellHeight * 0.5f - textPaint.ascent() - dY;
		step = 1;
		start = 0;
		// When flipped, rank names run from index 8 down to 0 so they stay matched to the reversed
		// rows.
		if (flipped) {
			step = -1;
			start = 8;
		}
		for (int i = 0, ix = start; i < 9; i++, ix += step) {
			canvas.drawText(rankNames[ix], x, y, textPaint);
			y += cellHeight;
		}

		// vertical lines
		for (int col = 0; col <= 9; col++) {
			grid[index++] = originX + col * cellWidth;
			grid[index++] = originY;
			grid[index++] = originX + col * cellWidth;
			grid[index++] = originY + 9 * cellHeight;
		}

		// Widths scale against a 320 px wide canvas: a 640 px canvas gives 2 px lines and 5 px
		// star points.
		float factor = canvas.getWidth() / 320.0f;
		final Paint mark = new Paint();
		mark.setColor(Color.BLACK);
		mark.setStyle(Paint.Style.FILL);
		mark.setStrokeWidth(factor * 1);
		// All 20 lines are drawn in one call, after both halves of the array are filled.
		canvas.drawLines(grid, mark);

		// vertical labels
		textPaint.setTextAlign(Paint.Align.CENTER);
		// File numbers sit above the grid, running 9 to 1 from left to right when unflipped and 1
		// to 9 when flipped.
		y = originY - dY + 1;
		x = cellWidth * 0.5f + originX;
		step = -1;
		start = 9;
		if (flipped) {
			step = 1;
			start = 1;
		}
		for (int i = 0, ix = start; i < 9; i++, ix += step) {
			canvas.drawText(Integer.toString(ix), x, y, textPaint);
			x += cellWidth;
		}

		// misc decorations
		for (int col = 3; col < 9; col += 3) {
			for (int row = 3; row < 9; row += 3) {
				canvas.drawCircle(originX + col * cellWidth, originY
						+ row * cellHeight, 2.5f * factor, mark);
			}
		}
	}

	/**
	 * Draws the bitmap to cover the given size while keeping its aspect ratio.
	 */
	public static void drawScaled(BitmapDrawable d, Canvas c, int widthDst, int heightDst) {
		int widthSrc = d.getIntrinsicWidth();
		int heightSrc = d.getIntrinsicHeight();
		LOG.getClass();

		// When the destination fits inside the image in both directions, the image is drawn at its
		// own size, centred and cropped, with no scaling.
		if (widthDst <= widthSrc && heightDst <= heightSrc) {
			d.setGravity(Gravity.CENTER);
			d.setBounds(0, 0, widthDst, heightDst);
		} else {
			d.setGravity(Gravity.FILL);

			// The bounds grow on the axis with the smaller scale so the image is scaled by the
			// larger factor and overflows evenly. Example: a 100x100 source into 200x100 gives
			// scaleX 2 and scaleY 1, so y is 50 and the bounds become 0,-50,200,150.
			float scaleX = (float) widthDst / widthSrc;
			float scaleY = (float) heightDst / heightSrc;
			if (scaleX < scaleY) {
				int x = Math.round((scaleY * widthSrc - widthDst) / 2f);
				d.setBounds(-x, 0, widthDst + x, heightDst);
			} else {
				int y = Math.round((scaleX * heightSrc - heightDst) / 2f);
				d.setBounds(0, -y, widthDst, heightDst + y);
			}

			d.getBounds().toShortString();
		}
		d.draw(c);
	}

	/** Creates a solid fill paint of the given color. */
	static Paint solidPaint(int r, int g, int b) {
		final Paint p = new Paint();
		p.setColor(Color.rgb(r, g, b));
		p.setStyle(Paint.Style.FILL);
		return p;
	}

	/**
	 * Loads a bitmap from a typed array, decoding it downsampled
	 * when memory runs out.
	 */
	public static BitmapDrawable loadDrawable(Resources r, int arrayId, int index) {

		BitmapDrawable ret = null;
		// Requests a collection first so the full-size decode has more free memory.
		System.gc();

		try {
			ret = (BitmapDrawable) r.obtainTypedArray(arrayId).getDrawable(index);

		} catch (java.lang.OutOfMemoryError e) {

			// On running out of memory, the entry's resource id and file path are resolved so the
			// file can be reopened and decoded at reduced size.
			int id = r.obtainTypedArray(arrayId).getResourceId(index, 0);
			TypedValue value = new TypedValue();
			r.getValue(id, value, true);

			AssetManager assetManager = r.getAssets();
			String assetPath = value.string.toString();

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first retry halves width and height; each further OutOfMemoryError raises
				// the sample size by one. The loop ends only on success or on an IOException.
				options.inSampleSize = 2;
				while (true) {
					// The stream is opened again on every attempt, because finally closes it after
					// each one.
					InputStream inputStream = assetManager.openNonAssetFd(assetPath).createInputStream();
					try {
						ret = (BitmapDrawable) BitmapDrawable.createFromResourceStream(r, value, inputStream, assetPath, options);
						break;
					} catch (OutOfMemoryError e2) {
						options.inSampleSize++;
					} finally {
						inputStream.close();
					}
				}
			} catch (IOException e3) {
				// Opening or closing the file failed; null makes renderBoard switch to the flat
				// fallback.
				LOG.getClass();
				d_2.e(e3);
				return null;
			}
		}

		return ret;
	}

	/**
	 * Alpha and colour filters have no effect on this drawable.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
	}

	@Override
	public int getOpacity() {
		// The bitmap's edge strips are cleared to transparent.
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Empty bounds mean no selection, so draw skips the highlight.
	 */
	@Override
	public void reset() {
		selection.setBounds(0, 0, 0, 0);
	}

	/**
	 * Drops the cached board bitmap and mirrors the selection
	 * through the centre of the board.
	 */
	public void resetBitmap() {
		if (boardBitmap != null) {
			boardBitmap.recycle();
			boardBitmap = null;
		}
		// With nothing selected, there is nothing to mirror.
		Rect r = selection.getBounds();
		if (r.isEmpty()) {
			return;
		}
		Rect rs = getBounds();
		// w2 and h2 are the sums of the grid's two edges on each axis, so a coordinate v mirrors
		// to w2 - v. Left and right swap places. Example: left 0, offsetX 10, cellWidth 30 gives
		// w2 = 290, so a selection spanning 11 to 39 becomes 251 to 279.
		int w2 = (cellWidth * 9 + 2 * (rs.left + offsetX));
		int h2 = (cellHeight * 9 + 2 * (rs.top + offsetY));
		int x1 = w2 - r.left;
		int y1 = h2 - r.top;
		int x2 = w2 - r.right;
		int y2 = h2 - r.bottom;
		selection.setBounds(x2, y2, x1, y1);
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		int width = bounds.width();
		int height = bounds.height();

		// Each layout is a fixed proportion of the bounds. Horizontally, 10 + 9 * 27 = 253 of 266
		// units leaves a 13-unit strip on the right for rank names. In the vertical layout, a
		// width of 640 gives 66 px cells and a 20 px margin. Integer division truncates each
		// value.
		if (gameView.getStandPosition() == StandPosition.HORIZONTAL) {
			cellWidth = width * 27 / 266;
			cellHeight = height * 28 / 272;
			offsetX = width * 10 / 266;
			offsetY = height * 10 / 272;
		} else {
			cellWidth = width * 33 / 320;
			cellHeight = height * 35 / 335;
			offsetX = width * 10 / 320;
			offsetY = height * 10 / 335;
		}

		// The cached bitmap has the old size; the next draw renders it again.
		resetBitmap();
		// Clears the selection that resetBitmap just mirrored, because its pixel bounds belong to
		// the old cell size.
		reset();
	}

	/**
	 * Square index is 9 * (row - 1) + (column - 1): square 20 gives x = 2, so column 3 and row 3.
	 */
	public void selectSquare(int square) {
		int x = square / 9;
		selection.setBounds(squareRect(square - 9 * x + 1, x + 1));
	}

	/**
	 * Returns the square's top-left pixel using the unflipped mapping, with column 9 at the left
	 * and row 1 at the top.
	 */
	public float[] squareToPoint(int[] sq) {
		float x = (9 - sq[0]) * cellWidth;
		float y = (sq[1] - 1) * cellHeight;
		Rect bd = getBounds();
		x += bd.left + offsetX;
		y += bd.top + offsetY;
		return new float[] { x, y };
	}

	/**
	 * Tests the drawable bounds, not the grid, so squareAt still range-checks the column and row
	 * it computes.
	 */
	public boolean containsPoint(float x, float y) {
		return getBounds().contains((int) Math.ceil(x), (int) Math.floor(y));
	}

	/** Resolves a touch X/Y to a board square (column and row). */
	public int[] squareAt(float x, float y) {
		if (!containsPoint(x, y)) {
			return null;
		}
		Rect bd = getBounds();
		// Example: offsetX 10 and cellWidth 33 put x = 50 in cell (40 / 33) = 1, which is column
		// 8.
		int col = 9 - (int) ((x - bd.left - offsetX) / cellWidth);
		if (col < 1 || col > 9) {
			return null;
		}
		int row = 1 + (int) ((y - bd.top - offsetY) / cellHeight);
		if (row < 1 || row > 9) {
			return null;
		}
		return new int[] { col, row };
	}

	public PieceType pieceAt(int[] sq) {
		// Board index is 9 * (row - 1) + (column - 1); hasPieceAt takes the row first.
		return gameView.getKif().pieceTypeAt(9 * (sq[1] - 1) + sq[0] - 1);
	}

	public boolean isLegalMove(int[] sq, boolean current) {
		return gameView.getKif().hasPieceAt(sq[1], sq[0], current);
	}

	/**
	 * Mirrors a point through the centre of the board.
	 */
	public float[] centerOffset(float pieceWidth, float pieceHeight) {
		// Each value is the sum of the grid's two edges minus the piece size, so the mirrored
		// position is this value minus the original one. Example: 290 - 30 = 260, so a piece at x
		// = 10 moves to 250.
		Rect bd = getBounds();
		return new float[] {
				2 * (bd.left + offsetX) + 9 * cellWidth - pieceWidth,
				2 * (bd.top + offsetY) + 9 * cellHeight - pieceHeight
		};
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	/**
	 * Selects the square under the point, or clears the selection when there is none, and returns
	 * the square or null.
	 */
	public int[] selectAt(float x, float y) {
		int[] sq = squareAt(x, y);
		if (sq == null) {
			selection.setBounds(0, 0, 0, 0);
		} else {
			selection.setBounds(squareRect(sq[0], sq[1]));
		}
		return sq;
	}

	public Rect squareRect(int col, int row) {
		int x, y;
		// Unflipped, column 9 is at the left and row 1 at the top. Flipped, column 1 is at the
		// left and row 9 at the top, so column 9, row 1 lands in the bottom-right cell.
		if (gameView.isFlipped()) {
			x = col - 1;
			y = 9 - row;
		} else {
			x = 9 - col;
			y = row - 1;
		}
		final Rect bd = this.getBounds();
		final int rx = x * cellWidth + bd.left + offsetX;
		final int ry = y * cellHeight + bd.top + offsetY;
		// "- 1" is to inset row and column highlights a bit
		return new Rect(rx + 1, ry + 1, rx + cellWidth - 1, ry + cellHeight - 1);
	}

	/**
	 * Renders the board background, grid and labels into the cached bitmap.
	 */
	public void renderBoard() {
		final Lanrinia24App app = Lanrinia24App.getInstance();

		int bgMode = app.getIntPref("BgIx");
		final Rect bounds = getBounds();
		final int width = bounds.width();
		final int height = bounds.height();

		// The cached bitmap is reused when present and allocated only after resetBitmap has
		// dropped it.
		if (boardBitmap == null) {
			try {
				boardBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
			}
			if (boardBitmap == null) {
				LOG.getClass();
				bitmapFailed = true;
				return;
			}
		}
		// The canvas draws into the cached bitmap at origin 0,0; the bounds offset is applied when
		// draw copies the bitmap.
		final Canvas canvas = new Canvas(boardBitmap);

		// BgIx selects the entry in the board_bases array; a failed load returns null, and draw
		// then uses the flat fallback.
		final BitmapDrawable d = loadDrawable(gameView.getResources(), R.array.board_bases, bgMode);
		if (d == null) {
			bitmapFailed = true;
			return;
		}
		d.getIntrinsicWidth();
		d.getIntrinsicHeight();
		bounds.toShortString();
		LOG.getClass();
		drawScaled(d, canvas, width, height);

		drawLabels(canvas, 0, 0);

		// clear thin strips along the left and right edges
		final float factor = canvas.getWidth() / 320.0f;
		final Paint mark = new Paint();
		mark.setColor(Color.BLACK);
		mark.setStyle(Paint.Style.FILL);
		mark.setStrokeWidth(factor * 1f);
		mark.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// Strokes are centred on their line, so a half-width shift keeps each strip inside the
		// bitmap: with factor 2, the left strip covers x 0 to 2.
		float half = mark.getStrokeWidth() / 2;
		canvas.drawLine(half, 0, half, height, mark);
		canvas.drawLine(width - half, 0, width - half, height, mark);
	}

	@Override
	public void draw(Canvas canvas) {
		if (boardBitmap == null && !bitmapFailed) {
			// Empty bounds would give a zero-sized bitmap, so rendering waits until the drawable
			// has a size.
			if (getBounds().isEmpty()) {
				return;
			}
			renderBoard();
		}

		Rect bounds = getBounds();
		// The fallback has no cached labels, so it draws them straight onto the canvas at the
		// bounds origin.
		if (bitmapFailed) {
			canvas.drawRect(bounds, boardPaint);
			drawLabels(canvas, bounds.left, bounds.top);
		} else {
			canvas.drawBitmap(boardBitmap, bounds.left, bounds.top, bitmapPaint);
		}

		// Layers are painted in order: board, then selection, then last move, then pieces, so
		// pieces stay on top of both highlights.
		Rect selected = selection.getBounds();
		if (!selected.isEmpty()) {
			canvas.drawRect(selected, selectPaint);
		}

		// -1 means no last move; any other value is a square index, decoded as column last % 9 + 1
		// and row last / 9 + 1.
		int last = gameView.getKif().getLastSquare();
		if (last != -1) {
			canvas.drawRect(squareRect(last % 9 + 1, last / 9 + 1), lastMovePaint);
		}

		// Passed to getCoordinates; getPieceBitmap receives true when exactly one of flipped and
		// black holds.
		boolean current = gameView.isFlipped();

		final Rect r = getBounds();
		final int rx = r.left + offsetX;
		final int ry = r.top + offsetY;

		for (BoardCell cell : gameView.getKif().getCells()) {
			if (cell == null || !cell.isOnBoard()) {
				continue;
			}
			int[] pos = cell.getCoordinates(current);
			Drawable b = gameView.getPieceBitmap(
					cell.getPiece(), current ^ cell.isBlack());

			// Applies the same column and row mapping as squareToPoint to the coordinates each
			// cell reports.
			final int x = rx + (9 - pos[0]) * cellWidth;
			final int y = ry + (pos[1] - 1) * cellHeight;
			b.setBounds(x, y, x + cellWidth, y + cellHeight);
			b.draw(canvas);
		}
	}
}
