/*
 * Drives a carrier-billing purchase on Android. It asks the user to confirm an amount, checks for
 * a mobile data network, and looks up the phone number through WapChargingAdapter. It then shows a
 * WapChargingDialog or starts a purchase, and reports the outcome to an IWapChargingEvent
 * listener. The flags mIsQuestionWapCharging and mIsRequesting gate each entry point, so a second
 * question or request is ignored while one is open or in flight. The adapter replies through
 * onReceiveSuccess and onReceiveFailure, which act only while mProgressDialog is non-null and
 * which switch on the request type.
 */
package vn.calridor.util.wapcharging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import vn.calridor.util.httpclient.HttpEventListener;
import vn.calridor.util.network.TelephonyUtil;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;
import vn.calridor.util.wapcharging.webview.WapChargingDialog;

public class WapChargingCreating implements HttpEventListener, IWapChargingEvent {
    protected Activity mContext; 
    /**
     * When true, the list dialog alertBox is dismissed as soon as a purchase is sent, from request
     * or from the list confirmation.
     */
    private boolean mblnDimissDialogOnSend = true;
    /**
     * Amounts for the list flow, indexed by the position of the item the user picks, so it must be
     * at least as long as the item descriptions.
     */
    private int[] mValuesList;
    /**
     * Set when a question is set up, and cleared when the user denies or picks the other button,
     * or when a purchase outcome arrives.
     */
    private boolean mIsQuestionWapCharging;
    private IWapChargingEvent mWapChargingEvent;
    private String mstrPreDescription = "";
    private String mExtraCode;
    private String mExtraValue;
    private int mRecognizeCode;
    private String mDescription;
    /**
     * True while an availability check or purchase is in flight; it is cleared only in
     * onReceiveSuccess and onReceiveFailure.
     */
    private boolean mIsRequesting;
    /**
     * Set when a request starts and cleared by releaseProgressDialog; the receive callbacks ignore
     * replies while it is null.
     */
    private ProgressDialog mProgressDialog;
    private boolean mblnShowOtherButton = true;
    /**
     * Amount reported to the listener on purchase success; it starts at DEFAULT_MONEY and is
     * replaced by each single-value question.
     */
    private int mValue;
    private String mWaitingMsg;
    private String mPhoneNumber;
    WapChargingAdapter mAdapter;
    /**
     * Web purchase dialog built by showWapChargingQuestion; it is shown once the phone number
     * lookup succeeds.
     */
    private WapChargingDialog dialog;
    
    /**
     * Number parsed from the lookup reply, kept apart from mPhoneNumber, which the caller passes
     * into the list flow.
     */
    private String mstrPhoneNumber;

    public WapChargingCreating(Activity context, IWapChargingEvent event,
            String extraCode, String extraValue) { 
        mIsQuestionWapCharging = false;
        mIsRequesting = false; 
        mContext = context;
        mWapChargingEvent = event;
        mRecognizeCode = 0;
        mExtraCode = extraCode;
        mExtraValue = extraValue;  
        mValue = WapChargingFields.DEFAULT_MONEY;
        mAdapter = new WapChargingAdapter(this);
    }

    public void setDimissDialogOnSend(boolean pblnDimiss) {
        mblnDimissDialogOnSend = pblnDimiss;
    }
    
