/*
 * Handles the server's JSON reply to a new-account verification request sent from the account
 * creation form. The constructor keeps the values the user submitted, so the success path can hand
 * them to the account info screen without reading the form again. The progress dialog is closed
 * before anything else. A null reply or a failed fetch then shows an error dialog. Otherwise the
 * form's field warnings are cleared and set again from the reply's error list, reached through the
 * owner listener's fragment cast to AccountCreateFragment.
 */
package jp.brilavia.shogi24.fragments;

import android.view.View;
import android.widget.TextView;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.activities.AccountInfoActivity;
import app.net.JsonCallback;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountSubmitCallback implements JsonCallback
{
  final String userName;
  
  /**
   * Raw password as typed, not URL-encoded; passed on unchanged on success.
   */
  final String plainPassword;
  
  final String email;
  
  /**
   * Caption of the chosen rank; null when the form had neither a rank group nor a detail form.
   */
  final String rank;
  
  /**
   * Rating value as a string, from a radio tag or the level_ratings array; null in the same case
   * as rank.
   */
  final String level;
  
  /**
   * Null when the detail form was absent; the same holds for introduction.
   */
  final String location;
  
  final String introduction;
  /**
   * Listener that sent the request; only its fragment is used, and the error and success paths
   * need it to be an AccountCreateFragment.
   */
  final FragmentClickListener owner;
  
  AccountSubmitCallback(FragmentClickListener owner, String userName, String plainPassword, String email, String rank, String level, String location, String introduction)
  {
    this.owner = owner;
    this.userName = userName;
    this.plainPassword = plainPassword;
    this.email = email;
    this.rank = rank;
    this.level = level;
    this.location = location;
    this.introduction = introduction;
  }
  
  @Override
  public final void onResult(JSONObject o)
  {
    AccountCreateFragment.log.getClass();
    // Dismissed before the null check so the spinner closes on every reply.
    ProgressDialogFragment.dismissProgress(owner.fragment.getFragmentManager());
    if (o == null)
    {
      // A null reply is reported as a network error and leaves all warnings as they were.
      OkDialogFragment.showMessage(owner.fragment.getFragmentManager(), owner.fragment.getString(R.string.NetworkErr));
      return;
    }
    View userNameWarning = ((AccountCreateFragment
      )owner.fragment).rootView.findViewById(
      R.id.userNameWarning);
    View passwordWarning = ((AccountCreateFragment
      )owner.fragment).rootView.findViewById(
      R.id.passwordWarning);
    View emailWarning = ((AccountCreateFragment
      )owner.fragment).rootView.findViewById(
      R.id.emailWarning);
    
    // These two warnings exist only when the detail form is shown, so locationWarning may be null;
    // introWarning is hidden only when locationWarning was found.
    View locationWarning = ((AccountCreateFragment
      )owner.fragment).rootView.findViewById(
      R.id.locationWarning);
    View introWarning = ((AccountCreateFragment
      )owner.fragment).rootView.findViewById(
      R.id.introWarning);
    // Clears warnings from any earlier submit before the new errors are applied.
    userNameWarning.setVisibility(View.GONE);
    passwordWarning.setVisibility(View.GONE);
    emailWarning.setVisibility(View.GONE);
    ((AccountCreateFragment
      )owner.fragment).rootView.findViewById(
      R.id.dvidWarning).setVisibility(View.GONE);
    if (locationWarning != null)
    {
      locationWarning.setVisibility(View.GONE);
      introWarning.setVisibility(View.GONE);
    }
    // optBoolean gives false when result is missing, so such a reply takes the error path.
    if (o.optBoolean("result"))
    {
      AccountInfoActivity.startAccountInfo(((AccountCreateFragment
        )owner.fragment).getActivity(), userName, plainPassword, email, rank, level, location, introduction, ((AccountCreateFragment
        )owner.fragment)
        .getString(R.string.PurchaseConfirmation));
    }
    else
    {
      // Each entry has a kind naming the field and a value naming the problem; optString turns a
      // missing key into an empty string, which matches no branch.
      JSONArray errors = o.optJSONArray("error");
      if (errors != null)
      {
        int length = errors.length();
        // Walks from last to first, so when two entries share a kind the text of the earliest
        // entry is the one left showing.
        while (--length >= 0)
        {
          JSONObject error = errors.optJSONObject(length);
          if (error != null)
          {
            String kind = error.optString("kind");
            String value = error.optString("value");
            if ("NAME".equals(kind))
            {
              // Compares the value with the first four message names and shows the matching
              // message; a value not among them leaves the name warning hidden.
              for (int i = 0; i < 4; i++) {
                if (AccountCreateFragment.messageNames[i].equals(value))
                {
                  ((TextView) userNameWarning).setText(
                    AccountCreateFragment.messageIds[i]);
                  userNameWarning.setVisibility(View.VISIBLE);
                  break;
                }
              }
            }
            else if ("PWD".equals(kind))
            {
              ((TextView) passwordWarning).setText(R.string.PWD_UNUSE_CHAR);
              passwordWarning.setVisibility(View.VISIBLE);
            }
            else if ("MAIL".equals(kind))
            {
              ((TextView) emailWarning).setText(R.string.MAIL_INCORRECT);
              emailWarning.setVisibility(View.VISIBLE);
            }
            else if ("LOCALITY".equals(kind))
            {
              ((TextView) locationWarning).setText(R.string.LOCALITY_UNUSE_CHAR);
              locationWarning.setVisibility(View.VISIBLE);
            }
            else if ("PROFILE".equals(kind))
            {
              ((TextView) introWarning).setText(R.string.PROFILE_LONG);
              introWarning.setVisibility(View.VISIBLE);
            }
            else if (("REGIST".equals(kind)) &&
              ("EXIST_DVID".equals(value))) {
              ((AccountCreateFragment
                )owner.fragment).rootView.findViewById(
                R.id.dvidWarning).setVisibility(View.VISIBLE);
            }
          }
        }
      }
      // Any ngReason array, whatever its contents, shows the maintenance dialog on top of whatever
      // field warnings were set.
      JSONArray ngReasons = o.optJSONArray("ngReason");
      if (ngReasons != null) {
        OkDialogFragment.showMessage(owner.fragment.getFragmentManager(), owner.fragment.getString(R.string.ServerMaintenance));
      }
    }
  }
  
  /**
   * Used when the fetch yields no reply at all; it closes the progress dialog and reports the
   * failure as DownloadInfoFailByMemory.
   */
  public final void onFailed()
  {
    ProgressDialogFragment.dismissProgress(owner.fragment.getFragmentManager());
    OkDialogFragment.showMessage(owner.fragment.getFragmentManager(), owner.fragment.getString(R.string.DownloadInfoFailByMemory));
  }
}
