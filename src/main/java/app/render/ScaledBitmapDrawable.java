package app.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

/** Always draws the bitmap scaled to particular rectangle. */
public final class ScaledBitmapDrawable extends BitmapDrawable {

	private final static Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Rect dest = new Rect();

	public ScaledBitmapDrawable(Resources res, int id) {
		super(res, BitmapFactory.decodeResource(res, id));
	}

	@Override
	public void draw(Canvas canvas) {
		final Bitmap bitmap = getBitmap();
		canvas.drawBitmap(bitmap, null, dest, PAINT);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		final Bitmap bitmap = getBitmap();
		final float bw = bitmap.getWidth();
		final float bh = bitmap.getHeight();
		// Aspect ratios as width over height; the smaller one decides which axis fills the bounds.
		final float dw = bw / bh;
		final float bounds_width = bounds.width();
		final float bounds_height = bounds.height();
		final float bounds_dw = bounds_width / bounds_height;
		if (dw < bounds_dw) {
			// Bitmap is narrower than the bounds, so it scales to fit the bounds
			// vertically and is centred horizontally.
			final int width = Math.round(bounds_height * dw);
			final int left = bounds.left + (bounds.width() - width) / 2;
			dest.set(left, bounds.top, left + width, bounds.bottom);
		} else {
			// Bitmap is wider than the bounds, so it scales to fit the bounds
			// horizontally and is centred vertically.
			final int height = Math.round(bounds_width / dw);
			final int top = bounds.top + (bounds.height() - height) / 2;
			dest.set(bounds.left, top, bounds.right, top + height);
		}
	}
}
