/*
 * Runs three payment flows (SMS, scratch card and coupon) behind a chooser dialog and relays their
 * outcomes to an IYoPaymentListener. The caller injects each flow's UI and description, then calls
 * buildPaymentMethodList, which fills the parallel arrays read by showPaymentMethodList and
 * showDefaultPayment. Each show method stores its recognize code, and that code is later reported
 * as the order ID. The flows call back into this class. Neural results reopen the chooser and deny
 * results go to the listener. Success and failure either notify the listener or show an alert
 * built from the configurable messages.
 */
package vn.calridor.util.yocity.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import vn.calridor.util.core;
import vn.calridor.util.coupon.CouponClient;
import vn.calridor.util.coupon.CouponUI;
import vn.calridor.util.coupon.ICouponListener;
import vn.calridor.util.sms.ISmsListener;
import vn.calridor.util.ui.CalridorLoadParam;
import vn.calridor.util.yocity.payment.scratch.IYoScratchEvent;
import vn.calridor.util.yocity.payment.scratch.YoScratchUI;
import vn.calridor.util.yocity.payment.sms.YoSmsCreating;

public class YoBasePaymentManager implements IYoScratchEvent, ISmsListener, ICouponListener {
	/**
	 * These type IDs are stored in paymentTypeID and mintDefaultPayment and sent as paymentType to
	 * the listener. buildPaymentMethodList never adds PAYMENT_TYPE_GOOGLE_CHECKOUT.
	 */
	public static final int PAYMENT_TYPE_SMS = 1;
	public static final int PAYMENT_TYPE_SCRATCH = 2;
	public static final int PAYMENT_TYPE_COUPON = 3;
	public static final int PAYMENT_TYPE_GOOGLE_CHECKOUT = 4;
	protected Context mContext = null;
	protected YoSmsCreating mSmsCreating = null;
	protected YoScratchUI mScratchUI = null;
	protected CouponUI mCouponUI = null;
	protected IYoPaymentListener mListener = null;
	/**
	 * Any value <= 0, including this -1, means no default is set, so showDefaultPayment falls back
	 * to the first built method.
	 */
	private int mintDefaultPayment = -1;
	/**
	 * Overwritten by each show*Payment call and sent as orderID in listener callbacks, so it
	 * always holds the code of the last flow shown.
	 */
	protected String mRecognizeCode = null;
	protected String mSMSNumber = null;
	protected String mSMSContent = null;
	protected String[] mSMSNumberList;
	/**
	 * Empty rather than null so the SMS and coupon texts can concatenate it directly; a null here
	 * would print the word null in those texts.
	 */
	protected String mstrPreDescription = "";
	protected String mstrWaiting = "Vui lòng đợi...";
	protected String mstrPositive = "Có";
	protected String mstrNegative = "Không";
	protected String mstrNeural = "Khác";
	protected String mstrTitle = "Mời bạn chọn hình thức thanh toán";
	protected String[] mstrSmsInfo;
	protected String[] mstrSmsConfirm;
	protected String mstrSMSSuccess = "Gửi tin nhắn thành công";
	protected String mstrSMSFailure = "Gửi tin nhắn thất bại";
	protected String mstrScratchSuccess = "Nạp thẻ thành công";
	protected String mstrScratchFailure = "Nạp thẻ thất bại";
	protected String mstrCouponSuccess = "Nhạp thẻ thành công";
	protected String mstrCouponFailure = "Nạp thẻ thất bại";
	protected String mstrSMSTitle = null;
	protected String mstrSMSDescription = null;
	protected String mstrScratchDescription = null;
	protected String mstrCouponDescription = null;
	/**
	 * Parallel arrays filled by buildPaymentMethodList: paymentTypeName[i] is the row shown in the
	 * chooser, and paymentTypeID[i] is the type dispatched when that row is picked.
	 */
	protected CharSequence[] paymentTypeName;
	protected Integer[] paymentTypeID;

	public YoBasePaymentManager(Context context) {
		mContext = context;
	}
	
	public void setDefaultPayment(int paymentType){
		mintDefaultPayment = paymentType;
	}
	
