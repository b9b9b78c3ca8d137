/*
 * Shows an account registration dialog and sends the entered name, password and gender to an
 * AccountServiceAdapter on a background thread. The layout and view ids come from a
 * RegisterIDInfo, and the name and password fields only accept certain characters. A tap on the
 * register button passes a busy flag and local checks, then shows a blocking progress dialog and
 * starts the thread. The adapter reports back through the HttpEventListener callbacks. On success,
 * a Handler shows a confirmation alert whose close button passes the credentials to the
 * IRegisterEvent; on failure, an error alert is shown instead. Cancelling reports failure to the
 * same IRegisterEvent.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.ui.QplayDialog;

public class RegisterDialog extends QplayDialog implements Runnable,
		View.OnClickListener, HttpEventListener {

	public final static int MAX_REGISTER_TIME = 3;
	RadioButton mrdbMale;
	EditText mtxtLoginName, mtxtPassword, mtxtConfirmPassword;
	Button mbtnRegister, mbtnCancel;
	RegisterIDInfo idInfo;
	private ProgressDialog mProgressDialog;

	IRegisterEvent mEvent;

	/**
	 * Read by run() on the worker thread, which only registers when doRegist has set this to
	 * ACTION_REGIST before starting it.
	 */
	private int mAction = ACTION_NONE;
	private static final int ACTION_NONE =0, ACTION_REGIST = 2;

	private static final int HANDLE_MSG_REGIST_SUCCESS = 5;

	/**
	 * Blocks repeat register taps while a request is being validated or is in flight; it is
	 * cleared on validation failure, on either server callback and in releaseProgressDialog.
	 */
	private boolean buttonProgressing;

	public RegisterDialog(Activity context, RegisterIDInfo registerIdInfo,
			  IRegisterEvent event) {

		super(context);

		mEvent = event;

		idInfo = registerIdInfo;

		setContentView(idInfo.mMainLayoutID);

		mtxtLoginName = (EditText) findView(idInfo.mUsernameViewID);
		mtxtPassword = (EditText) this.findView(idInfo.mPassword1ViewID);
		mtxtConfirmPassword = (EditText) this.findView(idInfo.mPassword2ViewID);
		mbtnRegister = (Button) this.findView(idInfo.mRegisterViewID);
		mbtnCancel = (Button) this.findView(idInfo.mCancelViewID);
		mbtnRegister.setOnClickListener(this);
		mbtnCancel.setOnClickListener(this);

		mrdbMale = (RadioButton) findView(idInfo.mMaleViewID);

		// following code will define input content
		// Create a filter for controlling user's typing
		InputFilter filter = new InputFilter() {
			// Returning null keeps the typed text, while returning an empty string drops the whole
			// inserted chunk. For example, pasting "ab c" is rejected entirely because of the
			// space, not just the space.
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

		// Applied after the character filter, so each field holds at most 20 characters.
		InputFilter.LengthFilter filterLength = new InputFilter.LengthFilter(20);

		mtxtLoginName.setFilters(new InputFilter[] { filter, filterLength });
		mtxtPassword.setFilters(new InputFilter[] { filter, filterLength });
		mtxtConfirmPassword
				.setFilters(new InputFilter[] { filter, filterLength });

		mtxtLoginName.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mtxtPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		mtxtConfirmPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// Only a warning; the connection is checked again in validRegister before any request is
		// sent.
		if (!NetworkUtil.haveInternet(getActivity()))
			Toast.makeText(getActivity(), 

			"Bạn phải mở kết nối mạng để đăng ký", Toast.LENGTH_LONG).show();

		Runtime.getRuntime().gc();
	}
	
	/**
	 * Any close through this path, including the cancel button, reports failure to the listener.
	 * The success path calls the superclass finish directly to avoid this.
	 */
	@Override
	public void finish() {
		super.finish();
		mEvent.onRegisteFailure();
	}

	/**
	 * The flag is set before validation so a second tap during the checks is ignored. It must be
	 * reset when validation fails, or the button would stay dead.
	 */
	public void onRegistClick() {
		if (!buttonProgressing) {
			buttonProgressing = true;
			
			if (!validRegister()) {
				buttonProgressing = false;
				return;
			}

			initProgressDialog();
			showProgress();
			doRegist();
		}
	}

	public void onCloseClick() {
		finish();
	}

	/**
	 * Checks run in order and stop at the first failure, each showing its own alert. Values are
	 * trimmed first, so "  abc  " counts as 3 characters and fails the length check.
	 */
	private boolean validRegister() {

		String userName = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();
		String userConfirmPass = mtxtConfirmPassword.getText().toString()
				.trim();

		if (!NetworkUtil.haveInternet(getActivity())) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
			alertBox.setMessage("Bạn phải bật kết nối mạng để đăng ký");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}

		if (userName.equals("") || userPass.equals("")) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
			alertBox.setMessage("Bạn phải nhập tên đăng nhập và mật khẩu");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();
			return false;
		}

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

		if (!userPass.equals(userConfirmPass)) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
			alertBox.setMessage("Hai mật khẩu phải trùng khớp");
			alertBox.setNegativeButton("Đóng", null);
			alertBox.show();

			return false;
		}
		return true;

	}

	/**
	 * mAction must be set before the thread starts, because run() reads it.
	 */
	private void doRegist() {
		mAction = ACTION_REGIST;
		new Thread(this).start();
	}

	/**
	 * Looper.prepare lets code running on this worker thread create a Handler if it needs to. The
	 * field values are read here, off the UI thread, at the moment the request starts.
	 */
	public void run() {
		Looper.prepare();
		String userName = mtxtLoginName.getText().toString().trim();
		String userPass = mtxtPassword.getText().toString().trim();
		String userSex;
		// Gender is sent as "0" when the male button is checked and as "1" otherwise, including
		// when neither button is checked.
		if (mrdbMale.isChecked())
			userSex = "0";
		else
			userSex = "1";

		if (mAction == ACTION_REGIST) {
			AccountServiceAdapter adapter = new AccountServiceAdapter(this);
			adapter.register(userName, userPass, userSex, null);

		}
	}

	

	/**
	 * Posted through mHandle so the alert is built on the thread that owns that Handler.
	 */
	public void registSuccess() {

		AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
		alertBox.setMessage("Đăng ký thành công");
		alertBox.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				String userName = mtxtLoginName.getText().toString().trim();
				String userPass = mtxtPassword.getText().toString().trim();
				mEvent.onRegisteSuccess(userName, userPass);
				// Calls the superclass finish so the overridden finish does not also report
				// failure after success.
				RegisterDialog.super.finish();

			}
		});
		alertBox.show();

	}

	

	/**
	 * Any earlier progress dialog is dismissed first, and that call also clears buttonProgressing,
	 * which onRegistClick has just set.
	 */
	protected void initProgressDialog() {

		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage("Vui lòng đợi...");
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Swallows the first press of the search key so it cannot act while the dialog is
				// up; all other keys pass through.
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

		// Also re-enables the register button.
		buttonProgressing = false;
	}
	
	public void onClick(View view) {
		int id = view.getId();
		if (id == mbtnRegister.getId()) {
			onRegistClick();
		} else if (id == mbtnCancel.getId()) {
			onCloseClick();
		}
		
	}

	/**
	 * Does not build UI here; it posts a message so that registSuccess runs through mHandle.
	 */
	public void onReceiveSuccess(int type, int resultCode, String resultString) {
		mProgressDialog.dismiss();
		buttonProgressing = false;
		mHandle.sendEmptyMessage(HANDLE_MSG_REGIST_SUCCESS);
	}

	public void onReceiveFailure(int type, int resultCode, String resultString) {
		mProgressDialog.dismiss();
		buttonProgressing = false;
		// The server text is split on "|"; only a two-part result such as "x|message" shows its
		// second part, otherwise a default message is used.
		String[] split = resultString == null ? null : resultString.split("\\|");
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());

		switch (resultCode) {
		case Constant.CODE_FAILURE:
			if (split != null && split.length == 2) {
				alertbox.setMessage(split[1]);
			} else {
				alertbox.setMessage("Đăng ký tài khoản không thành công.");
			}
			break;
		case Constant.CODE_ERROR_NETWORK_CONNECTION:
			alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
			break;
		}

		alertbox.setNegativeButton("Đóng", null);
		alertbox.show();
	}

	// Handle message sent from thread
	public Handler mHandle = new Handler() {
		// The Handler is created with no Looper, so it is bound to the thread that constructed the
		// dialog, and messages from onReceiveSuccess run there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_REGIST_SUCCESS:
				registSuccess();
				break;
			default:
				break;
			}
		}

	};

}
