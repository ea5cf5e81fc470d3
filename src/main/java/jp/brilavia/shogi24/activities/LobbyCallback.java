/*
 * Handles lobby callbacks for the main activity. A server time is passed to the activity, and then
 * either the challenge receiver is registered or the view returns to the dojo, depending on kind.
 * A player name list is lower-cased, sorted, saved under the login name and handed to the list
 * adapter.
 */
package jp.brilavia.shogi24.activities;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;

import net.NamesListener;
import premium.PremiumCallback;
import ui.GameFormatter;

final class LobbyCallback implements PremiumCallback, NamesListener
{
	final Object target;
	public final int kind;

	public LobbyCallback(int kind, Object target)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onResult(final Long serverTime)
	{
		// The default kind expects target to be a MainRunnable whose target is a
		// MainActivityRunnable; kind 1 expects the MainActivity itself.
		switch (kind)
		{
			default:
				MainRunnable run = (MainRunnable)target;
				((MainActivityRunnable)run.target).activity.onServerTime(serverTime);
				((MainActivityRunnable)run.target).activity.registerChallengedReceiver();
				return;

			case 1:
				MainActivity a = (MainActivity)target;
				a.onServerTime(serverTime);
				a.resetToDojo();
		}
	}

	@Override
	public final void onNamesReceived(JSONArray players)
	{
		if ( players != null )
		{
			MainActivity a = (MainActivity)target;
			final String loginName = MainActivity.application.getLoginName();

			// 小文字にそろえてソートした名前の一覧
			int length = players.length();
			final String[] names = new String[length];
			// Fills the array from the last index down to 0. Locale.US keeps lower-casing the same
			// on every device locale.
			while ( --length >= 0 )
			{
				names[length] = players.optString( length ).toLowerCase( Locale.US );
			}
			// Sorting puts ["Bob", "alice"] as ["alice", "bob"]; the saved list and the adapter
			// both get this order.
			Arrays.sort( names );
			MainActivity.application.saveList( names, loginName );

			final ListAdapter adapter = ((ListView)a.findViewById( android.R.id.list )).getAdapter();
			// The names reach the list only when its adapter is a GameFormatter.
			if ( adapter instanceof GameFormatter )
			{
				((GameFormatter)adapter).setNames( names );
			}
		}
	}
}
