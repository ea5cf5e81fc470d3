/*
 * Builds a menu of text rows and, on request, opens a content page chosen by a numeric kind.
 * onCreateView fills two vertical lists from string arrays, each row backed by a list selector
 * with a white ruler line layered over it; the first list and the banner are hidden when the
 * ONLY_HELP argument is true. showContent maps a kind to a new fragment and a tag, stores the
 * fragment in the static currentContent, and posts a ContentsShower that later reads that field
 * and swaps the fragment into the parent's container.
 */
package jp.brilavia.shogi24.fragments;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.accessibility.d_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;

public class ContentsFragment2 extends Fragment
{
	private static final d_2 log = new d_2(ContentsFragment2.class);

	/**
	 * Shared by every instance and read by ContentsShower only when its posted run executes, so a
	 * second showContent call before that run replaces the fragment the first call would have
	 * shown.
	 */
	static Fragment currentContent;

	/**
	 * Kinds 10 to 14 and 20 to 25 each yield one page, and isHelp is forwarded only for kinds 11,
	 * 13 and 20. Any other kind leaves contents null and returns without touching currentContent
	 * or the screen.
	 */
	public final void showContent(int kind, String title, boolean isHelp)
	{
		final FragmentActivity activity = getActivity();

		final String tag;

		final Fragment contents;

		if (kind == 10)
			{ contents = WebPageFragment.newInstance(activity, 0, false); tag = "ShogiNotice"; }
		else
		if (kind == 11)
			{ contents = WebPageFragment.newInstance(activity, 1, isHelp); tag = "Dojo"; }
		else
		if (kind == 12) {
			final Lanrinia24App app = Lanrinia24App.getInstance();
			// The login name and password are percent-encoded with Uri.encode before they go into
			// the string resource template; the third argument is already encoded and is passed
			// unchanged.
			final String postParams = activity.getString(R.string.jsa_menjo_params,
				Uri.encode(app.getLoginName()), Uri.encode(app.getPlayerPassword()), "%E3%83%AD%E3%82%B0%E3%82%A4%E3%83%B3");
			final String postUrl = activity.getString(R.string.jsa_menjo);

			contents = new WebPageFragment();

			final Bundle arguments = new Bundle();
			arguments.putString("POST_URL", postUrl);
			arguments.putString("POST_PARAMS", postParams);
			// UBFEU carries only the host part parsed from the POST URL, next to the full URL and
			// the encoded form body.
			arguments.putString("UBFEU", Uri.parse(postUrl).getHost());

			contents.setArguments(arguments);

			tag = "Menjo";
		} else
		if (kind == 13)
			{ contents = WebPageFragment.newInstance(activity, 11, isHelp); tag = "ShogiRenmeiHP"; }
		else
		if (kind == 14)
			{ contents = ContentListFragment.newInstance(activity); tag = "KishiColumn"; }
		else
		if (kind == 20)
			{ contents = WebPageFragment.newInstance(activity, 12, isHelp); tag = "Manual"; }
		else
		if (kind == 21)
			{ contents = WebPageFragment.newInstance(activity, 2, false); tag = "FAQ"; }
		else
		if (kind == 22)
			{ contents = WebPageFragment.newInstance(activity, 3, false); tag = "Inquiry"; }
		else
		if (kind == 23)
			{ contents = WebPageFragment.newInstance(activity, 4, false); tag = "EndUserLisenceAgreement"; }
		else
		if (kind == 24)
			{ contents = WebPageFragment.newInstance(activity, 5, false); tag = "PrivacyPolicy"; }
		else
		if (kind == 25)
			{ contents = WebPageFragment.newInstance(activity, 6, false); tag = "Tokutei"; }
		else {
			contents = null;
			tag = "Contents";
		}

		log.getClass();

		if (contents == null)
			return;

		currentContent = contents;

		// The Handler is bound to the calling thread's looper, so the transaction runs on a later
		// pass of that loop, after this method returns, not inside it.
		new Handler().post(new ContentsShower(this, title, tag));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		final View view = inflater.inflate(R.layout.contents, container, false);
		final Drawable wrd = new WhiteRulerDrawable(this);

		// getArguments() must be non-null here or this line throws; with ONLY_HELP true, only the
		// second list is filled.
		if (getArguments().getBoolean("ONLY_HELP")) {
			view.findViewById(R.id.linearLayout1).setVisibility(View.GONE);
			view.findViewById(R.id.listLayout1).setVisibility(View.GONE);
			view.findViewById(R.id.jsa_live_banner).setVisibility(View.GONE);
		} else {
			final View.OnClickListener onClick4 = new ActionClickListener(4, this);
			addListItems((ViewGroup) view.findViewById(R.id.listLayout1),
				getResources().getStringArray(R.array.shogi_renmei), onClick4, wrd);
		}

		final View.OnClickListener onClick3 = new FragmentClickListener(3, this);
		addListItems((ViewGroup) view.findViewById(R.id.listLayout2),
			getResources().getStringArray(R.array.help_inquiry), onClick3, wrd);

		view.findViewById(R.id.jsa_live_banner).setOnClickListener(
			new ActionClickListener2(4, this));

		return view;
	}

	private void addListItems(ViewGroup layout, String[] items,
		View.OnClickListener onClickListener, Drawable wrd)
	{
		final FragmentActivity activity = getActivity();
		for (int index = 0; index < items.length; ++index) {
			final TextView textView = (TextView) View.inflate(activity, R.layout.listforcontents, null);

			// Layers draw in array order, so the selector highlight is painted first and the ruler
			// line is drawn over it.
			final LayerDrawable ld = new LayerDrawable(new Drawable[] {
				getResources().getDrawable(android.R.drawable.list_selector_background), wrd });
			// setBackground resets the padding, so keep it
			final int padLeft = textView.getPaddingLeft();
			final int padTop = textView.getPaddingTop();
			final int padRight = textView.getPaddingRight();
			final int padBottom = textView.getPaddingBottom();

			textView.setBackground(ld);
			textView.setPadding(padLeft, padTop, padRight, padBottom);

			textView.setText(items[index]);
			textView.setOnClickListener(onClickListener);
			layout.addView(textView);
		}
	}
}
