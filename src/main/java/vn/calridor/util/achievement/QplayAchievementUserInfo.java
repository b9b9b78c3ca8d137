/*
 * Tracks money purchases, play time and shares against three tiered achievement tables, and passes
 * any element a manager reports to a listener on the UI thread. getInstance hands out one shared
 * instance and replaces its activity on every call. The Context-only constructor leaves the
 * activity null, so every event method except onStartGame returns early until an activity is set.
 * An earned achievement is announced through either an SMS confirmation dialog or an HTTP send
 * dialog, chosen from load parameters and from which payment objects exist. The same activity also
 * opens a web achievement view, for the logged-in user or, with no user id, for the product.
 */
package vn.calridor.util.achievement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import vn.calridor.util.core;
import vn.calridor.util.achievement.manager.MoneyAchievementManager;
import vn.calridor.util.achievement.manager.ShareAchievementManager;
import vn.calridor.util.achievement.manager.TimeAchievementManager;
import vn.calridor.util.achievement.webview.QplayAchievementDialog;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.payment.PaymentManagerTakeItAll;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.ui.CalridorLoadParam;

public class QplayAchievementUserInfo implements IQplayAchievementUserInfo {
	
	private String mstrUserId;
	private CalridorQplayLoginPreferenceManager prepference;
	
	public static final int TYPE_SMS = 1;
	public static final int TYPE_NETWORK = 2;
	public static final int TYPE_WAP_CHARGING = 3;
	
	/**
	 * Fifteen money tiers with ids 1 to 15 and thresholds rising from 5000 to 500000. Every entry
	 * passes 1 as its fourth argument, and each group of five tiers shares one image.
	 */
	public static final QplayAchievementElement[] TYPE_MONEY = new QplayAchievementElement[]{
		new QplayAchievementElement(1,"Đại gia cấp 1",5000,1,"acv/acv_money_1.png"),
		new QplayAchievementElement(2,"Đại gia cấp 2",10000,1,"acv/acv_money_1.png"),
		new QplayAchievementElement(3,"Đại gia cấp 3",15000,1,"acv/acv_money_1.png"),
		new QplayAchievementElement(4,"Đại gia cấp 4",30000,1,"acv/acv_money_1.png"),
		new QplayAchievementElement(5,"Đại gia cấp 5",50000,1,"acv/acv_money_1.png"),
		new QplayAchievementElement(6,"Triệu phú cấp 1",75000,1,"acv/acv_money_2.png"),
		new QplayAchievementElement(7,"Triệu phú cấp 2",100000,1,"acv/acv_money_2.png"),
		new QplayAchievementElement(8,"Triệu phú cấp 3",130000,1,"acv/acv_money_2.png"),
		new QplayAchievementElement(9,"Triệu phú cấp 4",165000,1,"acv/acv_money_2.png"),
		new QplayAchievementElement(10,"Triệu phú cấp 5",205000,1,"acv/acv_money_2.png"),
		new QplayAchievementElement(11,"Tỷ phú cấp 1",250000,1,"acv/acv_money_3.png"),
		new QplayAchievementElement(12,"Tỷ phú cấp 2",300000,1,"acv/acv_money_3.png"),
		new QplayAchievementElement(13,"Tỷ phú cấp 3",360000,1,"acv/acv_money_3.png"),
		new QplayAchievementElement(14,"Tỷ phú cấp 4",420000,1,"acv/acv_money_3.png"),
		new QplayAchievementElement(15,"Tỷ phú cấp 5",500000,1,"acv/acv_money_3.png"),
	};

