package vn.calridor.util.qplayhighscore.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.calridor.util.achievement.webview.QplayAchievementWebViewClient;

/**
 * The score page of the Qplay high score, with a progress bar while a page loads.
 */
public class QplayHighscoreWebView extends WebView {
	private Activity mContext;

	public QplayHighscoreWebView(Activity context, final ProgressBar mProgressBar, String url) {
		super(context);
		mContext = context;
		// JavaScript is turned on for the score page.
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new QplayAchievementWebViewClient(mProgressBar));
		// A download link opens in another app through ACTION_VIEW rather than in this view.
		// mContext is an Activity, so startActivity works without a new-task flag.
		setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				mContext.startActivity(i);
			}
		});

		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(mLayoutParams);
		// The page starts loading as soon as the view is built. Each load, including this one, is
		// logged by the override below.
		loadUrl(url);
	}

	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		Log.w("calridor lib", "highscore web view load: " + url);
	}
}
