/*
 * Serves as the base activity that a game subclasses to wire payment, ads, analytics, share and
 * high-score features around a libGDX Android app. onCreate first calls the subclass's onConfig(),
 * where config* methods copy real resource ids into the nested R holder and set the isSet* flags.
 * It then checks those flags against the features reported by loadParam, builds each enabled
 * component, and calls the subclass's onCreate() last. Game-side calls through the
 * IActivityHandler methods mostly post messages or runnables to mHandle, so view work runs on the
 * handler's thread. Payment and high-score library callbacks are mapped to PaymentType and
 * HighscoreType and forwarded to whichever listener the game registered.
 */
package vn.calridor.gdx.backends;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;

import vn.calridor.util.ads.QplayAdView;
import vn.calridor.util.payment.IPaymentListener;
import vn.calridor.util.payment.PaymentManagerTakeItAll;
import vn.calridor.util.qplayhighscore.IQplayHighScoreListener;
import vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo;
import vn.calridor.util.qplayhighscore.QplayHighScoreUserInfo;
import vn.calridor.util.qplaylogin.LoginIDInfo;
import vn.calridor.util.qplaylogin.RegisterIDInfo;
import vn.calridor.util.security.CalridorPreferenceManager;
import vn.calridor.util.ui.CalridorLoadParam;
import vn.calridor.util.visit.PaymentScriptVisit;