	public void setDefaultPaymentSMS(){
		setDefaultPayment(PAYMENT_TYPE_SMS);
	}
	
	public void setDefaultPaymentCoupon(){
		setDefaultPayment(PAYMENT_TYPE_COUPON);
	}
	
	public void setDefaultPaymentScratch(){
		setDefaultPayment(PAYMENT_TYPE_SCRATCH);
	}

	public void setScratchUI(YoScratchUI scratchUI, String strDescription) {
		mScratchUI = scratchUI;
		mstrScratchDescription = strDescription;
	}

	/**
	 * Registers this manager as the SMS event target, so smsCreating must not be null.
	 */
	public void setSMSCreating(YoSmsCreating smsCreating, String smsTitle, String smsDescription, String[] strSmsInfo, String[] strSmsConfirm, String[] strNumber) {
		mSmsCreating = smsCreating;
		mSmsCreating.setSmsEvent(this);
		mSMSNumberList = strNumber;
		mstrSMSTitle = smsTitle;
		mstrSMSDescription = smsDescription;
		mstrSmsInfo = strSmsInfo;
		mstrSmsConfirm = strSmsConfirm;
	}

	public void setCouponUI(CouponUI couponUI, String strDescription) {
		mCouponUI = couponUI;
		mstrCouponDescription = strDescription;
	}
	
	public void setPreDescription(String strPreDescription){
		mstrPreDescription = strPreDescription;
	}
	
	public void clearPreDescription(){
		setPreDescription("");
	}

	public void setString(String strTitle, String strWaiting, String strPositive, String strNegative, String strNeural) {
		mstrWaiting = strWaiting;
		mstrPositive = strPositive;
		mstrNegative = strNegative;
		mstrNeural = strNeural;
		mstrTitle = strTitle;
	}

	public void setMessage(String strSMSSuccess, String strSMSFailure, String strScratchSuccess, String strScratchFailure, String strCouponSuccess, String strCouponFailure) {
		mstrSMSSuccess = strSMSSuccess;
		mstrSMSFailure = strSMSFailure;
		mstrScratchSuccess = strScratchSuccess;
		mstrScratchFailure = strScratchFailure;
		mstrCouponSuccess = strCouponSuccess;
		mstrCouponFailure = strCouponFailure;
	}

	/**
	 * Rebuilds the choices on every call in the fixed order SMS, scratch, coupon. A flow counts
	 * only when both its UI and its description are set, so a scratch UI with a null description
	 * is left out.
	 */
	public void buildPaymentMethodList() {
		ArrayList<CharSequence> tempPaymentTypeName = new ArrayList<CharSequence>();
		ArrayList<Integer> tempPaymentTypeID = new ArrayList<Integer>();

		if (mSmsCreating != null && mstrSMSDescription != null) {
			tempPaymentTypeName.add("Tin nhắn");
			tempPaymentTypeID.add(PAYMENT_TYPE_SMS);
		}

		if (mScratchUI != null && mstrScratchDescription != null) {
			tempPaymentTypeName.add("Thẻ cào điện thoại");
			tempPaymentTypeID.add(PAYMENT_TYPE_SCRATCH);
		}

		if (mCouponUI != null && mstrCouponDescription != null) {
			tempPaymentTypeName.add("Thẻ quà tặng");
			tempPaymentTypeID.add(PAYMENT_TYPE_COUPON);
		}

		// With exactly one method, the chooser reopened by the neural callbacks would list only
		// that method, so its UI hides the other button. The three checks repeat the conditions
		// above, so only the one available UI is touched.
		if (tempPaymentTypeName.size() == 1) {
			if (mSmsCreating != null && mstrSMSDescription != null) {
				mSmsCreating.hideOtherButton();
			}
			if (mScratchUI != null && mstrScratchDescription != null) {
				mScratchUI.hideOtherButton();
			}
			if (mCouponUI != null && mstrCouponDescription != null) {
				mCouponUI.hideOtherButton();
			}
		}

		// Both lists grow together above, so sizing both arrays from the name list keeps their
		// lengths equal.
		paymentTypeName = new CharSequence[tempPaymentTypeName.size()];
		paymentTypeID = new Integer[tempPaymentTypeName.size()];

		tempPaymentTypeName.toArray(paymentTypeName);
		tempPaymentTypeID.toArray(paymentTypeID);
	}

