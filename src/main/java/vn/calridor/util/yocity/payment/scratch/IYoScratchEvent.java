/*
 * Callback contract with four outcome methods for a scratch check, each receiving the same
 * provider, code, seri, scratchType and scratchValue values for the caller to act on.
 */
package vn.calridor.util.yocity.payment.scratch;

public interface IYoScratchEvent {
	public void onScratchVerifySuccess(int provider, String code, String seri, int scratchType, String scratchValue);

	public void onScratchVerifyFailure(int provider, String code, String seri, int scratchType, String scratchValue);
	
	public void onScratchNeural(int provider, String code, String seri, int scratchType, String scratchValue);
	
	public void onScratchDeny(int provider, String code, String seri, int scratchType, String scratchValue);

}
