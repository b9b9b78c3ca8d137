package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.start.PaymentStart.show;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.util.core;
import vn.calridor.util.httpclient.CustomHttpClient;
import vn.calridor.util.payment.PaymentDriver;

/**
 * Start: core's payment method list shown from an activity with WAP charging prepared (-Dstart.value, 0 for the
 * manifest's value) on a SIM of the carrier -Dstart.network (MCC+MNC: 45202 Vinaphone, 45201 Mobifone, 45204 Viettel),
 * and its WAP button tapped. Prints the URL that WapChargingDialog loads and the page served there, then makes the
 * page's report to the PaymentWebInterface bridge (Robolectric runs no script) and prints what reaches the game's
 * listener. Charges are unpaid here (only a test's own call marks one paid), so the page denies.
 */
@RunWith(SdkTestRunner.class)
public class WapChargingStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		PaymentDriver pay = new PaymentDriver();
		// Set before WAP charging is prepared, so the carrier comes from this MCC+MNC, e.g. 45202.
		shadowOf((TelephonyManager) pay.activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimOperator(System.getProperty("start.network", "45202"));
		// A value of 0 takes the manifest's value.
		core.payment.prepareWapCharging(pay.activity.getString(R.string.buy_game_text_wap), Integer.parseInt(System.getProperty("start.value", "0")), null, 0);
		// Rebuilt after preparing so the list includes the WAP button.
		core.payment.buildPaymentMethodList();
		core.payment.showPaymentMethodList();
		show("Method list");
		PaymentDriver.click(R.id.btn_wap_charging);
		WebView page = PaymentDriver.wapPage(pay.activity);
		// With no WAP page, whatever dialog is showing is printed instead.
		if (page == null) {
			show("No WAP page; shown");
		} else {
			String url = shadowOf(page).getLastLoadedUrl();
			System.out.println("WapChargingDialog loaded: " + url);
			System.out.println("Page: " + new CustomHttpClient(url).request(CustomHttpClient.RequestMethod.GET));
			// Stands in for the page's script calling the PaymentWebInterface bridge, since
			// Robolectric runs no script.
			PaymentDriver.report(page);
		}
		System.out.println("Listener: " + pay.results);
	}
}
