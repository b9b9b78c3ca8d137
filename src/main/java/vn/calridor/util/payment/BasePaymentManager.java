package vn.calridor.util.payment;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import calridor.social.SocialQplay;

import vn.calridor.util.achievement.IQplayAchievementListener;
import vn.calridor.util.achievement.IQplayAchievementUserInfo;
import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.achievement.QplayAchievementUserInfo;
import vn.calridor.util.cards.CardUI;
import vn.calridor.util.core;
import vn.calridor.util.coupon.CouponClient;
import vn.calridor.util.coupon.CouponUI;
import vn.calridor.util.coupon.ICouponListener;
import vn.calridor.util.payment.dialogs.ConfirmDialog;
import vn.calridor.util.payment.dialogs.DialogEventListener;
import vn.calridor.util.payment.dialogs.MethodListDialog;
import vn.calridor.util.payment.dialogs.TemplateDialog;
import vn.calridor.util.qplayhighscore.IQplayHighScoreListener;
import vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo;
import vn.calridor.util.scratch.IScratchEvent;
import vn.calridor.util.scratch.RestClient;
import vn.calridor.util.scratch.ScratchUI;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.sms.ISmsListener;
import vn.calridor.util.sms.SmsCreating;
import vn.calridor.util.wapcharging.IWapChargingEvent;
import vn.calridor.util.wapcharging.WapChargingCreating;

/**
 * The Class BasePaymentManager.
 */
public class BasePaymentManager implements IScratchEvent, ISmsListener, ICouponListener, IWapChargingEvent, DialogEventListener {

	/** The m context. */
	protected Activity mContext;
	/** The default payment. May be SMS, wap charging or scratch */
	private int mintDefaultPayment = -1;
	
	/** The m recognize code. Use to recognize which event on activity, it was set when call showNewSMSPayment */
	protected String mRecognizeCode = null;
	/** The m sms number. It was set when call setSMSCreating */
	protected String mSMSNumber = null;
	/** The m sms content. It was set when call setSMSCreating or setWapChargingCreating */
	protected String mSMSContent = null;
	
	/** The m wap value. it was set when call setWapChargingCreating */
	protected int mWapValue = 0;
	/** The m wap content. */
	protected String mWapContent = null;
	/** The m wap type. */
	protected String mWapType = null;
	/** The m wap game value. */
	protected int mWapGameValue = 0;
	
	/** The m sms number list. */
	protected String[] mSMSNumberList;
	
	//Define the strings.
	/** The string which will be display before descriptions. */
	protected String mstrPreDescription = "";
	

	/** The waiting caption. */
	protected String mstrWaiting = "Vui lòng đợi...";
	
	/** The positive caption. */
	protected String mstrPositive = "Có";
	
	/** The negative caption. */
	protected String mstrNegative = "Không";
	
	/** The neural caption. */
	protected String mstrNeural = "Khác";
	
	/** The the title of the dialog. */
	protected String mstrTitle = "Thanh toán";
	
	
	/** The string sms info*/
	protected String[] mstrSmsInfo;
	/** The string sms confirm. */
	protected String[] mstrSmsConfirm;
	protected String mstrSMSSuccess = "Gửi tin nhắn thành công";
	protected String mstrSMSFailure = "Gửi tin nhắn thất bại. Mời bạn vui lòng sử dụng<br/> hình thức thanh toán khác!";
	
	//Scratch card
	protected String mstrScratchSuccess = "Nạp thẻ thành công";

	//Coupon
	protected String mstrCouponSuccess = "Nhạp thẻ thành công";
	protected String mstrCouponFailure = "Nạp thẻ thất bại";
	
	//Wap
	protected String mstrWapSuccess = "Nạp tiền thành công";
	protected String mstrWapFailure = "Nạp tiền thất bại. Mời bạn sử dụng<br/> hình thức thanh toán khác!";
	
	
	/** Show for users want to know what is the next move for activity.*/
	protected String mstrSMSTitle = null;
	protected String mstrSMSDescription = null;
	protected String mstrScratchDescription = null;
	protected String mstrCouponDescription = null;
	protected String mstrCardDescription = null;
	protected String mstrQplayDescription = null;
	protected String mstrWapTitle = null;
	protected String mstrWapDescription = null;
	
	
	/** The payment type name. */
	protected CharSequence[] paymentTypeName;
	/** The payment type id. */
	protected Integer[] paymentTypeID;
	/** The flag is true while a high score is being sent */
	protected boolean isSendHighscoreMode = false;
	/** The flag is true while an achievement is being sent */
	protected boolean isSendAchievementMode = false;
	/** The event for the high score*/
	protected IQplayHighScoreListener highscoreEvent;
	/** The info  for the high score will send to server if successful send sms*/
	protected IQplayHighScoreUserInfo highscoreInfo;
	
	/** The event for the achievement */
	protected IQplayAchievementListener achievementEvent;			
	/** The user info for the achievement */
	protected IQplayAchievementUserInfo achievementInfo;
	/** The achievement to send */
	protected QplayAchievementElement achievement;
	
