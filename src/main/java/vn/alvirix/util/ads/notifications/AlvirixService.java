/*
 * Background service that keeps the latest ad request from its start intents and, while it runs,
 * fetches and shows an ad at once and then every 30 minutes. A main-thread Handler drives the
 * loop: each REQUEST_CODE message calls onPushAds and schedules the next one, and onDestroy
 * removes the pending message to stop it.
 */
package vn.alvirix.util.ads.notifications;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class AlvirixService extends Service{
	
	public static final String	REQUEST = "request";

	/**
	 * 30 * 60 * 1000 = 1,800,000 ms between ad fetches.
	 */
	private static final int REQUEST_INTERVAL = 30 * 60 * 1000; // 30 minutes
	private static final int REQUEST_CODE = 100;

	private AdsRequest request;
	
	AlarmManager am;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private void onPushAds() {
		if (request != null) {
			new LoadNotificationHandler(this).loadNotificationInfo(request);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Request doesn't contain full parameters
		if (intent != null) {
			AdsRequest req = intent.getParcelableExtra(REQUEST);
			// A request without widgetId is ignored; any earlier saved request and its running
			// loop stay as they are.
			if (req.widgetId == null) {
				return START_NOT_STICKY;
			} else {
				// Save request parameters
				this.request = req;
			}
		}
		
		// First time create so start the service
		if (!mHandler.hasMessages(REQUEST_CODE) && request != null) {
			// The hasMessages check keeps repeated starts from launching a second loop; a new
			// request only replaces the one the next tick uses.
			mHandler.sendEmptyMessageDelayed(REQUEST_CODE, 0);
		}
		
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		mHandler.removeMessages(REQUEST_CODE);
		super.onDestroy();
	}
	
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case REQUEST_CODE:
					onPushAds();
					// Process again after the request interval
					if (!mHandler.hasMessages(REQUEST_CODE)) {
						// Rescheduling after each push keeps the loop going until onDestroy
						// removes the message.
						mHandler.sendEmptyMessageDelayed(REQUEST_CODE, REQUEST_INTERVAL);
					}					
					break;
			}
		}		
	};
}
