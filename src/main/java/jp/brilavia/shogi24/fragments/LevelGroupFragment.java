/*
 * Inflates the level_group layout and hooks its account-detail button to a FragmentClickListener
 * built with code 6 and this fragment; the fragment keeps no state of its own.
 */
package jp.brilavia.shogi24.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.brilavia.shogi24.R;

public class LevelGroupFragment extends Fragment  {
	
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		final View root =  inflater.inflate(R.layout.level_group, container, false);
		
		root.findViewById(R.id.btn_account_detail).setOnClickListener(new FragmentClickListener(6, this));
		
		return root;		
	}
	
}
