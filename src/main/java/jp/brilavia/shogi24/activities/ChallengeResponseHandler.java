/*
 * Screens a server response about a challenge, branching on kind. Kind 0 means the challenge was
 * cancelled: the item list dialog is closed, the challenge receivers are unregistered and dialog
 * 13 is shown. Any other kind runs an incoming challenge through a fixed series of checks: the
 * time condition, whether the app can play, the blacklist, the finished-master test, and the rate
 * and time auto-block rules. The first check that fails sends a refusal and returns, so resumeGame
 * is reached only when every check passes.
 */
package jp.brilavia.shogi24.activities;

import java.util.Arrays;
import java.util.Iterator;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.OkDialogFragment;

import org.json.JSONObject;

import app.net.LoginResultListener;
import app.lanrinia.MatchPanel;
import app.ui.BlacklistFragment;

final class ChallengeResponseHandler extends LoginResultListener
{
	final MainActivity activity;
	/**
	 * Chooses the branch in onResponse: 0 handles a cancelled challenge and every other value
	 * screens an incoming one.
	 */
	public final int kind;

	public ChallengeResponseHandler(MainActivity activity, String[] commands, int kind)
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
				MainActivity.logger.getClass();

				// 持ち時間が有効か確認
				if ( !a.isValidTimeCondition( response ) )
				{
					return;
				}

				// ブラックリストに含まれるか
				boolean denyChallenge = false;

				// When the app cannot play, the challenge is refused before any player data is
				// read.
				if (!MainActivity.application.canPlay() )
				{
					a.denyChallenge(false);
					return;
				}

				final JSONObject player = response.optJSONObject( "user" );
				final String name = player.optString( "u" );
				final Iterator iterator = BlacklistFragment.loadBlacklist( MainActivity.application ).iterator();
				while ( iterator.hasNext() )
				{
					// The blacklist test ignores case, so "Taro" matches a stored "taro"; the
					// first match ends the scan.
					if ( ((String)iterator.next()).compareToIgnoreCase( name ) == 0 )
					{
						// リストに存在したのでブラックリストです
						denyChallenge = true;
						break;
					}
				}
				if ( denyChallenge )
				{
					a.denyChallenge(false);
					return;
				}
				/////////////////ブラックリストの処理終了///////////////////////////////////////////////

				// MatchPanel が持つ値で拒否するかどうか調べる
				final MatchPanel account = MainActivity.getCurrentAccount();
				final String roomCode = account.getRoomCode();
				// Refused as "FINISHED" before the auto-block rules are checked, so this reply
				// wins over "DENIAL".
				if ( MainActivity.isFinishedMaster( roomCode, name, account ) )
				{
					a.respondToChallenge( "FINISHED", false );
					return;
				}

				// オートブロックのレート・タイム制限関係のチェック
				if ("R".equals(roomCode) || "F".equals(roomCode))
				{
					String waitCode = account.getWaitCode();

					// binarySearch needs MainActivity.blockNames to be sorted; a result of zero or
					// more means the wait code is in the list.
					if ( Arrays.binarySearch( MainActivity.blockNames, waitCode ) >= 0 )
					{
						if ( MainActivity.application.getBoolPref( "ArBr" ) )
						{
							final int allowedRateDiff = MainActivity.application.getIntPrefOrDefault("ArRd", 400);
							final int rateDiff = player.optInt("r") - account.getRating();
							// Both bounds are inclusive. With the default ArRd of 400 and an own
							// rating of 1500, a challenger at 1950 (diff 450) gets "DENIAL", while
							// one at 1100 (diff -400) passes.
							if ( rateDiff < -allowedRateDiff || allowedRateDiff < rateDiff )
							{
								a.respondToChallenge( "DENIAL", false );
								return;
							}
						}

						if ( MainActivity.application.getBoolPref( "ArBt" ) )
						{
							// A "W" wait code skips the time-limit check entirely.
							if (!waitCode.equals("W"))
							{
								String timeCondition = response.optString("timeCondition");
								if (!waitCode.equals( timeCondition ))
								{
									// S1 と S2 どうしは "IdBz" が有効なら同じ条件とみなす
									if ( ( waitCode.equals("S1") || waitCode.equals("S2") ) &&  ( timeCondition.equals("S1") || timeCondition.equals("S2") ) )
									{
										// With waitCode "S1" and timeCondition "S2", the challenge
										// passes only when "IdBz" is on.
										if (!MainActivity.application.getBoolPref( "IdBz" ))
										{
											a.respondToChallenge( "ANOTHER_TIMELIMITED", false );
											return;
										}
									} else
									{
										a.respondToChallenge( "ANOTHER_TIMELIMITED", false );
										return;
									}
								}
							}
						}
					}
				}

				// optBoolean gives false when "resume" is absent, so the game starts as a fresh
				// game.
				a.resumeGame( response, response.optBoolean( "resume" ) );
				return;

			case 0:
				// ダイアログをリセット
				MainActivity.dismissItemListDialog(a);

				// リスナーを破棄
				MainActivity.unregisterChallengeReceivers(a);

				// The change-room button is refreshed only while the game manager has a timeout
				// scheduled.
				if ( MainActivity.application.getGameManager().isTimeoutScheduled() )
				{
					MainActivity.updateChangeRoomButton(a);
				}

				// The dialog goes to the current screen's fragment manager, which may be a game
				// screen. AbstractGameActivity sends a choice on dialog 13 back to the main
				// activity.
				OkDialogFragment.show(MainActivity.application.getCurrentScreen().getSupportFragmentManager(), 13,
						a.getString(R.string.AlertChallengeCanceledMessage),
						a.getString(R.string.AlertChallengeTitle), true);
				return;
		}
	}
}
