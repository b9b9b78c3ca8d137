/*
 * Callbacks for scratch-card results, each given the client, an amount, a result code and a
 * message; RestClient calls onScratchSuccess and onScratchFailure.
 */
package vn.calridor.util.scratch;

public interface IScratchEvent {
	public void onScratchSuccess(RestClient rest,int money, int resultCode, String msg);
	public void onScratchFailure(RestClient rest,int money, int resultCode, String msg);
	public void onScratchNeural(RestClient rest,int money, int resultCode, String msg);
	public void onScratchDeny(RestClient rest,int money, int resultCode, String msg);

}
