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

import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.network.NetworkUtil;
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
 * User Info to Post HighScore
 * 
 */
public class QplayHighScoreUserInfo implements HttpEventListener, ILoginEvent {

	public static final int TYPE_SMS = 1;
	public static final int TYPE_NETWORK = 2;
	public static final int TYPE_WAP_CHARGING = 3;
	
	// Data
	private String mstrPrice = "Giá 10.000 xu!";
	private String mstrUserName = null;
	private String mstrVirtualUserName = null;
	private String mstrScore = null;
	private String mstrChannelID = "1";
	private String mstrUserPassword = null;
	private String mstrUserSHA = null;
	private String mstrUserToken = null;
	private String mstrProductID = null;

	// game param
	private CalridorLoadParam loadParam;

	// Progress dialog
	private ProgressDialog mProgressDialog;
	// Context
	private Activity mContext;
	private IQplayHighScore mEvent;

	private LoginIDInfo mLoginIDInfo;
	private RegisterIDInfo mRegisterIDInfo;
	// Data
	private CalridorQplayLoginPreferenceManager prepference;
	private SecurityHighscoreManager security;
	private AlertDialog mHighscoreDialog = null;
	private PaymentManagerTakeItAll mPaymentUpdate;

	protected boolean mIsWebChecking = false;
	// View
	private SendHighScoreDialog mSendHighScoreLayout;
	private QplayHighscoreDialog mHighscoreLayout;
	private String mstrPhoneNumber = null;

	// Handler to ask for sending the score
	private Handler mHandlerAskScore = new Handler() {
		public void handleMessage(Message msg) {
			sendScoreRawQuestion(mstrPrice);
		}
	};

	// Handler to commit data
	private Handler mHandlerPostScore = new Handler() {
		public void handleMessage(Message msg) {

			Exception exp = null;
			try {
				String strResult = doPostScore();
				if (strResult != null) {
					throw new Exception(strResult);
				}
			} catch (Exception e) {
				exp = e;
			}

			if (exp != null) {
				releaseProgressDialog();
				// Create alertDialog box
				AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
				alertBox.setMessage("Có lỗi: "
						+ NetworkUtil.getNetworkExceptionMsg(exp));

				// create "OK" buttons
				alertBox.setNegativeButton("OK", null);

				alertBox.show();

				if (mEvent != null) {
					mEvent.onSendScoreFailure(QplayHighScoreUserInfo.this,
							TYPE_NETWORK);
				}
			} else {
				releaseProgressDialog();
				if (mEvent != null) {
					mEvent.onSendScoreSuccess(QplayHighScoreUserInfo.this,
							TYPE_NETWORK);
				}
			}
		}
	};

	// Handler to commit data // doPostVirtualScore
	private Handler mHandlerPostVirtualScore = new Handler() {
		public void handleMessage(Message msg) {

			Exception exp = null;
			try {
				String strResult = doPostVirtualScore();
				if (strResult != null) {
					throw new Exception(strResult);
				}
			} catch (Exception e) {
				exp = e;
			}

			if (exp != null) {
				releaseProgressDialog();
				// Create alertDialog box
				AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
				alertBox.setMessage("Có lỗi: "
						+ NetworkUtil.getNetworkExceptionMsg(exp));

				// create "OK" buttons
				alertBox.setNegativeButton("OK", null);

				alertBox.show();

				if (mEvent != null) {
					mEvent.onSendScoreFailure(QplayHighScoreUserInfo.this,
							TYPE_NETWORK);
				}

			} else {
				releaseProgressDialog();

				// Remove dialog
				if (mHighscoreDialog != null && mHighscoreDialog.isShowing()) {
					mHighscoreDialog.dismiss();
				}

				hideSendScoreView();

				if (mEvent != null) {
					mEvent.onSendScoreSuccess(QplayHighScoreUserInfo.this,
							TYPE_NETWORK);
				}
			}
		}
	};