	/**
	 * Thresholds are in milliseconds: 1000*30 is 30 seconds, and the last, 1000*60*450, is 450
	 * minutes or 27,000,000 ms, well inside int range. Every entry passes 2 as its fourth
	 * argument.
	 */
	public static final QplayAchievementElement[] TYPE_TIME = new QplayAchievementElement[]{
		new QplayAchievementElement(1,"Tập sự cấp 1",1000*30,2,"acv/acv_time_1.png"),
		new QplayAchievementElement(2,"Tập sự cấp 2",1000*60*3,2,"acv/acv_time_1.png"),
		new QplayAchievementElement(3,"Tập sự cấp 3",1000*60*10,2,"acv/acv_time_1.png"),
		new QplayAchievementElement(4,"Tập sự cấp 4",1000*60*20,2,"acv/acv_time_1.png"),
		new QplayAchievementElement(5,"Tập sự cấp 5",1000*60*30,2,"acv/acv_time_1.png"),
		new QplayAchievementElement(6,"Nghiệp dư cấp 1",1000*60*45,2,"acv/acv_time_2.png"),
		new QplayAchievementElement(7,"Nghiệp dư cấp 2",1000*60*60,2,"acv/acv_time_2.png"),
		new QplayAchievementElement(8,"Nghiệp dư cấp 3",1000*60*80,2,"acv/acv_time_2.png"),
		new QplayAchievementElement(9,"Nghiệp dư cấp 4",1000*60*110,2,"acv/acv_time_2.png"),
		new QplayAchievementElement(10,"Nghiệp dư cấp 5",1000*60*150,2,"acv/acv_time_2.png"),
		new QplayAchievementElement(11,"Chuyên nghiệp câp 1",1000*60*200,2,"acv/acv_time_3.png"),
		new QplayAchievementElement(12,"Chuyên nghiệp câp 2",1000*60*250,2,"acv/acv_time_3.png"),
		new QplayAchievementElement(13,"Chuyên nghiệp câp 3",1000*60*310,2,"acv/acv_time_3.png"),
		new QplayAchievementElement(14,"Chuyên nghiệp câp 4",1000*60*380,2,"acv/acv_time_3.png"),
		new QplayAchievementElement(15,"Chuyên nghiệp câp 5",1000*60*450,2,"acv/acv_time_3.png"),
	};
	
	/**
	 * Share thresholds rise from 1 to 90, and every entry passes 3 as its fourth argument.
	 */
	public static final QplayAchievementElement[] TYPE_SHARE = new QplayAchievementElement[]{
		new QplayAchievementElement(1,"Cởi mở cấp 1",1,3,"acv/acv_share_1.png"),
		new QplayAchievementElement(2,"Cởi mở cấp 2",2,3,"acv/acv_share_1.png"),
		new QplayAchievementElement(3,"Cởi mở cấp 3",4,3,"acv/acv_share_1.png"),
		new QplayAchievementElement(4,"Cởi mở cấp 4",7,3,"acv/acv_share_1.png"),
		new QplayAchievementElement(5,"Cởi mở cấp 5",10,3,"acv/acv_share_1.png"),
		new QplayAchievementElement(6,"Thân thiện cấp 1",14,3,"acv/acv_share_2.png"),
		new QplayAchievementElement(7,"Thân thiện cấp 2",19,3,"acv/acv_share_2.png"),
		new QplayAchievementElement(8,"Thân thiện cấp 3",24,3,"acv/acv_share_2.png"),
		new QplayAchievementElement(9,"Thân thiện cấp 4",30,3,"acv/acv_share_2.png"),
		new QplayAchievementElement(10,"Thân thiện cấp 5",37,3,"acv/acv_share_2.png"),
		new QplayAchievementElement(11,"Đáng yêu cấp 1",45,3,"acv/acv_share_3.png"),
		new QplayAchievementElement(12,"Đáng yêu cấp 2",54,3,"acv/acv_share_3.png"),
		new QplayAchievementElement(13,"Đáng yêu cấp 3",64,3,"acv/acv_share_3.png"),
		new QplayAchievementElement(14,"Đáng yêu cấp 4",75,3,"acv/acv_share_3.png"),
		new QplayAchievementElement(15,"Đáng yêu cấp 5",90,3,"acv/acv_share_3.png"),
	};
	
