/*
 * Drives in-app payment through SMS, wap charging, scratch, coupon and card forms, and sends
 * scores and achievements over SMS or wap charging. The prepare methods build each form only when
 * the CalridorLoadParam configuration enables it, and each calls setPaymentContent so the shared
 * mSMSContent reaches the scratch and card UIs. The SMS, wap, scratch, coupon and card clients
 * report results back through the overridden callbacks here. When mLegacyUi is false, those
 * callbacks and showPaymentMethodList/showCardPayment delegate to BasePaymentManager; otherwise
 * they show AlertDialogs. The send methods set isSendHighscoreMode or isSendAchievementMode, which
 * decide whether a later SMS or wap result goes to the score or achievement listener or to the
 * payment listener.
 */
package vn.calridor.util.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import vn.calridor.util.achievement.IQplayAchievementListener;
import vn.calridor.util.achievement.IQplayAchievementUserInfo;
import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.achievement.QplayAchievementUserInfo;
import vn.calridor.util.cards.CardUI;
import vn.calridor.util.coupon.CouponClient;
import vn.calridor.util.coupon.CouponUI;
import vn.calridor.util.network.TelephonyUtil;
import vn.calridor.util.payment.dialogs.MethodListDialog;
import vn.calridor.util.qplayhighscore.IQplayHighScoreListener;
import vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo;
import vn.calridor.util.scratch.RestClient;
import vn.calridor.util.scratch.ScratchUI;
import vn.calridor.util.sms.SmsCreating;
import vn.calridor.util.ui.CalridorLoadParam;
import vn.calridor.util.wapcharging.WapChargingCreating;

/**
 * Core's payment manager, and the base of PaymentManagerTakeItAll.
 * Built by the (Activity, String, IPaymentListener) constructor it shows the AlertDialogs that
 * PaymentManagerTakeItAll takes; built by core it shows BasePaymentManager's MethodListDialog and ConfirmDialogs.
 */
public class PaymentManager extends BasePaymentManager implements IPaymentManager {
	private String mstrItemProductID;
	/**
	 * Source of every hasSMS/hasWapCharging/hasScratch/hasCoupon check, plus the numbers, values
	 * and content strings used for sending; created in the Context constructor so every
	 * constructor path has it.
	 */
	private CalridorLoadParam mLoadParam;
	/**
	 * Groups score digits for the question text, so 1234567 is shown as 1,234,567 with the default
	 * locale's grouping separator.
	 */
	NumberFormat formatter = new DecimalFormat("###,###");
	
	/**
	 * True only when the (Activity, String, IPaymentListener) constructor ran; false selects the
	 * BasePaymentManager dialogs in every overridden callback that checks it.
	 */
	private boolean mLegacyUi;

	public PaymentManager(Context context) {
		super(context);
		mLoadParam = new CalridorLoadParam(context);
	}

	/**
	 * Chains to this(context) first so mLoadParam exists before the fields below are set; the two
	 * failure messages set here are what legacyFailure later shows.
	 */
	public PaymentManager(Activity context, String recognizeCode,
			IPaymentListener event) {
		this(context);
		mContext = context;
		mRecognizeCode = recognizeCode;
		mListener = event;
		mLegacyUi = true;
		mstrSMSFailure = "Gửi tin nhắn thất bại. Mời bạn sử dụng tài khoản điện thoại hoặc hình thức thanh toán khác!";
		mstrWapFailure = "Nạp tiền thất bại. Mời bạn sử dụng thẻ cào hoặc hình thức thanh toán khác!";
	}

	/*Preparation method*/
	@Override
	public IPaymentManager setRecognizeCode(String strRecognizeCode) {
		// Setters return this so configuration calls can be chained before the prepare methods.
		mRecognizeCode = strRecognizeCode;
		return this;
	}
	
	/**
	 * Forms that were already prepared keep the context they were built with, because each prepare
	 * call passes the mContext current at that time; call this before the prepare methods.
	 */
	public IPaymentManager setContext(Activity activity){
		mContext = activity;
		return this;
	}

