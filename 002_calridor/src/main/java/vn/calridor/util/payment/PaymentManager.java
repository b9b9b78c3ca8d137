package vn.calridor.util.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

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

public class PaymentManager implements IScratchEvent, ISmsListener, ICouponListener, IWapChargingEvent{

	protected Context mContext;
	protected IPaymentListener mEvent;
	protected QplayHighScoreUserInfo highscoreInfo;
	protected IQplayHighScore highscoreEvent;
	protected ScratchUI mScratchUI;
	protected CouponUI mCouponUI;
	protected SmsCreating mSmsCreating;
	protected WapChargingCreating mWapChargingCreating;
	protected CardUI mCardUI;
	public static final int PAYMENT_TYPE_SMS = 1;
	public static final int PAYMENT_TYPE_SCRATCH = 2;
	public static final int PAYMENT_TYPE_COUPON = 3;
	public static final int PAYMENT_TYPE_GOOGLE_CHECKOUT = 4;
	public static final int PAYMENT_TYPE_WAP_CHARGING = 5;
	protected static final int PAYMENT_TYPE_CARD=6;
	private int mintDefaultPayment=-1;
	protected String mRecognizeCode=null;
	protected String mSMSNumber=null;
	protected String mSMSContent=null;
	protected int mWapValue=0;
	protected String mWapContent=null;
	protected String[] mSMSNumberList;
	protected String mstrPreDescription="";
	
	protected String mstrWaiting="Vui lòng đợi...";
	protected String mstrPositive="Có";
	protected String mstrNegative="Không";
	protected String mstrNeural="Khác";
	protected String mstrTitle="Thanh toán";
	protected String[] mstrSmsInfo;
	protected String[] mstrSmsConfirm;
	protected String mstrSMSSuccess="Gửi tin nhắn thành công";
	protected String mstrSMSFailure="Gửi tin nhắn thất bại. Mời bạn sử dụng tài khoản điện thoại hoặc hình thức thanh toán khác!";
	protected String mstrScratchSuccess="Nạp thẻ thành công";
	protected String mstrScratchFailure="Nạp thẻ thất bại";
	
	protected String mstrCouponSuccess="Nhạp thẻ thành công";
	protected String mstrCouponFailure="Nạp thẻ thất bại";
	
	protected String mstrWapSuccess="Nạp tiền thành công";
	protected String mstrWapFailure="Nạp tiền thất bại. Mời bạn sử dụng thẻ cào hoặc hình thức thanh toán khác!";

	
	protected String mstrSMSTitle=null;
	protected String mstrSMSDescription=null;
	protected String mstrScratchDescription=null;
	protected String mstrCouponDescription=null;
	protected String mstrCardDescription=null;
	protected String mstrWapTitle=null;
	protected String mstrWapDescription=null;
	
	protected CharSequence[] paymentTypeName;
	protected Integer[] paymentTypeID;
	
	protected boolean isSendHighscoreMode = false;
	
	protected CalridorQplayLoginPreferenceManager prepference;
	public PaymentManager(Context context,String strRecognizeCode,IPaymentListener event){
		this.mContext=context;
		this.mRecognizeCode=strRecognizeCode;
		this.mEvent=event;	
		prepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(mContext);
	}
	
	public void setDefaultPayment(int payment){
		mintDefaultPayment=payment;
	}
	public void setDefaultPaymentSMS(){
		setDefaultPayment(PAYMENT_TYPE_SMS);
	}
	public void setDefaultPaymentWapCharging(){
		setDefaultPayment(PAYMENT_TYPE_WAP_CHARGING);
	}
	public void setDefaultPaymentCoupon(){
		setDefaultPayment(PAYMENT_TYPE_COUPON);
	}
	public void setDefaultPaymentScratch(){
		setDefaultPayment(PAYMENT_TYPE_SCRATCH);
	}
	public void setDefaultPaymentCard(){
		setDefaultPayment(PAYMENT_TYPE_CARD);
	}
	public void setScratchUI(ScratchUI ui,String strDescription){
		this.mScratchUI =ui;
		this.mstrScratchDescription=strDescription;
	}
	
	public void setSMSCreating(SmsCreating creating,String strDescription,String number,String content){
		this.mSmsCreating=creating;
		this.mSmsCreating.setSmsEvent(this);
		mSMSNumber=number;
		mSMSContent=content;
		mstrSMSDescription=strDescription;
	}

