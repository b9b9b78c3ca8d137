/*
 * Asks the user to confirm sending one SMS, sends it through SmsManager, and reports the result to
 * an ISmsListener. prepareSMS must run first: it creates the sent PendingIntent and registers the
 * receiver. Without that PendingIntent, showSendSMSQuestion returns without showing anything. The
 * question is shown in the ConfirmDialog when prepareDialog has built one, and otherwise in the
 * AlertDialog from createDialogSendSMSQuestion. Both paths end in sendTextMessage, and the result
 * broadcast releases the progress dialog, clears the two busy flags and calls the listener.
 * release unregisters the receiver and must pair with each prepareSMS.
 */
package vn.calridor.util.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.math.BigInteger;
import java.security.SecureRandom;

import vn.calridor.util.payment.dialogs.ConfirmDialog;
import vn.calridor.util.payment.dialogs.DialogEventListener;
import vn.calridor.util.payment.dialogs.TemplateDialog;

public class SmsCreating implements DialogEventListener {
	private ProgressDialog mProgressDialog;
	private Activity mContext;
	private ISmsListener mSmsEvent;
	private PendingIntent mSentPI;

	/**
	 * Echoed back in listener callbacks so the caller can tell which request answered; set by each
	 * question method.
	 */
	private int mRecognizeCode;
	private String mSmsNumber;
	private String[] mSmsNumberList;
	private String mSmsMessage;
	private String mWaitingMsg;
	/**
	 * When true, the confirm dialog closes as soon as the send starts, before the result arrives.
	 */
	private boolean mblnDimissDialogOnSend = true;

	/**
	 * Key and value put into the sent intent; the receiver ignores any broadcast whose value under
	 * this key differs.
	 */
	private String mExtraCode;
	private String mExtraValue;

	/**
	 * Busy flags: while either is true, showSendSMSQuestion refuses a new question, and a set
	 * mIsSendingSMS also blocks a second send.
	 */
	private boolean mIsQuestionSendSMS = false;
	private boolean mIsSendingSMS = false;

	/**
	 * A fresh random token per prepareSMS is checked by the receiver, so only this instance's
	 * latest PendingIntent counts.
	 */
	private static final String EXTRA_SENT_TOKEN = "SMS_SENT_TOKEN";
	private final SecureRandom mTokenRandom = new SecureRandom();
	private String mSentToken;

	private BroadcastReceiver mReceiver = null;
	private String mstrPreDescription = "";

	private ConfirmDialog confirmDialog;

	/**
	 * Only the AlertDialog path reads this, to decide whether the neutral button is added.
	 */
	private boolean mblnShowOtherButton = true;

	/**
	 * Shared by the AlertDialog's negative and neutral buttons; both clear the question flag and
	 * pass mRecognizeCode to the listener.
	 */
	private DialogInterface.OnClickListener dialogSendSMSClickListener = new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_NEUTRAL:
					mIsQuestionSendSMS = false;
					if (mSmsEvent != null) {
						mSmsEvent.onSendSMSNeural(mRecognizeCode);
					}

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					mIsQuestionSendSMS = false;
					if (mSmsEvent != null) {
						mSmsEvent.onSendSMSDeny(mRecognizeCode);
					}

					break;

				case DialogInterface.BUTTON_POSITIVE:

