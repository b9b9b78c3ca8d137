package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vn.calridor.SdkTestRunner;
import vn.calridor.util.visit.VisitQplayActivity;

/** Start: VisitQplayActivity with the URL given as -Dstart.url. */
@RunWith(SdkTestRunner.class)
public class VisitQplayStart {

	@Test
	public void start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VisitQplayActivity.class)
				.putExtra("vn.calridor.util.url", System.getProperty("start.url"));
		VisitQplayActivity activity = Robolectric.buildActivity(VisitQplayActivity.class, intent).setup().get();
		// The WebView is taken as the first child of the content view.
		System.out.println("VisitQplayActivity loaded: " + shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
	}
}
