package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.listener.NextClickListener;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.ActivityRefFragment;

/**
 * 再開待ちのカウントダウン表示を行う Fragment
 */
public class ResumeCounterFragment extends ActivityRefFragment {

	/**
	 * 残り時間を表示する。
	 *
	 * @param rest 残り時間(秒)
	 */
	public final void showRemainingTime(int rest) {
		if (! D0())
			return;

		final View waitNotice = B().findViewById(R.id.WaitNotice);
		waitNotice.setVisibility(View.VISIBLE);
		((TextView) waitNotice).setText(A(R.string.ResumedRemainTime, rest));
	}

	/**
	 * カウントダウン表示を隠して消す。
	 */
	public final void hideWaitNotice() {
		if (! D0())
			return;

		B().findViewById(R.id.WaitNotice).setVisibility(View.GONE);
	}

	/**
	 * 1秒後に次のカウントダウンが行われるように登録する。
	 * ただし、本Fragmentの countdown が割り当てられていなければ何も行わない。
	 */
	public final void scheduleCountdown() {
		// The tick is posted on the notice view, so W() can remove it from that view.
		if (D0() && countdown != null)
			B().findViewById(R.id.WaitNotice).postDelayed(countdown.tick, 1000);
	}

	/**
	 * すぐに、次のカウントダウンを開始する。
	 */
	public final void startCountdown() {
		if (D0() && countdown != null)
			k().runOnUiThread(countdown.tick);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.resume_counter, container, false);
	}

	@Override
	public final void V() {
		super.V();
		// A new countdown is made each time V() runs and starts ticking at once.
		countdown =  new NextClickListener(this);
		startCountdown();
	}

	@Override
	public final void W() {
		super.W();
		// Pending ticks are removed and countdown nulled, so a tick that still runs cannot
		// schedule another.
		if (D0() && countdown != null) {
			final View waitNotice = B().findViewById(R.id.WaitNotice);
			waitNotice.removeCallbacks(countdown.tick);
		}
		countdown = null;
	}

	NextClickListener countdown;

	private static final androidx.core.view.accessibility.d_2 logger;

	static {
		logger = new androidx.core.view.accessibility.d_2(ResumeCounterFragment.class);
	}
}
