/*
 * Shows QplayContentLayout's main view as a centred box over a translucent black backdrop,
 * optionally stretched to fill its parent.
 */
package vn.calridor.util.ui;

import android.app.Activity;
import android.graphics.Color;
import android.widget.RelativeLayout;

public class QplayDialog extends QplayContentLayout {
	public QplayDialog(Activity context) {
		super(context);
		// #99000000 is black with alpha 0x99, about 60% opaque, so the screen behind stays
		// visible.
		setBackgroundColor(Color.parseColor("#99000000"));
		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		mLayoutParam.setMargins(10, 10, 10, 10);
		mMainView.setLayoutParams(mLayoutParam);
	}

	/**
	 * Replaces the layout params each call. With false, the box still fills the parent but keeps
	 * the 10-pixel margins.
	 */
	public void setFullScreen(boolean fullScreen) {
		RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (!fullScreen) {
			mLayoutParam.setMargins(10, 10, 10, 10);
		}
		mMainView.setLayoutParams(mLayoutParam);
	}

}
