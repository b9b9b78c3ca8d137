package vn.calridor.util.qplaylogin.weblogin;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.calridor.util.achievement.webview.QplayAchievementWebViewClient;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.ui.QplayDialog;

/**
 * The Qplay web account login: the account page in a web view over the activity. The page reports
 * through the javascript object <code>AccountWebInterface</code>; a login saves the SNG id and email
 * in the Qplay login store and closes the dialog.
 */
public class QplayAccountDialog extends QplayDialog {
	public static final String URL = "http://account.qplay.example/login";

	private static final int CODE_FINISH = 1;

	IQplayAccountEvent mEvent;

	WebView mWebView;

	public QplayAccountDialog(Activity context, IQplayAccountEvent event) {
		super(context);
		mEvent = event;
		setFullScreen(false);

		final ProgressBar bar = new ProgressBar(getActivity());
		mWebView = new WebView(getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page reaches this object under the name "AccountWebInterface". Only methods marked
		// @JavascriptInterface can be called from it.
		mWebView.addJavascriptInterface(new AccountWebInterface(), "AccountWebInterface");
		mWebView.setWebViewClient(new QplayAchievementWebViewClient(bar));
		mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		addCustomView(mWebView);

		GradientDrawable mBackground = new GradientDrawable();
		mBackground.setColor(Color.parseColor("#333333"));
		mBackground.setCornerRadius(5);
		mBackground.setStroke(2, Color.parseColor("#dddddd"));
		mMainView.setBackgroundDrawable(mBackground);

		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(mLayoutParam);
		addCustomView(bar);
	}

	@Override
	public void show() {
		super.show();
		// The page is loaded again on every show(), after the dialog is already up.
		mWebView.loadUrl(URL);
	}

	@Override
	public void onBackPressed() {
		// The listener is told about the close before the dialog goes away.
		if (mEvent != null) {
			mEvent.onWebClose();
		}
		super.onBackPressed();
	}

	/** What the account page calls */
	public class AccountWebInterface {

		/**
		 * The page calls this on the web view's JavaScript thread, not the UI thread. The id and
		 * email are saved right here, the listener call is posted to the UI thread, and closing
		 * goes through mHandler.
		 */
		@JavascriptInterface
		public void onLoginSuccess(final String sngId, final String email) {
			CalridorQplayLoginPreferenceManager preference = CalridorQplayLoginPreferenceManager.getCalridorPreference(getActivity());
			preference.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_SNG_ID, sngId);
			preference.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_EMAIL, email);
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (mEvent != null) {
						mEvent.onLoginSuccess(sngId, email);
					}
				}
			});
			// The isFinished() check in mHandler means repeated success calls close the dialog
			// only once.
			mHandler.sendEmptyMessage(CODE_FINISH);
		}

		@JavascriptInterface
		public void onLoginFailure() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (mEvent != null) {
						mEvent.onLoginFailure();
					}
				}
			});
		}
	}

	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == CODE_FINISH && !isFinished()) {
				finish();
			}
		}
	};
}
