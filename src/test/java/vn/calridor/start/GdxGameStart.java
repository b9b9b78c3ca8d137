package vn.calridor.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.example.ExampleGdxGame;
import vn.calridor.gdx.backends.OnPaymentListener;
import vn.calridor.gdx.backends.PaymentType;

/**
 * Start: the example libGDX game (a CalridorApplication) started; its game thread asks for the payment and
 * the method given as -Dstart.method (an index in the method list, default 0) is chosen. Prints what the
 * dialogs show and what reaches the game's OnPaymentListener.
 */
@RunWith(SdkTestRunner.class)
public class GdxGameStart {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_NETWORK_STATE);
		ExampleGdxGame game = Robolectric.buildActivity(ExampleGdxGame.class).setup().get();
		game.setPaymentListener(new OnPaymentListener() {
			public void onPaymentSuccess(PaymentType type, int amount) { System.out.println("Game: paid " + type + " " + amount); }
			public void onPaymentFailure(PaymentType type, int amount) { System.out.println("Game: failed " + type + " " + amount); }
			public void onPaymentDeny(PaymentType type, int amount) { System.out.println("Game: denied " + type + " " + amount); }
		});
		game.onRequestPayment();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = list.getListView();
		System.out.print("Payment methods:");
		for (int i = 0; i < items.getCount(); i++)
			System.out.print(" [" + items.getItemAtPosition(i) + "]");
		System.out.println();
		int method = Integer.getInteger("start.method", 0);
		shadowOf(items).performItemClick(method);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Then shows: " + shadowOf(next).getTitle() + " " + shadowOf(next).getMessage());
	}
}
