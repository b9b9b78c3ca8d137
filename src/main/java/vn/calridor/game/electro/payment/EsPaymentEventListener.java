/*
 * Callback contract for payment outcomes: success, failure or denial, each with the payment type,
 * the caller's recognize code, a result code and payment details.
 */
package vn.calridor.game.electro.payment;

public interface EsPaymentEventListener {
	
	public void onPaymentSuccess(int paymentType, String recognizeCode, int codeMoney, String serialCode, int intGold, String phoneNumber, String responeNumber, String requestContent);
	public void onPaymentFailure(int paymentType, String recognizeCode, int codeError, String serialCode, int intGold, String phoneNumber, String responeNumber, String requestContent);
	public void onPaymentDeny(int paymentType, String recognizeCode, int codeError, String serialCode, int intGold, String phoneNumber, String responeNumber, String requestContent);
}
