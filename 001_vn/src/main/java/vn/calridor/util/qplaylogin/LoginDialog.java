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

public class LoginDialog extends QplayDialog implements View.OnClickListener, IRegisterEvent, HttpEventListener {
	
	CheckBox mchkRemeber;
	EditText mtxtLoginName;
	EditText mtxtPassword;
	EditText mtxtConfirmPassword;	
	Button mbtnRegister;
	Button mbtnLogin;
	Button mbtnCancel;
	private ProgressDialog mProgressDialog;

	public static final int MAX_REGIST_NUMBER = 3;
	private static CalridorQplayLoginPreferenceManager preferenceManager;
	private String mstrProductDescription = "ANDROID";
	private static final int HANDLE_MSG_LOGIN_SUCCESS = 1;
	private static final int REGISTER_REQUEST_CODE = 200;	
	public static final int TIME_OUT_TIME = 30000;
	
	private boolean buttonProgressing;
	private LoginIDInfo mLoginIDInfo;
	private RegisterIDInfo mRegisterIDInfo;
	private AccountServiceAdapter adapter;
	private String mUsername;
	private ILoginEvent mLoginEvent;
	
	public LoginDialog(Activity context, LoginIDInfo loginIdInfo, RegisterIDInfo registerIdInfo, ILoginEvent event) {
		super(context);
		
		mLoginEvent = event;
		mLoginIDInfo = loginIdInfo;
		mRegisterIDInfo = registerIdInfo;
		
		setContentView(mLoginIDInfo.mMainLayoutID);

		mchkRemeber = (CheckBox)findView(mLoginIDInfo.mRememberViewID);
		mchkRemeber.setVisibility(View.GONE);
		mtxtLoginName = (EditText)findView(mLoginIDInfo.mUsernameViewID);
		mtxtPassword = (EditText)findView(mLoginIDInfo.mPasswordViewID);
		mbtnRegister = (Button)findView(mLoginIDInfo.mRegisterViewID);
		mbtnLogin = (Button)findView(mLoginIDInfo.mLoginViewID);
		mbtnCancel = (Button)findView(mLoginIDInfo.mCancelViewID);
		
		mbtnRegister.setOnClickListener(this);
		mbtnLogin.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
		
		mstrProductDescription = mLoginIDInfo.mProductDescription;
		preferenceManager = CalridorQplayLoginPreferenceManager.getCalridorPreference(getActivity());

        InputFilter filter = new InputFilter() { 
        	
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
                for (int i = start; i < end; i++) { 
                    if (!Character.isLetterOrDigit(source.charAt(i)) && source.charAt(i)!=')' && source.charAt(i)!='(' && source.charAt(i)!=':' && source.charAt(i)!='=' && source.charAt(i)!='?' && source.charAt(i)!='!'
                    		&& source.charAt(i)!='>' && source.charAt(i)!='<' && source.charAt(i)!='.' && source.charAt(i)!='-' && source.charAt(i)!='_' && source.charAt(i)!='*') { 
                        return ""; 
                    } 
                } 
                return null; 
            } 
        };
        
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(20);
        mtxtLoginName.setFilters(new InputFilter[] {filter, lengthFilter});
        mtxtPassword.setFilters(new InputFilter[] {filter, lengthFilter});  

        mtxtLoginName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mtxtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        retrievePassword();
        
		if (!NetworkUtil.haveInternet(getActivity())){
			Toast.makeText(getActivity(), "Bạn phải mở kết nối mạng để chơi trực tuyến", Toast.LENGTH_LONG).show();
		}
        
