/*
 * Receives the result of one image load for slot index of a ScrollingTextFragment and puts it into
 * the fragment's gallery before redrawing, or shows a toast when loading fails.
 */
package jp.brilavia.shogi24.fragments;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import imageload.ImageLoadListener;
import jp.brilavia.shogi24.R;
import app.ui.UiHelper;

final class ImageLoadCallback implements ImageLoadListener {
	final ScrollingTextFragment owner;
	private int index;

	public ImageLoadCallback(ScrollingTextFragment owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	@Override
	public final void onLoadFailed() {
		FragmentActivity activity = owner.getActivity();
		if (activity != null) {
			UiHelper.showToast(activity, R.string.DownloadFailByMemory);
		}
	}

	@Override
	public final void onLoadSucceeded(Bitmap result) {
		ScrollingTextFragment fragment = owner;
		FragmentManager manager = fragment.getFragmentManager();
		// A null fragment manager means the fragment is detached, so the result is dropped.
		if (manager == null) {
			return;
		}
		manager.executePendingTransactions();
		// Clearing the slot stops a later loadText from cancelling a finished task; a null bitmap
		// puts the download-failed image in this slot.
		fragment.loadTasks[index] = null;
		fragment.imageGallery.setImageCount(fragment.imageCount);
		fragment.imageGallery.setImage((result != null)
			? new BitmapDrawable(fragment.getResources(), result)
			: fragment.getResources().getDrawable(R.drawable.download_failed), index);
		fragment.updateImage();
	}
}
