package vn.calridor.util.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.util.payment.PaymentDriver.click;
import static vn.calridor.util.payment.PaymentDriver.shown;
import static vn.calridor.util.payment.PaymentDriver.topUp;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.CardServices;
import vn.calridor.util.achievement.IQplayAchievementListener;
import vn.calridor.util.achievement.QplayAchievementUserInfo;
import vn.calridor.util.core;
import vn.calridor.util.qplayhighscore.IQplayHighScoreListener;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;

/**
 * Each test builds its own PaymentDriver, and the assertions read its results list. Results appear
 * there only when a payment or a deny is reported.
 */
@RunWith(SdkTestRunner.class)
public class PaymentManagerTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void smsPurchaseIsPaidOnlyWhenSmsSentSaysSo() throws Exception {
		PaymentDriver pay = new PaymentDriver();
		List<String> heard = new ArrayList<String>();
		core.user.achievement.setListener(recorder(IQplayAchievementListener.class, heard));
		core.payment.showPaymentMethodList();
		click(R.id.btn_sms);
		assertEquals(pay.activity.getString(R.string.payment_sms_confirm_message),
				((TextView) shown().findViewById(R.id.txv_message)).getText().toString());
		click(R.id.btn_ok);

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(core.param.getSMSNumber(), sms.getDestinationAddress());
		assertEquals("ADN1 calridor", sms.getText());
		// So far the SMS has only been handed to SmsManager. No payment may be reported until the
		// SMS_SENT result arrives.
		assertTrue(pay.results.isEmpty());

