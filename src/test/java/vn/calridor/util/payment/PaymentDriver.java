package vn.calridor.util.payment;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.calridor.R;
import vn.calridor.util.cards.CardUI;
import vn.calridor.util.core;
import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.payment.dialogs.CardDetailDialog;
import vn.calridor.util.wapcharging.webview.WapChargingWebView;

/** Test helper: the payment set up through core as a game does it, and the dialogs driven as a player would. */
public class PaymentDriver implements IPaymentListener {
	/** What reached the game's listener, as "success|deny|failure type value". */
	public final List<String> results = new ArrayList<String>();
	public final Activity activity;

	/** core.init and the 003 payment prepared on an activity, with a SIM on a carrier (Vinaphone), a network, SEND_SMS and ACCESS_NETWORK_STATE granted. */
	public PaymentDriver() {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The same operator code is set for the network and the SIM, and the SIM is marked ready.
		shadowOf(phone).setNetworkOperatorName("Vinaphone");
		shadowOf(phone).setNetworkOperator("45202");
		shadowOf(phone).setSimOperator("45202");
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_NETWORK_STATE);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		try { // as in a new process, CardUI's count of wrong cards starts at 0
			// The count is static, so it outlives a test within the same JVM. Without this reset,
			// the lock test would depend on test order.
			Field wrongTimes = CardUI.class.getDeclaredField("sintWrongTimes");
			wrongTimes.setAccessible(true);
			wrongTimes.setInt(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}

		// core.payment is used only after core.init.
		core.init(activity);
		core.payment.setContext(activity).setPaymentListener(this).setRecognizeCode("calridor");
		core.payment.prepareMethodList(R.layout.payment_main_landscape, R.id.btn_close, R.id.btn_sms,
				R.id.btn_wap_charging, R.id.btn_card, R.id.txt_title, R.id.txt_sms_item, R.id.txt_wap_charging_item,
				R.id.txt_card_item, R.id.txt_caption, R.string.payment_sms_item, R.string.payment_wapcharging_item,
				R.string.payment_card_item);
		core.payment.prepareCardList(R.layout.payment_card_list_landscape, R.id.btn_close, R.id.btn_vina,
				R.id.btn_mobi, R.id.btn_viettel, R.id.btn_qplay, R.id.txt_title, R.id.txt_vina_item, R.id.txt_mobi_item,
				R.id.txt_viettel_item, R.id.txt_qplay_item, R.id.txt_caption,
				activity.getString(R.string.payment_description_scratch), activity.getString(R.string.payment_description_qplay));
		core.payment.prepareCardDetailDialog(R.layout.payment_card_landscape, R.id.btn_close, R.id.btn_clear,
				R.id.btn_topup, R.id.txt_title, R.id.edt_card_code, R.id.edt_card_seri, R.id.txt_qplay_description,
				R.id.txt_message, R.string.payment_vina, R.string.payment_mobi, R.string.payment_viettel, R.string.payment_qplay);
		core.payment.prepareConfirmDialog(R.layout.payment_confirm_landscape, R.id.btn_close, R.id.btn_ok,
				R.id.btn_cancel, R.id.txv_title, R.id.txv_message);
		core.payment.prepareSMS(activity.getString(R.string.payment_sms_confirm_message));
		// Built and resumed last, after every dialog is prepared, as a game does it.
		core.payment.buildPaymentMethodList();
		core.payment.onResume();
	}

	/**
	 * The latest dialog shown. It may already be dismissed.
	 */
	public static Dialog shown() {
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a view of the dialog on top and runs what the click posted. */
	public static void click(int id) {
		shown().findViewById(id).performClick();
		// Without idling, what the click posted, such as the next dialog, would not have run yet.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Types a card's code and serial into the card detail dialog and tops up; returns the dialog that answers
	 * (a refusal), or null when none is showing (the card was accepted and went to the listener).
	 */
	public static Dialog topUp(String code, String serial) throws InterruptedException {
		// The last CardDetailDialog shown. With none, the lines below throw NullPointerException.
		Dialog detail = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof CardDetailDialog)
				detail = dialog;
		((EditText) detail.findViewById(R.id.edt_card_code)).setText(code);
		((EditText) detail.findViewById(R.id.edt_card_seri)).setText(serial);
		detail.findViewById(R.id.btn_topup).performClick();
		// Waits while a progress dialog is latest and showing, for up to 500 × 20 ms.
		for (int i = 0; i < 500 && shown() instanceof ProgressDialog && shown().isShowing(); i++) {
			Thread.sleep(20); // the card service answers on a worker thread, then on the main looper
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A latest dialog that is no longer showing means no refusal came.
		return shown().isShowing() ? shown() : null;
	}

	/** The page that WapChargingDialog loaded over the activity, once the phone number lookup has answered. */
	public static WebView wapPage(Activity activity) throws InterruptedException {
		// Up to 500 tries, 20 ms apart. Returns null if no page loaded in that time.
		for (int i = 0; i < 500; i++) {
			WebView page = find(activity.getWindow().getDecorView(), WapChargingWebView.class);
			if (page != null && shadowOf(page).getLastLoadedUrl() != null)
				return page;
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return null;
	}

	/** What the page's script does (Robolectric runs none): the page fetched, and its call to the bridge made. */
	public static void report(WebView page) throws Exception {
		String html = new CustomHttpClient(shadowOf(page).getLastLoadedUrl()).request(CustomHttpClient.RequestMethod.GET);
		// Takes the first call of the form PaymentWebInterface.name(args) in the page.
		Matcher call = Pattern.compile("PaymentWebInterface\\.(\\w+)\\(([^)]*)\\)").matcher(html);
		// If the page has no such call, group() below throws IllegalStateException.
		call.find();
		List<Object> args = new ArrayList<Object>();
		// Each argument in order: 'abc' becomes a String, 42 an Integer. Commas and spaces between
		// them are skipped.
		for (Matcher arg = Pattern.compile("'([^']*)'|(\\d+)").matcher(call.group(2)); arg.find(); )
			args.add(arg.group(1) != null ? arg.group(1) : (Object) Integer.valueOf(arg.group(2)));
		Object bridge = shadowOf(page).getJavascriptInterface("PaymentWebInterface");
		// Every public method with that name is invoked. An argument list that doesn't fit throws
		// IllegalArgumentException.
		for (Method method : bridge.getClass().getMethods())
			if (method.getName().equals(call.group(1)))
				method.invoke(bridge, args.toArray());
		// Runs what the bridge posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The first view of the type, depth first; null when there is none.
	 */
	static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The visible texts of a dialog, in layout order, separated by " | ". */
	public static String texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	/** The visible texts under a view, in layout order, separated by " | ". */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		texts(view, out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		// A view that is not visible hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped, so no separator is doubled.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	public void onPaymentSuccess(int type, String name, int intType, String error, int quantity, String transaction, String product, String extra) {
		// Only the type and quantity are recorded; the tests compare these strings.
		results.add("success " + type + " " + quantity);
	}

	public void onPaymentFailure(int type, String name, int intType, String error, int quantity, String transaction, String product, String extra) {
		results.add("failure " + type + " " + quantity);
	}

	public void onPaymentDeny(int type, String name, int intType, String error, int quantity, String transaction, String product, String extra) {
		results.add("deny " + type + " " + quantity);
	}
}
