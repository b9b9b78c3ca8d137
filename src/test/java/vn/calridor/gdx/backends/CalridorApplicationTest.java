package vn.calridor.gdx.backends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.example.ExampleGdxGame;

/** CalridorApplication as the example libGDX game extends it. */
@RunWith(SdkTestRunner.class)
public class CalridorApplicationTest implements OnPaymentListener, OnHighscoreListener {
	@Rule
	public final WebServerRule web = new WebServerRule();

	final List<String> events = new ArrayList<String>();

	static ExampleGdxGame start() { // a SIM on a carrier, SEND_SMS granted: the payment is on
		Application app = RuntimeEnvironment.getApplication();
		// The operator and the permissions are set before the activity is built, so its setup
		// already sees them.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45202");
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_NETWORK_STATE);
		return Robolectric.buildActivity(ExampleGdxGame.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theGameThreadsPaymentRequestEndsInItsListener() throws Exception {
		ExampleGdxGame game = start();
		game.setPaymentListener(this);
		// Asked as from the game; idle() runs what the request posts to the main thread, the
		// confirm dialog among it.
		game.onRequestPayment();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// RESULT_OK on the sent intent completes the payment; the example's SMS purchase is worth
		// 15000.
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(game, Activity.RESULT_OK, null);
		idle();
		assertEquals("[paid PAYMENT_TYPE_SMS 15000]", events.toString());
	}

	@Test
	public void aMissingConfigCallIsRefused() {
		try {
			// setup() runs onConfig. NoShareGame makes no configShareComponent call, so building
			// must throw a CalridorException that names it.
			Robolectric.buildActivity(NoShareGame.class).setup();
			fail();
		} catch (CalridorException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("configShareComponent"));
		}
	}

	/**
	 * Makes no config call but configPrepareSMS, and has payment off.
	 */
	public static class NoShareGame extends ExampleGdxGame {
		@Override
		public void onConfig() {
			configPrepareSMS(vn.calridor.R.string.buy_game_text_1);
		}

		@Override
		public boolean hasPayment() {
			return false;
		}
	}

	@Test
	public void preferencesAreKeptThroughOnLoadPreferences() {
		// Each start() builds a new activity. Values flushed by one are read by the next. The
		// remove below is not flushed, yet the next load no longer finds level.
		Preferences preferences = start().onLoadPreferences();
		preferences.putInteger("level", 7).putString("hero", "Calridor").flush();
		Preferences again = start().onLoadPreferences();
		assertEquals(7, again.getInteger("level"));
		assertEquals("Calridor", again.getString("hero"));
		again.remove("level");
		assertEquals(-1, start().onLoadPreferences().getInteger("level", -1));
	}

	@Test
	public void aHighScoreIsPostedThroughPostHighScoreBySms() throws Exception {
		ExampleGdxGame game = start();
		game.setHighscoreListener(this);
		game.postHighScore(1500);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent().send(game, Activity.RESULT_OK, null);
		idle();
		// A second dialog, reporting the score saved, must be accepted before the listener is
		// told.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "saved"
		idle();
		assertEquals("[score sent TYPE_SMS]", events.toString());
	}

	public void onPaymentSuccess(PaymentType type, int amount) {
		events.add("paid " + type + " " + amount);
	}

	public void onPaymentFailure(PaymentType type, int amount) {
		events.add("failed " + type + " " + amount);
	}

	public void onPaymentDeny(PaymentType type, int amount) {
		events.add("denied " + type + " " + amount);
	}

	public void onLogoutSuccess() {
		events.add("logout");
	}

	public void onSendScoreSuccess(HighscoreType type) {
		events.add("score sent " + type);
	}

	public void onSendScoreFailure(HighscoreType type) {
		events.add("score failed " + type);
	}

	public void onSendScoreDeny(HighscoreType type) {
		events.add("score denied " + type);
	}

	/**
	 * Always true, so the game never holds a score back.
	 */
	public boolean onValidBeforeSendScore(HighscoreType type) {
		return true;
	}
}
