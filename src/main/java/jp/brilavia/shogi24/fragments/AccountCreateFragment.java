/*
 * Builds the account-creation screen: it inflates the page, sends confirm-button clicks to a
 * FragmentClickListener with action 0, and nests a LevelGroupFragment in the level slot. Each time
 * the screen resumes, the user-name field takes focus and the soft keyboard is asked to appear.
 */
package jp.brilavia.shogi24.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.brilavia.shogi24.R;

/**
 * アカウントを作成する画面
 */
public class AccountCreateFragment extends Fragment {
    /** 警告メッセージ名と文字列リソースIDの対応 */
    static final String[] messageNames = {
            "NAME_LONG",
            "NAME_UNUSE_CHAR",
            "NAME_FIRST_END_SPACE",
            "EXIST_NAME"
    };
    /**
     * Paired by index with messageNames, so entry i of one array names the string resource at
     * entry i of the other; both arrays must keep the same length and order.
     */
    static final int[] messageIds = {
            R.string.NAME_LONG,
            R.string.NAME_UNUSE_CHAR,
            R.string.NAME_FIRST_END_SPACE,
            R.string.EXIST_NAME
    };

    @SuppressWarnings("unused")
    static final androidx.core.view.accessibility.d_2 log =
        new androidx.core.view.accessibility.d_2(AccountCreateFragment.class);
    
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_account_create, container,
                false);
        View confirm = rootView.findViewById(R.id.confirm);
        confirm.setOnClickListener(new FragmentClickListener(0, this));
        // Only on first creation: after a restore the fragment manager re-adds the saved
        // LevelGroupFragment itself, so adding one here again would put two in the slot.
        if (savedInstanceState == null) {
            FragmentTransaction txn = getFragmentManager().beginTransaction();
            txn.add(R.id.level_slot, new LevelGroupFragment());
            txn.commit();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        View nameEditText = getView().findViewById(R.id.userName);
        nameEditText.requestFocus();
        InputMethodManager mgr = (InputMethodManager) nameEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(nameEditText, 0);
    }
    
}
