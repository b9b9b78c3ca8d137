package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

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
import vn.calridor.util.feedback.FeedbackCreatingTest;
import vn.calridor.util.ui.CalridorLoadParam;

/** Start: the feedback dialog; types -Dstart.text and sends it to the feedback stand-in. */
@RunWith(SdkTestRunner.class)
public class FeedbackStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() throws Exception {
		Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
		// Heard collects the text the feedback listener receives.
		FeedbackCreatingTest.Heard heard = new FeedbackCreatingTest.Heard();
		new CalridorLoadParam(game).openFeedbackHTTPDialog(game, heard);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
		FeedbackCreatingTest.findInput(dialog.getWindow().getDecorView()).setText(System.getProperty("start.text", "Game hay!"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Up to 1000 × 10 ms = 10 s, until the listener heard text or a toast reports a refusal.
		for (int i = 0; i < 1000 && heard.text.length() == 0 && ShadowToast.shownToastCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Empty text after the wait is taken as a refusal, and the latest toast says why.
		System.out.println(heard.text.length() > 0 ? "Sent: " + heard.text : "Refused: " + ShadowToast.getTextOfLatestToast());
		// Shows what the service stored, to compare with what the listener heard.
		System.out.println("The feedback service keeps " + FeedbackService.received());
	}
}
