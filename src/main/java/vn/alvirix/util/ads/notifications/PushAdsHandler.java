/*
 * Turns one AdsPushingInfo into a system notification. pushAd stores the info in a field and
 * starts a background download of its image. Once the bitmap arrives, the task builds a custom
 * RemoteViews layout looked up by resource name in the host app's package and posts a notification
 * that opens the target URL. If no bitmap is obtained, nothing is shown.
 */
package vn.alvirix.util.ads.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.io.InputStream;
import java.net.URL;

public class PushAdsHandler {

	private AdsPushingInfo pushingInfo;
	private Context mContext;
	
	public PushAdsHandler(Context ctx) {
		mContext = ctx;
	}

	protected void pushAd(AdsPushingInfo info) {
		if (info != null) {
			this.pushingInfo = info;
			// doInBackground runs off the main thread and onPostExecute back on it; the task takes
			// no parameters and reads pushingInfo from this instance when it runs.
			new DownloadImageTask().execute();
		}
	}

	/**
	 * 
	 * @param type
	 *            notification type
	 * @param bitmap
	 *            image
	 * @param title
	 *            title text
	 * @param description
	 *            description text
	 * @return RemoteViews
	 */
	private RemoteViews genRemoteViews(AdsPushingInfo.Type type, Bitmap bitmap,
			String title, String description) {
		String packageName = mContext.getApplicationInfo().packageName;

		// Layout and view ids are resolved by name at run time, so the host app must ship a layout
		// alvirix_notify with views banner_layout, default_layout, icon, title, description, sign
		// and banner; getIdentifier returns 0 for a missing name.
		int id = mContext.getResources().getIdentifier("alvirix_notify", "layout", packageName);
		RemoteViews view = new RemoteViews(packageName, id);

		// The one layout holds both variants; each case hides the other variant's container and
		// fills only its own views.
		switch (type) {
		case TEXT_ICON:
			// Set banner layout hidden
			view.setViewVisibility(mContext.getResources().getIdentifier(
					"banner_layout", "id", packageName), View.GONE);

			// icon
			view.setImageViewBitmap(mContext.getResources().getIdentifier("icon", "id", packageName), bitmap);
			// title
			view.setTextViewText(mContext.getResources().getIdentifier("title", "id", packageName), title);
			// description
			view.setTextViewText(mContext.getResources().getIdentifier("description", "id", packageName), description);
			// sign
			view.setTextViewText(mContext.getResources().getIdentifier("sign", "id", packageName), "adsnet.example");

			break;
		case BANNER:
			// Set text_icon layout hidden
			view.setViewVisibility(mContext.getResources().getIdentifier(
					"default_layout", "id", packageName), View.GONE);

			// banner
			view.setImageViewBitmap(mContext.getResources().getIdentifier("banner", "id", packageName), bitmap);

			break;

		default:
			break;
		}

		return view;
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

		public DownloadImageTask() {

		}

		@Override
		protected Bitmap doInBackground(String... arg0) {
			Bitmap bitmap = null;
			try {
				// Spaces are replaced so the URL can be opened, e.g. "a b.png" becomes
				// "a%20b.png"; other characters are left unchanged.
				InputStream in = new URL(pushingInfo.imgUrl.replaceAll(
						" ", "%20")).openStream();
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// Network or decode failures leave bitmap null, which onPostExecute treats as
				// nothing to show.
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null) {				
				// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent
				// built the same way, so a tap opens the latest ad's URL.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushingInfo.targetUrl));

				// Create a pending intent
				PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
								PendingIntent.FLAG_CANCEL_CURRENT);
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						mContext);

				RemoteViews contentView = genRemoteViews(
						pushingInfo.type, result, pushingInfo.title,
						pushingInfo.description);

				builder.setContent(contentView);
				builder.setContentIntent(pendingIntent);
				builder.setTicker(pushingInfo.title);
				builder.setSmallIcon(mContext.getApplicationInfo().icon);

				NotificationManager mNotificationManager;
				mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
				builder.setAutoCancel(true);
				Notification noti = builder.build();
				noti.contentView = contentView;
				// The notification id is the process id, so within one process each new ad
				// replaces the previous notification instead of adding another.
				mNotificationManager.notify(android.os.Process.myPid(), noti);
			}
		}
	}
}