					// The positive button gets its own listener in createDialogSendSMSQuestion, so
					// nothing happens here.
					break;
			}
		}
	};

	/**
	 * If extraValue is null, the receiver returns before any callback, so no result is ever
	 * reported.
	 */
	public SmsCreating(Activity context, ISmsListener event, String extraCode, String extraValue) {
		mContext = context;
		mSmsEvent = event;
		mExtraCode = extraCode;
		mExtraValue = extraValue;
	}

	/**
	 * Only the first call builds the dialog; later calls with other ids are ignored. Registering
	 * this object routes the dialog's close button to onDialogClose.
	 */
	public void prepareDialog(int layoutId, int closeBtnId, int okBtnId, int cancelBtnId, int titleId, int messageId) {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(mContext);
			confirmDialog.setEventListener(this);
			confirmDialog.prepare(layoutId, closeBtnId, okBtnId, cancelBtnId, titleId, messageId);
		}
	}

	public void setDimissDialogOnSend(boolean pblnDimiss) {
		mblnDimissDialogOnSend = pblnDimiss;
	}

	/**
	 * Any earlier progress dialog is released first, so at most one exists. mWaitingMsg must
	 * already be set by a question method.
	 */
	protected void initProgressDialog() {
		releaseProgressDialog();

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setTitle(null);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(mWaitingMsg);

		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Swallows the first press of the search key; every other key falls through
				// unhandled.
				if ((keyCode == KeyEvent.KEYCODE_SEARCH) && (event.getRepeatCount() == 0)) {
					return true;
				}

				return false;
			}
		});
	}

	public void releaseProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			mProgressDialog = null;
		}
	}

	public boolean isQuestionSendSMS() {
		return mIsQuestionSendSMS;
	}

	public boolean ismIsSendingSMS() {
		return mIsSendingSMS;
	}

	public void setSmsEvent(ISmsListener mSmsEvent) {
		this.mSmsEvent = mSmsEvent;
	}

	public ISmsListener getSmsEvent() {
		return mSmsEvent;
	}

	/**
	 * Must run before showSendSMSQuestion or sendSMS. Calling it again replaces the token,
	 * PendingIntent and receiver, so broadcasts from an older send are dropped.
	 */
	public void prepareSMS() {
		String SENT = "SMS_SENT";

		// 130 random bits in base 32 give a string of up to 26 characters.
		mSentToken = new BigInteger(130, mTokenRandom).toString(32);

		Intent intentSend = new Intent(SENT);
		// Limits the broadcast to this app's own package.
		intentSend.setPackage(mContext.getPackageName());
		intentSend.putExtra(mExtraCode, mExtraValue);
		intentSend.putExtra(EXTRA_SENT_TOKEN, mSentToken);

		if (mSentPI != null)
			mSentPI.cancel();

		mSentPI = PendingIntent.getBroadcast(mContext, 0, intentSend, PendingIntent.FLAG_UPDATE_CURRENT);

		// Unregister the old receiver so at most one listens for the action.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				if (intent.hasExtra(mExtraCode) == false) {
					return;
				}

				String strExtraValue = intent.getStringExtra(mExtraCode);
				if (mExtraValue == null) {
					return;
				}

				if (mExtraValue.equals(strExtraValue) == false) {
					return;
				}

				String strToken = intent.getStringExtra(EXTRA_SENT_TOKEN);
				if (mSentToken == null || mSentToken.equals(strToken) == false) {
					return;
				}

				// For a sent PendingIntent, the system sets this to RESULT_OK or an SmsManager
				// error code.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						if (mProgressDialog != null) {
							releaseProgressDialog();
						}

						if (confirmDialog != null && confirmDialog.isShowing()) {
							confirmDialog.forceDismiss();
						}

						mSmsEvent.onSendSMSSuccess(mRecognizeCode, sendingNumber);
						mIsSendingSMS = false;
						mIsQuestionSendSMS = false;

						break;

					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					// Every non-OK code lands here. The failure callback fires only while a
					// progress dialog exists, but the flags reset in every case.
					default:
						if (mProgressDialog != null) {
							releaseProgressDialog();

							mSmsEvent.onSendSMSFailure(mRecognizeCode);
						}

						if (confirmDialog != null) {
							confirmDialog.forceDismiss();
						}

						mIsSendingSMS = false;
						mIsQuestionSendSMS = false;
						break;
				}
			}
		};

		// Registered on the Activity, so release must run before it is destroyed.
		mContext.registerReceiver(mReceiver, new IntentFilter(SENT));
	}

	public void setPreDescription(String strPreDescription) {
		mstrPreDescription = strPreDescription;
	}

	public void showSendSMSQuestion(String message, String waitingMsg, String strPositive, String strNegative, String stringNumber, String smsDescription, int resultCode) {
		showSendSMSQuestion(message, waitingMsg, strPositive, strNegative, stringNumber, smsDescription, resultCode, null, null);
	}

	public void showSendSMSQuestion(String message, String waitingMsg, String strPositive, String strNegative, String stringNumber, String smsDescription, int resultCode, String title) {
		showSendSMSQuestion(message, waitingMsg, strPositive, strNegative, stringNumber, smsDescription, resultCode, title, null);
	}

	/**
	 * Returns silently while a question or send is in progress, or before prepareSMS has run.
	 */
	public void showSendSMSQuestion(String message, String waitingMsg, String strPositive, String strNegative, String stringNumber, String smsDescription, int resultCode, String title, String strNeural) {
		if (mIsQuestionSendSMS || mIsSendingSMS || mSentPI == null || mContext == null || dialogSendSMSClickListener == null)
			return;

		if (confirmDialog == null) { // no ConfirmDialog prepared (PaymentManagerTakeItAll): the AlertDialog question
			createDialogSendSMSQuestion(message, waitingMsg, strPositive, strNegative, stringNumber, smsDescription, resultCode, title, strNeural).show();
			return;
		}

		mIsQuestionSendSMS = true;

		mSmsNumber = stringNumber;
		sendingNumber = stringNumber;
		mSmsMessage = smsDescription;
		mRecognizeCode = resultCode;
		mWaitingMsg = waitingMsg;

		if (title != null) {
			confirmDialog.setTitle(title);
		}

		confirmDialog.setMessage(message);

		// This button reports through onSendSMSNeural with code 0, not onSendSMSDeny with
		// mRecognizeCode.
		confirmDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsQuestionSendSMS = false;
				confirmDialog.forceDismiss();

				if (mSmsEvent != null) {
					mSmsEvent.onSendSMSNeural(0);
				}
			}
		});

		Button okButton = confirmDialog.getPositiveButton();
		// The dialog closes before the busy check, so a repeated tap during a send only closes it.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mblnDimissDialogOnSend) {
					confirmDialog.forceDismiss();
				}

				if (mIsSendingSMS)
					return;

				mIsSendingSMS = true;

				initProgressDialog();
				mProgressDialog.show();

				SmsManager sms = SmsManager.getDefault();
				// No delivery intent is passed; only the sent result reaches the receiver.
				sms.sendTextMessage(mSmsNumber, null, mSmsMessage, mSentPI, null);
			}
		});

		confirmDialog.show();
	}

	/**
	 * The question as a Dialog for Activity.onCreateDialog (SmsLauncherTime): Yes sends the SMS,
	 * No and the other button answer through dialogSendSMSClickListener.
	 */
	public Dialog createDialogSendSMSQuestion(String message, String waitingMsg, String strPositive, String strNegative, String stringNumber, String smsDescription, int resultCode, String title, String strNeural) {
		mIsQuestionSendSMS = true;

		sendingNumber = stringNumber;
		mRecognizeCode = resultCode;
		mWaitingMsg = waitingMsg;

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// mSmsMessage is assigned below, before create returns, so it holds smsDescription
				// by the time this runs.
				sendSMS(sendingNumber, mSmsMessage);
			}
		});
		builder.setNegativeButton(strNegative, dialogSendSMSClickListener);
		if (strNeural != null && mblnShowOtherButton)
			builder.setNeutralButton(strNeural, dialogSendSMSClickListener);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setCancelable(false);
		mSmsMessage = smsDescription;
		return builder.create();
	}

	/**
	 * Set by both question paths and handed to onSendSMSSuccess.
	 */
	String sendingNumber = null;

	/**
	 * Can be called directly. It still depends on mSentPI from prepareSMS for the broadcast that
	 * clears mIsSendingSMS.
	 */
	public void sendSMS(String strNumber, String strMsg) {
		mSmsNumber = strNumber;
		mSmsMessage = strMsg;
		if (mblnDimissDialogOnSend) {
			if (confirmDialog != null) {
				confirmDialog.forceDismiss();
			}
		}

		if (mIsSendingSMS)
			return;

		mIsSendingSMS = true;

		initProgressDialog();
		mProgressDialog.show();

		SmsManager sms = SmsManager.getDefault();
		sms.sendTextMessage(mSmsNumber, null, mSmsMessage, mSentPI, null);
	}

	/**
	 * Unregisters only the receiver; it leaves mSentPI and any progress dialog as they are.
	 */
	public void release() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * This and showOtherButton affect only dialogs built after the call, and only on the
	 * AlertDialog path.
	 */
	public void hideOtherButton() {
		mblnShowOtherButton = false;
	}

	public void showOtherButton() {
		mblnShowOtherButton = true;
	}

	/**
	 * Closing the ConfirmDialog reports onSendSMSNeural with code 0 and leaves mIsSendingSMS
	 * unchanged.
	 */
	@Override
	public void onDialogClose(TemplateDialog dlg) {
		mIsQuestionSendSMS = false;
		mSmsEvent.onSendSMSNeural(0);
	}
}
