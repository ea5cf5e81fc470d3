/*
 * Image view that dims its image while disabled: each setEnabled call sets the image alpha to 0xff
 * when enabled and to 0x4d, about 30 percent, when disabled.
 */
package jp.brilavia.shogi24.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * enabled 状態に応じて画像の alpha を切り替える ImageView。
 */
public class AlphaEnabledImageButton extends ImageView {

	public AlphaEnabledImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setViewAlpha(int alpha) {
		super.setImageAlpha(alpha);
	}

	/**
	 * @see android.view.View#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		setViewAlpha(enabled ? 0xff : 0x4d);
	}
}
