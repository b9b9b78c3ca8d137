package vn.calridor.start;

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

import vn.alvirix.util.ads.AlvirixAdView;
import vn.alvirix.util.ads.notifications.AdsRequest;
import vn.alvirix.util.ads.notifications.AlvirixService;
import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;

/**
 * Start: the push-ad service (AlvirixService) started once with a request for widget -Dstart.widget (empty: none)
 * and ad size -Dstart.size; prints the notification it posts.
 */
@RunWith(SdkTestRunner.class)
public class PushAdStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String widget = System.getProperty("start.widget", "alpha");
		AdsRequest request = new AdsRequest();
		request.category = AlvirixAdView.Category.ALL;
		request.widgetSize = AlvirixAdView.WidgetSize.valueOf(System.getProperty("start.size", "SMALL"));
		request.widgetId = widget.isEmpty() ? null : widget;
		Robolectric.buildService(AlvirixService.class, new Intent().putExtra(AlvirixService.REQUEST, request)).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 200 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (shadowOf(nm).getAllNotifications().isEmpty()) {
			System.out.println("no notification posted");
			return;
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		View shown = n.contentView.apply(ctx, null);
		if (shown.findViewById(R.id.default_layout).getVisibility() == View.VISIBLE) {
			System.out.println("notification: " + text(shown, R.id.title) + " / " + text(shown, R.id.description) + " / " + text(shown, R.id.sign));
		} else {
			System.out.println("notification: banner");
		}
		System.out.println("tap opens " + shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
