package vn.calridor.util.wapcharging.webview;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.calridor.util.achievement.webview.QplayAchievementWebViewClient;

/**
 * The carrier's WAP charging page; WapChargingDialog loads its URL when it is shown.
 */
public class WapChargingWebView extends WebView {
	String mUrl;

	public WapChargingWebView(Activity context, ProgressBar progressBar, String url) {
		super(context);
		mUrl = url;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new QplayAchievementWebViewClient(progressBar));

		// Fills its parent. The dialog adds the progress bar centred over it.
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(mLayoutParams);
	}

	@Override
	public void loadUrl(String url) {
		// Every URL is logged at warning level after its load has started.
		super.loadUrl(url);
		Log.w("calridor lib", "wap charging web view load: " + url);
	}
}
