/*
 * Shows a registration form whose views are found through the ids in a RegisterIDInfo, checks the
 * entered name and passwords, and sends the registration from a worker thread through
 * AccountServiceAdapter. A register click runs validRegister, then shows a progress dialog and
 * starts run() on a new thread. The HttpEventListener callbacks dismiss the dialog and either post
 * to mHandle, which shows a success alert, or show a failure alert directly. The IRegisterEvent
 * gets onRegisteSuccess with the name and password once the success alert is closed, and
 * onRegisteFailure whenever finish() is called.
 */
package vn.calridor.util.qplaylogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.ui.QplayContentLayout;

public class RegisterLayout  extends  QplayContentLayout 
                              implements  Runnable, View.OnClickListener ,HttpEventListener {

	EditText mtxtLoginName;
	EditText mtxtPassword;
	EditText mtxtConfirmPassword;
	Button 	mbtnRegister;
	Button 	mbtnCancel;
	RadioButton mrdbMale;

		/**
		 * Selects what run() does; doRegist sets it to ACTION_REGIST just before starting the
		 * thread, and run() does nothing for any other value.
		 */
		private  int  mAction = 0;
		private final static int ACTION_REGIST    	   = 2;
	    public static final int MAX_REGISTER_TIME = 3;  
	    private static final int HANDLE_MSG_REGIST_SUCCESS = 5; 
	    private ProgressDialog mProgressDialog;
	    /**
	     * Set when a register click starts being handled, so that a second click is ignored. It is
	     * cleared when validation fails, when the progress dialog is released, and in both network
	     * callbacks.
	     */
	    private boolean buttonProgressing;
	    
	    RegisterIDInfo idInfo;
	    IRegisterEvent mEvent;
 public	RegisterLayout(Activity context,RegisterIDInfo registerIdInfo,IRegisterEvent  event) {
		super(context);
		mEvent = event;
		idInfo = registerIdInfo;
		// Must come before the findViewById calls below, which search mMainView for the ids from
		// idInfo.
		setContentView(idInfo.mMainLayoutID);
		mtxtLoginName = (EditText)mMainView.findViewById(idInfo.mUsernameViewID);
		mtxtPassword = (EditText)mMainView.findViewById(idInfo.mPassword1ViewID);
		mtxtConfirmPassword = (EditText)mMainView.findViewById(idInfo.mPassword2ViewID);
		mbtnRegister = (Button)mMainView.findViewById(idInfo.mRegisterViewID);
		mbtnCancel = (Button)mMainView.findViewById(idInfo.mCancelViewID);
		mbtnRegister.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
		mrdbMale = (RadioButton)mMainView.findViewById(idInfo.mMaleViewID);
		 
	    InputFilter filter = new InputFilter() {
	        // Accepts an edit only if every inserted character is a letter, a digit or one of ( )
	        // : = ? ! > < . - _ *. Returning "" drops the whole insertion, and null keeps it
	        // unchanged; pasting "ab c" inserts nothing because of the space, while "ab_c" goes in
	        // whole.
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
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
	    // Runs after the character filter and caps each of the three fields at 20 characters.
	    InputFilter.LengthFilter lengthFilter=  new InputFilter.LengthFilter(20);
	    mtxtLoginName.setFilters(new InputFilter[]{filter, lengthFilter});
	    mtxtPassword.setFilters(new InputFilter[]{filter, lengthFilter});
	    mtxtConfirmPassword.setFilters(new InputFilter[]{filter, lengthFilter});
	    mtxtLoginName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	    mtxtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);	
	    mtxtConfirmPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);	
		// This is only a warning toast: the form still opens, and validRegister checks
		// connectivity again on every register click.
		if (!NetworkUtil.haveInternet(mContext)) {
			Toast.makeText(mContext, "Bạn phải mở kết nối mạng để đăng ký", Toast.LENGTH_LONG).show();
		}
		//======== GC
		Runtime.getRuntime().gc();
	}

	@Override
	public void finish() {
		 super.finish();
		 mEvent.onRegisteFailure();
	}

	public void onRegistClick() {
		// Ignores clicks while one is already being handled; the progress dialog and the request
		// start only when validation passes.
		if ( ! buttonProgressing) {
			buttonProgressing = true;
			if (validRegister()) {
					initProgressDialog();
					showProgress();
					doRegist();
			} else {
				buttonProgressing = false;
			}
		}
	}

	public void onCloseClick() {
		finish();
	}
	
	/**
	 * Checks in a fixed order and stops with an alert at the first problem: connectivity, empty
	 * name or password, name shorter than 5, password shorter than 5, then whether the password
	 * equals its confirmation. Values are trimmed first, so "  abcd " counts as 4 characters and
	 * is rejected. An empty confirmation is caught only by the equality test.
	 */
	private boolean validRegister() {
		String userName = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();
		String userConfirmPass = mtxtConfirmPassword.getText().toString().trim();
        if ( !NetworkUtil.haveInternet(mContext)) {
		   AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
		    alertBox.setMessage("Bạn phải bật kết nối mạng để đăng ký");
		    alertBox.setNegativeButton("Đóng", null);
		    alertBox.show();
  			return false;
		}				
        if ((userName.equals("")) || (userPass.equals(""))) {
  		    AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
  		    alertBox.setMessage("Bạn phải nhập tên đăng nhập và mật khẩu");
  		    alertBox.setNegativeButton("Đóng", null);
  		    alertBox.show();
			return false;
        } else {
        	if (userName.length() < 5) {
         		    AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
        		    alertBox.setMessage("Tên đăng nhập ít nhất phải dài 5 ký tự");
        		    alertBox.setNegativeButton("Đóng", null);
        		    alertBox.show();
					return false;
        	} else if (userPass.length() < 5) {
          		    AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
        		    alertBox.setMessage("Mật khẩu ít nhất phải dài 5 ký tự");
        		    alertBox.setNegativeButton("Đóng", null);
        		    alertBox.show();
					return false;
            } else {
            	if ( ! userPass.equals(userConfirmPass)) {
        		    AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
        		    alertBox.setMessage("Hai mật khẩu phải trùng khớp");
        		    alertBox.setNegativeButton("Đóng", null);
        		    alertBox.show();
					return false;
           	
            	}
            	
            }
        		    
		}
		return true;
	}

	private  void doRegist() {
		mAction = ACTION_REGIST;
		new Thread(this).start();
	}
	
	@Override
	public void run() {
		// Gives this new worker thread a Looper before the request is made.
		Looper.prepare();
		  String userName = mtxtLoginName.getText().toString().trim();
		  String userPass = mtxtPassword.getText().toString().trim();
		  // A checked male radio button sends "0"; anything else, including a checked female
		  // button, sends "1".
		  String userSex = mrdbMale.isChecked() ? "0" : "1";
		if (mAction == ACTION_REGIST) {
				    // This layout, which is an HttpEventListener, is passed to the adapter along
				    // with the trimmed name, the password and the sex code.
				    new AccountServiceAdapter(this)
			        .register(userName, 
	        			   userPass,
						   userSex,
					       null);
			}
		}	

    /**
     * Runs through mHandle. When the alert is closed, the name and password are read from the
     * fields again and passed to onRegisteSuccess. The layout then closes through super.finish(),
     * so the overridden finish() does not also report a failure.
     */
    public void  registSuccess() {
 	   AlertDialog.Builder alertBox = new AlertDialog.Builder(mContext);
	   alertBox.setMessage("Đăng ký thành công");
	   alertBox.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			String userName = mtxtLoginName.getText().toString().trim();
			String userPass = mtxtPassword.getText().toString().trim();
			mEvent.onRegisteSuccess(userName,userPass );
			RegisterLayout.super.finish();
		}
   });
   alertBox.show();

	}

	protected void initProgressDialog() {
		// Dismisses and drops any earlier dialog before making a new one, so repeated
		// registrations do not stack dialogs.
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		// The dialog is not cancelable, so the back key cannot dismiss it. The key listener below
		// also consumes the first press of the search key and lets every other key through.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Vui lòng đợi...");
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true;
				}
				return false;
			}
		});
	}

	private void showProgress() {
		mProgressDialog.show();
	}

	protected void releaseProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
		buttonProgressing = false;
	}
	@Override
	public void onClick(View view) {
		// Matches the clicked view by comparing its id with the two buttons' ids; any other view
		// is ignored.
		int id = view.getId();
		if (id == mbtnRegister.getId()) {
    		this.onRegistClick();
    	}else if (id == mbtnCancel.getId()) {
    		this.onCloseClick();
    	}	
	}

	@Override
	public void onReceiveSuccess(int type, int resultCode, String resultString) {
		Log.w("libUI","success");
		mProgressDialog.dismiss();
		buttonProgressing = false;
		// Posting to mHandle moves the success alert onto the thread that built this layout,
		// because mHandle is created during construction.
		mHandle.sendEmptyMessage(HANDLE_MSG_REGIST_SUCCESS);
	}

	@Override
	public void onReceiveFailure(int type, int resultCode, String resultString) {
		Log.w("libUI","failure");
		mProgressDialog.dismiss();
        buttonProgressing = false;
		// Splits on a literal "|", which is escaped because split takes a regex; a null reply
		// leaves split null.
		String[] split = resultString == null ? null : resultString.split("\\|");
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		switch (resultCode) {
		// A reply of "12|Name taken" splits into two parts and shows "Name taken"; any other part
		// count, or a null reply, shows the generic message.
		case Constant.CODE_FAILURE:
			// server reply is "code|message"
			if (split != null && split.length == 2) {
				alertbox.setMessage(split[1]);
			} else {
				alertbox.setMessage("Đăng ký tài khoản không thành công.");
			}
			break;
		case Constant.CODE_ERROR_NETWORK_CONNECTION:
			alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
			break;
		// Any other result code leaves the alert without a message, and it is still shown with
		// only the close button.
		default:
			break;
		}
		alertbox.setNegativeButton("Đóng", null);
		alertbox.show();
		
	}
	
	/**
	 * Created as a field initializer during construction, so it uses the constructing thread's
	 * Looper; only HANDLE_MSG_REGIST_SUCCESS is acted on.
	 */
	public Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{             
              case HANDLE_MSG_REGIST_SUCCESS:
            	  registSuccess();
            	  break;             
			}
		}
	};

}
