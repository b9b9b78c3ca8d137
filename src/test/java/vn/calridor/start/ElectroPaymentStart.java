package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.start.PaymentStart.show;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.SmsManager;

import com.electrotank.electroserver5.client.extensions.api.value.EsObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.game.electro.payment.EsPaymentEventListener;
import vn.calridor.game.electro.payment.EsPaymentFields;
import vn.calridor.game.electro.payment.EsPaymentManagerTest;
import vn.calridor.util.payment.PaymentDriver;
import vn.calridor.util.yocity.payment.YoPaymentManagerTakeItAllTest;

/**
 * Start: an ElectroServer SMS purchase from the game's EsObject price records: a card record and an SMS record
 * of type -Dstart.type (0 = SMS) to -Dstart.number with syntax -Dstart.prefix for -Dstart.money VND. core.espayment
 * is prepared for the player -Dstart.user and the method list shown. With -Dstart.method=sms SMS is chosen and OK
 * pressed, and the carrier's SMS_SENT result -Dstart.sent (ok or failure) arrives; with vina, mobi or viettel that
 * card is topped up with -Dstart.code and -Dstart.serial, with qplay the coupon -Dstart.code (unpaid here). Prints the dialogs, the SMS and what reaches the game.
 */
@RunWith(SdkTestRunner.class)
public class ElectroPaymentStart implements EsPaymentEventListener {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		Activity activity = YoPaymentManagerTakeItAllTest.phone();
		// The card record, with empty number and syntax and 0 money, gives the card method; the
		// second record gives SMS only when its type is 0.
		EsObject[] records = { EsPaymentManagerTest.record(EsPaymentFields.TYPE_SCRATCH, "", "", 0),
				EsPaymentManagerTest.record(Integer.parseInt(System.getProperty("start.type", "0")), System.getProperty("start.number", "6511"),
						System.getProperty("start.prefix", "ESNAP"), Integer.parseInt(System.getProperty("start.money", "5000"))) };
		EsPaymentManagerTest.prepare(activity, this, records, System.getProperty("start.user", "player1"), "7").showPaymentMethodList();
		show("Method list");
		String method = System.getProperty("start.method", "sms");
		if (!method.equals("sms")) {
			click(R.id.btn_card);
			show("Card list");
			// Button id built from the method name, so vina looks up btn_vina.
			click(PaymentStart.getIdOf("btn_" + method));
			show("Card detail");
			// Null when the top-up shows no result dialog.
			Dialog answer = PaymentDriver.topUp(System.getProperty("start.code", "123456789012"), System.getProperty("start.serial", "SE1234567"));
			if (answer != null)
				show("Result");
			return;
		}
		// The SMS button is hidden when no record is of SMS type.
		if (!ShadowDialog.getLatestDialog().findViewById(R.id.btn_sms).isShown()) {
			System.out.println("No SMS record: no SMS method");
			return;
		}
		click(R.id.btn_sms);
		show("SMS question");
		click(R.id.btn_ok);
		// The purchase SMS is only handed to SmsManager; nothing counts as paid until its sent
		// intent fires.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		System.out.println("SMS handed to the SmsManager: to " + sms.getDestinationAddress() + ": " + sms.getText());

		boolean sent = System.getProperty("start.sent", "ok").equals("ok");
		// Fires the sent PendingIntent with the code the carrier would report: RESULT_OK for ok, a
		// generic failure otherwise.
		sms.getSentIntent().send(activity, sent ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Only a failure shows a result dialog; a success goes to onPaymentSuccess instead.
		if (!sent)
			show("Result");
	}

	/**
	 * Clicks in the latest dialog, then idles so handlers posted to the main looper finish before
	 * the next step looks for a dialog.
	 */
	static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void onPaymentSuccess(int type, String code, int money, String serial, int gold, String phone, String number, String content) {
		System.out.println("Game: paid by " + phone + " " + gold + " VND to " + number + " (" + content + ")");
	}
	public void onPaymentFailure(int type, String code, int error, String serial, int gold, String phone, String number, String content) {
		System.out.println("Game: payment " + type + " failed");
	}
	public void onPaymentDeny(int type, String code, int error, String serial, int gold, String phone, String number, String content) {
		System.out.println("Game: payment " + type + " denied");
	}
}
