package vn.calridor.util.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.calridor.SdkTestRunner;
import vn.calridor.example.ExampleGameActivity;
import vn.calridor.util.security.CalridorPreferenceManager;

@RunWith(SdkTestRunner.class)
public class SmsLauncherTimeTest {
	private static final Context app = RuntimeEnvironment.getApplication();

	/** Moves the clock forward by the minutes for the launchers' time kept under the key (the store is the manifest's Preference). */
	public static void moveClockForward(String key, long minutes) throws Exception {
		// This must open the same store the launchers read, or the change is never seen.
		CalridorPreferenceManager prefs = new CalridorPreferenceManager(app, "calridor_example", "BUY", 1);
		// Times are stored as millisecond strings, so moving one back is the same as moving the
		// clock forward. For example, 11 minutes is 660 000 ms. A key with no value makes
		// parseLong throw.
		prefs.saveValue(key, "" + (Long.parseLong(prefs.getStringValue(key, null)) - minutes * 60000));
	}

	/** Starts the launcher; the activity it opened (null if none). */
	static Intent launch(Class<? extends Activity> launcher) {
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		// The idle runs what the launcher posted while starting, so a started activity can be
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void freeTimeOpensTheGameThenTheSmsPurchaseDoes() throws Exception {
		assertEquals(ExampleGameActivity.class.getName(), launch(SmsLauncherTime.class).getComponent().getClassName());
		// The first start also starts this service.
		assertEquals("vn.alvirix.util.ads.notifications.AlvirixService",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// 11 minutes past install moves beyond the free time.
		moveClockForward("FIRST_INSTALL", 11);
		SmsLauncherTime launcher = Robolectric.buildActivity(SmsLauncherTime.class).setup().get();
		// Nothing is started: the launcher waits on the purchase question.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertEquals("Đã hết thời gian chơi thử. Bạn muốn mua game không? Giá 15.000 đồng!", dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		SmsManager sms = SmsManager.getDefault();
		assertEquals("6711", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("ADN1 calridor", shadowOf(sms).getLastSentTextMessageParams().getText());
		// The SMS is reported as sent through its sent PendingIntent. Only after that does the
		// game open and the launcher finish.
		shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(launcher, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ExampleGameActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		// bought: the game opens for CheckDaySecond (1440) minutes, then the question comes again, and No opens the download link
		assertEquals(ExampleGameActivity.class.getName(), launch(SmsLauncherTime.class).getComponent().getClassName());
		// 1441 is one minute past the 1440 of CheckDaySecond, so the bought time is over.
		moveClockForward("FIRST_LAST_BUY", 1441);
		launcher = Robolectric.buildActivity(SmsLauncherTime.class).setup().get();
		assertEquals("Đã hết hạn chơi game. Bạn muốn gia hạn không? Giá 15.000 đồng!", dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://link.games.example/game/0/download/25/Link-tong-hop-game-tren-google-play.html", download.getDataString());
	}
}