	/**
	 * When null, success paths show a ConfirmDialog instead of reporting and record no purchase;
	 * deny paths report nothing.
	 */
	protected IPaymentListener mListener;
	protected CalridorQplayLoginPreferenceManager prepference;
	
	/** The scratch ui. */
	protected ScratchUI mScratchUI;
	/** The coupon ui*/
	protected CouponUI mCouponUI;
	/** The sms creating. */
	protected SmsCreating mSmsCreating;
	/** The wap charging creating. */
	protected WapChargingCreating mWapChargingCreating;
	protected CardUI mCardUI;
	/** The Qplay bank (PaymentManagerTakeItAll.prepareSocialPayment). */
	protected SocialQplay mQplaySocial;
	/**
	 * This field must be assigned before showPaymentMethodList, which neutral and failure
	 * callbacks also call.
	 */
	protected MethodListDialog methodListDialog;
	
	//Customize dialog
	int confirmLayoutId = -1;
	/**
	 * These ids go to ConfirmDialog.prepare for every confirm dialog; the layout id defaults to
	 * -1.
	 */
	int confirmCloseBtnId,confirmOkBtnId,confirmCancelBtnId,confirmMessageId, confirmTitleId;
	/**
	 * Instantiates a new calridor payment manager.
	 *
	 * @param context the context
	 */
	public BasePaymentManager(Context context)
	{
		// The constructor only loads preferences. mContext stays null until set elsewhere, and
		// every dialog and achievement call here needs it.
		prepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(context);
	}
//Setting some nescessary information for specify game. 
	/**
	 * Sets the default payment. Which one will appeare on the first running
	 *
	 * @param paymentType the new default payment
	 */
	public void setDefaultPayment(int paymentType)
	{
		// Values of 0 or less, -1 by default, mean the first entry of the built list is used.
		mintDefaultPayment = paymentType;
	}
	
	/**
	 * Sets the default payment sms.
	 */
	public void setDefaultPaymentSMS()
	{
		setDefaultPayment(IPaymentManager.PAYMENT_TYPE_SMS);
	}
	
	/**
	 * Sets the default payment wap charging.
	 */
	public void setDefaultPaymentWapCharging()
	{
		setDefaultPayment(IPaymentManager.PAYMENT_TYPE_WAP_CHARGING);
	}
	
	/**
	 * Sets the default payment coupon.
	 */
	public void setDefaultPaymentCoupon()
	{
		setDefaultPayment(IPaymentManager.PAYMENT_TYPE_COUPON);
	}
	
	/**
	 * Sets the default payment scratch.
	 */
	public void setDefaultPaymentScratch()
	{
		setDefaultPayment(IPaymentManager.PAYMENT_TYPE_SCRATCH);
	}
	
	/**
	 * Sets the default payment card.
	 */
	public void setDefaultPaymentCard()
	{
		setDefaultPayment(IPaymentManager.PAYMENT_TYPE_CARD);
	}
	/**
	 * Sets the scratch UI, which will appeare on scratch dialog when user want to scratch a card
	 *
	 * @param scratchUI the scratch ui
	 * @param strDescription the description
	 */
	public void setScratchUI(ScratchUI scratchUI , String strDescription)
	{
		mScratchUI = scratchUI;
		mstrScratchDescription = strDescription;
	}
	
	/**
	 * Sets the sMS creating.
	 */
	public void setSMSCreating(SmsCreating smsCreating , String strDescription , String strNumber , String strContent )
	{
		mSmsCreating = smsCreating;
		// Registers this manager, so SMS results arrive in the onSendSMS callbacks.
		mSmsCreating.setSmsEvent(this);
		mSMSNumber = strNumber;
		mSMSContent = strContent;
		mstrSMSDescription = strDescription;
	}
	
	/**
	 * Sets the wap charging creating.
	 */
	public void setWapChargingCreating(WapChargingCreating wapCreating , String strDescription, int value, String strContent )
	{
		mWapChargingCreating = wapCreating;
		mWapChargingCreating.setWapChargingEvent(this);
		mWapValue = value;
		// The wap content shares mSMSContent with SMS, so whichever setter runs last decides the
		// content for both.
		mSMSContent = strContent;
		mstrWapDescription = strDescription;
	}
	
