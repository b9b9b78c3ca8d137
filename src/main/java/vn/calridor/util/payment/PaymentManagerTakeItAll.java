package vn.calridor.util.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import calridor.social.SocialQplay;

import vn.calridor.util.achievement.IQplayAchievementListener;
import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.achievement.QplayAchievementUserInfo;
import vn.calridor.util.cards.CardUI;
import vn.calridor.util.coupon.CouponUI;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.network.TelephonyUtil;
import vn.calridor.util.qplayhighscore.IQplayHighScoreListener;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;
import vn.calridor.util.scratch.ScratchUI;
import vn.calridor.util.sms.SmsCreating;
import vn.calridor.util.ui.CalridorLoadParam;
import vn.calridor.util.wapcharging.WapChargingCreating;

/**
 * Payment manager that takes its enabled channels, numbers and codes from CalridorLoadParam. Each
 * prepare method does nothing when its channel is disabled there, so the matching UI or sender
 * object keeps its previous value, which is null on a fresh manager.
 */
public class PaymentManagerTakeItAll extends PaymentManager {
	/**
	 * Product ID for DB Charging
	 */
	private String mstrItemProductID;
	
	/**
	 * Built once in the constructor. Every prepare and send method reads its flags, so it is never
	 * null after construction.
	 */
	private CalridorLoadParam mLoadParam = null;
	
	/**
	 * Groups thousands in the score shown by the question texts. For example, 1234567 becomes
	 * "1,234,567", with the separator taken from the default locale.
	 */
	NumberFormat formatter = new DecimalFormat("###,###");
	
	/**
	 * it will be shown to users when it take a long time to prepare the payment content
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * construction
	 * @param context : context that UI the payment will be shown
	 * @param recognizeCode : the recognize code for this payment manager. all the payment such as SMS or DB charing... will base on this code
	 * @param (optional) event : the event receiver. it will be called when there are any event about the payment (send success or cancel...)
	 */
	public PaymentManagerTakeItAll(Activity context, String recognizeCode, IPaymentListener event) {
		super(context, recognizeCode, event);
		
		// The parameters are loaded from the given activity, so the manager needs a live Activity.
		mLoadParam = new CalridorLoadParam(context);
	}
	// ----------- for coupon payment ---------------------
	/**
	 * ready for the coupon payment
	 * @param mainLayoutID the layout id of the current UI 
	 * @param viewGroup The parent that will contains the view
	 * @param (optional) intCouponCodeID : the id of the coupon code editbox. if it is set 0 -> the default id will be user
	 * @param (optional) intProductDescriptionID : the id of the product description view : if it is set 0 -> the default id will be user  
	 * @param strDescription the description for the payment
	 */
	public void prepareCoupon(int mainLayoutID, ViewGroup viewGroup, int intCouponCodeID, int intProductDescriptionID, String strDescription) {
		// When coupons are disabled, mCouponUI and mstrCouponDescription keep whatever they held
		// before.
		if (!mLoadParam.hasCoupon()) return;
		
		mCouponUI = new CouponUI(mContext, mainLayoutID, viewGroup);
		// The coupon is tied to the item product ID from the load parameters.
		mCouponUI.setProductID(mLoadParam.getItemProductID());
		
		mCouponUI.setViewID(intCouponCodeID, intProductDescriptionID);
		mCouponUI.createCouponDialog(); // create the coupon dialog
		
		// set the payment description and content
		mstrCouponDescription = strDescription;
		// setPaymentContent pushes the description only into the scratch and card UIs, never into
		// mCouponUI.
		setPaymentContent();
	}
	
