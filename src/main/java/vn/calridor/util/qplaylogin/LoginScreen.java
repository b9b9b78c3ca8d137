/*
 * Hosts a login form whose layout and view ids come from a LoginIDInfo parcel in the launching
 * intent. It checks the entries locally and sends them through QplayLoginRestClient, which answers
 * through the ILoginEvent callbacks onLoginSuccess and onLoginFailure. The register button
 * forwards a RegisterIDInfo parcel to RegisterScreen and copies the returned credentials into the
 * form. The buttonProgressing flag ignores further login or register taps until validation fails,
 * a callback arrives or the activity resumes. A successful login stores the returned id and token
 * and shows a dialog through mHandle; closing that dialog finishes the activity.
 */
package vn.calridor.util.qplaylogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

public class LoginScreen extends Activity implements View.OnClickListener, ILoginEvent {

	EditText mtxtLoginName, mtxtPassword, mtxtConfirmPassword;
	Button mbtnRegister, mbtnLogin, mbtnCancel;
	CheckBox mchkRemeber;
	/**
	 * Upper bound for the "regTimes" count read from preferences; once the count reaches it, the
	 * register button shows a dialog instead of opening RegisterScreen.
	 */
	public static final int MAX_REGIST_NUMBER = 3;
	/**
	 * Static, so all instances share one manager; each onCreate assigns it again before any click
	 * handler can use it.
	 */
	private static CalridorQplayLoginPreferenceManager preferenceManager;
	private String mstrProductDescription = "ANDROID";
	
	private static final int HANDLE_MSG_LOGIN_SUCCESS = 1;

	private static final int REGISTER_REQUEST_CODE = 200;
	public static final int TIME_OUT_TIME = 30000;
	
	/**
	 * True while a login or registration is under way; onLoginClick and onRegistClick return at
	 * once while it is set.
	 */
	private boolean buttonProgressing;
	
	private LoginIDInfo loginIDInfo;
	private RegisterIDInfo registerIDInfo;
	private QplayLoginRestClient restClient;
	
