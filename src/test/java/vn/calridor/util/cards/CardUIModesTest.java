package vn.calridor.util.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.util.payment.dialogs.ConfirmDialog;

/**
 * The merged CardUI answers a card service in the dialogs of the mode its caller built:
 * PaymentManagerTakeItAll's radio dialog (AlertDialogs) or the 003 PaymentManager's card list (ConfirmDialog).
 * The radio dialog's own layout is the game's; none ships, so the answers are given as RestClient gives them.
 */
@RunWith(SdkTestRunner.class)
public class CardUIModesTest {

	@Test
	public void eachModeShowsTheRefusalInItsOwnDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This constructor gives the radio mode, which answers in AlertDialogs. The one taking
		// only the code gives the list mode.
		CardUI radio = new CardUI(activity, 0, null, "ADN1");
		// Codes 5 here and 6 below each map to their own refusal text.
		radio.onScratchFailure(null, 0, 5, null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Thẻ không tồn tại hoặc đã được sử dụng!", shadowOf(alert).getMessage().toString());

		CardUI list = new CardUI(activity, "ADN1");
		list.setCardDetailDialogId(R.layout.payment_card_landscape, R.id.btn_close, R.id.btn_clear, R.id.btn_topup,
				R.id.txt_title, R.id.edt_card_code, R.id.edt_card_seri, R.id.txt_qplay_description, R.id.txt_message,
				R.string.payment_vina, R.string.payment_mobi, R.string.payment_viettel, R.string.payment_qplay);
		list.prepareConfirmDialog(R.layout.payment_confirm_landscape, R.id.btn_close, R.id.btn_ok,
				R.id.btn_cancel, R.id.txv_title, R.id.txv_message);
		list.onCouponFailure(null, 0, 6, null);
		// The list mode answers in its ConfirmDialog, with the text in the prepared message view.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		assertEquals("Thẻ đã được sử dụng!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txv_message)).getText().toString());
		// The list mode's refusal raised no new AlertDialog; the latest one is still the radio
		// mode's.
		assertEquals(alert, ShadowAlertDialog.getLatestAlertDialog());
	}
}
