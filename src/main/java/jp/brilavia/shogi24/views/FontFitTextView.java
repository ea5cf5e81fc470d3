/*
 * Text view that, after each layout, measures its text with a copy of its paint and lowers the
 * size one pixel at a time until the text fits the width minus the horizontal padding.
 */
package jp.brilavia.shogi24.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks the text size until the text fits the available width (not below 8px).
 */
public class FontFitTextView extends TextView {

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Paint paint = new Paint(getPaint());
		int availablePixel = getWidth() - getPaddingLeft() - getPaddingRight();
		float textSizePixcel = getTextSize();

		// The size is measured before the loop test, so 8 itself is never measured: from 10px with
		// text that never fits, it measures 10 and 9 and ends at 8, while a start below 8 is
		// measured once and may end one pixel lower.
		do {
			paint.setTextSize(textSizePixcel);
			float textWidth = paint.measureText(getText().toString());
			if(textWidth <= availablePixel) { break; }
			textSizePixcel -= 1;
		} while(textSizePixcel > 8);

		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixcel);
	}
}
