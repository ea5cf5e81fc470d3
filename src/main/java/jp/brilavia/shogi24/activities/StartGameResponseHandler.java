/*
 * Handles a game start or restart reply. It drops the lobby waits and, unless a guest has no games
 * left, opens the play page with the reply and the current account. Any open game screen is
 * released and finished first, the challenge state is reset, and the room codes go back to the
 * lounge and normal wait.
 */
package jp.brilavia.shogi24.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.view.accessibility.d_2;
import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.GameFragment;

import org.json.JSONObject;

import app.net.LoginResultListener;
import app.lanrinia.MatchStatus;

final class StartGameResponseHandler extends LoginResultListener
{
	final MainActivity activity;

	StartGameResponseHandler(MainActivity activity, String... commands)
	{
		super(commands);
		this.activity = activity;
	}

	@Override
	public final void onResponse(final JSONObject response)
	{
		// waiter を解除
		MainActivity.application.clearWaiter();

		final MainActivity a = activity;

		// ロビーの待機を解除
		MainActivity.unregisterGameStart(a);
		// The cancel receiver is removed too, so a late cancel cannot act on a game that is
		// already starting.
		MainActivity.application.removeLoginListener( a.challengeCanceledReceiver );

		Bundle bundle = new Bundle();

		MainActivity.logger.getClass();
		// Only a "START_GAME" with an active session and no guest games left is dropped; a
		// "RESTART_GAME" always opens the page.
		if ( MainActivity.isSessionActive() &&
				"START_GAME".equals( response.optString( "cmd" ) ) &&
				MainActivity.application.getRemainingGuestGames() <= 0 )
		{
			// 残りの対局数がなければ何もしない
		} else
		{
			MainActivity.logger.getClass();
			final MatchStatus status = MainActivity.getCurrentAccount();

			bundle.putString("START_GAME", response.toString());
			bundle.putSerializable( "user", status );
			// The play page reads "isRestart" to tell a restart apart; any cmd other than
			// "RESTART_GAME" gives false.
			bundle.putBoolean( "isRestart", "RESTART_GAME".equals( response.optString( "cmd" ) ) );

			MainActivity.dismissCurrentDialog();

			final Intent intent = new Intent( a, PlayPageActivity.class );
			intent.putExtras( bundle );
			intent.setAction( Intent.ACTION_VIEW );

			final FragmentActivity screen = MainActivity.application.getCurrentScreen();
			// Only a screen that is an AbstractGameActivity is closed, and its fragment is
			// released first.
			if (screen instanceof AbstractGameActivity)
			{
				GameFragment frag = ((AbstractGameActivity)screen).getGameFragment();
				if ( frag != null )
				{
					frag.release();
				}

				// 現在の対局画面を閉じる
				((AbstractGameActivity)screen).finish();
			}

			MainActivity.resetChallengeState(a);

			d_2 log = MainActivity.logger;

			// The main activity is marked as moving before the play page starts.
			a.markMoving();

			log.getClass();
			a.startActivity( intent );
			// Room codes are reset after the launch, on the same status object put into the bundle
			// above.
			status.setRoomCodes( a.getString(R.string.CmdLounge), a.getString(R.string.CmdWaitNormal) );
		}
	}
}