	/**
	 * Sets the  Card Dialog
	 */
	public void setCardUI(CardUI cardUI , String strDescription)
	{
		mCardUI = cardUI;
		mstrCardDescription = strDescription;
	}
	
	
	/**
	 * Sets the coupon ui, which will appeare on coupon dialog when user want to input a card
	 */
	public void setCouponUI(CouponUI couponUI , String strDescription)
	{
		mCouponUI = couponUI;
		mstrCouponDescription = strDescription;
	}
	
	
	
	
	
	
	
	
	/**
	 * Sets the pre description, which will appear on the sms dialog, and dialog, describe what is needed to be paymented. This is set initialize at game
	 *
	 * @param strPreDescription the new pre description
	 */
	public void setPreDescription(String strPreDescription)
	{
		mstrPreDescription = strPreDescription;
	}
	/**
	 * Clear the predescription
	 */
	public void clearPreDescription()
	{
		setPreDescription("");
	}
	/**
	 * Sets the string.
	 *
	 * @param strTitle the str title
	 * @param strWaiting the str waiting
	 * @param strPositive the str positive
	 * @param strNegative the str negative
	 * @param strNeural the str neural
	 */
	public void setString(String strTitle , String strWaiting ,String strPositive , String strNegative , String strNeural)
	{
		mstrWaiting = strWaiting;
		mstrPositive = strPositive;
		mstrNegative = strNegative;
		mstrNeural = strNeural;
		mstrTitle = strTitle;
	}
	

	
	//Execute the dialogs
	
	
	
	
	
	/**
	 * Builds the payment method list dialog.
	 */
	public void buildPaymentMethodList() {
		// Listing order is SMS, wap, card, scratch, coupon, social. Entry 0 is the default when
		// none is set. A method is listed only when both its UI and description are set; social
		// needs only mQplaySocial.
		ArrayList<CharSequence> tempPaymentTypeName = new ArrayList<CharSequence>();
		ArrayList<Integer> tempPaymentTypeID = new ArrayList<Integer>();
		if (mSmsCreating != null && mstrSMSDescription != null) {
			tempPaymentTypeName.add("Tin nhắn");
			tempPaymentTypeID.add(IPaymentManager.PAYMENT_TYPE_SMS);
		}
		
		if (mWapChargingCreating != null && mstrWapDescription != null)
		{
			tempPaymentTypeName.add("Tài khoản điện thoại");
			tempPaymentTypeID.add(IPaymentManager.PAYMENT_TYPE_WAP_CHARGING);
		}
		
		if (mCardUI != null && mstrCardDescription != null)
		{
			tempPaymentTypeName.add("Thẻ cào");
			tempPaymentTypeID.add(IPaymentManager.PAYMENT_TYPE_CARD);
			// A card UI drops the scratch and coupon UIs for good, so later builds do not list
			// them either.
			if (mScratchUI != null)
				mScratchUI = null;
			if (mCouponUI != null)
				mCouponUI = null;
		}
		
		if (mScratchUI != null && mstrScratchDescription != null) {
			tempPaymentTypeName.add("Thẻ cào điện thoại");
			tempPaymentTypeID.add(IPaymentManager.PAYMENT_TYPE_SCRATCH);
		}
		
		if (mCouponUI != null && mstrCouponDescription != null) {
			tempPaymentTypeName.add("Thẻ qplay");
			tempPaymentTypeID.add(IPaymentManager.PAYMENT_TYPE_COUPON);
		}
		if (mQplaySocial != null) {
			tempPaymentTypeName.add("Ngân hàng QPlay");
			tempPaymentTypeID.add(IPaymentManager.PAYMENT_TYPE_SOCIAL);
		}
		
		
		//Check to hide Other button
		if (tempPaymentTypeName.size() == 1) //Have 1 payment method
		{
			if (mSmsCreating != null && mstrSMSDescription != null)
			{
				mSmsCreating.hideOtherButton();
			}
			if (mCardUI != null)
			{
				if (mCardUI != null)
					mCardUI.hideOtherButton();
			}
			if (mScratchUI != null && mstrScratchDescription != null)
			{
				mScratchUI.hideOtherButton();
			}
			if (mCouponUI != null && mstrCouponDescription != null)
			{
				mCouponUI.hideOtherButton();
			}
			if (mWapChargingCreating != null && mstrWapDescription != null) 
			{
				mWapChargingCreating.hideOtherButton();
			}
		}
		
		
		// The arrays are rebuilt on every call. This must run before showDefaultPayment,
		// showPaymentMethodList or any failure dialog that reads paymentTypeName.
		paymentTypeName = new CharSequence[tempPaymentTypeName.size()];
		paymentTypeID = new Integer[tempPaymentTypeName.size()];
		tempPaymentTypeName.toArray(paymentTypeName);
		tempPaymentTypeID.toArray(paymentTypeID);

	}
	/**
	 * Show payment method list.
	 */
	public void showPaymentMethodList() {
		// Only SMS, wap and card have rows in the list dialog; scratch, coupon and social ids are
		// skipped.
		methodListDialog.hideAll();
		for (int paymentType : paymentTypeID) {
			switch (paymentType) {
			case IPaymentManager.PAYMENT_TYPE_SMS:
				methodListDialog.showSms();
				break;
			case IPaymentManager.PAYMENT_TYPE_WAP_CHARGING:
				methodListDialog.showWapCharging();
				break;
			case IPaymentManager.PAYMENT_TYPE_CARD:
				methodListDialog.showCard();
				break;
			default:
				break;
			}
		}
		methodListDialog.show();
	}

