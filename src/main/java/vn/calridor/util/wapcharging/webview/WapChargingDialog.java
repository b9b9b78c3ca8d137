/*
 * Shows a payment web page inside a dialog and turns the page's JavaScript calls into payment
 * events. The constructor builds the web view with its progress bar, exposes a callback object to
 * page scripts under the name PaymentWebInterface, and styles the dialog; show() then loads the
 * URL. Each script callback passes its outcome to the event listener, when one is set, on the UI
 * thread and posts CODE_FINISH to mHandler, which closes the dialog. A back press reports a denial
 * instead.
 */
package vn.calridor.util.wapcharging.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.calridor.util.ui.QplayDialog;
import vn.calridor.util.wapcharging.IWapChargingEvent;
import vn.calridor.util.wapcharging.WapChargingCreating;

public class WapChargingDialog extends QplayDialog {
	// Code when finish dialog
	private static final int CODE_FINISH = 1;
	
	// Event when result occur
	IWapChargingEvent mEvent;
	
	// Link url wap charging
	String mUrl;
	
	WapChargingWebView mWebView;
	
	WapChargingCreating wapChargingCreating;
	
	public WapChargingDialog(Activity context, WapChargingCreating wapChargingCreating, IWapChargingEvent event, String url) {
		super(context);
		this.wapChargingCreating = wapChargingCreating;
		mEvent = event;
		mUrl = url;
		
		ProgressBar bar = new ProgressBar(getActivity());
		
		// Configuration web view
		mWebView = new WapChargingWebView(getActivity(), bar, url);
		// Page scripts reach the public @JavascriptInterface methods below through this name; it
		// is registered before any page loads, since loading starts only in show().
		mWebView.addJavascriptInterface(new WapChargingWebInterface(context), "PaymentWebInterface");
		// Without JavaScript enabled the page could not call the interface at all.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// Set the web view
		addCustomView(mWebView);
		
		// Set background for web view
		GradientDrawable mBackground = new GradientDrawable();
		mBackground.setColor(Color.parseColor("#333333"));
		mBackground.setCornerRadius(5);
		mBackground.setStroke(2, Color.parseColor("#dddddd"));
		// Gives a dark fill with a 5 px corner radius and a light 2 px border.
		mMainView.setBackgroundDrawable(mBackground);
		
		// Set center progressbar
		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(mLayoutParam);
		
		// Add progressbar
		addCustomView(bar);
	}
	
	@Override
	public void show() {
		super.show();
		// The page is requested on every show, not at construction.
		mWebView.loadUrl(mUrl);
	}
	
	@Override
	public void onBackPressed() {
		if (mEvent != null) {
			// Backing out counts as a denial with zero codes and no result, and it is reported
			// before the default back handling closes the dialog.
			mEvent.onWapChargingDeny(wapChargingCreating, 0, 0, null);
		}
		
		super.onBackPressed();
	}

	/** Instantiate the interface and set the context */
	public class WapChargingWebInterface {
		Context context;
		
		/**
		 * Intialize the class with the context.
		 * 
		 * @param context context to set
		 */
		WapChargingWebInterface(Context context) {
			this.context = context;
		}
		
		/**
		 * Handle when payment success, then download the file at the given url.
		 */
		@JavascriptInterface
		public void onPaymentSuccess(final int value, final String result, final String url) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mEvent != null) {
						mEvent.onWapChargingSuccess(wapChargingCreating, value, CODE_FINISH, result);
					}
				}
			});
			
			mHandler.sendEmptyMessage(CODE_FINISH);
			
			
			DownloadManager dm = (DownloadManager)getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			
			
			// Media scanning and the completion notification exist only from API 11; older devices
			// still enqueue the plain download.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "qplay.txt");

			dm.enqueue(request);
		}
		
		/**
		 * Handle when payment failure
		 */
		@JavascriptInterface
		public void onPaymentFailure(final String result) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mEvent != null) {
						mEvent.onWapChargingFailure(wapChargingCreating, 0, CODE_FINISH, result);
					}
				}
			});
			
			mHandler.sendEmptyMessage(CODE_FINISH);
		}
		
		/**
		 * Handle when payment is neutral.
		 */
		@JavascriptInterface
		public void onPaymentNeutral() {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mEvent != null) {
						// Neutral and deny outcomes carry no data: both codes are zero and the
						// result is null.
						mEvent.onWapChargingNeural(wapChargingCreating, 0, 0, null);
					}
				}
			});
			
			mHandler.sendEmptyMessage(CODE_FINISH);
		}
		
		/**
		 * Handle when user deny payment
		 */
		@JavascriptInterface
		public void onPaymentDeny() {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mEvent != null) {
						mEvent.onWapChargingDeny(wapChargingCreating, 0, 0, null);
					}
				}
			});
			
			mHandler.sendEmptyMessage(CODE_FINISH);
		}
	}
	
	/**
	 * Finish the dialog
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_FINISH:
				finish();
				
				break;

			default:
				break;
			}
		}
	};
}
