/*
 * Asks the user, through dialogs, whether to send an SMS, then sends it and reports the outcome to
 * an ISmsListener. prepareSMS must run first: it creates the PendingIntent and registers the
 * receiver that turns the "SMS_SENT" broadcast into onSendSMSSuccess or onSendSMSFailure. The
 * question methods return early until it has run. Two flags, one for an open question and one for
 * a pending send, block overlapping requests until the receiver or a deny/neutral click clears
 * them. release() unregisters the receiver.
 */
package vn.calridor.util.yocity.payment.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import vn.calridor.util.sms.ISmsListener;
import vn.calridor.util.ui.CalridorLoadParam;

public class YoSmsCreating {

	private ProgressDialog mProgressDialog;
	private String mstrPreDescription = "";
	private String mWaitingMsg;
	private String mExtraCode, mExtraValue;
	/**
	 * True from the moment a question dialog is built until the user denies or picks neutral, or a
	 * send result arrives.
	 */
	private boolean mIsQuestionSendSMS = false;
	/**
	 * True from the moment a send starts until the sent-result receiver runs; send paths return
	 * early while it is set.
	 */
	private boolean mIsSendingSMS = false;
	private BroadcastReceiver mReceiver = null;

	private Context mContext;
	/**
	 * Number handed to onSendSMSSuccess; the single-number question and the list confirmation set
	 * it.
	 */
	String sendingNumber = null;
	private ISmsListener mSmsEvent;

	private PendingIntent mSentPI;
	/**
	 * Passed back unchanged in every listener callback, so the caller can tell which request the
	 * result belongs to.
	 */
	private int mRecognizeCode = 0;

	private String mSmsNumber, mSmsMessage;
	private String[] mSmsNumberList;
	private boolean mblnDimissDialogOnSend = true;

	public YoSmsCreating(Context context, ISmsListener event, String extraCode, String extraValue, CalridorLoadParam loadParam) {
		mContext = context;
		mSmsEvent = event;
		mExtraCode = extraCode;
		mExtraValue = extraValue;
		mLoadParam = loadParam; 
	}

	public void setDimissDialogOnSend(boolean pblnDimiss) {
		mblnDimissDialogOnSend = pblnDimiss;
	}

