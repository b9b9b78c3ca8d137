package vn.calridor.game.electro.payment.scratch;

import android.app.Activity;

import vn.calridor.util.scratch.IScratchEvent;
import vn.calridor.util.scratch.RestClient;

/**
 * Submits a scratch card to the card gateway through RestClient (on a worker thread, with its waiting dialog)
 * and calls the listener back on the UI thread: success with the money and the card's serial, failure with
 * RestClient's result code (5 not found, 6 used, 2 unknown server, 3 network, 0 the gateway's message).
 */
public class EsScratchAdapter implements IScratchEvent {
	private EsScratchListener mEvent;
	private RestClient mRestClient;
	private String mSerial;

	public EsScratchAdapter(Activity context, EsScratchListener event) {
		mEvent = event;
		// The waiting text is fixed here and does not follow the UI's setString.
		mRestClient = new RestClient(context, this, "Vui lòng đợi ...");
	}

	/** The user name of the game account is already in description, the purchase's SMS content. */
	public void request(String issuer, String code, String serial, String userName, String description) {
		// Kept so onScratchSuccess can report the submitted serial. A second request made before
		// the first one answers replaces it.
		mSerial = serial;
		mRestClient.scratchShowLoading(issuer, description, code, serial, 1);
	}

	@Override
	public void onScratchSuccess(RestClient rest, int money, int resultCode, String msg) {
		// resultString carries the serial from request, not the gateway's msg.
		mEvent.onScratchSuccess(money, resultCode, mSerial);
	}

	@Override
	public void onScratchFailure(RestClient rest, int money, int resultCode, String msg) {
		mEvent.onScratchFailure(money, resultCode, msg);
	}

	@Override
	public void onScratchNeural(RestClient rest, int money, int resultCode, String msg) {
		mEvent.onScratchNeural(money, resultCode, msg);
	}

	@Override
	public void onScratchDeny(RestClient rest, int money, int resultCode, String msg) {
		mEvent.onScratchDeny(money, resultCode, msg);
	}
}
