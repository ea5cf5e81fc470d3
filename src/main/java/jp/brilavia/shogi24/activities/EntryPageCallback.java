/*
 * Serves three callbacks for the main and entry screens. A profile result updates the current
 * account and refreshes My Page. A disconnect acts on the app mode, and a successful account
 * update reloads the accounts.
 */
package jp.brilavia.shogi24.activities;

import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

import org.json.JSONException;
import org.json.JSONObject;

import account.AccountListener;
import account.AccountResult;
import app.lanrinia.MatchPanel;
import app.net.ConnectionListener;
import app.net.JsonCallback;

/**
 * activity is cast to MainActivity or EntryPageActivity depending on the callback, so it must be
 * the matching type.
 */
final class EntryPageCallback implements JsonCallback, AccountListener, ConnectionListener
{
	final FragmentActivity activity;

	public EntryPageCallback( FragmentActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public final void onResult(final JSONObject result)
	{
		// optBoolean defaults to false, so a null reply or one without "result" is ignored.
		if (result != null && result.optBoolean("result", false))
		{
			((MainActivity)activity).getClass();
			final MatchPanel account = MainActivity.getCurrentAccount();
			try
			{
				// getJSONObject throws when "user" is missing or is not an object. The exception
				// is swallowed, so My Page is then not refreshed.
				account.updateFromProfileJson(result.getJSONObject("user"));
				((MainActivity)activity).refreshMyPage();
				MainActivity.logger.getClass();
			} catch (final JSONException e)
			{
			}
		}
	}

	@Override
	public final void onDisconnected()
	{
		final Lanrinia24App app = Lanrinia24App.getInstance();
		final int mode = app.getMode();
		// Mode 3 shows the notice and the reconnect message and then disconnects. Mode 2 only
		// posts the notice runnable with this callback. Mode 4 only logs, and other modes do
		// nothing.
		if ( mode == 3 )
		{
			final EntryPageActivity a = (EntryPageActivity)activity;
			a.getClass();
			a.runOnUiThread( new ToastOrDialogRunnable( 2, a ) );

			final String msg = a.getString(R.string.TellReconnectForBadConnect);
			a.getClass();
			a.runOnUiThread( new ShowMessageRunnable( a, msg ) );

			EntryPageActivity.LOG.getClass();
			app.disconnect();
		} else if ( mode == 2 )
		{
			((EntryPageActivity)activity).runOnUiThread( new ToastOrDialogRunnable( 1, this ) );
		} else if ( mode == 4 )
		{
			EntryPageActivity.LOG.getClass();
		}
	}

	@Override
	public final void onUpdateResult(final AccountResult accountresult)
	{
		if ( !accountresult.isSuccess() )
		{
			MainActivity.logger.getClass();
			return;
		}
		final MainActivity a = (MainActivity)activity;
		// Without an auth client, a successful update still leaves the account list unchanged.
		if (a.authClient == null)
		{
			return;
		}
		MainActivity.logger.getClass();
		MainActivity.refreshAccounts(a);
	}
}
