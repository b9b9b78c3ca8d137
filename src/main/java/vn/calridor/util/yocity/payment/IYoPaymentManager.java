/*
 * Contract for a payment manager. Chained setters supply the recognize code, listener, payment
 * info and Android context. The prepare methods bind coupon, scratch-card and SMS views by layout
 * and view IDs. buildPaymentMethodList then assembles the choices, showDefaultPayment opens one,
 * and onResume and release serve as lifecycle hooks.
 */
package vn.calridor.util.yocity.payment;

import android.content.Context;
import android.view.ViewGroup;

public interface IYoPaymentManager {
	IYoPaymentManager setRecognizeCode(String recognizeCode);
	IYoPaymentManager setPaymentListener(IYoPaymentListener event);
	IYoPaymentManager setPaymentInfo(YoPaymentInfo[] paymentinfo);
	IYoPaymentManager setContext(Context context);
	
	void setItemProductID(String productID);
	void prepareCoupon(int layoutMain, ViewGroup viewGroup, int codeID, int descriptionID, String strDescription);
	void prepareScratch(int layoutID, ViewGroup viewGroup, int codeViewID, int intVinaViewID, int intMobiViewID, int intViettelViewID, int intTableRowSeriID, int seriViewID, int descriptionViewID, String strDescription);
	void prepareSMS();
	void setSmsContent(String userName, String slaveID);
	void buildPaymentMethodList();
	void setPreDescription(String description);
	
	void showDefaultPayment();
	
	void onResume();
	void release();
}