	public void setWapChargingCreating(WapChargingCreating creating,String strDescription,int value,String content){
		this.mWapChargingCreating=creating;
		this.mWapChargingCreating.setWapChargingEvent(this);
		mWapValue=value;
		mSMSContent=content;
		mstrWapDescription=strDescription;
	}
	public void setCardUI(CardUI ui,String strDescription){
		this.mCardUI =ui;
		this.mstrCardDescription=strDescription;
	}
	public void setCouponUI(CouponUI ui,String strDescription){
		this.mCouponUI =ui;
		this.mstrCouponDescription=strDescription;
	}
	public void setPreDescription(String strPreDescription){
		this.mstrPreDescription =strPreDescription;
	}
	public void clearPreDescription(){
		setPreDescription("");
	}
	
	public void setString(String strTitle,String strWaiting,String strPositive,String strNegative,String strNeural){
		this.mstrWaiting=strWaiting;
		this.mstrPositive=strPositive;
		this.mstrNegative=strNegative;
		this.mstrNeural=strNeural;
		this.mstrTitle=strTitle;
	}
	
	public void setMessage(String strSmsSuccess,String strSmsFailure,String strScratchSuccess,String strScratchFailure,String strCouponSuccess,String strCouponFailure){
		this.mstrSMSSuccess=strSmsSuccess;
		this.mstrSMSFailure=strSmsFailure;
		this.mstrScratchSuccess=strScratchSuccess;
		this.mstrScratchFailure=strScratchFailure;
		this.mstrCouponSuccess=strCouponSuccess;
		this.mstrCouponFailure=strCouponFailure;
	}
	
