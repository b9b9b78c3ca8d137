package vn.calridor.game.electro.payment.scratch;

/**
 * Outcomes of a scratch top-up; value is the money, and 0 when a dialog button reports.
 */
public interface EsScratchListener {
	public void onScratchSuccess(int value, int resultCode, String resultString);
	public void onScratchFailure(int value, int resultCode, String resultString);
	public void onScratchNeural(int value, int resultCode, String resultString);
	public void onScratchDeny(int value, int resultCode, String resultString);
}
