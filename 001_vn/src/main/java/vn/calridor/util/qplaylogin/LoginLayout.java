package vn.calridor.util.qplaylogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.qplayhighscore.QplayHighScoreClient;
import vn.calridor.util.security.SecurityHighscoreManager;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.ui.QplayContentLayout;

public class LoginLayout extends QplayContentLayout implements View.OnClickListener,
		IRegisterEvent, HttpEventListener {
	CheckBox mchkRemeber;
	EditText mtxtLoginName, mtxtPassword, mtxtConfirmPassword;
	Button mbtnRegister, mbtnLogin, mbtnCancel;
	private ProgressDialog mProgressDialog;
	public static final int MAX_REGIST_NUMBER = 3;
	private static CalridorQplayLoginPreferenceManager preferenceManager;
	private String mstrProductDescription = "ANDROID";
	private static final int HANDLE_MSG_LOGIN_SUCCESS = 1;
	private boolean buttonProgressing;

	private LoginIDInfo mLoginIDInfo;
	private RegisterIDInfo mRegisterIDInfo;

	private final static int REGISTER_REQUEST_CODE = 200;

	public final static int TIME_OUT_TIME = 30000;

	private ILoginEvent mLoginEvent;

	private AccountServiceAdapter adapter;

	private String mUsername;


	public LoginLayout(Activity context, LoginIDInfo loginIdInfo,
			RegisterIDInfo registerIdInfo, ILoginEvent event) {
		super(context);

		mLoginEvent = event;
		mLoginIDInfo = loginIdInfo;
		mRegisterIDInfo = registerIdInfo;

		// Init layout
		setContentView(mLoginIDInfo.mMainLayoutID);

		// Find object ID
		mchkRemeber = (CheckBox) this.findView(mLoginIDInfo.mRememberViewID);
		mchkRemeber.setVisibility(View.GONE);

		mtxtLoginName = (EditText) this.findView(mLoginIDInfo.mUsernameViewID);

		mtxtPassword = (EditText) this.findView(mLoginIDInfo.mPasswordViewID);

		mbtnRegister = (Button) this.findView(mLoginIDInfo.mRegisterViewID);

		mbtnLogin = (Button) this.findView(mLoginIDInfo.mLoginViewID);

		mbtnCancel = (Button) this.findView(mLoginIDInfo.mCancelViewID);

		// Add event
		mbtnRegister.setOnClickListener(this);
		mbtnLogin.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);

		mstrProductDescription = mLoginIDInfo.mProductDescription;

		preferenceManager = CalridorQplayLoginPreferenceManager
				.getCalridorPreference(getActivity());


		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))
							&& source.charAt(i) != ')'
							&& source.charAt(i) != '('
							&& source.charAt(i) != ':'
							&& source.charAt(i) != '='
							&& source.charAt(i) != '?'
							&& source.charAt(i) != '!'
							&& source.charAt(i) != '>'
							&& source.charAt(i) != '<'
							&& source.charAt(i) != '.'
							&& source.charAt(i) != '-'
							&& source.charAt(i) != '_'
							&& source.charAt(i) != '*') {
						return "";
					}
				}
				return null;
			}
		};

		InputFilter.LengthFilter filterLength = new InputFilter.LengthFilter(20);

		mtxtLoginName.setFilters(new InputFilter[] { filter, filterLength });
		mtxtPassword.setFilters(new InputFilter[] { filter, filterLength });

		mtxtLoginName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mtxtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		retrievePassword();
		if (!NetworkUtil.haveInternet(getActivity()))
			Toast.makeText(getActivity(),
					"Bạn phải mở kết nối mạng để chơi trực tuyến", Toast.LENGTH_LONG).show();

		Runtime.getRuntime().gc();
	}

	private void onLoginClick() {
		if (!buttonProgressing) {
			buttonProgressing = true;

			if (!validLogin()) {
				buttonProgressing = false;
				return;
			}

			doLogin();
		}
	}

	private void onRegistClick() {
		if (!buttonProgressing) {
			buttonProgressing = true;
			RegisterLayout view = new RegisterLayout(getActivity(),
					mRegisterIDInfo, this);
			view.show();
		}
	}

	private void onCloseClick() {
		finish();
	}

	private boolean validLogin() {
		String userName = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();

		if (!NetworkUtil.haveInternet(getActivity())) {
			android.app.AlertDialog.Builder alertBox = new android.app.AlertDialog.Builder(
					getActivity());
			alertBox.setMessage("Bạn phải bật kết nối mạng để chơi trực tuyến");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}

		if (userName.equals("") || userPass.equals("")) {
			android.app.AlertDialog.Builder alertBox = new android.app.AlertDialog.Builder(
					getActivity());
			alertBox.setMessage("Bạn phải nhập tên đăng nhập và mật khẩu");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}

		if (userName.length() < 5) {
			android.app.AlertDialog.Builder alertBox = new android.app.AlertDialog.Builder(
					getActivity());
			alertBox.setMessage("Tên đăng nhập ít nhất phải dài 5 ký tự");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}

		if (userPass.length() < 5) {
			android.app.AlertDialog.Builder alertBox = new android.app.AlertDialog.Builder(
					getActivity());
			alertBox.setMessage("Mật khẩu ít nhất phải dài 5 ký tự");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}

		return true;
	}

	private void doLogin() {

		if (mProgressDialog == null) {
			initProgressDialog();
		}
		mProgressDialog.show();
		if (adapter == null) {
			adapter = new AccountServiceAdapter(this);
		}
		mUsername = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();
		adapter.login(mUsername, userPass);
	}



	protected void clearSavedPassword() {
		preferenceManager
				.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME);

		preferenceManager
				.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_PASSWORD);

	}

	protected void savePassword() {

		preferenceManager.saveValue(
				CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, mtxtLoginName
						.getText().toString().trim());

	}

	private void retrievePassword() {
		try {

			mtxtLoginName.setText(preferenceManager.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, ""));

		} catch (Exception ex) {
			mtxtLoginName.setText("");
			mtxtPassword.setText("");
		}

		if (!mtxtLoginName.getText().toString().trim().equals(""))
			mchkRemeber.setChecked(true);
	}

	private void loginSuccess() {
		mchkRemeber.isChecked();
		this.savePassword();

		/**
		 * Show Dialog Login success
		 * 
		 */
		android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(
				getActivity());

		alertbox.setMessage("Bạn đã đăng nhập thành công!");
		alertbox.setPositiveButton("Đóng",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();

					}
				});
		alertbox.show();

	}

	public void onClick(View view) {

		int id = view.getId();
		if (id == mbtnLogin.getId()) {
			onLoginClick();
		} else if (id == mbtnRegister.getId()) {
			onRegistClick();
		} else if (id == mbtnCancel.getId()) {
			onCloseClick();
		}

	}

	public void onRegisteSuccess(String username, String password) {
		mtxtLoginName.setText(username);
		mtxtPassword.setText(password);

		buttonProgressing = false;
	}

	public void onRegisteFailure() {
		buttonProgressing = false;
	}

	protected void releaseProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}



	protected void initProgressDialog() {
		this.releaseProgressDialog();
		mProgressDialog = new ProgressDialog(getActivity());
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
				}
				return false;
			}
		});
	}


	private static final int ID_LOGIN_SUCCESS = 1;

	public void onReceiveSuccess(int type, int resultCode, String resultString) {
		mProgressDialog.dismiss();
		// adjust the received string
		String[] tmp = resultString.split("\\|");
		String mResultID = tmp[1];
		String mResultToken = tmp[6];
		try {
			String strVirtualName = preferenceManager
					.getStringValue(
							CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME,
							"");
			if (strVirtualName != null && !strVirtualName.trim().equals("")) {

				SecurityHighscoreManager security = new SecurityHighscoreManager();
				String strSHA = security.getSHAHighscore(mUsername, "0", "0",
						mResultToken);
				if (!QplayHighScoreClient.changeUser(strVirtualName, mUsername,
						strSHA)) {
					preferenceManager
							.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME);
				}

			}
		} catch (Exception e) {
		}

		// string saved to preference
		preferenceManager.saveValue(
				CalridorQplayLoginPreferenceManager.DATA_FIELD_ID, mResultID);
		preferenceManager.saveValue(
				CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN,
				mResultToken);
		mHandle.sendEmptyMessage(ID_LOGIN_SUCCESS);
		mLoginEvent.onLoginSuccess(null, mResultID, mResultToken,
				ID_LOGIN_SUCCESS, resultString, null);

		buttonProgressing = false;

	}

	public void onReceiveFailure(int type, int resultCode, String resultString) {
		mProgressDialog.dismiss();
		buttonProgressing = false;

		android.app.AlertDialog.Builder alertbox = new android.app.AlertDialog.Builder(
				getActivity());

		switch (resultCode) {
		case 0:
			alertbox.setMessage("Tên đăng nhập hoặc mật khẩu không đúng!");
			break;

		case 3:
			alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
			break;
		case 2:
			alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
			break;
		case -1:
			alertbox.setMessage((String) resultString);
			break;

		}

		alertbox.setNegativeButton("Đóng", null);
		alertbox.show();
	}

	// Handle message sent from thread
	public Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_LOGIN_SUCCESS:
				loginSuccess();
				break;

			default:
				break;
			}
		}

	};

}