	/**
	 * Show default payment.
	 */
	public void showDefaultPayment(String strRegognizeCode) {
		// An unbuilt or empty list shows nothing.
		if (paymentTypeID != null && paymentTypeID.length > 0) {
			// A default set by setDefaultPayment is used even if it is not in the built list, so
			// its UI must still be set.
			int paymentType = mintDefaultPayment <= 0 ? paymentTypeID[0] : mintDefaultPayment;
			switch (paymentType) {
			case IPaymentManager.PAYMENT_TYPE_SMS:
				showNewSMSPayment(strRegognizeCode);
				break;
			case IPaymentManager.PAYMENT_TYPE_SCRATCH:
				showScratchPayment(strRegognizeCode);
				break;
			case IPaymentManager.PAYMENT_TYPE_COUPON:
				showCouponPayment(strRegognizeCode);
				break;
			case IPaymentManager.PAYMENT_TYPE_WAP_CHARGING:
				showWapPayment(strRegognizeCode);
				break;
			case IPaymentManager.PAYMENT_TYPE_CARD:
				showCardPayment(strRegognizeCode);
				break;
			case IPaymentManager.PAYMENT_TYPE_SOCIAL:
				showSocialPayment(strRegognizeCode);
				break;
			default:
				break;
			}
		}
	}
	
	public void showDefaultPayment() {
		showDefaultPayment(mRecognizeCode);
	}
	
	public void showDefaultPaymentNew(String strRegognizeCode) {
		// Unlike showDefaultPayment there is no list check and no social case; with no default
		// set, the list must already be built and non-empty.
		int paymentType = mintDefaultPayment <= 0 ? paymentTypeID[0] : mintDefaultPayment;
		switch (paymentType) {
		case IPaymentManager.PAYMENT_TYPE_SMS:
			showNewSMSPayment(strRegognizeCode);
			break;
		case IPaymentManager.PAYMENT_TYPE_SCRATCH:
			showScratchPayment(strRegognizeCode);
			break;
		case IPaymentManager.PAYMENT_TYPE_COUPON:
			showCouponPayment(strRegognizeCode);
			break;
		case IPaymentManager.PAYMENT_TYPE_WAP_CHARGING:
			showWapPayment(strRegognizeCode);
			break;
		case IPaymentManager.PAYMENT_TYPE_CARD:
			showCardPayment(strRegognizeCode);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Show google checkout payment. Does nothing.
	 */
	public void showGoogleCheckoutPayment() {	
	}

	/**
	 * Show new sms payment.
	 */
	public void showNewSMSPayment(String strRegognizeCode) {
		// Both send modes are cleared, so the SMS callbacks treat the result as a payment.
		// Scratch, coupon and card calls leave the modes as they are.
		isSendHighscoreMode = false;
		isSendAchievementMode = false;
		mRecognizeCode = strRegognizeCode;
		// The pre-description is joined with no separator here and for wap and coupon; scratch and
		// card insert "<br/>".
		mSmsCreating.showSendSMSQuestion(mstrPreDescription + mstrSMSDescription, 
				mstrWaiting, mstrPositive, mstrNegative,  mSMSNumber ,mSMSContent
				,1 ,null, mstrNeural);
	}

	/**
	 * Show wap payment.
	 */
	public void showWapPayment(String strRegognizeCode) {
		isSendHighscoreMode = false;
		isSendAchievementMode = false;
		mRecognizeCode = strRegognizeCode;
		mWapChargingCreating.showWapChargingQuestion(mstrPreDescription + mstrWapDescription, 
				mstrWaiting, mstrPositive, mstrNegative, mWapValue, mSMSContent
				,1 ,null, mstrNeural, mWapType, mWapGameValue);
	}

	/**
	 * Show scratch payment.
	 */
	public void showScratchPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		
		String strDescription = mstrScratchDescription;
		// "<br/>" is added only when the pre-description is non-empty.
		if (this.mstrPreDescription != null && !"".equals(this.mstrPreDescription))
		{
			strDescription = this.mstrPreDescription+"<br/>"+strDescription;
		}
		mScratchUI.showScratchDialog(this, strDescription);
	}

	/**
	 * Show coupon payment.
	 */
	public void showCouponPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		mCouponUI.showCouponDialog(this, mstrPreDescription + mstrCouponDescription);
	}
	
	
	public void showSocialPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		mQplaySocial.showWebView(mContext);
	}

	/**
	 * Show card payment.
	 */
	public void showCardPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		
		String strDescription = mstrCardDescription;
		if (mstrPreDescription != null && !"".equals(mstrPreDescription))
		{
			strDescription = mstrPreDescription+"<br/>"+strDescription;
		}
		mCardUI.showCardListDialog(this, this, strDescription, mstrQplayDescription);
	}
