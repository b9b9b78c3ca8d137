package vn.calridor.util.achievement.webview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.calridor.util.achievement.IQplayAchievementListener;
import vn.calridor.util.achievement.IQplayAchievementUserInfo;
import vn.calridor.util.ui.QplayDialog;

/**
 * The achievement pages of a product or of a user, in a QplayAchievementWebView over the activity.
 */
public class QplayAchievementDialog extends QplayDialog {
	public static final String URL_PRODUCT = "http://achievement.qplay.example/achievement/product";
	public static final String URL_USER = "http://achievement.qplay.example/achievement/user";

	IQplayAchievementUserInfo achievementInfo;
	IQplayAchievementListener mListener;
	QplayAchievementWebView mWebView;

	public QplayAchievementDialog(Activity context, IQplayAchievementUserInfo info, IQplayAchievementListener listener) {
		super(context);
		achievementInfo = info;
		mListener = listener;

		// The bar is handed to the web view client, which shows it while a page loads and hides it
		// when done.
		ProgressBar bar = new ProgressBar(getActivity());
		mWebView = new QplayAchievementWebView(getActivity(), bar);
		addCustomView(mWebView);

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.parseColor("#333333"));
		background.setCornerRadius(5);
		background.setStroke(2, Color.parseColor("#dddddd"));
		mMainView.setBackgroundDrawable(background);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(layoutParams);
		// Added after the web view and centered in the dialog.
		addCustomView(bar);
	}

	public void showProductPage(String productId, String channelId, String smsCode) {
		showPage(URL_PRODUCT + "?product_id=" + productId + "&channel_id=" + channelId + "&sms_code=" + smsCode);
	}

	public void showProductPage(String productId, String channelId, String smsCode, int titleType) {
		// title_type is appended to the sms_code value so it follows as its own query parameter,
		// e.g. sms_code=ABC&title_type=2.
		showProductPage(productId, channelId, smsCode + "&title_type=" + titleType);
	}

	public void showUserPage(String productId, String channelId, String smsCode, String userId) {
		showPage(URL_USER + "?product_id=" + productId + "&channel_id=" + channelId + "&sms_code=" + smsCode + "&user_id=" + userId);
	}

	public void showUserPage(String productId, String channelId, String smsCode, int titleType, String userId) {
		// Same as above: title_type follows sms_code, and user_id still comes last.
		showUserPage(productId, channelId, smsCode + "&title_type=" + titleType, userId);
	}

	private void showPage(String url) {
		// The dialog is shown before the load starts.
		show();
		mWebView.loadUrl(url);
	}

	@Override
	public void finish() {
		// Closing always tells the listener, with no element and 0. A null listener is skipped.
		if (mListener != null) {
			mListener.onAchievementViewClose(achievementInfo, null, 0);
		}
		super.finish();
	}
}
