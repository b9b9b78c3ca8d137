package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.telephony.SmsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.example.ExampleGdxGame;
import vn.calridor.gdx.backends.HighscoreType;
import vn.calridor.gdx.backends.OnHighscoreListener;
import vn.calridor.gdx.backends.OnPaymentListener;
import vn.calridor.gdx.backends.PaymentType;

/**
 * Start: the example libGDX game (a CalridorApplication) started; its game thread asks for the payment, which the
 * player accepts (or refuses, -Dstart.cancel=true), then posts a high score (-Dstart.score), which goes by SMS. No SMS_SENT result arrives here, so nothing is paid
 * or sent. Prints what the dialogs
 * show and what reaches the game's OnPaymentListener.
 */
@RunWith(SdkTestRunner.class)
public class GdxGameStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication(); // a SIM on a carrier
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45202");
		// Granted before the activity is built, so they are in place from the game's start.
		shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_NETWORK_STATE);
		ExampleGdxGame game = Robolectric.buildActivity(ExampleGdxGame.class).setup().get();
		game.setPaymentListener(new OnPaymentListener() {
			public void onPaymentSuccess(PaymentType type, int amount) { System.out.println("Game: paid " + type + " " + amount); }
			public void onPaymentFailure(PaymentType type, int amount) { System.out.println("Game: failed " + type + " " + amount); }
			public void onPaymentDeny(PaymentType type, int amount) { System.out.println("Game: denied " + type + " " + amount); }
		});
		// The request comes as from the game thread; the idle lets the posted dialog appear.
		game.onRequestPayment();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("The game asked for the payment; shown: " + shadowOf(question).getTitle() + " " + shadowOf(question).getMessage());
		// Boolean.getBoolean is true only for the text "true"; anything else accepts the payment.
		if (Boolean.getBoolean("start.cancel")) {
			question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		} else {
			question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// No sent result is fired for this SMS, so the payment listener hears nothing.
			ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			System.out.println("SMS handed to the SmsManager: to " + sms.getDestinationAddress() + ": " + sms.getText());
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Set before postHighScore so the score callbacks have somewhere to go.
		game.setHighscoreListener(new OnHighscoreListener() {
			public void onLogoutSuccess() { System.out.println("Game: logged out"); }
			public void onSendScoreSuccess(HighscoreType type) { System.out.println("Game: score sent " + type); }
			public void onSendScoreFailure(HighscoreType type) { System.out.println("Game: score not sent " + type); }
			public void onSendScoreDeny(HighscoreType type) { System.out.println("Game: score send cancelled " + type); }
			public boolean onValidBeforeSendScore(HighscoreType type) { return true; }
		});
		// Kept to tell whether postHighScore opened a new dialog; the latest dialog stays the same
		// when none opens.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		game.postHighScore(Long.getLong("start.score", 1200));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
		// Same instance means nothing new was shown.
		if (score == before) {
			System.out.println("The game posted a high score; nothing is asked (a score of 0 or less, or an SMS still waiting for its result)");
			return;
		}
		System.out.println("The game posted a high score; shown: " + shadowOf(score).getMessage());
		score.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		System.out.println("SMS handed to the SmsManager: to " + sms.getDestinationAddress() + ": " + sms.getText());
	}
}
