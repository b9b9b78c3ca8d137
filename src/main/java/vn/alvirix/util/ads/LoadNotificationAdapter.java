package vn.alvirix.util.ads;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.ads.utils.Utils;
import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.httpclient.HttpEventListener;

/**
 * Asks the Alvirix ad server for an ad; the listener receives its JSON {type, title, description, target_url, img_url}.
 */
public class LoadNotificationAdapter {
	/**
	 * The ad server endpoint. Every getAd call sends a GET to this address.
	 */
	private static final String URL = "http://adsnet.example/ads/get-ad";

	public static final int TYPE_GET_AD = 0;
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_CONNECTION_ERROR = 1;

	private HttpEventListener eventListener;
	private CustomHttpClient httpClient = new CustomHttpClient(URL);

	public LoadNotificationAdapter(HttpEventListener listener) {
		eventListener = listener;
	}

	public void getAd(final Context ctx, AdsRequest request) {
		// A fresh client per call, so parameters from an earlier request are not carried into this
		// one.
		httpClient = new CustomHttpClient(URL);
		// The category is sent by ordinal (ALL=0, GAME=1, APPLICATION=2), so reordering the enum
		// changes what the server receives.
		addParam("category", "" + request.category.ordinal());
		addParam("widget_size", request.widgetSize.name());
		addParam("widget_id", request.widgetId);
		addParam("client_id", request.clientId);
		addParam("payment_content_level1", request.paymentContentLevel1);
		addParam("payment_content_level2", request.paymentContentLevel2);
		addParam("item_product_id", request.itemProductId);
		addParam("channel_id", request.channelId);
		addParam("partner_name", request.partnerName);

		new AsyncTask<Void, Void, String>() {
			// Keeps this call's client, because a later getAd replaces httpClient before this task
			// runs.
			final CustomHttpClient client = httpClient;

			@Override
			protected String doInBackground(Void... arg0) {
				try {
					return client.request(CustomHttpClient.RequestMethod.GET);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// A null result means the request threw. The listener gets CODE_CONNECTION_ERROR
				// with no body.
				if (result == null) {
					eventListener.onReceiveFailure(TYPE_GET_AD, CODE_CONNECTION_ERROR, null);
					return;
				}
				// The server names the client on its first request
				try {
					// If the reply has no client_id or is not JSON, the stored id stays as it was
					// and the reply still reaches the listener as a success.
					String clientId = new JSONObject(result).optString("client_id", null);
					if (clientId != null && !clientId.equals(Utils.getClientID(ctx))) {
						Utils.setClientID(ctx, clientId);
					}
				} catch (Exception e) {
				}
				eventListener.onReceiveSuccess(TYPE_GET_AD, CODE_SUCCESS, result);
			}
		}.execute();
	}

	/**
	 * Null values are left out of the query rather than sent empty.
	 */
	private void addParam(String name, String value) {
		if (value != null) {
			httpClient.addParam(name, value);
		}
	}
}
