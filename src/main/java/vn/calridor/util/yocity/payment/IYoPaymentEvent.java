/*
 * Declares the callbacks a payment flow reports to. SMS sending and payment denial share one
 * parameter list, while scratch-card verification reports provider, codes and premium, with a
 * purchase token only on success.
 */
package vn.calridor.util.yocity.payment;

/**
 * Extends the base listener, so an implementation can be passed to setPaymentListener.
 */
public interface IYoPaymentEvent extends IYoPaymentListener {
	public void onSendSmsSuccess(int payment, String recognizeCode, int paymentStatus, String purchaseState, int value, String method, String number, String content);
	public void onSendSmsFailure(int payment, String recognizeCode, int paymentStatus, String purchaseState, int value, String method, String number, String content);
	public void onPaymentDeny(int payment, String recognizeCode, int paymentStatus, String purchaseState, int value, String method, String number, String content);
	public void onScratchVerifySuccess(int provider, String mobileCode, String serialCode, String purchaseToken, int premium, String respondString);
	public void onScratchVerifyFailure(int provider, String mobileCode, String serialCode, int premium, String respondString);
}
