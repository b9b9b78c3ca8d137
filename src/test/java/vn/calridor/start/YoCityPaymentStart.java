package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import vn.calridor.SdkTestRunner;
import vn.calridor.game.GameEvents;
import vn.calridor.game.yocity.network.NetworkApi;
import vn.calridor.stubs.GameServer;
import vn.calridor.util.yocity.payment.IYoPaymentEvent;
import vn.calridor.util.yocity.payment.YoPaymentInfo;
import vn.calridor.util.yocity.payment.YoPaymentManagerTakeItAll;
import vn.calridor.util.yocity.payment.YoPaymentManagerTakeItAllTest;

/**
 * Start: a YoCity SMS purchase. The player -Dstart.user registers with -Dstart.password on the stand-in game
 * server, logs in with -Dstart.login (default: the same password) and asks for the price list (INFOSMS); then
 * YoPaymentManagerTakeItAll asks to buy by SMS for the slave id -Dstart.slave, OK is pressed, and the carrier's
 * SMS_SENT result -Dstart.sent (ok or failure) arrives. Prints the list, the dialogs, the SMS and what reaches the game.
 */
@RunWith(SdkTestRunner.class)
public class YoCityPaymentStart implements IYoPaymentEvent {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user", "yobuyer");
		String password = System.getProperty("start.password", "secret1");
		GameServer.start();
		GameEvents events = new GameEvents();
		NetworkApi api = YoCityNetworkStart.connect(events);
		if (!YoCityNetworkStart.login(api, events, user, password, System.getProperty("start.login", password))) {
			api.disconnect();
			return;
		}
		api.doGetPaymentInfo();
		events.next("INFOSMS");
		// The price list stays in api.paymentList after disconnecting; the purchase below needs no
		// connection.
		api.disconnect();
		for (YoPaymentInfo info : api.paymentList)
			System.out.println("price list: " + info.SmsName + ", " + info.money + " VND for " + info.realMoney + " gold, kind " + info.kind + ", " + info.Syntax + " to " + info.master);

		Activity activity = YoPaymentManagerTakeItAllTest.phone();
		// This class is the payment event listener, so each callback prints what reaches the game.
		YoPaymentManagerTakeItAll pay = new YoPaymentManagerTakeItAll(activity, "yocity", this, api.paymentList);
		pay.prepareSMS();
		// Sets the SMS content from the user and slave id before the method list is built.
		pay.setSmsContent(user, System.getProperty("start.slave", "7"));
		pay.buildPaymentMethodList();
		pay.onResume();
		pay.showDefaultPayment();
		// The SMS question is the latest alert once the default payment is shown.
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("SMS question: " + shadowOf(question).getMessage().toString().trim());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Reads what the OK click handed to the SmsManager.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		System.out.println("SMS handed to the SmsManager: to " + sms.getDestinationAddress() + ": " + sms.getText());

		boolean sent = System.getProperty("start.sent", "ok").equals("ok");
		// Stands in for the carrier's SMS_SENT result; the idle lets its receiver run and call
		// back.
		sms.getSentIntent().send(activity, sent ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Only a failed send is followed here by a result dialog.
		if (!sent)
			System.out.println("Result dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * value is in VND; number and content are the SMS's destination and text.
	 */
	public void onSendSmsSuccess(int type, String code, int status, String state, int value, String method, String number, String content) {
		System.out.println("Game: paid by SMS " + value + " VND to " + number + " (" + content + ")");
	}
	public void onSendSmsFailure(int type, String code, int status, String state, int value, String method, String number, String content) {
		System.out.println("Game: SMS failed");
	}
	public void onPaymentDeny(int type, String code, int status, String state, int value, String method, String number, String content) {
		System.out.println("Game: payment " + type + " denied");
	}
	/**
	 * Card callbacks are part of IYoPaymentEvent; this SMS purchase prints them only if they
	 * arrive.
	 */
	public void onScratchVerifySuccess(int provider, String code, String serial, String refCode, int premium, String text) {
		System.out.println("Game: verify card " + provider + " " + code + " " + serial);
	}
	public void onScratchVerifyFailure(int provider, String code, String serial, int premium, String text) {
		System.out.println("Game: card refused");
	}
}