	public QplayHighScoreUserInfo(Activity context, IQplayHighScore event,
			LoginIDInfo loginInfo, RegisterIDInfo registIDInfo,
			PaymentManagerTakeItAll aPaymentUpdate) {
		super();
		this.mContext = context;
		mEvent = event;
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

	// +++++++++++++++//
	// For login
	// +++++++++++++++//
	/**
	 * Prepare the user info When login, it is mstrUserName, mstrUserToken,
	 * mstrProductID, mstrVirtualUserName When not login, it is
	 * mstrVirtualUserName, mstrUserToken, mstrProductID, and return answer as
	 * yes/no
	 * 
	 * @return yes/no: login or not login
	 */
	public boolean prepareUserInfoLogin() {
		prepareUserInfo();

		// Check login or not
		if (!isLogin()) {
			showLoginView();
			return false;
		}

		return true;
	}

	public void showLoginView() {
		LoginDialog view = new LoginDialog(mContext, mLoginIDInfo,
				mRegisterIDInfo, this);
		view.show();
	}

	public static String getUserName(Context context) {
		CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager
				.getCalridorPreference(context);

		String strUserName;
		try {
			strUserName = sprepference.getStringValue(
					CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, null);
		} catch (InvalidChecksumException e) {
			strUserName = null;
		}

		// Return
		return strUserName;
	}

	public static String getVirtualName(Context context) {
		CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager
				.getCalridorPreference(context);

		String strUserName;
		try {
			strUserName = sprepference.getStringValue(
					CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME,
					null);
		} catch (InvalidChecksumException e) {
			strUserName = null;
		}

		// Return
		return strUserName;
	}

	public static String getUserPhoneNumber(Context context) {
		CalridorQplayLoginPreferenceManager sprepference = CalridorQplayLoginPreferenceManager
				.getCalridorPreference(context);

		String strPhoneNumber;
		try {
			strPhoneNumber = sprepference
					.getStringValue(
							CalridorQplayLoginPreferenceManager.DATA_FIELD_PHONE_NUMBER,
							null);
		} catch (InvalidChecksumException e) {
			strPhoneNumber = null;
		}

		// Return
		return strPhoneNumber;
	}

	/**
	 * Get the real user. When not login, get virtual user
	 */
	public static String getTotalUserName(Context context) {
		CalridorQplayLoginPreferenceManager prepference = CalridorQplayLoginPreferenceManager
				.getCalridorPreference(context);
		String strUserName = null;
		try {
			strUserName = prepference.getStringValue(
					CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, null);
			if (strUserName != null && !"".equals(strUserName)) {
				return strUserName;
			}
		} catch (Exception e) {
		}

		try {
			strUserName = prepference
					.getStringValue(
							CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME,
							null);
			if (strUserName != null && !"".equals(strUserName)) {
				return strUserName;
			}
		} catch (Exception e) {
			return null;
		}

		return null;
	}

	/**
	 * Prepare the user info When login, it is mstrUserName, mstrUserToken,
	 * mstrProductID, mstrVirtualUserName When not login, it is
	 * mstrVirtualUserName, mstrUserToken, mstrProductID
	 * 
	 */
	public void prepareUserInfo() {
		// Prepare data
		if (prepference == null) {
			prepference = CalridorQplayLoginPreferenceManager
					.getCalridorPreference(mContext);
		}
		if (security == null) {
			security = new SecurityHighscoreManager();
		}

		try {
			mstrUserName = prepference.getStringValue(
					CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, "");
			mstrUserToken = prepference.getStringValue(
					CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, "");
			mstrVirtualUserName = prepference
					.getStringValue(
							CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME,
							"");
		} catch (Exception e) {
			mstrUserName = "";
			mstrUserToken = "";
			mstrVirtualUserName = "";
		}
	}

	/**
	 * Set score
	 */
	public void setScore(int score) {
		int myscore = score;
		if (myscore <= 0) {
			myscore = 1;
		}
		mstrScore = "" + myscore;
	}

	/**
	 * Set score
	 */
	public void setScore(long score) {
		long myscore = score;
		if (myscore <= 0) {
			myscore = 1;
		}
		mstrScore = "" + myscore;
	}

	/**
	 * Set score
	 */
	public void setScore(String score) {
		mstrScore = score;
		if (mstrScore == null || "".equals(mstrScore.trim())
				|| "0".equals(mstrScore.trim())) {
			mstrScore = "1";
		}
	}

	/**
	 * Get score
	 */
	public String getScore() {
		if (mstrScore == null || "".equals(mstrScore.trim())
				|| "0".equals(mstrScore.trim())) {
			mstrScore = "1";
		}
		return mstrScore;
	}

	/**
	 * Set Product ID
	 * 
	 * @param productID
	 */
	public void setProductID(String productID) {
		mstrProductID = productID;
	}

	/**
	 * Get user name
	 */
	public String getUserName() {
		if (mstrUserName == null) {
			return "";
		}

		return mstrUserName;
	}

	/**
	 * Get token
	 */
	public String getUserToken() {
		if (mstrUserToken == null) {
			return "";
		}

		return mstrUserToken;
	}

	/**
	 * Get password
	 */
	public String getUserPassword() {
		if (mstrUserPassword == null) {
			return "";
		}

		return mstrUserPassword;
	}

	/**
	 * Check user info (user name, product ID) Criteria to check User Name: -
	 * Only accept 0-9, a-z, A-Z - Cannot be empty
	 * 
	 * And ProductID cannot be null
	 * 
	 */
	public boolean validUserInfo() {
		// Check null
		if (mstrUserName == null || mstrProductID == null) {
			return false;
		}

		// Check empty
		if (mstrUserName.equals("")) {
			return false;
		}

		// Check length
		if (mstrUserName.length() > 100) {
			return false;
		}

		// Parttern
		Pattern p = Pattern.compile("^[A-Za-z0-9]*$");
		Matcher m = p.matcher(mstrUserName);
		if (!m.matches()) {
			return false;
		}

		return true;
	}

	/**
	 * This is used to submit score to hit the highscore page on Qplay System.
	 * 
	 * */
	public void postScore() {
		// Check network
		if (!NetworkUtil.haveInternet(mContext)) {
			showNetworkMesagess();
			return;
		}

		// Prepare data and check
		if (!prepareUserInfoLogin()) {
			return;
		}

		// Create progress dialog
		initProgressDialog();
		mProgressDialog.show();

		// Create thread to run
		createPostScoreThread().start();
	}

	/**
	 * This is used to submit score to hit the highscore page on Qplay System.
	 * 
	 */
	public void postVirtualScore() {
		if (!NetworkUtil.haveInternet(mContext)) {
			showNetworkMesagess();
			return;
		}

		// Prepare data
		prepareUserInfo();

		// Create progress dialog
		initProgressDialog();
		mProgressDialog.show();

		// Do it in background
		new PostVirtualScoreTask().execute();
	}

	// show msg
	public void showNetworkMesagess() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(mContext);
		alt_bld.setTitle("Lỗi kết nối mạng!");
		alt_bld.setMessage("Bạn phải mở kết nối mạng!!!")
				.setCancelable(false)
				.setPositiveButton("Đồng ý",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Open settings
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

	public String doPostScore() throws Exception {
		// Check login
		if (mstrUserName == null) {
			return "NOT_LOGIN";
		}
		if (!isLogin()) {
			throw new Exception("Lỗi đăng nhập!");
		}

		// Get SHA
		mstrUserSHA = security.getSHAHighscore(mstrUserName, mstrScore,
				mstrProductID, mstrUserToken);

		// Request
		return QplayHighScoreClient.doPostScore(mstrUserName, "0", mstrScore,
				mstrProductID, mstrUserSHA);
	}

	/**
	 * When logged in, send the user name with type 0. When not logged in,
	 * send the virtual name with type 1
	 * 
	 * @throws Exception
	 */
	public String doPostVirtualScore() throws Exception {
		// Check login
		if (!isLogin()) {
			// Check the virtual name
			if (mstrVirtualUserName == null
					|| "".equals(mstrVirtualUserName.trim())) {
				QplayHighScoreGetClientCodeXMLHandler handler = QplayHighScoreClient
						.getNewClientCode();
				mstrVirtualUserName = handler.getClientCode();
				mstrUserToken = handler.getToken();

				if (mstrVirtualUserName != null
						&& !mstrVirtualUserName.trim().equals("")) {
					prepference.saveValue(
							CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME,
							mstrVirtualUserName);
				}
			}

			mstrUserSHA = security.getSHAHighscore(mstrVirtualUserName,
					mstrScore, mstrProductID, mstrUserToken);

			// Request
			return QplayHighScoreClient.doPostScore(mstrVirtualUserName, "1",
					mstrScore, mstrProductID, mstrUserSHA);
		}

		return doPostScore();
	}

	private Thread createPostScoreThread() {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				mHandlerPostScore.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Init progress dialog
	 */
	protected void initProgressDialog() {
		releaseProgressDialog();

		// Note that setting the title to null makes the dialog to have no title
		// bar at all
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);

		mProgressDialog.setMessage("Vui lòng đợi...");
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	protected void releaseProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	/**
	 * Show highscore
	 */
	public void openScoreWebActivity() throws UnsupportedEncodingException {
		Intent i = getScoreWebActivity();
		if (i == null) {
			return;
		}

		mContext.startActivity(i);
	}

	/**
	 * Show highscore
	 */
	public Intent getScoreWebActivity() throws UnsupportedEncodingException {
		// Check network
		if (!NetworkUtil.haveInternet(mContext)) {
			showNetworkMesagess();
			return null;
		}

		// Do nothing if not login.
		if (!prepareUserInfoLogin()) {
			return null;
		}

		String sendUserName = "";
		String strUserType = "1";

		if (isLogin()) {
			sendUserName = mstrUserName;
			strUserType = "0";
		} else {
			sendUserName = mstrVirtualUserName;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(QplayHighScoreClient.getViewScoreLink(sendUserName,
						strUserType, mstrProductID, mstrChannelID)));

		return intent;
	}

	/**
	 * Open score
	 */
	public void openScoreActivityLogin() {
		try {
			// Do nothing if not login.
			if (!prepareUserInfoLogin()) {
				return;
			}

			openScoreActivity();
		} catch (Exception exp) {
			// Create alertDialog box
			AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
			alertBox.setNegativeButton("Đóng", null);
			alertBox.setMessage(exp.getMessage());
			alertBox.show();
		}
	}

	/**
	 * Open score view
	 */
	public void openScoreActivity() throws UnsupportedEncodingException {
		// Check network
		if (!NetworkUtil.haveInternet(mContext)) {
			showNetworkMesagess();
			return;
		}

		prepareUserInfo();
		String sendUserName = "";
		String strUserType = "1";

		if (isLogin()) {
			sendUserName = mstrUserName;
			strUserType = "0";
		} else if (mstrPhoneNumber != null) {
			sendUserName = mstrPhoneNumber;
			strUserType = "3";
		} else {
			sendUserName = mstrVirtualUserName;
		}

		showScoreView(sendUserName, strUserType);
	}

	/**
	 * Show score view
	 */
	private void showScoreView(String sendUserName, String strUserType)
			throws UnsupportedEncodingException {
		// Show it
		mHighscoreLayout = new QplayHighscoreDialog(mContext, this, mEvent,
				QplayHighScoreClient.getViewScoreLink(sendUserName,
						strUserType, mstrProductID, mstrChannelID));
		mHighscoreLayout.show();
	}

	/**
	 * Load score link into a webview
	 */
	public void getWebViewScore() throws UnsupportedEncodingException {
		// Check network
		if (!NetworkUtil.haveInternet(mContext)) {
			showNetworkMesagess();
			return;
		}

		// Do nothing if not login.
		if (!prepareUserInfoLogin()) {
			return;
		}

		String sendUserName = "";
		String strUserType = "1";

		if (isLogin()) {
			sendUserName = mstrUserName;
			strUserType = "0";
		} else {
			sendUserName = mstrVirtualUserName;
		}

		WebView web = new WebView(mContext);
		web.getSettings().setJavaScriptEnabled(true);

		web.loadUrl(QplayHighScoreClient.getViewScoreLink(sendUserName,
				strUserType, mstrProductID, mstrChannelID));
	}

	/**
	 * On logout
	 */
	public void logout() {
		// Create alertDialog box
		AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
		alertBox.setMessage("Bạn có muốn đăng xuất khỏi hệ thống không?");

		alertBox.setPositiveButton("Có", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doLogout();

				if (mEvent != null) {
					mEvent.onLogoutSuccess(QplayHighScoreUserInfo.this,
							TYPE_NETWORK);
				}
			}
		});

		alertBox.setNegativeButton("Không", null);

		alertBox.show();
	}

	public void doLogout() {
		if (prepference == null) {
			prepference = CalridorQplayLoginPreferenceManager
					.getCalridorPreference(mContext);
		}

		// Clear data
		prepference.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME);
		mstrUserName = null;

		prepference.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN);
		mstrUserToken = null;

