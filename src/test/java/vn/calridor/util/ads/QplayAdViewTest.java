package vn.calridor.util.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;

@RunWith(SdkTestRunner.class)
public class QplayAdViewTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void loadsTheAdOfTheManifestsWidgetAndHidesIt() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QplayAdView view = new QplayAdView(activity);
		view.loadAd();
		// The ad loads off the main thread. Polls up to 200 × 25 ms, about 5 s, and idles the
		// looper so the loaded image can be set.
		for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(320, view.getDrawable().getIntrinsicWidth());

		view.hideView();
		// hideView removes the view from layout, not just from sight.
		assertEquals(View.GONE, view.getVisibility());
	}
}
