package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.example.ExampleGameActivity;
import vn.calridor.stubs.ConfigService;
import vn.calridor.util.ui.CalridorLoadParam;
import vn.calridor.util.ui.CalridorLoadParamTest;

/** Start: the remote config check of a game's start, with the config stand-in serving -Dstart.version and -Dstart.force for -Dstart.product. */
@RunWith(SdkTestRunner.class)
public class ConfigStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		// LinkedHashMap keeps the keys in insertion order for the printed line.
		Map<String, String> settings = new LinkedHashMap<String, String>();
		settings.put("VERSION_CODE", System.getProperty("start.version", "2"));
		settings.put("VERSION_UPDATE_FORCE", System.getProperty("start.force", "0"));
		settings.put("MARKET_LINK", "market://details?id=vn.calridor");
		ConfigService.serve(System.getProperty("start.product", "101"), settings);
		Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		CalridorLoadParam param = new CalridorLoadParam(game);
		// The app's product id is printed beside the served one so a mismatch between them shows
		// in the output.
		System.out.println("App version " + param.getVersionCode() + " of product " + param.getProductID() + "; the service serves "
				+ settings + " for product " + System.getProperty("start.product", "101"));
		// Null means the check showed no update dialog.
		AlertDialog offer = CalridorLoadParamTest.checkConfig(game);
		if (offer == null) {
			System.out.println("No update offered");
			return;
		}
		// A hidden negative button means the update is forced and the dialog cannot be dismissed.
		System.out.println("Offered: " + ((TextView) offer.findViewById(android.R.id.message)).getText()
				+ (offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE ? " [OK] [Không]" : " [OK] (forced: no way out)"));
		// Idle after OK so the market intent is actually started before it is read.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("OK opens " + shadowOf(game).getNextStartedActivity().getDataString());
	}
}
