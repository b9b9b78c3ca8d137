package vn.alvirix.util.ads.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;

@RunWith(SdkTestRunner.class)
public class AlvirixPushAdTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void aPushAdEndsInAPostedNotification() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// sendRequest only starts a service. Robolectric records that start without running it, so
		// the test builds and starts the service from the recorded intent.
		new AlvirixPushAd(ctx).sendRequest();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(AlvirixService.class, started).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 5 s, idling the main looper, until a notification has been posted.
		for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("http://link.games.example/game/1", shadowOf(n.contentIntent).getSavedIntent().getDataString());
		View shown = n.contentView.apply(ctx, null);
		assertEquals("Calridor Racing", ((TextView) shown.findViewById(vn.calridor.R.id.title)).getText().toString());
		assertEquals("adsnet.example", ((TextView) shown.findViewById(vn.calridor.R.id.sign)).getText().toString());
		// Expects the banner layout to be hidden in the applied notification view.
		assertEquals(View.GONE, shown.findViewById(vn.calridor.R.id.banner_layout).getVisibility());
	}
}
