/*
 * Runs an Android account-registration screen for the game server. It builds its layout from view
 * IDs passed in the launching intent, checks the typed name and passwords, then registers on a
 * worker thread through the shared NetworkApi singleton. Server replies arrive through the
 * IncommingMessageListener callbacks and are turned into messages for mHandle, so alerts are shown
 * on the thread that created the activity's handlers. A stored counter limits how many accounts
 * can be made, and both a 30-second timeout and a disconnect event lead to a dialog that closes
 * the screen. On success the name and password go back to the caller as the activity result.
 */
package vn.calridor.util.qplaylogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import java.io.IOException;
import java.net.UnknownHostException;

import vn.calridor.game.yocity.network.IncommingMessageListener;
import vn.calridor.game.yocity.network.MessageChecker;
import vn.calridor.game.yocity.network.NetworkApi;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.security.InvalidChecksumException;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.ui.CalridorLoadParam;

public class RegisterScreen extends Activity implements Runnable, IncommingMessageListener, View.OnClickListener{
	/**
	 * Cap on successful registrations; onResume blocks the screen when the stored count equals
	 * this, and a tampered store is treated as already at the cap.
	 */
	public static final int MAX_REGISTER_TIME = 3;
	EditText mtxtLoginName, mtxtPassword, mtxtConfirmPassword;
	RadioButton mrdbMale;
	Button  mbtnRegister, mbtnCancel;
	RegisterIDInfo idInfo;
	private ProgressDialog mProgressDialog;
	private boolean isRunning;
	/**
	 * Set once a disconnect or timeout has been handled; onResume shows the disconnect dialog
	 * again from it if the screen was hidden when the event came.
	 */
	private boolean timeout;
	/**
	 * True between onResume and onPause; decides whether the disconnect dialog can be shown right
	 * away.
	 */
	private boolean isVisible;
	
	/**
	 * Set to ACTION_REGIST by doRegist before the worker starts; run and onLoginEvent act on
	 * registration replies only when it holds that value.
	 */
	private int mAction=0;
	private static final int ACTION_REGIST = 2; // thao tac dang ky

	// ma loi
	private static final int HANDLE_MSG_ERROR_CONNECT = 2; // ket noi loi
	private static final int HANDLE_MSG_ERROR_REGIST = 4; // dang ky loi
	private static final int HANDLE_MSG_REGIST_SUCCESS = 5; // dang ky thanh cong
	private static final int HANDLE_MSG_ERROR_SMS_PERMISION = 8; // khong gui duoc tin nhan kich hoat
	private static final int HANDLE_MSG_SEND_SMS_REGIST = 9; // gui tin nhan kich hoat
	private static final int HANDLE_MSG_KILLED = 50; // bi tho ra khoi he thong
	private static final int DISCONNECT_DIALOG = 100;
	/**
	 * Stops a second tap from starting another registration while one is in flight; cleared by
	 * releaseProgressDialog, by failed validation and by onLoginEvent.
	 */
	private boolean buttonProgressing;
	/**
	 * Bien preference luu so lan da dang ky
	 */
	private CalridorQplayLoginPreferenceManager preferenceManager;
	/**
	 * Count loaded from preferences in onResume, then incremented and saved in registSuccess.
	 */
	private int registerTimes;
	private CalridorLoadParam loadParam;
	/**
	 * Handle nhan ket qua tu luong mang
	 */
	public Handler mHandle = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case HANDLE_MSG_ERROR_CONNECT:
				// Connect failed, so there is no session to disconnect; only the listener is
				// cleared.
				NetworkApi.getInstance().registIncommingMessageListener(null, null);
				errorConnect();
				break;
			case HANDLE_MSG_ERROR_REGIST:
				NetworkApi.getInstance().registIncommingMessageListener(null, null);
				NetworkApi.getInstance().disconnect();
				errorRegist();
				break;
			case HANDLE_MSG_REGIST_SUCCESS:
				NetworkApi.getInstance().registIncommingMessageListener(null, null);
				NetworkApi.getInstance().disconnect();
				registSuccess();
				break;
			case HANDLE_MSG_ERROR_SMS_PERMISION:
				NetworkApi.getInstance().registIncommingMessageListener(null, null);
				NetworkApi.getInstance().disconnect();
				AlertDialog.Builder alertBox = new AlertDialog.Builder( RegisterScreen.this);
				alertBox.setMessage("Chương trình không thể gửi tin nhắn để kích hoạt tài khoản!");
				alertBox.setNegativeButton("Đóng", null);
				alertBox.show();
				break;
			case HANDLE_MSG_SEND_SMS_REGIST:
				// The reply fields are passed on as sent: index 2 is used as the SMS number and
				// index 1 as the message syntax.
				String[] message = (String[])msg.obj;
				sendSms(message[2], message[1]);
				break;	
			case HANDLE_MSG_KILLED:
				wasKilled();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		Bundle b = getIntent().getExtras();
		// The launching intent must carry this parcelable; it supplies the layout and every view
		// ID looked up below.
		idInfo = b.getParcelable("vn.calridor.util.registerid");
		setContentView(idInfo.mMainLayoutID);
		mtxtLoginName = (EditText) findViewById(idInfo.mUsernameViewID);
		mtxtPassword =  (EditText) findViewById(idInfo.mPassword1ViewID);
		mtxtConfirmPassword =  (EditText) findViewById(idInfo.mPassword2ViewID);
		
