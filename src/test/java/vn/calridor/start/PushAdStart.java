package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.ads.notifications.AlvirixPushAd;
import vn.alvirix.util.ads.notifications.AlvirixService;
import vn.alvirix.util.ads.utils.Utils;
import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;

/**
 * Start: the push ad (AlvirixPushAd, as SmsLauncherTime sends it) for the manifest's widget, here -Dstart.widget
 * (empty: none), and ad category -Dstart.category (0-2); the push-ad service it starts runs once and posts the ad's
 * notification.
 */
@RunWith(SdkTestRunner.class)
public class PushAdStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The meta-data is changed in Robolectric's own package info, so what reads it during
		// sendRequest sees these values; it must come before sendRequest.
		Bundle metaData = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData;
		String widget = System.getProperty("start.widget", "alpha");
		// An empty -Dstart.widget stores null, so the request carries no widget id.
		metaData.putString("vn.calridor.util.ads.widget_id", widget.isEmpty() ? null : widget);
		metaData.putInt("vn.calridor.util.param.ads_category", Integer.parseInt(System.getProperty("start.category", "0")));
		new AlvirixPushAd(ctx).sendRequest();
		// Robolectric only records the started service; the intent is taken here and the service
		// is run by hand below.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		AdsRequest request = started.getParcelableExtra(AlvirixService.REQUEST);
		System.out.println("started " + started.getComponent().getShortClassName() + ": widget " + request.widgetId + ", category "
				+ request.category + ", size " + request.widgetSize + ", channel " + request.channelId + ", client " + request.clientId);
		// Flags 0 and start id 1: one start command.
		Robolectric.buildService(AlvirixService.class, started).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted after background work, so poll up to 200 times at 25 ms
		// (about 5 s), idling the main looper each round so posted work runs.
		for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (shadowOf(nm).getAllNotifications().isEmpty()) {
			System.out.println("no notification posted");
			return;
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// The RemoteViews are inflated to tell the two layouts apart: default_layout visible means
		// a text ad, otherwise the banner.
		View shown = n.contentView.apply(ctx, null);
		if (shown.findViewById(R.id.default_layout).getVisibility() == View.VISIBLE) {
			System.out.println("notification: " + text(shown, R.id.title) + " / " + text(shown, R.id.description) + " / " + text(shown, R.id.sign));
		} else {
			System.out.println("notification: banner");
		}
		// The PendingIntent's saved intent holds the page the tap opens.
		System.out.println("tap opens " + shadowOf(n.contentIntent).getSavedIntent().getDataString());
		System.out.println("client id given by the ad server: " + Utils.getClientID(ctx));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