	/**
	 * Drops any earlier dialog first, so at most one progress dialog is referenced. It is not
	 * cancelable, and the key listener consumes only the first press of the search key (repeat
	 * count 0).
	 */
	protected void initProgressDialog() {
		releaseProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(mWaitingMsg);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == android.view.KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0)
					return true;
				return false;
			}
		});
	}

	public void releaseProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public boolean isQuestionSendSMS() {
		return mIsQuestionSendSMS;
	}

	public boolean ismIsSendingSMS() {
		return mIsSendingSMS;
	}

	public void setSmsEvent(ISmsListener smsEvent) {
		mSmsEvent = smsEvent;
	}

	public ISmsListener getSmsEvent() {
		return mSmsEvent;
	}

	/**
	 * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot for the "SMS_SENT"
	 * action and refreshes its extra. Any earlier receiver is unregistered so repeated calls never
	 * leave two registered.
	 */
	public void prepareSMS() {

		final String SENT = "SMS_SENT";

		Intent intentSend = new Intent(SENT);
		intentSend.putExtra(mExtraCode, mExtraValue);
		if (mSentPI != null)
			mSentPI.cancel();
		mSentPI = PendingIntent.getBroadcast(mContext, 0, intentSend, PendingIntent.FLAG_UPDATE_CURRENT);

		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				// Broadcasts whose extra is missing or differs from mExtraValue are ignored, so
				// instances with different extra values can share the same action.
				if (!intent.hasExtra(mExtraCode))
					return;
				String strExtraValue = intent.getStringExtra(mExtraCode);
				if (mExtraValue == null)
					return;
				else if (!mExtraValue.equals(strExtraValue))
					return;

				// This is the result code the platform set when firing mSentPI; RESULT_OK means
				// the message left the device.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						if (mProgressDialog != null)
							releaseProgressDialog();
						if(alertBox != null && alertBox.isShowing()) {
							alertBox.dismiss();
						}
						mSmsEvent.onSendSMSSuccess(mRecognizeCode, sendingNumber);
						mIsSendingSMS = false;
						mIsQuestionSendSMS = false;
						break;
					default:
						// The failure callback fires only while a progress dialog is still
						// referenced; both flags are reset either way.
						if (mProgressDialog != null) {
							releaseProgressDialog();
							mSmsEvent.onSendSMSFailure(mRecognizeCode);
						}
						mIsSendingSMS = false;
						mIsQuestionSendSMS = false;
						break;
				}

			}
		};
		// Stays registered on mContext until release() or the next prepareSMS call.
		mContext.registerReceiver(mReceiver, new IntentFilter(SENT));
	}

	public void setPreDescription(String strPreDescription) {
		mstrPreDescription = strPreDescription;
	}

	/**
	 * Same as the full overload with no title and no neutral button.
	 */
	public void showSendSMSQuestion(String message, String waitingMsg, String strPositive, String strNegative, String number, String content, int resultCode) {
		showSendSMSQuestion(message, waitingMsg, strPositive, strNegative, number, content, resultCode, null, null);
	}

	public void showSendSMSQuestion(String message, String waitingMsg, String strPositive, String strNegative, String number, String content, int resultCode,
			String title) {
		showSendSMSQuestion(message, waitingMsg, strPositive, strNegative, number, content, resultCode, title, null);
	}

	/**
	 * Hỏi khách hàng có gửi tin nhắn không.
	 * 
	 * @param waitingMsg
	 *            Nội dung chờ khi đang gửi tin
	 */
	public void showSendSMSQuestion(String message, String waitingMsg, String strPositive, String strNegative, String number, String content, int resultCode,
			String title, String strNeural) {
		if (mIsQuestionSendSMS)
			return;
		if (mIsSendingSMS)
			return;
		// mSentPI is null until prepareSMS has run, so calling this first does nothing.
		if (mSentPI == null || mContext == null || dialogSendSMSClickListener == null)
			return;
		mIsQuestionSendSMS = true;
		mSmsNumber = number;
		sendingNumber = number;
		mSmsMessage = content;
		mRecognizeCode = resultCode;
		mWaitingMsg = waitingMsg;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setPositiveButton(strPositive, dialogSendSMSClickListener);
		builder.setNegativeButton(strNegative, dialogSendSMSClickListener);
		// The neutral button appears only when a label is given and hideOtherButton has not been
		// called.
		if (strNeural != null && mblnShowOtherButton)
			builder.setNeutralButton(strNeural, dialogSendSMSClickListener);
		if (title != null)
			builder.setTitle(title);
		builder.setCancelable(false);
		alertBox = builder.create();
		alertBox.show();

		// getButton returns the button only after show(). Putting a View listener on it replaces
		// the dialog's own handler, so the dialog no longer closes by itself and dismissal follows
		// mblnDimissDialogOnSend.
		final Button okButton = alertBox.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mblnDimissDialogOnSend)
					alertBox.dismiss();

				if (mIsSendingSMS)
					return;
				mIsSendingSMS = true;

				// With SMS permission the text goes out through SmsManager and mSentPI reports
				// back. Otherwise the messaging app is opened, with no sent broadcast attached.
				if (mLoadParam.hasSMS()) {
						
					initProgressDialog();
					mProgressDialog.show();
					SmsManager sms = SmsManager.getDefault();
					sms.sendTextMessage(mSmsNumber, null, mSmsMessage, mSentPI, null);
				} else if (mLoadParam.canSendSMSWithoutPermission()) {
					Intent smsIntent = new Intent("android.intent.action.SENDTO");
					smsIntent.addCategory("android.intent.category.DEFAULT");
					smsIntent.setType("vnd.android-dir/mms-sms");
					smsIntent.setData(Uri.parse("sms:" + mSmsNumber));
					smsIntent.putExtra("sms_body", mSmsMessage);
					// NEW_TASK is required when mContext is not an Activity.
					smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(smsIntent);
					alertBox.dismiss();
				}
			}
		});
	}

	/**
	 * Hiển thị danh sách lựa chọn, sau đó hỏi khách hàng có gửi tin tới số tương ứng không.
	 */
	public void showSendSMSListQuestion(CharSequence[] smsList,final  String[] confirmMsg,  String waitingMsg, String strPositive, String strNegative, String[] numberList,
			String content, int resultCode, String title, String strNeural) {
		// Two-step flow: tapping list item i opens a confirmation showing confirmMsg[i], and its
		// positive button sends to numberList[i]. For example, choosing item 1 sends content to
		// numberList[1]. So smsList, confirmMsg and numberList must line up by index.
		if (mIsQuestionSendSMS)
			return;
		if (mIsSendingSMS)
			return;
		if (mSentPI == null || mContext == null || dialogSendSMSClickListener == null)
			return;
		mIsQuestionSendSMS = true;
		mSmsNumberList = numberList;
		mSmsMessage = content;
		mRecognizeCode = resultCode;
		mWaitingMsg = waitingMsg;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(smsList, new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, final int index) {
				AlertDialog.Builder confirm = new  AlertDialog.Builder(mContext);
				confirm.setMessage(confirmMsg[index]);
				confirm.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mblnDimissDialogOnSend)
							alertBox.dismiss();

						if (mIsSendingSMS)
							return;
						mIsSendingSMS = true;

						initProgressDialog();
						mProgressDialog.show();
						SmsManager sms = SmsManager.getDefault();
						sms.sendTextMessage(mSmsNumberList[index], null, mSmsMessage, mSentPI, null);
						// This is set before the receiver can run, because both handlers run on
						// the main thread.
						sendingNumber = mSmsNumberList[index];
						
					}
				});
				// Shown only when strNeural is non-null, yet labelled with strNegative; it shows
				// the list dialog again so another entry can be picked.
				if (strNeural != null)
					confirm.setNeutralButton(strNegative, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertBox.show();
							
						}
					});
				confirm.setCancelable(false);
				confirm.show(); 
					
			}
		});
		// Negative and neutral go through the shared listener, which clears the question flag and
		// reports deny or neutral.
		builder.setNegativeButton(strNegative, dialogSendSMSClickListener);
		if (strNeural != null && mblnShowOtherButton)
			builder.setNeutralButton(strNeural, dialogSendSMSClickListener);
		if (title != null)
			builder.setTitle(title);
		
		builder.setCancelable(false);
		alertBox = builder.create();
		
		alertBox.show(); 
		
	}

	/**
	 * Shared by both question dialogs; the positive case does nothing here because sending is
	 * handled by dedicated listeners.
	 */
	private DialogInterface.OnClickListener dialogSendSMSClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case AlertDialog.BUTTON_NEUTRAL:
					mIsQuestionSendSMS = false;
					if (mSmsEvent != null)
						mSmsEvent.onSendSMSNeural(mRecognizeCode);
					break;
				case AlertDialog.BUTTON_POSITIVE:
					// Nút đồng ý được xử lý bởi listener riêng.
					break;
				case AlertDialog.BUTTON_NEGATIVE:
					mIsQuestionSendSMS = false;
					if (mSmsEvent != null)
						mSmsEvent.onSendSMSDeny(mRecognizeCode);
					break;
			}

		}
	};

	/**
	 * Decides, in the single-number question, whether to send directly or hand off to the
	 * messaging app.
	 */
	private CalridorLoadParam mLoadParam;
	/**
	 * Latest question dialog; the success branch of the receiver dismisses it if still showing.
	 */
	private AlertDialog alertBox;

	private boolean mblnShowOtherButton = true;
	
	/**
	 * Sends right away without a question, but still needs prepareSMS for mSentPI. A call while a
	 * send is pending stores the number and text but sends nothing.
	 */
	public void sendSMS(String strNumber, String strMsg) {
		mSmsNumber = strNumber;
		mSmsMessage = strMsg;
		if (mblnDimissDialogOnSend && alertBox != null)
			alertBox.dismiss();

		if (mIsSendingSMS)
			return;
		mIsSendingSMS = true;
		initProgressDialog();
		mProgressDialog.show();
		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mSmsNumber, null, mSmsMessage, mSentPI, null);
	}

	/**
	 * mSentPI is left in place, so prepareSMS must run again only if the receiver is needed after
	 * this.
	 */
	public void release() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * Affects only dialogs built after the call; a dialog already on screen keeps its buttons.
	 */
	public void hideOtherButton() {
		mblnShowOtherButton = false;
	}

	public void showOtherButton() {
		mblnShowOtherButton = true;
	}
}