public abstract class CalridorApplication extends AndroidApplication implements IActivityHandler, IPaymentListener, IQplayHighScoreListener 
{
	/**
	 * Set through setPaymentListener; while it is null, every payment callback returns without
	 * mapping or forwarding anything.
	 */
	private OnPaymentListener mPaymentListener = null;
	private OnHighscoreListener mHighscoreListener = null;
	private QplayAdView mQplayAdView = null;
	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the activity, so
	 * messages sent from game threads run their view work there. The codes are 0 hide ad, 1 show
	 * ad, 2 payment dialog, 3 send score, 4 logout. Codes 0 and 1 are only sent while mQplayAdView
	 * is non-null, and codes 3 and 4 only while hasHighScore() is true.
	 */
	private Handler mHandle = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 0:
				mQplayAdView.hideView();
				break;
			case 1:
				mQplayAdView.setVisibility(View.VISIBLE);
				break;
			case 2:
				showPaymentDialog();
				break;
			case 3:
				// The score itself was stored earlier by postHighScore through setScore; only the
				// coin text is built here, from getDefaultCoinToPostScore() followed by the
				// suffix.
				mHighScoreUserInfo.sendScoreRawQuestionHandler(getDefaultCoinToPostScore()+" xu");
				break;
			case 4:
				mHighScoreUserInfo.logout();
				break;
			}
		}
	};
	
	private GoogleAnalyticsTracker tracker;
	/**
	 * Replaced in onCreate by loadParam.getAnalyticsID() when hasGoogleAnalytics() is true.
	 */
	public static String UA_GOOGLE_ANALYTIC = "UA-XXXXXXXX-X";
	public static final int TRACK_PAYMENT = 1;
	public static final int TRACK_DOWNLOAD = 2;
	public static final int TRACK_SHARE = 3;
	/**
	 * Holds at most one page alias per TRACK_* key, filled by addTrackerPage. showPaymentDialog,
	 * onShare and onDownload each record a page view only when their key is present and the
	 * tracker exists.
	 */
	private HashMap<Integer, String> mTrackerMap = new HashMap<Integer, String>(3);
	/**
	 * These statics are overwritten in onCreate from loadParam. Because they are static, every
	 * instance shares them and they keep the last activity's values.
	 */
	protected static int sVersionNumber = 1;
	protected static String sVersionName = "";
	public static boolean sblnDenyUpdate = false;
	protected static boolean HAS_SMS = false;
	protected static boolean HAS_COUPON = false;
	protected static boolean HAS_SCRATCH = false;
	protected static boolean HAS_WAP_CHARGING = false;
	protected static boolean NO_UPDATE = false;
	protected static String ITEM_PRODUCT_ID = "50";
	protected static String PRODUCT_ID = "50";
	protected static String CHANNEL_ID = "2";
	public static final String DEFAULT_PREFIX_NUMBER = "6711";
	public static final String DEFAULT_PREFIX_BUY_ITEM_NUMBER = "6511";
	public static final String DEFAULT_PREFIX_HIGHSCORE_NUMBER = "6511";
	public static final String[] DEFAULT_PREFIX_NUMBER_LIST = new String[]
	{
		"6511",
		"6611",
		"6711"
	};
	public static final int DEFAULT_WAP_CHARGING_VALUE = 15000;
	protected PaymentManagerTakeItAll paymentUpdate;
	protected CalridorPreferences mPreferences = null;
	/**
	 * Filled either by addDefaultMessageCode during onConfig or, if either one is still null
	 * afterwards, by both loadParam values together.
	 */
	protected static String DEFAULT_MESSAGE_CODE;
	protected static String DEFAULT_MESSAGE_CODE_LEVEL_2;
	/**
	 * Static and set only by addPaymentDescription; while it is null, showPaymentDialog leaves the
	 * payment manager's pre-description untouched.
	 */
	private static String PAYMENT_DESCRIPTON = null;
	protected CalridorLoadParam loadParam = null;
	protected PaymentScriptVisit mVisitPayment;
	protected QplayHighScoreUserInfo mHighScoreUserInfo;
	
	/**
	 * Each flag is set by its config* method and read once in onCreate to confirm that the
	 * matching R ids were supplied.
	 */
	private boolean isSetPrepareScratch = false;
	private boolean isSetPrepareCoupon = false;
	private boolean isSetPrepareSMS = false;
	private boolean isSetPrepareWapCharging = false;
	private boolean isSetPrepareShare = false;
	private boolean isSetHighScore = false;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the checks below and before any R field is read, because the config*
		// calls made here are the only place those fields get their values.
		onConfig();
		
		if (fixPowerButtonBug())
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | 
	        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
	        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
	        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		
		if (fixFullScreenBug())
		{
	        // Full Screen
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // Android requires requestWindowFeature before any content is set, and this block runs
	        // ahead of the subclass's onCreate() call at the end.
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    }
		
		loadParam = new CalridorLoadParam(this);
		
		sVersionNumber = loadParam.getVersionCode();
		sVersionName = loadParam.getVersionName();
		HAS_SMS = loadParam.hasSMS();
		HAS_COUPON = loadParam.hasCoupon();
		HAS_SCRATCH = loadParam.hasScratch();
		HAS_WAP_CHARGING = loadParam.hasWapCharging();
		
		// Values passed to addDefaultMessageCode in onConfig win, but only if both are non-null.
		// If either is null, both are replaced from loadParam.
		if(DEFAULT_MESSAGE_CODE == null || DEFAULT_MESSAGE_CODE_LEVEL_2 == null)
		{
			DEFAULT_MESSAGE_CODE = loadParam.getPaymentContentLevel1();
			DEFAULT_MESSAGE_CODE_LEVEL_2 = loadParam.getPaymentContentLevel2();
		}
		
		// An enabled payment method whose config method was never called would leave its R ids at
		// Integer.MIN_VALUE. For example, HAS_COUPON true without configPrepareCoupon throws here,
		// before any view lookup uses those ids.
		if(hasPayment())
		{
			if(HAS_SMS && !isSetPrepareSMS) throw new CalridorException("Please call method configPrepareSMS at onCofig() for your sms payment");
			if(HAS_COUPON && !isSetPrepareCoupon) throw new CalridorException("Please call method configPrepareCoupon at onConfig() for your coupon payment");
			if(HAS_SCRATCH && !isSetPrepareScratch) throw new CalridorException("Please call method configPrepareScratch at onConfig() for your scratch payment");
			if(HAS_WAP_CHARGING && !isSetPrepareWapCharging) throw new CalridorException("Please call method configPrepareWapcharging at onConfig() for your wap charging payment");
		}
		
		// Share ids are required whatever features are enabled, since onShare reads R.string
		// values unconditionally.
		if(!isSetPrepareShare) throw new CalridorException("Pls call method configShareComponent at onConfig()");
		
		if(hasHighScore() && !isSetHighScore) throw new CalridorException("Pls call method configHighScore at onConfig()");
		
		NO_UPDATE = loadParam.isNoUpdate();
		ITEM_PRODUCT_ID = loadParam.getItemProductID();
		PRODUCT_ID = loadParam.getProductID();
		CHANNEL_ID = loadParam.getChannelID();
		loadParam.doConfigNotShowLoading();
		
		// Preferences are built here only when both names are non-null. Otherwise
		// onLoadPreferences() throws, and onLoadPreferences(String, String) creates them lazily on
		// first call.
		if(packageName() != null && preferencesName() != null)
		{
			CalridorPreferenceManager preferenceManager = new CalridorPreferenceManager(this, packageName(), preferencesName(), MODE_PRIVATE);
			mPreferences = new CalridorPreferences(preferenceManager);
		}
		
		if(hasPayment())
		{
			// Built after validation, so every R field read by the prepare* calls below already
			// holds a game-supplied value.
			paymentUpdate = new PaymentManagerTakeItAll(this, getSMSExtraCode(), this);
			if(HAS_SCRATCH)
			{
				paymentUpdate.prepareScratch(R.layout.scratch_main,
			        		(ViewGroup)findViewById(R.id.layout_root),
			        		R.id.txt_scratch_code,
			        		R.id.radio_scratch_vina,
			        		R.id.radio_scratch_mobi,
			        		R.id.radio_scratch_viettel,
			        		R.id.tbr_scratch_seri,
			        		R.id.txt_scratch_seri,
			        		R.id.tv_scratch_description,
			        		getString(R.string.payment_description_scratch));
			}
			if(HAS_COUPON)
			{
				paymentUpdate.prepareCoupon(R.layout.coupon_main,
			        		(ViewGroup)findViewById(R.id.layout_coupon_root),
			        		R.id.txt_coupon_code,
			        		R.id.tv_coupon_description,
			        		getString(R.string.payment_description_coupon));
			}
			if(HAS_SMS)
			{
				paymentUpdate.prepareSMS(getString(R.string.buy_game_text_1), DEFAULT_PREFIX_NUMBER);
			}
			if(HAS_WAP_CHARGING)
			{
				paymentUpdate.prepareWapCharging(getString(R.string.buy_game_text_wap_charging), DEFAULT_WAP_CHARGING_VALUE);
			}
			// Called after all prepare* calls so the list includes every method that was prepared
			// above.
			paymentUpdate.buildPaymentMethodList();
		}
		
		if(hasGoogleAnalytics())
		{
			UA_GOOGLE_ANALYTIC = loadParam.getAnalyticsID();
			// The tracker is a shared instance; onDestroy stops it and clears the field so later
			// tracking calls are skipped.
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.start(UA_GOOGLE_ANALYTIC, 20, this);
		}

        // The returned string is only tested for null; its value is not passed to the ad view.
        if(onCreateAdView() != null)
        {
        	mQplayAdView = new QplayAdView(this);
        	mQplayAdView.loadAd();
        }
        
        if(hasVisitPayment())
        {
        	mVisitPayment = new PaymentScriptVisit(this);
        }
        
        // paymentUpdate is passed in as is and is still null here when hasPayment() is false.
        if(hasHighScore())
        {
        	LoginIDInfo loginIDInfo = new LoginIDInfo(R.layout.calridor_login, 
        			R.id.text_login_name, 
        			R.id.text_password, 
        			R.id.check_remember,
        			R.id.button_login,
        			R.id.button_regist,
        			R.id.button_close,
        			getProductDescription());
        	
        	RegisterIDInfo registerIDInfo = new RegisterIDInfo(R.layout.calridor_register, 
        			R.id.text_login_name, 
        			R.id.text_password, 
        			R.id.text_confirm_password,
        			R.id.rdb_male,
        			R.id.rdb_female,
        			R.id.button_regist,
        			R.id.button_close);
        	
        	mHighScoreUserInfo = new QplayHighScoreUserInfo(this, this, loginIDInfo, registerIDInfo, paymentUpdate);
        	mHighScoreUserInfo.prepareUserInfo();
        }
        
		// The subclass's own setup runs last, so every component built above already exists when
		// it starts.
		onCreate();
	}
    
    @Override
    protected void onPause() 
    {
    	super.onPause();
    }
    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// paymentUpdate stays null when hasPayment() is false, so both lifecycle hooks test it
    	// first.
    	if(paymentUpdate != null)
    	{
    		paymentUpdate.onResume();
    	}
    }
    @Override
    protected void onStop() 
    {
    	// The payment manager is released before super.onStop(), while the activity is still in
    	// its started state.
    	if(paymentUpdate != null)
    	{
    		paymentUpdate.release();
    	}
    	super.onStop();
    }
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    	// Clearing the field makes onTrackPageView and the page-view checks in other methods skip
    	// tracking after destroy.
    	if(tracker != null)
    	{
    		tracker.stop();
    		tracker = null;
    	}
    }
    /**
     * The game must call the needed config* methods from onConfig(). onCreate validates their
     * flags right after it returns and throws CalridorException for any that are missing.
     */
    public abstract void onConfig();
	public abstract void onCreate();
	public abstract String onCreateAdView();
	public abstract boolean hasPayment();
	public abstract boolean hasGoogleAnalytics();
	public abstract boolean hasVisitPayment();
	public abstract boolean hasHighScore();
	public abstract boolean fixFullScreenBug();
	public abstract boolean fixPowerButtonBug();
	public abstract String getSMSExtraCode();
	public abstract String packageName();
	public abstract String preferencesName();
	public abstract String getProductDescription();
	public abstract int getDefaultCoinToPostScore();
	
	/**
	 * Copies the game's scratch layout, view and string ids into the nested R holder and marks
	 * scratch as configured. It has effect only when called before onCreate reads R, that is from
	 * onConfig().
	 */
	public void configPrepareScratch( int scratch_main , int layout_root , int txt_scratch_code , int radio_scratch_vina , int radio_scratch_mobi , int radio_scratch_viettel , int tbr_scratch_seri , int txt_scratch_seri , int tv_scratch_description , int payment_description_scratch)
	{
		isSetPrepareScratch = true;
		
		R.layout.scratch_main = scratch_main;
		R.id.layout_root = layout_root;
		R.id.txt_scratch_code = txt_scratch_code;
		R.id.radio_scratch_vina = radio_scratch_vina;
		R.id.radio_scratch_viettel = radio_scratch_viettel;
		R.id.radio_scratch_mobi = radio_scratch_mobi;
		R.id.tbr_scratch_seri = tbr_scratch_seri;
		R.id.txt_scratch_seri = txt_scratch_seri;
		R.id.tv_scratch_description = tv_scratch_description;
		R.string.payment_description_scratch = payment_description_scratch;
	}
	
	/**
	 * Stores the coupon layout, root, code field, description view and description string ids in
	 * the nested R holder for prepareCoupon.
	 */
	public void configPrepareCoupon( int coupon_main , int layout_coupon_root , int txt_coupon_code , int tv_coupon_description , int payment_description_coupon)
	{
		isSetPrepareCoupon = true;
		
		R.layout.coupon_main = coupon_main;
		R.id.layout_coupon_root = layout_coupon_root;
		R.id.tv_coupon_description = tv_coupon_description;
		R.id.txt_coupon_code = txt_coupon_code;
		R.string.payment_description_coupon = payment_description_coupon;
	}
	
	/**
	 * Stores the string id whose text onCreate passes to prepareSMS together with
	 * DEFAULT_PREFIX_NUMBER.
	 */
	public void configPrepareSMS(int buy_game_text_1)
	{
		isSetPrepareSMS = true;
		R.string.buy_game_text_1 = buy_game_text_1;
	}
	
	/**
	 * Stores the string id that onCreate passes to prepareWapCharging along with
	 * DEFAULT_WAP_CHARGING_VALUE.
	 */
	public void configPrepareWapCharging(int buy_game_text_wap_charging)
	{
		isSetPrepareWapCharging = true;
		R.string.buy_game_text_wap_charging = buy_game_text_wap_charging;
	}
	
	/**
	 * Stores the three string ids that onShare resolves through getString on every call. onCreate
	 * requires this call in all cases.
	 */
	public void configShareComponent( int title_share , int message_share_subject , int message_share_content)
	{
		isSetPrepareShare = true;
		R.string.title_share = title_share;
		R.string.message_share_content = message_share_content;
		R.string.message_share_subject = message_share_subject;
	}
	
	/**
	 * Stores the ids used to build LoginIDInfo and RegisterIDInfo. The login and register layouts
	 * share the name, password, register and close button ids.
	 */
	public void configHighScore(int layout_calridor_login , int layout_calridor_register , int id_text_login_name , int id_text_password , int id_text_confirm_password , int id_check_remember , int id_rdb_male , int id_rdb_female , int id_button_regist , int id_button_close , int id_button_login)
	{
		isSetHighScore = true;
		R.layout.calridor_login = layout_calridor_login;
		R.layout.calridor_register = layout_calridor_register;
		R.id.text_login_name = id_text_login_name;
		R.id.text_password = id_text_password;
		R.id.text_confirm_password = id_text_confirm_password;
		R.id.check_remember = id_check_remember;
		R.id.button_login = id_button_login;
		R.id.button_close = id_button_close;
		R.id.button_regist = id_button_regist;
		R.id.rdb_female = id_rdb_female;
		R.id.rdb_male = id_rdb_male;
	}
	
	/**
	 * Any tracker_type other than the three TRACK_* constants is ignored, and adding the same type
	 * twice overwrites the earlier alias.
	 */
	public void addTrackerPage(int tracker_type , String alias)
	{
		switch(tracker_type)
		{
		case TRACK_PAYMENT:
			mTrackerMap.put(TRACK_PAYMENT, alias);
			break;
		case TRACK_DOWNLOAD:
			mTrackerMap.put(TRACK_DOWNLOAD, alias);
			break;
		case TRACK_SHARE:
			mTrackerMap.put(TRACK_SHARE, alias);
			break;
		}
	}
	
	/**
	 * Both values are set together. Called in onConfig, they survive onCreate only if both are
	 * non-null; called later, they are used the next time showPaymentDialog runs.
	 */
	public void addDefaultMessageCode(String lv1 , String lv2)
	{
		DEFAULT_MESSAGE_CODE = lv1;
		DEFAULT_MESSAGE_CODE_LEVEL_2 = lv2;
	}
	
	public void addPaymentDescription(String description)
	{
		PAYMENT_DESCRIPTON = description;
	}
	
	public QplayAdView getAdView()
	{
		return mQplayAdView;
	}
	
	public GoogleAnalyticsTracker getGoogleAnalytics()
	{
		return tracker;
	}
	
	/**
	 * The result code is not inspected; any logout callback reaches the listener as a success.
	 */
	@Override
	public void onLogoutSuccess(IQplayHighScoreUserInfo userInfo, int result) 
	{
		if(mHighscoreListener != null)
			mHighscoreListener.onLogoutSuccess();
	}
	/**
	 * A scoreType outside the three known constants leaves type null, and the listener receives
	 * null.
	 */
	@Override
	public void onSendScoreFailure(IQplayHighScoreUserInfo userInfo, int scoreType) 
	{
		Toast toast = Toast.makeText(this, "Gửi điểm thất bại !", Toast.LENGTH_SHORT);
		toast.show();
		HighscoreType type = null;
		switch(scoreType)
		{
		case QplayHighScoreUserInfo.TYPE_NETWORK:
			type = HighscoreType.TYPE_NETWORK;
			break;
		case QplayHighScoreUserInfo.TYPE_SMS:
			type = HighscoreType.TYPE_SMS;
			break;
		case QplayHighScoreUserInfo.TYPE_WAP_CHARGING:
			type = HighscoreType.TYPE_WAP_CHARGING;
			break;
		}
		
		if(mHighscoreListener != null)
			mHighscoreListener.onSendScoreFailure(type);
	}
	
	/**
	 * WAP charging and network successes also open the score screen. An exception there is
	 * swallowed so the callback still completes. Every other scoreType, unknown ones included, is
	 * reported as SMS and opens nothing.
	 */
	@Override
	public void onSendScoreSuccess(IQplayHighScoreUserInfo userInfo, int scoreType) 
	{
		Toast toast = Toast.makeText(this, "Chúc mừng bạn đã gửi điểm thành công !", Toast.LENGTH_SHORT);
		toast.show();
		HighscoreType type = null;
		if(scoreType == QplayHighScoreUserInfo.TYPE_WAP_CHARGING)
		{
			type = HighscoreType.TYPE_WAP_CHARGING;
			if(mHighscoreListener != null)
				mHighscoreListener.onSendScoreSuccess(type);
			try
			{
				mHighScoreUserInfo.openScoreActivity();
			}
			catch(Exception ex)
			{
				//do nothing
			}
		}
		else if(scoreType == QplayHighScoreUserInfo.TYPE_NETWORK)
		{
			type = HighscoreType.TYPE_NETWORK;
			if(mHighscoreListener != null)
				mHighscoreListener.onSendScoreSuccess(type);
			try
			{
				mHighScoreUserInfo.openScoreActivity();
			}
			catch(Exception ex)
			{
				//do nothing
			}
		}
		else
		{
			type = HighscoreType.TYPE_SMS;
			if(mHighscoreListener != null)
				mHighscoreListener.onSendScoreSuccess(type);
		}
	}

	/**
	 * Maps the type with the same three cases as onSendScoreFailure, so unknown types reach the
	 * listener as null.
	 */
	@Override
	public void onSendScoreDeny(IQplayHighScoreUserInfo userInfo, int scoreType) 
	{
		HighscoreType type = null;
		switch(scoreType)
		{
		case QplayHighScoreUserInfo.TYPE_NETWORK:
			type = HighscoreType.TYPE_NETWORK;
			break;
		case QplayHighScoreUserInfo.TYPE_SMS:
			type = HighscoreType.TYPE_SMS;
			break;
		case QplayHighScoreUserInfo.TYPE_WAP_CHARGING:
			type = HighscoreType.TYPE_WAP_CHARGING;
			break;
		}
		
		if(mHighscoreListener != null)
			mHighscoreListener.onSendScoreDeny(type);
	}

	/**
	 * The listener's answer is passed straight back to the caller. With no listener registered,
	 * this returns false.
	 */
	@Override
	public boolean onValidBeforeSendScore(IQplayHighScoreUserInfo userInfo, int scoreType) 
	{
		HighscoreType type = null;
		switch(scoreType)
		{
		case QplayHighScoreUserInfo.TYPE_NETWORK:
			type = HighscoreType.TYPE_NETWORK;
			break;
		case QplayHighScoreUserInfo.TYPE_SMS:
			type = HighscoreType.TYPE_SMS;
			break;
		case QplayHighScoreUserInfo.TYPE_WAP_CHARGING:
			type = HighscoreType.TYPE_WAP_CHARGING;
			break;
		}
		
		if(mHighscoreListener != null)
			return mHighscoreListener.onValidBeforeSendScore(type);
		
		return false;
	}
	
	/**
	 * Codes 1, 2 and 3 map to SMS, scratch and coupon; any other code reaches the listener as
	 * null.
	 */
	@Override
	public void onPaymentDeny(int paymentType, String requestId,
			int resultCode, String requestText, int amount, String message,
			String transactionId, String extra) 
	{
		if(mPaymentListener == null) return;
		PaymentType type = null;
		switch(paymentType)
		{
		case 1:
			type = PaymentType.PAYMENT_TYPE_SMS;
			break;
		case 2:
			type = PaymentType.PAYMENT_TYPE_SCRATCH;
			break;
		case 3:
			type = PaymentType.PAYMENT_TYPE_COUPON;
			break;
		}
		mPaymentListener.onPaymentDeny(type, amount);
	}
	@Override
	public void onPaymentFailure(int paymentType, String requestId,
			int resultCode, String requestText, int amount, String message,
			String transactionId, String extra) 
	{
		if(mPaymentListener == null) return;
		PaymentType type = null;
		switch(paymentType)
		{
		case 1:
			type = PaymentType.PAYMENT_TYPE_SMS;
			break;
		case 2:
			type = PaymentType.PAYMENT_TYPE_SCRATCH;
			break;
		case 3:
			type = PaymentType.PAYMENT_TYPE_COUPON;
			break;
		}
		mPaymentListener.onPaymentFailure(type, amount);
	}
	/**
	 * Unlike the deny and failure paths, code 5 is mapped here, to WAP charging.
	 */
	@Override
	public void onPaymentSuccess(int paymentType, String requestId,
			int resultCode, String requestText, int amount, String message,
			String transactionId, String extra) 
	{
		if(mPaymentListener == null) return;
		PaymentType type = null;
		switch(paymentType)
		{
		case 1:
			type = PaymentType.PAYMENT_TYPE_SMS;
			break;
		case 2:
			type = PaymentType.PAYMENT_TYPE_SCRATCH;
			break;
		case 3:
			type = PaymentType.PAYMENT_TYPE_COUPON;
			break;
		case 5:
			type = PaymentType.PAYMENT_TYPE_WAP_CHARGING;
			break;
		}
		mPaymentListener.onPaymentSuccess(type, amount);
	}
	
	/**
	 * Reached only through message 2 on the handler's thread. The page view is recorded before the
	 * payment check, although onRequestPayment only sends the message when hasPayment() is true.
	 */
	private void showPaymentDialog()
	{
		if(mTrackerMap.containsKey(TRACK_PAYMENT) && tracker != null)
        	tracker.trackPageView(mTrackerMap.get(TRACK_PAYMENT));
        if(hasPayment())
		{
			if(PAYMENT_DESCRIPTON != null)
        		paymentUpdate.setPreDescription(PAYMENT_DESCRIPTON);
			// Content is set on every show, so message codes changed by addDefaultMessageCode
			// after onCreate take effect on the next dialog.
			paymentUpdate.setPaymentContent(DEFAULT_MESSAGE_CODE, DEFAULT_MESSAGE_CODE_LEVEL_2);
        	paymentUpdate.showDefaultPayment();
		}
	}
	/**
	 * The runnable is run on the handler's thread, and only if doVisitForPayment() returns true.
	 * mVisitPayment exists only when hasVisitPayment() returned true in onCreate.
	 */
	@Override
	public void postVisitRunnable(final Runnable runnable) 
	{
		if(!hasVisitPayment()) return;
		mHandle.post(new Runnable()
		{
			@Override
			public void run() 
			{
				if(mVisitPayment.doVisitForPayment())
					runnable.run();
			}
		});
	}
	/**
	 * A score of zero or less is dropped. The score is stored on the caller's thread, and the send
	 * happens later when the handler processes message 3.
	 */
	@Override
	public void postHighScore(long score) 
	{
		if(!hasHighScore()) return;
		if(score <= 0) return;
		mHighScoreUserInfo.setScore(score);
		Message msg = new Message();
		msg.what = 3;
		mHandle.sendMessage(msg);
	}
	/**
	 * The logout request goes through message 4, so the logout call runs on the handler's thread
	 * rather than the caller's.
	 */
	@Override
	public void onLogoutHighScore() 
	{
		if(!hasHighScore()) return;
		Message msg = new Message();
		msg.what = 4;
		mHandle.sendMessage(msg);
	}
	/**
	 * Posted to the handler so game threads can request a toast; the application context is used.
	 */
	@Override
	public void onToast(final String text , final int duration) 
	{
		mHandle.post(new Runnable()
		{
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), text, duration);
				toast.show();
			}
		});
	}
	/**
	 * Runs on the caller's thread and reads the share string ids stored by configShareComponent.
	 */
	@Override
	public void onShare() 
	{
		if(mTrackerMap.containsKey(TRACK_SHARE) && tracker != null)
        	tracker.trackPageView(mTrackerMap.get(TRACK_SHARE));
		loadParam.openShareDialog(getString(R.string.title_share) , getString(R.string.message_share_subject) , getString(R.string.message_share_content));
	}
	@Override
	public void onDownload() 
	{
		if(mTrackerMap.containsKey(TRACK_DOWNLOAD) && tracker != null)
    		tracker.trackPageView(mTrackerMap.get(TRACK_DOWNLOAD));
		loadParam.openDownloadLink();
	}
	/**
	 * Message 1 is queued only when the ad view exists, because the handler dereferences it
	 * without a check.
	 */
	@Override
	public void onShowAdmob() 
	{
		if(mQplayAdView != null)
        {
        	Message msg = new Message();
        	msg.what = 1;
        	mHandle.sendMessage(msg);
        }
	}
	/**
	 * Message 0 hides the ad view on the handler's thread; nothing is sent when no ad view was
	 * created.
	 */
	@Override
	public void onPaidAdmob()
	{
		if(mQplayAdView != null)
        {
        	Message msg = new Message();
        	msg.what = 0;
        	mHandle.sendMessage(msg);
        }
	}
	@Override
	public void onRequestPayment() 
	{
		if(hasPayment()) 
		{
			Message msg = new Message();
			msg.what = 2;
			mHandle.sendMessage(msg);
		}
	}
	@Override
	public void setPaymentListener(OnPaymentListener listener) 
	{
		mPaymentListener = listener;
	}
	@Override
	public void setHighscoreListener(OnHighscoreListener listener) 
	{
		mHighscoreListener = listener;
	}
	/**
	 * The arguments matter only on the first call when onCreate built no preferences. Later calls
	 * return the same instance whatever names are passed.
	 */
	@Override
	public Preferences onLoadPreferences(String package_dir , String name) 
	{
		if(mPreferences == null)
		{
			CalridorPreferenceManager manager = new CalridorPreferenceManager(this, package_dir, name, MODE_PRIVATE);
			mPreferences = new CalridorPreferences(manager);
		}
		return mPreferences;
	}
	/**
	 * Works only when onCreate built preferences from non-null packageName() and
	 * preferencesName(), or an earlier call to the two-argument version created them.
	 */
	@Override
	public Preferences onLoadPreferences() 
	{
		if(mPreferences == null) throw new CalridorException("You haven't create Preferences by using packageName() and preferencesName() you cant use this method");
		return mPreferences;
	}
	@Override
	public void onTrackPageView(String name) 
	{
		if(tracker != null)
			tracker.trackPageView(name);
	}
	
	// Resource ids supplied by the game through the config* methods
	private static final class R
	{
		/**
		 * Inside this class the name R resolves to this nested holder, so every R lookup here
		 * reads ids the game supplied. Integer.MIN_VALUE marks an id that was never set, and the
		 * checks in onCreate require the groups that enabled features use.
		 */
		public static final class id
		{
			public static int layout_root = Integer.MIN_VALUE;
			public static int txt_scratch_code = Integer.MIN_VALUE;
			public static int radio_scratch_vina = Integer.MIN_VALUE;
			public static int radio_scratch_mobi = Integer.MIN_VALUE;
			public static int radio_scratch_viettel = Integer.MIN_VALUE;
			public static int tbr_scratch_seri = Integer.MIN_VALUE;
			public static int txt_scratch_seri = Integer.MIN_VALUE;
			public static int tv_scratch_description = Integer.MIN_VALUE;
			public static int layout_coupon_root = Integer.MIN_VALUE;
			public static int txt_coupon_code = Integer.MIN_VALUE;
			public static int tv_coupon_description = Integer.MIN_VALUE;
			public static int text_login_name = Integer.MIN_VALUE;
			public static int text_password = Integer.MIN_VALUE;
			public static int check_remember = Integer.MIN_VALUE;
			public static int button_login = Integer.MIN_VALUE;
			public static int button_regist = Integer.MIN_VALUE;
			public static int button_close = Integer.MIN_VALUE;
			public static int text_confirm_password = Integer.MIN_VALUE;
			public static int rdb_male = Integer.MIN_VALUE;
			public static int rdb_female = Integer.MIN_VALUE;
		}
		
		public static final class string
		{
			public static int payment_description_scratch = Integer.MIN_VALUE;
			public static int payment_description_coupon = Integer.MIN_VALUE;
			public static int buy_game_text_1 = Integer.MIN_VALUE;
			public static int buy_game_text_wap_charging = Integer.MIN_VALUE;
			public static int title_share = Integer.MIN_VALUE;
			public static int message_share_content = Integer.MIN_VALUE;
			public static int message_share_subject = Integer.MIN_VALUE;
		}
		
		public static final class layout
		{
			public static int scratch_main = Integer.MIN_VALUE;
			public static int coupon_main = Integer.MIN_VALUE;
			public static int calridor_login = Integer.MIN_VALUE;
			public static int calridor_register = Integer.MIN_VALUE;
		}
	}
}