	// -------------- for scratch payment --------------------
	/**
	 * ready for the scratch card payment
	 * @param mainLayoutID the layout id of the current UI 
	 * @param viewGroup The parent that will contains the view
	 * @param (optional) intCodeEditBoxID :id of code input box. if the value is set 0 : the default id will be user
	 * @param (optional) intVinaButtonID : id of the provider Vina (default 0 : user default ID)
	 * @param (optional) intMobiButtonID : id of the provider mobi (default 0 : user default ID)
	 * @param (optional) intViettelButtonID : id of the provider Viettel (default 0 : user default ID)
	 * @param (optional) intTableRowSeriID : id of the table row of the seri code (default 0 : user default ID)
	 * @param (optional) intSeriEditBoxID : id of the seri input box (default 0 : user default ID)
	 * @param (optional) intProductDescriptionID : id of the product description view ((default 0 : user default ID)
	 * @param (optional) strDescription the description for the payment
	 */
	public void prepareScratch(int mainLayoutID, ViewGroup viewGroup, int intCodeEditBoxID, int intVinaButtonID, int intMobiButtonID,
			int intViettelButtonID, int intTableRowSeriID, int intSeriEditBoxID, int intProductDescriptionID, String strDescription) {
		if (!mLoadParam.hasScratch()) return;
		
		// create the scratch card UI
		mScratchUI = new ScratchUI(mContext, mainLayoutID, viewGroup, mSMSContent);
		
		// set the id for the view
		mScratchUI.setViewID(intCodeEditBoxID, intVinaButtonID, intMobiButtonID, intViettelButtonID, intTableRowSeriID, intSeriEditBoxID, intProductDescriptionID);
		
		// set the product content (SMS send code to the system)
		setPaymentContent();
		
		// create the scratch dialog
		mScratchUI.createScratchDialog();
		mstrScratchDescription = strDescription;
	}
	
	
	/**
	 * ready for the card payment
	 * @param mainLayoutID the layout id of the current UI 
	 * @param viewGroup The parent that will contains the view
	 * @param (optional) intCodeEditBoxID :id of code input box. if the value is set 0 : the default id will be user
	 * @param (optional) intVinaButtonID : id of the provider Vina (default 0 : user default ID)
	 * @param (optional) intMobiButtonID : id of the provider mobi (default 0 : user default ID)
	 * @param (optional) intViettelButtonID : id of the provider Viettel (default 0 : user default ID)
	 * @param (optional) intTableRowSeriID : id of the table row of the seri code (default 0 : user default ID)
	 * @param (optional) intSeriEditBoxID : id of the seri input box (default 0 : user default ID)
	 * @param (optional) intProductDescriptionID : id of the product description view ((default 0 : user default ID)
	 * @param (optional) intPosiviteID : id of the Posivite layout (default 0 : user default ID)
	 * @param (optional) intNeutralID : id of the Neutral layout (default 0 : user default ID)
	 * @param (optional) intNegativeID : id of the Negative layout (default 0 : user default ID)
	 * @param (optional) strDescription the description for the payment
	 */
	public void prepareCard(int mainLayoutID, ViewGroup viewGroup, int intCodeEditBoxID, int intRadioGroupID, int intVinaViewID, int intMobiViewID,
			int intViettelViewID, int intQplayViewID, int intTableRowSeriID, int intSeriEditBoxID, int intProductDescriptionID,
			int intPosiviteID, int intNeutralID, int intNegativeID, String strDescription) {
		// The card UI is built only when both scratch and coupon are enabled. If either is
		// missing, the method returns and mCardUI is left untouched.
		if ((!mLoadParam.hasScratch()) || (!mLoadParam.hasCoupon())) return;
		
		// create the card UI
		mCardUI = new CardUI(mContext, mainLayoutID, viewGroup, mSMSContent);
		
		// set the id for the view
		mCardUI.setViewID(intCodeEditBoxID, intRadioGroupID, intVinaViewID, intMobiViewID, intViettelViewID,
				intQplayViewID, intTableRowSeriID, intSeriEditBoxID, intProductDescriptionID, intPosiviteID,
				intNeutralID, intNegativeID);
		
		// set the product ID (use for coupon)
		mCardUI.setProductID(mLoadParam.getItemProductID());
		
		// set the product content (SMS send code to the system)
		setPaymentContent();
		
		// create the card dialog
		mCardUI.createCardDialog();
		mstrCardDescription = strDescription;
	}
	
	//---------------SMS Payment-------------------------
	/**
	 * ready for the SMS payment
	 * @param strDescription the description for the SMS payment (show in the SMS list payment UI)
	 * @param strNumber : set the SMS number (support if there are not in app properties
	 */
	public void prepareSMS(String strDescription, String strNumber) {
		// When SMS is disabled, mSmsCreating is not created. The score and achievement SMS senders
		// below check only hasSMS, not this object.
		if (mLoadParam.hasSMS()) {
			mSmsCreating = new SmsCreating(mContext, this, mRecognizeCode, mRecognizeCode);
			mSmsCreating.setDimissDialogOnSend(false); // after the send event, it will not dismiss the dialog. the payment UI will do
			mSmsCreating.setSmsEvent(this);
			
			//init the SMS number
			mSMSNumber = getSMSNumber();
			if ((mSMSNumber == null) || (mSMSNumber.equals(""))) {
				mSMSNumber = strNumber;
			}
			
			setPaymentContent();
			mstrSMSDescription = strDescription;
		}
	}
	
