package vn.calridor.util.qplayhighscore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.util.core;
import vn.calridor.util.payment.PaymentDriver;
import vn.calridor.util.payment.PaymentManagerTakeItAll;
import vn.calridor.util.qplaylogin.TestAccounts;

/** The score sent by SMS through the one QplayHighScoreUserInfo from its two callers: CalridorApplication's and core's. */
@RunWith(SdkTestRunner.class)
public class QplayHighScoreUserInfoSmsTest implements IQplayHighScoreListener {
	final List<String> events = new ArrayList<String>();
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh PaymentDriver and events
	 * list.
	 */
	final PaymentDriver payment = new PaymentDriver(); // core.init on an activity with a SIM

	/** Where the SMS went and what it said; the carrier then reports it sent. */
	String smsSent() throws Exception {
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// RESULT_OK stands for the carrier's report that the SMS was sent. Idling delivers it to
		// the receiver.
		sms.getSentIntent().send(payment.activity, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The string is "number text", the reverse of PaymentManagerTest.sendAndConfirm's "text to
		// number".
		return sms.getDestinationAddress() + " " + sms.getText();
	}

	static void clickYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void legacyGameSendsThroughItsPaymentManagerTakeItAll() throws Exception {
		PaymentManagerTakeItAll takeItAll = new PaymentManagerTakeItAll(payment.activity, "calridor", payment);
		takeItAll.prepareSMS("", "8755");
		takeItAll.onResume();
		// Passing takeItAll as the last argument routes the SMS through it rather than through
		// core.payment.
		QplayHighScoreUserInfo info = new QplayHighScoreUserInfo(payment.activity, this, TestAccounts.loginIds(),
				TestAccounts.registerIds(), takeItAll);
		info.setScore(1500);
		info.sendScoreRawQuestion("5.000đ");
		// The score 1500 is shown as "1,500", followed by the price given to sendScoreRawQuestion.
		assertEquals("Bạn được: 1,500 điểm, bạn muốn so sánh với cộng đồng không? Giá 5.000đ",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		clickYes();
		assertEquals("6511 KL calridor +102+1500+", smsSent());
		clickYes(); // "Lưu điểm cao thành công!"
		assertEquals(Arrays.asList("success 1"), events);
	}

	@Test
	public void coreGameSendsThroughCorePayment() throws Exception {
		// setContext returns the info, so setListener can be chained onto it.
		core.user.highscore.setContext(payment.activity).setListener(this);
		((QplayHighScoreUserInfo) core.user.highscore).setScore(1500);
		core.user.highscore.sendScoreRawQuestion("5.000đ");
		// core.payment asks with its own layout and btn_ok, unlike PaymentManagerTakeItAll's
		// AlertDialog.
		PaymentDriver.click(R.id.btn_ok);
		assertEquals("6511 KL calridor +102+1500+", smsSent());
		PaymentDriver.click(R.id.btn_ok); // "Lưu điểm cao thành công!"
		assertEquals(Arrays.asList("success 1"), events);
	}

	/**
	 * Only the type is recorded, so "success 1" means onSendScoreSuccess with type 1.
	 */
	public void onSendScoreSuccess(IQplayHighScoreUserInfo info, int type) { events.add("success " + type); }
	public void onSendScoreFailure(IQplayHighScoreUserInfo info, int type) { events.add("failure " + type); }
	public void onSendScoreDeny(IQplayHighScoreUserInfo info, int type) { events.add("deny " + type); }
	public void onLogoutSuccess(IQplayHighScoreUserInfo info, int type) { events.add("logout " + type); }
	public void onScoreViewClose(IQplayHighScoreUserInfo info, int type) { events.add("close " + type); }
	public boolean onValidBeforeSendScore(IQplayHighScoreUserInfo info, int type) { return true; }
}
