package vn.calridor.util.yocity.payment.scratch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.util.yocity.payment.YoPaymentInfo;

@RunWith(SdkTestRunner.class)
public class YoScratchUITest implements IYoScratchEvent {
	private final List<String> verified = new ArrayList<String>();
	/**
	 * Set once the scratch dialog is shown; enter() and the final click both act on it.
	 */
	private AlertDialog dialog;

	/** Types the card and presses Nạp thẻ; returns the refusal shown, or null when none was. */
	private String enter(String code, String serial) {
		((EditText) dialog.findViewById(R.id.edt_card_code)).setText(code);
		((EditText) dialog.findViewById(R.id.edt_card_seri)).setText(serial);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// A refusal opens a new alert dialog. If the latest dialog is still the scratch dialog,
		// nothing was refused.
		return shown == dialog ? null : shadowOf(shown).getMessage().toString();
	}

	@Test
	public void onlyAWellFormedCardOfAListedOperatorGoesToTheGame() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		YoScratchUI ui = new YoScratchUI(activity, R.layout.yocity_scratch, null, "YO NAP101 yobuyer 7");
		ui.setViewID(R.id.edt_card_code, R.id.rd_vina, R.id.rd_mobi, R.id.rd_viettel, R.id.tbr_card_seri, R.id.edt_card_seri, R.id.txt_message);
		ui.createScratchDialog();
		ui.showProvider(YoPaymentInfo.KIND_PAYMENT_VIETTEL);
		ui.showScratchDialog(this, "Nạp thẻ");
		dialog = ShadowAlertDialog.getLatestAlertDialog();

		// The checks run in this order: code length (12 to 14 digits, and "12345" has 5), digits
		// only, serial of at least 9 characters, then the operator. Each call fixes only the
		// earlier fault, so it reaches the next check.
		assertEquals("Mã số thẻ cào phải dài 12 đến 14 chữ số!", enter("12345", "SE1234567"));
		assertEquals("Mã số thẻ cào phải là chữ số!", enter("12345678901A", "SE1234567"));
		assertEquals("Số seri phải có ít nhất 9 ký tự!", enter("123456789012", "SE12"));
		// A well-formed card is still refused while no operator is checked.
		assertEquals("Bạn phải chọn loại thẻ cào: Vina / Mobi / Viettel!", enter("123456789012", "SE1234567"));
		// showProvider(KIND_PAYMENT_VIETTEL) leaves the Vina choice hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.rd_vina).getVisibility());
		((RadioButton) dialog.findViewById(R.id.rd_viettel)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Only the accepted card reaches onScratchVerifySuccess, with provider 3 and the code and
		// serial typed last. The four refused attempts add nothing.
		assertEquals(Arrays.asList("3 123456789012 SE1234567"), verified);
	}

	public void onScratchVerifySuccess(int provider, String code, String serial, int type, String value) {
		verified.add(provider + " " + code + " " + serial);
	}
	/**
	 * These callbacks record nothing, so one firing shows only as a missing entry in verified.
	 */
	public void onScratchVerifyFailure(int provider, String code, String serial, int type, String value) {}
	public void onScratchNeural(int provider, String code, String serial, int type, String value) {}
	public void onScratchDeny(int provider, String code, String serial, int type, String value) {}
}
