/*
 * Inflates three image buttons for saved records, favorite records and search. Each icon is
 * wrapped in a DrawableWrapper before it is set. The saved and favorite buttons share one
 * ActionClickListener2 built with 13, and the search button gets an ActionClickListener built with
 * 11.
 */
package jp.brilavia.shogi24.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import drawable.DrawableWrapper;
import jp.brilavia.shogi24.R;

public class RecordButtonsFragment extends Fragment
{
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		final View root = inflater.inflate(R.layout.record_buttons, container, false);
		final View.OnClickListener onClick2 = new ActionClickListener2(13, this);
		final Resources res = getResources();
		final ImageView saved = (ImageView) root.findViewById(R.id.watchSavedRecord);
		saved.setImageDrawable(new DrawableWrapper(res.getDrawable(R.drawable.saved)));
		saved.setOnClickListener(onClick2);
		final ImageView favorite = (ImageView) root.findViewById(R.id.watchFavoriteRecord);
		favorite.setImageDrawable(new DrawableWrapper(res.getDrawable(R.drawable.bookmark)));
		favorite.setOnClickListener(onClick2);
		final ImageView searchKifu = (ImageView) root.findViewById(R.id.searchKifu);
		searchKifu.setImageDrawable(new DrawableWrapper(res.getDrawable(R.drawable.search)));
		searchKifu.setOnClickListener(new ActionClickListener(11, this));
		return root;
	}
}
