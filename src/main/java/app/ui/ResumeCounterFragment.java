package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lanrinia.GameStateChecker;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.BaseFragment;

/**
 * 再開待ちのカウントダウン表示を行う Fragment
 */
public class ResumeCounterFragment extends BaseFragment {

	/**
	 * 残り時間を表示する。
	 *
	 * @param rest 残り時間(秒)
	 */
	public final void showRemainingTime(int rest) {
		if (! isActivityAlive())
			return;

		final View waitNotice = getView().findViewById(R.id.WaitNotice);
		waitNotice.setVisibility(View.VISIBLE);
		((TextView) waitNotice).setText(getString(R.string.ResumedRemainTime, rest));
	}

	/**
	 * カウントダウン表示を隠して消す。
	 */
	public final void hideWaitNotice() {
		if (! isActivityAlive())
			return;

		getView().findViewById(R.id.WaitNotice).setVisibility(View.GONE);
	}

	/**
	 * 1秒後に次のカウントダウンが行われるように登録する。
	 * ただし、本Fragmentの countdown が割り当てられていなければ何も行わない。
	 */
	public final void scheduleCountdown() {
		// The tick is posted on the notice view, so onStop() can remove it from that view.
		if (isActivityAlive() && countdown != null)
			getView().findViewById(R.id.WaitNotice).postDelayed(countdown.checkTask, 1000);
	}

	/**
	 * すぐに、次のカウントダウンを開始する。
	 */
	public final void startCountdown() {
		if (isActivityAlive() && countdown != null)
			getActivity().runOnUiThread(countdown.checkTask);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.resume_counter, container, false);
	}

	@Override
	public final void onStart() {
		super.onStart();
		// A new countdown is made each time onStart() runs and starts ticking at once.
		countdown =  new GameStateChecker(this);
		startCountdown();
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Pending ticks are removed and countdown nulled, so a tick that still runs cannot
		// schedule another.
		if (isActivityAlive() && countdown != null) {
			final View waitNotice = getView().findViewById(R.id.WaitNotice);
			waitNotice.removeCallbacks(countdown.checkTask);
		}
		countdown = null;
	}

	GameStateChecker countdown;

	private static final androidx.core.view.accessibility.d_2 logger;

	static {
		logger = new androidx.core.view.accessibility.d_2(ResumeCounterFragment.class);
	}
}