	/**
	 * Built when the activity is constructed, so its messages are handled on that thread's looper;
	 * onLoginSuccess posts here so the success dialog is created there, whatever thread the
	 * callback arrives on.
	 */
	public Handler mHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_LOGIN_SUCCESS:
				loginSuccess();
			}
		}
	};
	
	/**
	 * Trimmed user name from the most recent doLogin call.
	 */
	private String mUsername;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The extras must hold a LoginIDInfo parcel, because the next lines dereference it without
		// a null check.
		Bundle b = getIntent().getExtras();
		loginIDInfo = b.getParcelable("vn.calridor.util.loginid");
		registerIDInfo = b.getParcelable("vn.calridor.util.registerid");
		
		setContentView(loginIDInfo.mMainLayoutID);

		mchkRemeber = (CheckBox) findViewById(loginIDInfo.mRememberViewID);
		// The checkbox is hidden but is still checked by retrievePassword when a stored name
		// exists.
		mchkRemeber.setVisibility(View.GONE);
		
		mtxtLoginName = (EditText) findViewById(loginIDInfo.mUsernameViewID);
		mtxtPassword = (EditText) findViewById(loginIDInfo.mPasswordViewID);

		mbtnRegister = (Button) findViewById(loginIDInfo.mRegisterViewID);
		mbtnLogin = (Button) findViewById(loginIDInfo.mLoginViewID);
		mbtnCancel = (Button) findViewById(loginIDInfo.mCancelViewID);

		mbtnRegister.setOnClickListener(this);
		mbtnLogin.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
		
		this.mstrProductDescription = loginIDInfo.mProductDescription;
		preferenceManager = CalridorQplayLoginPreferenceManager.getCalridorPreference(this);
		
		// Allows only letters, digits and a small set of punctuation
		InputFilter filter = new InputFilter() {

			// Returning "" drops the whole inserted chunk if any one character is outside the
			// allowed set, and returning null accepts it unchanged. Pasting "ab c" inserts nothing
			// because of the space.
			@Override
			public CharSequence filter(CharSequence source, int  start, int  end,
			    Spanned dest, int dstart, int dend) {

			    for (int i = start; i < end; i++) {
			        if (!Character.isLetterOrDigit(source.charAt(i)) && 
			        			source.charAt(i) != ')' && source.charAt(i) != '('
			        			&& source.charAt(i) != ':' && source.charAt(i) != '='
			        			&& source.charAt(i) != '?' && source.charAt(i) != '!'
			        			&& source.charAt(i) != '>' && source.charAt(i) != '<'
			        			&& source.charAt(i) != '.' && source.charAt(i) != '-' 
			        			&& source.charAt(i) != '_' && source.charAt(i) != '*') {
			           return "";
			        }
			    }
			    return null;
			}
		};
		// Caps both fields at 20 characters; the character filter runs first, then the length
		// filter.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(20);
		mtxtLoginName.setFilters(new InputFilter[]{filter, lengthFilter});
		mtxtPassword.setFilters(new InputFilter[]{filter, lengthFilter});

		// Fills in the stored user name before the network warning is shown.
		retrievePassword();

		if (!NetworkUtil.haveInternet(this)) {
			Toast.makeText(this, "Bạn phải mở kết nối mạng để chơi trực tuyến",
					Toast.LENGTH_LONG).show();
		}
		
		Runtime.getRuntime().gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the flag that onRegistClick leaves set while RegisterScreen is open, so the
		// buttons work again on return.
		buttonProgressing = false;
	}

	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void onLoginClick() {
		if (buttonProgressing) {
			return;
		}
		// Stays true through the request and is cleared only by onLoginSuccess or onLoginFailure.
		buttonProgressing  = true;
		
		if (!validLogin()) {
			buttonProgressing  = false;
			return;
		}

		doLogin();
	}

	private void onRegistClick() {
		if (buttonProgressing) {
			return;
		}
		buttonProgressing  = true;
		int registerTimes;
		try {
			// A stored count of 2 opens RegisterScreen; a count of 3 shows the limit dialog.
			registerTimes = preferenceManager.getIntValue("regTimes", 0);
		} catch (InvalidChecksumException e) {
			// A count that fails its checksum is treated as the limit already reached.
			registerTimes = MAX_REGIST_NUMBER;
		}
		if (registerTimes < MAX_REGIST_NUMBER) {
			Intent intent = new Intent(this, RegisterScreen.class);
			intent.putExtra("vn.calridor.util.registerid", registerIDInfo);
			
			// The flag stays set until onResume runs after RegisterScreen closes.
			startActivityForResult(intent, REGISTER_REQUEST_CODE);
		} else {
			buttonProgressing  = false;
			AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
			alertBox.setMessage("Bạn đã đăng ký đủ 3 tài khoản tối đa và không thể đăng ký thêm được nữa!");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
		}
	}

	private void onCloseClick() {
		finish();
	}

	/**
	 * Checks run in this order: network, empty fields, name length, password length. The first
	 * failure shows one dialog and returns false. Values are trimmed first, so "  abc  " counts as
	 * 3 characters and is rejected.
	 */
	private boolean validLogin() {
		String userName = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();

		if (!NetworkUtil.haveInternet(this)) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
			alertBox
					.setMessage("Bạn phải bật kết nối mạng để chơi trực tuyến");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			
			return false;
		}
		if (userName.equals("") || userPass.equals("")) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
			alertBox
					.setMessage("Bạn phải nhập tên đăng nhập và mật khẩu");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			
			return false;
		} else {
			if (userName.length() < 5) {
				AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
				alertBox
						.setMessage("Tên đăng nhập ít nhất phải dài 5 ký tự");
				alertBox.setNegativeButton("Đóng", null);
				alertBox.show();
				
				return false;
			}
			if (userPass.length() < 5) {
				AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
				alertBox
						.setMessage("Mật khẩu ít nhất phải dài 5 ký tự");
				alertBox.setNegativeButton("Đóng", null);
				alertBox.show();
				
				return false;
			}
		}

		return true;
	}

	private void doLogin() {
		// Created on first use and then reused; this activity is both its context and its event
		// listener.
		if (restClient == null) {
			restClient = new QplayLoginRestClient(this, this, "Vui lòng đợi...");
		}
		mUsername = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();
		restClient.loginShowLoading(mUsername, userPass, mstrProductDescription);
	}

	/**
	 * Removes both the stored name and the stored password field.
	 */
	protected void clearSavedPassword() {
		preferenceManager.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME);
		preferenceManager.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_PASSWORD);
	}

	/**
	 * Stores the trimmed user name under DATA_FIELD_NAME.
	 */
	protected void savePassword() {
		preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME,
				mtxtLoginName.getText().toString().trim());
	}

	private void retrievePassword() {
		// If reading the stored name throws for any reason, both fields are emptied instead.
		try {
			mtxtLoginName.setText(preferenceManager.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, ""));
		} catch (Exception e) {
			mtxtLoginName.setText("");
			mtxtPassword.setText("");
		}
		
		// A non-blank stored name marks the hidden remember checkbox as checked.
		if (!mtxtLoginName.getText().toString().trim().equals(""))
		{
			mchkRemeber.setChecked(true);
		}
	}

	/**
	 * Reached through mHandle after onLoginSuccess. It stores the user name, then shows a dialog
	 * whose button finishes the activity.
	 */
	private void loginSuccess() {
		mchkRemeber.isChecked();

		savePassword();

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		alertbox.setMessage("Bạn đã đăng nhập thành công!");
		alertbox.setPositiveButton("Đóng",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				});

		alertbox.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a successful return from RegisterScreen fills in the form; the user still has to
		// tap login.
		if (requestCode == REGISTER_REQUEST_CODE && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();

			mtxtLoginName.setText(extras.getString("username"));
			mtxtPassword.setText(extras.getString("password"));
		}
	}

	public void onClick(View view) {
		// The tapped view is matched against the three button ids; any other id is ignored.
		int id = view.getId();

		if (id == mbtnLogin.getId()) {
			onLoginClick();
		} else if (id == mbtnRegister.getId()) {
			onRegistClick();
		} else if (id == mbtnCancel.getId()) {
			onCloseClick();
		}
	}

	@Override
	public void onLoginSuccess(QplayLoginRestClient client,
			String id, String token, int resultCode, String resultString,
			Exception exception) {
		
		// Id and token are stored before the message is posted, so they are already saved when
		// loginSuccess runs.
		preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_ID, id);
		preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, token);

		buttonProgressing  = false;
		mHandle.sendEmptyMessage(HANDLE_MSG_LOGIN_SUCCESS);
		
	}

	@Override
	public void onLoginFailure(QplayLoginRestClient client,
			String id, String token, int resultCode, String resultString,
			Exception exception) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

		// A result code not listed here leaves the dialog without a message.
		switch (resultCode) {
		case QplayLoginRestClient.CODE_FAILURE:
			alertbox.setMessage("Tên đăng nhập hoặc mật khẩu không đúng!");
			break;
		case QplayLoginRestClient.CODE_ERROR_SERVER_UNKNOW:
			alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
			break;
		case QplayLoginRestClient.CODE_ERROR_NETWORK_CONNECTION:
			alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
			break;
		case QplayLoginRestClient.CODE_ERROR_UNKNOW:
			alertbox.setMessage(resultString);
			break;
		}

		alertbox.setNegativeButton("Đóng", null);
		alertbox.show();

		// Released only after the dialog is shown, so another login can be attempted.
		buttonProgressing  = false;
	}
}
