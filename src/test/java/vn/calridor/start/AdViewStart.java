package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import vn.alvirix.util.ads.AdEventInterface;
import vn.alvirix.util.ads.AlvirixAdView;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;

/**
 * Start: an Alvirix ad of size -Dstart.size (SMALL, LARGE, FULL_SCREEN) for widget -Dstart.widget (empty: none)
 * loaded into an activity from the ad server's stand-in, tapped, then hidden.
 */
@RunWith(SdkTestRunner.class)
public class AdViewStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		String widget = System.getProperty("start.widget", "alpha");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlvirixAdView adView = new AlvirixAdView(activity);
		// One-element array so the anonymous listener can write to it; any event, load error
		// included, ends the wait below.
		final String[] event = { null };
		adView.setEventListener(new AdEventInterface() {
			public void onLoadAdError(ErrorCode errCode) { System.out.println(event[0] = "ad load error: " + errCode); }
			public void onAdViewLoaded() { System.out.println(event[0] = "ad loaded"); }
			public void onAdViewClose() { System.out.println(event[0] = "ad closed"); }
		});
		activity.addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// An empty widget becomes null; valueOf throws IllegalArgumentException for a size name
		// not in WidgetSize.
		adView.loadAd(AlvirixAdView.WidgetSize.valueOf(System.getProperty("start.size", "SMALL")), widget.isEmpty() ? null : widget, true);
		// Up to 400 × 25 ms = 10 s, idling the main looper so the load callback can run.
		for (int i = 0; i < 400 && event[0] == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("ad view " + (adView.getVisibility() == View.VISIBLE ? "shown" : "not shown"));
		// Only a loaded image is tapped; the tap should start an activity whose data is the ad's
		// link.
		if (adView.getDrawable() != null) {
			System.out.println("ad image " + adView.getDrawable().getIntrinsicWidth() + "x" + adView.getDrawable().getIntrinsicHeight());
			adView.performClick();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			System.out.println("tap opens " + opened.getDataString());
			adView.hide();
			System.out.println("ad view after hide: " + (adView.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}
	}
}
