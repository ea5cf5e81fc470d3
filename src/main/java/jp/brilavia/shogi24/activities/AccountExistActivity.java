/*
 * Screen that hosts the account fragment and can ask for confirmation before starting another
 * activity. showPremiumPrompt stores an intent and shows an OK/Cancel dialog with request code
 * 101. If the user confirms, that intent starts for result with code 1, and an OK result that
 * carries data is handed back to this screen's caller before the screen finishes.
 */
package jp.brilavia.shogi24.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.ui.MultiChoiceListener;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.fragments.OkCancelDialogFragment;

public class AccountExistActivity extends FragmentActivity implements MultiChoiceListener {
	/** Intent to start once the premium extension prompt is confirmed. */
	private Intent pendingIntent;

	public final void showPremiumPrompt(Intent intent, String idHint) {
		pendingIntent = intent;
		OkCancelDialogFragment.showById(getSupportFragmentManager(), 101,
				null, getString(R.string.AskExtendPremiumBeforeLimit, idHint), false);
	}

	@Override
	public final void onChoiceChanged(int requestCode, DialogInterface dialog, boolean ok) {
		if (ok && 101 == requestCode && pendingIntent != null) {
			startActivityForResult(pendingIntent, 1);
		}
		// The intent is cleared on either choice so a later dialog cannot launch a stale one.
		pendingIntent = null;
	}

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public final void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accout_top);
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores it and adding it again would duplicate it.
		if (savedState == null) {
			FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			t.add(R.id.parent, new jp.brilavia.shogi24.fragments.AccountExistFragment());
			t.commit();
		}
		pendingIntent = null;
	}
}
