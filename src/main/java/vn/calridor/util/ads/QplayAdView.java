package vn.calridor.util.ads;

import android.app.Activity;

import vn.alvirix.util.ads.AlvirixAdView;
import vn.calridor.util.ui.CalridorLoadParam;

/**
 * The game's ad (CalridorApplication): an AlvirixAdView with the widget id and category of the manifest.
 */
public class QplayAdView extends AlvirixAdView {
	private String mWidgetId;

	public QplayAdView(Activity activity) {
		super(activity);
		CalridorLoadParam param = new CalridorLoadParam(activity);
		// The stored number is an index into Category.values(). It must be in the enum's range and
		// follows its declaration order.
		category = Category.values()[param.getQplayAdsCategory()];
		mWidgetId = param.getAdWidgetId();
	}

	public void loadAd() {
		loadAd(WidgetSize.SMALL, mWidgetId, true);
	}

	public void hideView() {
		hide();
	}
}
