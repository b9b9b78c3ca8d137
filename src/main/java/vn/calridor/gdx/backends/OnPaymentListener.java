package vn.calridor.gdx.backends;

/**
 * The game's callback for the result of a payment.
 */
public interface OnPaymentListener {
	/**
	 * Every outcome carries the payment type and the amount involved.
	 */
	void onPaymentSuccess(PaymentType type, int amount);
	void onPaymentFailure(PaymentType type, int amount);
	void onPaymentDeny(PaymentType type, int amount);
}
