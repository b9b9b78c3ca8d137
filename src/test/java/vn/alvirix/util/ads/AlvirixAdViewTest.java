package vn.alvirix.util.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;

@RunWith(SdkTestRunner.class)
public class AlvirixAdViewTest {
	@Rule
	public final WebServerRule web = new WebServerRule();
	private String event;
	private Activity activity;
	private AlvirixAdView view;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new AlvirixAdView(activity);
		view.setEventListener(new AdEventInterface() {
			public void onLoadAdError(ErrorCode errCode) { event = "error " + errCode; }
			public void onAdViewLoaded() { event = "loaded"; }
			public void onAdViewClose() { event = "closed"; }
		});
		activity.addContentView(view, new android.view.ViewGroup.LayoutParams(-2, -2));
	}

	/**
	 * Polls up to 200 × 25 ms (5 s), idling the main looper each time so posted callbacks run. It
	 * stops as soon as a listener sets event.
	 */
	private void await() throws InterruptedException {
		for (int i = 0; i < 200 && event == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void loadsAndShowsTheAdOfItsSizeATapOpensItAndHideClosesIt() throws Exception {
		view.loadAd(AlvirixAdView.WidgetSize.LARGE, "alpha", true);
		await();
		assertEquals("loaded", event);
		assertEquals(View.VISIBLE, view.getVisibility());
		// The LARGE size is expected to yield a drawable 300 px wide.
		assertEquals(300, view.getDrawable().getIntrinsicWidth());

		view.performClick();
		// A tap is expected to start an activity whose data is the ad link.
		assertEquals("http://link.games.example/game/2", shadowOf(activity).getNextStartedActivity().getDataString());

		// hide() notifies the listener synchronously, so event is checked without await.
		view.hide();
		assertEquals("closed", event);
		assertEquals(View.GONE, view.getVisibility());
	}

	@Test
	public void aWidgetTheServerRefusesReachesOnLoadAdError() throws Exception {
		// Expects the listener to receive NO_AD and the view to stay GONE.
		view.loadAd(AlvirixAdView.WidgetSize.SMALL, null, true);
		await();
		assertEquals("error NO_AD", event);
		assertEquals(View.GONE, view.getVisibility());
	}
}
