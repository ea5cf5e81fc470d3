/*
 * Shows the account registration page and sends confirm clicks to a FragmentClickListener with
 * code 1. Each time the fragment resumes, it puts focus on the user-name field and raises the soft
 * keyboard so typing can start at once.
 */
package jp.brilavia.shogi24.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import jp.brilavia.shogi24.R;

public class AccountRegisterFragment extends Fragment
{
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.page_account_register, container, false);
        view.findViewById(R.id.confirm).setOnClickListener(new FragmentClickListener(1, this));
        return view;
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        View view = getView();
        // Focus is given to the field before showSoftInput is called, because the keyboard is
        // opened for the view that holds focus.
        view.findViewById(R.id.userName).requestFocusFromTouch();
        View userName = view.findViewById(R.id.userName);
        ((InputMethodManager) userName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(userName, 0);
    }
}
