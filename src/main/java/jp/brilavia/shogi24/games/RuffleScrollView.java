/*
 * A ScrollView that stretches a short child to fill the viewport, scrolls to the bottom after any
 * size change, and calls a GameCallback's onRuffle after repeated over-scrolls clamped at the
 * bottom. Since NATIVE_TOUCH is true, touches go straight to ScrollView, and touchY serves as an
 * over-scroll countdown instead of a touch position.
 */
package jp.brilavia.shogi24.games;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.accessibility.d_2;

import app.render.GameCallback;

public class RuffleScrollView extends ScrollView {

    private static final d_2 LOG = new d_2(RuffleScrollView.class);
    private static final boolean NATIVE_TOUCH = true;

    private GameCallback ruffleListener;
    /**
     * Stays NaN until setOnRuffleListener sets it to 3, so before then the first clamp at the
     * bottom notifies at once, because NaN minus one is not above 0.
     */
    private float touchY = Float.NaN;

    public RuffleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ruffleListener = NO_RUFFLE_LISTENER;
    }

    private static final GameCallback NO_RUFFLE_LISTENER = new EmptyListener();

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The child is first measured at the exact width with unbounded height; if it is taller
        // than this view that size stands, otherwise it is measured again with this view's specs
        // so it fills the space.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0)
            return;
        View v = getChildAt(0);
        int sh = getMeasuredHeight();
        int defaultSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY), defaultSpec);
        int vh = v.getMeasuredHeight();
        if (vh > sh)
            return;
        v.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @TargetApi(9)
    protected final void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (clampedY) {
            // Starting from 3, the third consecutive clamped over-scroll at the bottom calls
            // onRuffle; any other over-scroll puts the count back to 3.
            if (scrollY > 0 && getChildAt(0).getHeight() <= getHeight() + scrollY) {
                // count down repeated over-scrolls at the bottom before notifying
                --touchY;
                if (touchY > 0)
                    return;
                ruffleListener.onRuffle();
            }
        }
        touchY = 3;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        View v = getChildAt(0);
        if (v instanceof TextView)
            ((TextView) v).setMaxWidth(w);
        // A resize always jumps to the end of the content.
        fullScroll(FOCUS_DOWN);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (NATIVE_TOUCH)
            return super.onTouchEvent(event);
        if (!super.onTouchEvent(event)) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Float.isNaN(touchY) || !(event.getY() < touchY))
                    break;
                touchY = Float.NaN;
                View v = getChildAt(0);
                if (v.getHeight() <= getScrollY() + getHeight()) {
                    ruffleListener.onRuffle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchY = Float.NaN;
                break;
        }
        return true;
    }

    public void setOnRuffleListener(GameCallback l) {
        ruffleListener = (l == null) ? NO_RUFFLE_LISTENER : l;
        touchY = NATIVE_TOUCH ? 3 : Float.NaN;
    }
}
