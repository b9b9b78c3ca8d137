package vn.calridor.example;

import android.app.Activity;
import android.os.Bundle;

import vn.calridor.lib.Payment;

/**
 * Stands for Unity's player activity in a game built with the plug-in: it initialises the plug-in as the game's
 * first script does, and script(...) makes the calls a Unity script makes (AndroidJavaClass("vn.calridor.lib.Payment")
 * .CallStatic(name, activity, ...)). The plug-in answers through UnityPlayer.UnitySendMessage.
 */
public class UnityPlayerActivity extends Activity {
	public static final String GAME_NAME = "Calridor Example";
	public static final String FACEBOOK_APP_ID = "1234567890";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In onCreate, as a Unity game's first script would do it, so every later script(...) call
		// finds the plug-in initialised.
		Payment.init(getPackageName(), GAME_NAME, FACEBOOK_APP_ID, "1", "");
	}

	/** One script call: showPayment, postScoreToFacebook (arg the score), showToast, logInfo, logError (arg the text), openDownloadLink, loadSmallAd, loadLargeAd, loadFullScreenAd or closeAd. */
	public void script(String call, String arg) {
		// An unknown name throws, so a mistyped call fails the test instead of doing nothing.
		// postScoreToFacebook parses arg as an int, so it must hold digits only.
		if (call.equals("showPayment"))
			Payment.showPayment(this);
		else if (call.equals("postScoreToFacebook"))
			Payment.postScoreToFacebook(this, Integer.parseInt(arg));
		else if (call.equals("showToast"))
			Payment.showToast(this, arg);
		else if (call.equals("logInfo"))
			Payment.logInfo(this, "Unity", arg);
		else if (call.equals("logError"))
			Payment.logError(this, "Unity", arg);
		else if (call.equals("openDownloadLink"))
			Payment.openDownloadLink(this);
		else if (call.equals("loadSmallAd"))
			Payment.loadSmallAd(this, Payment.PAYMENT_ALIGN_CENTER_HORIZONTAL, Payment.PAYMENT_ALIGN_BOTTOM);
		else if (call.equals("loadLargeAd"))
			Payment.loadLargeAd(this, Payment.PAYMENT_ALIGN_CENTER_HORIZONTAL, Payment.PAYMENT_ALIGN_CENTER_VERTICAL);
		else if (call.equals("loadFullScreenAd"))
			Payment.loadFullScreenAd(this, Payment.PAYMENT_ALIGN_LEFT, Payment.PAYMENT_ALIGN_TOP);
		else if (call.equals("closeAd"))
			Payment.closeAd(this);
		else
			throw new IllegalArgumentException("No such plug-in call: " + call);
	}
}
