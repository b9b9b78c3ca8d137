/*
 * Runs the payment choice flow: callers hand in the SMS, scratch, coupon and card kits with their
 * descriptions, then buildPaymentMethodList turns the usable ones into the paymentTypeName and
 * paymentTypeID arrays. showPaymentMethodList and showDefaultPayment read those arrays, so the
 * build must run first. Each show*Payment call stores the recognize code and opens one kit's
 * dialog. The kits call back into the listener methods here. Success is forwarded to mEvent, or
 * shown in a message dialog when there is none. Denials reach mEvent only. SMS and coupon failures
 * show a dialog, and the "other" (neural) buttons return to the method list.
 */
package vn.calridor.game.electro.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import vn.calridor.game.electro.payment.card.EsCardUI;
import vn.calridor.game.electro.payment.coupon.EsCouponListener;
import vn.calridor.game.electro.payment.scratch.EsScratchListener;
import vn.calridor.game.electro.payment.scratch.EsScratchUI;
import vn.calridor.game.electro.payment.sms.EsSmsCreating;
import vn.calridor.util.coupon.CouponUI;
import vn.calridor.util.payment.dialogs.ConfirmDialog;
import vn.calridor.util.payment.dialogs.DialogEventListener;
import vn.calridor.util.payment.dialogs.MethodListDialog;
import vn.calridor.util.payment.dialogs.TemplateDialog;
import vn.calridor.util.sms.ISmsListener;

