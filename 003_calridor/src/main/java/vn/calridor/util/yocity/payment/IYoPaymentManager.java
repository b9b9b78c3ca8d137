package vn.calridor.util.yocity.payment;

import android.content.Context;
import android.view.ViewGroup;

public interface IYoPaymentManager {
	IYoPaymentManager setRecognizeCode(String recognizeCode);
	IYoPaymentManager setPaymentListener(IYoPaymentListener event);
	IYoPaymentManager setPaymentInfo(YoPaymentInfo[] paymentinfo);
	IYoPaymentManager setContext(Context context);
	
	void setItemProductID(String productID);
	void prepareCoupon(int defaultLineCount, ViewGroup view, int width, int height, String pinHint);
	void prepareScratch(int defaultLineCount, ViewGroup view, int width, int height, int strokeWidth, int strokeColor, int solidColor, int normalColor, int textSize, String pinHint);
	void prepareSMS();
	void setSmsContent(String content, String number);
	void buildPaymentMethodList();
	void setPreDescription(String description);
	
	void showDefaultPayment();
	
	void onResume();
	void release();
}
