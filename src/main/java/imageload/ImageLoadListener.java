package imageload;

import android.graphics.Bitmap;

/**
 * Receives the result of an ImageLoadTask on the UI thread.
 */
public interface ImageLoadListener {
	/**
	 * The downloaded image, or null when the download failed.
	 */
	void onLoadSucceeded(Bitmap bitmap);

	/**
	 * The image could not be decoded for lack of memory.
	 */
	void onLoadFailed();
}
