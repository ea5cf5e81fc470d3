/*
 * Tab layout that recolours its children with ids icon and title to match its selected state. When
 * selected, the icon gets a blue tint and the title turns white; otherwise both are gray.
 */
package jp.brilavia.shogi24.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.brilavia.shogi24.R;

public class TabIndicator extends LinearLayout {

	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void onFinishInflate() {
		super.onFinishInflate();

		// Runs after inflation because the children that findViewById looks up exist only then;
		// this applies the unselected colours as the starting look.
		setSelected(false);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		if(selected) {
			((ImageView)findViewById(R.id.icon)).setColorFilter(0xff5555ff, PorterDuff.Mode.SRC_IN);
			((TextView)findViewById(R.id.title)).setTextColor(0xffffffff);
		} else {
			((ImageView)findViewById(R.id.icon)).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			((TextView)findViewById(R.id.title)).setTextColor(Color.GRAY);
		}
	}
}
