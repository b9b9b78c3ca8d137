package vn.calridor.util.wapcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.WebServer;
import vn.calridor.util.core;
import vn.calridor.util.payment.PaymentDriver;
import vn.calridor.util.payment.PaymentManagerTakeItAll;
import vn.calridor.util.qplayhighscore.IQplayHighScoreListener;
import vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;

/** WAP charging through its ways in: core's method list (003), PaymentManagerTakeItAll (001) and a score sent by WAP. */
@RunWith(SdkTestRunner.class)
public class WapChargingCreatingTest implements IQplayHighScoreListener {
	@Rule
	public final WebServerRule web = new WebServerRule();

	final List<String> events = new ArrayList<String>();
	/**
	 * The driver is a field, so each test instance gets a new driver, activity and results list.
	 */
	final PaymentDriver pay = new PaymentDriver();

	/** The test's own purchase: the charge that the page asks for is paid. */
	static void markPaid(WebView page) {
		// The page's url carries the prize and description as query parameters. The payment is
		// recorded as "wap", the prize and the description, separated by spaces.
		Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
		WebServer.markPaid("wap " + url.getQueryParameter("prize") + " " + url.getQueryParameter("description"));
	}

	@Test
	public void paidChargeFromTheMethodList() throws Exception {
		// WAP has to be prepared before the list is built, or the list has no WAP button.
		core.payment.prepareWapCharging("Tài khoản điện thoại", 0, null, 0);
		core.payment.buildPaymentMethodList();
		core.payment.showPaymentMethodList();
		PaymentDriver.click(R.id.btn_wap_charging);
		WebView page = PaymentDriver.wapPage(pay.activity);
		markPaid(page);
		PaymentDriver.report(page);
		// One report only: a success with 5 and the amount 15000.
		assertEquals(Arrays.asList("success 5 15000"), pay.results);
	}

	@Test
	public void deniedChargeOfPaymentManagerTakeItAll() throws Exception {
		PaymentManagerTakeItAll takeItAll = new PaymentManagerTakeItAll(pay.activity, "calridor", pay);
		takeItAll.prepareWapCharging("Tài khoản điện thoại", 0);
		takeItAll.showDefaultPayment();
		// Reported without markPaid, so the charge is denied and its amount is 0.
		PaymentDriver.report(PaymentDriver.wapPage(pay.activity));
		assertEquals(Arrays.asList("deny 5 0"), pay.results);
	}

	@Test
	public void scoreSentByWap() throws Exception {
		shadowOf(pay.activity.getApplication()).denyPermissions(Manifest.permission.SEND_SMS); // no SMS: the score goes by WAP
		core.payment.prepareWapCharging("Tài khoản điện thoại", 0, null, 0);
		// This class is the listener, so score outcomes land in events.
		core.user.highscore.setContext(pay.activity).setListener(this);
		((QplayHighScoreUserInfo) core.user.highscore).setScore(1500);
		core.user.highscore.sendScoreRawQuestion("5.000đ");
		WebView page = PaymentDriver.wapPage(pay.activity);
		markPaid(page);
		PaymentDriver.report(page);
		// Exactly one outcome: a success with type 3.
		assertEquals(Arrays.asList("success 3"), events);
	}

	@Test
	public void noMobileNetworkMakesWapUnavailable() throws Exception {
		ConnectivityManager network = (ConnectivityManager) pay.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The mobile network info is kept so it can be put back for the second half.
		NetworkInfo mobile = network.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With no mobile network, prepareWapCharging leaves WAP unavailable.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		core.payment.prepareWapCharging("Tài khoản điện thoại", 0, null, 0);
		assertFalse(core.payment.hasWapCharging());

		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		core.payment.prepareWapCharging("Tài khoản điện thoại", 0, null, 0);
		core.payment.buildPaymentMethodList();
		core.payment.showPaymentMethodList();
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // lost before the WAP button is tapped
		PaymentDriver.click(R.id.btn_wap_charging);
		assertTrue(PaymentDriver.shown().isShowing()); // the method list again, without WAP
		assertEquals(View.GONE, PaymentDriver.shown().findViewById(R.id.btn_wap_charging).getVisibility());
		assertFalse(core.payment.hasWapCharging());
	}

	/**
	 * The listener methods record each outcome with its type, in the order they arrive.
	 */
	public void onSendScoreSuccess(IQplayHighScoreUserInfo info, int type) { events.add("success " + type); }
	public void onSendScoreFailure(IQplayHighScoreUserInfo info, int type) { events.add("failure " + type); }
	public void onSendScoreDeny(IQplayHighScoreUserInfo info, int type) { events.add("deny " + type); }
	public void onLogoutSuccess(IQplayHighScoreUserInfo info, int type) { }
	public void onScoreViewClose(IQplayHighScoreUserInfo info, int type) { }
	/**
	 * Returning true lets every score send go ahead.
	 */
	public boolean onValidBeforeSendScore(IQplayHighScoreUserInfo info, int type) { return true; }
}
