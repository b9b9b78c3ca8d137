package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.util.payment.PaymentDriver.click;
import static vn.calridor.util.payment.PaymentDriver.shown;
import static vn.calridor.util.payment.PaymentDriver.texts;

import android.app.Dialog;
import android.telephony.SmsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSmsManager;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.util.core;
import vn.calridor.util.payment.PaymentDriver;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;

/**
 * Start: core.init and the payment method list shown from an activity, then the method given as -Dstart.method
 * (sms, score, vina, mobi, viettel or qplay; score sends -Dstart.score of -Dstart.user by SMS) chosen, with the card's -Dstart.code and -Dstart.serial typed in.
 * Prints what each dialog shows and what reaches the game's listener. Cards and coupons are unpaid here
 * (only a test's own call registers a paid one), and no SMS_SENT result arrives for an SMS.
 */
@RunWith(SdkTestRunner.class)
public class PaymentStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		String method = System.getProperty("start.method", "vina");
		// Built before the list is shown: it sets up the device, and its results collect what
		// reaches the game's listener, printed at the end.
		PaymentDriver pay = new PaymentDriver();
		core.payment.showPaymentMethodList();
		show("Method list");
		if (method.equals("sms")) {
			click(R.id.btn_sms);
			sendSms("SMS question");
		} else if (method.equals("score")) { // IPaymentManager's send-score by SMS
			((QplayHighScoreUserInfo) core.user.highscore).setScore(Integer.parseInt(System.getProperty("start.score", "1200")));
			core.payment.sendSMSScoreRAWQuestion(System.getProperty("start.user", "player1"), core.user.highscore, null);
			sendSms("Score question");
		} else {
			click(R.id.btn_card);
			show("Card list");
			// The method name picks the R.id field by reflection, e.g. "vina" gives R.id.btn_vina;
			// a name with no such field throws NoSuchFieldException.
			click(getIdOf("btn_" + method));
			show("Card detail");
			Dialog answer = PaymentDriver.topUp(System.getProperty("start.code", "123456789012"), System.getProperty("start.serial", "SE1234567"));
			// topUp gives null when no result dialog follows the typed card.
			if (answer != null)
				show("Result");
		}
		System.out.println("Listener: " + pay.results);
	}

	static void sendSms(String question) {
		show(question);
		click(R.id.btn_ok);
		// Reads what the OK click handed to the SmsManager; no SMS_SENT result is fed back, so the
		// flow stays waiting.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		System.out.println("SMS handed to the SmsManager: to " + sms.getDestinationAddress() + ": " + sms.getText()
				+ " (waiting for the SMS_SENT result)");
	}

	static int getIdOf(String name) throws ReflectiveOperationException {
		// R.id fields are static, so the field is read with a null instance.
		return R.id.class.getField(name).getInt(null);
	}

	static void show(String what) {
		Dialog dialog = shown();
		System.out.println(what + " (" + dialog.getClass().getSimpleName() + "): " + texts(dialog));
	}
}
