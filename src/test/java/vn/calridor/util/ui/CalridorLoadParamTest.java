package vn.calridor.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import vn.calridor.R;
import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.example.ExampleGameActivity;
import vn.calridor.stubs.ConfigService;
import vn.calridor.stubs.WebServer;
import vn.calridor.util.core;
import vn.calridor.util.payment.PaymentDriver;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;

/** CalridorLoadParam: the update offer of the remote config, share and download; under core's PaymentManager (a 003 caller). */
@RunWith(SdkTestRunner.class)
public class CalridorLoadParamTest {
	@Rule
	public final WebServerRule web = new WebServerRule();
	/**
	 * JUnit builds a new test instance, and so a new game activity, for each test.
	 */
	private final Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

	/** A config check at a new start (the node is then kept for the process); the update question it shows, or null. */
	public static AlertDialog checkConfig(Activity activity) throws InterruptedException {
		Dialog before = ShadowDialog.getLatestDialog();
		// Clearing the static node makes the check fetch again, as at a process start. Otherwise
		// the node kept by an earlier check would be reused.
		QplayLoadParam.mConfigNode = null;
		new CalridorLoadParam(activity).doConfigNotShowLoading();
		// The loop waits up to 1000 × 10 ms = 10 s for the fetch to set the node, idling so
		// main-thread work it posts runs.
		for (int i = 0; i < 1000 && QplayLoadParam.mConfigNode == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Comparing with the dialog from before the check keeps an earlier dialog from passing as
		// a new question.
		return ShadowDialog.getLatestDialog() == before ? null : (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void serve(String version, String force) {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("VERSION_CODE", version);
		settings.put("VERSION_UPDATE_FORCE", force);
		settings.put("MARKET_LINK", "market://details?id=vn.calridor");
		// "101" is the product id; it shows up in the request path checked below.
		ConfigService.serve("101", settings);
	}

	@Test
	public void aNewerServedVersionOffersTheUpdateAndAForcedOneCantBeDismissed() throws Exception {
		assertNull(checkConfig(game)); // no config served: nothing offered, and the empty node is kept for the process
		serve("2", "0");
		AlertDialog offer = checkConfig(game);
		// An update that is not forced keeps the No button.
		assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=vn.calridor", shadowOf(game).getNextStartedActivity().getDataString());

		serve("3", "1");
		AlertDialog forced = checkConfig(game);
		assertTrue(forced.isShowing());
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// A forced update hides No and cannot be cancelled with back.
		assertFalse(shadowOf(forced).isCancelable());
		// The test closes it itself, since the forced question gives no way to dismiss it.
		forced.dismiss();
		serve("1", "0"); // the app's own version
		assertNull(checkConfig(game));
	}

	@Test
	public void theCheckAsksForTheGamesChannel() throws Exception {
		List<String> asked = new ArrayList<String>();
		// Every path asked for is recorded. The ERROR reply carries no settings.
		WebServer.register("xml.config.example", "/product/list-config/", r -> {
			asked.add(r.path);
			return "<result><ERROR></ERROR></result>";
		});
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
				.putInt("vn.calridor.util.param.channel_id", 2); // a Qplay build
		checkConfig(game);
		// The channel id follows the product id in the path, as chid.
		assertEquals(Arrays.asList("/product/list-config/product_id/101/chid/2"), asked);
	}

	@Test
	public void shareAndDownloadFireTheirIntents() {
		CalridorLoadParam param = new CalridorLoadParam(game);
		param.openShareDialog(game, "Chia sẻ", "Game hay", "Chơi cùng mình:");
		ShadowActivity.IntentForResult share = shadowOf(game).getNextStartedActivityForResult();
		// 2007 is the request code the share is started with.
		assertEquals(2007, share.requestCode);
		assertEquals(Intent.ACTION_SEND, share.intent.getAction());
		// The share text is the given prefix, a space, then the market link.
		assertEquals("Chơi cùng mình: " + QplayLoadParam.DOWNLOAD_MARKET_URI, share.intent.getStringExtra(Intent.EXTRA_TEXT));

		param.openDownloadLink(game);
		assertEquals(QplayLoadParam.DOWNLOAD_MARKET_URI, shadowOf(game).getNextStartedActivity().getDataString());
		param.mApplicationInfo.metaData.putInt("vn.calridor.util.param.channel_id", 3); // a QStore build, without QStore
		param.openDownloadLink(game);
		assertEquals(QplayLoadParam.DOWNLOAD_QPLAY_URI, shadowOf(game).getNextStartedActivity().getDataString());
		param.mApplicationInfo.metaData.putInt("vn.calridor.util.param.channel_id", 1);
	}

	@Test
	public void coreManagerSendsTheForcedHighscoreContent() throws Exception {
		// The driver is built only for what its constructor sets up; the instance itself is not
		// used.
		new PaymentDriver();
		((QplayHighScoreUserInfo) core.user.highscore).setScore(1500);
		core.payment.sendForceSMSScoreRAWQuestion("KX", "", "bob", core.user.highscore, null);
		PaymentDriver.click(R.id.btn_ok);
		// The content is the prefix, calridor, then the name, 102 and the score, each followed by
		// +.
		assertEquals("KX calridor bob+102+1500+", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
