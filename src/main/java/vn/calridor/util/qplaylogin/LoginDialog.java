/*
 * Shows a login form built from the view IDs in a LoginIDInfo, checks the input, and sends the
 * credentials through an AccountServiceAdapter that calls back onReceiveSuccess or
 * onReceiveFailure. The buttonProgressing flag blocks repeated login or register clicks until one
 * of those callbacks, a failed validation or a register callback clears it. On success the
 * returned ID and token go to preferences, a confirmation alert is queued through mHandle, and the
 * ILoginEvent listener is told. The register button opens a RegisterDialog that reports back
 * through the IRegisterEvent methods.
 */
package vn.calridor.util.qplaylogin;

import android.app.Activity;
import android.app.AlertDialog;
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
import vn.calridor.util.ui.QplayDialog;

/**
 * <code>LoginDialog</code> has the GUI and function of a login dialog. 
 * It is also hold some ID of game's GUI. Whenever the game's layout changes, 
 * only LoginIDInfo is changed. 
 * 
 */
public class LoginDialog extends QplayDialog implements View.OnClickListener, IRegisterEvent, HttpEventListener{
	//XML LAYOUT
	EditText mtxtLoginName;
	EditText mtxtPassword;
	EditText mtxtConfirmPassword;
	Button mbtnRegister;
	Button mbtnLogin;
	Button mbtnCancel;
	
	/**
	 * Hidden in the constructor, but retrievePassword still ticks it when a saved username exists.
	 */
	CheckBox  mchkRemeber;
	private ProgressDialog mProgressDialog;
	public static final int MAX_REGIST_NUMBER = 3;
	/**
	 * Static, so every dialog shares one reference; each constructor reassigns it before
	 * retrievePassword reads it.
	 */
	private static CalridorQplayLoginPreferenceManager preferenceManager;
	private String mstrProductDescription = "ANDROID";
		
	private static final int HANDLE_MSG_LOGIN_SUCCESS = 1;

	private static final int REGISTER_REQUEST_CODE = 200;	
	
	public static final int TIME_OUT_TIME = 30000;
	/**
	 * True while a login request or register dialog is pending; onLoginClick and onRegistClick do
	 * nothing while it is set.
	 */
	private boolean buttonProgressing;
	
	private LoginIDInfo mLoginIDInfo;
	private RegisterIDInfo mRegisterIDInfo;
	
	private AccountServiceAdapter adapter;
	/**
	 * Trimmed username captured by doLogin, reused in onReceiveSuccess to sign the highscore name
	 * change.
	 */
	private String mUsername;

	private ILoginEvent mLoginEvent;
		
	/**
	 * A Handle to handle the messages from multiple-thread
	 */
	
