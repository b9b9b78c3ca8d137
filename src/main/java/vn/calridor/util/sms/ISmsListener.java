/*
 * Callbacks that report how an SMS request ended, keyed by a caller-chosen code.
 */
package vn.calridor.util.sms;

public interface ISmsListener {
	void onSendSMSSuccess(int receiptCode, String phoneNumber);

	void onSendSMSFailure(int receiptCode);

	void onSendSMSDeny(int receiptCode);

	void onSendSMSNeural(int receiptCode);
}