	public void showPaymentMethodList() {
		// Returns silently until buildPaymentMethodList has produced at least one entry.
		if (paymentTypeName == null || paymentTypeName.length <= 0) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mstrTitle);
		builder.setItems(paymentTypeName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The dialog reports a row index, and paymentTypeID maps it back to a type. For
				// example, with only scratch and coupon configured, item 1 is PAYMENT_TYPE_COUPON.
				int value = paymentTypeID[item];

				switch (value) {
				case PAYMENT_TYPE_SMS:
					showNewSMSPayment(mRecognizeCode);
					break;
				case PAYMENT_TYPE_SCRATCH:
					showScratchPayment(mRecognizeCode);
					break;
				case PAYMENT_TYPE_COUPON:
					showCouponPayment(mRecognizeCode);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showDefaultPayment(String strRegognizeCode) {
		int value;
		
		// Without a default, this needs buildPaymentMethodList to have run with at least one
		// method, or paymentTypeID[0] fails. A default outside 1 to 3, such as
		// PAYMENT_TYPE_GOOGLE_CHECKOUT, matches no case, and nothing opens.
		if(mintDefaultPayment<=0){
			 value = paymentTypeID[0].intValue();
		}else{
			value = mintDefaultPayment;
		}

		switch (value) {
		case PAYMENT_TYPE_SMS:
			showNewSMSPayment(mRecognizeCode);
			break;
		case PAYMENT_TYPE_SCRATCH:
			showScratchPayment(mRecognizeCode);
			break;
		case PAYMENT_TYPE_COUPON:
			showCouponPayment(mRecognizeCode);
			break;
		}

	}
	
	public void showDefaultPayment() {
		showDefaultPayment(mRecognizeCode);
	}
	
	public void showDefaultPaymentNew(String strRegognizeCode) {
		int value;
		
		// Makes the same selection as showDefaultPayment(String), with the same precondition on
		// paymentTypeID.
		if(mintDefaultPayment<=0){
			 value = paymentTypeID[0].intValue();
		}else{
			value = mintDefaultPayment;
		}
		
		switch (value) {
		case PAYMENT_TYPE_SMS:
			showNewSMSPayment(mRecognizeCode);
			break;
		case PAYMENT_TYPE_SCRATCH:
			showScratchPayment(mRecognizeCode);
			break;
		case PAYMENT_TYPE_COUPON:
			showCouponPayment(mRecognizeCode);
			break;
		}
		
	}

	public void showNewSMSPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		// The newline is always added, so an empty pre-description leaves the SMS text starting
		// with a line break.
		mSmsCreating.showSendSMSQuestion(mstrPreDescription + "\n" + mstrSMSDescription, mstrWaiting, mstrPositive, mstrNegative, mSMSNumber, mSMSContent, 1, null, mstrNeural);
	}

	public void showScratchPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		String strDescription = mstrScratchDescription;
		
		// Joined with an HTML break only when a pre-description exists. For example, "A" and "B"
		// give "A<br>B", while "" gives just "B".
		if(mstrPreDescription!=null&&!"".equals(mstrPreDescription)){
			strDescription = mstrPreDescription + "<br>" +strDescription;
		}
		
		mScratchUI.showScratchDialog(this, strDescription);
	}