	public Handler mHandle = new Handler(){
		// Runs on the looper of the thread that created the dialog, since the Handler was built
		// with no explicit looper; codes other than HANDLE_MSG_LOGIN_SUCCESS are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_LOGIN_SUCCESS:
				LoginDialog.this.loginSuccess();
				break;
				
			default:
				break;
			}
		};
	};
	
	public LoginDialog(Activity context, LoginIDInfo loginIdInfo, RegisterIDInfo registerIdInfo, ILoginEvent event) {
		super(context);
		mLoginEvent = event;
		
		//save variables
		mLoginIDInfo = loginIdInfo;
		mRegisterIDInfo = registerIdInfo;
				
		setContentView(mLoginIDInfo.mMainLayoutID);
		
		mchkRemeber = (CheckBox) mMainView.findViewById(mLoginIDInfo.mRememberViewID);
		mchkRemeber.setVisibility(View.GONE);

		mtxtLoginName = (EditText) mMainView.findViewById(mLoginIDInfo.mUsernameViewID);
		mtxtPassword = (EditText) mMainView.findViewById(mLoginIDInfo.mPasswordViewID);
		mbtnRegister = (Button) mMainView.findViewById(mLoginIDInfo.mRegisterViewID);
		mbtnLogin = (Button) mMainView.findViewById(mLoginIDInfo.mLoginViewID);		
		mbtnCancel = (Button) mMainView.findViewById(mLoginIDInfo.mCancelViewID);

		mbtnRegister.setOnClickListener(this);
		mbtnLogin.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
		
		mstrProductDescription = mLoginIDInfo.mProductDescription;
		
		preferenceManager = CalridorQplayLoginPreferenceManager.getCalridorPreference(mContext);		
		
		// Rejects the whole inserted text if any character in it is neither a letter or digit nor
		// one of the listed symbols: returning "" drops the insertion, and null keeps it as typed.
		// Pasting "ab c" inserts nothing because the space fails the test, while "ab_c" goes in
		// whole.
		InputFilter filter = new InputFilter() {		
			public CharSequence filter(CharSequence source, int start, int end ,
	                Spanned dest, int dstart, int dend)
	        {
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
	                		&& source.charAt(i) != '*'
	                		) {
	                    return "";
	                }
	            }
	            return null;
	        }	
		};
		
	    // Runs after the character filter, capping both fields at 20 characters.
	    InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(20);
	    mtxtLoginName.setFilters(new InputFilter[] { filter, lengthFilter });
	    mtxtPassword.setFilters(new InputFilter[] { filter, lengthFilter });
		
	    // Keeps the IME's full-screen extract editor from covering the dialog.
	    mtxtLoginName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	    mtxtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	    
	    retrievePassword();
        
        // Only a warning: the dialog is still built, and validLogin checks the network again
        // before each login.
        if(!NetworkUtil.haveInternet(mContext)) {
        	Toast.makeText(mContext, "Bạn phải mở kết nối mạng để chơi trực tuyến", Toast.LENGTH_LONG).show();
        }
    	
        Runtime.getRuntime().gc();
	}	
	
	/**
	 * A failed validation clears the flag so the user can retry; after doLogin it stays set until
	 * the adapter calls back.
	 */
	private void onLoginClick(){		
		if (!buttonProgressing) {
			buttonProgressing = true;

			if (!validLogin()) {
				buttonProgressing = false;
				return;
			}

			doLogin();
		}
	}

	/**
	 * The flag stays set until onRegisteSuccess or onRegisteFailure clears it.
	 */
	private void onRegistClick(){
		if (!buttonProgressing) {
			buttonProgressing = true;

			RegisterDialog view = new RegisterDialog(mContext, mRegisterIDInfo, this);
			view.show();
		}
	}
	
	/**
	 * Not gated by buttonProgressing, so it runs even while a request is pending.
	 */
	private void onCloseClick(){	
		finish();
	}
	
	/*
	* Validate input fields before progress
	* return TRUE if input fields is valid
	*/
	private boolean validLogin(){
		// Checks run in order (network, empty fields, username length, password length), and the
		// first failure shows its alert and returns false. Lengths are of trimmed text, so "  abcd
		// " counts as 4 characters and fails, while a password of exactly 5 passes.
		String userName = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();
		
		if(!NetworkUtil.haveInternet(mContext)){
			AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
			alertBox.setMessage("Bạn phải bật kết nối mạng để chơi trực tuyến");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		} else if(userName.equals("") || userPass.equals("")){
			AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
			alertBox.setMessage("Bạn phải nhập tên đăng nhập và mật khẩu");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		} else if(userName.length() < 5){
			AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
			alertBox.setMessage("Tên đăng nhập ít nhất phải dài 5 ký tự");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		} else if(userPass.length() < 5){
			AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
			alertBox.setMessage("Mật khẩu ít nhất phải dài 5 ký tự");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}
		return true;
	}
		
	// do login online game after validLogin
	private void doLogin(){
		// The progress dialog and the adapter are created once and reused; the adapter reports
		// back to this dialog through the HttpEventListener methods.
		if(mProgressDialog == null){
			initProgressDialog();
		}
		mProgressDialog.show();
		
		if(adapter == null){
			adapter = new AccountServiceAdapter(this);
		}
		mUsername = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();
		adapter.login(mUsername, userPass);
	}
	
	// clear the name and password in config file
	protected void clearSavedPassword()
	{
		preferenceManager.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME);
		preferenceManager.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_PASSWORD);			
	}
	
	// save the name in config file
	protected void savePassword()
	{
		// Stores only the trimmed username; the password field is not written to preferences here.
		preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, mtxtLoginName.getText().toString().trim());
	}	
	
	/** get the name from config file */
	private void retrievePassword()
	{
		// If reading preferences throws, both fields are emptied; a non-blank saved name ticks the
		// hidden remember box.
		try {
			mtxtLoginName.setText(preferenceManager.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME,""));
		} catch (Exception e) {
			mtxtLoginName.setText("");
			mtxtPassword.setText("");
		}
	
		if(!mtxtLoginName.getText().toString().trim().equals("")){
			mchkRemeber.setChecked(true);
		}
	}
	
	// After login process success
	private void loginSuccess(){
		mchkRemeber.isChecked();
		// The username is saved on every successful login, whatever the checkbox state.
		savePassword();
		
		// show dialog login success
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setMessage("Bạn đã đăng nhập thành công!");
		alertbox.setPositiveButton("Đóng", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertbox.show();
	}

	/**
	 * Matches the clicked view's ID against the three buttons; any other view is ignored.
	 */
	public void onClick(View view) {
		final int id = view.getId();
		if(id == mbtnLogin.getId()){
			onLoginClick();
		} else if(id == mbtnRegister.getId()){
			onRegistClick();
		} else if(id == mbtnCancel.getId()){
			onCloseClick();
		}
	}
			
	@Override
	public void onRegisteSuccess(String username, String password) {
		// Prefills the form with the new account so the user can log in right away, and releases
		// the click guard set by onRegistClick.
		mtxtLoginName.setText(username);
		mtxtPassword.setText(password);
		buttonProgressing = false;
		requestFocus();			
	}	
	
	@Override
	public void onRegisteFailure() {
		buttonProgressing = false;
		requestFocus();			
	}
	
	protected void releaseProgressDialog(){
		if(mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
	}
	
	protected void initProgressDialog(){
		releaseProgressDialog();
		
		mProgressDialog = new ProgressDialog(mContext);
		// Not cancelable, so the back key cannot hide it while the request runs.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Vui lòng đợi...");
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the first SEARCH key press (repeat count 0) and lets repeats and every
				// other key through.
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					if(event.getRepeatCount() == 0){
						return true;
					}else{
						return false;
					}
				}
				
				return false;
			}
		});
	}
	
	@Override
	public void onReceiveSuccess(int type, int resultCode, String resultString) {
		mProgressDialog.dismiss();
		
		// The reply must have at least seven '|'-separated fields: index 1 is the account ID and
		// index 6 the token. For "1|42|a|b|c|d|tk" the ID is "42" and the token "tk"; fewer fields
		// throw here, before anything is saved.
		String[] fields = resultString.split("\\|");
		String resultID = fields[1];
		String resultToken = fields[6];
		
		// check if last time user change virtual name (highscore) successfully?
		// if not => resent request 
		try {
			// Errors in the highscore step are swallowed so the login still completes; a stored
			// virtual name is dropped only when changeUser returns false.
			String strVirtualName = preferenceManager.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, "");
			if(strVirtualName != null && !strVirtualName.trim().equals("")) {
            	SecurityHighscoreManager security = new SecurityHighscoreManager();
            	String strSHA = security.getSHAHighscore(mUsername, "0", "0", resultToken);
            	if(!QplayHighScoreClient.changeUser(strVirtualName, mUsername, strSHA)) {
            		preferenceManager.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME);
            	}            	
            }
		}catch (Exception ex){}
		
		preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_ID, resultID);
		preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, resultToken);
		
		// loginSuccess is queued through mHandle rather than called directly.
		mHandle.sendEmptyMessage(HANDLE_MSG_LOGIN_SUCCESS);	
		
		// The listener receives the account ID as username and the token as password, with a null
		// client.
		mLoginEvent.onLoginSuccess(null, resultID, resultToken, Constant.CODE_SUCCESS, resultString, null);
		
		buttonProgressing = false;	
	}

	@Override
	public void onReceiveFailure(int type, int resultCode, String resultString) {
		mProgressDialog.dismiss();
		
		buttonProgressing = false;	
				
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		// Each known code sets its own message, CODE_ERROR_UNKNOW shows the raw reply, and any
		// other code leaves the alert without a message.
		switch(resultCode){
			case Constant.CODE_ERROR_SERVER_UNKNOW:
				alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
				break;
			case Constant.CODE_ERROR_NETWORK_CONNECTION:
				alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
				break;
			case Constant.CODE_FAILURE:
				alertbox.setMessage("Tên đăng nhập hoặc mật khẩu không đúng!");
				break;
			case Constant.CODE_ERROR_UNKNOW:
				alertbox.setMessage(resultString);
				break;
		}
		
		alertbox.setNegativeButton("Đóng", null);
		alertbox.show();		
	}	
	
}
