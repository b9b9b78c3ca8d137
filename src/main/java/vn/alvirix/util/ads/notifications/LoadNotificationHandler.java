/*
 * Asks LoadNotificationAdapter for an ad and, on a successful HTTP reply, parses the JSON and
 * hands the result to PushAdsHandler to show; failed replies are ignored.
 */
package vn.alvirix.util.ads.notifications;

import android.content.Context;

import org.json.JSONObject;

import vn.alvirix.util.ads.LoadNotificationAdapter;
import vn.calridor.util.httpclient.HttpEventListener;

public class LoadNotificationHandler implements HttpEventListener {
	LoadNotificationAdapter adapter = new LoadNotificationAdapter(this);
	private Context mContext;
	
	public LoadNotificationHandler(Context ctx) {
		mContext = ctx;
	}
	
	public void loadNotificationInfo(AdsRequest request) {
		adapter.getAd(mContext, request);
	}

	private void decodeJSON(String jsonData) {
		try {
			JSONObject root = new JSONObject(jsonData);

			AdsPushingInfo info = new AdsPushingInfo();
			// type is an ordinal of AdsPushingInfo.Type, so 0 is TEXT_ICON and 1 is BANNER; only
			// TEXT_ICON reads title and description, leaving them null for banners.
			info.type = AdsPushingInfo.Type.values()[root.getInt("type")];
			if (info.type == AdsPushingInfo.Type.TEXT_ICON) {			
				info.title = root.getString("title");
				info.description =  root.getString("description");			
			}
			info.targetUrl = root.getString("target_url");
			info.imgUrl =  root.getString("img_url");

			new PushAdsHandler(mContext).pushAd(info);
		} catch (Exception e) {
			// A malformed reply, a missing key or an out-of-range type only logs and shows
			// nothing.
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveSuccess(int requestId, int resultCode,
			String resultString) {
		decodeJSON(resultString);
	}

	@Override
	public void onReceiveFailure(int requestId, int resultCode,
			String resultString) {
	}
}
