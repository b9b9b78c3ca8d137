package vn.alvirix.util.ads.notifications;

import android.content.Context;
import android.content.Intent;

import vn.alvirix.util.ads.AlvirixAdView;
import vn.alvirix.util.ads.utils.Utils;
import vn.calridor.util.ui.QplayLoadParam;

/**
 * Starts the push-ad service (AlvirixService) with this game's ad request.
 */
public class AlvirixPushAd {
	private Context mContext;

	public AlvirixPushAd(Context ctx) {
		mContext = ctx;
	}

	public void sendRequest() {
		QplayLoadParam param = new QplayLoadParam(mContext);
		AdsRequest request = new AdsRequest();
		// The stored category is an ordinal of AlvirixAdView.Category. A value outside 0..2 throws
		// ArrayIndexOutOfBoundsException.
		request.category = AlvirixAdView.Category.values()[param.getQplayAdsCategory()];
		request.widgetSize = AlvirixAdView.WidgetSize.SMALL;
		request.widgetId = param.getAdWidgetId();
		request.clientId = Utils.getClientID(mContext);
		request.paymentContentLevel1 = param.getPaymentContentLevel1();
		request.paymentContentLevel2 = param.getPaymentContentLevel2();
		request.itemProductId = param.getItemProductID();
		request.channelId = param.getChannelID();
		request.partnerName = param.getPartnerName();

		Intent intent = new Intent(mContext, AlvirixService.class);
		// AlvirixService reads the request back with getParcelableExtra under this same key.
		intent.putExtra(AlvirixService.REQUEST, request);
		mContext.startService(intent);
	}
}
