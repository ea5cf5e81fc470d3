/*
 * Handles the reply to one watch request. An "ENDED" game gets a not-found message. A reply
 * without "game" or "playing" only closes the progress dialog. Otherwise the challenge and wait
 * states are cleared and the watch page opens with the game, the player name, the current account
 * and the player list index.
 */
package jp.brilavia.shogi24.activities;

import android.content.Intent;
import android.os.Bundle;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;
import jp.brilavia.shogi24.fragments.OkDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.LoginResultListener;
import app.lanrinia.MatchPanel;

final class WatchResultHandler extends LoginResultListener
{
	/**
	 * Set by the constructor and cleared when a reply is handled, so it is non-null only while a
	 * reply is pending.
	 */
	private String playerName;
	final MainActivity activity;

	public WatchResultHandler(MainActivity activity, String playerName)
	{
		super("WATCH_RESULT");
		this.activity = activity;
		this.playerName = playerName;
	}

	@Override
	public final void onResponse(JSONObject response)
	{
		final MainActivity a = activity;
		MainActivity.logger.getClass();
		// The handler unregisters before acting, so a second "WATCH_RESULT" is never handled by
		// it.
		MainActivity.application.removeLoginListener( this );
		if ( response.optString( "ngReason" ).equals( "ENDED" ) )
		{
			String s1 = a.getString(R.string.TheGameDoesNotExist);
			String s2 = a.getString(R.string.PushUpdateBottun);
			s1 = s1 + "\n" + s2;
			OkDialogFragment.showMessage(a.getSupportFragmentManager(), s1);
			ProgressDialogFragment.dismissProgress(a.getSupportFragmentManager());
			playerName = null;
		} else
		{
			final JSONObject game;
			final boolean playing;
			try
			{
				game = response.getJSONObject( "game" );
				// getBoolean throws when "playing" is missing or is not a boolean; the catch below
				// then closes the progress dialog and gives up.
				playing = response.getBoolean( "playing" );
			} catch (final JSONException e1)
			{
				ProgressDialogFragment.dismissProgress(a.getSupportFragmentManager());
				playerName = null;
				return;
			}

			MainActivity.resetChallengeState(a);
			a.markMoving();
			// 待機状態を解除
			MainActivity.application.clearWaiter();

			MainActivity.logger.getClass();
			final MatchPanel currentAccount = MainActivity.getCurrentAccount();
			// The list index goes to the watch page as "idx", next to the account under "user".
			final int idx = a.getPlayerListIndex();

			// 観戦画面へ
			final Bundle bundle = WatchPageActivity.buildArguments( null, game, playing, playerName );
			bundle.putSerializable( "user", currentAccount );
			bundle.putInt( "idx", idx );
			a.startActivity( new Intent( a, WatchPageActivity.class ).putExtras( bundle ) );
			// playerName is cleared on every path, so each handler serves one watch request.
			playerName = null;
		}
	}
}
