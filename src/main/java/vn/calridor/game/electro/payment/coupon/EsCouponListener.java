package vn.calridor.game.electro.payment.coupon;

/**
 * Outcomes of a QPLAY coupon top-up, with the same four cases as EsScratchListener.
 */
public interface EsCouponListener {
	public void onCouponSuccess(int value, int resultCode, String resultString);
	public void onCouponFailure(int value, int resultCode, String resultString);
	public void onCouponNeural(int value, int resultCode, String resultString);
	public void onCouponDeny(int value, int resultCode, String resultString);
}