	//-----------------Wap Payment------------------
	/**
	 * ready for the WAP payment
	 * @param strDescription the description for the WAP payment (show in the WAP list payment UI)
	 * @param intWapValue : set the WAP value (support if there are not in app properties
	 */
	public void prepareWapCharging(String strDescription, int intWapValue, String strPimcode, int intGameValue) {
		// Without a mobile network nothing is set, and hasWapCharging() stays false.
		if (TelephonyUtil.haveMobileNetwork(mContext)) {
			if (!mLoadParam.hasWapCharging()) return;
			
			mWapChargingCreating = new WapChargingCreating(mContext, this, mRecognizeCode, mRecognizeCode);
			mWapChargingCreating.setDimissDialogOnSend(true); // after the send event, the dialog is dismissed
			mWapChargingCreating.setWapChargingEvent(this);
			
			//init the WAP value
			mWapValue = intWapValue;
			mWapType = strPimcode;
			mWapGameValue = intGameValue;
			// A value of 0 or less falls back to the configured value, and a negative configured
			// value is clamped to 0. For example, -5 falls back to getWapValue(), and a configured
			// -1 ends as 0.
			if (mWapValue <= 0) {
				mWapValue = getWapValue();
			}
			
			if (mWapValue < 0)
				mWapValue = 0;
			
			setPaymentContent();
			mstrWapDescription = strDescription;
		}
	}
	
	/**
	 * ready for the WAP payment without a pim code (CalridorApplication)
	 */
	public void prepareWapCharging(String strDescription, int intWapValue) {
		// Same as the four-argument form with a null pim code and a game value of 0.
		prepareWapCharging(strDescription, intWapValue, null, 0);
	}
	
	//--------------------Social Payment--------------------
	
	/**
	 * ready for the payment via calridor platform
	 * @param qplaySocial : the platform object
	 */
	public void prepareSocialPayment(SocialQplay qplaySocial) {
		// Without internet, with social payment disabled, or with a null platform object,
		// mQplaySocial keeps its old value.
		if (NetworkUtil.haveInternet(mContext)) {
			if (!mLoadParam.hasSocialPayment()) return;
			
			if (qplaySocial == null)
				return;
			
			mQplaySocial = qplaySocial;
			
			setPaymentContent();
		}
	}
	
	/**
	 * get the SMS number
	 * @return the SMS number
	 */
	public String getSMSNumber() {
		String strNumber = mLoadParam.getSMSNumber();
		// An empty number is reported as null, so callers only need to test for null.
		if ((strNumber != null) && (!strNumber.equals("")))
			return strNumber;
		else
			return null;
	}
	
	/**
	 * get the WAP value
	 * @return the WAP value
	 */
	public int getWapValue() {
		return mLoadParam.getWapChargingValue();
	}
	
	/**
	 * get the payment content (require for the charging)
	 * @return the payment concent
	 */
	public String getPaymentContent() {
		return mLoadParam.getPaymentContent();
	}

	public String getPaymentContentHighscore() {
		return mLoadParam.getPaymentContentHighscoreLevel1();
	}
	
	/**
	 * set the payment content
	 */
	public void setPaymentContent() {
    	// Fallback content is "ADN" plus the channel ID, with the version name appended after a
    	// space when tracing is on. For example, channel 12 and version 1.0 give "ADN12 1.0".
    	String strPaymentConcent = getPaymentContent();
    	if ((strPaymentConcent == null) || (strPaymentConcent.equals(""))) {
    		strPaymentConcent = "ADN" + mLoadParam.getChannelID();
    	
    		if (mLoadParam.isTraceVersionName()) {
    			strPaymentConcent += " " + mLoadParam.getVersionName();
    		}
    	}
    	
    	// mSMSContent is shared by the SMS, scratch and card payments. The coupon UI is not
    	// refreshed here.
    	mSMSContent = strPaymentConcent;
    	
    	if (mScratchUI != null) {
    		mScratchUI.setProductDescription(mSMSContent);
    	}
    	
    	if (mCardUI != null) mCardUI.setProductDescription(mSMSContent);
	}
	
