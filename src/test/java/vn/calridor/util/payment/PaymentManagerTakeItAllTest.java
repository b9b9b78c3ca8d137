package vn.calridor.util.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;

/** The merged PaymentManager under its two callers: PaymentManagerTakeItAll (001, AlertDialogs) and core's 003 manager. */
@RunWith(SdkTestRunner.class)
public class PaymentManagerTakeItAllTest implements IPaymentListener {
	final List<String> results = new ArrayList<String>();

	static Activity activity() { // a SIM on a carrier, SEND_SMS granted
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45202");
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Fires the sent intent of the last SMS with the given result code, as the system would after
	 * sending. Then runs what that posted.
	 */
	static void smsSent(Activity activity, int result) throws Exception {
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(activity, result, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void takeItAllAsksAndAnswersInAlertDialogs() throws Exception {
		Activity activity = activity();
		PaymentManagerTakeItAll payment = new PaymentManagerTakeItAll(activity, "calridor", this);
		payment.prepareSMS("Mua game giá 15.000đ?", "8755");
		payment.buildPaymentMethodList();
		payment.onResume();
		// This prefix goes before the SMS question, as the first assert shows.
		payment.setPreDescription("Hết lượt chơi. ");

		payment.showDefaultPayment();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hết lượt chơi. Mua game giá 15.000đ?", shadowOf(question).getMessage().toString());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A generic failure is answered in a new AlertDialog, and the listener hears nothing.
		smsSent(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals("Gửi tin nhắn thất bại. Mời bạn sử dụng tài khoản điện thoại hoặc hình thức thanh toán khác!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		payment.showDefaultPayment();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The second attempt succeeds. Only now does the listener get a call, with 15000 as the
		// quantity.
		smsSent(activity, Activity.RESULT_OK);
		assertEquals(Arrays.asList("success 1 15000"), results);
	}

	@Test
	public void coreManagerAnswersInItsConfirmDialog() throws Exception {
		Activity activity = activity();
		PaymentManager payment = new PaymentManager(activity);
		payment.setContext(activity).setPaymentListener(this).setRecognizeCode("calridor");
		payment.prepareConfirmDialog(R.layout.payment_confirm_landscape, R.id.btn_close, R.id.btn_ok,
				R.id.btn_cancel, R.id.txv_title, R.id.txv_message);
		payment.prepareSMS("Mua game giá 15.000đ?");
		payment.buildPaymentMethodList();
		payment.onResume();

		// The core manager asks in its ConfirmDialog, through the prepared btn_ok.
		payment.showNewSMSPayment("calridor");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		smsSent(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// The expected text goes through Html.fromHtml, so its <br/> becomes a line break, as in
		// the dialog text.
		assertEquals(Html.fromHtml("Gửi tin nhắn thất bại. Mời bạn vui lòng sử dụng<br/> hình thức thanh toán khác!").toString(),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txv_message)).getText().toString());
		// The failed SMS reached the listener with nothing.
		assertEquals(0, results.size());
	}

	public void onPaymentSuccess(int type, String name, int intType, String error, int quantity, String transaction, String product, String extra) {
		results.add("success " + type + " " + quantity);
	}

	public void onPaymentFailure(int type, String name, int intType, String error, int quantity, String transaction, String product, String extra) {
		results.add("failure " + type + " " + quantity);
	}

	public void onPaymentDeny(int type, String name, int intType, String error, int quantity, String transaction, String product, String extra) {
		results.add("deny " + type + " " + quantity);
	}
}
