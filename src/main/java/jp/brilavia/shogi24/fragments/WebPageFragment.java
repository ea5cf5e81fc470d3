/*
 * Shows a web page in a WebView. The page is either fetched by GET from the "URL" argument or
 * posted to "POST_URL" with "POST_PARAMS" as the body. newInstance fills URL, USER and PASSWORD
 * from a row of urlResIds chosen by type. onAttach shows a "Connecting" progress dialog, which
 * handleLoadError dismisses. With RETURN_BTN set, the bottom bar is hidden and a close button is
 * shown in its place.
 */
package jp.brilavia.shogi24.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import jp.brilavia.shogi24.R;

/**
 * Generic View / Web Page Fragment
 */
public class WebPageFragment extends androidx.fragment.app.Fragment {
	
	final static androidx.core.view.accessibility.d_2 logger = new androidx.core.view.accessibility.d_2(WebPageFragment.class);
	
	private static final View.OnClickListener backboardClickListener = new NoOpClickListener();
	
	/**
	 * Each row holds string resource ids for one page type: the URL first, then optional user and
	 * password. Only row 0 has all three. newInstance indexes by type, so type must be 0 to 12.
	 */
	private static final int[][] urlResIds = new int[][] {
		new int[] { R.string.jsamobile_info , R.string.jsamobile_info_user , R.string.jsamobile_info_password } ,
		new int[] { R.string.jsamobile_dojo } ,
		new int[] { R.string.helpinquiry_faq } ,
		new int[] { R.string.helpinquiry_information } ,
		new int[] { R.string.helpinquiry_enduser } ,
		new int[] { R.string.helpinquiry_privacy } ,
		new int[] { R.string.helpinquiry_tokutei } ,
		new int[] { R.string.meijin24_url } ,
		new int[] { R.string.shogi_mating_problem_url } ,
		new int[] { R.string.shogi_news_url } ,
		new int[] { R.string.shogi_column_url } ,
		new int[] { R.string.jsa_hp_url } ,
		new int[] { R.string.manual_url }
	};
	
	WebView webView;
	
	boolean loadRequested;
	boolean loaded;
	String postHost;
	private View.OnClickListener closeListener;
	
	/**
	 * Creates the close listener lazily and keeps it, so this and onCreateView share one instance
	 * per fragment.
	 */
	static View.OnClickListener getCloseListener(final WebPageFragment fragment) {
		if (fragment.closeListener == null) fragment.closeListener = new FragmentClickListener(15, fragment);
		return fragment.closeListener;
	}
	
	/**
	 * Never returns null: no arguments, a missing key and a null value all give "".
	 */
	final String getArg(final String key) {
		final Bundle args = getArguments();
		if (args == null) return "";
		String value = args.getString(key);
		if (value == null) value = "";
		return value;
	}
	
	/**
	 * Clears loaded and sets loadRequested before starting, so each call begins a fresh load.
	 */
	final void loadPage() {
		loaded = false;
		loadRequested = true;
		final String postUrl = getArg("POST_URL");
		// An empty POST_URL means a GET of URL, which is "" when that argument is unset; otherwise
		// the params are posted.
		if (TextUtils.isEmpty(postUrl)) {
			webView.loadUrl(getArg("URL"));
		} else {
			final String postParams = getArg("POST_PARAMS");
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			webView.postUrl(postUrl, postParams.getBytes());
		}
	}
	
	public static WebPageFragment newInstance(final FragmentActivity ctx, final int type, final boolean fromLogin) {
		final WebPageFragment result = new WebPageFragment();
		final int[] appInfo = urlResIds[type];
		final String URL = ctx.getString(appInfo[0]);
		logger.getClass();
		// Rows with a single entry leave USER and PASSWORD null, and the Bundle stores those
		// nulls.
		final String USER = (appInfo.length > 1) ? ctx.getString(appInfo[1]) : null;
		final String PASSWORD = (appInfo.length > 2) ? ctx.getString(appInfo[2]) : null;
		final Bundle args = new Bundle();
		args.putString("URL", URL);
		args.putString("USER", USER);
		args.putString("PASSWORD", PASSWORD);
		// fromLogin becomes RETURN_BTN, which onCreateView reads to swap the bottom bar for a
		// close button.
		args.putBoolean("RETURN_BTN", fromLogin);
		result.setArguments(args);
		
		return result;
	}
	
	/**
	 * A load error: closes the "Connecting" message and sets loaded, which marks the load as
	 * failed, so a RETURN_BTN page closes itself when the load finishes.
	 */
	static void handleLoadError(final WebPageFragment fragment) {
		ProgressDialogFragment.dismissProgress(fragment.getFragmentManager());
		fragment.loaded = true;
	}
	
	public static void bindBackboard(final View view) {
		view.findViewById(R.id.backboard).setOnClickListener(backboardClickListener);
	}
	
	@Override
	public final void onAttach(final Activity ctx) {
		super.onAttach(ctx);
		// The dialog appears as soon as the fragment attaches, before any view or load exists.
		ProgressDialogFragment.showMessage(getFragmentManager(), getString(R.string.Connecting));
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.webview, container, false);
		
		webView = (WebView) root.findViewById(R.id.webView1);
		webView.setWebViewClient(new PageWebViewClient(this));
		
		// An empty "UBFEU" argument is stored as null in postHost.
		postHost = getArg("UBFEU");
		if (postHost.length() == 0) {
			postHost = null;
		} else {
			// enable javascript
			webView.getSettings().setJavaScriptEnabled(true);
		}
		
		// enable javascript
		webView.getSettings().setJavaScriptEnabled(true);
		
		root.findViewById(R.id.btn_list_update1).setOnClickListener(new ActionClickListener(13, this));
		
		// loadPage uses webView, so it must run after the assignment above.
		loadPage();
		
		// Reads getArguments() directly, unlike getArg, so it needs the arguments to be set, as
		// newInstance does.
		if (getArguments().getBoolean("RETURN_BTN")) {
			root.findViewById(R.id.contentBottomBar).setVisibility(View.GONE);
			final View closeButton = root.findViewById(R.id.close);
			closeButton.setVisibility(View.VISIBLE);
			if (closeListener == null) closeListener = new FragmentClickListener(15, this);
			closeButton.setOnClickListener(closeListener);
		}
		
		// The backboard gets the one static listener shared by all instances.
		bindBackboard(root);
		
		return root;
	}
	
}
