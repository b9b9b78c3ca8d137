package vn.calridor.util.achievement.webview;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Keeps the pages inside the web view, and shows the progress bar while a page loads.
 */
public class QplayAchievementWebViewClient extends WebViewClient {
	private ProgressBar mProgressBar;

	public QplayAchievementWebViewClient(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// A null bar is allowed. Pages then load with no progress shown.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
