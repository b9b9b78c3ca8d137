package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import vn.calridor.SdkTestRunner;
import vn.calridor.util.sms.SmsLauncherTime;
import vn.calridor.util.sms.SmsLauncherTimeTest;

/**
 * Start: SmsLauncherTime at install, then -Dstart.minutes later; its question answered -Dstart.answer (yes or no), and
 * the carrier's result of the SMS -Dstart.sms (sent or failed).
 */
@RunWith(SdkTestRunner.class)
public class SmsLauncherStart {

	@Test
	public void start() throws Exception {
		// The first launch right at install, before any time has passed.
		System.out.println("At install: " + opened(Robolectric.buildActivity(SmsLauncherTime.class).setup().get()));
		// Moves the clock by -Dstart.minutes (default 11) from the stored FIRST_INSTALL time.
		SmsLauncherTimeTest.moveClockForward("FIRST_INSTALL", Long.parseLong(System.getProperty("start.minutes", "11")));
		SmsLauncherTime launcher = Robolectric.buildActivity(SmsLauncherTime.class).setup().get();
		System.out.println(System.getProperty("start.minutes", "11") + " minutes later: " + opened(launcher));
		// A finishing launcher asked nothing, so there is no question to answer.
		if (launcher.isFinishing())
			return;
		boolean yes = "yes".equals(System.getProperty("start.answer", "yes"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work the button click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		if (yes) {
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			System.out.println("Yes: SMS \"" + sms.getText() + "\" to " + sms.getDestinationAddress() + ", " + System.getProperty("start.sms", "sent"));
			// Stands in for the carrier: the sent PendingIntent is fired with RESULT_OK or a
			// generic failure, then idled so its receiver runs.
			sms.getSentIntent().send(launcher, "sent".equals(System.getProperty("start.sms", "sent")) ? Activity.RESULT_OK : SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println((yes ? "Then: " : "No: ") + opened(launcher));
		// A fresh launch shows what the earlier answer left stored.
		System.out.println("Launched again: " + opened(Robolectric.buildActivity(SmsLauncherTime.class).setup().get()));
	}

	/** What the launcher opened or shows. */
	static String opened(Activity launcher) {
		// A started activity wins: explicit intents print their class, implicit ones their data;
		// otherwise the launcher either closes or still asks.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		if (next != null)
			return "opens " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString());
		return launcher.isFinishing() ? "closes" : "asks \"" + SmsLauncherTimeTest.dialogMessage() + "\"";
	}
}
