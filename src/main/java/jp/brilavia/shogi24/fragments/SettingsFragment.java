/*
 * Builds the settings screen from stored preferences and wires each control to a listener: check
 * boxes map to boolean keys, two icon spinners and the seek bar to int keys, and a radio group to
 * a rating-difference value. createSettingsView is static and hands its Runnable to the check,
 * spinner and seek-bar listeners; this fragment passes null. The close button's action code 15
 * reaches closeBlacklist, which saves and pops the screen, while onStop saves when the screen
 * stops without being removed.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.MainActivity;
import app.render.KifuDatabase;
import app.ui.BlacklistCallback;

/**
 * 各種設定項目を集めたフラグメント
 */
public class SettingsFragment extends Fragment implements
        BlacklistCallback { 

	@SuppressWarnings("unused")
	static final androidx.core.view.accessibility.d_2 log =
        new androidx.core.view.accessibility.d_2(SettingsFragment.class);

	public static final int NO_FLAGS = 0;
	
    /**
     * Parallel to checkPrefKeys: the box at index i stores its state under the key at index i, so
     * both arrays must keep the same length and order.
     */
    private static final int[] checkIds = {
        R.id.check_audible,
        R.id.check_use_ringvol,
        R.id.check_confirm_move,
        R.id.check_refuse_rdiff_challenge,
        R.id.check_refuse_dtime_challenge,
        R.id.check_identify_blitz,
        R.id.check_cont_watch,
        R.id.check_sleepless,
        R.id.check_black_downside
    };
    private static final String[] checkPrefKeys = {
        "AdPl",
        "SnTp",
        "MvCf",
        "ArBr",
        "ArBt",
        "IdBz",
        "AtWt",
        "SlWt",
        "BlDs"
    };
    /**
     * choiceIds, spinnerPrefKeys, spinnerIconIds, spinnerCounts and spinnerLabelIds are read by
     * the same index, so entry 0 of each describes the choice_koma spinner with 3 items and entry
     * 1 the choice_ban spinner with 2.
     */
    private static final int[] choiceIds = {
        R.id.choice_koma,
        R.id.choice_ban
    };
    static final String[] spinnerPrefKeys = {
        "PgIx",
        "BgIx"
    };
    private static final int[] spinnerIconIds = {
        R.drawable.piece_icons,
        R.drawable.board_bases
    };
    private static final int[] spinnerCounts = {
        3,
        2
    };
    private static final int[] spinnerLabelIds = {
        R.string.koma,
        R.string.ban
    };
    
    @Override
    public final View onCreateView(LayoutInflater inflater,
    		ViewGroup container, Bundle icicle) {
        View result = createSettingsView(
                inflater, container, null);
        View closeButton = result.findViewById(R.id.closeout);
        closeButton.setOnClickListener(new ActionClickListener2(15, this));
        return result;
    }
    
    /**
     * Keeps the controls that depend on a check box in step with it, finding them among the box's
     * siblings in its parent view; ids without dependents are ignored.
     */
    static void updateDependentViews(CompoundButton check, int viewId,
            boolean isChecked) {
        switch(viewId) {
        case R.id.check_audible: {
            View parent = (View) check.getParent();
            View ringCheck = parent.findViewById(R.id.check_use_ringvol);
            ringCheck.setEnabled(isChecked);
            View volumeBar = parent.findViewById(R.id.seekbar_volume);
            // The volume bar is usable only when sound is on and ring volume is not used: audible
            // checked with ring volume unchecked enables it, and any other mix disables it.
            boolean barEnabled =
                isChecked && !((CompoundButton)ringCheck).isChecked();
            volumeBar.setEnabled(barEnabled);
            break;
        }
        case R.id.check_refuse_rdiff_challenge: {
            RadioGroup rdiffGroup = ((RadioGroup) ((View) check.getParent())
                    .findViewById(R.id.radio_rdiffs));
            rdiffGroup.setEnabled(isChecked);
            for (int i = rdiffGroup.getChildCount()-1; i>=0; --i) {
                rdiffGroup.getChildAt(i).setEnabled(isChecked);
            }
            break;
        }
        case R.id.check_refuse_dtime_challenge: {
            View parent = (View) check.getParent();
            parent.findViewById(R.id.check_identify_blitz)
                .setEnabled(isChecked);
            break;
        }
        case R.id.check_use_ringvol:
            View parent = (View) check.getParent();
            View volumeBar = parent.findViewById(R.id.seekbar_volume);
            volumeBar.setEnabled(!isChecked);
            break;
        }
    }
    
    /**
     * 設定項目のビューを作成し、保存済みの設定値を反映する
     * 
     * @param inflater
     * @param container
     * @param report 各リスナーに渡される処理
     * @return 作成したビュー
     */
    public static View createSettingsView(LayoutInflater inflater,
            ViewGroup container, final Runnable report) {
        View result = inflater.inflate(R.layout.settings, container, false);

        CompoundButton.OnCheckedChangeListener checkedListener = new CheckedChangeListener(
            0, report );
        
        Lanrinia24App app = Lanrinia24App.getInstance();
        
        // Runs from the last box to the first, so check_audible at index 0 updates its dependents
        // last: the ring-volume pass sets the bar from that box alone, then the audible pass
        // applies the combined rule, leaving the bar disabled when sound is off.
        for (int i = checkIds.length-1; i>=0; --i) {
            int checkId = checkIds[i];
            CheckBox check = (CheckBox) result
                    .findViewById(checkId);
            check.setTag(checkPrefKeys[i]);
            boolean isChecked = app.getBoolPref(checkPrefKeys[i]);
            check.setChecked(isChecked);
            check.setOnCheckedChangeListener(checkedListener);
            updateDependentViews(check, checkId, isChecked);
        }
        
        AdapterView.OnItemSelectedListener spinnerSelectedListener =
            new SpinnerSelectionListener(report);

        for (int i = choiceIds.length-1; i >= 0; --i) {
            Spinner spinner = (Spinner) result
                    .findViewById(choiceIds[i]);
            // The tag holds the index into the spinner arrays, and the stored int preference is
            // used directly as the selected item position.
            spinner.setTag(Integer.valueOf(i));
            spinner.getResources();
            spinner.setAdapter(new IconSpinnerAdapter(
                    spinnerIconIds[i],
                    spinnerCounts[i], spinnerLabelIds[i]));
            spinner.setSelection(app.getIntPref(spinnerPrefKeys[i]));
            spinner.setOnItemSelectedListener(spinnerSelectedListener);
        }
        
        final RadioGroup rdiffRadios = (RadioGroup) result
                .findViewById(R.id.radio_rdiffs);
        int rdfPref = app.getIntPrefOrDefault(
        		"ArRd", 400);
        // Each radio's tag is parsed as a rating difference, falling back to 400 when it is not a
        // number, and replaced by the Integer; the radio equal to the stored "ArRd" value, 400
        // when unset, is checked. With 200 stored, the radio tagged "200" is selected; if no tag
        // matches, none is.
        for (int i = 0, iend = rdiffRadios.getChildCount(); i<iend; ++i) {
            View rdiffRadio =
                    rdiffRadios.getChildAt(i);
            int rdiff = 400;
            try {
                rdiff = Integer.parseInt(
                        rdiffRadio.getTag().toString());
            } catch (NumberFormatException x) {}
            rdiffRadio.setTag(Integer.valueOf(rdiff));
            if (rdiff == rdfPref) {
                rdiffRadios.check(rdiffRadio.getId());
            }
        }
        rdiffRadios.setOnCheckedChangeListener(
                new ArrangementRadioListener());
         
        SeekBar volumeBar = (SeekBar) result
                .findViewById(R.id.seekbar_volume);
        volumeBar.setProgress(app.getIntPref("SnVl"));
         
        volumeBar.setOnSeekBarChangeListener(
                new SeekBarRunnableListener(report));
        
        EditText savedGameSizeText = 
        		(EditText) result.findViewById(R.id.max_saved_kifus);
        savedGameSizeText.setText(
        		Integer.toString(app.getIntPref("MxSr")));

        return result;
    }
    
    @Override
    public final void onStop() {
    	super.onStop();
    	// Saves settings when the screen stops without being closed (e.g. the app goes to the
    	// background); the close button saves and removes the screen itself.
    	if (!isRemoving() && getActivity() instanceof MainActivity) {
    		saveSettings((MainActivity) getActivity());
    	}
    }

	@Override
	public final void closeBlacklist(FragmentActivity activity) {
		// Does nothing unless the host is MainActivity; otherwise it saves, then pops the back
		// stack up to and including the "SettingsFragment" entry.
		if (activity instanceof MainActivity) {
			MainActivity main = (MainActivity) activity;
			saveSettings(main);
			main.getSupportFragmentManager().popBackStackImmediate("SettingsFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	private void saveSettings(MainActivity main) {
			Lanrinia24App app = Lanrinia24App.getInstance();
			// The challenge sound is reloaded from the stored audible flag before the size is
			// read, so this happens even when the number entered is invalid.
			main.loadChallengeSound(app.getBoolPref("AdPl"));
			try {
	    		EditText savedGameSizeText = 
	    				getView().findViewById(R.id.max_saved_kifus);
	    		int newSize = Integer.parseInt(
	    				savedGameSizeText.getText().toString());
	    		// The kifu limit has a floor of 105: entering 50 stores 105, while 200 stays 200.
	    		// Text that is not a number throws NumberFormatException and leaves the stored
	    		// limit unchanged.
	    		if (105>=newSize) {
	    			newSize = 105;
	    		}
	    		int pref = app.getIntPref("MxSr");
	    		app.putIntPref("MxSr", newSize);
	    		// Stored kifus are trimmed only when the limit shrinks: going from 300 to 200
	    		// trims to 200, while raising the limit trims nothing.
	    		if (newSize<pref) {
	        		KifuDatabase.trimKifus(app, newSize);
	    		}
	    	} catch (NumberFormatException e) {}
	}
}