    /**
     * Replaces any earlier progress dialog, so only one is referenced at a time. The dialog cannot
     * be cancelled and shows the waiting text stored by the last question.
     */
    protected void initProgressDialog() {
        releaseProgressDialog();

        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setTitle(null);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(mWaitingMsg);
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // swallow the search key
                if (keyCode == KeyEvent.KEYCODE_SEARCH
                        && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }
    
    private AlertDialog alertBox;
    /**
     * Dismisses and drops the progress dialog; once it is null, later adapter replies are ignored
     * by onReceiveSuccess and onReceiveFailure.
     */
    public void releaseProgressDialog() { 
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) { 
                mProgressDialog.dismiss();
            } 
            mProgressDialog = null;
        }
    }

    public boolean isQuestionWapCharging() {
        return mIsQuestionWapCharging;
    }
    
    public boolean ismIsRequesting() {
        return mIsRequesting;
    }

    public void setWapChargingEvent(IWapChargingEvent wapChargingEvent) {
        mWapChargingEvent = wapChargingEvent;
    }

    public IWapChargingEvent getWapChargingEvent() {
        return mWapChargingEvent;
    }

    public void setPreDescription(String strPreDescription) {
        mstrPreDescription = strPreDescription;
    }
    
    /**
     * Overload with no title and no neutral label.
     */
    public void showWapChargingQuestion(String message, String waitingMsg,
            String strPositive, String strNegative, int value, String content,
            int resultCode, String type, int gameValue) {
        showWapChargingQuestion(message, waitingMsg, strPositive, strNegative, 
        		value, content, resultCode, null, null, type, gameValue);
    }
    
    /**
     * Overload with a title but no neutral label.
     */
    public void showWapChargingQuestion(String message, String waitingMsg,
            String strPositive, String strNegative, int value, String content,
            int resultCode, String title, String type, int gameValue) {
        showWapChargingQuestion(message, waitingMsg, strPositive, strNegative, 
        		value, content, resultCode, title, null, type, gameValue);
    }
    
    /**
     * Shared by the question dialogs: the negative and neutral buttons close the question and tell
     * the listener with value 0, and other buttons are not handled here.
     */
    private DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                mIsQuestionWapCharging = false; 
                if (mWapChargingEvent != null) {
                    mWapChargingEvent.onWapChargingDeny(WapChargingCreating.this,
                            0, WapChargingFields.CODE_SUCCESS,
                            null);
                }
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                mIsQuestionWapCharging = false; 
                if (mWapChargingEvent != null) {
                    mWapChargingEvent
                            .onWapChargingNeural(WapChargingCreating.this,
                                    0, WapChargingFields.CODE_SUCCESS,
                                    null);
                }
                break;
            }
        }
    };
    
    public void showWapChargingQuestion(String message, String waitingMsg,
            String strPositive, String strNegative, int value, String content,
            int resultCode, String title, String strNeural, String type, int gameValue) {
        // Returns silently while a question is open or a request runs, so repeated calls cannot
        // stack dialogs.
        if (mIsQuestionWapCharging || mIsRequesting
                || mContext == null || dialogOnClickListener == null)
            return;

        
        mIsQuestionWapCharging = true; 
        mDescription = content;
            
        mRecognizeCode = resultCode;
        mWaitingMsg = waitingMsg;
        mValue = value;
        
        // A fresh adapter is made for each question. It supplies the purchase page address for the
        // dialog, built from the amount, content, message, type and gameValue.
        mAdapter = new WapChargingAdapter(this);
        dialog = new WapChargingDialog(mContext, this, this,
        		mAdapter.getPurchaseUrl(mContext,
        				"AND", 
                        mValue, 
                        mDescription,
                        message,
                        type,
                        gameValue));
        // The dialog is not shown here; it appears only after the number lookup started by this
        // call succeeds.
        checkAvailability();   
    }
    
    
    public void showWapChargingListQuestion(
    		final CharSequence[] valueDescriptions,
    		final String[] confirmMsg,
    		final String waitingMsg,
    		final String strPositive,
    		final String strNegative,
    		final int[] valuesList,
    		String content,
    		int resultCode,
    		String title,
    		final String strNeural,
    		String phoneNumber 
    			) {
    	if (mIsQuestionWapCharging || mIsRequesting
    			|| mContext == null || dialogOnClickListener == null)
    		return;
    	
    	// Same gating as the single-value question; the arrays are captured for the item callbacks
    	// below.
    	mIsQuestionWapCharging = true; 
    	mValuesList = valuesList;
    	mDescription = content;
    	mRecognizeCode = resultCode;
    	mWaitingMsg = waitingMsg;
		mPhoneNumber = phoneNumber;
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	// Picking item i opens a confirmation holding confirmMsg[i], so confirmMsg needs an entry
    	// for every description.
    	builder.setItems(valueDescriptions, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(android.content.DialogInterface dialogInterface, final int i) {
				
				android.app.AlertDialog.Builder confirm = new android.app.AlertDialog.Builder(mContext);
				confirm.setMessage(confirmMsg[i]);
				confirm.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							android.content.DialogInterface dialogInterface,
							int which) {
						// The list is dismissed even on a repeated tap; the mIsRequesting check
						// below then drops the second purchase.
						if (mblnDimissDialogOnSend) {
							alertBox.dismiss();
						}
						
						if (mIsRequesting) {
							return;
						}
						mIsRequesting = true; 
						initProgressDialog();
						mProgressDialog.show();
						
						if (mAdapter == null) {
							mAdapter = new WapChargingAdapter(WapChargingCreating.this);
						}
						// Charges the amount at the chosen position with the stored description.
						mAdapter.purchase(mContext,
								"ANDROID", 
								mValuesList[i], 
								mDescription);
					}
				});
				// Added only when a neutral label is given; it is labelled with strNegative and
				// shows the list again.
				if (strNeural != null) {
					confirm.setNeutralButton(strNegative, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								android.content.DialogInterface dialogInterface,
								int which) {
							alertBox.show();
						}
					});
				} 
				confirm.setCancelable(false);
				confirm.show();
			}
		});
    	
        builder.setNegativeButton(strNegative, dialogOnClickListener);
        // The list's own neutral button also requires that hideOtherButton was not called since
        // the last showOtherButton.
        if (strNeural != null && mblnShowOtherButton)
            builder.setNeutralButton(strNeural, dialogOnClickListener);
        if (title != null) {
            builder.setTitle(title);
        } 
        builder.setCancelable(false);
        // Kept in alertBox so the confirmation and request can dismiss or reshow it; this method
        // does not show it.
        alertBox=builder.create();  
        checkAvailability();
        
    } 

    /**
     * Starts a purchase of money directly, with no question. The description is stored even when
     * the call is then dropped because a request is already in flight.
     */
    public void request(int money, String strMsg) { 
        mDescription = strMsg; 
        if (mblnDimissDialogOnSend && alertBox != null) {
            alertBox.dismiss();
        } 
        if (mIsRequesting) {
            return;
        }
        mIsRequesting = true; 
        initProgressDialog();
        mProgressDialog.show();
        
        if (mAdapter == null) {
            mAdapter = new WapChargingAdapter(this);
        }
        mAdapter.purchase(mContext,
                "ANDROID", 
                money, 
                mDescription);
    }
    
    public void hideOtherButton() {
        mblnShowOtherButton = false;
    }
    
    public void showOtherButton() {
        mblnShowOtherButton = true;
    }
    
    /**
     * Marks a request as running before the network check. With mobile data, the lookup is posted
     * to the handler; without it, the listener receives onStartWapChargingFailure with value 0.
     */
    private void checkAvailability() { 
        if (mIsRequesting)
            return;   
        mIsRequesting = true; 
        if (TelephonyUtil.haveMobileNetwork(mContext)) {
            checkWapChargingAvailableHandler.sendEmptyMessage(0);
        } else {
            mWapChargingEvent.onStartWapChargingFailure(
                    WapChargingCreating.this, 0,
                    WapChargingFields.CODE_SUCCESS, null);
        }
    }

    /**
     * A Handler built with no looper argument binds to the thread that creates this object. The
     * progress dialog and lookup therefore run on that looper after the current call returns.
     */
    private Handler checkWapChargingAvailableHandler = new Handler() {
        public void handleMessage(Message msg) {
            initProgressDialog();
            mProgressDialog.show();
            if (mAdapter == null) {
                mAdapter = new WapChargingAdapter(
                        WapChargingCreating.this);
            }
            mAdapter.getNumber(mContext);
        }
    };

    @Override
    public void onReceiveSuccess(int type, int resultCode, String resultString) {
        // Replies are processed only if a progress dialog was still up; otherwise only the request
        // flag is reset.
        mIsRequesting = false; 
        if (mProgressDialog != null) {
            releaseProgressDialog(); 
            mIsRequesting = false;
            switch (type) {
            
            case WapChargingFields.TYPE_GET_NUMBER:
                if (dialog != null && !dialog.isShown()) {
                	dialog.show();
                }
                // The reply is split on "|" and the second field is kept as the phone number. For
                // example, "ok|123" stores "123", while a reply with no "|" stores nothing.
                if (resultString != null) {
                	String[] split = resultString.split("\\|");
                	if (split.length > 1) {
                    	mstrPhoneNumber = split[1];
                        CalridorQplayLoginPreferenceManager prepference = CalridorQplayLoginPreferenceManager.getCalridorPreference(mContext);
                		prepference.saveValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_PHONE_NUMBER, mstrPhoneNumber);
                	}
                }
                 
               	break;
            case WapChargingFields.TYPE_PURCHASE:
                mIsQuestionWapCharging = false;   
                if (dialog != null && dialog.isShown()) {
                	dialog.finish();
                }
                // Reports mValue, the amount of the last single-value question, not the money
                // passed to request or picked from a list.
                mWapChargingEvent.onWapChargingSuccess(WapChargingCreating.this, mValue, WapChargingFields.CODE_SUCCESS, resultString);
                break;
            } 
        }
    }

    @Override
    public void onReceiveFailure(int type, int resultCode, String resultString) {
        mIsRequesting = false;
        if (mProgressDialog != null) {
            releaseProgressDialog(); 
            // A failed lookup means charging could not start. Any other failed type ends the
            // question and passes the reply text on.
            switch (type) {
            case WapChargingFields.TYPE_GET_NUMBER:
                mWapChargingEvent.onStartWapChargingFailure(this, 0,
                        WapChargingFields.CODE_SUCCESS,
                        null);
                break;
            default:
                mIsQuestionWapCharging = false;
                mWapChargingEvent.onWapChargingFailure(this, 0,
                        WapChargingFields.CODE_SUCCESS,
                        resultString);
                break;
            }
        }
    }

    /**
     * Does nothing, unlike the callbacks below, which forward to the outer listener.
     */
    @Override
    public void onStartWapChargingFailure(WapChargingCreating client,
            int value, int resultCode, String resultString) {

    }

    /**
     * Each callback from here down closes the question and relays to mWapChargingEvent, if set,
     * naming this object as client.
     */
    @Override
    public void onWapChargingSuccess(WapChargingCreating client,
            int value, int resultCode, String resultString) {
    	mIsQuestionWapCharging = false;  
        if (mWapChargingEvent != null) {
            mWapChargingEvent.onWapChargingSuccess(WapChargingCreating.this, value, resultCode, resultString);
        }
        
    }

    @Override
    public void onWapChargingFailure(WapChargingCreating client,
            int value, int resultCode, String resultString) {
    	mIsQuestionWapCharging = false;  
        if (mWapChargingEvent != null) {
            mWapChargingEvent.onWapChargingFailure(WapChargingCreating.this, value, resultCode, resultString);
        } 
    }

    @Override
    public void onWapChargingNeural(
            WapChargingCreating client, int value, int resultCode,
            String resultString) {
    	mIsQuestionWapCharging = false;  
        if (mWapChargingEvent != null) {
            mWapChargingEvent.onWapChargingNeural(WapChargingCreating.this, value, resultCode, resultString);
        } 
    }

    @Override
    public void onWapChargingDeny(
            WapChargingCreating client, int value, int resultCode,
            String resultString) {
    	mIsQuestionWapCharging = false;  
        if (mWapChargingEvent != null) {
            mWapChargingEvent.onWapChargingDeny(WapChargingCreating.this, value, resultCode, resultString);
        } 
    }
}
