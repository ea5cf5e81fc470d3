/*
 * Handles button clicks for many screens through one listener type: each instance holds an action
 * code and the fragment it serves, and onClick switches on the code, casts that fragment to the
 * class the code expects and runs one action. The actions open, replace or remove fragments,
 * toggle back-stack entries, start browser intents, start a record search or report a dialog
 * choice. A code paired with the wrong fragment type fails with a ClassCastException at click
 * time, and every code not listed falls to the default branch, which treats the fragment as a
 * SettingsFragment.
 */
package jp.brilavia.shogi24.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.AccountExistActivity;
import jp.brilavia.shogi24.activities.AccountInfoActivity;
import jp.brilavia.shogi24.games.ChallengeManager;
import app.lanrinia.MatchStatus;
import app.ui.ChatExamplesFragment;
import app.ui.MultiChoiceListener;
import app.ui.UiHelper;

final class ActionClickListener2 implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        switch (action) {
        case 13:
        	onRecordButtonsClicked(view);
        	break;
        case 3:
            onSearchHelpClicked();
            break;
        case 8:
            onMyPageClick();
            break;
        case 4:
            onContentsMenuClicked();
            break;
        case 0:
            onAccountCreateClicked();
            break;
        case 9:
        	onItemChosen(view);
        	break;
        case 1:
        	onDeclineReasonClicked();
        	break;
        case 2:
        	ChangeRoomButtonFragment.tryChangeRoom((ChangeRoomButtonFragment) fragment);
        	break;
        // Pops two entries from the parent fragment's child back stack at once, going back two
        // screens in one tap.
        case 11: {
        	// 2段階戻る
        	FragmentManager parentManager =
        		((RecordListFragment2) fragment).getParentFragment().getChildFragmentManager();
        	parentManager.popBackStackImmediate();
        	parentManager.popBackStackImmediate();
        	break;
        }
        case 10:
        	// Reuses the search page already registered under the tag if there is one; otherwise
        	// builds a new UserSearchFragment whose arguments carry the current user's name and
        	// score.
        	PlayersListFragment f =
        		(PlayersListFragment) fragment;
        	FragmentTransaction txn = f.getFragmentManager().beginTransaction();
        	Fragment page =
        		f.getFragmentManager().findFragmentByTag(
        				"SearchPageFragment");
        	UserSearchFragment search;
        	if (page!=null && page instanceof UserSearchFragment) {
        		search = (UserSearchFragment) page;
        	} else {
        		Lanrinia24App app = Lanrinia24App.getInstance();
        		MatchStatus statusByPlayer = app.getMatchSession().getUser();
        		String myName = statusByPlayer.getName();
        		int meijin = statusByPlayer.getScore();
        		Bundle args = new Bundle();
        		args.putString("MY_NAME", myName);
        		args.putInt("MY_MEIJIN", meijin);
        		search = new UserSearchFragment();
        		search.setArguments(args);
        	}
        	// An id of 0 means the fragment has not been added to any container yet, so only a
        	// newly built page is added; a reused one is just shown again.
        	if (search.getId()==0) {
        		txn.add(R.id.largeFragmentContainer, search,
        				"SearchPageFragment");
        	}
        	txn.show(search);
        	txn.commit();
        	break;
        case 6:
            onLayoutChangeClick();
            break;
        case 14:
            // Removes whatever fragment now occupies the large container; committing with state
            // loss allowed lets the removal go through even after the activity state has been
            // saved.
            FragmentManager fm = ((UserSearchFragment) fragment).getFragmentManager();
            Fragment frag = fm.findFragmentById(R.id.largeFragmentContainer);
            FragmentTransaction xtn = fm.beginTransaction();
            xtn.remove(frag);
            xtn.commitAllowingStateLoss();
            break;
        case 5:
        	((EntryFragment) fragment).loginWithIntent(null);
        	break;
        case 12:
            doSearch();
        	break;
        case 7:
            ((ContentListFragment) fragment).loadItems();
            break;
        // Every code not matched above, such as the 15 set on the settings close button, asks the
        // settings fragment to close through closeBlacklist.
        default:
            SettingsFragment settings = (SettingsFragment) fragment;
            settings.closeBlacklist(settings.getActivity());
            break;
        }
    }
    
    public ActionClickListener2(int action, Fragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    public final int action;
    final Fragment fragment;
    
    private void onAccountCreateClicked() {
		FragmentActivity activity = ((AccountExistFragment) fragment).getActivity();
    	// Returns without opening the create screen while isBillingBusy reports true for this
    	// activity.
    	if (AccountInfoActivity.isBillingBusy(activity)) {
    		return;
    	}
    	AccountExistActivity a = (AccountExistActivity) activity;
		FragmentTransaction xtn = a.getSupportFragmentManager()
	    		.beginTransaction();
		AccountCreateFragment create = new AccountCreateFragment();
		// Replaces the content of the parent container with a new AccountCreateFragment and
		// records it on the back stack, so Back returns to the previous screen.
		xtn.setReorderingAllowed(true);
		xtn.replace(R.id.parent, create, null);
		xtn.addToBackStack(null);
		xtn.commitAllowingStateLoss();
	}

	/**
	 * Shows the decline-reason list with item id 17 when the challenge dialog's "resume" argument
	 * is true and 16 otherwise.
	 */
	private void onDeclineReasonClicked() {
    	ChallengeManager connection =
            Lanrinia24App.getInstance().getGameManager();
    	if (connection.isConnected()) {
	        // While connected, the countdown check and the dismiss-or-list choice run under the
	        // game manager's tick lock; once the countdown has finished the challenge dialog is
	        // only dismissed and no list appears.
	        synchronized (connection.getTickLock()) {
	            if (connection.isCountdownFinished()) {
	        		((ChallengeDialogFragment) fragment).dismiss();
	            } else {
	            	int itemId = ((ChallengeDialogFragment) fragment).
	            		getArguments().getBoolean("resume") ? 17 : 16;
	            	ItemListDialogFragment.showItemList(((ChallengeDialogFragment) fragment).getFragmentManager(),
	            			itemId, ((ChallengeDialogFragment) fragment).getResources().getStringArray(R.array.decline_reasons));
	            }
	            return;
	        }
    	}
    	// Without a connection the countdown is not consulted and the reason list is shown.
    	int itemId = ((ChallengeDialogFragment) fragment).
			getArguments().getBoolean("resume") ? 17 : 16;
    	ItemListDialogFragment.showItemList(((ChallengeDialogFragment) fragment).getFragmentManager(),
    			itemId, ((ChallengeDialogFragment) fragment).getResources().getStringArray(R.array.decline_reasons));
    }
    
    /**
     * Acts as a toggle: popping the back stack through the "ChatExampleFragment" entry inclusive
     * returns true when that entry existed, which hides the examples; when nothing was popped the
     * examples are added under the same tag and back-stack name, so the next click pops them.
     */
    private void onSearchHelpClicked() {
		FragmentManager fm = ((SearchFragment) fragment).getParentFragment().getChildFragmentManager();
		boolean visible = fm.popBackStackImmediate("ChatExampleFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (!visible) {
			FragmentTransaction xtn = fm.beginTransaction();
			Fragment frag = new ChatExamplesFragment();
			xtn.add(R.id.chat_examples_slot,
					frag, "ChatExampleFragment");
			xtn.addToBackStack("ChatExampleFragment");
			xtn.commit();
		}
	}

    private void doSearch() {
    	RecordSearchFragment searchFragment = (RecordSearchFragment) fragment;
    	Resources resources = searchFragment.getResources();
    	View page = searchFragment.getView();
    	TextView player0View = (TextView) page.findViewById(R.id.player0);
    	CharSequence playerName = player0View.getText();
    	TextView player1View = (TextView) page.findViewById(R.id.player1);
		CharSequence opponentName = player1View.getText();
		// An empty first name field is filled from the second: with player0 empty and player1
		// "abc", the search runs for "abc" with no opponent; with both empty a hint is shown and
		// no search starts.
		if (TextUtils.isEmpty(playerName)) {
    		if (TextUtils.isEmpty(opponentName)) {
    			OkDialogFragment.showMessage(searchFragment.getFragmentManager(),
    					searchFragment.getString(R.string.SearchPlayerHint));
        		return;
    		}
    		playerName = opponentName;
    		opponentName = "";
    	}
    	RecordSearchTask searchTask = new RecordSearchTask(
    			searchFragment, playerName, opponentName);
    	// The spinner positions index the dojo and room command arrays, so each spinner's entries
    	// must match its array in count and order.
    	Spinner dojoSpinner = (Spinner) page.findViewById(R.id.whichDojo);
    	int dojoSelection = dojoSpinner.getSelectedItemPosition();
    	Spinner roomSpinner = (Spinner) page.findViewById(R.id.whichRoom);
    	int roomSelection = roomSpinner.getSelectedItemPosition();
    	String[] dojoNames = resources.getStringArray(
    			R.array.cmd_dojo_selection);
    	String[] roomNames = resources.getStringArray(
    			R.array.cmd_room_selection);
    	// The date bounds come from the tags of the since and until views, not from their text,
    	// and go to the task as strings.
    	View since = page.findViewById((R.id.since));
    	String firstDate = (String) since.getTag();
    	View until = page.findViewById(R.id.until);
    	String lastDate = (String) until.getTag();
    	searchTask.execute(dojoNames[dojoSelection],
    			roomNames[roomSelection],
    			firstDate,
    			lastDate);
	}

	private void onContentsMenuClicked() {
    	FragmentActivity activity = ((ContentsFragment2) fragment).getActivity();
		// The "Connecting" progress dialog is shown only after startActivity returns; if no app
		// can open the URL, a toast is shown instead and no dialog appears.
		try {
        	activity.startActivity(new Intent(
        			Intent.ACTION_VIEW, Uri.parse(
        					((ContentsFragment2) fragment).getString(R.string.jsa_live_url))));
        	ProgressDialogFragment.showMessage(
    				((ContentsFragment2) fragment).getFragmentManager(),
    				((ContentsFragment2) fragment).getString(R.string.Connecting));
        } catch (ActivityNotFoundException e) {
        	UiHelper.showToast(
        			activity, R.string.PlayStoreNotLaunched);
		}
	}

	/**
	 * The dialog is dismissed first, then the choice goes to its parent fragment if that
	 * implements MultiChoiceListener, otherwise to its activity if that does, and is dropped if
	 * neither does.
	 */
	private void onItemChosen(View view) {
    	MultiChoiceListener listener;
    	DialogFragment dialog = (DialogFragment) fragment;
    	dialog.dismiss();
        Fragment target = dialog.getParentFragment();
        if (target instanceof MultiChoiceListener) {
        	listener = (MultiChoiceListener) target;
        } else {
        	FragmentActivity activity = dialog.getActivity();
        	if (activity instanceof MultiChoiceListener) {
        		listener = (MultiChoiceListener) activity;
        	} else {
        		return;
        	}
        }
        // Passes the dialog's "ID" argument, the dialog, and true only when the clicked view is
        // the yes button.
        listener.onChoiceChanged(dialog.getArguments().getInt("ID"), dialog.getDialog(),
        		view.getId()==R.id.yes_button ? true : false);
	}
    
    private void onLayoutChangeClick() {
		View top = (View) ((RecordListFragment) fragment).getView().getParent();
		RelativeLayout.LayoutParams[] layoutParamses = 
				RecordListFragment.LIST_LAYOUTS;
		// Flips pendingScroll between 0 and 1 and applies that entry of LIST_LAYOUTS to the parent
		// view, so 0 becomes 1 and 1 becomes 0; a stored 2 would give index -1.
		int layoutIndex = 1 - ((RecordListFragment) fragment).pendingScroll;
		((RecordListFragment) fragment).pendingScroll = layoutIndex;
		top.setLayoutParams(layoutParamses[layoutIndex]);
		top.requestLayout();
	}

	private void onRecordButtonsClicked(View view) {
    	FragmentManager fm = ((RecordButtonsFragment) fragment).getParentFragment().getChildFragmentManager();
    	int initialTab;
    	// The favourite-records button opens the list on the favourite tab; any other view opens
    	// it on the all tab.
    	if (view.getId()==R.id.watchFavoriteRecord) {
    		initialTab = R.id.favorite;
    	} else {
    		initialTab = R.id.all;
    	}
    	Bundle args = new Bundle();
    	args.putInt("INITIAL_TAB", initialTab);
    	Fragment frag = new RecordListFragment2();
    	frag.setArguments(args);
    	// The new list replaces the record area in the parent's child fragment manager and goes on
    	// that back stack, so Back restores the previous content.
    	FragmentTransaction xtn = fm.beginTransaction();
    	xtn.replace(R.id.recordFragmentTop, frag, null);
    	xtn.addToBackStack(null);
    	xtn.commitAllowingStateLoss();
    }

	private void onMyPageClick() {
		MyPageFragment pane = (MyPageFragment) fragment;
		Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(pane.getString(
                		R.string.member_url)));
        // If no activity can handle the member page URL, a toast is shown instead.
        try {
        	pane.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	UiHelper.showToast(
        			pane.getActivity(), R.string.PlayStoreNotLaunched);
        }
	}
}
