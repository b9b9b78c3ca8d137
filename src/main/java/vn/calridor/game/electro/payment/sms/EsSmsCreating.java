/*
 * Runs a user-confirmed SMS send and reports the outcome through an ISmsListener. prepareDialog
 * builds the ConfirmDialog and prepareSMS builds the sent-status PendingIntent and registers a
 * receiver. showSendSMSQuestion needs the dialog, and an SmsManager send needs the PendingIntent.
 * showSendSMSQuestion stores the number, text and recognize code; its OK button either sends
 * through SmsManager behind a progress dialog or hands the text to the messaging app. The receiver
 * matches the sent broadcast by extra key, extra value and a random token, then closes the dialogs
 * and reports success or failure. The flags mIsQuestionSendSMS and mIsSendingSMS block a second
 * question or send while one is open.
 */
package vn.calridor.game.electro.payment.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.math.BigInteger;
import java.security.SecureRandom;

import vn.calridor.util.core;
import vn.calridor.util.payment.dialogs.ConfirmDialog;
import vn.calridor.util.payment.dialogs.DialogEventListener;
import vn.calridor.util.payment.dialogs.TemplateDialog;
import vn.calridor.util.sms.ISmsListener;

public class EsSmsCreating implements DialogEventListener {
    /**
     * Text for the progress dialog, set by showSendSMSQuestion and read by initProgressDialog.
     */
    private String mWaitingMsg;
    private ISmsListener mSmsEvent;
    private ProgressDialog mProgressDialog;
    private ConfirmDialog confirmDialog;
    /**
     * True from the moment the question is shown until it is answered, dismissed or the send
     * result arrives.
     */
    private boolean mIsQuestionSendSMS = false;
    /**
     * True while a send is running; it blocks double taps on OK and repeated sendSMS calls.
     */
    private boolean mIsSendingSMS = false;
    private Activity mContext;
    private String mExtraCode;
    private String mExtraValue;
    private PendingIntent mSentPI;
    /**
     * A single static generator shared by all instances for the sent tokens.
     */
    private static final SecureRandom sSentTokenRandom = new SecureRandom();
    /**
     * Replaced on every prepareSMS call, so the receiver ignores sent results that carry an older
     * token.
     */
    private String mSentToken;
    /**
     * Passed back to every listener callback so the caller can tell which request the result
     * belongs to.
     */
    private int mRecognizeCode = 0;
    private BroadcastReceiver mReceiver = null;
    private String mSmsNumber;
    private String mSmsMessage;
    /**
     * When true, the OK button and sendSMS close the confirm dialog before sending.
     */
    private boolean mblnDimissDialogOnSend = true;
    private boolean mblnShowOtherButton = true;
    private String mstrPreDescription = "";
    private String[] mSmsNumberList;
    /**
     * Number reported to onSendSMSSuccess; sendSMS does not change it, so a direct send still
     * reports the number from the last question.
     */
    String sendingNumber = null;
    public EsSmsCreating(
            Activity context,
            ISmsListener event,
            String extraCode,
            String extraValue) {
        mContext = context;
        mSmsEvent = event;
        mExtraCode = extraCode;
        mExtraValue = extraValue;
    }

    /**
     * The dialog is built only once, so later calls with other layout ids keep the first layout.
     * This must run before showSendSMSQuestion, which uses confirmDialog without a null check.
     */
    public void prepareDialog(int layoutId, int closeBtnId, int okBtnId, int cancelBtnId, int titleId, int messageId) {
        if( confirmDialog == null ) {
            confirmDialog = new ConfirmDialog(mContext);
            confirmDialog.setEventListener(this);
            confirmDialog.prepare(layoutId, closeBtnId, okBtnId, cancelBtnId, titleId, messageId);

        }
    }

    public void setDimissDialogOnSend(boolean pblnDimiss) {
        mblnDimissDialogOnSend = pblnDimiss;
    }