	public void showCouponPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		// Joined with no separator, so "A" and "B" give "AB".
		mCouponUI.showCouponDialog(this, mstrPreDescription + mstrCouponDescription);
	}

	public void showGoogleCheckoutPayment() {
		
	}

	// === === === === === === === === === === === === === === === === === ===
	// SMS Creating Listener
	public void onSendSMSDeny(int receiptCode) {
		// receiptCode is not forwarded. The listener gets the SMS type, the current recognize code
		// and creditType 1, with the remaining fields empty.
		if (mListener != null) {
			mListener.onPaymentDeny(PAYMENT_TYPE_SMS, mRecognizeCode, 1, null, 0, null, null, null);
		}
	}

	public void onSendSMSFailure(int receiptCode) {
		// Always shows the failure alert, whether or not a listener is set, and never notifies the
		// listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mstrSMSFailure);
		builder.setNegativeButton(mstrNegative, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void onSendSMSNeural(int receiptCode) {
		// The neural choice returns to the chooser so another method can be picked; the same holds
		// for coupon and scratch.
		showPaymentMethodList();
	}

	public void onSendSMSSuccess(int receiptCode, String number) {

		// Without a listener, the user only sees the success alert.
		if (mListener == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrSMSSuccess);
			builder.setNegativeButton(mstrNegative, null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			// Maps the number the SMS went to onto a credit amount. For example, "6511" yields
			// 5000, and a number matching none of the checks keeps 15000.
			int value = 15000;

			if ("6711".equals(number)) {
				value = 15000;
			}

			if ("6611".equals(number)) {
				value = 10000;
			}

			if ("6511".equals(number)) {
				value = 5000;
			}

			if ("6411".equals(number)) {
				value = 4000;
			}

			if ("6311".equals(number)) {
				value = 3000;
			}

			if ("6211".equals(number)) {
				value = 2000;
			}

			if ("6111".equals(number)) {
				value = 1000;
			}

			if ("6011".equals(number)) {
				value = 500;
			}

			// The literal "Success" fills the phoneNumber slot, the SMS number is sent as gateway
			// and mSMSContent as command.
			mListener.onSendSmsSuccess(PAYMENT_TYPE_SMS, mRecognizeCode, 1, "Success", value, "SMS", number, mSMSContent);
		}
	}

	// === === === === === === === === === === === === === === === === === ===
	// Coupon Creating Listener

	public void onCouponSuccess(CouponClient client, int value, int resultCode, String resultString) {
		// Only the no-listener case does anything here; a set listener receives no coupon success
		// call.
		if (mListener == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrCouponSuccess);
			builder.setNegativeButton(mstrNegative, null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	public void onCouponFailure(CouponClient client, int value, int errorCode, String description) {
		// As with SMS failure, this always shows an alert and never calls the listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mstrCouponFailure);
		builder.setNegativeButton(mstrNegative, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void onCouponDeny(CouponClient client, int value, int errorCode, String description) {
		if (mListener != null) {
			// creditType is 0 here, unlike the 1 sent for SMS and scratch denials.
			mListener.onPaymentDeny(PAYMENT_TYPE_COUPON, mRecognizeCode, 0, null, 0, null, null, null);
		}
	}

	public void onCouponNeural(CouponClient client, int value, int errorCode, String description) {
		showPaymentMethodList();
	}

	// === === === === === === === === === === === === === === === === === ===
	// Scratch Creating Listener

	public void onScratchVerifySuccess(int operatorID, String serial, String pin, int errorCode, String description) {
		if (mListener == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrScratchSuccess);
			builder.setNegativeButton(mstrNegative, null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			// The transaction ID comes from the shared core.param when present, otherwise from a
			// new CalridorLoadParam built on this context. The scratch errorCode fills the
			// listener's creditAmount slot.
			mListener.onScratchVerifySuccess(operatorID, serial, pin, (core.param != null ? core.param : new CalridorLoadParam(mContext)).getYocityRefCode(), errorCode, description);
		}
	}

	public void onScratchVerifyFailure(int operatorID, String serial, String pin, int errorCode, String description) {
		// Failures are forwarded unchanged. With no listener, nothing is shown, unlike SMS and
		// coupon failures.
		if (mListener != null) {
			mListener.onScratchVerifyFailure(operatorID, serial, pin, errorCode, description);
		}
	}

	public void onScratchNeural(int operatorID, String serial, String pin, int errorCode, String description) {
		showPaymentMethodList();
	}

	@Override
	public void onScratchDeny(int operatorID, String serial, String pin, int errorCode, String description) {
		if (mListener != null) {
			// Reports creditType 1 with the last recognize code; the card's serial and PIN are not
			// forwarded.
			mListener.onPaymentDeny(PAYMENT_TYPE_SCRATCH, mRecognizeCode, 1, null, 0, null, null, null);
		}
	}

}
