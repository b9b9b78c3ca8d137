package vn.calridor.util.yocity.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import vn.calridor.SdkTestRunner;
import vn.calridor.game.GameEvents;
import vn.calridor.game.yocity.network.MessageChecker;
import vn.calridor.game.yocity.network.NetworkApi;
import vn.calridor.stubs.GameServer;
import vn.calridor.util.ui.CalridorLoadParam;

/**
 * Each IYoPaymentEvent callback adds one line to results, so a test checks both which callbacks
 * fired and their order.
 */
@RunWith(SdkTestRunner.class)
public class YoPaymentManagerTakeItAllTest implements IYoPaymentEvent {
	private final List<String> results = new ArrayList<String>();

	/** A logged-in player's price list from the stand-in game server (INFOSMS). */
	public static YoPaymentInfo[] priceList(String user) throws Exception {
		// GameServer.start leaves an already running server in place, so every test that needs a
		// price list may call this.
		GameServer.start();
		GameEvents events = new GameEvents();
		NetworkApi api = new NetworkApi();
		api.connect(new MessageChecker(api));
		api.registIncommingMessageListener(MessageChecker.POSITION_LOGIN_SCREEN, events);
		api.doRegist(user, "secret1", "0");
		events.next("REGISTER");
		api.doLogin(user, "secret1");
		events.next("LO");
		api.doGetPaymentInfo();
		events.next("INFOSMS");
		api.disconnect();
		return api.paymentList;
	}

	/** An activity on a phone with a SIM on a carrier, SEND_SMS and ACCESS_NETWORK_STATE granted. */
	public static Activity phone() {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkOperator("45202");
		shadowOf(telephony).setSimSerialNumber("8984");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_NETWORK_STATE);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void smsPurchaseSendsTheSyntaxOfThePriceListAndIsPaidWhenSent() throws Exception {
		Activity activity = phone();
		YoPaymentManagerTakeItAll pay = new YoPaymentManagerTakeItAll(activity, "yocity", this, priceList("yobuyer"));
		pay.prepareSMS();
		pay.setSmsContent("yobuyer", "7");
		pay.buildPaymentMethodList();
		pay.onResume();
		pay.showDefaultPayment();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation shows the first price-list entry's gold, 10 thousand, formatted with
		// the default locale's grouping separator ("10,000" or "10.000"). The test builds the
		// separator the same way so that it passes under any locale.
		assertTrue(shadowOf(question).getMessage().toString().contains("mua 10" + new DecimalFormatSymbols().getGroupingSeparator() + "000 Gold"));
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(new CalridorLoadParam(activity).getYocitySMSNumber(), sms.getDestinationAddress());
		assertEquals("YO NAP101 yobuyer 7", sms.getText());
		// Nothing may be reported yet: the purchase counts only once the sent intent carries the
		// carrier's result.
		assertTrue(results.isEmpty());
		sms.getSentIntent().send(activity, Activity.RESULT_OK, null); // the carrier's SMS_SENT result
		// The sent intent's result reaches the manager through the main looper. Idling it runs the
		// callback before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
		// The code is the one given to the constructor, and the number is the one the SMS went to.
		assertEquals(Arrays.asList("sms 1 yocity " + sms.getDestinationAddress()), results);
	}

	public void onSendSmsSuccess(int type, String code, int status, String state, int value, String method, String number, String content) {
		results.add("sms " + type + " " + code + " " + number);
	}
	/**
	 * Apart from success, the callbacks record only a marker, so any unexpected callback makes
	 * results differ from the one expected line.
	 */
	public void onSendSmsFailure(int type, String code, int status, String state, int value, String method, String number, String content) {
		results.add("failure");
	}
	public void onPaymentDeny(int type, String code, int status, String state, int value, String method, String number, String content) {
		results.add("deny " + type);
	}
	public void onScratchVerifySuccess(int provider, String code, String serial, String refCode, int premium, String text) {
		results.add("scratch " + provider);
	}
	public void onScratchVerifyFailure(int provider, String code, String serial, int premium, String text) {
		results.add("scratch failure " + provider);
	}
}
