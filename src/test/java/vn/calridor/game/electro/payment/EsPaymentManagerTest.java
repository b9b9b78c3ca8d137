package vn.calridor.game.electro.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.electrotank.electroserver5.client.extensions.api.value.EsObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.game.electro.payment.scratch.EsCardDetailRInfo;
import vn.calridor.game.electro.payment.scratch.EsCardListRInfo;
import vn.calridor.game.electro.payment.scratch.EsConfirmRInfo;
import vn.calridor.game.electro.payment.scratch.EsMethodListRInfo;
import vn.calridor.stubs.CardServices;
import vn.calridor.util.core;
import vn.calridor.util.payment.PaymentDriver;
import vn.calridor.util.yocity.payment.YoPaymentManagerTakeItAllTest;

/**
 * Drives core.espayment through its dialogs as a player would; each listener call is recorded as
 * text in results.
 */
@RunWith(SdkTestRunner.class)
public class EsPaymentManagerTest implements EsPaymentEventListener {
	@Rule
	public final WebServerRule web = new WebServerRule();

	/**
	 * One line per listener call: "success type gold number-or-serial", "failure type" or "deny
	 * type".
	 */
	private final List<String> results = new ArrayList<String>();

	/** A price record as the game's ElectroServer extension sends it. */
	public static EsObject record(int type, String number, String prefix, int money) {
		EsObject record = new EsObject();
		record.setInteger(EsPaymentFields.PAYMENT_TYPE, type);
		record.setString(EsPaymentFields.SMS_NUMBER, number);
		record.setString(EsPaymentFields.SMS_PREFIX, prefix);
		record.setInteger(EsPaymentFields.SMS_MONEY_VALUE, money);
		return record;
	}

	/** core.espayment prepared as a game does it, with the SDK's payment layouts, for the player's slave id. */
	public static IEsPaymentManager prepare(Activity activity, EsPaymentEventListener listener, EsObject[] records, String user, String slave) {
		// Each RInfo maps the manager's view roles to ids in the SDK's landscape layouts; an id
		// missing there makes click() fail on a null view.
		EsMethodListRInfo methods = new EsMethodListRInfo();
		methods.layoutFileId = R.layout.payment_main_landscape;
		methods.btnClose = R.id.btn_close; methods.btnSms = R.id.btn_sms; methods.btnWabCharging = R.id.btn_wap_charging; methods.btnCard = R.id.btn_card;
		methods.tvTitle = R.id.txt_title; methods.tvSmsItem = R.id.txt_sms_item; methods.tvWapchargingItem = R.id.txt_wap_charging_item;
		methods.tvCardItem = R.id.txt_card_item; methods.tvCaption = R.id.txt_caption;
		methods.strSmsItem = R.string.payment_sms_item; methods.strWapchargingItem = R.string.payment_wapcharging_item; methods.strCardItem = R.string.payment_card_item;
		EsCardListRInfo cards = new EsCardListRInfo();
		cards.layoutFileId = R.layout.payment_card_list_landscape;
		cards.btnClose = R.id.btn_close; cards.btnVina = R.id.btn_vina; cards.btnMobi = R.id.btn_mobi; cards.btnViettel = R.id.btn_viettel; cards.btnQplay = R.id.btn_qplay;
		cards.tvTitle = R.id.txt_title; cards.tvVinaItem = R.id.txt_vina_item; cards.tvMobiItem = R.id.txt_mobi_item; cards.tvViettelItem = R.id.txt_viettel_item;
		cards.tvQplayItem = R.id.txt_qplay_item; cards.tvCaption = R.id.txt_caption; cards.strDescription = R.string.payment_description_scratch;
		EsCardDetailRInfo detail = new EsCardDetailRInfo();
		detail.layoutFileId = R.layout.payment_card_landscape;
		detail.btnClose = R.id.btn_close; detail.btnClear = R.id.btn_clear; detail.btnTopup = R.id.btn_topup; detail.tvTitle = R.id.txt_title;
		detail.edtCode = R.id.edt_card_code; detail.edtSeri = R.id.edt_card_seri; detail.tvQplayDescription = R.id.txt_qplay_description; detail.tvMessage = R.id.txt_message;
		detail.strPaymentVina = R.string.payment_vina; detail.strPaymentMobi = R.string.payment_mobi; detail.strPaymentViettel = R.string.payment_viettel; detail.strPaymentQplay = R.string.payment_qplay;
		EsConfirmRInfo confirm = new EsConfirmRInfo();
		confirm.layoutFileId = R.layout.payment_confirm_landscape;
		confirm.btnClose = R.id.btn_close; confirm.btnOk = R.id.btn_ok; confirm.btnCancel = R.id.btn_cancel; confirm.tvTitle = R.id.txv_title; confirm.tvMessage = R.id.txv_message;

		core.init(activity);
		core.espayment.setContext(activity).setPaymentListener(listener).setRecognizeCode("calridor").setPaymentInfo(records);
		core.espayment.prepareMethodList(methods).prepareCardList(cards).prepareCardDetail(detail).prepareConfirm(confirm);
		core.espayment.prepareSMS();
		// The user and the slave id end the SMS text: with prefix ESNAP and code calridor the text
		// is "ESNAP1 calridor player1 7".
		core.espayment.setSmsContent(user, "game", null, slave);
		core.espayment.buildPaymentMethodList();
		core.espayment.onResume();
		return core.espayment;
	}

