/*
 * Keeps a player's high-score identity (account name, token, virtual client code, phone number),
 * loaded from the login preference store, and posts scores to the high-score server either as a
 * logged-in account or as a virtual client code fetched on demand. Posting runs off the UI thread:
 * postScore uses a plain Thread that reports back through mHandlerPostScore, and postVirtualScore
 * uses an AsyncTask. Both show a progress dialog first and then tell the IQplayHighScoreListener
 * about success or failure. Before a send, sendScoreRawQuestion picks SMS, wap charging or an HTTP
 * SendHighScoreDialog from the game parameters. Wap charging first looks up the phone number
 * through WapChargingAdapter, whose answer arrives in onReceiveSuccess or onReceiveFailure. Score
 * pages are built from QplayHighScoreClient.getViewScoreLink and shown as a dialog, an Intent or a
 * WebView, so mContext must be set before any of these calls.
 */
package vn.calridor.util.qplayhighscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.calridor.util.core;
import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.network.TelephonyUtil;
import vn.calridor.util.payment.PaymentManagerTakeItAll;
import vn.calridor.util.qplayhighscore.webview.QplayHighscoreDialog;
import vn.calridor.util.qplaylogin.ILoginEvent;
import vn.calridor.util.qplaylogin.LoginDialog;
import vn.calridor.util.qplaylogin.LoginIDInfo;
import vn.calridor.util.qplaylogin.QplayLoginRestClient;
import vn.calridor.util.qplaylogin.RegisterIDInfo;
import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.SecurityHighscoreManager;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.ui.CalridorLoadParam;
import vn.calridor.util.wapcharging.WapChargingAdapter;

/**
 * Acts as the HTTP listener for the wap charging lookup, as the login callback for LoginDialog,
 * and as the IQplayHighScoreUserInfo handed to dialogs and payment code.
 */
public class QplayHighScoreUserInfo implements HttpEventListener , ILoginEvent,IQplayHighScoreUserInfo{
	/**
	 * Price text passed to the HTTP send dialog; sendScoreRawQuestionHandler overwrites it before
	 * each send.
	 */
	private String mstrPrice = "Giá 10.000 xu!";
	private String 	mstrUserName = null;
	private String 	mstrVirtualUserName = null;
	private String  mstrScore = null;
	/**
	 * Default channel id; both constructors replace it with the value from the game parameters.
	 */
	private String  mstrChannelID = "1";
	
	private String 	mstrUserPassword = null;
	private String  mstrUserSHA = null;
	private String  mstrUserToken = null;	
	private String  mstrProductID =null;
	private String  mstrPhoneNumber=null;
	/**
	 * Created lazily by prepareUserInfo, doLogout or onReceiveSuccess, and then reused for every
	 * read and write.
	 */
	private CalridorQplayLoginPreferenceManager prepference;
	private SecurityHighscoreManager security;
	private ProgressDialog mProgressDialog;
	private Activity mContext;
	private IQplayHighScoreListener mListener;
	private LoginIDInfo mLoginIDInfo;
	private RegisterIDInfo mRegisterIDInfo ;

	// game param and payment of the game's own PaymentManagerTakeItAll (set only by the 5-argument constructor)
	private CalridorLoadParam loadParam;
	private PaymentManagerTakeItAll mPaymentUpdate;

	private AlertDialog mHighscoreDialog = null;
	/**
	 * True from the start of the wap charging phone lookup until either of its callbacks runs.
	 */
	protected boolean mIsWebChecking = false;
	
	/**
	 * The Constant TYPE_SMS.
	 */
	public final static int TYPE_SMS=1;
	
	/**
	 * The Constant TYPE_NETWORK.
	 */
	public final static int TYPE_NETWORK=2;
	
	/**
	 * The Constant TYPE_WAP_CHARGING.
	 */
	public final static int TYPE_WAP_CHARGING=3;
	
	/**
	 * Instantiates a new qplay high score user info.
	 */
	public QplayHighScoreUserInfo(){
		// Reads ids from the global core.param. Context, listener and login infos stay null until
		// the setters are called, and every dialog-showing method needs the context.
		mstrProductID = core.param.getItemProductID();
		mstrChannelID = core.param.getChannelID();
	}

