package vn.calridor.util.coupon;

/**
 * Plain mutable holder with no logic; every field starts null until assigned directly.
 */
public class CouponNode {
	public String mstrValue;
	public String mstrResponseMsg;

	public String mstrError;
}
