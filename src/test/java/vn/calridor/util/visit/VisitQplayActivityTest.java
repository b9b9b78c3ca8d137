package vn.calridor.util.visit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.calridor.SdkTestRunner;

@RunWith(SdkTestRunner.class)
public class VisitQplayActivityTest {

	@Test
	public void opensTheUrlItWasGiven() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitQplayActivity.class)
				.putExtra("vn.calridor.util.url", "http://link.games.example/qplay");
		VisitQplayActivity activity = Robolectric.buildActivity(VisitQplayActivity.class, intent).setup().get();

		// The page is loaded from the url extra exactly as it was given.
		assertEquals("http://link.games.example/qplay", shadowOf(activity.mWebview).getLastLoadedUrl());
	}
}
