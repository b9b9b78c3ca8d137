package vn.calridor.util.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.example.ExampleGameActivity;
import vn.calridor.stubs.FeedbackService;
import vn.calridor.util.ui.CalridorLoadParam;

@RunWith(SdkTestRunner.class)
public class FeedbackCreatingTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	/** What the feedback dialog reported. */
	public static class Heard implements IFeedbackEvent {
		public final StringBuilder text = new StringBuilder();

		public void onFeedbackSuccess(FeedbackCreating sender, int resultCode, String resultString) {
			text.append("success " + resultString);
		}

		public void onFeedbackFailure(FeedbackCreating sender, int resultCode, String resultString) {
			text.append("failure " + resultString);
		}

		/**
		 * Only success and failure are recorded; the other outcomes are ignored.
		 */
		public void onFeedbackNeural(FeedbackCreating sender, int resultCode, String resultString) {
		}

		public void onFeedbackDeny(FeedbackCreating sender, int resultCode, String resultString) {
		}

		public void onStartFeedbackFailure(FeedbackCreating sender, int resultCode, String resultString) {
		}
	}

	/**
	 * The first EditText under view, depth first; null when there is none.
	 */
	public static EditText findInput(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findInput(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void feedbackReachesTheServiceAndAnEmptyOneIsRefused() throws Exception {
		Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		Heard heard = new Heard();
		new CalridorLoadParam(game).openFeedbackHTTPDialog(game, heard);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// With nothing typed, the send is refused with a toast.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Bạn chưa nhập nội dung góp ý", ShadowToast.getTextOfLatestToast());
		// The dialog stays open, so the player can still type and send.
		assertTrue(dialog.isShowing());

		findInput(dialog.getWindow().getDecorView()).setText("Game hay!");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The post runs off the main thread. Polls up to 1000 × 10 ms, idling the looper, until a
		// callback arrives.
		for (int i = 0; i < 1000 && heard.text.length() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("success 1|1", heard.text.toString());
		// The service got the text as typed, with the product id and version code alongside it.
		Map<String, String> sent = FeedbackService.received().get(0);
		assertEquals("Game hay!", sent.get("content"));
		assertEquals("101", sent.get("product_id"));
		assertEquals("1", sent.get("version_code"));

		// The SMS path makes no request. It starts a SENDTO intent with the number and a prefilled
		// body.
		new CalridorLoadParam(game).openFeedbackSMSDialog(game);
		Intent sms = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:6011", sms.getDataString());
		assertEquals("TB calridor:", sms.getStringExtra("sms_body"));
	}

	@Test
	public void aFeedbackLongerThanTenCharactersIsKeptWhole() {
		Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		new CalridorLoadParam(game).openFeedbackHTTPDialog(game, new Heard());
		EditText input = findInput(((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView());
		input.setText("Game hay, nhưng màn 3 khó quá");
		// All 29 characters are kept; nothing is cut at ten.
		assertEquals("Game hay, nhưng màn 3 khó quá", input.getText().toString());
	}
}