	public IPaymentManager setPaymentListener(IPaymentListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * Prepare the payment list menu
	 */
	public void prepareMethodList(int layoutId, int closeId, int smsBtnId,
			int wapChargingBtnId, int cardBtnId, int titleId, int smsTextId,
			int wapchargingTextId, int cardTextId, int captionId,
			int idSmsString, int idWapchargingString, int idCardString) {
		// Each call builds a fresh dialog and replaces any earlier one, so the listeners below are
		// attached to the new instance only.
		methodListDialog = new MethodListDialog(mContext);
		methodListDialog.prepare(layoutId, closeId, smsBtnId, wapChargingBtnId,
				cardBtnId, titleId, smsTextId, wapchargingTextId, cardTextId,
				captionId, idSmsString, idWapchargingString, idCardString);
		methodListDialog.setEventListener(this); // closing the list is a deny (onDialogClose)
		
		//Modify actions of clicking on the SMS buttons: go to SMS form
		methodListDialog.setSmsClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads mRecognizeCode at click time, so a setRecognizeCode after preparing still
				// applies.
				showNewSMSPayment(mRecognizeCode);
				
				methodListDialog.forceDismiss(); // a method chosen is no deny
			}
		});
		
		//Modify actions of clicking on the WapCharging buttons: go to Wap payment form
		methodListDialog.setWapChargingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				methodListDialog.forceDismiss(); // a method chosen is no deny; closed first, as a failure to start shows the list again
				showWapPayment(mRecognizeCode);
			}
		});
		
		//Modify actions of clicking on the Card buttons: show card list
		methodListDialog.setCardClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				showCardPayment(mRecognizeCode);
				
				methodListDialog.forceDismiss(); // a method chosen is no deny
			}
		});
	}

	/**
	 * Prepare the coupon payment form
	 */
	public void prepareCoupon(int layoutMain,ViewGroup v, int codeID, int descriptionID,
			String strDescription) {
		// With coupons disabled in configuration, nothing is built and any earlier mCouponUI and
		// description stay as they were.
		if (!mLoadParam.hasCoupon()) {
			return;
		}
		// The CouponUI is inflated into the caller's ViewGroup and takes the configured product id
		// before its dialog is created.
		mCouponUI = new CouponUI(mContext,layoutMain,v);
		mCouponUI.setProductID(mLoadParam.getItemProductID());
		mCouponUI.setViewID(codeID, descriptionID);
		mCouponUI.createCouponDialog();
		mstrCouponDescription = strDescription;
		
		setPaymentContent();
	}

	/**
	 * Prepare the Scratch form
	 */
	public void prepareScratch(int layoutID, ViewGroup viewGroup,
			int codeViewID, int intVinaViewID, int intMobiViewID,
			int intViettelViewID,  int intTableRowSeriID, int seriViewID,
			int descriptionViewID,  String strDescription) {

		// With scratch disabled in configuration, mScratchUI is not created, so later code that
		// checks mScratchUI != null skips the scratch option.
		if (!mLoadParam.hasScratch()) {
			return;
		}
		// ScratchUI receives the current mSMSContent; setPaymentContent below then refreshes it,
		// because mScratchUI is now non-null and gets the recomputed description.
		mScratchUI = new ScratchUI(mContext, layoutID, viewGroup, mSMSContent);

		mScratchUI.setViewID(codeViewID, intVinaViewID, intMobiViewID,
				intViettelViewID, intTableRowSeriID, seriViewID, descriptionViewID);
		setPaymentContent(); 
		mScratchUI.createScratchDialog();
		mstrScratchDescription = strDescription;		
	}

	/**
	 * Prepare the card list dialog
	 */
	public void prepareCardList(int layoutId, int closeId, int vinaId,
			int mobiId, int viettelId, int qplayId, int titleId,
			int vinaTextId, int mobiTextId, int viettelTextId, int qplayTextId,
			int captionId, String strDescription, String strQplayDescription) {
		// The card list is built when either scratch or coupon is enabled; with both disabled,
		// mCardUI stays null.
		if (!mLoadParam.hasScratch() && !mLoadParam.hasCoupon()) {
			return;
		}
		mCardUI = new CardUI(mContext, mSMSContent);

		mCardUI.setProductID(mLoadParam.getItemProductID());
		setPaymentContent();
		mCardUI.setMainViewID(layoutId, closeId, vinaId, mobiId, viettelId,
				qplayId, titleId, vinaTextId, mobiTextId, viettelTextId,
				qplayTextId, captionId);
		mCardUI.createCardListDialog();
		mstrCardDescription = strDescription;
		mstrQplayDescription = strQplayDescription;
	}

	/**
	 * Prepare the card detail payment dialog
	 */
	public void prepareCardDetailDialog(int layoutId, int closeId, int clearId,
			int topUpId, int titleId, int codeTextId, int seriTextId,
			int qplayDesTextId, int messageTextId, int vinaId, int mobiId,
			int viettelId, int qplayId) {
		if (!mLoadParam.hasScratch() && !mLoadParam.hasCoupon()) {
			return;
		}
		// Lets the detail dialog be prepared without prepareCardList; the CardUI is then created
		// here with the same product id and content setup.
		if (mCardUI == null) {
			mCardUI = new CardUI(mContext, mSMSContent);
			mCardUI.setProductID(mLoadParam.getItemProductID());
			setPaymentContent();
		}
		mCardUI.setCardDetailDialogId(layoutId, closeId, clearId, topUpId,
				titleId, codeTextId, seriTextId, qplayDesTextId, messageTextId,
				vinaId, mobiId, viettelId, qplayId);
		mCardUI.createCardDetailDialog();
	}

	/**
	 * Prepare the confirm payment dialog
	 */
	@Override
	public void prepareConfirmDialog(int layoutId, int closeId, int okId,
			 int cancelId, int titleId, int messageId) {
		// Ids are kept so that a later prepareSMS can pass them to the SMS client; when prepareSMS
		// already ran, the branch below forwards them directly, so either call order works.
		confirmLayoutId = layoutId;
		confirmCloseBtnId = closeId;
		confirmOkBtnId = okId;
		confirmCancelBtnId = cancelId;
		confirmTitleId = titleId;
		confirmMessageId = messageId;
		if (mSmsCreating != null) {
			mSmsCreating.prepareDialog(layoutId, closeId, okId, cancelId,
					titleId, messageId);
		}
		if (mCardUI != null) {
			mCardUI.prepareConfirmDialog(layoutId, closeId, okId, cancelId,
					titleId, messageId);
		}
	}

	/**
	 * Prepare the sms payment form
	 */
	public void prepareSMS(String strDescription) {
		if (mLoadParam.hasSMS()) {
			
			// The same recognize code is passed for both of the two code parameters.
			mSmsCreating = new SmsCreating(mContext, this, mRecognizeCode,
					mRecognizeCode);
			// The SMS dialog stays open on send, so the result callbacks decide what is shown
			// next.
			mSmsCreating.setDimissDialogOnSend(false);
			mSmsCreating.setSmsEvent(this);

			// The confirm ids are forwarded only when prepareConfirmDialog has already stored a
			// non-negative layout id.
			if (confirmLayoutId >= 0) {
				mSmsCreating.prepareDialog(confirmLayoutId, confirmCloseBtnId,
						confirmOkBtnId, confirmCancelBtnId, confirmTitleId,
						confirmMessageId);
			}
			mSMSNumber = mLoadParam.getSMSNumber();
			setPaymentContent();
			mstrSMSDescription = strDescription;
		}
	}

	/**
	 * Prepare for wap charging payment methods
	 */
	public void prepareWapCharging(String strDescription, int value,
			String type, int gameValue) {

		// Without a mobile network nothing is set up, so mWapChargingCreating keeps its earlier
		// value and the wap send methods return false while it is null.
		if (TelephonyUtil.haveMobileNetwork(mContext)) {
			if (!mLoadParam.hasWapCharging()) {
				return;
			}
			mWapChargingCreating = new WapChargingCreating(mContext, this,
					mRecognizeCode, mRecognizeCode);
			// Unlike SMS, the wap dialog closes on send.
			mWapChargingCreating.setDimissDialogOnSend(true);
			mWapChargingCreating.setWapChargingEvent(this);
			mWapValue = value;
			mWapType = type;
			mWapGameValue = gameValue;
			// A non-positive value falls back to the configured wap value, and a configured
			// negative value is clamped: value 0 with a configured value of -1 ends as 0, while
			// value 0 with a configured value of 5000 ends as 5000.
			if (mWapValue <= 0) {
				mWapValue = getWapValue();
			}
			if (mWapValue < 0) {
				mWapValue = 0;
			}
			setPaymentContent();
			mstrWapDescription = strDescription;

		}
	}

	/**
	 * get the current value of a Wap gate way client
	 */
	public int getWapValue() {
		return mLoadParam.getWapChargingValue();
	}

	/**
	 * get the current payment content of this client
	 */
	public String getPaymentContent() {
		return mLoadParam.getPaymentContent();
	}
	/**
	 * get the current highscore content
	 */
	public String getPaymentContentHighscore() {
		return mLoadParam.getPaymentContentHighscoreLevel1();
	}
	@Override
	public void setPaymentContent() {
		// An empty or null configured content is replaced by "ADN" plus the channel id, so channel
		// 7 gives "ADN7"; with version tracing on, a space and the version name are appended.
		String strPaymentConcent = getPaymentContent();
		if (strPaymentConcent == null || strPaymentConcent.equals("")) {
			strPaymentConcent = "ADN" + mLoadParam.getChannelID();
			if (mLoadParam.isTraceVersionName()) {
				strPaymentConcent += " " + mLoadParam.getVersionName();
			}
		}
		// mSMSContent is the single content string shared by SMS sending, the wap success report
		// and the scratch and card descriptions.
		mSMSContent = strPaymentConcent;
		if (mScratchUI != null) {
			mScratchUI.setProductDescription(mSMSContent);
		}
		if (mCardUI != null) {
			mCardUI.setProductDescription(mSMSContent);
		}
	}
	public void forcePaymentContent(String strPaymentContent){
		// Prefixes the given text with the configured level-1 content, or "ADN" when that is
		// empty, so "lv2" becomes "ADN lv2"; unlike setPaymentContent, this never uses the channel
		// id.
		String strReturn = mLoadParam.getPaymentContentLevel1();
		if(strReturn==null || "".equals(strReturn)){strReturn="ADN";}
		strReturn+=" "+strPaymentContent;
		mSMSContent = strReturn;
		if (mScratchUI != null) {
			mScratchUI.setProductDescription(mSMSContent);
		}
		if (mCardUI != null) {
			mCardUI.setProductDescription(mSMSContent);
		}
	}

	public void setPaymentContent(String chId, String strNew) {
		setPaymentContent();
	}
	
	@Override
	/**
	 * set the card Description
	 */
	public void setCardDescription(String strDescription) {
		mstrCardDescription = strDescription;
	}
	@Override
	/**
	 * set the Scratch Description
	 */
	public void setScratchDescription(String strDescription) {
		mstrScratchDescription = strDescription;
	}
	@Override
	/**
	 * set the SMS Description
	 */
	public void setSmsDescription(String strDescription) {
		mstrSMSDescription = strDescription;
	}
	@Override
	/**
	 * set the Coupon Description
	 */
	public void setCouponDescription(String strDescription) {
		mstrCouponDescription = strDescription;
	}

	
	@Override
	public void onResume() {
		// Re-prepares the SMS client when the host resumes; does nothing if prepareSMS never
		// created one.
		if (mSmsCreating != null) {
			mSmsCreating.prepareSMS();
		}
	}

	@Override
	public void release() {
		if (mSmsCreating != null) {
			mSmsCreating.release();
		}
	}

	/*HighScore register*/
	
	@Override
	public boolean sendSMSScoreRAW(String strName,
			IQplayHighScoreUserInfo userInfo, IQplayHighScoreListener listener) {
		// Sends at once with no question dialog; the result arrives through onSendSMSSuccess or
		// onSendSMSFailure, which use isSendHighscoreMode to route it to the score listener.
		// mSmsCreating is created only by prepareSMS, so that must have run first.
		if (!mLoadParam.hasSMS()) {
			return false;
		}
		isSendHighscoreMode = true;
		highscoreInfo = userInfo;
		highscoreEvent = listener;

		mSmsCreating.sendSMS(mLoadParam.getSMSHighscoreNumber(),
				mLoadParam.getPaymentContentHighscore(strName,
						Integer.parseInt(userInfo.getScore())));
		return true;
	}

	@Override
	public boolean sendSMSScoreRAWQuestion(String strName,
			IQplayHighScoreUserInfo userInfo, IQplayHighScoreListener listener) {
		if (!mLoadParam.hasSMS()) {
			return false;
		}
		isSendHighscoreMode = true;
		highscoreInfo = userInfo;
		highscoreEvent = listener;

		// Parsed once and used both for the formatted question text and for building the SMS
		// content.
		int score = Integer.parseInt(userInfo.getScore());
		// Shows a yes/no question first; the message goes to the configured highscore number only
		// if the user agrees, and the reply comes back through the same SMS callbacks.
		mSmsCreating
				.showSendSMSQuestion(
						"Bạn được: " + formatter.format(score)
								+ " điểm, bạn muốn so sánh với cộng đồng không? Giá 5.000đ",
						"Vui lòng chờ", "Đồng ý", "Không",
						mLoadParam.getSMSHighscoreNumber(),
						mLoadParam.getPaymentContentHighscore(strName, score),
						0);

		return true;
	}

	@Override
	public boolean sendForceSMSScoreRAWQuestion(String levelCode,
			String subLevelCode, String strName,
			IQplayHighScoreUserInfo userInfo, IQplayHighScoreListener listener) {
		if (!mLoadParam.hasSMS()) {
			return false;
		}
		isSendHighscoreMode = true;
		highscoreInfo = userInfo;
		highscoreEvent = listener;

		// Same as sendSMSScoreRAWQuestion, except that the content is built from the caller's
		// level and sub-level codes instead of the default highscore content.
		int score = Integer.parseInt(userInfo.getScore());
		mSmsCreating
				.showSendSMSQuestion(
						"Bạn được: " + formatter.format(score)
								+ " điểm, bạn muốn so sánh với cộng đồng không? Giá 5.000đ",
						"Vui lòng chờ", "Đồng ý", "Không",
						mLoadParam.getSMSHighscoreNumber(), mLoadParam
								.getForcePaymentContentHighscore(levelCode,
										subLevelCode, strName, score), 0);

		return true;
	}
	/*Achievement register*/
	@Override
	public boolean sendSMSAchievementRAW(QplayAchievementElement element,
			IQplayAchievementUserInfo userInfo,
			IQplayAchievementListener listener) {
		if (!mLoadParam.hasSMS()) {
			return false;
		}
		// Achievement mode is set before sending, so the SMS callbacks route the result to
		// achievementEvent rather than to the payment listener.
		isSendAchievementMode = true;
		achievementInfo = userInfo;
		achievementEvent = listener;

		mSmsCreating.sendSMS(mLoadParam.getSMSAchievementNumber(),
				mLoadParam.getPaymentContentAchievement(element));
		return true;
	}
	@Override
	public boolean sendSMSAchievementRAWForceContent(String strLevel1,String strLevel2,
			QplayAchievementElement element,
			IQplayAchievementUserInfo userInfo,
			IQplayAchievementListener listener) {
		if (!mLoadParam.hasSMS()) {
			return false;
		}
		isSendAchievementMode = true;
		achievementInfo = userInfo;
		achievementEvent = listener;

		
		// Content is built from the two given levels plus the element, sent to the configured
		// achievement number.
		mSmsCreating.sendSMS(
				mLoadParam.getSMSAchievementNumber(),
				mLoadParam.getPaymentContentAchievement(strLevel1,strLevel2,element));
		return true;
	}

	@Override
	public boolean sendSMSAchievementRAWQuestion(
			QplayAchievementElement element,
			IQplayAchievementUserInfo userInfo,
			IQplayAchievementListener listener) {
		if (!mLoadParam.hasSMS()) {
			return false;
		}
		isSendAchievementMode = true;
		achievementInfo = userInfo;
		achievementEvent = listener;

		mSmsCreating
				.showSendSMSQuestion(
						"Xin chúc mừng, bạn đã đạt được danh hiệu:\n "
								+ element.getName()
								+ "\n" + "bạn muốn khoe với cộng đồng Qplay không? Giá 5.000đ",
						"Vui lòng chờ", "Đồng ý", "Không",
						mLoadParam.getSMSAchievementNumber(),
						mLoadParam.getPaymentContentAchievement(element), 0);

		return true;
	}

	@Override
	/**
	 * make a score wap charging qplay question
	 */
	public boolean sendWapScoreRAWQuestion(String strName,
			IQplayHighScoreUserInfo userInfo, IQplayHighScoreListener listener) {
		if (!mLoadParam.hasWapCharging()) {
			return false;
		}
		// Returns false when prepareWapCharging never ran, lacked a mobile network, or a wap
		// failure cleared the client.
		if (mWapChargingCreating == null) {
			return false;
		}
		isSendHighscoreMode = true;
		highscoreInfo = userInfo;
		highscoreEvent = listener;

		int score = Integer.parseInt(userInfo.getScore());
		// Charges the configured highscore wap value instead of mWapValue, with the type "cup" and
		// a final argument of 1; the result returns through onWapChargingSuccess or
		// onWapChargingFailure.
		mWapChargingCreating
				.showWapChargingQuestion(
						"Bạn được: " + formatter.format(score)
								+ " điểm, bạn muốn so sánh với cộng đồng Qplay không? Giá 5.000đ",
						"Vui lòng chờ", "Đồng ý", "Không",
						mLoadParam.getWapChargingHighscoreValue(),
						mLoadParam.getPaymentContentHighscore(strName,
								score), 0,
						null, "cup",
						1);
		return true;
	}

	@Override
	/**
	 * force the content of wap charging for this message 
	 */
	public boolean forceSendWapScoreRAWQuestion(String levelCode,
			String subLevelCode, String strName,
			IQplayHighScoreUserInfo userInfo, IQplayHighScoreListener listener) {
		if (!mLoadParam.hasWapCharging()) {
			return false;
		}
		if (mWapChargingCreating == null) {
			return false;
		}
		isSendHighscoreMode = true;
		highscoreInfo = userInfo;
		highscoreEvent = listener;

		int score = Integer.parseInt(userInfo.getScore());
		mWapChargingCreating
				.showWapChargingQuestion(
						"Bạn được: " + formatter.format(score)
								+ " điểm, bạn muốn so sánh với cộng đồng Qplay không? Giá 5.000đ",
						"Vui lòng chờ", "Đồng ý", "Không",
						mLoadParam.getWapChargingHighscoreValue(),
						mLoadParam.getForcePaymentContentHighscore(levelCode,
								subLevelCode, strName, score), 0,
						null, "cup",
						1);
		return true;

	}

	/**
	 * Make an achievement wap charging question
	 */
	public boolean sendWapAchievementRAWQuestion(
			QplayAchievementElement element,
			IQplayAchievementUserInfo userInfo,
			IQplayAchievementListener listener) {
		if (!mLoadParam.hasWapCharging()) {
			return false;
		}
		if (mWapChargingCreating == null) {
			return false;
		}
		isSendAchievementMode = true;
		achievementInfo = userInfo;
		achievementEvent = listener;
		// Uses the same highscore wap value as the score questions, with content built from the
		// achievement element.
		mWapChargingCreating
				.showWapChargingQuestion(
						"Xin chúc mừng, bạn đã đạt được danh hiệu:\n "
								+ element.getName()
								+ "\n" + "bạn muốn khoe với cộng đồng Qplay không? Giá 5.000đ",
						"Vui lòng chờ", "Đồng ý", "Không",
						mLoadParam.getWapChargingHighscoreValue(),
						mLoadParam.getPaymentContentAchievement(element), 0,
						null, "cup",
						1);

		return true;
	}

	@Override
	public void showDefaultPayment() {
		// The method list is rebuilt before showing so that it reflects the forms that currently
		// exist, such as a wap client removed by an earlier failure.
		buildPaymentMethodList();
		showDefaultPayment(mRecognizeCode);		
	}

	protected void initProgressDialog() {
		// Any previous progress dialog is dismissed and dropped first, so at most one is held in
		// mProgressDialog.
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(mstrWaiting);
		// Swallow the search key so it cannot dismiss the dialog
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the first search-key event (repeat count 0) is consumed; every other key,
				// including repeats, returns false and gets default handling.
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0)
					return true;
				else
					return false;
			}
		});
	}

	public void releaseProgressDialog() {

		// Dismisses only when showing, then nulls the field, so calling this twice or before init
		// does nothing.
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	
	public boolean hasWapCharging() {
		// True from a successful prepareWapCharging until a wap failure or a start failure sets
		// the client back to null.
		if (mWapChargingCreating != null) {
			return true;
		}
		return false;
	}
	private ProgressDialog mProgressDialog;

	/* The AlertDialog path that PaymentManagerTakeItAll takes */

	@Override
	public void showPaymentMethodList() {
		if (!mLegacyUi) {
			super.showPaymentMethodList();
			return;
		}
		// With no methods built, nothing is shown and no callback fires.
		if (paymentTypeName == null || paymentTypeName.length <= 0)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mstrTitle);
		builder.setItems(paymentTypeName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						// paymentTypeID and paymentTypeName are index-aligned, so the tapped row
						// index selects the matching type id.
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
						// This type is handled with no action, so tapping it only closes the list.
						case PAYMENT_TYPE_GOOGLE_CHECKOUT:
							break;
						case PAYMENT_TYPE_WAP_CHARGING:
							showWapPayment(mRecognizeCode);
							break;
						case PAYMENT_TYPE_CARD:
							showCardPayment(mRecognizeCode);
							break;
						case PAYMENT_TYPE_SOCIAL:
							showSocialPayment(mRecognizeCode);
							break;
						}
					}

				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	@Override
	public void showCardPayment(String strRegognizeCode) {
		if (!mLegacyUi) {
			super.showCardPayment(strRegognizeCode);
			return;
		}
		// The code is stored so that the result callbacks report the same recognize code.
		mRecognizeCode = strRegognizeCode;
		String strDescription = mstrCardDescription;
		// A non-empty pre-description is placed above the card text with an HTML break, so "A" and
		// "B" become "A<br/>B".
		if (mstrPreDescription != null && !"".equals(mstrPreDescription))
			strDescription = mstrPreDescription + "<br/>" + strDescription;

		// mCardUI is created only by prepareCardList or prepareCardDetailDialog, so one of them
		// must have run.
		mCardUI.showCardDialog(this, this, strDescription);
	}

	// shows a message in an AlertDialog whose OK button runs onOk
	private void showLegacyMessage(String message, DialogInterface.OnClickListener onOk) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		// Not cancelable, so the dialog closes only through OK and the listener callback in onOk
		// is always reached.
		builder.setCancelable(false);
		builder.setPositiveButton("OK", onOk);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	// a failed payment: Close, and the method list when there are other methods
	private AlertDialog.Builder legacyFailure(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setNegativeButton("Đóng", null);
		// The "other payment" button is added only when more than one method exists, since
		// returning to a list with one entry offers no alternative.
		if (paymentTypeName.length > 1) {
			builder.setNeutralButton("Thanh toán khác",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							showPaymentMethodList();
						}
					});
		}
		return builder;
	}

	// the result of a payment when nobody listens
	private void showLegacyResult(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setNegativeButton(mstrNegative, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onScratchSuccess(RestClient client, int value, int resultCode,
			String resultString) {
		if (!mLegacyUi) {
			super.onScratchSuccess(client, value, resultCode, resultString);
			return;
		}
		// With no payment listener, the user only sees a success message; with one, the listener
		// gets the scratch value and the amount is recorded as a purchase.
		if (mListener == null) {
			showLegacyResult(mstrScratchSuccess);
		} else {
			mListener.onPaymentSuccess(PAYMENT_TYPE_SCRATCH, mRecognizeCode,
					resultCode, resultString, value, null, null, null);
			QplayAchievementUserInfo.getInstance(mContext, null).onPurchaseMoney(value);
		}

	}

	@Override
	public void onSendSMSFailure(int code) {
		if (!mLegacyUi) {
			super.onSendSMSFailure(code);
			return;
		}
		// Each mode flag is cleared before the dialog appears, so a later SMS result is treated as
		// a plain payment; the listener is called only after OK is tapped.
		if (isSendHighscoreMode) {
			isSendHighscoreMode = false;
			showLegacyMessage("Gửi điểm bằng tin nhắn thất bại!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (highscoreEvent != null && highscoreInfo != null) {
								highscoreEvent
										.onSendScoreFailure(highscoreInfo, 1);
							}
						}
					});
		} else if (isSendAchievementMode) {
			isSendAchievementMode = false;
			showLegacyMessage("Gửi danh hiệu bằng tin nhắn thất bại!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (achievementEvent != null
									&& achievementInfo != null) {
								achievementEvent.onSendAchievementFailure(
										achievementInfo, achievement, QplayAchievementUserInfo.TYPE_SMS);
							}
						}
					});
		} else {
			AlertDialog.Builder builder = legacyFailure(mstrSMSFailure);
			// The retry button prefers wap charging over scratch; when neither exists, only Close
			// and the optional other-payment button remain.
			if (mWapChargingCreating != null) {
				builder.setPositiveButton("Tài khoản điện thoại",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showWapPayment(mRecognizeCode);
							}
						});
			} else if (mScratchUI != null) {
				builder.setPositiveButton("Thẻ cào",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showScratchPayment(mRecognizeCode);
							}
						});
			}
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	@Override
	public void onSendSMSNeural(int code) {
		if (!mLegacyUi) {
			super.onSendSMSNeural(code);
			return;
		}
		// A neutral SMS outcome returns the user to the method list.
		showPaymentMethodList();
	}

	@Override
	public void onSendSMSSuccess(int code, String number) {
		if (!mLegacyUi) {
			super.onSendSMSSuccess(code, number);
			return;
		}
		// In score mode the flag is cleared only when OK is tapped, so until then another SMS
		// result still takes this branch; achievement mode clears its flag immediately.
		if (isSendHighscoreMode) {
			showLegacyMessage("Lưu điểm cao thành công! Mời bạn xem kết quả trong hộp thư tin nhắn!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isSendHighscoreMode = false;
							if (highscoreEvent != null && highscoreInfo != null) {
								highscoreEvent
										.onSendScoreSuccess(highscoreInfo, 1);
							}
						}
					});
		} else if (isSendAchievementMode) {
			isSendAchievementMode = false;
			showLegacyMessage("Gửi danh hiệu thành công! Mời bạn xem kết quả trong hộp thư tin nhắn!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (achievementEvent != null
									&& achievementInfo != null) {
								achievementEvent.onSendAchievementSuccess(
										achievementInfo, achievement, QplayAchievementUserInfo.TYPE_SMS);
							}
						}
					});
		} else {
			if (mListener == null) {
				showLegacyResult(mstrSMSSuccess);
			} else {
				String concatNum = null;

				// The second digit of the short code determines the charged amount
				if (number != null && number.length() >= 2)
					concatNum = number.substring(1, 2).trim();

				// 15000 is kept when the number is null, shorter than two characters, or has a
				// second character outside 0 to 7.
				int resultValue = 15000;

				if (concatNum != null) {
					if ("7".equals(concatNum))
						resultValue = 15000;
					else if ("6".equals(concatNum))
						resultValue = 10000;
					else if ("5".equals(concatNum))
						resultValue = 5000;
					else if ("4".equals(concatNum))
						resultValue = 4000;
					else if ("3".equals(concatNum))
						resultValue = 3000;
					else if ("2".equals(concatNum))
						resultValue = 2000;
					else if ("1".equals(concatNum))
						resultValue = 1000;
					else if ("0".equals(concatNum))
						resultValue = 500;
				}

				// The listener gets the computed amount, the sending number and the content that
				// was sent.
				mListener.onPaymentSuccess(PAYMENT_TYPE_SMS, mRecognizeCode, 1,
						"Success", resultValue, "SMS", number, mSMSContent);
				QplayAchievementUserInfo.getInstance(mContext, null)
						.onPurchaseMoney(resultValue);

			}
		}
	}

	@Override
	public void onCouponSuccess(CouponClient client, int value,
			int resultCode, String resultString) {
		if (!mLegacyUi) {
			super.onCouponSuccess(client, value, resultCode, resultString);
			return;
		}
		if (mListener == null) {
			showLegacyResult(mstrCouponSuccess);
		} else {
			// Coupon success always reports result code 1 and passes the coupon client's result
			// string through.
			mListener.onPaymentSuccess(PAYMENT_TYPE_COUPON, mRecognizeCode, 1,
					resultString, value, "COUPON", null, null);
			QplayAchievementUserInfo.getInstance(mContext, null).onPurchaseMoney(value);
		}

	}

	@Override
	public void onCouponFailure(CouponClient client, int value, int resultCode,
			String resultString) {
		if (!mLegacyUi) {
			super.onCouponFailure(client, value, resultCode, resultString);
			return;
		}
		// The failure dialog closes through its negative button, using the base class's negative
		// label.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mstrCouponFailure);
		builder.setCancelable(false);
		builder.setNegativeButton(mstrNegative, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		if (highscoreEvent != null && highscoreInfo != null) {
			highscoreEvent.onSendScoreFailure(highscoreInfo, 1);
		}
	}

	@Override
	public void onWapChargingSuccess(WapChargingCreating client, int value,
			int resultCode, String resultString) {
		if (!mLegacyUi) {
			super.onWapChargingSuccess(client, value, resultCode, resultString);
			return;
		}
		// Unlike the SMS path, wap results in score or achievement mode show no dialog and go
		// straight to the listener; score listeners receive 3 here where the SMS path passes 1.
		if (isSendHighscoreMode) {
			isSendHighscoreMode = false;

			if (highscoreEvent != null && highscoreInfo != null) {
				highscoreEvent.onSendScoreSuccess(highscoreInfo, 3);
			}
		} else if (isSendAchievementMode) {
			isSendAchievementMode = false;
			if (achievementEvent != null && achievementInfo != null) {
				achievementEvent.onSendAchievementSuccess(achievementInfo,
						achievement, QplayAchievementUserInfo.TYPE_WAP_CHARGING);
			}
		} else {
			if (mListener == null) {
				showLegacyResult(mstrWapSuccess);
			} else {
				mListener.onPaymentSuccess(PAYMENT_TYPE_WAP_CHARGING,
						mRecognizeCode, 1, "Success", value, null, null,
						mSMSContent);
				QplayAchievementUserInfo.getInstance(mContext, null)
						.onPurchaseMoney(value);
			}
		}

	}

	@Override
	public void onWapChargingFailure(WapChargingCreating client, int value,
			int resultCode, String resultString) {
		if (!mLegacyUi) {
			super.onWapChargingFailure(client, value, resultCode, resultString);
			return;
		}
		// The failed wap client is dropped and the list rebuilt, so hasWapCharging returns false
		// and wap send methods return false until prepareWapCharging runs again.
		mWapChargingCreating = null;
		buildPaymentMethodList();
		if (isSendHighscoreMode) {
			isSendHighscoreMode = false;
			showLegacyMessage("Gửi điểm thất bại!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (highscoreEvent != null && highscoreInfo != null) {
								highscoreEvent
										.onSendScoreFailure(highscoreInfo, 3);
							}
						}
					});
		} else if (isSendAchievementMode) {
			isSendAchievementMode = false;
			showLegacyMessage("Gửi danh hiệu thất bại!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (achievementEvent != null
									&& achievementInfo != null) {
								achievementEvent.onSendAchievementFailure(
										achievementInfo, achievement, QplayAchievementUserInfo.TYPE_WAP_CHARGING);
							}
						}
					});
		} else {
			AlertDialog.Builder builder = legacyFailure(mstrWapFailure);
			// The retry button prefers the card list over scratch; both use the same label, and
			// with neither only Close and the optional other-payment button remain.
			if (mCardUI != null) {
				builder.setPositiveButton("Thẻ cào",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showCardPayment(mRecognizeCode);
							}
						});
			} else if (mScratchUI != null) {
				builder.setPositiveButton("Thẻ cào",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showScratchPayment(mRecognizeCode);
							}
						});
			}

			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	@Override
	public void onWapChargingNeural(WapChargingCreating client, int value,
			int resultCode, String resultString) {
		if (!mLegacyUi) {
			super.onWapChargingNeural(client, value, resultCode, resultString);
			return;
		}
		// A neutral wap outcome returns the user to the method list.
		showPaymentMethodList();

	}

	@Override
	public void onStartWapChargingFailure(WapChargingCreating client,
			int value, int resultCode, String resultString) {
		if (!mLegacyUi) {
			super.onStartWapChargingFailure(client, value, resultCode, resultString);
			return;
		}
		// As on a wap failure, the client is dropped and the list rebuilt, but no dialog is shown:
		// score and achievement listeners are told directly, and a plain payment moves on to the
		// card form, or to the default payment when no card UI exists.
		mWapChargingCreating = null;
		buildPaymentMethodList();
		if (isSendHighscoreMode) {
			isSendHighscoreMode = false;
			if (highscoreEvent != null && highscoreInfo != null) {
				highscoreEvent.onSendScoreFailure(highscoreInfo, 3);
			}
		} else if (isSendAchievementMode) {
			isSendAchievementMode = false;
			if (achievementEvent != null && achievementInfo != null) {
				achievementEvent.onSendAchievementFailure(achievementInfo,
						achievement, QplayAchievementUserInfo.TYPE_WAP_CHARGING);
			}
		} else {
			if (mCardUI != null) {
				showCardPayment(mRecognizeCode);
			} else {
				showDefaultPayment(mRecognizeCode);
			}
		}
	}
}