		sms.getSentIntent().send(pay.activity, Activity.RESULT_OK, null); // the carrier's SMS_SENT result
		// Sending the PendingIntent only queues the broadcast. Idling the main looper delivers it
		// before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("success 1 15000"), pay.results);
		assertEquals(Arrays.asList("onAchievementReached 0"), heard); // 15.000d bought: onPurchaseMoney
	}

	@Test
	public void registeredCardIsAcceptedOnceThenRefused() throws Exception {
		CardServices.registerCard("VT", "123456789012", "SE1234567", 20000);
		PaymentDriver pay = new PaymentDriver();
		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_viettel);
		// A null answer means no result dialog is shown. With a payment listener set, an accepted
		// card goes to the listener instead.
		assertEquals(null, topUp("123456789012", "SE1234567"));
		assertEquals(Arrays.asList("success 2 20000"), pay.results);

		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_viettel);
		assertEquals("Thẻ đã được sử dụng!", ((TextView) topUp("123456789012", "SE1234567").findViewById(R.id.txv_message)).getText().toString());
		// The second top-up with the same serial adds no result, so the count stays at the one
		// from the first top-up.
		assertEquals(1, pay.results.size());
	}

	@Test
	public void withoutListenerAnAcceptedCardIsShownInTheResultDialog() throws Exception {
		CardServices.registerCard("VINA", "123456789013", "VN1234567", 10000);
		new PaymentDriver();
		// Clearing the listener that PaymentDriver set makes the accepted card show in the dialog
		// instead.
		core.payment.setPaymentListener(null);
		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_vina);
		assertEquals("Nạp thẻ thành công", ((TextView) topUp("123456789013", "VN1234567").findViewById(R.id.txv_message)).getText().toString());
	}

	@Test
	public void closingTheMethodListIsADenyChoosingAMethodIsNot() throws Exception {
		PaymentDriver pay = new PaymentDriver();
		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_close); // the card list: back to the method list
		assertTrue(pay.results.isEmpty());
		// Only closing the method list itself reports a deny. Closing the card list below it does
		// not.
		click(R.id.btn_close);
		assertEquals(Arrays.asList("deny -1 0"), pay.results);
	}

	@Test
	public void unknownCouponIsRefused() throws Exception {
		PaymentDriver pay = new PaymentDriver();
		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_qplay);
		// The qplay coupon is sent with an empty serial. A refusal shows a message and reports
		// nothing to the listener.
		assertEquals("Thẻ không tồn tại hoặc đã được sử dụng!", ((TextView) topUp("ABC123", "").findViewById(R.id.txv_message)).getText().toString());
		assertTrue(pay.results.isEmpty());
	}

	@Test
	public void scoreAndAchievementAreSentBySms() throws Exception {
		PaymentDriver pay = new PaymentDriver();
		List<String> heard = new ArrayList<String>();
		((QplayHighScoreUserInfo) core.user.highscore).setScore(1200);
		assertTrue(core.payment.sendSMSScoreRAWQuestion("dung", core.user.highscore, recorder(IQplayHighScoreListener.class, heard)));
		assertEquals("KL calridor dung+102+1200+ to 6511", sendAndConfirm(pay));
		assertTrue(core.payment.sendSMSAchievementRAWQuestion(QplayAchievementUserInfo.TYPE_MONEY[0], core.user.achievement,
				recorder(IQplayAchievementListener.class, heard)));
		assertEquals("NC calridor 102:" + QplayAchievementUserInfo.TYPE_MONEY[0].getId() + ":"
				+ QplayAchievementUserInfo.TYPE_MONEY[0].getTypeId() + " to 6511", sendAndConfirm(pay));
		// Each recorder hears its success once, with type 1 as the last argument. Score and
		// achievement SMS are not purchases, so results stay empty.
		assertEquals(Arrays.asList("onSendScoreSuccess 1", "onSendAchievementSuccess 1"), heard);
		assertTrue(pay.results.isEmpty());
	}

	/** A score SMS that failed leaves the next SMS, an achievement's, to the achievement's listener: core's and PaymentManagerTakeItAll's. */
	@Test
	public void afterAFailedScoreSmsAnAchievementSmsIsAnAchievement() throws Exception {
		PaymentDriver pay = new PaymentDriver();
		List<String> heard = new ArrayList<String>();
		((QplayHighScoreUserInfo) core.user.highscore).setScore(1200);
		core.payment.sendSMSScoreRAWQuestion("dung", core.user.highscore, recorder(IQplayHighScoreListener.class, heard));
		click(R.id.btn_ok);
		// The carrier reports a generic failure for the score SMS. The achievement SMS that
		// follows must still reach the achievement listener.
		PaymentManagerTakeItAllTest.smsSent(pay.activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		click(R.id.btn_ok); // "Gửi điểm bằng tin nhắn thất bại!"
		core.payment.sendSMSAchievementRAWQuestion(QplayAchievementUserInfo.TYPE_MONEY[0], core.user.achievement, recorder(IQplayAchievementListener.class, heard));
		sendAndConfirm(pay);

		// The same sequence is repeated through a PaymentManagerTakeItAll on the same activity. It
		// must have prepareSMS and onResume before it sends.
		PaymentManagerTakeItAll takeItAll = new PaymentManagerTakeItAll(pay.activity, "calridor", pay);
		takeItAll.prepareSMS("", "8755");
		takeItAll.onResume();
		takeItAll.sendSMSScoreRAW("dung", (QplayHighScoreUserInfo) core.user.highscore, recorder(IQplayHighScoreListener.class, heard));
		PaymentManagerTakeItAllTest.smsSent(pay.activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		// PaymentManagerTakeItAll answers with an AlertDialog, not the layout's btn_ok, hence
		// clickAlertOk.
		clickAlertOk();
		takeItAll.sendSMSAchievementRAW(QplayAchievementUserInfo.TYPE_MONEY[0], (QplayAchievementUserInfo) core.user.achievement, recorder(IQplayAchievementListener.class, heard));
		PaymentManagerTakeItAllTest.smsSent(pay.activity, Activity.RESULT_OK);
		clickAlertOk();
		// The order matters: in each manager the score failure comes first, then the achievement
		// success.
		assertEquals(Arrays.asList("onSendScoreFailure 1", "onSendAchievementSuccess 1", "onSendScoreFailure 1", "onSendAchievementSuccess 1"), heard);
		assertTrue(pay.results.isEmpty());
	}

	/**
	 * Idling after the click runs the work the button's handler posted to the main looper.
	 */
	static void clickAlertOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A listener that notes each call as "method lastArgument" (and answers true where asked). */
	static <T> T recorder(Class<T> type, final List<String> heard) {
		// Every recorded method must take at least one argument, because args is null for a method
		// without any. A non-boolean primitive return type would fail when the null answer is
		// unboxed.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			heard.add(method.getName() + " " + args[args.length - 1]);
			return method.getReturnType() == boolean.class ? true : null;
		}));
	}

	/** OK to the question, the carrier's SMS_SENT result, OK to the result; returns the SMS as "text to number". */
	static String sendAndConfirm(PaymentDriver pay) throws Exception {
		click(R.id.btn_ok);
		// This is the SMS just sent by the OK click on the question.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		sms.getSentIntent().send(pay.activity, Activity.RESULT_OK, null);
		// Delivers the SMS_SENT broadcast, which then shows the result dialog that the next click
		// answers.
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.btn_ok);
		return sms.getText() + " to " + sms.getDestinationAddress();
	}
}
