/*
 * Draws a white horizontal line whose thickness and intrinsic height both come from the
 * white_ruler_width dimension; ContentsFragment2 uses it as the top layer of each row background.
 */
package jp.brilavia.shogi24.fragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import jp.brilavia.shogi24.R;

final class WhiteRulerDrawable extends Drawable
{
	private Paint paint;
	private int rulerWidth;

	public WhiteRulerDrawable(ContentsFragment2 fragment)
	{
		rulerWidth = fragment.getResources().getDimensionPixelSize(R.dimen.white_ruler_width);

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(rulerWidth);
	}

	@Override
	public final int getIntrinsicHeight()
	{
		return rulerWidth;
	}

	/**
	 * Alpha is ignored, so the line stays fully opaque, as getOpacity reports.
	 */
	@Override
	public final void setAlpha(int a)
	{
	}

	@Override
	public final void setColorFilter(ColorFilter colorFilter)
	{
	}

	@Override
	public final void draw(Canvas canvas)
	{
		// Draws along y 0 across the canvas width without reading getBounds(); the stroke is
		// centered on that line, so half its thickness lies above y 0.
		canvas.drawLine(0, 0, canvas.getWidth(), 0, paint);
	}

	@Override
	public final int getOpacity()
	{
		return PixelFormat.OPAQUE;
	}
}
