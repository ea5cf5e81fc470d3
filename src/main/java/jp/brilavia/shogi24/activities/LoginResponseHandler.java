/*
 * Handles two kinds of server reply. Kind 0 is a login reply. On success it sets the guest flag
 * and returns to the dojo or asks for login. On an "EXIST" refusal it retries the login while
 * retries remain, and otherwise shows the logout dialog. Any other kind is the reply to a
 * challenge this side sent. It starts the game on confirmation, waits again on "CANCEL", and shows
 * a localized reason for any other refusal the game manager does not handle.
 */
package jp.brilavia.shogi24.activities;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.ProgressDialogFragment;
import jp.brilavia.shogi24.fragments.OkDialogFragment;

import org.json.JSONObject;

import app.net.LoginResultListener;
import app.ui.UiHelper;

final class LoginResponseHandler extends LoginResultListener
{
	final MainActivity activity;
	public final int kind;

	public LoginResponseHandler(MainActivity activity, String[] commands, int kind)
	{
		super(commands);
		this.kind = kind;
		this.activity = activity;
	}

	@Override
	public final void onResponse(JSONObject response)
	{
		final MainActivity a = activity;
		switch (kind)
		{
			default:
				a.getClass();
				MainActivity.dismissCurrentDialog();

				// リスナーを破棄
				MainActivity.unregisterChallengeReceivers(a);

				// A true "conf" means the challenge was accepted; registering for the game start
				// lets the start-game handler open the play page.
				if ( response.optBoolean( "conf" ) )
				{
					MainActivity.registerGameStart(a);
				} else
				{
					String reason = response.optString("ngReason");
					// Only after a cancel is the challenge receiver registered again; other
					// refusals leave it unregistered.
					if ( reason.equals( "CANCEL" ) )
					{
						UiHelper.dismissByTag(a.getSupportFragmentManager(), "waitToCancel");
						OkDialogFragment.showMessage(a.getSupportFragmentManager(), a.getString(R.string.AlertChallengeCanceledMessage));

						// キャンセルされてもっかい上から待機しなおし
						a.registerChallengedReceiver();
					}
					else if ( !MainActivity.application.getGameManager().handleStatus( reason ) )
					{
						// The reason code goes to localizeValue with the ng_reasons array, and the
						// Sorry text is passed as well.
						String message = a.getString(R.string.AlertChallengeCanceledMessage) + "\n"
								+ a.getString(R.string.AlertChallengeCanceledReasonMessage,
								Lanrinia24App.localizeValue(MainActivity.application.getResources(), Lanrinia24App.RESPONSE_STATES, R.array.ng_reasons, MainActivity.application.getString(R.string.Sorry), reason));
						OkDialogFragment.show(a.getSupportFragmentManager(), 15, message, a.getString(R.string.AlertChallengeTitle), true);
					}
				}
				return;

			case 0:
				// Login replies that arrive while the play page is the current screen are ignored,
				// and this listener stays registered.
				if ( !(MainActivity.application.getCurrentScreen() instanceof PlayPageActivity) )
				{
					response.optBoolean("result");
					MainActivity.logger.getClass();
					ProgressDialogFragment.dismissProgress(a.getSupportFragmentManager());
					ProgressDialogFragment.dismissProgressById(a.getSupportFragmentManager(), 20);
					// Removing itself makes each login attempt's reply handled once; the retry
					// below registers the listener again.
					MainActivity.application.removeLoginListener( this );

					if ( response.optBoolean( "result" ) )
					{
						MainActivity.logger.getClass();
						// A current time earlier than lastTimestamp selects guest flag 0 and a
						// return to the dojo; otherwise the flag is 2 and login is requested.
						if (System.currentTimeMillis() < a.lastTimestamp)
						{
							MainActivity.logger.getClass();
							MainActivity.application.setGuestFlag( 0 );
							a.resetToDojo();
						} else
						{
							MainActivity.logger.getClass();
							MainActivity.application.setGuestFlag( 2 );
							a.requestLogin();
						}
						a.onLoginResponse(response);
						a.updateWaitRoom();
					} else
					{
						MainActivity.logger.getClass();
						if (response.optString( "ngReason" ).equals( "EXIST" ))
						{
							MainActivity.logger.getClass();
							// loginRetriesLeft counts retries on EXIST; e.g. 3 allows two more login
							// attempts before the logout dialog.
							a.loginRetriesLeft--;
							if (a.loginRetriesLeft > 0)
							{
								ProgressDialogFragment.showProgressById(a.getSupportFragmentManager(), a.getString(R.string.Logining), false, 20);
								// LoginTask logs in only on a new connection and while no login is under way: the server
								// keeps the refused one open, and the login listener may clear the flag only after this
								MainActivity.application.disconnect();
								MainActivity.application.clearLoginState();
								// The return skips updateWaitRoom, so the wait room is updated
								// only once a login has a final outcome.
								MainActivity.application.startLogin(a.loginResultReceiver, a.loginListener);
								return;
							}
							// Retries are used up, so the record back stack is popped before the
							// logout dialog is shown.
							a.popRecordBackStack();
							MainActivity.showLogoutDialog(a, a.getString(R.string.ExistLogoutTitle), a.getString(R.string.ExistLogoutMessage));
						}
						a.updateWaitRoom();
					}
				}
		}
	}
}