	/**
	 * set the payment content
	 * @param strPaymentContent the code that will be send to server
	 */
	public void forcePaymentContent(String strPaymentContent) {
    	// The result is the level-1 content, or "ADN" when that is missing, followed by a space
    	// and the argument. For example, a missing level 1 and "X1" give "ADN X1". The channel ID
    	// and the full configured content are not used.
    	String strReturn = mLoadParam.getPaymentContentLevel1();
    	if ((strReturn == null) || ("".equals(strReturn)))
    		strReturn = "ADN";
    	
    	strReturn = strReturn + " " + strPaymentContent;
    	
    	mSMSContent = strReturn;
    	
    	if (mScratchUI != null) {
    		mScratchUI.setProductDescription(mSMSContent);
    	}
    	
    	if (mCardUI != null) mCardUI.setProductDescription(mSMSContent);
	}
	
	/**
	 * Both arguments are ignored; this behaves exactly like setPaymentContent().
	 */
	public void setPaymentContent(String code, String strGameValue) {
		setPaymentContent();
	}
	
	/**
	 * set the description for the card charging
	 * @param strDescription the description
	 */
	public void setCardDescription(String strDescription) {
		mstrCardDescription = strDescription;
	}
	
	/**
	 * set the description for the scratch card charging
	 * @param strDescription the description
	 */
	public void setScratchDescription(String strDescription) {
		mstrScratchDescription = strDescription;
	}
	
	
	/**
	 * set the description for the SMS payment 
	 * @param strDescription the description
	 */
	public void setSmsDescription(String strDescription) {
		mstrSMSDescription = strDescription;
	}

	
	/**
	 * set the description for the coupon payment
	 * @param strDescription the description
	 */
	public void setCouponDescription(String strDescription) {
		mstrCouponDescription = strDescription;
	}
	
	/**
     * event on resume, link to the activity. MANDATORY TO CALL IN ACTIVITY onResume
     */
    public void onResume() {
    	// Must be called from the activity's onResume. Nothing happens until prepareSMS has
    	// created the SMS sender.
    	if (mSmsCreating != null) {
    		mSmsCreating.prepareSMS();
    	}
    }
    
    /**
     * release the SMS payment resources
     */
    public void release() {
    	// Frees only the SMS sender. The progress dialog is closed separately by
    	// releaseProgressDialog.
    	if (mSmsCreating != null) {
    		mSmsCreating.release();
    	}
    }

    // *****************************************************************************************
    // ****** High Score **********************************************************************
    // *****************************************************************************************
	
    public boolean sendSMSScoreRAW(String strName, QplayHighScoreUserInfo info, IQplayHighScoreListener event) {
    	// Requires prepareSMS to have run with SMS enabled, because mSmsCreating is used here
    	// without a null check.
    	if (!mLoadParam.hasSMS()) return false;
    	
    	// The mode, info and listener are kept in fields so that the send result can be routed
    	// back to this score and its listener.
    	isSendHighscoreMode = true;
    	highscoreInfo = info;
    	highscoreEvent = event;
    	// The score must parse as an int. getScore turns null, blank and "0" into "1", but any
    	// other non-numeric or out-of-range text makes parseInt throw NumberFormatException.
    	mSmsCreating.sendSMS(mLoadParam.getSMSHighscoreNumber(), mLoadParam.getPaymentContentHighscore(strName, Integer.parseInt(info.getScore())));
    	
    	return true;
    }

    public boolean sendSMSScoreRAWQuestion(String strName, QplayHighScoreUserInfo info, IQplayHighScoreListener event) {
    	if (!mLoadParam.hasSMS()) return false;
    	
    	isSendHighscoreMode = true;
    	highscoreInfo = info;
    	highscoreEvent = event;
    	
    	int score = Integer.parseInt(info.getScore());
    	// send a question first
    	mSmsCreating.showSendSMSQuestion("Bạn được: " + formatter.format(score) + " điểm, bạn muốn so sánh với cộng đồng không? Giá 5.000đ",
    			"Vui lòng chờ",
    			"Đồng ý",
				"Không",
				mLoadParam.getSMSHighscoreNumber(),
				mLoadParam.getPaymentContentHighscore(strName, score), 0);
    	
    	return true;
    }

    public boolean sendSMSAchievementRAW(QplayAchievementElement achievement, QplayAchievementUserInfo info, IQplayAchievementListener event) {
    	// Like the score senders, this requires prepareSMS to have created mSmsCreating.
    	if (!mLoadParam.hasSMS()) return false;
    	
    	isSendAchievementMode = true;
    	achievementInfo = info;
    	achievementEvent = event;
    	mSmsCreating.sendSMS(mLoadParam.getSMSAchievementNumber(), mLoadParam.getPaymentContentAchievement(achievement));
    	
    	return true;
    }

