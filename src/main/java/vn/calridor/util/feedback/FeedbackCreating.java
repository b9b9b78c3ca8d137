/*
 * Asks the user for feedback in a dialog with a text box, sends it through a FeedbackAdapter
 * together with device and app details, and reports the outcome to an IFeedbackEvent. Two flags
 * guard re-entry: mIsQuestionFeedback while the question dialog is open, and mIsRequesting while a
 * send is running. An uncancellable progress dialog is shown during the send, and holding it also
 * marks that a result is awaited. This object is the adapter's HttpEventListener, so the adapter's
 * results arrive in onReceiveSuccess and onReceiveFailure. request() sends text directly without
 * the dialog, using the same guards.
 */
package vn.calridor.util.feedback;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Scroller;
import android.widget.Toast;

import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.ui.QplayLoadParam;

public class FeedbackCreating implements HttpEventListener {
	private ProgressDialog mProgressDialog;
	private String mWaitingMsg;
	/**
	 * Set when the question dialog opens and blocks a second one. It is cleared by the negative or
	 * neutral button or by a result.
	 */
	private boolean mIsQuestionFeedback = false;
	/**
	 * Set when a send starts and cleared when a result arrives; it blocks a second send from
	 * either the dialog or request().
	 */
	private boolean mIsRequesting = false;
	private boolean mblnShowOtherButton = true;

	private Context mContext;
	private IFeedbackEvent mFeedbackEvent;
	private String mstrPreDescription = "";
	/**
	 * When false, the question dialog stays visible during the send and is closed only on success.
	 */
	private boolean mblnDimissDialogOnSend = true;
	FeedbackAdapter mAdapter;
	private AlertDialog alertBox;
	
	/**
	 * 
	 * @param context
	 * @param feedbackEvent
	 */
	public FeedbackCreating(Context context, IFeedbackEvent feedbackEvent) {
		mContext = context;
		mFeedbackEvent = feedbackEvent;
		mAdapter = new FeedbackAdapter(this);
	}
	
	/**
	 * 
	 * @param pblnDimiss
	 */
	public void setDimissDialogOnSend(boolean pblnDimiss) {
		mblnDimissDialogOnSend = pblnDimiss;
	}

	/**
	 * The function to initialize ProgressDialog
	 */
	protected void initProgressDialog() {
		// Any earlier progress dialog is closed first, so at most one is held. It cannot be
		// cancelled, so it stays until a result releases it.
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(mWaitingMsg);

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the first press of the search key stops that key from acting while the
				// request runs; all other keys fall through.
				if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0) {
					return true;
				}