	private ShareAchievementManager shareManager;
	private TimeAchievementManager timeManager;
	private MoneyAchievementManager moneyManager;
	
	private Activity mContext;
	
	/**
	 * Set only by getInstance and then reused for the life of the process.
	 */
	private static QplayAchievementUserInfo singleInstance = null;
	
	private String mStrPrice;
	private SendAchievementDialog mSendAchievementDialog;
	private QplayAchievementDialog mAchievementDialog;
	private SendAchievementDialog.AchievementDialogContent mAchievementDialogContent;
	private PaymentManagerTakeItAll mPaymentUpdate;
	
	private AlertDialog mSendSMSAchievementDialog;
	
	private IQplayAchievementListener mAchievementListener;
	
	/**
	 * Delegates to the public constructor to build the managers, then records the activity and
	 * listener that the event and dialog methods use.
	 */
	private QplayAchievementUserInfo(Activity ctx, IQplayAchievementListener acvListener){
		this(ctx);
		mContext = ctx;
		mAchievementListener = acvListener;
	}

	/**
	 * Builds the three managers but sets no activity or listener, so onPurchaseMoney, onStopGame
	 * and onShare do nothing until setContext or getInstance supplies an activity.
	 */
	public QplayAchievementUserInfo(final Context ctx) {
		moneyManager = new MoneyAchievementManager(ctx);
		
		timeManager = new TimeAchievementManager(ctx);
		
		shareManager = new ShareAchievementManager(ctx);
		
		mAchievementDialogContent = null;
		mSendAchievementDialog = null;
	}
	
	/**
	 * On reuse the activity is replaced every time, but a null listener keeps the one already
	 * stored. Only the first call builds the instance.
	 */
	public static QplayAchievementUserInfo getInstance(Activity ctx,IQplayAchievementListener acvListener){
		if(singleInstance != null){
			singleInstance.mContext = ctx;
			
			if(acvListener != null)
				singleInstance.mAchievementListener = acvListener;
			
			return singleInstance;
		}
		
		singleInstance = new QplayAchievementUserInfo(ctx,acvListener);
		
		return singleInstance;
	}
	
	public IQplayAchievementUserInfo setContext(final Activity context) {
		mContext = context;
		return this;
	}

	public IQplayAchievementUserInfo setListener(final IQplayAchievementListener listener) {
		mAchievementListener = listener;
		return this;
	}

	/**
	 * The content and price stored here are read only by showSendHTTPAchievementDialog.
	 */
	public IQplayAchievementUserInfo setDialogLayout(SendAchievementDialog.AchievementDialogContent mDialogContent, String strPrice){
		mAchievementDialogContent = mDialogContent;

		mStrPrice = strPrice;
		return this;
	}
	
	/**
	 * When set, this manager sends the SMS in the path with no forced content.
	 */
	public void setPaymentManager(PaymentManagerTakeItAll paymentUpdate){
		mPaymentUpdate = paymentUpdate;
	}
	
	//BEGIN MONEY SECTION
	public void onPurchaseMoney(int iPrice){
		
		if(mContext == null)
			return;
		
		// The manager's result goes straight to checkIfAchievementWon, where a null result
		// produces no callback.
		checkIfAchievementWon(moneyManager.purchaseMoney(iPrice));

	}
	//END OF MONEY SECTION
	
	//BEGIN TIME SECTION
	public void onStartGame(){
		// Unlike the other event methods, this one runs even when no activity is set.
		timeManager.onStartGame();
	}
	
	public void onStopGame(){
		
		// With no activity, timeManager.onStopGame is skipped entirely, not just the callback.
		if(mContext == null)
			return;
		
		checkIfAchievementWon(timeManager.onStopGame());
	}
	//END OF TIME SECTION
	
