/*
 * Callbacks through which CouponClient reports a request's outcome on its handler thread; the
 * shown client calls only onCouponSuccess and onCouponFailure.
 */
package vn.calridor.util.coupon;

public interface ICouponListener {
	public void onCouponSuccess (CouponClient client, int value, int resultCode, String resultString);
	public void onCouponFailure(CouponClient client, int value, int resultCode, String resultString);
	public void onCouponDeny  (CouponClient client, int value, int resultCode, String resultString);
	public void onCouponNeural(CouponClient client, int value, int resultCode, String resultString);
}