    // dialog send sms
    private DialogInterface.OnClickListener dialogSendSMSClickListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    // Negative and neutral clear the question flag and notify the listener with
                    // the current recognize code.
                    switch( which ) {
                        case DialogInterface.BUTTON_POSITIVE: {

                        }
                        break;
                        case DialogInterface.BUTTON_NEGATIVE: {
                            mIsQuestionSendSMS = false;
                            if( mSmsEvent != null ) {
                                mSmsEvent.onSendSMSDeny( mRecognizeCode  );
                            }
                        }
                        break;
                        case DialogInterface.BUTTON_NEUTRAL: {
                            mIsQuestionSendSMS = false;
                            if( mSmsEvent != null ) {
                                mSmsEvent.onSendSMSNeural( mRecognizeCode );
                            }
                        }
                        break;
                    }
                }
            };

    protected void initProgressDialog() {
        // Any earlier dialog is dismissed first, so at most one progress dialog exists at a time.
        releaseProgressDialog();
        mProgressDialog = new ProgressDialog(mContext);
        // Not cancelable, so the user cannot close it; the sent receiver closes it when the result
        // arrives.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(null);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage( mWaitingMsg );

        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes the first Search key press so it cannot act behind the
                // dialog; key repeats and other keys pass through.
                if(keyCode == KeyEvent.KEYCODE_SEARCH
                        && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
    }

    public void releaseProgressDialog() {
        if( mProgressDialog != null ) {
            if( mProgressDialog.isShowing() ) {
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

    public EsSmsCreating setSmsEvent( ISmsListener smsEvent ) {
        this.mSmsEvent = smsEvent;
        return this;
    }

    public EsSmsCreating setContext( Activity context ) {
        this.mContext = context;
        return this;
    }

    public EsSmsCreating setExtraCode( String extraCode ) {
        this.mExtraCode = extraCode;
        return this;
    }

    public EsSmsCreating setExtraValue( String extraValue ) {
        this.mExtraValue = extraValue;
        return this;
    }

    public ISmsListener getSmsEvent() {
        return mSmsEvent;
    }

    /**
     * Does nothing when SMS is unavailable, which leaves any earlier PendingIntent and receiver in
     * place. Call it before a send so the result can be matched.
     */
    public void prepareSMS() {
        if(core.param.hasSMS()) {
            final String SENT = "SMS_SENT";
            final String SENT_TOKEN = "SMS_SENT_TOKEN";
            // 130 random bits written in base 32 give at most 26 characters, because each digit
            // carries 5 bits.
            mSentToken = new BigInteger(130, sSentTokenRandom).toString(32);
            Intent intentSend = new Intent(SENT);
            // An explicit package keeps the sent broadcast inside this app.
            intentSend.setPackage(mContext.getPackageName());
            intentSend.putExtra(mExtraCode, mExtraValue);
            intentSend.putExtra(SENT_TOKEN, mSentToken);
            // The old PendingIntent is cancelled; the new one uses request code 0 and
            // FLAG_UPDATE_CURRENT, so it carries the current extras and token.
            if( mSentPI != null ) {
                mSentPI.cancel();
            }
            mSentPI = PendingIntent.getBroadcast(mContext, 0, intentSend,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // The old receiver is unregistered so repeated calls never leave two receivers
            // reacting to the same broadcast.
            if( mReceiver != null ) {
                mContext.unregisterReceiver( mReceiver );
                mReceiver = null;
            }
            mReceiver = new BroadcastReceiver(){

                @Override
                public void onReceive(Context arg0, Intent arg1) {
                    // A broadcast is accepted only if it has the extra key, the current token and
                    // the expected extra value, checked in that order.
                    if( !arg1.hasExtra(mExtraCode) ) {
                        return;
                    }
                    String strToken = arg1.getStringExtra(SENT_TOKEN);
                    if( mSentToken == null || !mSentToken.equals( strToken ) ) {
                        return;
                    }
                    String strExtraValue = arg1.getStringExtra(mExtraCode);
                    if( mExtraValue == null ) {
                        return;
                    }
                    if( !mExtraValue.equals( strExtraValue) ) {
                        return;
                    }
                    // The result code is the one SmsManager sets for the sent intent: RESULT_OK
                    // means the message was handed off, and any other code counts as failure.
                    switch (getResultCode())
                    {
                        case Activity.RESULT_OK:
                            if( mProgressDialog != null ) {
                                releaseProgressDialog();
                            }
                            if( confirmDialog != null && confirmDialog.isShowing() ) {
                                confirmDialog.forceDismiss();
                            }
                            // The flags are cleared after this callback, so both still read true
                            // while onSendSMSSuccess runs.
                            mSmsEvent.onSendSMSSuccess( mRecognizeCode, sendingNumber );
                            mIsSendingSMS = false;
                            mIsQuestionSendSMS = false;
                            break;
                        default:
                            if( mProgressDialog != null ) {
                                releaseProgressDialog();
                                // Failure is reported only when a progress dialog exists, which is
                                // the case for sends started through SmsManager in this class.
                                mSmsEvent.onSendSMSFailure( mRecognizeCode );
                            }
                            if( confirmDialog != null ) {
                                confirmDialog.forceDismiss();
                            }
                            mIsSendingSMS = false;
                            mIsQuestionSendSMS = false;
                            break;
                    }
                }

            };
            mContext.registerReceiver(mReceiver, new IntentFilter(
                    SENT));
        }
    }

    public void setPreDescription( String strPreDescription) {
        mstrPreDescription = strPreDescription;
    }

    /**
     * The shorter overloads pass null for the title and the neutral text and keep everything else.
     */
    public void showSendSMSQuestion(String message, String waitingMsg, String strPositive, String strNegative, String number, String content, int resultCode ) {
        showSendSMSQuestion( message, waitingMsg, strPositive,strNegative, number, content, resultCode, null, null);
    }

    public void showSendSMSQuestion(String message, String waitingMsg, String strPositive, String strNegative, String number, String content, int resultCode, String title ) {
        showSendSMSQuestion( message, waitingMsg, strPositive, strNegative, number, content, resultCode, title, null);
    }

    public void showSendSMSQuestion(String message, String waitingMsg, String strPositive, String strNegative, String number, String content, int resultCode, String title, String strNeural) {
        Log.w("CalridorAndroidCipherLib", "call showSendSMSQuestion:"+ mIsQuestionSendSMS+"|"+mIsSendingSMS+"|"+mContext+"|"+dialogSendSMSClickListener);
        // Returns without any callback if a question is already open, a send is running, there is
        // no context or there is no click listener.
        if( mIsQuestionSendSMS ) {
            return;
        }
        if( mIsSendingSMS ) {
            return;
        }
        if( mContext == null ) {
            return;
        }
        if( dialogSendSMSClickListener == null ) {
            return;
        }
        // Set before the dialog appears, so repeated calls are ignored until this question ends.
        mIsQuestionSendSMS = true;
        mSmsNumber = number;
        sendingNumber = number;
        mSmsMessage = content;
        mRecognizeCode = resultCode;
        mWaitingMsg = waitingMsg;

        // A null title leaves whatever title the dialog already has.
        if( title != null ) {
            confirmDialog.setTitle(title);
        }
        confirmDialog.setMessage( message );
        // The listener is replaced on each call. Tapping it clears the question flag, closes the
        // dialog and reports neutral with a fixed code of 0.
        confirmDialog.getNegativeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsQuestionSendSMS = false;
                confirmDialog.forceDismiss();
                if( mSmsEvent != null ) {
                    mSmsEvent.onSendSMSNeural( 0  );
                }
            }
        });
        Button okButton = confirmDialog.getPositiveButton();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the sending check, so a second tap while a send
                // is running still closes it.
                if( mblnDimissDialogOnSend ) {
                    confirmDialog.forceDismiss();
                }

                if( mIsSendingSMS ) {
                    return;
                }
                mIsSendingSMS = true;
                // With SMS available the message goes through SmsManager and waits for the sent
                // broadcast. Otherwise, if allowed, the messaging app takes over and the flags
                // clear at once because no result comes back. If neither applies, the flags clear
                // and no callback is made.
                if(core.param.hasSMS()) {
                    initProgressDialog();
                    mProgressDialog.show();
                    SmsManager sms = SmsManager.getDefault();
                    // mSentPI comes from prepareSMS, and its broadcast reaches the receiver
                    // registered there.
                    sms.sendTextMessage(mSmsNumber, null, mSmsMessage, mSentPI, null);
                }
                else if( core.param.canSendSMSWithoutPermission() ) {
                    // no SMS permission: hand the message over to the messaging app
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
                    smsIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    smsIntent.setType("vnd.android-dir/mms-sms");
                    // The sms: URI sets the recipient and sms_body prefills the text; the user
                    // sends it from the messaging app.
                    smsIntent.setData(Uri.parse("sms:"+mSmsNumber));
                    smsIntent.putExtra("sms_body", mSmsMessage);
                    mContext.startActivity(smsIntent);
                    confirmDialog.forceDismiss();
                    mIsSendingSMS = false;
                    mIsQuestionSendSMS = false;
                }
                else {
                    mIsSendingSMS = false;
                    mIsQuestionSendSMS = false;
                }

            }
        });
        confirmDialog.show();
    }

    /**
     * Sends without asking. It replaces the number and text but keeps mRecognizeCode and
     * sendingNumber, does not check SMS availability, and uses the mSentPI from prepareSMS.
     */
    public void sendSMS( String strNumber, String strMsg ) {
        mSmsNumber = strNumber;
        mSmsMessage = strMsg;
        if( mblnDimissDialogOnSend && confirmDialog != null ) {
            confirmDialog.forceDismiss();
        }

        if( mIsSendingSMS ) {
            return;
        }
        mIsSendingSMS = true;
        initProgressDialog();
        mProgressDialog.show();
        SmsManager sms = SmsManager.getDefault();
        sms.sendTextMessage(mSmsNumber, null, mSmsMessage, mSentPI, null);
    }

    /**
     * Unregisters the sent receiver from the current mContext; the progress dialog and
     * PendingIntent stay as they are.
     */
    public void release() {
        if( mReceiver != null ) {
            mContext.unregisterReceiver( mReceiver );
            mReceiver = null;
        }
    }

    @Override
    public void onDialogClose(TemplateDialog dialog) {
    }

    public void hideOtherButton() {
        mblnShowOtherButton = false;
    }

    public void showOtherButton() {
        mblnShowOtherButton = true;
    }

}