	//BEGIN SHARE SECTION
	public void onShare(){
		
		if(mContext == null)
			return;
		
		checkIfAchievementWon(shareManager.onShare());
	}
	//END OF SHARE SECTION
	
	private void checkIfAchievementWon(final QplayAchievementElement achievement){
		if(mContext == null)
			return;
		
		if(achievement == null)
			return;
		
		// The listener field is read when the runnable runs, so a listener swapped in before then
		// receives the event. The third argument is always 0 here.
		mContext.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				if(mAchievementListener !=null)
					mAchievementListener.onAchievementReached(QplayAchievementUserInfo.this, achievement, 0);
			}
			
		});
		

	}
	
	//GENERAL SECTION, USE FOR ALL TYPES
	public void showSendAchievementDialog(final QplayAchievementElement achievement){
		// With null content, the SMS path sends through mPaymentUpdate when present, otherwise
		// through core.payment.
		showSendAchievementDialogForceContent(null, null, achievement);
	}

	//with strContentLevel1 set, the SMS goes through core.payment with that content
	public void showSendAchievementDialogForceContent(String strContentLevel1, String strContentLevel2, final QplayAchievementElement achievement) {
		prepareUserInfo();

		CalridorLoadParam loadParam = new CalridorLoadParam(mContext);

		// Since && binds tighter than ||, this reads as SMS enabled and ((no forced content and
		// mPaymentUpdate set) or core.payment set). For example, forced content with core.payment
		// null falls back to the HTTP dialog even when SMS is enabled.
		if(loadParam.isSendAchievementBySMS() && (strContentLevel1 == null && mPaymentUpdate != null || core.payment != null)){
			showSendSmsAchievementDialog(strContentLevel1, strContentLevel2, achievement);
		}
		else {
			showSendHTTPAchievementDialog(achievement);
		}
	}


	//Loads the Qplay user id of the logged-in user, if any
	public void prepareUserInfo() {
		// The preference manager is looked up once and cached for later calls.
		if(prepference == null) prepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(mContext);
		try {
			// A missing value yields "" and a failing read yields null. The openAchievementView
			// overloads treat both as no logged-in user.
			mstrUserId = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_SNG_ID,"");	
		} catch(Exception ex) {
			mstrUserId = null;
		}
	}
	
	private void showSendSmsAchievementDialog(final String strLevel1, final String strLevel2, final QplayAchievementElement achievement){
		
		// The content is built in code and wrapped in a ScrollView so a tall image and text still
		// fit inside the dialog.
		LinearLayout mLayout = new LinearLayout(mContext);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		TextView mFirstTextView = new TextView(mContext);
		mFirstTextView.setText("Xin chúc mừng, bạn đã đạt được danh hiệu:");
		mFirstTextView.setGravity(Gravity.CENTER);
		mLayout.addView(mFirstTextView);
		
		ImageView mImage = new ImageView(mContext);
		mImage.setImageBitmap(SendAchievementDialog.getBitmapFromFile(mContext, achievement.getImageName()));
		mLayout.addView(mImage);
		
		TextView mSecondTextView = new TextView(mContext);
		
		// The price shown here is fixed in the text and does not use mStrPrice.
		mSecondTextView.setText(achievement.getName() + "\n\nBạn có muốn khoe với cộng đồng Qplay không? Giá 5.000đ");
		mSecondTextView.setGravity(Gravity.CENTER);
		mLayout.addView(mSecondTextView);
		
		mLayout.setPadding(10, 0, 10, 0);

		ScrollView scroll = new ScrollView(mContext);
		scroll.addView(mLayout);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(scroll);
		builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The check in showSendAchievementDialogForceContent ensures that whichever object
				// this branch picks is non-null when the dialog is opened.
				if(strLevel1 != null)
					core.payment.sendSMSAchievementRAWForceContent(strLevel1, strLevel2, achievement, QplayAchievementUserInfo.this, mAchievementListener);
				else if(mPaymentUpdate != null)
					mPaymentUpdate.sendSMSAchievementRAW(achievement, QplayAchievementUserInfo.this, mAchievementListener);
				else
					core.payment.sendSMSAchievementRAW(achievement, QplayAchievementUserInfo.this, mAchievementListener);
			}
		});
		builder.setNegativeButton("Không", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Refers to the dialog stored when it was shown below, since the builder gives no
				// dialog reference before show.
				if(mSendSMSAchievementDialog != null)
					mSendSMSAchievementDialog.dismiss();
			}
		});

		// Kept so the negative button can dismiss this exact dialog. A later call replaces the
		// reference.
		mSendSMSAchievementDialog = builder.show();
	}
	
	private void showSendHTTPAchievementDialog(final QplayAchievementElement achievement){
		
		// A new dialog is created on each call and replaces the stored reference. It receives the
		// layout and price set through setDialogLayout, which are null if that was never called.
		mSendAchievementDialog = new SendAchievementDialog(mContext,
				QplayAchievementUserInfo.this,
				mAchievementListener,
				mAchievementDialogContent, 
				achievement, 
				mStrPrice);

		mSendAchievementDialog.show();
	}
	
	private void showNetworkMesagess(){
		
		// Made non-cancelable so only its two buttons can close it.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);

		alt_bld.setTitle("Lỗi kết nối mạng!");
		alt_bld.setMessage("Bạn phải mở kết nối mạng!!!")
		.setCancelable(false)
		.setPositiveButton("Đồng ý",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//Open the Wi-Fi settings screen
				mContext.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		})
		.setNegativeButton("Không", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		alt_bld.show();
	}
	
	public void openAchievementView(int titleType){
		
		// The network is checked before the user id is read, so offline calls only show the
		// warning dialog.
		if(!NetworkUtil.haveInternet(mContext)){
			
			showNetworkMesagess();
			
			return;
		}
		
		prepareUserInfo();
		
		openAchievementView(mstrUserId, titleType);
	}
	
	
	public void openAchievementView(){
		if(!NetworkUtil.haveInternet(mContext)){
			
			showNetworkMesagess();
			
			return;
		}
		
		prepareUserInfo();
		
		openAchievementView(mstrUserId);
	}
	
	
	private void openAchievementView(String userID){
		CalridorLoadParam loadParam = new CalridorLoadParam(mContext);
		// Product, channel and level-1 payment content are read fresh from the load parameters on
		// each open.
		String productId = loadParam.getItemProductID();
		String channelId = loadParam.getChannelID();
		String smsCode = loadParam.getPaymentContentLevel1();
		
		// A new web dialog is created on each open and replaces the stored one.
		mAchievementDialog = new QplayAchievementDialog(mContext,QplayAchievementUserInfo.this,mAchievementListener);
		// Both null and "" from prepareUserInfo lead to the product page instead of a user page.
		if (userID != null && !userID.equals(""))
			mAchievementDialog.showUserPage(productId, channelId, smsCode, userID);
		else
			mAchievementDialog.showProductPage(productId, channelId, smsCode);

	}
	
	private void openAchievementView(String userID, int titleType){
		CalridorLoadParam loadParam = new CalridorLoadParam(mContext);
		String productId = loadParam.getItemProductID();
		String channelId = loadParam.getChannelID();
		String smsCode = loadParam.getPaymentContentLevel1();
		
		// Same flow as the overload without a title type, with titleType passed on to whichever
		// page is shown.
		mAchievementDialog = new QplayAchievementDialog(mContext,QplayAchievementUserInfo.this,mAchievementListener);
		if (userID != null && !userID.equals(""))
			mAchievementDialog.showUserPage(productId, channelId, smsCode, titleType, userID);
		else
			mAchievementDialog.showProductPage(productId, channelId, smsCode, titleType);

	}
}