	public QplayHighScoreUserInfo(Activity context, IQplayHighScoreListener event,
			LoginIDInfo loginInfo, RegisterIDInfo registIDInfo,
			PaymentManagerTakeItAll aPaymentUpdate) {
		// The stored user data is loaded before loadParam exists. A non-null loadParam later sends
		// sendScoreRawQuestion through loadParam and mPaymentUpdate instead of the global core
		// objects.
		super();
		this.mContext = context;
		mListener = event;
		mLoginIDInfo = loginInfo;
		mRegisterIDInfo = registIDInfo;
		mPaymentUpdate = aPaymentUpdate;

		// Load data
		prepareUserInfo();
		// load game param
		loadParam = new CalridorLoadParam(context);
		mstrProductID = loadParam.getItemProductID();
		mstrChannelID = loadParam.getChannelID();
	}
	
	/**
	 * Sets the context.
	 * 
	 * @param context the context
	 * @return the i qplay high score user info
	 */
	public IQplayHighScoreUserInfo setContext(Activity context){
		// Each setter returns this so calls can be chained.
		mContext = context  ;
		return this;
	}
	
	/**
	 * Sets the listener.
	 * 
	 * @param listener the listener
	 * @return the i qplay high score user info
	 */
	public IQplayHighScoreUserInfo setListener(IQplayHighScoreListener listener){
		mListener = listener ;
		return this;
	}

	/**
	 * Sets the login id info.
	 * 
	 * @param loginInfo the login info
	 * @return the i qplay high score user info
	 */
	public IQplayHighScoreUserInfo setLoginIDInfo(LoginIDInfo loginInfo){
		mLoginIDInfo = loginInfo;
		return this;
	}
	
	/**
	 * Sets the register id info.
	 * 
	 * @param registerInfo the register info
	 * @return the i qplay high score user info
	 */
	public IQplayHighScoreUserInfo setRegisterIDInfo(RegisterIDInfo registerInfo){
		mRegisterIDInfo = registerInfo;
		return this;
	}
	
	/**
	 * Prepare user info login.
	 * 
	 * @return true, if successful
	 */
	public boolean prepareUserInfoLogin(){
		// Reloads the stored name and token first, so a login made in another screen is seen. A
		// false result means the login dialog is now open and the caller must stop; the login
		// outcome arrives later in onLoginSuccess.
		prepareUserInfo();
		if(!isLogin()) {
			showLoginView();
			return false;
		}//if
		return true;
	}
	
	
	/**
	 * Show login view.
	 */
	public void showLoginView(){
		// The dialog reports back through this object's ILoginEvent methods.
		LoginDialog view = new LoginDialog(mContext,mLoginIDInfo,mRegisterIDInfo,this);
		view.show();
	}

	/* (non-Javadoc)
	 * @see vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo#getSngId(android.content.Context)
	 */
	public String getSngId(Context ctx) {
		// Reads the store each time instead of using cached fields; a stored value whose checksum
		// fails gives null.
		CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager
				.getCalridorPreference(ctx);
		try {
			return sprepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_SNG_ID, null);
		}
		catch (InvalidChecksumException e) {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo#getPhoneNumber(android.content.Context)
	 */
	public String getPhoneNumber(Context ctx){
		// Same lookup as getSngId, but for the phone number saved by onReceiveSuccess.
		CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager
				.getCalridorPreference(ctx);
		try {
			return sprepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_PHONE_NUMBER, null);
		}
		catch (InvalidChecksumException e) {
			return null;
		}
	}
	
