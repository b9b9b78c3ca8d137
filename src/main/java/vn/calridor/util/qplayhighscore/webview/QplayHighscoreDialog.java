/*
 * Shows a web view of a given URL inside a rounded dark dialog, with a progress bar centered over
 * it. The bar is handed to the web view at construction. Closing through finish notifies an
 * optional listener with the network type before the dialog closes.
 */
package vn.calridor.util.qplayhighscore.webview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import vn.calridor.util.qplayhighscore.IQplayHighScoreListener;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;
import vn.calridor.util.ui.QplayDialog;

public class QplayHighscoreDialog extends QplayDialog {
	QplayHighScoreUserInfo highscoreInfo;
	IQplayHighScoreListener mEvent;
	String mUrl;
	
	public QplayHighscoreDialog(Activity context, QplayHighScoreUserInfo info, IQplayHighScoreListener event, String url) {
		super(context);
		
		highscoreInfo = info;
		mEvent = event;
		mUrl = url;
		
		ProgressBar bar = new ProgressBar(getActivity());
		// The bar is passed to the web view and also added to the dialog below, so both refer to
		// the same widget.
		QplayHighscoreWebView mWebView = new QplayHighscoreWebView(getActivity(), bar, url);
		
		addCustomView(mWebView);
		
		GradientDrawable mBackground = new GradientDrawable();
		mBackground.setColor(Color.parseColor("#333333"));
		mBackground.setCornerRadius(5);
		mBackground.setStroke(2, Color.parseColor("#dddddd"));
		mMainView.setBackgroundDrawable(mBackground);
		
		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.setLayoutParams(mLayoutParam);
		
		// The bar is added after the web view so it sits above it, centered by the RelativeLayout
		// rule.
		addCustomView(bar);
	}
	
	@Override
	public void finish() {
		// The listener is optional; when it is null, the dialog just closes.
		if (mEvent != null) {
			mEvent.onScoreViewClose(highscoreInfo, QplayHighScoreUserInfo.TYPE_NETWORK);
		}
		super.finish();
	}
}