	static void click(int id) {
		// Clicks in the latest dialog, then runs the main looper so that posted work, such as the
		// next dialog or a listener call, is done before the test goes on.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void smsPurchaseGoesToTheSmsRecordsShortCodeAndIsPaidWhenSent() throws Exception {
		Activity activity = YoPaymentManagerTakeItAllTest.phone();
		// The scratch record has no number, prefix or money; the SMS record gives the short code
		// 6511, the prefix ESNAP and 5000.
		EsObject[] records = { record(EsPaymentFields.TYPE_SCRATCH, "", "", 0), record(EsPaymentFields.TYPE_SMS, "6511", "ESNAP", 5000) };
		prepare(activity, this, records, "player1", "7").showPaymentMethodList();
		click(R.id.btn_sms);
		click(R.id.btn_ok);

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("6511", sms.getDestinationAddress());
		assertEquals("ESNAP1 calridor player1 7", sms.getText());
		// Handing the text to SmsManager pays nothing yet.
		assertTrue(results.isEmpty());
		// Only the sent intent with RESULT_OK pays. It is recorded as type 1 with 5000 gold and
		// the short code.
		sms.getSentIntent().send(activity, Activity.RESULT_OK, null); // the carrier's SMS_SENT result
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("success 1 5000 6511"), results);
	}

	@Test
	public void cardGoesThroughEsScratchAdapterAndIsPaidOnceThenRefusedAsUsed() throws Exception {
		CardServices.registerCard("VT", "123456789012", "SE1234567", 20000);
		Activity activity = YoPaymentManagerTakeItAllTest.phone();
		IEsPaymentManager pay = prepare(activity, this, new EsObject[] { record(EsPaymentFields.TYPE_SMS, "6511", "ESNAP", 5000) }, "player1", "7");
		// The same card twice: the first top-up leaves no answer dialog, the second answers with
		// the used-card message.
		for (int i = 0; i < 2; i++) {
			pay.showPaymentMethodList();
			click(R.id.btn_card);
			click(R.id.btn_viettel);
			Dialog answer = PaymentDriver.topUp("123456789012", "SE1234567");
			if (i == 0)
				assertEquals(null, answer);
			else
				assertEquals("Thẻ đã được sử dụng!", ((TextView) answer.findViewById(R.id.txv_message)).getText().toString());
		}
		// Only the first top-up pays: type 2, 20000 gold and the card's serial.
		assertEquals(Arrays.asList("success 2 20000 SE1234567"), results);
	}

	@Test
	public void couponGoesThroughCouponClientAndIsPaid() throws Exception {
		CardServices.registerCoupon("ABC123", 10000);
		Activity activity = YoPaymentManagerTakeItAllTest.phone();
		prepare(activity, this, new EsObject[] { record(EsPaymentFields.TYPE_SMS, "6511", "ESNAP", 5000) }, "player1", "7").showPaymentMethodList();
		click(R.id.btn_card);
		click(R.id.btn_qplay);
		// A coupon has no serial, so an empty one is entered.
		assertEquals(null, PaymentDriver.topUp("ABC123", ""));
		assertEquals(1, results.size());
		// Type 3 with 10000 gold; the last field is not fixed, so only the start is checked.
		assertTrue(results.get(0), results.get(0).startsWith("success 3 10000 "));
	}

	@Test
	public void cardListShownWithoutListenersCloses() {
		prepare(YoPaymentManagerTakeItAllTest.phone(), this, new EsObject[] { record(EsPaymentFields.TYPE_SMS, "6511", "ESNAP", 5000) }, "player1", "7");
		((EsBasePaymentManager) core.espayment).mCardUI.showCardListDialog(null, null, "Thẻ cào", false);
		click(R.id.btn_close);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Without SEND_SMS the SMS goes to the messaging app; the SMS method can be chosen again. */
	@Test
	public void smsHandedToTheMessagingAppCanBeAskedAgain() {
		Activity activity = YoPaymentManagerTakeItAllTest.phone();
		// Without SEND_SMS, OK opens an sms: intent to the short code instead of sending.
		shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
		IEsPaymentManager pay = prepare(activity, this, new EsObject[] { record(EsPaymentFields.TYPE_SMS, "6511", "ESNAP", 5000) }, "player1", "7");
		// Twice, so the method list and the SMS choice must still work after the first hand-off.
		for (int i = 0; i < 2; i++) {
			pay.showPaymentMethodList();
			click(R.id.btn_sms);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			click(R.id.btn_ok);
			assertEquals("sms:6511", shadowOf(activity).getNextStartedActivity().getDataString());
		}
	}

	public void onPaymentSuccess(int type, String code, int money, String serial, int gold, String phone, String number, String content) {
		// Type 1 is the SMS purchase here, so its number is recorded; other types record the
		// serial.
		results.add("success " + type + " " + gold + " " + (type == 1 ? number : serial));
	}
	public void onPaymentFailure(int type, String code, int error, String serial, int gold, String phone, String number, String content) {
		results.add("failure " + type);
	}
	public void onPaymentDeny(int type, String code, int error, String serial, int gold, String phone, String number, String content) {
		results.add("deny " + type);
	}
}
