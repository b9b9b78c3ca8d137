package vn.calridor.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.util.payment.PaymentDriver.click;
import static vn.calridor.util.payment.PaymentDriver.topUp;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.example.UnityPlayerActivity;
import vn.calridor.stubs.CardServices;
import vn.calridor.util.payment.PaymentDriver;

@RunWith(SdkTestRunner.class)
public class PaymentTest {
	@Rule
	public final WebServerRule web = new WebServerRule();
	private UnityPlayerActivity unity;

	@Before
	public void startUnity() {
		new PaymentDriver(); // a SIM on a carrier, a network and the permissions
		Payment.paymentListener = null; // as in a new process, create prepares the payment once
		// UnityPlayer.messages is static, so it is cleared to keep one test's messages out of the
		// next.
		UnityPlayer.messages.clear();
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@Test
	public void paidCardSendsItsCoinsToUnity() throws Exception {
		CardServices.registerCard("VINA", "123456789012", "SE1234567", 50000);
		unity.script("showPayment", null);
		click(vn.calridor.R.id.btn_card);
		click(vn.calridor.R.id.btn_vina);
		assertEquals(null, topUp("123456789012", "SE1234567"));
		// 50.000d by card (type 2): twice the value, and 15 % more under 100.000d
		assertEquals(Arrays.asList("CalridorPlugins.onPaymentSuccess(115000)"), UnityPlayer.messages);
	}

	@Test
	public void closedPaymentIsADenyForUnity() {
		unity.script("showPayment", null);
		click(vn.calridor.R.id.btn_close);
		assertEquals(Arrays.asList("CalridorPlugins.onPaymentDeny(-1)"), UnityPlayer.messages);
	}

	@Test
	public void coinsHaveNoBonusForSmsAndWapAndGrowWithTheValue() {
		// Types 1 and 5 get exactly twice the value. Type 2 at 15000 gets 5 % more (30000 × 1.05 =
		// 31500). Type 3 at 500000 gets 30 % more than twice the value (1000000 × 1.3 = 1300000).
		assertEquals(30000, PaymentListener.calcCoinsByValue(15000, 1));
		assertEquals(30000, PaymentListener.calcCoinsByValue(15000, 5));
		assertEquals(31500, PaymentListener.calcCoinsByValue(15000, 2));
		assertEquals(1300000, PaymentListener.calcCoinsByValue(500000, 3));
	}

	@Test
	public void scoreGoesToFacebooksFeedDialogOfTheApp() {
		unity.script("postScoreToFacebook", "1200");
		Intent intent = shadowOf(unity).getNextStartedActivity();
		Uri uri = intent.getData();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The app id, the game name and the "name: score" description are query parameters of the
		// feed dialog URL.
		assertEquals("www.facebook.com/dialog/feed", uri.getHost() + uri.getPath());
		assertEquals(UnityPlayerActivity.FACEBOOK_APP_ID, uri.getQueryParameter("app_id"));
		assertEquals(UnityPlayerActivity.GAME_NAME, uri.getQueryParameter("name"));
		assertEquals(UnityPlayerActivity.GAME_NAME + ": 1200", uri.getQueryParameter("description"));
	}

	/** A second ad loaded before closeAd takes the place of the first, which closeAd could no longer reach. */
	@Test
	public void secondAdReplacesTheFirst() {
		ViewGroup content = unity.findViewById(android.R.id.content);
		int views = content.getChildCount();
		unity.script("loadSmallAd", null);
		unity.script("loadLargeAd", null);
		shadowOf(Looper.getMainLooper()).idle();
		// Two loads add only one child to the content view: the second ad took the first one's
		// place.
		assertEquals(views + 1, content.getChildCount());
		unity.script("closeAd", null);
		shadowOf(Looper.getMainLooper()).idle();
		// closeAd hides the ad inside that container rather than removing the container.
		assertEquals(View.GONE, ((ViewGroup) content.getChildAt(views)).getChildAt(0).getVisibility());
	}

	@Test
	public void logsAndToastReachAndroid() {
		// ShadowLog keeps logs from earlier calls, so it is cleared and only these lines count.
		ShadowLog.clear();
		Payment.logError(unity, "Unity", "e");
		Payment.logWarning(unity, "Unity", "w");
		Payment.logInfo(unity, "Unity", "i");
		Payment.logDebug(unity, "Unity", "d");
		Payment.logVerbose(unity, "Unity", "v");
		Payment.showToast(unity, "Hello");
		// Idled so that posted work, such as the toast, has run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder logs = new StringBuilder();
		// One letter per priority and then the message, so both the order and the level are
		// checked: "EeWwIiDdVv".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			logs.append(item.type == Log.ERROR ? "E" : item.type == Log.WARN ? "W" : item.type == Log.INFO ? "I"
					: item.type == Log.DEBUG ? "D" : "V").append(item.msg);
		assertEquals("EeWwIiDdVv", logs.toString());
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
	}
}
