/*
 * Payment manager that takes its whole payment info array from the caller and stores it after the
 * base constructor runs.
 */
package vn.calridor.util.yocity.payment;

import android.content.Context;

public class YoPaymentManagerTakeItAll extends YoPaymentManager{
	
	public YoPaymentManagerTakeItAll(Context context, String recognizeCode, IYoPaymentEvent event, YoPaymentInfo[] paymentInfo) {
		super(context, recognizeCode, event);
		mPaymentInfo = paymentInfo;
	}
}
