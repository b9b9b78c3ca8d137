package vn.calridor.util.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.calridor.util.payment.PaymentDriver.click;
import static vn.calridor.util.payment.PaymentDriver.topUp;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.CardServices;
import vn.calridor.util.core;
import vn.calridor.util.payment.PaymentDriver;

@RunWith(SdkTestRunner.class)
public class CardUITest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	/**
	 * The text of the dialog that answered. topUp gives null when the card is accepted, so this
	 * throws then.
	 */
	static String refusal(String code, String serial) throws InterruptedException {
		return ((TextView) topUp(code, serial).findViewById(R.id.txv_message)).getText().toString();
	}

	@Test
	public void validSystaxCatchesMalformedCodesBeforeAnyRequest() throws Exception {
		PaymentDriver pay = new PaymentDriver();
		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_vina);
		// These refusals come from the syntax check before any request, which is why no result
		// reached the listener.
		assertEquals("Mã số thẻ cào phải dài 12 đến 14 chữ số!", refusal("12345", "SE1234567"));
		assertEquals("Số seri phải có ít nhất 9 ký tự!", refusal("123456789012", "SE12"));
		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_qplay);
		// A Qplay code allows letters and digits only; the dash is refused.
		assertEquals("Mã số qplay phải là dạng ký tự hoặc chữ số (0-9, A-Z)!", refusal("AB-12C", ""));
		assertTrue(pay.results.isEmpty());
	}

	@Test
	public void threeWrongCardsLockTheInput() throws Exception {
		// A valid card is registered so the fourth refusal comes from the lock, not from the card.
		CardServices.registerCard("MOBI", "999999999999", "MB9999999", 50000);
		PaymentDriver pay = new PaymentDriver();
		core.payment.showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_mobi);
		for (int i = 1; i <= 3; i++)
			assertEquals("Thẻ không tồn tại hoặc đã được sử dụng!", refusal("11111111111" + i, "MB1111111"));
		// After three wrong cards in a row, even a valid card is refused.
		assertEquals("Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau 30 phút!", refusal("999999999999", "MB9999999"));
		assertTrue(pay.results.isEmpty());
	}
}