				return false;
			}
		});	
	}

	/**
	 * The function to release ProgressDialog
	 */
	public void releaseProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// Setting the field to null also tells the result callbacks that no send is being
			// tracked, so they ignore any later result.
			mProgressDialog = null;
		}
	}

	/**
	 * @return the mIsQuestionFeedback
	 */
	public boolean isQuestionFeedback() {
		return mIsQuestionFeedback;
	}

	/**
	 * @return the mIsRequesting
	 */
	public boolean ismIsRequesting() {
		return mIsRequesting;
	}

	/**
	 * @param feedbackEvent set mFeedbackEvent
	 */
	public void setFeedbackEvent(IFeedbackEvent feedbackEvent) {
		mFeedbackEvent = feedbackEvent;
	}
	
	public IFeedbackEvent getFeedbackEvent() {
		return mFeedbackEvent;
	}
	
	/**
	 * 
	 * @param strPreDescription
	 */
	public void setPreDescription(String strPreDescription) {
		this.mstrPreDescription = strPreDescription;
	}
	

	public void showFeedbackQuestion(String message, String waitingMsg, String strPositive, String strNegative) {
		showFeedbackQuestion(message, waitingMsg, strPositive, strNegative, null, null);
	}
	
	public void showFeedbackQuestion(String message, String waitingMsg, String strPositive, String strNegative, String title) {
		showFeedbackQuestion(message, waitingMsg, strPositive, strNegative, title, null);
	}
	
	/**
	 * The function that show dialog whether send feedback or not
	 * @param message Question message
	 * @param waitingMsg Message with progress dialog while sending feedback 
	 * @param strPositive The label of ok button
	 * @param strNegative The label of cancel button
	 * @param title Title of the dialog
	 */
	public void showFeedbackQuestion(String message, String waitingMsg, String strPositive, 
			String strNegative, String title, String strNeural) {
		
		// Returns without showing anything if a question is already open, a send is running, or
		// there is no context.
		if (mIsQuestionFeedback || mIsRequesting
				|| mContext == null || dialogOnClickListener == null) {
			return;
		}
		
		mIsQuestionFeedback = true;
		mWaitingMsg = waitingMsg;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		// A plain-text box of three lines that can scroll, limited to 1000 characters by the
		// length filter.
		final EditText input = new EditText(mContext);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setLines(3);
	    input.setSingleLine(false);
	    input.setVerticalScrollBarEnabled(true);
	    Scroller scroller = new Scroller(mContext);
	    input.setScroller(scroller);
	    InputFilter.LengthFilter filter = new InputFilter.LengthFilter(1000);
	    input.setFilters(new InputFilter[]{filter});
	    
	    builder.setView(input);
		// The positive button gets no dialog listener here; its real handler is attached after
		// show() below.
		builder.setPositiveButton(strPositive, null);
		builder.setNegativeButton(strNegative, dialogOnClickListener);
		
		if (strNeural != null) {
			if (this.mblnShowOtherButton) {
				builder.setNeutralButton(strNeural, dialogOnClickListener);
			}//end if
		}
		
		if (title != null) {
			builder.setTitle(title);
		}
		// The back key and outside taps cannot close this dialog, so mIsQuestionFeedback is
		// cleared only by the buttons or a result.
		builder.setCancelable(false);
		
		alertBox = builder.create();
		alertBox.show();
		
		// Hook and override the positive button.
		Button okButton = alertBox.getButton(AlertDialog.BUTTON_POSITIVE);
		// A View listener on the button replaces the default dismiss. Empty or all-blank text
		// leaves the dialog open and shows a toast; other text is sent with leading and trailing
		// spaces removed.
		okButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	String content = input.getText().toString().trim();
	    		
	    		if (content.length() > 0) {
	    			if (mblnDimissDialogOnSend) {
	    				alertBox.dismiss();
	    			}

	    			if (mIsRequesting) {
	    				return;
	    			}

	    			mIsRequesting = true;
	    			initProgressDialog();
	    			mProgressDialog.show();
	    			doSendFeedBack(mContext, content);

	    		} 
	    		else {
	    			Toast.makeText(mContext, "Bạn chưa nhập nội dung góp ý", Toast.LENGTH_SHORT).show();
	    		}
		    }
		});
		
		
		
	}
	
	/**
	 * The listener that listens the click from alert dialog buttons
	 */
	private DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// These buttons close the dialog by default, so the open flag is cleared to let a new
			// question be shown.
			switch(which) {
				case DialogInterface.BUTTON_NEUTRAL:
					mIsQuestionFeedback = false;
					if (mFeedbackEvent != null) {
						mFeedbackEvent.onFeedbackNeural(FeedbackCreating.this, 0, null);
					}
					break;
					
				case DialogInterface.BUTTON_NEGATIVE:
					mIsQuestionFeedback = false;
					if (mFeedbackEvent != null) {
						mFeedbackEvent.onFeedbackDeny(FeedbackCreating.this, 0, null);
					}
					break;
			}
		}
	};
	
	/**
	 * This function sends feedback to the Internet
	 * @param ctx 
	 * @param content The content that will be sent
	 */
	private void doSendFeedBack(Context ctx, String content) {
		// Takes the device model and OS release from Build and the app and account fields from
		// QplayLoadParam, then sends them with the content. The adapter reports back to this
		// object.
		if (mAdapter == null) {
			mAdapter = new FeedbackAdapter(this);
		}
		
		QplayLoadParam loadParam = new QplayLoadParam(ctx);
		
		String deviceModel = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		String productId = loadParam.getProductID();
		int versionCode = loadParam.getVersionCode();
		String versionName = loadParam.getVersionName();
		String smsCode = loadParam.getPaymentContentLevel1();
		String qplayNick = loadParam.getYocityName();
		String sngId = loadParam.getSngId();
		String phoneNumber = loadParam.getPhoneNumber();
		
		mAdapter.sendFeedback(ctx, FeedbackFields.TYPE_SEND_FEEDBACK, deviceModel, 
				osVersion, productId, versionCode, versionName, smsCode, qplayNick, sngId, phoneNumber, content);
		
	}
	
	/**
	 * 
	 * @param content
	 */
	public void request(String content) {
		// Sends the content without the question dialog, applying the same dismiss rule, re-entry
		// guard and progress dialog as the positive button.
		if (mblnDimissDialogOnSend) {
			if (alertBox != null) {
				alertBox.dismiss();
			}//end if
		}//end if

		if (mIsRequesting) {
			return;
		}
		
		mIsRequesting = true;
		initProgressDialog();
		mProgressDialog.show();
		doSendFeedBack(mContext, content);	
	}//end method
	

	/**
	 * Takes effect on the next showFeedbackQuestion call, and only if that call is given a neutral
	 * label.
	 */
	public void hideOtherButton() {
		this.mblnShowOtherButton = false;
	}//end method
	
	public void showOtherButton() {
		this.mblnShowOtherButton = true;
	}//end method
	
	@Override
	public void onReceiveSuccess(int type, int resultCode, String resultString) {
		// If no progress dialog is held, the result is ignored apart from clearing the request
		// flag. On success the question dialog is closed even when it was kept open during the
		// send.
		mIsRequesting = false;
		if (mProgressDialog != null) {
			releaseProgressDialog();
			mIsRequesting = false;
			
			switch (type) {
				case FeedbackFields.TYPE_SEND_FEEDBACK:
					mIsQuestionFeedback = false;
					if (alertBox != null && alertBox.isShowing()) {
						alertBox.dismiss();
					}

					if (mFeedbackEvent != null) {
						mFeedbackEvent.onFeedbackSuccess(this, FeedbackFields.CODE_SUCCESS, resultString);
					}
					break;
			}
		}
	}

	@Override
	public void onReceiveFailure(int type, int resultCode, String resultString) {
		// The question dialog is not closed on failure, so with dismiss-on-send off the user can
		// edit and resend. The listener always gets CODE_FAILURE, and for a connection error the
		// text is null.
		mIsRequesting = false;
		if (mProgressDialog != null) {
			releaseProgressDialog();
			mIsQuestionFeedback = false;
			if (mFeedbackEvent != null) {
				mFeedbackEvent.onFeedbackFailure(this, FeedbackFields.CODE_FAILURE, resultString);
			}
		}
	}

}