	public void buildPaymentMethodList(){
		ArrayList<CharSequence> tempPaymentTypeName=new ArrayList<CharSequence>();
		ArrayList<Integer> tempPaymentTypeID=new ArrayList<Integer>();
		if((mSmsCreating!=null )&&(mstrSMSDescription!=null)){
			tempPaymentTypeName.add("Tin nhắn");
			tempPaymentTypeID.add(PAYMENT_TYPE_SMS);
		}
		if((mWapChargingCreating!=null )&&(mstrWapDescription!=null)){
			tempPaymentTypeName.add("Tài khoản điện thoại");
			tempPaymentTypeID.add(PAYMENT_TYPE_WAP_CHARGING);
		}
		if((mCardUI!=null )&&(mstrCardDescription!=null)){
			tempPaymentTypeName.add("Thẻ cào");
			tempPaymentTypeID.add(PAYMENT_TYPE_CARD);
			// the card dialog replaces the separate scratch and coupon dialogs
			mScratchUI=null;
			mCouponUI=null;
		}
		if((mScratchUI!=null )&&(mstrScratchDescription!=null)){
			tempPaymentTypeName.add("Thẻ cào điện thoại");
			tempPaymentTypeID.add(PAYMENT_TYPE_SCRATCH);
		}
		if((mCouponUI!=null )&&(mstrCouponDescription!=null)){
			tempPaymentTypeName.add("Thẻ qplay");
			tempPaymentTypeID.add(PAYMENT_TYPE_COUPON);
		}
		if(tempPaymentTypeName.size()==1){
			if((mSmsCreating!=null )&&(mstrSMSDescription!=null)){mSmsCreating.hideOtherButton();}
			if((mCardUI!=null )&&(mCardUI!=null)){mCardUI.hideOtherButton();}
			if((mScratchUI!=null )&&(mstrScratchDescription!=null)){mScratchUI.hideOtherButton();}
			if((mCouponUI!=null )&&(mstrCouponDescription!=null)){mCouponUI.hideOtherButton();}
			if((mWapChargingCreating!=null )&&(mstrWapDescription!=null)){mWapChargingCreating.hideOtherButton();}
		}
		paymentTypeName=new CharSequence[tempPaymentTypeName.size()];
		paymentTypeID=new Integer[tempPaymentTypeName.size()];
		tempPaymentTypeName.toArray(paymentTypeName);
		tempPaymentTypeID.toArray(paymentTypeID);
	}
	public void showPaymentMethodList(){
		if(paymentTypeName==null) return;
		if(paymentTypeName.length<=0) return;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mstrTitle);
		builder.setItems(paymentTypeName, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	int value=paymentTypeID[item];
		    	switch(value){
		    	case PAYMENT_TYPE_SMS:
		    		showNewSMSPayment(mRecognizeCode);
		    		break;
		    	case PAYMENT_TYPE_SCRATCH:
		    		showScratchPayment(mRecognizeCode);
		    		break;
		    	case PAYMENT_TYPE_COUPON:
		    		showCouponPayment(mRecognizeCode);
		    		break;		    	
		    	case PAYMENT_TYPE_WAP_CHARGING:
		    		showWapPayment(mRecognizeCode);
		    		break;	
		    		
		    	case PAYMENT_TYPE_CARD:
		    		showCardPayment(mRecognizeCode);
		    		break;
		    		
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();       
	}	
	public void showDefaultPayment(String strRegognizeCode){
		int value = mintDefaultPayment<=0?paymentTypeID[0]:mintDefaultPayment;
    	switch(value){
    	case PAYMENT_TYPE_SMS:
    		showNewSMSPayment(mRecognizeCode);
    		break;
    	case PAYMENT_TYPE_SCRATCH:
    		showScratchPayment(mRecognizeCode);
    		break;
    	case PAYMENT_TYPE_COUPON:
    		showCouponPayment(mRecognizeCode);
    		break;		    	
    	case PAYMENT_TYPE_WAP_CHARGING:
    		showWapPayment(mRecognizeCode);
    		break;	
    	case PAYMENT_TYPE_CARD:
    		showCardPayment(mRecognizeCode);
    		break;    		
    	}
	}
	public void showDefaultPayment(){
		showDefaultPayment(mRecognizeCode);
	}
	public void showDefaultPaymentNew(String strRegognizeCode){
		int value = mintDefaultPayment<=0?paymentTypeID[0]:mintDefaultPayment;
    	switch(value){
    	case PAYMENT_TYPE_SMS:
    		showNewSMSPayment(mRecognizeCode);
    		break;
    	case PAYMENT_TYPE_SCRATCH:
    		showScratchPayment(mRecognizeCode);
    		break;
    	case PAYMENT_TYPE_COUPON:
    		showCouponPayment(mRecognizeCode);
    		break;		    	
    	case PAYMENT_TYPE_WAP_CHARGING:
    		showWapPayment(mRecognizeCode);
    		break;	
    	case PAYMENT_TYPE_CARD:
    		showCardPayment(mRecognizeCode);
    		break;    		
    	}
	}
	public void showNewSMSPayment(final String strRegognizeCode){
		isSendHighscoreMode = false;
		mRecognizeCode=strRegognizeCode;
		mSmsCreating.showSendSMSQuestion(mstrPreDescription+mstrSMSDescription, mstrWaiting, mstrPositive, mstrNegative, mSMSNumber,mSMSContent,1,null,mstrNeural);
	}
	public void showWapPayment(final String strRegognizeCode){
		isSendHighscoreMode = false;
		mRecognizeCode=strRegognizeCode;
		mWapChargingCreating.showWapChargingQuestion(mstrPreDescription+ mstrWapDescription, mstrWaiting, mstrPositive, mstrNegative, mWapValue, mSMSContent,1,null,mstrNeural);
	}
	public void showScratchPayment(final String strRegognizeCode){
		mRecognizeCode=strRegognizeCode;
		String strDescription=mstrScratchDescription;
		if(mstrPreDescription!=null&&(!"".equals(mstrPreDescription))){
			strDescription=mstrPreDescription+"<br/>"+strDescription;
		}
		mScratchUI.showScratchDialog(this,strDescription);
	}
	public void showCouponPayment(final String strRegognizeCode){
		mRecognizeCode=strRegognizeCode;
		mCouponUI.showCouponDialog(this,mstrPreDescription+mstrCouponDescription);
	}
	public void showCardPayment(final String strRegognizeCode){
		mRecognizeCode=strRegognizeCode;
		String strDescription=mstrCardDescription;
		if(mstrPreDescription!=null&&(!"".equals(mstrPreDescription))){
			strDescription=mstrPreDescription+"<br/>"+strDescription;
		}
		mCardUI.showCardDialog(this,this,strDescription);
	}
	public void showGoogleCheckoutPayment(){}

	@Override
	public void onScratchFailure(RestClient service, int GatewayId, int ResultCode, String Description) {
	}

	@Override
	public void onScratchNeural(RestClient service, int GatewayId, int ResultCode, String Description) {
		showPaymentMethodList();
	}

	@Override
	public void onScratchSuccess(RestClient service, int GatewayId, int ResultCode, String Description) {
		if(mEvent==null){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrScratchSuccess);
			builder.setNegativeButton(mstrNegative,null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		else{
			mEvent.onPaymentSuccess(PaymentManager.PAYMENT_TYPE_SCRATCH, mRecognizeCode, ResultCode, Description, GatewayId, null, null, null);
		}
	}

	@Override
	public void onScratchDeny(RestClient service, int GatewayId, int ResultCode, String Description) {
		if(mEvent!=null) mEvent.onPaymentDeny(PaymentManager.PAYMENT_TYPE_SCRATCH, mRecognizeCode, 1, null, 0, null, null, null);
	}
	
	@Override
	public void onSendSMSDeny(int gatewayId) {
		if(isSendHighscoreMode){
			isSendHighscoreMode = false;
			if((highscoreEvent!=null)&&(highscoreInfo!=null)){
				highscoreEvent.onSendScoreDeny(highscoreInfo,PAYMENT_TYPE_SMS);
			}
		}
		else{
			if(mEvent!=null) mEvent.onPaymentDeny(PaymentManager.PAYMENT_TYPE_SMS, mRecognizeCode, 1, null, 0, null, null, null);
		}
	}

	@Override
	public void onSendSMSFailure(int gatewayId) {
		if(isSendHighscoreMode){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Gửi điểm bằng tin nhắn thất bại!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if((highscoreEvent!=null)&&(highscoreInfo!=null)){
						highscoreEvent.onSendScoreFailure(highscoreInfo,PAYMENT_TYPE_SMS);
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrSMSFailure);
			builder.setNegativeButton("Đóng", null);
			if(paymentTypeName.length>1)
			builder.setNeutralButton("Thanh toán khác", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showPaymentMethodList();
		        }
		    });
			if(mWapChargingCreating!=null) builder.setPositiveButton("Tài khoản điện thoại", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showWapPayment(mRecognizeCode);
		        }
		    });
			else if(mScratchUI!=null) builder.setPositiveButton("Thẻ cào", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showScratchPayment(mRecognizeCode);
		        }
		    });
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	@Override
	public void onSendSMSNeural(int gatewayId) {
		showPaymentMethodList();
	}

	@Override
	public void onSendSMSSuccess(int gatewayId, String phoneNumber) {
		if(isSendHighscoreMode){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Lưu điểm cao thành công! Mời bạn xem kết quả trong hộp thư tin nhắn!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					isSendHighscoreMode =false;
					if((highscoreEvent!=null)&&(highscoreInfo!=null)){
						highscoreEvent.onSendScoreSuccess(highscoreInfo,PAYMENT_TYPE_SMS);
					}
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
		else{
			if(mEvent==null){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mstrSMSSuccess);
				AlertDialog alertDialog = builder.create();
				builder.setNegativeButton(mstrNegative,null);
				alertDialog.show();
			}
			else{
				// the price is derived from the second digit of the short number
				int smsPrice=15000;
				String theleLoai=null;
				if((phoneNumber!=null)&&(phoneNumber.length()>=2)){
					theleLoai=phoneNumber.substring(1,2).trim();
				}
				if(theleLoai!=null){
					if("7".equals(theleLoai)){
						smsPrice=15000;
					}
					else if("6".equals(theleLoai)){
						smsPrice=10000;
					}
					else if("5".equals(theleLoai)){
						smsPrice=5000;
					}
					else if("4".equals(theleLoai)){
						smsPrice=4000;
					}
					else if("3".equals(theleLoai)){
						smsPrice=3000;
					}
					else if("2".equals(theleLoai)){
						smsPrice=2000;
					}
					else if("1".equals(theleLoai)){
						smsPrice=1000;
					}
					else if("0".equals(theleLoai)){
						smsPrice=500;
					}
				}	
				this.mEvent.onPaymentSuccess(PaymentManager.PAYMENT_TYPE_SMS, mRecognizeCode, 1, "Success", smsPrice, "SMS", phoneNumber, mSMSContent);
			}
		}
	}

	@Override
	public void onCouponSuccess(CouponClient service, int GatewayId, int ResultCode, String Description) {
		if(mEvent==null){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrCouponSuccess);
			AlertDialog alertDialog = builder.create();
			builder.setNegativeButton(mstrNegative,null);
			alertDialog.show();			
		}
		else{
			mEvent.onPaymentSuccess(PaymentManager.PAYMENT_TYPE_COUPON, mRecognizeCode, 1, Description, GatewayId, "COUPON", null, null);
		}		
	}

	@Override
	public void onCouponFailure(CouponClient service, int GatewayId, int ResultCode, String Description) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mstrCouponFailure);
		builder.setCancelable(false);
		builder.setNegativeButton(mstrNegative,null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();	
		if((highscoreEvent!=null)&&(highscoreInfo!=null)){
			highscoreEvent.onSendScoreFailure(highscoreInfo,PAYMENT_TYPE_SMS);
		}
	}

	@Override
	public void onCouponDeny(CouponClient service, int GatewayId, int ResultCode, String Description) {
		if(mEvent!=null) mEvent.onPaymentDeny(PaymentManager.PAYMENT_TYPE_COUPON, mRecognizeCode, 0, null, 0, null, null, null);
	}

	@Override
	public void onCouponNeural(CouponClient service, int GatewayId, int ResultCode, String Description) {
		showPaymentMethodList();
		
	}

	@Override
	public void onWapChargingSuccess(WapChargingCreating service, int GatewayId, int ResultCode, String Description) {
		if(isSendHighscoreMode){
			isSendHighscoreMode = false;
			if((highscoreEvent!=null)&&(highscoreInfo!=null)){
				highscoreEvent.onSendScoreSuccess(highscoreInfo,PAYMENT_TYPE_WAP_CHARGING);
			}
		}
		else{
			if(mEvent==null){
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mstrWapSuccess);
				AlertDialog alertDialog = builder.create();
				builder.setNegativeButton(mstrNegative,null);
				alertDialog.show();
			}
			else{
				mEvent.onPaymentSuccess(PaymentManager.PAYMENT_TYPE_WAP_CHARGING, mRecognizeCode, 1, "Success", GatewayId, null, null, mSMSContent);
			}
		}
	}

	@Override
	public void onWapChargingFailure(WapChargingCreating service, int GatewayId, int ResultCode, String Description) {
		mWapChargingCreating=null;
		buildPaymentMethodList();
		if (isSendHighscoreMode) {
			isSendHighscoreMode = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Gửi điểm thất bại!");
			builder.setCancelable(false);
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if ((highscoreEvent != null)&& (highscoreInfo != null)) {
								highscoreEvent.onSendScoreFailure(highscoreInfo,PAYMENT_TYPE_WAP_CHARGING);
							}
						}
					});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} 
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(mstrWapFailure);
			builder.setNegativeButton("Đóng", null);
			if (paymentTypeName.length > 1)
				builder.setNeutralButton("Thanh toán khác",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showPaymentMethodList();
							}
						});
			if (mCardUI != null)
				builder.setPositiveButton("Thẻ cào",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								showCardPayment(mRecognizeCode);
							}
						});
			else if (mScratchUI != null)
				builder.setPositiveButton("Thẻ cào",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								showScratchPayment(mRecognizeCode);
							}
						});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}

	@Override
	public void onWapChargingNeural(WapChargingCreating service, int GatewayId, int ResultCode, String Description) {
		showPaymentMethodList();
	}

	@Override
	public void onWapChargingDeny(WapChargingCreating service, int GatewayId, int ResultCode, String Description) {
		if(isSendHighscoreMode){
			isSendHighscoreMode = false;
			if((highscoreEvent!=null)&&(highscoreInfo!=null)){
				highscoreEvent.onSendScoreDeny(highscoreInfo,PAYMENT_TYPE_WAP_CHARGING);
			}
		}
		else{
			if(mEvent!=null) mEvent.onPaymentDeny(PaymentManager.PAYMENT_TYPE_WAP_CHARGING, mRecognizeCode, 1, null, 0, null, null, null);
		}
	}

	@Override
	public void onStartWapChargingFailure(WapChargingCreating service, int GatewayId, int ResultCode, String Description) {
		mWapChargingCreating=null;
		buildPaymentMethodList();
		if(isSendHighscoreMode){
			isSendHighscoreMode = false;
			if((highscoreEvent!=null)&&(highscoreInfo!=null)){
				highscoreEvent.onSendScoreFailure(highscoreInfo,PaymentManager.PAYMENT_TYPE_WAP_CHARGING);
			}
		}
		else{
			if(mCardUI!=null)
				showCardPayment(mRecognizeCode);
			else
				showDefaultPayment(mRecognizeCode);
		}
		
	}
}
