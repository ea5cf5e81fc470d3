/*
 * Fetches one bitmap on a background thread and reports it on the UI thread: an out-of-memory
 * error becomes onLoadFailed, any other result, null included, goes to onLoadSucceeded.
 */
package app.net;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import imageload.ImageLoadListener;

/**
 * Downloads one image with execute(url, user, password) and hands it to an
 * {@link ImageLoadListener}.
 */
public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	private final ImageLoadListener listener;
	/**
	 * Written in doInBackground, read in onPostExecute, which AsyncTask runs after it.
	 */
	private boolean outOfMemory;

	public ImageLoadTask(ImageLoadListener listener) {
		this.listener = listener;
	}

	@Override
	protected final Bitmap doInBackground(String... params) {
		try {
			return ApiClient.fetchBitmap(params[0], params[1], params[2]);
		} catch (OutOfMemoryError e) {
			outOfMemory = true;
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Bitmap bitmap) {
		if (outOfMemory) {
			listener.onLoadFailed();
		} else {
			listener.onLoadSucceeded(bitmap);
		}
	}
}
