/*
 * Draws one player's game clock and counts it down once a second on a Handler. reset sets the rule
 * and main time, start schedules the first tick, and each tick decrements either the main time or
 * the byoyomi count and plays warning sounds. When a count runs out, tick either switches mode or
 * reports a timeout to the view's controller and stops. Rule S2 shows byoyomiLeft and timeLeft
 * side by side, while other rules show a single mm:ss value; draw fits the text into the bounds,
 * sizing the font on the first draw after the paint is created.
 */
package jp.brilavia.shogi24.games;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.ColorInt;
import androidx.core.view.accessibility.d_2;

import jp.brilavia.shogi24.R;
import app.render.SoundPlayer;

public final class TimerDrawable extends Drawable {
	private static final d_2 log = new d_2(TimerDrawable.class);

	private GameView view;
	private SoundPlayer sounds;
	/**
	 * True while ticks count down byoyomiLeft instead of timeLeft. S2 starts true and turns false
	 * when its byoyomi ends.
	 */
	private boolean byoyomi;
	private String rule = "";
	/**
	 * When non-null, draw shows this text on messageColor in place of the clock.
	 */
	String message;
	private int timeLeft = 60;
	private int byoyomiLeft = 30;
	/**
	 * Refill value for byoyomiLeft. reset sets it to maintime for S3, 30 for S1 and S2, and 60
	 * otherwise.
	 */
	private int byoyomiLength = 60;
	private int timeUpSoundId;
	private int timeUpConSoundId;
	private int messageColor;
	private boolean isFirst;
	private final Handler handler = new Handler();
	private final Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};
	private Paint paint;
	/**
	 * Set when the paint is created; drawFittedText fits the size once and clears it, so later
	 * strings keep that size.
	 */
	private boolean textSizeDirty;
	private int elapsedSeconds;

	TimerDrawable(GameView view, boolean isFirst) {
		setCallback(view);
		this.view = view;
		paint = null;
		message = null;
		this.isFirst = isFirst;
	}

	/**
	 * Fills the specified rectangle with the specified color and draws the
	 * specified text centered in it. On the first call after the paint was
	 * created the text size is adjusted so the text fits the rectangle.
	 */
	private void drawFittedText(Canvas canvas, int textColor, int backgroundColor, String s, float x, float y, float width) {
		Paint paint = this.paint;
		paint.setColor(backgroundColor);
		float height = getBounds().height();
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setColor(textColor);
		float ascent = -paint.ascent();
		float textWidth = paint.measureText(s);
		// Text with no measured width draws only the background and leaves the size unfitted.
		if (textWidth <= 0) {
			return;
		}
		float descent = paint.descent();
		float textHeight = ascent + descent;
		float aspectRatio = textWidth / textHeight;
		// Padding is computed as if the text were scaled to the full height; a negative value
		// means the width limits it. For example, height 40, text aspect 3 and width 100 give (100
		// - 120) / 2 = -10.
		float horizontalPadding = (width - height * aspectRatio) / 2;
		if (horizontalPadding < 0) {
			float verticalPadding = (height - width / aspectRatio) / 2;
			if (textSizeDirty) {
				// Starts from the size that scales the measured width to the box, then steps down
				// by 0.5 until the text fits.
				float newTextSize = width / textWidth * paint.getTextSize();
				for (;;) {
					paint.setTextSize(newTextSize);
					if (paint.measureText(s) <= width) {
						break;
					} else {
						newTextSize -= 0.5f;
					}
				}
				textSizeDirty = false;
			}
			canvas.drawText(s, x, y + verticalPadding - paint.ascent(), paint);
		} else {
			if (textSizeDirty) {
				paint.setTextSize(height / textHeight * paint.getTextSize());
				textSizeDirty = false;
			}
			canvas.drawText(s, x + horizontalPadding, y - paint.ascent(), paint);
		}
	}

	public final void tick() {
		boolean shouldTick = true;
		elapsedSeconds++;
		boolean s2 = rule.equals("S2");

		if (!byoyomi) {
			// Hitting 0 ends main time; under S2 a warning sound plays in each of the last 9
			// seconds.
			if (--timeLeft == 0) {
				shouldTick = false;
			} else {
				if (s2 && timeLeft <= 9) {
					SoundPlayer.playSound(sounds, timeUpSoundId);
				}
			}
		} else {
			// Byoyomi runs out below 0, or at 0 under S2; warnings play at 9, 7 and 5 seconds
			// left.
			if (--byoyomiLeft < 0 || s2 && byoyomiLeft == 0) {
				shouldTick = false;
			} else {
				switch (byoyomiLeft) {
				case 5:
					SoundPlayer.playSound(sounds, timeUpSoundId);
					break;
				case 7:
				case 9:
					SoundPlayer.playSound(sounds, timeUpConSoundId);
					break;
				}
			}
		}

		if (shouldTick) {
			// Removing before posting keeps at most one tick pending.
			handler.removeCallbacks(tickTask);
			handler.postDelayed(tickTask, 1000L);
			invalidateSelf();
		} else {
			// S2 reports a timeout when its main time ends and switches from byoyomi to main time
			// when byoyomi ends. Other rules report a timeout when byoyomi ends and enter byoyomi
			// when main time ends.
			if (rule.equals("S2")) {
				if (!byoyomi) {
					timeLeft = byoyomiLeft;
					view.getGameController().onTimeout(isFirst);
					stop();
					invalidateSelf();
					return;
				} else {
					byoyomi = false;
				}
			} else {
				if (byoyomi) {
					view.getGameController().onTimeout(isFirst);
					stop();
					invalidateSelf();
					return;
				} else {
					// 秒読みに入った
					byoyomi = true;
					// Entering byoyomi refills it from byoyomiLength; for example S1 gives 30
					// seconds, others 60.
					timeLeft = 0;
					byoyomiLeft = byoyomiLength;
				}
			}
			// Unless a timeout was reported, ticking goes on after the mode change.
			handler.removeCallbacks(tickTask);
			handler.postDelayed(tickTask, 1000L);
			invalidateSelf();
		}
	}

	public final int getTimeLeft() {
		return timeLeft;
	}

	public final int getElapsedSeconds() {
		return elapsedSeconds;
	}

	@Override
	public void draw(Canvas canvas) {
		final String MM_FORMAT = "%02d";
		final String MM_SS_FORMAT = "%02d:%02d";
		if (paint == null) {
			float textHeight = view.getTextHeight();
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
			paint = p;
			p.setColor(0xFF000000);
			p.setStyle(Paint.Style.FILL);
			p.setTextSize(textHeight);
			textSizeDirty = true;
		}
		if (message != null) {
			Rect bounds = getBounds();
			drawFittedText(canvas, 0xFFFFFFFF, messageColor, message, bounds.left, bounds.top, bounds.width());
		} else if (rule.equals("S2")) {
			Rect bounds = getBounds();
			// S2 shows "delay" once main time is used up. Otherwise the left half shows
			// byoyomiLeft on red below 10, yellow below 20 and green above that, and the right
			// half shows timeLeft in red text below 10.
			if (timeLeft <= 0) {
				drawFittedText(canvas, 0xFF000000, 0xFFFF0000, "delay", bounds.left, bounds.top, bounds.width());
			} else {
				String my = String.format(MM_FORMAT, byoyomiLeft);
				@ColorInt
				final int my_color;
				int my_bg_color;
				if (byoyomiLeft < 10) {
					my_bg_color = Color.rgb(0xFF, 0x00, 0x00);
					my_color = 0xFF000000;
				} else if (byoyomiLeft < 20) {
					my_bg_color = Color.rgb(0xFF, 0xFF, 0x00);
					my_color = 0xFF000000;
				} else {
					my_bg_color = Color.rgb(0x00, 0xFF, 0x00);
					my_color = 0xFF000000;
				}
				drawFittedText(canvas, my_color, my_bg_color, my, bounds.left, bounds.top, bounds.width() / 2);
				String opp = String.format(MM_FORMAT, timeLeft);
				drawFittedText(canvas, timeLeft < 10 ? Color.rgb(0xFF, 0x00, 0x00) : my_color, 0xFFFFFFFF, opp, bounds.centerX(), bounds.top, bounds.width() / 2);
			}
		} else {
			int color = Color.rgb(0xFF, 0xFF, 0xFF);
			int value = timeLeft;
			// Byoyomi is coloured red below 10, yellow below 20 and green below 60, and stays
			// white from 60 up.
			if (byoyomi) {
				if (byoyomiLeft < 10) {
					color = Color.rgb(0xFF, 0x00, 0x00);
				} else if (byoyomiLeft < 20) {
					color = Color.rgb(0xFF, 0xFF, 0x00);
				} else if (byoyomiLeft < 60) {
					color = Color.rgb(0x00, 0xFF, 0x00);
				}
				value = byoyomiLeft;
			}
			// For example, 125 shows as "02:05"; a negative count shows "delay".
			String text = value < 0 ? "delay" : String.format(MM_SS_FORMAT, value / 60, value % 60);
			Rect bounds = getBounds();
			drawFittedText(canvas, 0xFF000000, color, text, bounds.left, bounds.top, bounds.width());
		}
	}

	public final void setSoundEnabled(boolean enabled) {
		if (enabled) {
			sounds = SoundPlayer.fromSettings();
			Context context = view.getContext();
			// The two warning sounds are loaded again each time sound is enabled.
			timeUpSoundId = sounds.load(context, R.raw.time_up, 1);
			timeUpConSoundId = sounds.load(context, R.raw.time_up_con, 1);
		} else {
			sounds = null;
		}
	}

	public final void reset(String rule, int maintime) {
		this.rule = rule;
		timeLeft = maintime;
		// S3 uses maintime as the byoyomi length and starts in byoyomi. S2 starts in a 30-second
		// byoyomi. Other rules start on main time, or enter byoyomi at once when maintime is 0.
		if (rule.equals("S3")) {
			byoyomi = true;
			byoyomiLength = timeLeft;
			byoyomiLeft = byoyomiLength;
			log.getClass();
		} else if (this.rule.equals("S2")) {
			byoyomi = true;
			byoyomiLength = 30;
			byoyomiLeft = byoyomiLength;
		} else { // それ以外
			byoyomi = false;
			if (this.rule.equals("S1")) {
				byoyomiLength = 30;
			} else {
				byoyomiLength = 60;
			}
			byoyomiLeft = byoyomiLength;
			if (timeLeft == 0) {
				// 秒読みに入った
				byoyomi = true;
			}
		}
	}

	public final void setMessage(String message, int color) {
		this.message = message;
		this.messageColor = color;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// Ignores alpha and colour filters.
		return PixelFormat.TRANSLUCENT;
	}

	public void start() {
		// Except under S3, a clock already in byoyomi is refilled to byoyomiLength. Elapsed time
		// restarts at zero, and the first tick comes one second later.
		if (!rule.equals("S3")) {
			if (byoyomi) {
				byoyomiLeft = byoyomiLength;
			}
		}
		elapsedSeconds = 0;
		handler.removeCallbacks(tickTask);
		handler.postDelayed(tickTask, 1000L);
	}

	public void stop() {
		synchronized (handler) {
			handler.removeCallbacks(tickTask);
		}
	}

	public final void setRemaining(int value) {
		// S3 puts the value into the byoyomi count. Other rules put it into main time, and outside
		// S2 a value of 0 switches to byoyomi; a non-zero value never clears byoyomi.
		if (rule.equals("S3")) {
			byoyomi = true;
			byoyomiLeft = value;
			timeLeft = 0;
			log.getClass();
		} else {
			timeLeft = value;
			if (rule.equals("S2")) {
				byoyomi = true;
			} else {
				if (value == 0) {
					byoyomi = true;
				}
				log.getClass();
			}
		}
	}
}