		mbtnRegister = (Button) findViewById(idInfo.mRegisterViewID);
		mbtnCancel = (Button) findViewById(idInfo.mCancelViewID);
		
		mbtnRegister.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);
		
		mrdbMale = (RadioButton) findViewById(idInfo.mMaleViewID);
		
		// Accepts only letters, digits and the listed punctuation. If any character in the
		// inserted range is outside that set, the whole insertion is dropped by returning an empty
		// string, so pasting "ab c" adds nothing because of the space; returning null keeps the
		// input as typed.
		InputFilter filter = new InputFilter(){
			public CharSequence filter(CharSequence source,
										int start, int end, Spanned dest,
										int dstart, int dend){
					for (int i = start; i < end; i++)
						if (!Character.isLetterOrDigit(source.charAt(i))
								&& (source.charAt(i) != ')')
								&& (source.charAt(i) != '(')
								&& (source.charAt(i) != ':')
								&& (source.charAt(i) != '=')
								&& (source.charAt(i) != '?')
								&& (source.charAt(i) != '!')
								&& (source.charAt(i) != '>')
								&& (source.charAt(i) != '<')
								&& (source.charAt(i) != '.')
								&& (source.charAt(i) != '-')
								&& (source.charAt(i) != '_')
								&& (source.charAt(i) != '*')) {	
							return "";
						}
					return null;
				}
			};
		// Both filters are set on all three fields, capping each at 20 characters.
		InputFilter.LengthFilter  lengthFilter = new InputFilter.LengthFilter(20);
		mtxtLoginName.setFilters(new InputFilter[] { filter, lengthFilter });
		mtxtPassword.setFilters(new InputFilter[] { filter, lengthFilter });
		mtxtConfirmPassword.setFilters(new InputFilter[] { filter, lengthFilter });
		
		// Only a warning here; the check is repeated in validRegister before any network call.
		if (!NetworkUtil.haveInternet(this)) {
			Toast.makeText(this,
					"Bạn phải mở kết nối mạng để chơi trực tuyến",
					Toast.LENGTH_LONG).show();
		}
		// Stays true until onDestroy, letting the timeout handler tell a live screen from a
		// destroyed one.
		isRunning = true;
		timeout = false;
		loadParam = new CalridorLoadParam(this);
		preferenceManager = CalridorQplayLoginPreferenceManager.getCalridorPreference(this);
		System.gc();
	}

	@Override
	public void onResume(){
 
		super.onResume();
		isVisible = true;
		buttonProgressing = false;
		// A disconnect that arrived while the screen was hidden is shown now.
		if ( timeout ) {
			showDialog(DISCONNECT_DIALOG);
		}
		try{
			// Defaults to 0 when nothing is stored. A checksum failure means the stored value was
			// altered, so the count is forced to the cap.
			registerTimes = preferenceManager.getIntValue("regTimes", 0);
		} catch (InvalidChecksumException ice){			
			registerTimes = MAX_REGISTER_TIME;	// du lieu bi sua, khong cho dang ky nua
		}
		// With the cap at 3, a stored count of 3 opens a non-cancelable alert whose only button
		// finishes the activity.
		if ( registerTimes==MAX_REGISTER_TIME ) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder( this );
			alertBox.setMessage("Bạn đã đăng ký đủ 3 tài khoản tối đa và không thể đăng ký thêm được nữa!");
			alertBox.setNegativeButton("Đóng",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertBox.setCancelable(false);
			alertBox.show();
		}
	}

	@Override
	protected void onPause(){
	


		isVisible = false;
		
		super.onPause();
	}

	@Override
	public void onStop(){
		
		super.onStop();
	}

	public void onRegistClick(){
		// Set before validation and cleared again on failure, so a rejected form can be submitted
		// again.
		if ( buttonProgressing) return;
		buttonProgressing = true;
		if (!validRegister()){
			buttonProgressing = false;
			return;
		}
		// The dialog must exist before showProgress, which also arms the 30-second timeout.
		initProgressDialog();
		showProgress();
		doRegist();
	}	
	
	public void onCloseClick(){
		finish();
		
	}

	// kiem tra du lieu khi dang ky
	private boolean validRegister(){
		String userName = mtxtLoginName.getText().toString().trim();	
		String userPass = mtxtPassword.getText().toString().trim();	
		String userConfirmPass = mtxtConfirmPassword.getText().toString().trim();
		if (!NetworkUtil.haveInternet(this)) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder( this );
			alertBox.setMessage("Bạn phải bật kết nối mạng để đăng ký");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}

		if (userName.equals("") || userPass.equals("")) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder( this );
			alertBox.setMessage("Bạn phải nhập tên đăng nhập và mật khẩu");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}
		if ( userName.length()<5) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder( this );
			alertBox.setMessage("Tên đăng nhập ít nhất phải dài 5 ký tự");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}
		if ( userPass.length()<5) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder( this );
			alertBox.setMessage("Mật khẩu ít nhất phải dài 5 ký tự");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}
		if (!userPass.equals(userConfirmPass)) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder( this );
			alertBox.setMessage("Hai mật khẩu phải trùng khớp");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}

		return true;
	}

	// dang ky voi he thong game
	private void doRegist(){
		// mAction must be set before the thread starts, because run reads it on the new thread.
		mAction = ACTION_REGIST;
		new Thread(this).start();
	}

	// thuc hien dang ky
	public void run(){
		// Gives the worker thread a Looper, which Android requires for any Handler created on that
		// thread.
		Looper.prepare();
		String userName =  mtxtLoginName.getText().toString().trim();
		String userPass =  mtxtPassword.getText().toString().trim();
		// The sex field is sent as "0" when the male button is checked and "1" otherwise.
		String userSex = mrdbMale.isChecked() ? "0" : "1";
		NetworkApi network = NetworkApi.getInstance();
		if (mAction == ACTION_REGIST){
			if ( network.isNetworkOK()) {
				network.disconnect();
			}
			if (!network.connect(new MessageChecker(network))) {
				mHandle.sendEmptyMessage(HANDLE_MSG_ERROR_CONNECT);
				return;
			}
			// Registered after connect succeeds and before the request is sent, so the LOGIN reply
			// has a listener when it arrives.
			network.registIncommingMessageListener("LOGIN", this);
			if (!network.doRegist(userName, userPass, userSex))	{
				mHandle.sendEmptyMessage(HANDLE_MSG_ERROR_REGIST);
			}
		} 
	}

	// dang ky thanh cong
	public void registSuccess(){ 
		// Also clears the in-flight flag and cancels the pending timeout.
		releaseProgressDialog();
		registerTimes++;
		// The new count is stored at once, so the cap holds across restarts of the screen.
		preferenceManager.saveValue("regTimes", registerTimes);
		
		AlertDialog.Builder alertBox = new AlertDialog.Builder( this );
		alertBox.setMessage("Đăng ký thành công");
		alertBox.setNegativeButton("Đóng",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String userName = mtxtLoginName.getText().toString().trim();
				String userPass =  mtxtPassword.getText().toString().trim();
				Intent data = new Intent();
				data.putExtra("username", userName);
				data.putExtra("password", userPass);
				// The caller receives the trimmed name and password as extras with RESULT_OK.
				setResult(RESULT_OK, data);
				finish();
			}
		});
		alertBox.show();
	}

	public void errorRegist(){
		String message = "Lỗi kết nối!";
		NetworkApi network = NetworkApi.getInstance();
		// A null exception means the server answered but refused, which this screen reports as the
		// name already being taken. UnknownHostException is tested before IOException because it
		// is a subclass and would otherwise get the plain network message; any other exception
		// keeps the default text.
		if ( network.getException()==null) {
			message = "Tên đăng nhập này đã được sử dụng!";
		} else	if (network.getException() instanceof UnknownHostException){
			message = "Không kết nối được với máy chủ!";
		} else if (network.getException() instanceof IOException){
			message = "Không có kết nối mạng!";
		}
		releaseProgressDialog();
		AlertDialog.Builder alertBox = new AlertDialog.Builder( this );
		alertBox.setMessage(message);
		alertBox.setNegativeButton("Đóng", null);
		alertBox.show();
	}
	
	public void errorConnect(){
		releaseProgressDialog();
		AlertDialog.Builder alertBox = new AlertDialog.Builder( this );
		alertBox.setMessage("Lỗi kết nối đến máy chủ!");
		alertBox.setNegativeButton("Đóng", null);
		alertBox.show();
	}
	
	/**
	 * tao dialog cho tien trinh dang ky
	 */
	protected void initProgressDialog() {
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Vui lòng đợi...");
		// Consumes the first press of the search key so it does not reach the dialog's default
		// handling; every other key falls through.
		mProgressDialog.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,	KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						&& event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		});
	}
	
	private void showProgress(){
		mProgressDialog.show();
		// Posts message 0 to fire after 30 000 ms; releaseProgressDialog removes it, so it fires
		// only when no outcome arrives in time.
		checkTimeoutHandler.sendEmptyMessageDelayed(0, 1000*30); 
	}
	
	/**
	 * dung dialog cho tien trinh dang ky
	 */
	protected void releaseProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
		buttonProgressing = false;
		checkTimeoutHandler.removeMessages(0);
	}
	
	@Override
	public void onDestroy() {
		releaseProgressDialog();
		// Cleared before the listener is removed so a timeout message still queued does nothing
		// after destruction.
		isRunning = false;
		NetworkApi.getInstance().registIncommingMessageListener(null, null);
		super.onDestroy();
	}
	
	/**
	 * Handles a KILL command from the server: ends the session and shows an alert whose button
	 * closes the screen.
	 */
	public void wasKilled(){
		releaseProgressDialog();				
		NetworkApi.getInstance().disconnect();
		AlertDialog.Builder alertBox = new AlertDialog.Builder( this );
		alertBox.setMessage("Bạn bị thoát ra khỏi hệ thống!");
		alertBox.setNegativeButton("Đóng",  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RegisterScreen.this.finish();
			}
		});
		alertBox.show();
		
	}
	/**
	 * 
	 * tao dialog cho cac xy ly
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DISCONNECT_DIALOG:

			AlertDialog.Builder dl = new AlertDialog.Builder(this);
			dl.setTitle("Thông báo");
			dl.setMessage("Lỗi kết nối tới máy chủ!\nVui lòng kiểm tra kết nối mạng và đăng nhập lại.");
			dl.setCancelable(false);
			dl.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					RegisterScreen.this.finish();
				}
			});
			return dl.create();
		}
		return new AlertDialog.Builder(this).create();
	}
	
	private void sendSms(String mSMSNumber, String mSMSSyntax){
		String mstrSMSDescription = "Bạn có đồng ý nhắn tin kích hoạt tài khoản không?";
		String mstrWaiting = "Vui lòng chờ";  
		String mstrPositive = "Đồng ý";
		String mstrNegative = "Không";
		String mstrNeural = "Khác";
		String userName =  mtxtLoginName.getText().toString().trim();
		String userPass =  mtxtPassword.getText().toString().trim();
		String userSex = mrdbMale.isChecked() ? "0" : "1";
		String massage = mSMSSyntax+" "+userName+" "+userPass+" "+userSex+" 0";
	}
	
	@Override
	public void onLoginEvent( String command, String[] message, int result ){
		if (mAction == ACTION_REGIST && !command.equals("KILL")){
			if (result == 1){
				if (message[3].equals("1")){
					mHandle.sendEmptyMessage(HANDLE_MSG_REGIST_SUCCESS);
				}else{
					if (!loadParam.hasSMS()){
						mHandle.sendEmptyMessage(HANDLE_MSG_ERROR_SMS_PERMISION);
					}else{
						Message msg = mHandle.obtainMessage(HANDLE_MSG_SEND_SMS_REGIST, message);
			
						mHandle.sendMessage(msg);
					}
				}
			}else{
				mHandle.sendEmptyMessage(HANDLE_MSG_ERROR_REGIST);
			}
			buttonProgressing = false;
		} else 	if( command.equals("KILL") ) {
			mHandle.sendEmptyMessage(HANDLE_MSG_KILLED);
		}
		buttonProgressing = false;
	}
	@Override
	public void onCityEvent(String command, String[] message, int result) {}
	@Override
	public void onChooseRoomEvent(String command, String[] message, int result) {}
	@Override
	public void onChooseTableEvent(String command, String[] message, int result) {}
	@Override
	public void onTableEvent(String command, String[] message, int result) {}
	@Override
	public void onPlayingGameEvent(String command, String[] message, int result) {}
	@Override
	public void onChatEvent (String command, String[] message, int result) {}

	@Override
	public void onDisconnectEvent(String command, String[] message, int result) {
		// Hands off to mHandleDisconnect so the dialog work runs on the thread that created it;
		// the timeout handler also calls this, with null arguments.
		mHandleDisconnect.sendEmptyMessage(0);
	}
	/**
	 * Records the timeout, hides any progress dialog and shows the disconnect dialog now if
	 * visible; otherwise onResume shows it later from the timeout flag.
	 */
	public Handler mHandleDisconnect = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			timeout = true;
			if ( mProgressDialog!=null) {
				mProgressDialog.dismiss();
			}
			if ( isVisible ) {
				showDialog(DISCONNECT_DIALOG);
			}
		}
	};
	
	/**
	 * Receives the delayed message from showProgress and treats an expired wait as a disconnect.
	 */
	private Handler checkTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ( isRunning ) {
				onDisconnectEvent(null, null, 1);
			}
		}
	};
	@Override
	public void onClick(View v) {
		// Buttons are matched by ID, since both share this listener.
		int id = v.getId();
		if ( id==mbtnRegister.getId()) {
			onRegistClick();
		} else if ( id == mbtnCancel.getId()) {
			onCloseClick();
		}
		
	}
}
