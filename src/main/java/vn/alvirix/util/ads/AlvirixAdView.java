package vn.alvirix.util.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.ads.utils.Utils;
import vn.calridor.util.httpclient.HttpEventListener;

/**
 * An Alvirix ad: loads an ad of the widget's size from the ad server and shows its image; a tap opens its target.
 */
public class AlvirixAdView extends ImageView {

	public enum WidgetSize {
		SMALL, LARGE, FULL_SCREEN
	}

	public enum Category {
		ALL, GAME, APPLICATION
	}

	protected Category category = Category.ALL;

	private Activity mActivity;
	private AdEventInterface mListener;
	private String mTargetUrl;
	private boolean mShowOnLoad;

	/**
	 * The adapter calls back from AsyncTask.onPostExecute, on the UI thread, so fields and the
	 * view can be touched here.
	 */
	private LoadNotificationAdapter adapter = new LoadNotificationAdapter(new HttpEventListener() {
		@Override
		public void onReceiveSuccess(int requestType, int resultCode, String result) {
			// A reply that is not JSON or lacks "target_url" or "img_url" counts as NO_AD.
			try {
				JSONObject root = new JSONObject(result);
				mTargetUrl = root.getString("target_url");
				new DownloadImageTask().execute(root.getString("img_url"));
			} catch (Exception e) {
				onError(AdEventInterface.ErrorCode.NO_AD);
			}
		}

		@Override
		public void onReceiveFailure(int requestType, int resultCode, String result) {
			onError(AdEventInterface.ErrorCode.CONNECTION_ERROR);
		}
	});

	public AlvirixAdView(Activity activity) {
		super(activity);
		mActivity = activity;
		// Starts hidden. It becomes visible only after an image loads with showOnLoad set, or when
		// the caller makes it visible.
		setVisibility(View.GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before any ad reply has arrived do nothing.
				if (mTargetUrl != null) {
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mTargetUrl)));
				}
			}
		});
	}

	public void setEventListener(AdEventInterface listener) {
		mListener = listener;
	}

	/**
	 * Loads an ad of this size for the widget
	 * @param showOnLoad show the ad as soon as it is loaded (else it shows on setVisibility(VISIBLE))
	 */
	public void loadAd(WidgetSize size, String widgetId, boolean showOnLoad) {
		// Read only when the image arrives, so a second loadAd before then also decides whether
		// the first ad is shown.
		mShowOnLoad = showOnLoad;
		AdsRequest request = new AdsRequest();
		request.category = category;
		request.widgetSize = size;
		request.widgetId = widgetId;
		request.clientId = Utils.getClientID(mActivity);
		adapter.getAd(mActivity, request);
	}

	/**
	 * Hides the ad and reports the close, but does not stop a load in progress.
	 */
	public void hide() {
		setVisibility(View.GONE);
		if (mListener != null) {
			mListener.onAdViewClose();
		}
	}

	private void onError(AdEventInterface.ErrorCode code) {
		if (mListener != null) {
			mListener.onLoadAdError(code);
		}
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... url) {
			try {
				// Only spaces are escaped, because java.net.URL does not encode them. Other
				// characters are passed as they are.
				InputStream in = new URL(url[0].replaceAll(" ", "%20")).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// decodeStream returns null for undecodable data, so a bad image and a failed download
			// both report NO_AD.
			if (result == null) {
				onError(AdEventInterface.ErrorCode.NO_AD);
				return;
			}
			setImageBitmap(result);
			if (mShowOnLoad) {
				setVisibility(View.VISIBLE);
			}
			if (mListener != null) {
				mListener.onAdViewLoaded();
			}
		}
	}
}