		prepference
				.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_PASSWORD);

		prepference
				.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME);
		mstrVirtualUserName = null;
	}

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	/**
	 * Check login. Note: call prepareUserInfo() first if possible
	 */
	public boolean isLogin() {
		if (mstrUserName != null && !"".equals(mstrUserName.trim())
				&& mstrUserToken != null && !"".equals(mstrUserToken.trim())) {
			return true;
		}

		return false;
	}

	public boolean sendScoreRawQuestion(String price) {
		if (loadParam.isSendScoreBySMS() && mPaymentUpdate != null) {
			boolean success = mPaymentUpdate.sendSMSScoreRAWQuestion("", this,
					mEvent);
			return success;
		} else if (loadParam.isSendScoreByWapCharging()
				&& NetworkUtil.haveMobileNetwork(mContext)
				&& mPaymentUpdate != null
				&& mPaymentUpdate.hasWapCharging()) {
			initProgressDialog();
			mProgressDialog.show();

			checkWebChargingAvailableHandler.sendEmptyMessage(0);
			return true;
		} else {
			return sendScoreRAWQuestionHTTP(price);
		}
	}

	public void sendScoreRawQuestionHandler(String price) {
		mstrPrice = price;
		mstrPhoneNumber = null;
		mHandlerAskScore.sendEmptyMessage(0);
	}

	public boolean sendScoreRAWQuestionHTTP(String strPrice) {
		// Show send buy layout
		mSendHighScoreLayout = new SendHighScoreDialog(mContext, this,
				strPrice);
		mSendHighScoreLayout.show();

		return true;
	}

	protected void onSendScoreDeny() {
		mEvent.onSendScoreDeny(this, TYPE_NETWORK);
	}

	protected void onLogoutSuccess() {
		if (mEvent != null) {
			mEvent.onLogoutSuccess(this, TYPE_NETWORK);
		}
	}

	protected boolean isOkToSendScore() {
		return mEvent.onValidBeforeSendScore(this, TYPE_NETWORK);
	}

	/**
	 * Called when want to hide
	 */
	public void hideSendScoreView() {
		if (mSendHighScoreLayout != null) {
			mSendHighScoreLayout.finish();
			mSendHighScoreLayout = null;
		}
	}

	/**
	 * Called when want to hide
	 */
	public void hideScoreView() {
		if (mHighscoreLayout != null) {
			mHighscoreLayout.finish();
			mHighscoreLayout = null;
		}
	}

	private Handler checkWebChargingAvailableHandler = new Handler() {
		public void handleMessage(Message msg) {

			mIsWebChecking = true;

			WapChargingAdapter wapChargingAdapter = new WapChargingAdapter(
					QplayHighScoreUserInfo.this);
			wapChargingAdapter.getNumber(mContext);

		}
	};

	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	// For wap charging
	// +++++++++++++++++++++++++++++++++++++++++++++++++++++++//
	@Override
	public void onReceiveSuccess(int aType, int resultCode, String resultString) {

		releaseProgressDialog();
		mIsWebChecking = false;

		// parse
		if (resultString != null) {
			String[] split = resultString.split("\\|");
			if (split.length > 1) {
				mstrPhoneNumber = split[1];

				prepference.saveValue(
						CalridorQplayLoginPreferenceManager.DATA_FIELD_PHONE_NUMBER,
						mstrPhoneNumber);
			}

			mPaymentUpdate.sendWapScoreRAWQuestion("", this, mEvent);
		}
	}

	@Override
	public void onReceiveFailure(int aType, int resultCode, String resultString) {
		releaseProgressDialog();
		mIsWebChecking = false;

		// Failed then go on with http
		sendScoreRAWQuestionHTTP(mstrPrice);
	}

	// +++++++++++++++++++++++++++++//
	// Listen to login
	// +++++++++++++++++++++++++++++//
	@Override
	public void onLoginFailure(QplayLoginRestClient client, String id,
			String token, int resultCode, String resultString, Exception exception) {
	}

	@Override
	public void onLoginSuccess(QplayLoginRestClient client, String id,
			String token, int resultCode, String resultString, Exception exception) {

		// Set data, then
		if (mSendHighScoreLayout != null) {
			try {
				mstrUserName = prepference.getStringValue(
						CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, "");
				mstrUserToken = prepference
						.getStringValue(
								CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN,
								"");
			} catch (Exception e) {
				mstrUserName = "";
				mstrUserToken = "";
			}
			mSendHighScoreLayout.onLoginSuccess(null, id, token, resultCode,
					resultString, exception);
		}
	}

	// +++++++++++++++++++++++++++++++++++++++++++++//
	// PostVirtualScore with AsyncTask
	// +++++++++++++++++++++++++++++++++++++++++++++//
	private class PostVirtualScoreTask extends AsyncTask<String, Void, Exception> {
		@Override
		protected Exception doInBackground(String... arg0) {

			try {
				Looper.prepare();
			} catch (Exception exp) {

			}

			try {
				String strResult = doPostVirtualScore();
				if (strResult != null) {
					throw new Exception(strResult);
				}
			} catch (Exception e) {
				return e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Exception result) {
			// Do with the data
			if (result != null) {
				releaseProgressDialog();
				// Create alertDialog box
				AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
				alertBox.setMessage("Có lỗi: "
						+ NetworkUtil.getNetworkExceptionMsg(result));

				// create "OK" buttons
				alertBox.setNegativeButton("OK", null);

				alertBox.show();

				if (mEvent != null) {
					mEvent.onSendScoreFailure(QplayHighScoreUserInfo.this,
							TYPE_NETWORK);
				}

			} else {
				releaseProgressDialog();

				// Remove dialog
				if (mHighscoreDialog != null && mHighscoreDialog.isShowing()) {
					mHighscoreDialog.dismiss();
				}

				hideSendScoreView();

				if (mEvent != null) {
					mEvent.onSendScoreSuccess(QplayHighScoreUserInfo.this,
							TYPE_NETWORK);
				}
			}

		}
	}

}