    public boolean sendSMSAchievementRAWQuestion(QplayAchievementElement achievement, QplayAchievementUserInfo info, IQplayAchievementListener event) {
    	if (!mLoadParam.hasSMS()) return false;
    	
    	isSendAchievementMode = true;
    	achievementInfo = info;
    	achievementEvent = event;
    	
    	// send a question first
    	mSmsCreating.showSendSMSQuestion("Xin chúc mừng, bạn đã đạt được danh hiệu:\n " + achievement.getName() + "\nbạn muốn khoe với cộng đồng Qplay không? Giá 5.000đ",
    			"Vui lòng chờ",
    			"Đồng ý",
				"Không",
				mLoadParam.getSMSAchievementNumber(),
				mLoadParam.getPaymentContentAchievement(achievement), 0);
    	
    	return true;
    }
    
    // ** Send via wap **
    public boolean sendWapScoreRAWQuestion(String strName, QplayHighScoreUserInfo info, IQplayHighScoreListener event) {
    	if (!mLoadParam.hasWapCharging()) return false;
    	
    	// A WAP question also needs prepareWapCharging to have succeeded, which happens only with
    	// a mobile network and WAP enabled.
    	if (mWapChargingCreating == null) return false;
    	
    	isSendHighscoreMode = true;
    	highscoreInfo = info;
    	highscoreEvent = event;
    	
    	int score = Integer.parseInt(info.getScore());
    	
    	// send a question first
    	mWapChargingCreating.showWapChargingQuestion(
    			"Bạn được: " + formatter.format(score) + " điểm, bạn muốn so sánh với cộng đồng Qplay không? Giá 5.000đ",
    			"Vui lòng chờ",
    			"Đồng ý",
				"Không",
				mLoadParam.getWapChargingHighscoreValue(),
				mLoadParam.getPaymentContentHighscore(strName, score), 0, null, "cup", 1);
    	
    	return true;
    }
    
    public boolean sendWapAchievementRAWQuestion(QplayAchievementElement achievement, QplayAchievementUserInfo info, IQplayAchievementListener event) {
    	if (!mLoadParam.hasWapCharging()) return false;
    	
    	if (mWapChargingCreating == null) return false;
    	
    	isSendAchievementMode = true;
    	achievementInfo = info;
    	achievementEvent = event;
    	
    	// send a question first
    	mWapChargingCreating.showWapChargingQuestion("Xin chúc mừng, bạn đã đạt được danh hiệu:\n " + achievement.getName() + "\nbạn muốn khoe với cộng đồng Qplay không? Giá 5.000đ",
    			"Vui lòng chờ",
    			"Đồng ý",
				"Không",
				mLoadParam.getWapChargingHighscoreValue(),
				mLoadParam.getPaymentContentAchievement(achievement), 0, null, "cup", 1);
    	
    	return true;
    }
    
    @Override
    public void showDefaultPayment() {
    	// The method list is built from the channels prepared so far, before the default payment
    	// is shown.
    	buildPaymentMethodList();
    	showDefaultPayment(mRecognizeCode);
    }

    /**
     * init the progress dialog
     */
    protected void initProgressDialog() {
    	// Any earlier dialog is dismissed first, so at most one is held.
    	releaseProgressDialog();
    	// Initialization
        mProgressDialog = new ProgressDialog(mContext);
        // The dialog cannot be cancelled, and the key listener below also swallows SEARCH. Only
        // releaseProgressDialog closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(null);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(mstrWaiting);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_SEARCH && event.getRepeatCount()==0) {
                    // Stop the default SEARCH behavior 
                	return true;
                }
                // Let the system handle all other key events
                return false;
            }
        });
    }

    /**
     * close the progress dialog if it is show
     */
    public void releaseProgressDialog() {
     	if (mProgressDialog != null) {
     		if (mProgressDialog.isShowing())
     			mProgressDialog.dismiss();
     		// Nulled so that repeated calls do nothing.
     		mProgressDialog = null;
     	}
     }
    
    /**
     * check if this have wap 
     */
    public boolean hasWapCharging() {
    	// True only after prepareWapCharging has run with a mobile network and WAP enabled.
    	if (mWapChargingCreating != null) {
    		return true;
    	}
    	
    	return false;
    }
}