	/**
	 * Gets the total user name.
	 * 
	 * @param ctx the ctx
	 * @return the total user name
	 */
	public String getTotalUserName(Context ctx){
		// Tries email, then account name, then virtual name, and returns the first non-empty one.
		// An exception on one field only moves on to the next, and null comes back when all three
		// are empty or unreadable.
		String strUserName = null;
		CalridorQplayLoginPreferenceManager prepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(ctx);
		try {
			strUserName = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_EMAIL,null);
			if(strUserName != null && ! "".equals(strUserName)){
				return strUserName;
			}
		} catch (Exception e) {
		}
		try {
			strUserName = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME,null);
			if(strUserName != null && ! "".equals(strUserName)){
				return strUserName;
			}
		} catch (Exception e) {
		}
		try {
			strUserName = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME,null);
			if(strUserName != null && ! "".equals(strUserName)){
				return strUserName;
			}
		} catch (Exception e) {
			
		}		
		return null;
	}

	
	
	
	/**
	 * Prepare user info.
	 */
	public void prepareUserInfo(){
		// Uses the current context and login infos; the result is written to mstrUserName,
		// mstrUserToken and mstrVirtualUserName.
		prepareUserInfo(mContext, mLoginIDInfo, mRegisterIDInfo);
	}
	
	private void prepareUserInfo(Context context,LoginIDInfo loginInfo,RegisterIDInfo registerInfo){
		// The store and the hash helper are created once and kept for the object's lifetime.
		if(prepference == null){
			prepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(context);	
		}//if
		if(security == null){
			security = new SecurityHighscoreManager();	
		}//if
		
		try {
			// Missing keys give "", which makes isLogin false. A failure on any of the three reads
			// resets all three to "", including those already read.
			mstrUserName = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, "");
			mstrUserToken = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, "");
			mstrVirtualUserName = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, "");
		}//try 
		catch(Exception exp){
			mstrUserName ="";
			mstrUserToken ="";
			mstrVirtualUserName = "";
		}//catch
	}
	
	public void setScore(int score){
		int myscore = score;
		// Non-positive scores are clamped to 1, so -5 and 0 both give "1" and 42 gives "42".
		if(myscore <=0) myscore = 1;
		mstrScore = ""+ myscore ;
	}
	
	/**
	 * Sets the score.
	 * 
	 * @param score the new score
	 */
	public void setScore(long score) {
		long myscore = score;
		if(myscore <=0) myscore = 1;
		mstrScore = ""+ myscore ;
	}//setScore
	
	/**
	 * Sets the score.
	 * 
	 * @param score the new score
	 */
	public void setScore(String score) {
		mstrScore = score;
		// Null, blank or "0" become "1"; any other text, for example "-3" or "abc", is kept
		// unchanged.
		if(mstrScore == null || "".equals(mstrScore.trim()) || "0".equals(mstrScore.trim())){
			mstrScore = "1";
		}
	}//setScore
	
	/**
	 * Gets the score.
	 * 
	 * @return the score
	 */
	public String getScore(){
		// Applies the same normalization as setScore(String) and writes the result back to the
		// field.
		if(mstrScore == null || "".equals(mstrScore.trim()) || "0".equals(mstrScore.trim())){
			mstrScore = "1";
		}
		return mstrScore;
	}//getScore
	
	
	/**
	 * Sets the product id.
	 * 
	 * @param productID the new product id
	 */
	public void setProductID(String productID) {
		 mstrProductID= productID;
	}//setProductID
	
	
	/**
	 * Gets the user name.
	 * 
	 * @return the user name
	 */
	public String getUserName() {
		// The getters hide nulls (for example after doLogout) by returning "".
		if(mstrUserName == null){
			return "";
		}//if
		return mstrUserName;
	}
	
	/**
	 * Gets the user token.
	 * 
	 * @return the user token
	 */
	public String getUserToken() {
		if(mstrUserToken == null){
			return "";
		}//if
		return mstrUserToken;
	}
	
	/**
	 * Gets the user password.
	 * 
	 * @return the user password
	 */
	public String getUserPassword() {
		if(mstrUserPassword == null){
			return "";
		}//if
		return mstrUserPassword;
	}
	
	/**
	 * Valid user info.
	 * 
	 * @return true, if successful
	 */
	public boolean validUserInfo(){
		// Requires a product id and a name of 1 to 100 ASCII letters or digits. For example
		// "abc12" passes, while "abc_1" fails on the underscore.
		if(mstrUserName == null ||  mstrProductID == null){
			return false;
		}//if
		if(mstrUserName.equals("")){
			return false;
		}//if
		if(mstrUserName.length()>100){
			return false;
		}//if
		
		
		// The * pattern would accept an empty name, which is why the empty check comes before it.
		Pattern p = Pattern.compile("^[A-Za-z0-9]*$");
		Matcher m = p.matcher(mstrUserName);		
		if(! m.matches()){
			return false;
		}//if
		
		return true;
		
	}
	
	/**
	 * Post score.
	 */
	public void postScore(){
		// Order matters: network check, then login check (which may open the login dialog and
		// return), and only then the progress dialog and the worker thread.
		if (!NetworkUtil.haveInternet(mContext)) {
			showNetworkMesagess();
			return;
		}//if
		if(!prepareUserInfoLogin()){
			return;
		}
		initProgressDialog();
		mProgressDialog.show();
		
		createPostScoreThread().start();
	}
	
	/**
	 * Post virtual score.
	 */
	public void postVirtualScore(){
		// Unlike postScore, no login is demanded here; doPostVirtualScore falls back to a virtual
		// client code.
		if (!NetworkUtil.haveInternet(mContext)) {
			showNetworkMesagess();
			return;
		}
		
		prepareUserInfo();
		initProgressDialog();
		mProgressDialog.show();
		new PostVirtualScoreTask().execute();
	}
	
	/**
	 * The Class PostVirtualScoreTask.
	 */
	private class PostVirtualScoreTask extends AsyncTask<String, Void, Exception> {
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Exception doInBackground(String... params) {
			Exception exp = null;
			try {
				// Looper.prepare throws when the pool thread already has a looper, which happens
				// on reuse; that exception is ignored.
				Looper.prepare();
			} catch (Exception e) {
			}
			
			try {
				
				String result = doPostVirtualScore();
				// A non-null result string is treated as an error message and turned into the
				// task's exception, while null means success.
				if(result != null){
					throw new Exception(result);
				}
			} catch (Exception e) {
				exp = e;
			}
			
			return exp;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Exception exp) {
			
			// Runs on the UI thread. A failure closes the progress dialog, shows the error text
			// from NetworkUtil and reports TYPE_NETWORK failure.
			if(exp != null){
				releaseProgressDialog();
				AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);  
				alertBox.setMessage("Có lỗi: "+ NetworkUtil.getNetworkExceptionMsg(exp));  
				alertBox.setNegativeButton("OK",null);
			    alertBox.show();
			    if(mListener != null){
					mListener.onSendScoreFailure(QplayHighScoreUserInfo.this, TYPE_NETWORK);
				}						
			}//if
			else{
				// On success the score dialog and the send view are closed before the listener
				// hears of it.
				releaseProgressDialog();	
				 
				if(mHighscoreDialog!=null){
					if(mHighscoreDialog.isShowing()){
						mHighscoreDialog.dismiss();
					}//if
				}//if
				hideSendScoreView();
				if(mListener != null){
					mListener.onSendScoreSuccess(QplayHighScoreUserInfo.this, TYPE_NETWORK);
				}							
			}
		}
	
	}
	
	/**
	 * Show networcmesages.
	 */
	public void showNetworkMesagess(){
		// The dialog can't be dismissed with back. The positive button opens the Wi-Fi settings
		// screen, and the negative button just cancels.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
		alt_bld.setTitle("Lỗi kết nối mạng!");
		alt_bld.setMessage("Bạn phải mở kết nối mạng!!!")
				.setCancelable(false).setPositiveButton("Đồng ý",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mContext.startActivity(new Intent(
										Settings.ACTION_WIFI_SETTINGS));
							}
						}).setNegativeButton("Không",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		alt_bld.show();
	}
	
	/**
	 * Do post score.
	 * 
	 * @return the string
	 * @throws Exception the exception
	 */
	public String doPostScore() throws Exception{		
		// Returns "NOT_LOGIN" as a result string, which the callers turn into an exception.
		if(mstrUserName == null){
			return "NOT_LOGIN";
		}			
		
		// A name with a blank token counts as not logged in and fails here.
		if(!isLogin()){
			throw new Exception("Lỗi đăng nhập!");
		}
		// The hash covers name, score, product id and token. mstrScore is read directly, so a
		// setScore overload must be called first; getScore's normalization is not applied.
		mstrUserSHA = security.getSHAHighscore(mstrUserName,mstrScore,mstrProductID,mstrUserToken);		
		// User type "0" marks an account name, and the virtual path sends "1".
		return QplayHighScoreClient.doPostScore(mstrUserName,"0", mstrScore,mstrProductID,mstrUserSHA);
	}
	
	/**
	 * Do post virtual score.
	 * 
	 * @return the string
	 * @throws Exception the exception
	 */
	public String doPostVirtualScore() throws Exception{
		// When not logged in, the score goes out under a virtual client code instead of an account
		// name.
		if(!isLogin()) {			
			if( mstrVirtualUserName ==null ||  "".equals(mstrVirtualUserName.trim()) ) {
				// Get client code
				QplayHighScoreGetClientCodeXMLHandler handler =  QplayHighScoreClient.getNewClientCode();				
				mstrVirtualUserName = handler.getClientCode();
				mstrUserToken = handler.getToken();
				if(mstrVirtualUserName != null && !mstrVirtualUserName.trim().equals("")) {
					prepference.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, mstrVirtualUserName);
					prepference.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, mstrUserToken);
				}//if
			}//if
			mstrUserSHA = security.getSHAHighscore(mstrVirtualUserName,mstrScore,mstrProductID,mstrUserToken);		
			return QplayHighScoreClient.doPostScore(mstrVirtualUserName,"1", mstrScore,mstrProductID,mstrUserSHA);
		}//if
		// Logged-in users take the normal account path.
		return doPostScore();
	}
	
	
	/**
	 * doPostScore runs on this worker thread. Its outcome is handed to mHandlerPostScore as the
	 * Message obj: null for success, otherwise the exception.
	 */
	private Thread createPostScoreThread() {
		return new Thread(new Runnable() {
			public void run() {
				Exception failure = null;
				try {
					String result = doPostScore();
					if(result != null){
						throw new Exception(result);
					}
				}//try 
				catch(Exception exp){
					failure = exp;
				}//catch
				mHandlerPostScore.obtainMessage(0, failure).sendToTarget();
			}//run
		});//new Runnable
	}//createPostScoreThread

	
	/**
	 * Any earlier dialog is released first, so at most one is held. The dialog can't be cancelled,
	 * and the key listener consumes only the first press of the search key (repeat count 0).
	 */
	protected void initProgressDialog() {
		releaseProgressDialog();

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Vui lòng đợi...");
		mProgressDialog.setOnKeyListener(new ProgressDialog.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true;
				}

				return false;
			}
		});
	}

	/**
	 * Can be called repeatedly; a null field is skipped, and the field is cleared after
	 * dismissing.
	 */
	protected void releaseProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			mProgressDialog = null;
		}
	}

	
	/**
	 * Shows the answer of the score post.
	 */
	private Handler mHandlerPostScore = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				// A null obj means the post succeeded.
				if(msg.obj != null){
					throw (Exception) msg.obj;
				}
			}//try 
			catch(Exception exp){
				releaseProgressDialog();
				AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);  
				alertBox.setMessage("Có lỗi: "+ NetworkUtil.getNetworkExceptionMsg(exp));  
				alertBox.setNegativeButton("OK",null);
			    alertBox.show();
			    if(mListener != null){
					mListener.onSendScoreFailure(QplayHighScoreUserInfo.this, TYPE_NETWORK);
				}
				return;
			}//catch
			releaseProgressDialog();
			if(mListener != null){
				mListener.onSendScoreSuccess(QplayHighScoreUserInfo.this, TYPE_NETWORK);
			}			
		}
	};
	
	/**
	 * Do post virtual score.
	 */
	private Handler mHandlerPostVirtualScore = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				String result = doPostVirtualScore();
				if(result != null){
					throw new Exception(result);
				}
			}//try 
			catch(Exception exp){
				releaseProgressDialog();
				AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);  
				alertBox.setMessage("Có lỗi: "+ NetworkUtil.getNetworkExceptionMsg(exp));  
				alertBox.setNegativeButton("OK",null);
			    alertBox.show();
			    if(mListener != null){
					mListener.onSendScoreFailure(QplayHighScoreUserInfo.this, TYPE_NETWORK);
				}
				return;
			}//catch
			releaseProgressDialog();
			if(mHighscoreDialog!=null){
				if(mHighscoreDialog.isShowing()){
					mHighscoreDialog.dismiss();
				}//if
			}//if
			hideSendScoreView();
			if(mListener != null){
				mListener.onSendScoreSuccess(QplayHighScoreUserInfo.this, TYPE_NETWORK);
			}			
		}
	};
	
	
	/**
	 * Open top score activity.
	 * 
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	public void openScoreWebActivity() throws UnsupportedEncodingException {
		// A null intent means a network or login dialog has already been shown, so there is
		// nothing to start.
		Intent i = getScoreWebActivity();
		if(i==null)
			return;
		
		mContext.startActivity(i);
	}//openScoreWebActivity
	
	/**
	 * get Intent score activity.
	 * 
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	public Intent getScoreWebActivity() throws UnsupportedEncodingException {
		if (!NetworkUtil.haveInternet(mContext)) {
			showNetworkMesagess();
			return null;
		}//if
		
		
		// Returns null while not logged in, after opening the login dialog.
		if(!prepareUserInfoLogin()){
			return null;
		}		
		
		// The link carries the user name, user type, product id and channel id.
		String sendUserName = "";
		String strUserType = "1";
		if(isLogin()) {
			sendUserName = mstrUserName;
			strUserType = "0";
		} else {
			sendUserName = mstrVirtualUserName;
		}//if
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(QplayHighScoreClient.getViewScoreLink(sendUserName,strUserType,mstrProductID,mstrChannelID)));
		return intent;
	}//getScoreWebActivity
	
	
	/**
	 * Open top score activity.
	 */
	public void openScoreActivityLogin() {
		// Any exception, including an encoding failure from the link, is shown with its message in
		// an alert that has a close button.
		try {
			if(!prepareUserInfoLogin()){
				return;
			}
			openScoreActivity();
		}//try 
		catch(Exception exp){
			AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);  
			alertBox.setNegativeButton("Đóng",null);
		    alertBox.setMessage(exp.getMessage());  
		    alertBox.show();
		}//catch
	}//openScoreActivityLogin
	
	
	
	/**
	 * Open top score activity.
	 * 
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	public void openScoreActivity() throws UnsupportedEncodingException {
		// No login is demanded. The identity falls back from account name (type "0") to the phone
		// number found by a wap lookup (type "3") to the virtual client code (type "1").
		if (!NetworkUtil.haveInternet(mContext)) {
			showNetworkMesagess();
			return;
		}//if
		
		prepareUserInfo();
		
		String sendUserName = "";
		String strUserType = "1";
		if(isLogin()) {
			sendUserName = mstrUserName;
			strUserType = "0";
		} else {
			// mstrPhoneNumber is cleared by both sendScoreRawQuestion handler methods and set
			// again only by onReceiveSuccess.
			if (  mstrPhoneNumber != null){
				sendUserName = mstrPhoneNumber;
				strUserType = "3";
			}
			else
				sendUserName = mstrVirtualUserName;
		}//if
		
		
		showScoreView(sendUserName,strUserType);
	}//openScoreActivity
	
	private QplayHighscoreDialog mHighscoreLayout;
	/**
	 * The dialog is kept in mHighscoreLayout so that hideScoreView can finish it later.
	 */
	private void showScoreView(String sendUserName,String strUserType) throws UnsupportedEncodingException {
		mHighscoreLayout = new QplayHighscoreDialog(mContext,this,mListener,QplayHighScoreClient.getViewScoreLink(sendUserName,strUserType,mstrProductID,mstrChannelID));
		mHighscoreLayout.show();
	}//showScoreView
			
		
	/**
	 * Loads the score page into a new web view and returns it (null without a network or a login).
	 * 
	 * @throws UnsupportedEncodingException the unsupported encoding exception
	 */
	public WebView getWebViewScore() throws UnsupportedEncodingException {
		// Returns null, after showing the matching dialog, when there is no network or no login.
		if (!NetworkUtil.haveInternet(mContext)) {
			showNetworkMesagess();
			return null;
		}
		
		if(!prepareUserInfoLogin()){
			return null;
		}
		
		String sendUserName = "";
		String strUserType = "1";
		if(isLogin()) {
			sendUserName = mstrUserName;
			strUserType = "0";
		} else {
			sendUserName = mstrVirtualUserName;
		}//if
		 
		WebView web = new WebView(mContext);
		
		// JavaScript is enabled for the score page. Loading starts at once, and the caller must
		// place the returned view in a layout.
		web.getSettings().setJavaScriptEnabled(true);  
		web.loadUrl(QplayHighScoreClient.getViewScoreLink(sendUserName,strUserType,mstrProductID,mstrChannelID));
		return web;
		 
	}//getWebViewScore
	
	
	/**
	 * Logout.
	 */
	public void logout() {
		// Logs out only after the user confirms, and then tells the listener of TYPE_NETWORK
		// logout.
		AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);  
		alertBox.setMessage("Bạn có muốn đăng xuất khỏi hệ thống không?");  				
		alertBox.setPositiveButton("Có",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				doLogout();
				if(mListener != null){
					mListener.onLogoutSuccess(QplayHighScoreUserInfo.this,TYPE_NETWORK);
				}
			}});
		alertBox.setNegativeButton("Không",null);
	    alertBox.show();  
	}
	
	/**
	 * Do logout.
	 */
	public void doLogout() {
		// Clears name, token, password and virtual name both in the store and in memory; phone
		// number and sng id are left. Afterwards isLogin is false, and the next virtual post
		// fetches a new client code.
		if(prepference==null){
			prepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(mContext);	
		}
		
		prepference.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME);
		mstrUserName = null;
		prepference.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN);
		mstrUserToken = null;
		
		prepference.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_PASSWORD);
		prepference.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME);
		mstrVirtualUserName = null;
	}
	
	/**
	 * Checks if is login.
	 * 
	 * @return true, if is login
	 */
	public boolean isLogin(){
		// Both name and token must be non-blank after trimming; for example name "abc" with token
		// "  " gives false.
		return (mstrUserName!=null && !"".equals(mstrUserName.trim()) && mstrUserToken!=null && !"".equals(mstrUserToken.trim()));	
	}//#isLogin
	
	
	/* (non-Javadoc)
	 * @see vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo#sendScoreRawQuestion(java.lang.String)
	 */
	public boolean sendScoreRawQuestion(String price){
		// With loadParam (set by the 5-argument constructor), the choice order is SMS, then wap
		// charging, then the HTTP dialog, all using mPaymentUpdate.
		if (loadParam != null) {
			if (loadParam.isSendScoreBySMS() && mPaymentUpdate != null) {
				return mPaymentUpdate.sendSMSScoreRAWQuestion("", this,
						mListener);
			} else if (loadParam.isSendScoreByWapCharging()
					&& TelephonyUtil.haveMobileNetwork(mContext)
					&& mPaymentUpdate != null
					&& mPaymentUpdate.hasWapCharging()) {
				// For wap charging, true is returned at once. The phone lookup runs through the
				// handler, and its callbacks decide the payment or fall back to HTTP.
				initProgressDialog();
				mProgressDialog.show();

				checkWebChargingAvailableHandler.sendEmptyMessage(0);
				return true;
			} else {
				return sendScoreRAWQuestionHTTP(price);
			}
		}
		// Without loadParam the global core.param and core.payment are used. Forced content is
		// sent only when both level strings are set.
		if(core.param.isSendScoreBySMS() && core.payment!= null){
			boolean success = false;
			if(  mstrPaymentContentLevel1!=null &&   mstrPaymentContentLevel2!=null){
				success = core.payment.sendForceSMSScoreRAWQuestion( mstrPaymentContentLevel1,   mstrPaymentContentLevel2,"",  this,mListener);
			}
			else
				success = core.payment.sendSMSScoreRAWQuestion( "",  this,mListener);
			return success;
		}
		// Needs a mobile data network and a payment object that supports wap charging; otherwise
		// the HTTP dialog is shown.
		if (core.param.isSendScoreByWapCharging() && TelephonyUtil.haveMobileNetwork(mContext) && core.payment.hasWapCharging()){
			initProgressDialog();
			mProgressDialog.show();
			checkWebChargingAvailableHandler.sendEmptyMessage(0);
			return true;
		}
		else
		return sendScoreRAWQuestionHTTP( price);
	}
	/**
	 * Set by sendScoreRawQuestionForceContentHandler and cleared by sendScoreRawQuestionHandler
	 * before each send.
	 */
	private String mstrPaymentContentLevel1=null;
	private String mstrPaymentContentLevel2=null;
	
	/* (non-Javadoc)
	 * @see vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo#sendScoreRawQuestionHandler(java.lang.String)
	 */
	public void sendScoreRawQuestionHandler(String price){
		// Resets forced content and phone number, stores the price, and posts to mHandlerAskScore
		// so that sendScoreRawQuestion runs on that handler's looper. Its boolean result is
		// discarded.
		mstrPaymentContentLevel1=null;
		mstrPaymentContentLevel2=null;
		mstrPrice = price;
		mstrPhoneNumber = null;
		mHandlerAskScore.sendEmptyMessage(0);
	}
	
	/* (non-Javadoc)
	 * @see vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo#sendScoreRawQuestionForceContentHandler(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void sendScoreRawQuestionForceContentHandler(String strLevel1,String strLevel2,String price){
		// Forced content is used later only when both level strings are non-null.
		mstrPaymentContentLevel1=strLevel1;
		mstrPaymentContentLevel2=strLevel2;
		mstrPrice = price;
		mstrPhoneNumber = null;
		mHandlerAskScore.sendEmptyMessage(0);
	}
	
	/**
	 * Send score raw question.
	 * 
	 * @param price    Giá
	 * @return true, if successful
	 */
	public boolean sendScoreRAWQuestionHTTP( String price) {
		// The dialog is kept so hideSendScoreView can close it and onLoginSuccess can forward to
		// it. This method always returns true.
		mSendHighScoreLayout = new SendHighScoreDialog(mContext, this, price);
		mSendHighScoreLayout.show();
		return true;
	}
		
	/**
	 * Calls sendScoreRawQuestion with the price stored by the handler methods.
	 */
	private Handler mHandlerAskScore = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			sendScoreRawQuestion(mstrPrice);
		}
	};
	
	private SendHighScoreDialog mSendHighScoreLayout;
	
	
	
	/**
	 * Unlike onLogoutSuccess, this requires mListener to be non-null.
	 */
	protected void onSendScoreDeny() {
		mListener.onSendScoreDeny(this, TYPE_NETWORK);
	}//onSendScoreDeny
	
	
	protected void onLogoutSuccess() {
		if(mListener!=null){
			mListener.onLogoutSuccess(this,TYPE_NETWORK);
		}//if
	}//onLogoutSuccess
	
	/**
	 * The listener decides whether sending may go on; mListener must be non-null.
	 */
	protected boolean isOkToSendScore() { 
		return mListener.onValidBeforeSendScore(this, TYPE_NETWORK);
	}//isOkToSendScore
	
	/* (non-Javadoc)
	 * @see vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo#hideSendScoreView()
	 */
	public void hideSendScoreView(){
		// Finishes the send dialog and drops the reference, so a second call does nothing.
		if(mSendHighScoreLayout!=null){
			mSendHighScoreLayout.finish();
			mSendHighScoreLayout = null;
		}//if
	}//hideSendScoreView
	
	/* (non-Javadoc)
	 * @see vn.calridor.util.qplayhighscore.IQplayHighScoreUserInfo#hideScoreView()
	 */
	public void hideScoreView(){
		if(mHighscoreLayout!=null){
			mHighscoreLayout.finish();
			mHighscoreLayout = null;
		}//if
	}//hideScoreView
	
	/**
	 * Starts the wap charging phone number lookup; the result arrives in
	 * onReceiveSuccess or onReceiveFailure.
	 */
	private Handler checkWebChargingAvailableHandler = new Handler() {
		// Marks the lookup as running and starts it with this object as the listener; the answer
		// arrives in onReceiveSuccess or onReceiveFailure.
		public void handleMessage(Message msg) {
			mIsWebChecking = true;
			WapChargingAdapter adapter = new WapChargingAdapter(QplayHighScoreUserInfo.this);
			adapter.getNumber(mContext);
		}
	};
	
	public void onReceiveSuccess(int type, int resultCode, String resultString)
	{
		// The progress dialog from sendScoreRawQuestion is closed whatever the result.
		releaseProgressDialog();
		mIsWebChecking = false;
		if(resultString!=null){
			// The second "|"-separated field is taken as the phone number and saved, so "x|y"
			// gives "y". A string with no separator leaves the number unchanged but still goes on
			// to the wap payment.
			String[] split = resultString.split("\\|");
			if(split.length>1){
				mstrPhoneNumber = split[1];
				if(prepference==null){
					prepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(mContext);	
				}
				prepference.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_PHONE_NUMBER,mstrPhoneNumber);
			}
			// mPaymentUpdate is preferred; otherwise core.payment sends forced content when both
			// levels are set, or a plain wap request.
			if (mPaymentUpdate != null) {
				mPaymentUpdate.sendWapScoreRAWQuestion("", this, mListener);
			}
			else if(  mstrPaymentContentLevel1!=null &&   mstrPaymentContentLevel2!=null){
				core.payment.forceSendWapScoreRAWQuestion( mstrPaymentContentLevel1,   mstrPaymentContentLevel2,"",  this,mListener);
			}
			else
				core.payment.sendWapScoreRAWQuestion( "",  this,mListener);
		}else{
			// A null result string falls back to the HTTP dialog with the stored price.
			sendScoreRAWQuestionHTTP(mstrPrice);
		}
	}
	
	public void onReceiveFailure(int type, int resultCode, String resultString)
	{
		// A failed lookup also falls back to the HTTP dialog with the stored price.
		releaseProgressDialog();
		mIsWebChecking = false;
		sendScoreRAWQuestionHTTP(mstrPrice);
	}	

	
	
	
	
	public void onLoginSuccess(QplayLoginRestClient client,String id , String token ,
			int resultCode , String resultString , Exception exception) 
	{
		// Acts only while the send dialog is open. It rereads name and token from the store, which
		// prepareUserInfo must have opened, and forwards the result with a null client.
		if(mSendHighScoreLayout!=null){
			try {
				mstrUserName = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, "");
				mstrUserToken = prepference.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, "");
			}//try 
			catch(Exception exp){
				mstrUserName ="";
				mstrUserToken ="";
			}//catch
			mSendHighScoreLayout.onLoginSuccess(null,  id , token , resultCode , resultString , exception) ;
		}
	}
	
	
	
	
	/**
	 * Login failures are not handled here, and the listener is not called.
	 */
	public void onLoginFailure(QplayLoginRestClient client,String id , String token ,int resultCode , 
			String resultString , Exception exception) 
	{
	}
	
	
	
	
	
	
	
}