public class EsBasePaymentManager implements EsScratchListener, ISmsListener,
		EsCouponListener, DialogEventListener {

	protected Activity mContext;
	/**
	 * Receives forwarded outcomes; when null, success callbacks show a local dialog and deny
	 * callbacks do nothing.
	 */
	protected EsPaymentEventListener mEvent;
	protected EsScratchUI mScratchUI;
	protected CouponUI mCouponUI;
	protected EsSmsCreating mSmsCreating;
	protected EsCardUI mCardUI;

	/**
	 * These IDs fill paymentTypeID and become the first argument of mEvent callbacks; the card
	 * entry uses the literal 6, and showPaymentMethodList also handles 5.
	 */
	public static final int PAYMENT_TYPE_SMS = 1;
	public static final int PAYMENT_TYPE_SCRATCH = 2;
	public static final int PAYMENT_TYPE_COUPON = 3;
	public static final int PAYMENT_TYPE_GOOGLE_CHECKOUT = 4;

	/**
	 * -1 means unset; showDefaultPayment treats any value <= 0 as "use paymentTypeID[0]".
	 */
	private int mintDefaultPayment = -1;
	/**
	 * Set by each show*Payment call and echoed back in every mEvent callback, so the caller can
	 * match an outcome to its request.
	 */
	protected String mRecognizeCode = null;
	protected String mSMSNumber = null;
	/**
	 * Passed to the SMS kit when its dialog opens and reported as requestContent on SMS success.
	 */
	protected String mSMSContent = null;
	protected String[] mSMSNumberList = null;
	/**
	 * Scratch and card add this only when it is non-empty, but the SMS dialog always adds it with
	 * a <br/> separator.
	 */
	protected String mstrPreDescription = "";
	protected String mstrWaiting = "Vui lòng đợi...";
	protected String mstrPositive = "Có";
	protected String mstrNegative = "Không";
	protected String mstrNeural = "Khác";
	protected String mstrTitle = "Mời bạn chọn hình thức thanh toán";

	protected String mstrSmsInfo[];
	protected String mstrSmsConfirm[];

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
	protected String mstrCardDescription = null;

	/**
	 * Parallel arrays: index i names and identifies the same method; their length decides whether
	 * failure dialogs offer a way back to the list.
	 */
	protected CharSequence[] paymentTypeName;
	protected Integer[] paymentTypeID;
	protected MethodListDialog methodListDialog;

	public EsBasePaymentManager(Context p_mcontext) {
	}

	/**
	 * No range check; a positive value other than 1, 2 or 3 makes showDefaultPayment open nothing.
	 */
	public void setDefaultPayment(int p_intPaymentType) {
		mintDefaultPayment = p_intPaymentType;
	}

	/**
	 * Đặt lựa chọn mặc định là PAYMENT_TYPE_SMS
	 */
	public void setDefaultPaymentSMS() {
		setDefaultPayment(PAYMENT_TYPE_SMS);
	}

	/**
	 * Đặt lựa chọn mặc định là PAYMENT_TYPE_COUPON
	 */
	public void setDefaultPaymentCoupon() {
		setDefaultPayment(PAYMENT_TYPE_COUPON);
	}

	/**
	 * Đặt lựa chọn mặc định là PAYMENT_TYPE_SCRATCH
	 */
	public void setDefaultPaymentScratch() {
		setDefaultPayment(PAYMENT_TYPE_SCRATCH);
	}

	public void setScratchUI(EsScratchUI scratchUI, String strDescription) {
		this.mScratchUI = scratchUI;
		this.mstrScratchDescription = strDescription;
	}

	/**
	 * Kết nối MIdlet với SmsKit
	 * 
	 * @param smsCreating
	 * @param smsTitle
	 * @param smsDes
	 * @param strSmsInfo
	 * @param strSmsConfirm
	 * @param strNumber
	 */
	public void setSMSCreating(EsSmsCreating smsCreating, String smsTitle,
			String smsDes, String[] strSmsInfo, String[] strSmsConfirm,
			String[] strNumber) {
		// smsCreating must not be null, since setSmsEvent is called on it at once; that call
		// routes the kit's onSendSMS* callbacks to this manager.
		this.mSmsCreating = smsCreating;
		this.mSmsCreating.setSmsEvent(this);
		this.mSMSNumberList = strNumber;
		this.mstrSMSTitle = smsTitle;
		this.mstrSMSDescription = smsDes;
		this.mstrSmsInfo = strSmsInfo;
		this.mstrSmsConfirm = strSmsConfirm;
	}

	/**
	 * Kết nối MIdlet với CouponKit
	 * 
	 * @param couponUI
	 * @param strDescription
	 */
	public void setCouponUI(CouponUI couponUI, String strDescription) {
		mCouponUI = couponUI;
		mstrCouponDescription = strDescription;
	}

	/**
	 * Thêm đoạn mô tả sẽ xuất hiện ở trên đầu tiêu đề
	 * 
	 * @param strPreDescription
	 */
	public void setPreDescription(String strPreDescription) {
		this.mstrPreDescription = strPreDescription;
	}

	/**
	 * Xóa đoạn mô tả sẽ xuất hiện ở trên đầu tiêu đề
	 */
	public void clearPreDescription() {
		setPreDescription("");
	}

	/**
	 * Đặt từ khác cho kit theo ý người dùng
	 * 
	 * @param strTitle
	 * @param strWaiting
	 * @param strPositive
	 * @param strNegative
	 * @param strNeural
	 */
	public void setString(String strTitle, String strWaiting,
			String strPositive, String strNegative, String strNeural) {
		this.mstrWaiting = strWaiting;
		this.mstrPositive = strPositive;
		this.mstrNegative = strNegative;
		this.mstrNeural = strNeural;
		this.mstrTitle = strTitle;
	}

	/**
	 * Đặt thông báo thành công hay thất bại cho kit theo ý người dùng
	 * 
	 * @param strSMSSuccess
	 * @param strSMSFailure
	 * @param strScratchSuccess
	 * @param strScratchFailure
	 * @param strCouponSuccess
	 * @param strCouponFailure
	 */
	public void setMessage(String strSMSSuccess, String strSMSFailure,
			String strScratchSuccess, String strScratchFailure,
			String strCouponSuccess, String strCouponFailure) {
		this.mstrSMSSuccess = strSMSSuccess;
		this.mstrSMSFailure = strSMSFailure;
		this.mstrScratchSuccess = strScratchSuccess;
		this.mstrScratchFailure = strScratchFailure;
		this.mstrCouponSuccess = strCouponSuccess;
		this.mstrCouponFailure = strCouponFailure;
	}

	/**
	 * Xây dựng danh sách lựa chọn khi thanh toán
	 */
	public void buildPaymentMethodList() {
		// Lists are used first because the number of usable methods is only known after each kit
		// is checked.
		ArrayList<CharSequence> tempPaymentTypeName = new ArrayList<CharSequence>();
		ArrayList<Integer> tempPaymentTypeID = new ArrayList<Integer>();

		// A method is offered only when both its kit and its description are set; a kit passed
		// with a null description adds no entry.
		if ((mSmsCreating != null) && (mstrSMSDescription != null)) {
			tempPaymentTypeName.add("Tin nhắn");
			tempPaymentTypeID.add(PAYMENT_TYPE_SMS);
		}
		if ((mCardUI != null) && (mstrCardDescription != null)) {
			tempPaymentTypeName.add("Thẻ cào");
			// 6 is the ID that the case 6 branch of showPaymentMethodList turns into the card
			// button.
			tempPaymentTypeID.add(6);

			// Offering the card clears the scratch and coupon kits, so the single-entry branch
			// below and later null checks skip them.
			if (mScratchUI != null) {
				mScratchUI = null;
			}

			if (mCouponUI != null) {
				mCouponUI = null;
			}
		}
		// With exactly one entry there is nothing to switch to, so each configured kit hides its
		// "other" button; with zero entries nothing is hidden and both arrays end up empty.
		if (tempPaymentTypeName.size() == 1) {
			if ((mSmsCreating != null) && (mstrSMSDescription != null)) {
				mSmsCreating.hideOtherButton();
			}
			if ((mScratchUI != null) && (mstrScratchDescription != null)) {
				mScratchUI.hideOtherButton();
			}
			if ((mCouponUI != null) && (mstrCouponDescription != null)) {
				mCouponUI.hideOtherButton();
			}
			if ((mCardUI != null) && (mCardUI != null)) {
				mCardUI.hideOtherButton();
			}
		}

		// Arrays are sized exactly, so toArray fills these instances instead of allocating new
		// ones.
		paymentTypeName = new CharSequence[tempPaymentTypeName.size()];
		paymentTypeID = new Integer[tempPaymentTypeName.size()];

		tempPaymentTypeName.toArray(this.paymentTypeName);
		tempPaymentTypeID.toArray(this.paymentTypeID);
	}

	/**
	 * Bật danh sách lựa chọn khi thanh toán
	 */
	public void showPaymentMethodList() {
		// Hides every option first so only types in paymentTypeID reappear; paymentTypeID is null
		// until buildPaymentMethodList has run.
		methodListDialog.hideAll();
		for (int paymentType : paymentTypeID) {
			switch (paymentType) {
			case PAYMENT_TYPE_SMS:
				methodListDialog.showSms();
				break;
			// Scratch and coupon entries add no button to this dialog.
			case PAYMENT_TYPE_SCRATCH:
				break;
			case PAYMENT_TYPE_COUPON:
				break;
			case 5:
				methodListDialog.showWapCharging();
				break;
			case 6:
				methodListDialog.showCard();
				break;
			default:
				break;
			}
		}
		methodListDialog.show();
	}

	/**
	 * Bật hình thức thanh toán mặc định Nếu chưa thiết đặt hình thức thanh toán
	 * mặc định thì bật lựa chọn đầu tiên trong danh sách
	 */
	public void showDefaultPayment(String strRegognizeCode) {
		int intTempDefaultPayment = mintDefaultPayment;
		// Example: SMS and card built gives paymentTypeID {1, 6}, so [0] is 1 and the SMS dialog
		// opens; an empty list throws ArrayIndexOutOfBoundsException here.
		if (mintDefaultPayment <= 0) {
			intTempDefaultPayment = paymentTypeID[0];
		}
		switch (intTempDefaultPayment) {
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

	/**
	 * Bật hình thức thanh toán mặc định Nếu chưa thiết đặt hình thức thanh toán
	 * mặc định thì bật lựa chọn đầu tiên trong danh sách
	 */
	public void showDefaultPayment() {
		// Reuses the recognize code stored by the previous show call.
		showDefaultPayment(mRecognizeCode);
	}

	/**
	 * Bật hình thức thanh toán mặc định
	 * 
	 * @param strRegognizeCode
	 */
	public void showDefaultPaymentNew(String strRegognizeCode) {
		// Chooses the method the same way as showDefaultPayment.
		int intTempDefaultPayment = mintDefaultPayment;
		if (mintDefaultPayment <= 0) {
			intTempDefaultPayment = paymentTypeID[0];
		}
		switch (intTempDefaultPayment) {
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

	/**
	 * Bật giao diện nhắn tin thanh toán sử dụng SmsKit
	 * 
	 * @param strRegognizeCode
	 */
	public void showNewSMSPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		mSmsCreating.showSendSMSQuestion(mstrPreDescription + "<br/>"
				+ mstrSMSDescription, mstrWaiting, mstrPositive, mstrNegative,
				mSMSNumber, mSMSContent, 1, null, mstrNeural);

	}

	/**
	 * Bật giao diện thanh toán sử dụng CartKit
	 * 
	 * @param strRegognizeCode
	 */
	public void showScratchPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		String strDescription = mstrScratchDescription;
		// Example: prefix "A" and description "B" give "A<br>B"; an empty or null prefix leaves
		// the description as it is.
		if ((mstrPreDescription != null) && (!"".equals(mstrPreDescription))) {
			strDescription = mstrPreDescription + "<br>" + strDescription;
		}

		mScratchUI.showScratchDialog(this, strDescription);
	}

	public void showCouponPayment(String strRegognizeCode) {
	}

	/**
	 * Bật Card Payment
	 * 
	 * @param strRegognizeCode
	 */
	public void showCardPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		String strDescription = mstrCardDescription;

		if ((mstrPreDescription != null) && (!"".equals(mstrPreDescription))) {
			strDescription = mstrPreDescription + "<br/>" + strDescription;
		}
		mCardUI.showCardListDialog(this, this, strDescription);
	}

	public void showGoogleCheckoutPayment() {
	}

	@Override
	public void onSendSMSDeny(int realNumber) {
		// Declining the SMS is reported with CODE_SUCCESS as the result code and a value of 0.
		if (mEvent != null) {
			mEvent.onPaymentDeny(PAYMENT_TYPE_SMS, mRecognizeCode,
					EsPaymentFields.CODE_SUCCESS, null, 0, null, null, null);
		}
	}

	@Override
	public void onSendSMSFailure(int realNumber) {
		final ConfirmDialog confirmDialog = initConfirmDialog();

		confirmDialog.setMessage(this.mstrSMSFailure);
		confirmDialog.getNegativeButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						confirmDialog.dismiss();
					}
				});

		// The positive button goes back to the method list only when another method exists; with
		// one method it is removed (GONE), leaving only close.
		if (this.paymentTypeName.length > 1) {
			confirmDialog.getPositiveButton().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							confirmDialog.dismiss();
							showPaymentMethodList();
						}
					});
		} else {
			confirmDialog.getPositiveButton().setVisibility(View.GONE);
		}

		confirmDialog.show();
	}

	@Override
	public void onSendSMSNeural(int intNumberCode) {
		showPaymentMethodList();
	}

	@Override
	public void onSendSMSSuccess(int realNumber, String strPhoneNumber) {
		// Without a listener the user only sees a confirmation; with one, the value is taken from
		// the number the SMS was sent to.
		if (mEvent == null) {
			final ConfirmDialog dialog = initConfirmDialog();

			// show the message
			dialog.setMessage(this.mstrSMSSuccess);
			dialog.getPositiveButton().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.getNegativeButton().setVisibility(View.GONE);
			dialog.show();
		} else {
			// Starts at 15000, and each matching number overrides it, e.g. "6511" gives 5000; the
			// numbers are distinct, so at most one matches, and an unlisted or null number keeps
			// 15000.
			int intMoneyValue = 15000;
			if ("6711".equals(strPhoneNumber)) {
				intMoneyValue = 15000;
			}
			if ("6611".equals(strPhoneNumber)) {
				intMoneyValue = 10000;
			}
			if ("6511".equals(strPhoneNumber)) {
				intMoneyValue = 5000;
			}
			if ("6411".equals(strPhoneNumber)) {
				intMoneyValue = 4000;
			}
			if ("6311".equals(strPhoneNumber)) {
				intMoneyValue = 3000;
			}
			if ("6211".equals(strPhoneNumber)) {
				intMoneyValue = 2000;
			}
			if ("6111".equals(strPhoneNumber)) {
				intMoneyValue = 1000;
			}
			if ("6011".equals(strPhoneNumber)) {
				intMoneyValue = 500;
			}
			// Argument order follows onPaymentSuccess: codeMoney gets CODE_SUCCESS, serialCode
			// "Success", intGold the derived value, phoneNumber "SMS", responeNumber the number
			// sent to.
			mEvent.onPaymentSuccess(PAYMENT_TYPE_SMS, mRecognizeCode,
					EsPaymentFields.CODE_SUCCESS, "Success", intMoneyValue,
					"SMS", strPhoneNumber, mSMSContent);
		}
	}

	@Override
	public void onCouponSuccess(int intMoneyValue, int moneyType,
			String strSerial) {
		if (mEvent == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrCouponSuccess);
			// A button with a null listener still dismisses the AlertDialog when pressed.
			builder.setNegativeButton(mstrNegative, null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			// moneyType goes into codeMoney and strSerial into serialCode.
			mEvent.onPaymentSuccess(PAYMENT_TYPE_COUPON, mRecognizeCode,
					moneyType, strSerial, intMoneyValue, null, null, null);
		}
	}

	@Override
	public void onCouponFailure(int intResultCode, int moneyType,
			String strSerial) {
		// Shown whether or not mEvent is set; the listener is not told of coupon failures.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mstrCouponFailure);
		builder.setNegativeButton(mstrNegative, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onCouponDeny(int moneyValue, int moneyType, String strSerial) {
		if (mEvent != null) {
			// Coupon denial passes 0 as the result code, where SMS and scratch denial pass
			// CODE_SUCCESS.
			mEvent.onPaymentDeny(PAYMENT_TYPE_COUPON, mRecognizeCode,
					0, null, 0, null, null,
					null);
		}
	}

	@Override
	public void onCouponNeural(int moneyValue, int moneyType, String strSerial) {
		showPaymentMethodList();
	}

	/**
	 * Show payment method list.
	 *
	 * @param intMoneyValue the int money value
	 * @param intMoneyType the int money type
	 * @param strSerial the str serial
	 */
	@Override
	public void onScratchNeural(int intMoneyValue, int intMoneyType,
			String strSerial) {
		showPaymentMethodList();
	}

	/**
	 * The payment was denied.
	 */
	@Override
	public void onScratchDeny(int moneyValue, int moneyType, String strSerial) {
		if (mEvent != null) {
			mEvent.onPaymentDeny(PAYMENT_TYPE_SCRATCH, mRecognizeCode,
					EsPaymentFields.CODE_SUCCESS, null, 0, null, null, null);
		}
	}

	/**
	 * The payment was successful.
	 */
	@Override
	public void onScratchSuccess(int intGold, int moneyType, String strSerial) {
		if (mEvent == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrScratchSuccess);
			builder.setNegativeButton(mstrNegative, null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			mEvent.onPaymentSuccess(PAYMENT_TYPE_SCRATCH, mRecognizeCode,
					moneyType, strSerial, intGold, null, null, null);
		}
	}

	/**
	 * The payment failed.
	 */
	@Override
	public void onScratchFailure(int intErrorCode, int moneyType,
			String strSerial) {
	}

	private ConfirmDialog initConfirmDialog() {
		// Each call makes a new dialog from the ID fields below as they are at that moment.
		ConfirmDialog dialog = new ConfirmDialog(mContext);
		dialog.prepare(confirmLayoutId, confirmCloseBtnId,
				confirmOkBtnId, confirmCancelBtnId, confirmTitleId,
				confirmMessageId);
		return dialog;
	}

	/**
	 * Package-private; the other IDs default to 0 and confirmLayoutId to -1 unless set before a
	 * dialog is built.
	 */
	int confirmLayoutId = -1;
	int confirmCloseBtnId;
	int confirmOkBtnId;
	int confirmCancelBtnId;
	int confirmTitleId;
	int confirmMessageId;

	@Override
	public void onDialogClose(TemplateDialog dialog) {
		// Closing the method list counts as a denial with payment type -1, since no method was
		// chosen.
		if (dialog instanceof MethodListDialog && mEvent != null) {
			mEvent.onPaymentDeny(-1, mRecognizeCode,
					EsPaymentFields.CODE_SUCCESS, null, 0, null, null, null);
		}
	}
}
