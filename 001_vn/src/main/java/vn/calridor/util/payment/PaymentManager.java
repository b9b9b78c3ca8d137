package vn.calridor.util.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import calridor.social.SocialQplay;

import vn.calridor.util.achievement.IQplayAchievementListener;
import vn.calridor.util.achievement.QplayAchievementElement;
import vn.calridor.util.achievement.QplayAchievementUserInfo;
import vn.calridor.util.cards.CardUI;
import vn.calridor.util.coupon.CouponClient;
import vn.calridor.util.coupon.CouponUI;
import vn.calridor.util.coupon.ICouponListener;
import vn.calridor.util.qplayhighscore.IQplayHighScore;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;
import vn.calridor.util.scratch.IScratchEvent;
import vn.calridor.util.scratch.RestClient;
import vn.calridor.util.scratch.ScratchUI;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.sms.ISmsListener;
import vn.calridor.util.sms.SmsCreating;
import vn.calridor.util.wapcharging.IWapChargingEvent;
import vn.calridor.util.wapcharging.WapChargingCreating;

public class PaymentManager implements
		IScratchEvent, ISmsListener, ICouponListener, IWapChargingEvent {
	protected Activity mContext;
	protected IPaymentListener mEvent;
	protected QplayHighScoreUserInfo highscoreInfo;
	protected IQplayHighScore highscoreEvent;
	protected QplayAchievementUserInfo achievementInfo;
	protected IQplayAchievementListener achievementEvent;
	protected QplayAchievementElement achievement;
	protected ScratchUI mScratchUI;
	protected CouponUI mCouponUI;
	protected SmsCreating mSmsCreating;
	protected WapChargingCreating mWapChargingCreating;
	protected CardUI mCardUI;
	protected SocialQplay mQplaySocial;

	public static final int PAYMENT_TYPE_SMS = 1;
	public static final int PAYMENT_TYPE_SCRATCH = 2;
	public static final int PAYMENT_TYPE_COUPON = 3;
	public static final int PAYMENT_TYPE_GOOGLE_CHECKOUT = 4;
	public static final int PAYMENT_TYPE_WAP_CHARGING = 5;
	protected static final int PAYMENT_TYPE_CARD = 6;
	protected static final int PAYMENT_TYPE_SOCIAL = 7;

	private int mintDefaultPayment = -1;

	protected String mRecognizeCode = null;
	protected String mSMSNumber = null;
	protected String mSMSContent = null;
	protected int mWapValue = 0;
	protected String mWapContent = null;
	protected String mWapType = null;
	protected int mWapGameValue = 0;

	protected String mSMSNumberList[];
	protected String mstrPreDescription = "";
	protected String mstrWaiting = "Vui lòng đợi...";
	protected String mstrPositive = "Có";
	protected String mstrNegative = "Không";
	protected String mstrNeural = "Khác";
	protected String mstrTitle = "Thanh toán";

	protected String mstrSmsInfo[];
	protected String mstrSmsConfirm[];

	protected String mstrSMSSuccess = "Gửi tin nhắn thành công";
	protected String mstrSMSFailure = "Gửi tin nhắn thất bại. Mời bạn sử dụng tài khoản điện thoại hoặc hình thức thanh toán khác!";
	protected String mstrScratchSuccess = "Nạp thẻ thành công";
	protected String mstrScratchFailure = "Nạp thẻ thất bại";
	protected String mstrCouponSuccess = "Nhạp thẻ thành công";
	protected String mstrCouponFailure = "Nạp thẻ thất bại";
	protected String mstrWapSuccess = "Nạp tiền thành công";
	protected String mstrWapFailure = "Nạp tiền thất bại. Mời bạn sử dụng thẻ cào hoặc hình thức thanh toán khác!";

	protected String mstrSMSTitle = null;
	protected String mstrSMSDescription = null;

	protected String mstrScratchDescription = null;
	protected String mstrCouponDescription = null;
	protected String mstrCardDescription = null;

	protected String mstrWapTitle = null;
	protected String mstrWapDescription = null;

	protected CharSequence[] paymentTypeName;
	protected Integer[] paymentTypeID;

	protected boolean isSendHighscoreMode = false;
	protected boolean isSendAchievementMode = false;
	protected CalridorQplayLoginPreferenceManager prepference;

	public PaymentManager(Activity context, String recognizeCode,
			IPaymentListener event) {
		mContext = context;
		mRecognizeCode = recognizeCode;
		mEvent = event;
		prepference = CalridorQplayLoginPreferenceManager
				.getCalridorPreference(mContext);
	}

	public void setDefaultPayment(int paymentType) {
		mintDefaultPayment = paymentType;
	}

	public void setDefaultPaymentSMS() {
		setDefaultPayment(PAYMENT_TYPE_SMS);
	}

	public void setDefaultPaymentWapCharging() {
		setDefaultPayment(PAYMENT_TYPE_WAP_CHARGING);
	}

	public void setDefaultPaymentCoupon() {
		setDefaultPayment(PAYMENT_TYPE_COUPON);
	}

	public void setDefaultPaymentScratch() {
		setDefaultPayment(PAYMENT_TYPE_SCRATCH);
	}

	public void setDefaultPaymentCard() {
		setDefaultPayment(PAYMENT_TYPE_CARD);
	}

	public void setScratchUI(ScratchUI scratchUI, String strDescription) {
		mScratchUI = scratchUI;
		mstrScratchDescription = strDescription;
	}

	public void setSMSCreating(SmsCreating smsCreating, String strDescription,
			String strNumber, String strContent) {
		mSmsCreating = smsCreating;
		mSmsCreating.setSmsEvent(this);
		mSMSNumber = strNumber;
		mSMSContent = strContent;
		mstrSMSDescription = strDescription;
	}

	public void setWapChargingCreating(WapChargingCreating wapCreating,
			String strDescription, int value, String strContent) {
		mWapChargingCreating = wapCreating;
		mWapChargingCreating.setWapChargingEvent(this);
		mWapValue = value;
		mSMSContent = strContent;
		mstrWapDescription = strDescription;
	}

	public void setCardUI(CardUI cardUI, String strDescription) {
		mCardUI = cardUI;
		mstrCardDescription = strDescription;
	}

	public void setCouponUI(CouponUI couponUI, String strDescription) {
		mCouponUI = couponUI;
		mstrCouponDescription = strDescription;
	}

	public void setPreDescription(String strPreDescription) {
		mstrPreDescription = strPreDescription;
	}

	public void clearPreDescription() {
		setPreDescription("");
	}

	public void setString(String strTitle, String strWaiting,
			String strPositive, String strNegative, String strNeural) {
		mstrWaiting = strWaiting;
		mstrPositive = strPositive;
		mstrNegative = strNegative;
		mstrNeural = strNeural;
		mstrTitle = strTitle;
	}

	public void setMessage(String strSMSSuccess, String strSMSFailure,
			String strScratchSuccess, String strScratchFailure,
			String strCouponSuccess, String strCouponFailure) {
		mstrSMSSuccess = strSMSSuccess;
		mstrSMSFailure = strSMSFailure;
		mstrScratchSuccess = strScratchSuccess;
		mstrScratchFailure = strScratchFailure;
		mstrCouponSuccess = strCouponSuccess;
		mstrCouponFailure = strCouponFailure;
	}

	public void buildPaymentMethodList() {
		ArrayList<CharSequence> tempPaymentTypeName = new ArrayList<CharSequence>();
		ArrayList<Integer> tempPaymentTypeID = new ArrayList<Integer>();

		if (mSmsCreating != null && mstrSMSDescription != null) {
			tempPaymentTypeName.add("Tin nhắn");
			tempPaymentTypeID.add(PAYMENT_TYPE_SMS);
		}

		if (mWapChargingCreating != null && mstrWapDescription != null) {
			tempPaymentTypeName.add("Tài khoản điện thoại");
			tempPaymentTypeID.add(PAYMENT_TYPE_WAP_CHARGING);
		}

		if (mCardUI != null && mstrCardDescription != null) {
			tempPaymentTypeName.add("Thẻ cào");
			tempPaymentTypeID.add(PAYMENT_TYPE_CARD);

			if (mScratchUI != null)
				mScratchUI = null;
			if (mCouponUI != null)
				mCouponUI = null;
		}

		if (mScratchUI != null && mstrScratchDescription != null) {
			tempPaymentTypeName.add("Thẻ cào điện thoại");
			tempPaymentTypeID.add(PAYMENT_TYPE_SCRATCH);
		}

		if (mCouponUI != null && mstrCouponDescription != null) {
			tempPaymentTypeName.add("Thẻ qplay");
			tempPaymentTypeID.add(PAYMENT_TYPE_COUPON);
		}
		if (mQplaySocial != null) {
			tempPaymentTypeName.add("Ngân hàng QPlay");
			tempPaymentTypeID.add(PAYMENT_TYPE_SOCIAL);
		}

		if (tempPaymentTypeName.size() == 1) {
			if (mSmsCreating != null && mstrSMSDescription != null) {
				mSmsCreating.hideOtherButton();
			}
			if (mCardUI != null && mCardUI != null) {
				mCardUI.hideOtherButton();
			}
			if (mScratchUI != null && mstrScratchDescription != null) {
				mScratchUI.hideOtherButton();
			}

			if (mCouponUI != null && mstrCouponDescription != null) {
				mCouponUI.hideOtherButton();
			}

			if (mWapChargingCreating != null && mstrWapDescription != null) {
				mWapChargingCreating.hideOtherButton();
			}
		}

		paymentTypeName = new CharSequence[tempPaymentTypeName.size()];
		paymentTypeID = new Integer[tempPaymentTypeName.size()];
		tempPaymentTypeName.toArray(paymentTypeName);
		tempPaymentTypeID.toArray(paymentTypeID);
	}

	public void showPaymentMethodList() {
		if (paymentTypeName == null || paymentTypeName.length <= 0)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mstrTitle);
		builder.setItems(paymentTypeName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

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

	public void showDefaultPayment(String strRegognizeCode) {
		if (paymentTypeID == null || paymentTypeID.length <= 0)
			return;

		int value = (mintDefaultPayment <= 0) ? paymentTypeID[0]
				: mintDefaultPayment;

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

	public void showDefaultPayment() {
		showDefaultPayment(mRecognizeCode);
	}

	public void showDefaultPaymentNew(String strRegognizeCode) {

		int value = (mintDefaultPayment <= 0) ? paymentTypeID[0]
				: mintDefaultPayment;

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
		case PAYMENT_TYPE_GOOGLE_CHECKOUT:
			break;
		case PAYMENT_TYPE_WAP_CHARGING:
			showWapPayment(mRecognizeCode);
			break;
		case PAYMENT_TYPE_CARD:
			showCardPayment(mRecognizeCode);
			break;
		}

	}

	public void showNewSMSPayment(String strRegognizeCode) {
		isSendHighscoreMode = false;
		isSendAchievementMode = false;
		mRecognizeCode = strRegognizeCode;

		mSmsCreating
				.showSendSMSQuestion(mstrPreDescription + mstrSMSDescription,
						mstrWaiting, mstrPositive, mstrNegative, mSMSNumber,
						mSMSContent, 1, null, mstrNeural);
	}

	public void showWapPayment(String strRegognizeCode) {
		isSendHighscoreMode = false;
		isSendAchievementMode = false;
		mRecognizeCode = strRegognizeCode;

		mWapChargingCreating.showWapChargingQuestion(mstrPreDescription
				+ mstrWapDescription, mstrWaiting, mstrPositive, mstrNegative,
				mWapValue, mSMSContent, 1, null, mstrNeural, mWapType,
				mWapGameValue);
	}

	public void showScratchPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;

		String strDescription = mstrScratchDescription;
		if (mstrPreDescription != null && !"".equals(mstrPreDescription))
			strDescription = mstrPreDescription + "<br/>" + strDescription;

		mScratchUI.showScratchDialog(this, strDescription);
	}

	public void showCouponPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		mCouponUI.showCouponDialog(this, mstrPreDescription +
				mstrCouponDescription);
	}

	public void showSocialPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		mQplaySocial.showWebView(mContext);
	}

	public void showCardPayment(String strRegognizeCode) {
		mRecognizeCode = strRegognizeCode;
		String strDescription = mstrCardDescription;
		if (mstrPreDescription != null && !"".equals(mstrPreDescription))
			strDescription = mstrPreDescription + "<br/>" + strDescription;

		mCardUI.showCardDialog(this, this, strDescription);
	}

	public void showGoogleCheckoutPayment() {

	}

	@Override
	public void onScratchFailure(RestClient client, int value, int resultCode,
			String resultString) {
	}

	@Override
	public void onScratchNeural(RestClient client, int value, int resultCode,
			String resultString) {
		showPaymentMethodList();
	}

	@Override
	public void onScratchSuccess(RestClient client, int value, int resultCode,
			String resultString) {
		if (mEvent == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrScratchSuccess);
			builder.setNegativeButton(mstrNegative, null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			mEvent.onPaymentSuccess(PAYMENT_TYPE_SCRATCH, mRecognizeCode,
					resultCode, resultString, value, null, null, null);
			QplayAchievementUserInfo.getInstance(mContext, null).onPurchaseMoney(value);
		}

	}

	@Override
	public void onScratchDeny(RestClient client, int value, int resultCode,
			String resultString) {
		if (mEvent != null)
			mEvent.onPaymentDeny(PAYMENT_TYPE_SCRATCH, mRecognizeCode, 1, null,
					0, null, null, null);
	}

	@Override
	public void onSendSMSDeny(int code) {

		if (isSendHighscoreMode) {
			isSendHighscoreMode = false;
			if (highscoreEvent != null && highscoreInfo != null) {
				highscoreEvent.onSendScoreDeny(highscoreInfo, 1);
			}
		} else if (isSendAchievementMode) {
			isSendAchievementMode = false;
			if (achievementEvent != null && achievementInfo != null) {
				achievementEvent.onSendAchievementDeny(achievementInfo,
						achievement, 1);
			}
		} else if (mEvent != null)
			mEvent.onPaymentDeny(PAYMENT_TYPE_SMS, mRecognizeCode, 1, null, 0,
					null, null, null);
	}

	@Override
	public void onSendSMSFailure(int code) {
		if (isSendHighscoreMode) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Gửi điểm bằng tin nhắn thất bại!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (highscoreEvent != null && highscoreInfo != null) {
								highscoreEvent
										.onSendScoreFailure(highscoreInfo, 1);
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else if (isSendAchievementMode) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Gửi danh hiệu bằng tin nhắn thất bại!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (achievementEvent != null
									&& achievementInfo != null) {
								achievementEvent.onSendAchievementFailure(
										achievementInfo, achievement, 1);
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrSMSFailure);
			builder.setNegativeButton("Đóng", null);
			if (paymentTypeName.length > 1) {
				builder.setNeutralButton("Thanh toán khác",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showPaymentMethodList();
							}
						});
			}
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
		showPaymentMethodList();
	}

	@Override
	public void onSendSMSSuccess(int code, String number) {

		if (isSendHighscoreMode) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Lưu điểm cao thành công! Mời bạn xem kết quả trong hộp thư tin nhắn!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isSendHighscoreMode = false;
							if (highscoreEvent != null && highscoreInfo != null) {
								highscoreEvent
										.onSendScoreSuccess(highscoreInfo, 1);
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else if (isSendAchievementMode) {
			isSendAchievementMode = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Gửi danh hiệu thành công! Mời bạn xem kết quả trong hộp thư tin nhắn!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (achievementEvent != null
									&& achievementInfo != null) {
								achievementEvent.onSendAchievementSuccess(
										achievementInfo, achievement, 1);
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			if (mEvent == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mstrSMSSuccess);
				AlertDialog alertDialog = builder.create();
				builder.setNegativeButton(mstrNegative, null);
				alertDialog.show();
			} else {
				String concatNum = null;

				// The second digit of the short code determines the charged amount
				if (number != null && number.length() >= 2)
					concatNum = number.substring(1, 2).trim();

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

				mEvent.onPaymentSuccess(PAYMENT_TYPE_SMS, mRecognizeCode, 1,
						"Success", resultValue, "SMS", number, mSMSContent);
				QplayAchievementUserInfo.getInstance(mContext, null)
						.onPurchaseMoney(resultValue);

			}
		}
	}

	@Override
	public void onCouponSuccess(CouponClient client, int value,
			int resultCode, String resultString) {
		if (mEvent == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrCouponSuccess);
			AlertDialog alertDialog = builder.create();
			builder.setNegativeButton(mstrNegative, null);
			alertDialog.show();
		} else {
			mEvent.onPaymentSuccess(PAYMENT_TYPE_COUPON, mRecognizeCode, 1,
					resultString, value, "COUPON", null, null);
			QplayAchievementUserInfo.getInstance(mContext, null).onPurchaseMoney(value);
		}

	}

	@Override
	public void onCouponFailure(CouponClient client, int value, int resultCode,
			String resultString) {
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
	public void onCouponDeny(CouponClient client, int value, int resultCode,
			String resultString) {
		if (mEvent != null)
			mEvent.onPaymentDeny(PAYMENT_TYPE_COUPON, mRecognizeCode, 0, null,
					0, null, null, null);

	}

	@Override
	public void onCouponNeural(CouponClient client, int value, int resultCode,
			String resultString) {
		showPaymentMethodList();
	}

	@Override
	public void onWapChargingSuccess(WapChargingCreating client, int value,
			int resultCode, String resultString) {
		if (isSendHighscoreMode) {
			isSendHighscoreMode = false;

			if (highscoreEvent != null && highscoreInfo != null) {
				highscoreEvent.onSendScoreSuccess(highscoreInfo, 3);
			}
		} else if (isSendAchievementMode) {
			isSendAchievementMode = false;
			if (achievementEvent != null && achievementInfo != null) {
				achievementEvent.onSendAchievementSuccess(achievementInfo,
						achievement, 3);
			}
		} else {
			if (mEvent == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mstrWapSuccess);
				AlertDialog alertDialog = builder.create();
				builder.setNegativeButton(mstrNegative, null);
				alertDialog.show();
			} else {
				mEvent.onPaymentSuccess(PAYMENT_TYPE_WAP_CHARGING,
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
		mWapChargingCreating = null;
		buildPaymentMethodList();
		if (isSendHighscoreMode) {
			isSendHighscoreMode = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Gửi điểm thất bại!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (highscoreEvent != null && highscoreInfo != null) {
								highscoreEvent
										.onSendScoreFailure(highscoreInfo, 3);
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else if (isSendAchievementMode) {
			isSendAchievementMode = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Gửi danh hiệu thất bại!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (achievementEvent != null
									&& achievementInfo != null) {
								achievementEvent.onSendAchievementFailure(
										achievementInfo, achievement, 3);
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrWapFailure);
			builder.setNegativeButton("Đóng", null);
			if (paymentTypeName.length > 1) {
				builder.setNeutralButton("Thanh toán khác",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showPaymentMethodList();
							}
						});
			}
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
		showPaymentMethodList();

	}

	@Override
	public void onWapChargingDeny(WapChargingCreating client, int value,
			int resultCode, String resultString) {
		if (isSendHighscoreMode) {
			isSendHighscoreMode = false;
			if (highscoreEvent != null && highscoreInfo != null) {
				highscoreEvent.onSendScoreDeny(highscoreInfo, 3);
			}
		} else if (isSendAchievementMode) {
			isSendAchievementMode = false;
			if (achievementEvent != null && achievementInfo != null) {
				achievementEvent.onSendAchievementDeny(achievementInfo,
						achievement, 3);
			}
		} else if (mEvent != null) {
			mEvent.onPaymentDeny(PAYMENT_TYPE_WAP_CHARGING, mRecognizeCode, 1,
					null, 0, null, null, null);
		}
	}

	@Override
	public void onStartWapChargingFailure(WapChargingCreating client,
			int value, int resultCode, String resultString) {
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
						achievement, 3);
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
