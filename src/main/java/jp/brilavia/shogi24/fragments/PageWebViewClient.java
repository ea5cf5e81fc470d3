package jp.brilavia.shogi24.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.brilavia.shogi24.R;
import jp.brilavia.shogi24.Lanrinia24App;
import app.ui.UiHelper;

final class PageWebViewClient extends WebViewClient {
	final WebPageFragment owner;

	PageWebViewClient(WebPageFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		WebPageFragment.logger.getClass();

		WebPageFragment fragment = owner;
		// loadRequested works as a once-per-load latch. onPageStarted clears it, so redirects or
		// repeated finish callbacks are handled only once.
		if (fragment.loadRequested) {
			return;
		}
		fragment.loadRequested = true;
		ProgressDialogFragment.dismissProgress(fragment.getFragmentManager());

		if (fragment.getArguments().getBoolean("RETURN_BTN")) {
			if (fragment.loaded) {
				WebPageFragment.getCloseListener(fragment).onClick(null);
			} else {
				Lanrinia24App app = Lanrinia24App.getInstance();
				long time = app.getLongPref("OwSc");
				long current = System.currentTimeMillis();
				if (time > 0) {
					// This moves the stored time forward by whole weeks to the first one after
					// now. For example, with a stored time 10 days ago: (10+7)/7 gives 2 weeks,
					// so the new time is stored + 14 days, which is 4 days from now. A stored time
					// less than a week ahead gives 0 weeks and stays.
					time = ((current - time + (7 * 24 * 60 * 60 * 1000)) / (7 * 24 * 60 * 60 * 1000)) * (7 * 24 * 60 * 60 * 1000) + time;
				} else {
					// With no stored time, the next one is one week after the start of today.
					time = Lanrinia24App.truncateToDay(current);
					time += (7 * 24 * 60 * 60 * 1000);
				}
				app.putLongPref("OwSc", time);
			}
		}
	}

	@Override
	public final void onPageStarted(final WebView view,
			final String url, final Bitmap icon) {
		super.onPageStarted(view, url, icon);
		WebPageFragment.logger.getClass();
		owner.loadRequested = false;
	}

	@Override
	public final void onReceivedError(final WebView webView,
			final int errorCode, final String description,
			final String failingUrl) {
		super.onReceivedError(webView, errorCode, description, failingUrl);

		WebPageFragment.logger.getClass();
		WebPageFragment fragment = owner;
		if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
			OkDialogFragment.show(fragment.getActivity().getSupportFragmentManager(), 0,
				fragment.getString(R.string.SSLError), null, false);
			new AlertDialog.Builder(fragment.getActivity(),
					AlertDialog.THEME_DEVICE_DEFAULT_DARK)
					.setMessage(fragment.getArguments().getString(fragment.getString(R.string.SSLError)))
					.setPositiveButton(fragment.getString(R.string.OK), null).create();
		}
		WebPageFragment.handleLoadError(fragment);
	}

	@Override
	public final void onReceivedHttpAuthRequest(final WebView view,
			final HttpAuthHandler handler, final String host,
			final String realm) {
		WebPageFragment.logger.getClass();
		WebPageFragment fragment = owner;
		// Stored credentials answer the HTTP auth challenge only when a USER argument is given and
		// the host asking is the host of the page's own URL; otherwise the default handling
		// (cancel) applies.
		String userName = fragment.getArg("USER");
		if (TextUtils.isEmpty(userName) || !host.equalsIgnoreCase(Uri.parse(fragment.getArg("URL")).getHost())) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		} else {
			String password = fragment.getArg("PASSWORD");
			handler.proceed(userName, password);
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		// mailto links are always consumed here, even when no mail app is present.
		if (url.startsWith("mailto:")) {
			WebPageFragment fragment = owner;
			String subject = androidx.core.content.e_2.g(fragment.getActivity());
			try {
				Lanrinia24App app = Lanrinia24App.getInstance();
				final Intent sendTo =
					new Intent(Intent.ACTION_SENDTO, Uri.parse(url))
						.putExtra(Intent.EXTRA_SUBJECT, subject)
						.putExtra(Intent.EXTRA_TEXT,
							app.isNormalMode()
							? fragment.getString(R.string.AsGuest)
							: fragment.getString(R.string.WithHandleName, app.getLoginName()));
				fragment.startActivity(sendTo);
			} catch (ActivityNotFoundException e) {
				UiHelper.showToast(fragment.getActivity(), R.string.NoMailerApps);
			}
			return true;
		}

		WebPageFragment fragment = owner;
		// When postHost (the POST URL's host) is set, links to any other host go to an external
		// viewer. If no app can open them, they load in the WebView.
		if (fragment.postHost != null) {
			Uri urlUri = Uri.parse(url);
			String host = urlUri.getHost();
			if (!fragment.postHost.equalsIgnoreCase(host)) {
				try {
					Intent intent =
						new Intent(Intent.ACTION_VIEW, urlUri);
					fragment.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					// fall through
				}
			}
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
