package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.games.GameView;

public final class LabelDrawable extends Drawable {
	private GameView gameView;
	/** The relative position of the board stand that the drawable will display. */
	private StandPosition orientation;
	/** Whether the icon is tinted black rather than white. */
	private boolean flipped;
	private Bitmap bitmap = null;
	private String label;
	private RectF destRect;
	Paint textPaint;
	
	public LabelDrawable(GameView gameView, StandPosition orientation, boolean flipped) {
		this.gameView = gameView;
		this.orientation = orientation;
		label = "";
		this.flipped = flipped;
		destRect = new RectF();
	}

	/**
	 * Drops the cached bitmap so that the next draw renders the new label, which reads like "name
	 * (1500)".
	 */
	public final void setLabel(String name, int rating) {
		bitmap = null;
		label = new StringBuilder()
			.append(name)
			.append(" (")
			.append(rating)
			.append(")")
			.toString();
	}

	@Override
	public final void setColorFilter(ColorFilter colorFilter) {}

	@Override
	public final void setAlpha(int alpha) {}

	@Override
	public final int getOpacity() {
		// The label bitmap is transparent around the icon and the text.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public final void onBoundsChange(Rect bounds) {
		computeDestRect(bounds);
	}
	
	/**
	 * Computes the portion of the canvas on which the label bitmap will be painted.
	 * The aspect ratio of the label will be maintained.
	 * @param bounds The bounds of the drawable.
	 */
	public final void computeDestRect(Rect bounds) {
		if (bitmap == null) {
			return;
		}
		int left = bounds.left;
		int top = bounds.top;
		int boundsHeight = bounds.height();
		int boundsWidth = bounds.width();
		float scaledHeight = boundsHeight;
		// Scales the bitmap to the full bounds height and keeps its aspect ratio; for example a
		// 40x200 bitmap in 80-pixel-high bounds becomes 400 wide.
		float scaledWidth = scaledHeight / bitmap.getHeight() * bitmap.getWidth();
		if (boundsWidth < scaledWidth) {
			// Shrink the label and center it vertically if the bounds are too narrow.
			float offset = 0.5f * scaledHeight * (1f - boundsWidth / scaledWidth);
			destRect.set(left, top + offset, left + boundsWidth, top + boundsHeight - offset);
		} else if (orientation != StandPosition.HORIZONTAL || scaledWidth >= boundsWidth - left) {
			// Align the label to the left edge.
			destRect.set(left, top, left + scaledWidth, top + boundsHeight);
		} else {
			// Horizontally center the label.
			float offset = (left + boundsWidth - scaledWidth) / 2;
			destRect.set(offset, top, offset + scaledWidth, top + boundsHeight);
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		// The bitmap is built lazily on the first draw after creation or after setLabel; its
		// height equals the text height, and a square icon of that size sits before the text.
		if (bitmap == null) {
			float fontSize = gameView.getTextHeight();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(fontSize);
			textPaint = paint;
			float baselineY = -textPaint.ascent();
			int size = (int) Math.ceil(baselineY + textPaint.descent());
			bitmap = Bitmap.createBitmap((int) Math.ceil(textPaint.measureText(label)) + size, size,  Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			Drawable icon = gameView.getResources().getDrawable(R.drawable.koma_icon);
			// The icon is tinted black or white depending on the side.
			icon.setColorFilter(flipped ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			icon.setBounds(0, 0, size, size);
			icon.draw(bitmapCanvas);
			bitmapCanvas.drawText(label, size, baselineY, textPaint);
			// destRect can be computed only once the bitmap exists, so it is recomputed here.
			computeDestRect(getBounds());
		}
		canvas.drawBitmap(bitmap, null, destRect, BoardDrawable.bitmapPaint);
	}
}
