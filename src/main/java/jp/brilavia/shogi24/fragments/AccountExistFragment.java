/*
 * Inflates the account-exists page and wires its two buttons. The create button goes to an
 * ActionClickListener2 with code 0 and the register button to an ActionClickListener with code 1,
 * and both listeners hold this fragment.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.brilavia.shogi24.R;

public class AccountExistFragment extends Fragment
{
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.page_account_exist, container, false);
        view.findViewById(R.id.btn_account_exist_create).setOnClickListener(new ActionClickListener2(0, this));
        view.findViewById(R.id.btn_account_exist_register).setOnClickListener(new ActionClickListener(1, this));
        return view;
    }
}
