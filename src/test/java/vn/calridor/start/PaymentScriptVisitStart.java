package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.calridor.SdkTestRunner;
import vn.calridor.example.ExampleGameActivity;
import vn.calridor.util.sms.SmsLauncherTimeTest;
import vn.calridor.util.visit.PaymentScriptVisit;

/** Start: a game's visit gate (PaymentScriptVisit) at install, then -Dstart.minutes later; its question answered -Dstart.answer (yes or no). */
@RunWith(SdkTestRunner.class)
public class PaymentScriptVisitStart {

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE); // granted at install
		Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// First visit right at install, before any time has passed.
		System.out.println("At install, the game may go on: " + new PaymentScriptVisit(game).doVisitForPayment());
		// Shifts the install time by -Dstart.minutes, default 11, so the next visit sees that much
		// time gone.
		SmsLauncherTimeTest.moveClockForward("FIRST_INSTALL", Long.parseLong(System.getProperty("start.minutes", "11")));
		boolean allowed = new PaymentScriptVisit(game).doVisitForPayment();
		System.out.println(System.getProperty("start.minutes", "11") + " minutes later, the game may go on: " + allowed);
		// When allowed, no question is asked and there is nothing to answer.
		if (allowed)
			return;
		System.out.println("Asks \"" + SmsLauncherTimeTest.dialogMessage() + "\"");
		// Any answer other than "yes" counts as no.
		boolean yes = "yes".equals(System.getProperty("start.answer", "yes"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent visit = shadowOf(game).getNextStartedActivity();
		System.out.println(yes ? "Yes: opens " + visit.getComponent().getClassName() + " on " + visit.getStringExtra("vn.calridor.util.url")
				+ "; " + ShadowToast.getTextOfLatestToast() : "No: the dialog closes");
		// A third visit shows whether the answer given is kept for later visits.
		System.out.println("Asked again, the game may go on: " + new PaymentScriptVisit(game).doVisitForPayment());
	}
}
