/*
 * One click handler serves many fragments. The action number given at construction picks which
 * fragment type the stored fragment is cast to, and what the click does. Action 0 checks the
 * account creation form and sends the verification request. Its reply goes to
 * AccountSubmitCallback, which reaches the form again through this listener's fragment. The other
 * actions load account info, decline a challenge, open content, log in as guest, toggle a question
 * view, push detail or settings fragments, propose a draw, reload players, pick dates, search
 * users, close a dialog, or reset the contents tabs. Each case casts without checking, so the
 * action and the fragment must match.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import jp.brilavia.shogi24.activities.AccountInfoActivity;
import jp.brilavia.shogi24.activities.EntryPageActivity;
import jp.brilavia.shogi24.activities.MainActivity;
import jp.brilavia.shogi24.games.ChallengeManager;
import app.net.JsonFetchTask;
import app.ui.AccountDetailFragment;
import app.ui.DatePickerFragment;
import app.ui.UiHelper;

final class FragmentClickListener implements View.OnClickListener
{
  /**
   * Picks the switch case in onClick; any value outside 0 to 14 takes the default case.
   */
  public final int action;
  final Fragment fragment;
  
  public FragmentClickListener(int action, Fragment fragment)
  {
    this.action = action;
    this.fragment = fragment;
  }
  
  @Override
  public final void onClick(View v)
  {
    switch (action)
    {
    case 0: 
    {
      AccountCreateFragment accountCreateFragment = (AccountCreateFragment)fragment;
      
      // The click is ignored while billing work is in progress for the activity.
      if (AccountInfoActivity.isBillingBusy(accountCreateFragment.getActivity())) {
        break;
      }
      // Every field is checked before deciding, so all warnings show at once; the request is sent
      // only when none failed.
      boolean error = false;
      TextView userName = (TextView)accountCreateFragment.rootView.findViewById(R.id.userName);
      CharSequence value = userName.getText();
      View userNameWarning = accountCreateFragment.rootView.findViewById(R.id.userNameWarning);
      // Names under six characters are rejected here; a five-letter name shows NAME_SHORT.
      if ((value == null) || (value.length() < 6))
      {
        ((TextView)userNameWarning).setText(R.string.NAME_SHORT);
        userNameWarning.setVisibility(View.VISIBLE);
        error = true;
      }
      else
      {
        userNameWarning.setVisibility(View.GONE);
      }
      TextView password = (TextView)accountCreateFragment.rootView.findViewById(R.id.password);
      CharSequence passwordText = password.getText();
      
      // Stays empty when no password was typed, so the confirmation check below compares against
      // an empty string.
      String plainPassword = "";
      View passwordWarning = accountCreateFragment.rootView.findViewById(R.id.passwordWarning);
      if ((passwordText == null) || (passwordText.length() == 0))
      {
        passwordWarning.setVisibility(View.VISIBLE);
        ((TextView)passwordWarning).setText(R.string.PWD_ZERO);
        error = true;
      }
      else
      {
        passwordWarning.setVisibility(View.GONE);
        plainPassword = passwordText.toString();
      }
      TextView passwordConfirm = (TextView)accountCreateFragment.rootView.findViewById(R.id.passwordConfirm);
      CharSequence confirmText = passwordConfirm.getText();
      // An empty password with an empty confirmation passes this check; the empty-password warning
      // above already flags that case.
      if ((confirmText == null) || (!confirmText.toString().equals(plainPassword))) {
        accountCreateFragment.rootView.findViewById(R.id.passwordConfirmWarning).setVisibility(View.VISIBLE);
        error = true;
      } else {
        accountCreateFragment.rootView.findViewById(R.id.passwordConfirmWarning).setVisibility(View.GONE);
      }
      TextView email = (TextView)accountCreateFragment.rootView.findViewById(R.id.email);
      value = email.getText();
      if ((value == null) || (value.length() == 0))
      {
        accountCreateFragment.rootView.findViewById(R.id.emailWarning).setVisibility(View.VISIBLE);
        error = true;
      }
      else
      {
        accountCreateFragment.rootView.findViewById(R.id.emailWarning).setVisibility(View.GONE);
      }
      if (!error)
      {
        // Both stay null when neither the rank radio group nor the detail form is present.
        String level = null;
        String rank = null;
        View rankGroup = accountCreateFragment.rootView.findViewById(R.id.selection_rank);
        
        if (rankGroup != null)
        {
          RadioGroup rg = (RadioGroup)rankGroup;
          View checkedButton = rg.findViewById(rg.getCheckedRadioButtonId());
          if ((checkedButton instanceof RadioButton))
          {
            rank = ((RadioButton)checkedButton).getText().toString();
            // The button's caption becomes the rank, and its tag, read as a string, becomes the
            // level.
            level = (String)checkedButton.getTag();
          }
        }
        View detail = accountCreateFragment.rootView.findViewById(R.id.account_detail_form);
        
        String location = null;
        String introduction = null;
        // When the detail form is shown, its spinner overrides any radio choice.
        if (detail != null)
        {
          Spinner levelSpinner = (Spinner)detail.findViewById(R.id.level_spinner);
          View selectedView = levelSpinner.getSelectedView();
          
          if ((selectedView instanceof TextView))
          {
            TextView selectedRank = (TextView)selectedView;
            rank = selectedRank.getText().toString();
            
            int selectedPosition = levelSpinner.getSelectedItemPosition();
            int[] levelIndices = accountCreateFragment.getResources().getIntArray(R.array.level_ratings);
            // The spinner position indexes level_ratings; position 2 sends the third rating as the
            // level.
            level = Integer.toString(levelIndices[selectedPosition]);
          }
          TextView locationView = (TextView)detail.findViewById(R.id.location);
          location = locationView.getText().toString();
          TextView introView = (TextView)detail.findViewById(R.id.introduction);
          
          introduction = introView.getText().toString();
        }
        // Shown before the request starts; the callback dismisses it, or the encoding catch below
        // does.
        ProgressDialogFragment.showMessage(accountCreateFragment.getFragmentManager(), accountCreateFragment.getString(R.string.GettingUserInfo));
        String aUserName = userName.getText().toString();
        
        String aEmail = email.getText().toString();
        try
        {
          // The encoded password is passed twice to the URL format; the callback keeps the raw
          // password (it is encoded again where the premium URL is built).
          String urlPassword = URLEncoder.encode(plainPassword, "UTF-8");
          
          // Format arguments in order: name, the two password slots, email, level (not encoded),
          // location and introduction (empty strings when absent), and the device UUID.
          String url = accountCreateFragment.getString(R.string.verify_new_user_url, new Object[] { URLEncoder.encode(aUserName, "UTF-8"), urlPassword, urlPassword, URLEncoder.encode(aEmail, "UTF-8"), level, location == null ? "" : URLEncoder.encode(location, "UTF-8"), introduction == null ? "" : URLEncoder.encode(introduction, "UTF-8"), Lanrinia24App.getInstance().getDeviceUuid() });
          
          // Passes this listener so the callback can reach the form through its fragment field.
          new JsonFetchTask(new AccountSubmitCallback(this, aUserName, plainPassword, aEmail, rank, level, location, introduction)).execute(new String[] { url });
        }
        catch (UnsupportedEncodingException uee)
        {
          // Java always supports UTF-8, so this path only closes the progress dialog.
          ProgressDialogFragment.dismissProgress(accountCreateFragment.getFragmentManager());
        }
      }
      break;
    }
    case 1: 
    {
      // Hides the keyboard, then loads account info with the name and password typed into the
      // login form.
      UiHelper.hideKeyboard(v);
      AccountRegisterFragment f = (AccountRegisterFragment)fragment;
      View loginForm = f.getView();
      String userName = ((TextView)loginForm.findViewById(R.id.userName)).getText().toString();
      String userPassword = ((TextView)loginForm.findViewById(R.id.password)).getText().toString();
      
      AccountInfoActivity.loadAccountInfo(f.getActivity(), f.getFragmentManager(), userName, userPassword);
      break;
    }
    case 2: 
    {
      ChallengeDialogFragment dialogFragment = (ChallengeDialogFragment)fragment;
      
      dialogFragment.dismiss();
      dialogFragment.declineChallenge();
      break;
    }
    case 3: 
    {
      // The clicked view's place among its siblings picks the content, offset by 20; the first
      // child opens content 20.
      int index = ((ViewGroup)v.getParent()).indexOfChild(v);
      ((ContentsFragment2)fragment)
        .showContent(index + 20, ((TextView)v)
        .getText().toString(), false);
      break;
    }
    case 4: 
    {
      EntryFragment entryFragment = (EntryFragment)fragment;
      
      FragmentActivity activity = entryFragment.getActivity();
      // Guest login runs only from EntryPageActivity, using the rank name at the index
      // getSelectedRank returns.
      if ((activity instanceof EntryPageActivity)) {
        ((EntryPageActivity)activity).loginAsGuest(entryFragment.loginCallback, entryFragment.getResources().getStringArray(R.array.rank_names)[EntryFragment.getSelectedRank(entryFragment)]);
      }
      break;
    }
    case 5: 
    {
      ScrollingTextFragment st = (ScrollingTextFragment)fragment;
      // Flips showingQuestion and lets updateViews redraw from the new value.
      st.showingQuestion = (!st.showingQuestion);
      st.updateViews();
      break;
    }
    case 6: 
    {
      // The rank group is searched for in the clicked button's parent panel, not in the fragment's
      // view.
      View accountPanel = (View)v.getParent();
      
      RadioGroup rg = (RadioGroup)accountPanel.findViewById(R.id.selection_rank);
      // Stays 0 when there is no group, no checked button, or a tag that is not numeric.
      int rankId = 0;
      if (rg != null)
      {
        View checkedButton = rg.findViewById(rg.getCheckedRadioButtonId());
        if (checkedButton instanceof RadioButton)
        {
          try
          {
            rankId = Integer.parseInt((String)checkedButton.getTag());
          }
          catch (NumberFormatException nfe) {}
        }
      }
      
      LevelGroupFragment levelGroupFragment = (LevelGroupFragment)fragment;
      // binarySearch needs level_ratings sorted in ascending order. A rankId missing from the
      // array gives a negative index, for example -1 when it sorts before every entry.
      int levelGroupIdx = Arrays.binarySearch(levelGroupFragment.getResources().getIntArray(R.array.level_ratings), rankId);
      
      FragmentTransaction fragmentTransaction = levelGroupFragment.getFragmentManager().beginTransaction();
      Fragment accountDetailFragment = new AccountDetailFragment();
      Bundle args = new Bundle();
      // AccountDetailFragment receives the index through its arguments under LEVEL_IDX_KEY.
      args.putInt("LEVEL_IDX_KEY", levelGroupIdx);
      accountDetailFragment.setArguments(args);
      
      fragmentTransaction.replace(R.id.level_slot, accountDetailFragment, null);
      // On the back stack, so Back restores what level_slot held before.
      fragmentTransaction.addToBackStack("LevelGroupFragment");
      fragmentTransaction.commit();
      break;
    }
    case 7: 
    {
      LoginPageFragment loginPageFragment = (LoginPageFragment)fragment;
      
      View rootView = loginPageFragment.getView();
      RadioButton tokyoButton = (RadioButton)rootView.findViewById(R.id.radio_button_tokyodojo);
      
      // The Tokyo button selects server 0; any other choice selects server 1.
      int server = tokyoButton.isChecked() ? 0 : 1;
      // A positive maintenance end time for that server blocks login with a maintenance message.
      if (Lanrinia24App.getInstance().getActiveMaintenanceEnd(server) > 0L) {
        OkDialogFragment.showMessage(loginPageFragment.getChildFragmentManager(), loginPageFragment
          .getString(R.string.AlertLoginFailMaintenance));
      } else {
        loginPageFragment.login();
      }
      break;
    }
    case 8: 
    {
      MaintenanceCountFragment mcf = (MaintenanceCountFragment)fragment;
      
      if (mcf.isActivityAlive())
      {
        ChallengeManager observable = Lanrinia24App.getInstance().getGameManager();
        // Account info opens only when there is no game manager or it has no timeout scheduled;
        // otherwise the user is told to wait.
        if ((observable == null) || (!observable.isTimeoutScheduled()))
        {
          FragmentActivity activity = mcf.getActivity();
          ((MainActivity)activity).markMoving();
          AccountInfoActivity.openAccountInfo(activity);
        }
        else
        {
          OkDialogFragment.showMessage(mcf.getActivity().getSupportFragmentManager(), mcf.getString(R.string.WarnWaitInterruption));
        }
      }
      break;
    }
    case 9: 
    {
      MyPageFragment myPageFragment = (MyPageFragment)fragment;
      
      int largeSlot = R.id.largeFragmentContainer;
      String settingsFragmentTag = "SettingsFragment";
      FragmentManager fragmentManager = myPageFragment.getFragmentManager();
      // Looked up by tag, so repeated clicks never add a second settings page.
      Fragment existingSettings = fragmentManager.findFragmentByTag(settingsFragmentTag);
      if (existingSettings == null)
      {
        SettingsFragment settingPage = new SettingsFragment();
        
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        
        // Added rather than replaced, so the current content stays under the settings page until
        // Back pops it.
        fragmentTransaction.add(largeSlot, settingPage, settingsFragmentTag);
        fragmentTransaction.addToBackStack(settingsFragmentTag);
        fragmentTransaction.commit();
      }
      break;
    }
    case 10: 
      ((PlayPageFragment)fragment).showConfirmDialog(5, R.string.Play, R.string.DoYouProposeDraw, true);
      break;
    case 11: 
    {
      PlayersListFragment plf = (PlayersListFragment)fragment;
      
      Spinner playersClass = (Spinner)plf.getView().findViewById(R.id.playersClass);
      
      // The chosen class is stored before the list is requested again.
      plf.classIndex = playersClass.getSelectedItemPosition();
      PlayersListFragment.log.getClass();
      plf.requestPlayers();
      break;
    }
    case 12: 
    {
      RecordSearchFragment rsf = (RecordSearchFragment)fragment;
      
      DatePickerFragment.showDatePicker(rsf.getChildFragmentManager(), rsf.sinceCalendar, rsf.untilCalendar, false);
      break;
    }
    case 13: 
      ((UserSearchFragment)fragment).search();
      break;
    case 14: 
      ((FullScreenDialogFragment)fragment).dismiss();
      break;
    default: 
    {
      WebPageFragment.logger.getClass();
      androidx.core.view.accessibility.d_2.d();
      WebPageFragment webPageFragment = (WebPageFragment)fragment;
      
      FragmentManager fragmentManager = webPageFragment.getFragmentManager();
      // getFragmentManager returns null once the fragment is detached, and then nothing is reset.
      if (fragmentManager != null)
      {
        Fragment contentsFragment = fragmentManager.findFragmentById(R.id.contentsFragment);
        // Only a ContentsFragment in the contentsFragment slot is reset; after the reset the first
        // tab is selected.
        if ((contentsFragment instanceof ContentsFragment))
        {
          ContentsFragment contents = (ContentsFragment)contentsFragment;
          
          TabHost tabHost = (TabHost)webPageFragment.getActivity().findViewById(android.R.id.tabhost);
          contents.resetContents(contents.getFragmentManager());
          tabHost.setCurrentTab(0);
        }
      }
      break;
    }
    }
  }
}
