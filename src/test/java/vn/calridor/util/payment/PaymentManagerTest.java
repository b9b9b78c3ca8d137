package vn.calridor.util.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.util.payment.PaymentDriver.click;
import static vn.calridor.util.payment.PaymentDriver.shown;
import static vn.calridor.util.payment.PaymentDriver.topUp;

import android.app.Activity;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSmsManager;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.CardServices;
import vn.calridor.util.core;

@RunWith(SdkTestRunner.class)
public class PaymentManagerTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void smsPurchaseIsPaidOnlyWhenSmsSentSaysSo() throws Exception {
		PaymentDriver pay = new PaymentDriver();
		core.payment.showPaymentMethodList();
		click(R.id.btn_sms);
		assertEquals(pay.activity.getString(R.string.payment_sms_confirm_message),
				((TextView) shown().findViewById(R.id.txv_message)).getText().toString());
		click(R.id.btn_ok);

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals(core.param.getSMSNumber(), sms.getDestinationAddress());
		assertEquals("ADN1 calridor", sms.getText());
		assertTrue(pay.results.isEmpty());

		sms.getSentIntent().send(pay.activity, Activity.RESULT_OK, null); // the carrier's SMS_SENT result
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("success 1 15000"), pay.results);
	}

	@Test
	public void registeredCardIsAcceptedOnceThenRefused() throws Exception {
		CardServices.registerCard("VT", "123456789012", "SE1234567", 20000);
		PaymentDriver pay = new PaymentDriver();
		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_viettel);
		assertEquals(null, topUp("123456789012", "SE1234567"));
		assertEquals(Arrays.asList("success 2 20000"), pay.results);

		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_viettel);
		assertEquals("Thẻ đã được sử dụng!", ((TextView) topUp("123456789012", "SE1234567").findViewById(R.id.txv_message)).getText().toString());
		assertEquals(1, pay.results.size());
	}

	@Test
	public void unknownCouponIsRefused() throws Exception {
		PaymentDriver pay = new PaymentDriver();
		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_qplay);
		assertEquals("Thẻ không tồn tại hoặc đã được sử dụng!", ((TextView) topUp("ABC123", "").findViewById(R.id.txv_message)).getText().toString());
		assertTrue(pay.results.isEmpty());
	}
}
