package vn.calridor.gdx.backends;

/**
 * The channel a payment went through, reported with each OnPaymentListener result.
 */
public enum PaymentType {
	PAYMENT_TYPE_SMS, PAYMENT_TYPE_SCRATCH, PAYMENT_TYPE_COUPON, PAYMENT_TYPE_WAP_CHARGING
}
