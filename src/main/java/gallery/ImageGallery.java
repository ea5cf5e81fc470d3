package gallery;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

/**
 * One drawable showing up to three images of an article: side by side in one row, or, when
 * expanded, one under the other at full width. Slots whose image has not arrived yet stay empty.
 */
public final class ImageGallery extends Drawable {
	private static final int MAX_IMAGES = 3;

	private final Drawable[] images = new Drawable[MAX_IMAGES];
	/** Intrinsic width: the screen width. */
	private final int width;
	private int imageCount;
	private boolean expanded;

	public ImageGallery(Resources resources) {
		width = resources.getDisplayMetrics().widthPixels;
	}

	public final void setImageCount(int count) {
		// Counts above three are capped; extra images get no slot.
		imageCount = Math.min(count, MAX_IMAGES);
		invalidateSelf();
	}

	public final void setImage(Drawable image, int slot) {
		// slot must be 0..2, or the array store throws.
		images[slot] = image;
		invalidateSelf();
	}

	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
		invalidateSelf();
	}

	public final void clear() {
		Arrays.fill(images, null);
		imageCount = 0;
		invalidateSelf();
	}

	/** Width of one image cell in intrinsic pixels. */
	private int cellWidth() {
		// In a row the screen width is split, e.g. 1080 pixels for three images gives 360 each;
		// only reached with imageCount above 0.
		return expanded ? width : width / imageCount;
	}

	/** Height of the image scaled to the cell width, keeping its aspect ratio. */
	private static int scaledHeight(Drawable image, int cellWidth) {
		if (image == null) {
			return 0;
		}
		int w = image.getIntrinsicWidth();
		int h = image.getIntrinsicHeight();
		if (w <= 0 || h <= 0) {
			// An image without an intrinsic size is treated as square.
			return cellWidth;
		}
		// The long product avoids int overflow; e.g. 360 * 600 / 800 = 270.
		return (int) ((long) cellWidth * h / w);
	}

	@Override
	public final int getIntrinsicWidth() {
		return imageCount == 0 ? 0 : width;
	}

	@Override
	public final int getIntrinsicHeight() {
		if (imageCount == 0) {
			return 0;
		}
		int cellWidth = cellWidth();
		int height = 0;
		for (int i = 0; i < imageCount; i++) {
			int h = scaledHeight(images[i], cellWidth);
			// Expanded, heights stack up; in a row, the tallest image sets the height.
			height = expanded ? height + h : Math.max(height, h);
		}
		return height;
	}

	@Override
	public final void draw(Canvas canvas) {
		if (imageCount == 0) {
			return;
		}
		Rect bounds = getBounds();
		// Laid out in intrinsic pixels, then scaled to the bounds the view gives.
		float scale = (float) bounds.width() / width;
		int cellWidth = cellWidth();
		int offset = 0;
		for (int i = 0; i < imageCount; i++) {
			Drawable image = images[i];
			// A slot whose image has not arrived adds no height when expanded but still takes its
			// width in a row.
			int h = scaledHeight(image, cellWidth);
			if (image != null) {
				int left = expanded ? 0 : offset;
				int top = expanded ? offset : 0;
				image.setBounds(bounds.left + Math.round(left * scale), bounds.top + Math.round(top * scale),
						bounds.left + Math.round((left + cellWidth) * scale), bounds.top + Math.round((top + h) * scale));
				image.draw(canvas);
			}
			offset += expanded ? h : cellWidth;
		}
	}

	@Override
	public final void setAlpha(int alpha) {
		for (Drawable image : images) {
			if (image != null) {
				image.setAlpha(alpha);
			}
		}
	}

	@Override
	public final void setColorFilter(ColorFilter colorFilter) {
		for (Drawable image : images) {
			if (image != null) {
				image.setColorFilter(colorFilter);
			}
		}
	}

	@Override
	public final int getOpacity() {
		// Translucent, because images may be transparent and empty slots draw nothing.
		return PixelFormat.TRANSLUCENT;
	}
}
