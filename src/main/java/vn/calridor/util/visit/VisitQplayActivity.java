/*
 * Shows a full-screen web page with JavaScript and zoom controls enabled. It loads the address
 * passed in the "vn.calridor.util.url" extra, which the activation flows in this package set.
 */
package vn.calridor.util.visit;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class VisitQplayActivity extends Activity {
	WebView mWebview;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebview = new WebView(this);
		WebSettings settings = mWebview.getSettings();
		settings.setJavaScriptEnabled(true);		
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		setContentView(mWebview);
		Bundle extras = getIntent().getExtras();
		String strURL = null;
		if (extras != null) 
			strURL = extras.getString("vn.calridor.util.url");

		mWebview.loadUrl(strURL);
	}
}
