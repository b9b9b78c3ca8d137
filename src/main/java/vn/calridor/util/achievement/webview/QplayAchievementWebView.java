/*
 * A full-parent WebView with JavaScript on, whose client gets the given progress bar, that hands
 * each download URL to another app through a view intent and logs every URL it loads.
 */
package vn.calridor.util.achievement.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class QplayAchievementWebView extends WebView {
	/**
	 * Kept from the constructor so the download listener can start activities later.
	 */
	private Context mContext;
	public QplayAchievementWebView(Context context, ProgressBar progressBar) {
		super(context);		
		mContext = context;
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new QplayAchievementWebViewClient(progressBar));
		setDownloadListener(new DownloadListener() {
	        public void onDownloadStart(String url, String userAgent,
	                                    String contentDisposition, String mimetype,
	                                    long contentLength) {
	            // The view saves nothing itself; ACTION_VIEW lets the system pick an app for the
	            // URL.
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setData(Uri.parse(url));
	            mContext.startActivity(i);                   
	    	}
	      });
		
		// These rules only take effect when the parent is a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(layoutParams);
	}
	@Override
	public void loadUrl(String url){
		super.loadUrl(url);
		Log.w("calridor lib", "achievement web view load: " + url);
	}
}
