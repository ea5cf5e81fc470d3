package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import jp.brilavia.shogi24.games.GameView;

/**
 * Draws a two-cell stand holding the unpromoted piece in the left half and the given piece in the
 * right half.
 */
public final class PieceStand implements Resettable {
	private static final Paint PAINT;
	
	private GameView gameView;
	
	/** The type of pieces represented by the stand. */
	private PieceType piece;
	
	/** The width of the stand, two cells wide. */
	private int width;
	
	private Bitmap cachedBitmap;
	
	/** The cell size used to determine the size and location of the stand. */
	private int cellWidth;
	private int height;
	
	/** The left and top coordinates. */
	private float originX;
	private float originY;


	static {
		PAINT = new Paint();
		PAINT.setColor(Color.rgb(102, 102, 102));
		PAINT.setStyle(Paint.Style.FILL);
	}
	
	
	public PieceStand(GameView view, int cellWidth, int height, PieceType piece) {
		this.gameView = view;
		this.cellWidth = cellWidth;
		this.piece = piece;
		this.height = height;
		this.width = cellWidth * 2;
	}
	
	/** Does nothing; the cached stand bitmap is kept. */
	@Override
	public final void reset() {}
	
	/** Draws the stand using the cached pre-drawn bitmap. */
	public final void draw(Canvas canvas) {
		// The bitmap is built once and kept, and reset does not clear it.
		if (cachedBitmap == null) {
			int w = width;
			int h = height;
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas cacheCanvas = new Canvas(bitmap);
			
			cacheCanvas.drawRect(0, 0, w, h, PAINT);
			
			PieceType current = null;
			// If piece is not among the six base types, current stays null and is passed to
			// getPieceBitmap as null.
			for (int i = 5; i >= 0; i--) {
				if (piece == Board.PROMOTABLE_BASE_TYPES[i]) {
					current = Board.PROMOTED_TYPES[i];
				}
			}
			Drawable normalDrawable = gameView.getPieceBitmap(current, true);
			normalDrawable.setBounds(0, 0, w / 2, h);
			normalDrawable.draw(cacheCanvas);
			
			Drawable promotedDrawable = gameView.getPieceBitmap(piece, true);
			promotedDrawable.setBounds(w / 2, 0, w, h);
			promotedDrawable.draw(cacheCanvas);

			cachedBitmap = bitmap;
		}
		canvas.drawBitmap(cachedBitmap, originX, originY, BoardDrawable.bitmapPaint);
	}
	
	/**
	 * Tests whether a point touched by the human player lies within the bounds of the
	 * stand. 
	 * @param x The pixel x-coordinate of a screen touch event.
	 * @param y The pixel y-coordinate of a screen touch event.
	 * @return A one-element array holding 0 for the left half or 1 for the right half,
	 * or null if the point lies outside the stand.
	 */
	public final int[] hitTest(float x, float y) {
		// Edges are inclusive. A touch exactly at the midpoint counts as the right half.
		return ((x < originX) || (x > originX + width) ||
			(y < originY) || (y > originY + height)) ? null :
				new int[] {(x - originX < width / 2) ? 0 : 1};
	}
	
	/**
	 * Sets the {@link #originX} and {@link #originY} points from a grid point, moving
	 * one cell to the left when the first grid coordinate is 1.
	 */
	public final void setPosition(int[] gridPoint) {
		float[] position = gameView.toPixelPoints(gridPoint);
		originX = position[0];
		originY = position[1];
		// A stand at grid column 1 is shifted one cell to the left so that its two-cell width
		// fits.
		if (gridPoint[0] == 1) {
			originX -= cellWidth;
		}
	}
}
