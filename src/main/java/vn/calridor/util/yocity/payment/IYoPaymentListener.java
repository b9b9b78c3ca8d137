/*
 * Callback contract that carries payment results back to the app: SMS send success or failure, a
 * denied payment of any type, and scratch-card verification success or failure. Each callback
 * passes identifiers such as order ID, phone number, credit amount and description.
 */
package vn.calridor.util.yocity.payment;

public interface IYoPaymentListener {
	void onSendSmsSuccess(int paymentType, String orderID, int OperatorID, String phoneNumber, int creditAmount, String description, String gateway, String command);
	void onSendSmsFailure(int paymentType, String orderID, int OperatorID, String phoneNumber, int creditAmount, String description, String gateway, String command);
	void onPaymentDeny(int paymentType, String orderID, int creditType, String phoneNumber, int creditAmount, String description, String gateway, String command);
	void onScratchVerifySuccess(int operatorID, String serial, String pin, String transactionID, int creditAmount, String description);
	void onScratchVerifyFailure(int operatorID, String serial, String pin, int errorCode, String description);
}
