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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.calridor.util.ui.QplayDialog;
import vn.calridor.util.wapcharging.IWapChargingEvent;
import vn.calridor.util.wapcharging.WapChargingCreating;

public class WapChargingDialog extends QplayDialog {

	WapChargingWebView mWebView;
	IWapChargingEvent mListener;
	WapChargingCreating wapChargingCreating;
	String mUrl;

	public WapChargingDialog(Activity context, WapChargingCreating creating,
			IWapChargingEvent event, String url) {
		super(context);
		wapChargingCreating = creating;
		mListener = event;
		mUrl = url;

		ProgressBar bar = new ProgressBar(getActivity());
		mWebView = new WapChargingWebView(getActivity(), bar, url);

		mWebView.addJavascriptInterface(
				new WapChargingWebInterface(context),
				"PaymentWebInterface");
		mWebView.getSettings().setJavaScriptEnabled(true);
		addCustomView(mWebView);

		GradientDrawable mBackground = new GradientDrawable();
		mBackground.setColor(Color.parseColor("#333333"));
		mBackground.setCornerRadius(5f);
		mBackground.setStroke(2, Color.parseColor("#dddddd"));

		mMainView.setBackgroundDrawable(mBackground);

		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(mLayoutParam);
		addCustomView(bar);
	}

	@Override
	public void show() {
		super.show();
		mWebView.loadUrl(mUrl);
	}

	private static final int CODE_FINISH = 1;

	public class WapChargingWebInterface {
		Context context;

		/** Instantiate the interface and set the context */
		WapChargingWebInterface(Context context) {
			this.context = context;
		}

		public void onPaymentSuccess(final int value, final String result, final String url) {

			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					if (mListener != null) {
						mListener.onWapChargingSuccess(wapChargingCreating,
								value,  1, result);
					}

				}
			});

			mHandler.sendEmptyMessage(CODE_FINISH);
			
			DownloadManager dm = (DownloadManager) getActivity()
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			}
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "qplay.txt");

			dm.enqueue(request);
		}

		public void onPaymentFailure(final String result) {
			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					if (mListener != null) {
						mListener.onWapChargingFailure(wapChargingCreating, 0,  1, result);
					}

				}
			});

			mHandler.sendEmptyMessage(CODE_FINISH);
		}

		public void onPaymentNeutral() {
			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					if (mListener != null) {
						mListener.onWapChargingNeural(wapChargingCreating, 0,  0, null);
					}

				}
			});

			mHandler.sendEmptyMessage(CODE_FINISH);
		}

		public void onPaymentDeny() {
			getActivity().runOnUiThread(new Runnable() {

				public void run() {
					if (mListener != null) {
						mListener.onWapChargingDeny(wapChargingCreating, 0,  0, null);
					}

				}
			});

			mHandler.sendEmptyMessage(CODE_FINISH);
		}
	}

	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CODE_FINISH:
				WapChargingDialog.this.finish();
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		if (mListener != null) {
			mListener.onWapChargingDeny(wapChargingCreating, 0,  0, null);
		}
		super.onBackPressed();
	}

}
