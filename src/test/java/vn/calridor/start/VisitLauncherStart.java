package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.calridor.SdkTestRunner;
import vn.calridor.util.sms.SmsLauncherTimeTest;
import vn.calridor.util.visit.VisitLauncherTime;

/** Start: VisitLauncherTime at install, then -Dstart.minutes later; its question answered -Dstart.answer (yes or no). */
@RunWith(SdkTestRunner.class)
public class VisitLauncherStart {

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE); // granted at install
		System.out.println("At install: " + SmsLauncherStart.opened(Robolectric.buildActivity(VisitLauncherTime.class).setup().get()));
		// The same clock helper and FIRST_INSTALL key as the SMS launcher, moved by
		// -Dstart.minutes (default 11).
		SmsLauncherTimeTest.moveClockForward("FIRST_INSTALL", Long.parseLong(System.getProperty("start.minutes", "11")));
		VisitLauncherTime launcher = Robolectric.buildActivity(VisitLauncherTime.class).setup().get();
		System.out.println(System.getProperty("start.minutes", "11") + " minutes later: " + SmsLauncherStart.opened(launcher));
		// A finishing launcher asked nothing, so there is no question to answer.
		if (launcher.isFinishing())
			return;
		boolean yes = "yes".equals(System.getProperty("start.answer", "yes"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		if (yes) {
			// Yes opens the visit page activity, with its URL in the "vn.calridor.util.url" extra.
			Intent visit = shadowOf(launcher).getNextStartedActivity();
			System.out.println("Yes: opens " + visit.getComponent().getClassName() + " on " + visit.getStringExtra("vn.calridor.util.url"));
			// Stands in for coming back from the page with RESULT_OK.
			shadowOf(launcher).receiveResult(visit, Activity.RESULT_OK, null);
			System.out.println("Back from the page: " + SmsLauncherStart.opened(launcher));
		} else
			System.out.println("No: " + SmsLauncherStart.opened(launcher));
		// A fresh launch shows what the earlier answer left stored.
		System.out.println("Launched again: " + SmsLauncherStart.opened(Robolectric.buildActivity(VisitLauncherTime.class).setup().get()));
	}
}
