package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;
import static vn.calridor.util.payment.PaymentDriver.click;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.example.UnityPlayerActivity;
import vn.calridor.util.payment.PaymentDriver;

/**
 * Start: the Unity plug-in in the example UnityPlayerActivity (Payment.init), then the Unity script's call
 * -Dstart.call (showPayment, postScoreToFacebook, showToast, logInfo, logError, openDownloadLink, loadSmallAd,
 * loadLargeAd, loadFullScreenAd) with -Dstart.arg. For showPayment, the card -Dstart.method (vina, mobi, viettel, qplay)
 * is chosen (close: the list closed) and -Dstart.code and -Dstart.serial typed in (cards are unpaid here). Prints the dialogs, the logs, the
 * toast, the activity opened and what UnitySendMessage received.
 */
@RunWith(SdkTestRunner.class)
public class UnityStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		String call = System.getProperty("start.call", "showPayment");
		new PaymentDriver(); // the device: a SIM on a carrier, a network and the permissions
		// messages is static and outlives earlier runs; cleared so only this run's
		// UnitySendMessage calls print.
		UnityPlayer.messages.clear();
		UnityPlayerActivity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// Cleared after setup, so only logs from the script call onward are printed.
		ShadowLog.clear();
		unity.script(call, System.getProperty("start.arg", "1200"));
		// "close" is not a card: the method list is shown and closed.
		if (call.equals("showPayment") && System.getProperty("start.method", "vina").equals("close")) {
			PaymentStart.show("Method list");
			click(R.id.btn_close);
		} else if (call.equals("showPayment")) {
			PaymentStart.show("Method list");
			click(R.id.btn_card);
			PaymentStart.show("Card list");
			click(PaymentStart.getIdOf("btn_" + System.getProperty("start.method", "vina")));
			PaymentStart.show("Card detail");
			Dialog answer = PaymentDriver.topUp(System.getProperty("start.code", "123456789012"), System.getProperty("start.serial", "SE1234567"));
			if (answer != null)
				PaymentStart.show("Result");
		}
		// Only load calls wait, up to 200 rounds of 25 ms (about 5 s), for an "Alvirix AdView"
		// log.
		for (int i = 0; i < 200 && call.startsWith("load") && ShadowLog.getLogsForTag("Alvirix AdView").isEmpty(); i++) {
			Thread.sleep(25); // the ad loads on a worker thread
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last idle so toasts and messages posted by the call have run before printing.
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			if (log.tag.equals("Unity") || log.tag.equals("Alvirix AdView"))
				System.out.println("Log " + log.tag + ": " + log.msg);
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		Intent opened = shadowOf(unity).getNextStartedActivity();
		if (opened != null)
			System.out.println("Opened: " + opened.getAction() + " " + opened.getDataString());
		System.out.println("UnitySendMessage received: " + UnityPlayer.messages);
	}
}
