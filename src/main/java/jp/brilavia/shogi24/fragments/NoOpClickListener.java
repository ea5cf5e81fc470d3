/*
 * Click handler that does nothing but read WebPageFragment.logger.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
	@Override
	public final void onClick(final View source) {
		WebPageFragment.logger.getClass();
	}
}
