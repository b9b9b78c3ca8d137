package vn.calridor.lib;

import vn.calridor.util.payment.IPaymentListener;
import vn.calridor.util.payment.IPaymentManager;

public class PaymentListener implements IPaymentListener {

	@Override
	public void onPaymentSuccess(int paymentType, String strRecognizeCode,
			int resultCode, String strResultMsg, int value,
			String strValueType, String strServer, String strRequestContent) {
		// Unity receives the coin count as text, while deny and failure send the payment type
		// instead.
		int coinAdded = calcCoinsByValue(value, paymentType);
		Payment.sendMessageToUnity("onPaymentSuccess", coinAdded + "");
	}

	/**
	 * Coins are twice the value, and other payment types add a tiered bonus. For example, a card
	 * value of 30000 gives 60000 + 600*10 = 66000. A value above about 1.07 billion overflows int.
	 */
	public static int calcCoinsByValue(int value, int paymentType) {
		int coinAdded = value *2;
		// payment types 1 and 5 get no bonus
		if (paymentType != IPaymentManager.PAYMENT_TYPE_SMS && paymentType != IPaymentManager.PAYMENT_TYPE_WAP_CHARGING) {
			// +5, +10, +15, +20, +25, +30
			if (value < 20000) {
				// The bonus counts whole hundreds only: 2098 coins gives 20*5 = 100, not 104.
				coinAdded += (coinAdded / 100) * 5;
				return coinAdded;
			}
			if (value < 50000) {
				coinAdded += (coinAdded / 100) * 10;
				return coinAdded;
			}
			if (value < 100000) {
				coinAdded += (coinAdded / 100) * 15;
				return coinAdded;
			}
			if (value < 200000) {
				coinAdded += (coinAdded / 100) * 20;
				return coinAdded;
			}
			if (value < 500000) {
				coinAdded += (coinAdded / 100) * 25;
				return coinAdded;
			}
			coinAdded += (coinAdded / 100) * 30;
		}
		return coinAdded;
	}

	@Override
	public void onPaymentDeny(int paymentType, String strRecognizeCode,
			int resultCode, String strResultMsg, int value,
			String strValueType, String strServer, String strRequestContent) {
		Payment.sendMessageToUnity("onPaymentDeny", paymentType+"");
	}

	@Override
	public void onPaymentFailure(int paymentType, String strRecognizeCode,
			int resultCode, String strResultMsg, int value,
			String strValueType, String strServer, String strRequestContent) {
		Payment.sendMessageToUnity("onPaymentFailure", paymentType+"");
	}
}