//End of the caller methods
	/******************Calridor Payment Callback event***********************/
	
	/**
	 * Scratch card success.
	 *
	 * @param client the client
	 * @param value the value
	 * @param resultCode the result code
	 * @param resultString the result string
	 */
	public void onScratchSuccess(RestClient client, int value, int resultCode, String resultString) {
		// Without a listener only a confirm dialog appears; with one, the payment is reported and
		// then recorded as purchased money.
		if (mListener == null)
		{
			final ConfirmDialog dialog = initConfirmDialog();
			dialog.setMessage(mstrScratchSuccess);
			dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();			
				}
			});
			dialog.getNegativeButton().setVisibility(View.GONE);
			dialog.show();
		}
		else
		{
			mListener.onPaymentSuccess(IPaymentManager.PAYMENT_TYPE_SCRATCH, mRecognizeCode, resultCode, resultString, value, null,null,null);
			core.user.achievement.setContext(mContext).onPurchaseMoney(value);
		}

	}

	/**
	 * Scratch card failure. Nothing is done here.
	 */
	public void onScratchFailure(RestClient client, int value, int resultCode, String resultString) {
	}

	/**
	 * On scratch neural. Just show the payment list
	 *
	 * @param client the client
	 * @param value the value
	 * @param resultCode the result code
	 * @param resultString the result string
	 */
	public void onScratchNeural(RestClient client, int value, int resultCode, String resultString) {
		showPaymentMethodList();
	}

	/**
	 * Scratch card denied.
	 *
	 * @param client the client
	 * @param value the value
	 */
	public void onScratchDeny(RestClient client, int value, int resultCode, String resultString)
	{
		if (mListener != null)
		{
			mListener.onPaymentDeny(IPaymentManager.PAYMENT_TYPE_SCRATCH, mRecognizeCode, 1, null, 0,null,null,null);
		}
	}

	/**
	 * Checks run in order high score, achievement, payment. Each mode flag is cleared before its
	 * callback, so one deny ends that mode.
	 */
	public void onSendSMSDeny(int paymentID) {
		if (isSendHighscoreMode)
		{
			isSendHighscoreMode = false;
			
			if (highscoreEvent != null && highscoreInfo != null)
			{
				highscoreEvent.onSendScoreDeny(highscoreInfo, 1);
			}
			return;
		}
		if (isSendAchievementMode)
		{
			isSendAchievementMode = false;
			
			if (achievementEvent != null && achievementInfo != null)
			{
				achievementEvent.onSendAchievementDeny(achievementInfo, achievement, QplayAchievementUserInfo.TYPE_SMS);
			}
			return;
		}
		if (mListener != null)
		{
			mListener.onPaymentDeny(IPaymentManager.PAYMENT_TYPE_SMS, mRecognizeCode, 1, null, 0,null,null,null);
		}
	}

	/**
	 * Send sms failure.
	 *
	 * @param paymentID the payment id
	 */
	public void onSendSMSFailure(int paymentID) {
		// Built before the branch; each branch sets its own buttons.
		final ConfirmDialog confirmDialog = initConfirmDialog();
		if (isSendHighscoreMode)
		{
			isSendHighscoreMode = false;
			confirmDialog.setMessage("Gửi điểm bằng tin nhắn thất bại!");
			// Not cancelable, so the callback attached to OK is sure to run.
			confirmDialog.setCancelable(false);
			confirmDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					confirmDialog.dismiss();
					if (highscoreEvent != null && highscoreInfo != null)
					{
						highscoreEvent.onSendScoreFailure(highscoreInfo, 1);
					}
				}
			});
			confirmDialog.getNegativeButton().setVisibility(View.GONE);
			confirmDialog.show();
		}
		else if (isSendAchievementMode)
		{
			isSendAchievementMode = false;
			confirmDialog.setMessage("Gửi danh hiệu bằng tin nhắn thất bại!");
			confirmDialog.setCancelable(false);
			confirmDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					confirmDialog.dismiss();
					if (achievementEvent != null && achievementInfo != null)
					{
						achievementEvent.onSendAchievementFailure(achievementInfo, achievement, QplayAchievementUserInfo.TYPE_SMS);
					}
				}
			});
			confirmDialog.getNegativeButton().setVisibility(View.GONE);
			confirmDialog.show();
		}
		else
		{
			confirmDialog.setMessage(mstrSMSFailure);
			confirmDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					confirmDialog.dismiss();
					
				}
			});
			// More than one method: OK opens the method list.
			if (paymentTypeName.length > 1) //Have more than 1 payment so show the payment list
			{
				confirmDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						confirmDialog.dismiss();
						showPaymentMethodList();
						
					}
				});
			}
			else //Only one payment method, so no other method to offer
			{	
				// Only one method, so OK is hidden and only the negative button remains.
				confirmDialog.getPositiveButton().setVisibility(View.GONE);
			}
			confirmDialog.show();
		}
		
	}
	
	
	/**
	 * Send sms Neural. Just show the payment list
	 *
	 * @param paymentID the payment id
	 */
	public void onSendSMSNeural(int paymentID) {
		// A neutral press during a send mode is reported as a deny, not as a failure.
		if (isSendHighscoreMode)
		{
			isSendHighscoreMode = false;
			
			if (highscoreEvent != null && highscoreInfo != null)
			{
				highscoreEvent.onSendScoreDeny(highscoreInfo, 1);
			}
		}
		else if (isSendAchievementMode)
		{
			isSendAchievementMode = false;
			
			if (achievementEvent != null && achievementInfo != null)
			{
				achievementEvent.onSendAchievementDeny(achievementInfo, achievement, QplayAchievementUserInfo.TYPE_SMS);
			}
		}
		else
		{
			showPaymentMethodList();
		}
	}
	/**
	 * Send sms success.
	 *
	 * @param paymentID the payment id
	 */
	public void onSendSMSSuccess(int paymentID, String strSMSNumber) {
		
		
		// isSendHighscoreMode stays set until OK is pressed, while the achievement flag is cleared
		// at once.
		if (isSendHighscoreMode)
		{
			final ConfirmDialog confirmDialog = initConfirmDialog();
			confirmDialog.setMessage("Lưu điểm cao thành công! Mời bạn xem kết quả trong hộp thư tin nhắn!");
			confirmDialog.setCancelable(false);
			confirmDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					confirmDialog.dismiss();
					//Reset the status of isSendHighscoreMode
					isSendHighscoreMode = false;
					if (highscoreEvent != null && highscoreInfo != null)
					{
						highscoreEvent.onSendScoreSuccess(highscoreInfo, 1);
					}
				}
			});
			confirmDialog.getNegativeButton().setVisibility(View.GONE);
			confirmDialog.show();
		}//End of case in High score.
		else if (isSendAchievementMode)
		{
			//Reset the status of isSendAchievementMode
			isSendAchievementMode = false;
			final ConfirmDialog confirmDialog = initConfirmDialog();
			confirmDialog.setMessage("Gửi danh hiệu thành công! Mời bạn xem kết quả trong hộp thư tin nhắn!");
			confirmDialog.setCancelable(false);
			confirmDialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					confirmDialog.dismiss();
					
					if (achievementEvent != null && achievementInfo != null)
					{
						achievementEvent.onSendAchievementSuccess(achievementInfo, achievement, QplayAchievementUserInfo.TYPE_SMS);
					}
				}
			});
			confirmDialog.getNegativeButton().setVisibility(View.GONE);
			confirmDialog.show();
		}//End of case in achievement
		else
		{
			if (mListener == null)
			{
				final ConfirmDialog dialog = initConfirmDialog();
				dialog.setMessage(mstrSMSSuccess);
				dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
	
					}
				});
				dialog.getNegativeButton().setVisibility(View.GONE);
				dialog.show();
			}
			else
			{
				// The amount comes from the second character of the number, e.g. "x6..." gives
				// 10000. A number shorter than two characters, or with any other character there,
				// keeps 15000.
				int amount = 15000;
				String strSMSPort = null;
				//The second digit of the sms number gives the charged amount
				if (strSMSNumber != null && strSMSNumber.length() >= 2)
				{
					// trim turns a blank character into "", which matches no digit and keeps the
					// default.
					strSMSPort = strSMSNumber.substring(1, 2).trim();
				}
				if (strSMSPort != null)
				{
					if ("7".equals(strSMSPort))
					{
						amount = 15000;
					}
					else if ("6".equals(strSMSPort))
					{
						amount = 10000;
					}
					else if ("5".equals(strSMSPort))
					{
						amount = 5000;
					}
					else if ("4".equals(strSMSPort))
					{
						amount = 4000;
					}
					else if ("3".equals(strSMSPort))
					{
						amount = 3000;
					}
					else if ("2".equals(strSMSPort))
					{
						amount = 2000;
					}
					else if ("1".equals(strSMSPort))
					{
						amount = 1000;
					}
					else if ("0".equals(strSMSPort))
					{
						amount = 500;
					}
				}
				
				// Result code 1 and "SMS" are fixed; the number and content are passed through.
				mListener.onPaymentSuccess(IPaymentManager.PAYMENT_TYPE_SMS, mRecognizeCode, 1, "Success", amount, "SMS", strSMSNumber, mSMSContent);
				core.user.achievement.setContext(mContext).onPurchaseMoney(amount);
			}
		}
	}
	
	/************************************************Coupon event*******************************************/
	
	/**
	 * Coupon failure.
	 */
	public void onCouponFailure(CouponClient client, int value, int resultCode, String resultString)
	{
		// The high-score failure below is reported whenever those objects are set, whatever the
		// send mode.
		final ConfirmDialog dialog = initConfirmDialog();
		dialog.setMessage(mstrCouponFailure);
		dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getNegativeButton().setVisibility(View.GONE);
		dialog.show();
		if (highscoreEvent != null && highscoreInfo != null)
		{
			highscoreEvent.onSendScoreFailure(highscoreInfo, 1);
		}
	}
	
	/**
	 * Coupon success.
	 */
	public void onCouponSuccess(CouponClient client, int value, int resultCode, String resultString)
	{
		if (mListener == null)
		{
			final ConfirmDialog dialog = initConfirmDialog();
			
			dialog.setMessage(mstrCouponSuccess);
			dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.getNegativeButton().setVisibility(View.GONE);
			dialog.show();
			
		}
		else
		{
			// Result code 1 is passed, not the server's resultCode.
			mListener.onPaymentSuccess(IPaymentManager.PAYMENT_TYPE_COUPON, mRecognizeCode, 1, resultString, value ,"COUPON", null, null);
			core.user.achievement.setContext(mContext).onPurchaseMoney(value);
		}
	}

	/**
	 * Deny coupon.
	 *
	 * @param client the client
	 * @param value the value
	 * @param resultCode the result code
	 * @param resultString the result string
	 */
	public void onCouponDeny(CouponClient client, int value, int resultCode, String resultString) {
		if (mListener != null)
		{
			// Coupon deny reports result code 0, while the other deny paths use 1.
			mListener.onPaymentDeny(IPaymentManager.PAYMENT_TYPE_COUPON, mRecognizeCode, 0, null, 0,null,null,null);
		}
	}

	/**
	 * On coupon neural.
	 *
	 * @param client the client
	 * @param value the value
	 * @param resultCode the result code
	 * @param resultString the result string
	 */
	public void onCouponNeural(CouponClient client, int value, int resultCode, String resultString) {
		//Show the payment list
		
		showPaymentMethodList();
		
	}

	//End of Coupon event
	
	/**
	 * On wap charging success.
	 *
	 * @param client the client
	 * @param value the value
	 * @param resultCode the result code
	 * @param resultString the result string
	 */
	public void onWapChargingSuccess(WapChargingCreating client, int value, int resultCode, String resultString)
	{
		// High-score callbacks get 3 on wap paths and 1 on SMS and coupon paths.
		if (isSendHighscoreMode)
		{
			//Reset the status of isSendHighscoreMode
			isSendHighscoreMode = false;
			
			if (highscoreEvent != null && highscoreInfo != null)
			{
				highscoreEvent.onSendScoreSuccess(highscoreInfo, 3);
			}
		}//End of case in High score.
		else if (isSendAchievementMode)
		{
			//Reset the status of isSendAchievementMode
			isSendAchievementMode = false;
			
			if (achievementEvent != null && achievementInfo != null)
			{
				achievementEvent.onSendAchievementSuccess(achievementInfo, achievement, QplayAchievementUserInfo.TYPE_WAP_CHARGING);
			}
		}//End of case in achievement
		else
		{
			if (mListener == null)
			{
				final ConfirmDialog dialog = initConfirmDialog();
				
				dialog.setMessage(mstrWapSuccess);
				dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.getNegativeButton().setVisibility(View.GONE);
				dialog.show();
				
			}
			else
			{
				mListener.onPaymentSuccess(IPaymentManager.PAYMENT_TYPE_WAP_CHARGING, 
						mRecognizeCode, 
						1, 
						"Success", 
						value,
						null,
						null,
						mSMSContent);
				core.user.achievement.setContext(mContext).onPurchaseMoney(value);
			}
		}
	}

	/**
	 * On wap charging failure.
	 *
	 * @param client the client
	 * @param value the value
	 * @param resultCode the result code
	 * @param resultString the result string
	 */
	public void onWapChargingFailure(WapChargingCreating client, int value, int resultCode, String resultString)
	{
		// The wap method is dropped and the list rebuilt before the dialog, so wap is not offered
		// again and the "other" buttons are recomputed.
		mWapChargingCreating = null;
		//Build the payment method list 
		buildPaymentMethodList();
		final ConfirmDialog dialog = initConfirmDialog();
		if (isSendHighscoreMode)
		{
			//Reset the status of isSendHighscoreMode
			isSendHighscoreMode = false;
			dialog.setMessage("Gửi điểm thất bại!");
			dialog.setCancelable(false);
			dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (highscoreEvent != null && highscoreInfo != null)
					{
						highscoreEvent.onSendScoreFailure(highscoreInfo, 3);
					}
					dialog.dismiss();
					
				}
			});
			dialog.getNegativeButton().setVisibility(View.GONE);
			dialog.show();
		}//End of case in High score.
		else if (isSendAchievementMode)
		{
			//Reset the status of isSendAchievementMode
			isSendAchievementMode = false;
			dialog.setMessage("Gửi danh hiệu thất bại!");
			dialog.setCancelable(false);
			dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
					
					if (achievementEvent != null && achievementInfo != null)
					{
						achievementEvent.onSendAchievementFailure(achievementInfo, achievement, QplayAchievementUserInfo.TYPE_WAP_CHARGING);
					}
				}
			});
			
			dialog.show();
		}//End of case in achievement
		else
		{
			dialog.setMessage(mstrWapFailure);
			dialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			// OK opens the list only when more than one method remains after the rebuild.
			if (paymentTypeName.length > 1) //Have more than 1 payment so show the payment list
			{
				dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dialog.dismiss();
						showPaymentMethodList();
						
					}
				});
			}
			
			dialog.show();
		}
		
		
	}
	
	/**
	 * On wap charging neural.
	 *
	 * @param client the client
	 * @param value the value
	 * @param resultCode the result code
	 * @param resultString the result string
	 */
	public void onWapChargingNeural(WapChargingCreating client, int value, int resultCode, String resultString)
	{
		// A wap neutral press during a send mode is reported as a failure, unlike the SMS neutral,
		// which reports a deny.
		final ConfirmDialog dialog = initConfirmDialog();
		if (isSendHighscoreMode)
		{
			//Reset the status of isSendHighscoreMode
			isSendHighscoreMode = false;
			dialog.setMessage("Gửi điểm thất bại!");
			dialog.setCancelable(false);
			dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (highscoreEvent != null && highscoreInfo != null)
					{
						highscoreEvent.onSendScoreFailure(highscoreInfo, 3);
					}
					dialog.dismiss();
					
				}
			});
			dialog.getNegativeButton().setVisibility(View.GONE);
			dialog.show();
		}//End of case in High score.
		else if (isSendAchievementMode)
		{
			//Reset the status of isSendAchievementMode
			isSendAchievementMode = false;
			dialog.setMessage("Gửi danh hiệu thất bại!");
			dialog.setCancelable(false);
			dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dialog.dismiss();
					
					if (achievementEvent != null && achievementInfo != null)
					{
						achievementEvent.onSendAchievementFailure(achievementInfo, achievement, QplayAchievementUserInfo.TYPE_WAP_CHARGING);
					}
				}
			});
			
			dialog.show();
		}//End of case in achievement
		else
		{
			showPaymentMethodList();
		}
	}
	
	/**
	 * Wap charging denied.
	 *
	 * @param client the client
	 * @param value the value
	 */
	public void onWapChargingDeny(WapChargingCreating client, int value, int resultCode, String resultString)
	{
		if (isSendHighscoreMode)
		{
			//Reset the status of isSendHighscoreMode
			isSendHighscoreMode = false;
			
			if (highscoreEvent != null && highscoreInfo != null)
			{
				highscoreEvent.onSendScoreDeny(highscoreInfo, 3);
			}
			return;
		}
		
		if (isSendAchievementMode)
		{
			//Reset the status of isSendAchievementMode
			isSendAchievementMode = false;
			
			if (achievementEvent != null && achievementInfo != null)
			{
				achievementEvent.onSendAchievementDeny(achievementInfo, achievement, QplayAchievementUserInfo.TYPE_WAP_CHARGING);
			}
			return;
		}
		if (mListener != null)
		{
			mListener.onPaymentDeny(IPaymentManager.PAYMENT_TYPE_WAP_CHARGING, mRecognizeCode, 1, null, 0,null,null,null);
		}
	}
	
	public void onStartWapChargingFailure(WapChargingCreating client, int value, int resultCode, String resultString)
	{
		// Same removal as onWapChargingFailure, but callbacks go out directly with no dialog.
		mWapChargingCreating = null;
		//Build the payment method list 
		buildPaymentMethodList();
		if (isSendHighscoreMode)
		{
			//Reset the status of isSendHighscoreMode
			isSendHighscoreMode = false;
			
			if (highscoreEvent != null && highscoreInfo != null)
			{
				highscoreEvent.onSendScoreFailure(highscoreInfo, 3);
			}
		}//End of case in High score.
		else if (isSendAchievementMode)
		{
			//Reset the status of isSendAchievementMode
			isSendAchievementMode = false;
			
			if (achievementEvent != null && achievementInfo != null)
			{
				achievementEvent.onSendAchievementFailure(achievementInfo, achievement, QplayAchievementUserInfo.TYPE_WAP_CHARGING);
			}
		}//End of case in achievement
		else
		{
			showPaymentMethodList();
		}
	}
	
	
	
	public void onDialogClose(TemplateDialog dialog) {
		// Only closing the method list reports a deny, with PAYMENT_TYPE_LIST; other dialogs close
		// silently.
		if (dialog instanceof MethodListDialog && mListener != null) {
			mListener.onPaymentDeny(IPaymentManager.PAYMENT_TYPE_LIST, mRecognizeCode, 1, null, 0,null,null,null);
		}
		
	}
	
	/**
	 * Prepare a confirm dialog for user to know some thing
	 */
	private ConfirmDialog initConfirmDialog() {
		ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
		confirmDialog.prepare(confirmLayoutId, confirmCloseBtnId, confirmOkBtnId, confirmCancelBtnId, confirmTitleId, confirmMessageId);
		return confirmDialog;
	}

	
	
	

}
