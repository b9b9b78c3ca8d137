package vn.calridor.game.electro.payment.scratch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.CardServices;

@RunWith(SdkTestRunner.class)
public class EsScratchAdapterTest implements EsScratchListener {
	@Rule
	public final WebServerRule web = new WebServerRule();

	private final List<String> results = new ArrayList<String>();

	/** Submits a Viettel card as EsCardUI does and returns the callback it got. */
	private String request(String code, String serial) throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		results.clear();
		new EsScratchAdapter(activity, this).request("VT", code, serial, "player1", "ESNAP1 calridor player1 7");
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			Thread.sleep(20); // the gateway answers on a worker thread, the callback comes on the main looper
			shadowOf(Looper.getMainLooper()).idle();
		}
		return results.get(0);
	}

	@Test
	public void paidCardIsAcceptedOnceAndUnpaidOnesAreRefused() throws Exception {
		CardServices.registerCard("VT", "123456789012", "SE1234567", 20000);
		assertEquals("success 20000 1 SE1234567", request("123456789012", "SE1234567"));
		assertEquals("failure 0 6 Thẻ đã được sử dụng", request("123456789012", "SE1234567"));
		assertEquals("failure 0 5 Thẻ không tồn tại", request("999999999999", "SE7654321"));
	}

	public void onScratchSuccess(int value, int code, String message) { results.add("success " + value + " " + code + " " + message); }
	public void onScratchFailure(int value, int code, String message) { results.add("failure " + value + " " + code + " " + message); }
	public void onScratchNeural(int value, int code, String message) { results.add("neural"); }
	public void onScratchDeny(int value, int code, String message) { results.add("deny"); }
}
