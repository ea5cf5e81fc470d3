package jp.brilavia.shogi24.activities;

import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.accessibility.d_2;
import androidx.fragment.app.Fragment;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.fragments.GameFragment;

import app.ui.MultiChoiceListener;
import screen.GameScreen;

abstract public class AbstractGameActivity extends AppCompatActivity implements GameScreen, MultiChoiceListener
{
	// ログ用インスタンス
	private static final d_2 log = new d_2( AbstractGameActivity.class );

	public final void updateUi()
	{
		// Posts MainRunnable action 0 to the UI thread so the refresh can be requested from any
		// thread.
		runOnUiThread( new MainRunnable( 0, this ) );
	}

	@Override
	public final void refresh()
	{
		// Redraws the game page; updateUi() is the app's lost-connection notice to the page.
		runOnUiThread( () ->
		{
			GameFragment page = getGameFragment();
			if ( page != null )
				page.refresh();
		} );
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//  独自メソッド

	protected final GameFragment getGameFragment()
	{
		// Returns null when the container holds no fragment or one of another type; callers must
		// check before use.
		final Fragment fragment = getSupportFragmentManager().findFragmentById( R.id.game_view_fragment );
		if ( fragment instanceof GameFragment )
		{
			return (GameFragment)fragment;
		}
		return null;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//  イベントハンドラーのオーバーライド

	/**
	 * Only IDs 13 and 41 (the premium prompt) are passed to the app-wide dialog handler; ID 10002,
	 * the network error notice, tells the game page the connection is lost, finishes this screen
	 * and has the main screen open the entry page; other IDs are ignored.
	 */
	@Override
	public final void onChoiceChanged( final int id, final DialogInterface dialog, final boolean positive )
	{
		if ( id != 13 && id != 41 )
		{
			if ( id == 10002 )
			{
				updateUi();
				finish();
				Lanrinia24App.getInstance().resumeMainScreen();
			}
		} else
		{
			// ID 13 と 41 のダイアログはアプリ側で処理する
			Lanrinia24App.getInstance().getMainActivity().onChoiceChanged( id, dialog, positive );
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//  イベントハンドラーの実装

	@Override
	public final void onBackPressed()
	{
		// Back handling is passed to the game fragment; this throws if getGameFragment returns
		// null.
		getGameFragment().handleBackPressed();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//  イベントハンドラの実装
	@Override
	public void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content is set, so it follows
		// super.onCreate and nothing else.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hardware volume keys adjust the ring stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_RING);
		// The "keep screen on" setting (SlWt) holds the screen on during games.
		if (Lanrinia24App.getInstance().getBoolPref("SlWt"))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// getSupportActionBar() may be null, so hide() is only called when it returns an object.
		if ( getSupportActionBar() != null )
		{
			getSupportActionBar().hide();
		}

		// クリックリスナーの初期化
		clickListener = new MenuClickListener( this, 1 );
	}

	/**
	 *  クリック時のリスナー
	 */
	public View.OnClickListener clickListener;
}