        Runtime.getRuntime().gc();
        
	}
	
	private void onLoginClick() {
		
		if (!buttonProgressing) {
			buttonProgressing = true;
		
			if(!validLogin()) {
				buttonProgressing = false;
				return;
			}
			
			doLogin();
		}
	}
	
	private void onRegistClick() {
		if (!buttonProgressing) {
			buttonProgressing = true;
			
			RegisterDialog view = new RegisterDialog(getActivity(), mRegisterIDInfo, this);
			view.show();			
		}
		
	}
	
	private void onCloseClick() {
		finish();
	}
	
	/**
	 * check tên đăng nhập và mật khẩu có hợp lệ hay không
	 */
	private boolean validLogin() {
		String userName = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();
		
		if(!NetworkUtil.haveInternet(getActivity())) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
	        alertBox.setMessage("Bạn phải bật kết nối mạng để chơi trực tuyến");
	        alertBox.setNegativeButton("Đóng", null);
	        alertBox.show();	        
			return false;
		}
		
		if (!userName.equals("") && !userPass.equals("")) {
			if (userName.length() < 5) {
				AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
		        alertBox.setMessage("Tên đăng nhập ít nhất phải dài 5 ký tự");
		        alertBox.setNegativeButton("Đóng", null);
		        alertBox.show();	        
				return false;
			}
			
			if (userPass.length() < 5) {
				AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
		        alertBox.setMessage("Mật khẩu ít nhất phải dài 5 ký tự");
		        alertBox.setNegativeButton("Đóng", null);
		        alertBox.show();	        
				return false;
			}
			
			return true;
		}
		else {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
	        alertBox.setMessage("Bạn phải nhập tên đăng nhập và mật khẩu");
	        alertBox.setNegativeButton("Đóng", null);
	        alertBox.show();	        
			return false;
			
		}
	}
	
	//login process
	private void doLogin() {
		if (mProgressDialog == null)
			initProgressDialog();
		
		mProgressDialog.show();
		
		if (adapter == null )
			adapter = new AccountServiceAdapter(this);
		
		mUsername = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();
		
		adapter.login(mUsername, userPass);
		
	}
	
	protected void clearSavedPassword()
	{
		preferenceManager.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME);
		preferenceManager.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_PASSWORD);
	}
	
	protected void savePassword()
	{
		preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, mtxtLoginName.getText().toString().trim());
	}
	
	private void retrievePassword()
	{
		try
		{
			mtxtLoginName.setText(preferenceManager.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, ""));
		}
		catch (Exception e)
		{
			mtxtLoginName.setText("");
			mtxtPassword.setText("");
		}
		
		//chko remember password
		if (!mtxtLoginName.getText().toString().trim().equals(""))
			mchkRemeber.setChecked(true);
	}
	
	/**
	 * 
	 * login success
	 */
	private void loginSuccess() {	
		mchkRemeber.isChecked();
		savePassword();
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
		alertbox.setMessage("Bạn đã đăng nhập thành công!");
		alertbox.setPositiveButton("Đóng", new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface arg0, int arg1){
                finish();
           }
        });
		alertbox.show();    
	}
	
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

	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		if ( id == mbtnLogin.getId()) {
			onLoginClick();
		} else if (id == mbtnRegister.getId()) {
			onRegistClick();
		} else if (id == mbtnCancel.getId()) {
			onCloseClick(); 
		}
	}

	/* (non-Javadoc)
	 * @see vn.calridor.util.qplaylogin.IRegisterEvent#onRegisteSuccess(java.lang.String, java.lang.String)
	 */
	@Override
	public void onRegisteSuccess(String username, String password) {
		mtxtLoginName.setText(username);
		mtxtPassword.setText(password);
		
		buttonProgressing = false;
		requestFocus();
	}

	/* (non-Javadoc)
	 * @see vn.calridor.util.qplaylogin.IRegisterEvent#onRegisteFailure()
	 */
	@Override
	public void onRegisteFailure() {
		buttonProgressing = false;
		requestFocus();
	}

	protected void releaseProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
	}
	
	protected void initProgressDialog()
	{
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(this.getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Vui lòng đợi...");
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// swallow the search key while waiting
				if(keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	}
	
	//listener
	@Override
	public void onReceiveSuccess(int type, int resultCode, String resultString) {
		mProgressDialog.dismiss();
		String[] tmp = resultString.split("\\|");
		String mResultID = tmp[1];
		String mResultToken = tmp[6];
		
		try {
			//kiem tra xem co phai nick online hay k?
			//kiem tra co k? cho doi ten k?			
			String strVirtualName = preferenceManager.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME, "");
			if (strVirtualName == null || strVirtualName.trim().equals("")) {
				
			} else {
				SecurityHighscoreManager security = new SecurityHighscoreManager();
				String strSHA = security.getSHAHighscore(mUsername, "0", "0", mResultToken);				
				boolean bResultChange = QplayHighScoreClient.changeUser(strVirtualName, mUsername, strSHA);
				
				if (!bResultChange) {
					// rename refused: forget the virtual name
					preferenceManager.clearData(CalridorQplayLoginPreferenceManager.DATA_FIELD_VIRTUAL_NAME);
				}
			}
		} catch (Exception ex) {
			
		}
		
		

		preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_ID, mResultID);
		preferenceManager.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, mResultToken);
		
		mHandle.sendEmptyMessage(HANDLE_MSG_LOGIN_SUCCESS);
		
		mLoginEvent.onLoginSuccess(null, mResultID, mResultToken, 1, resultString, null);
		
		buttonProgressing = false;
	}
	
	@Override
	public void onReceiveFailure(int type, int resultCode, String resultString) {
		mProgressDialog.dismiss();
		buttonProgressing = false;
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this.getActivity());
		
		switch (resultCode)
		 {
            case -1:      	
            {
            	alertbox.setMessage(resultString);
            	break;
            }
            
            case 0:
            {           	
            	alertbox.setMessage("Tên đăng nhập hoặc mật khẩu không đúng!");
            	break;
            }
            
            case 2:
            {
            	alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
            	break;
            }
            
            case 3:
            {
            	alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");            	
            	break;
            }
		 }
		 
		 alertbox.setNegativeButton("Đóng", null);
	     alertbox.show();	        
	}
	
}
