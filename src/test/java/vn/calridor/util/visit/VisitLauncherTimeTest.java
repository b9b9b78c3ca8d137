package vn.calridor.util.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.calridor.SdkTestRunner;
import vn.calridor.example.ExampleGameActivity;
import vn.calridor.util.sms.SmsLauncherTimeTest;

@RunWith(SdkTestRunner.class)
public class VisitLauncherTimeTest {

	@Before
	public void networkStatePermission() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
	}

	@Test
	public void freeTimeOpensTheGameThenAVisitToQplayDoes() throws Exception {
		VisitLauncherTime launcher = Robolectric.buildActivity(VisitLauncherTime.class).setup().get();
		assertEquals(ExampleGameActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		// The SMS test's helper works here because both launchers keep FIRST_INSTALL in the same
		// store.
		SmsLauncherTimeTest.moveClockForward("FIRST_INSTALL", 11);
		launcher = Robolectric.buildActivity(VisitLauncherTime.class).setup().get();
		assertNull(shadowOf(launcher).getNextStartedActivity());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Yes opens the visit page with the Qplay url as an extra.
		Intent visit = shadowOf(launcher).getNextStartedActivity();
		assertEquals(VisitQplayActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals("http://s.games.example?sid=1", visit.getStringExtra("vn.calridor.util.url"));
		// Coming back from the visit, even cancelled, opens the game and finishes the launcher.
		shadowOf(launcher).receiveResult(visit, Activity.RESULT_CANCELED, null);
		assertEquals(ExampleGameActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void paymentScriptVisitAsksOnceTheFreeTimeIsOver() throws Exception {
		Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// During free time the check passes and shows no question.
		assertTrue(new PaymentScriptVisit(game).doVisitForPayment());
		assertNull(ShadowDialog.getLatestDialog());

		SmsLauncherTimeTest.moveClockForward("FIRST_INSTALL", 11);
		// Once free time is over, the check fails and shows the question.
		assertFalse(new PaymentScriptVisit(game).doVisitForPayment());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://s.games.example?sid=1", shadowOf(game).getNextStartedActivity().getStringExtra("vn.calridor.util.url"));
		// After the visit, the check passes again.
		assertTrue(new PaymentScriptVisit(game).doVisitForPayment());
		// This is 1441 days in minutes: 1441 × 24 × 60 = 2 075 040.
		SmsLauncherTimeTest.moveClockForward("FIRST_LAST_BUY", 1441L * 24 * 60);
		assertFalse(new PaymentScriptVisit(game).doVisitForPayment());
	}
}
