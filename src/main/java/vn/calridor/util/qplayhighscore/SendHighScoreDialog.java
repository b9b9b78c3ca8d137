/*
 * Shows the player's formatted score and a price, and offers three buttons to send the score, sign
 * in or out, and cancel. The constructor builds the whole layout in code, and one click listener
 * dispatches on the view ids given to the buttons. The text on screen is always a greeting prefix
 * (mStrUsername) plus a fixed message (mStrMessage). Sign-in and sign-out rebuild only the prefix
 * and set the text again. Sending first checks connectivity and then a readiness check on the
 * user-info object. Cancel and back both report a denial before closing.
 */
package vn.calridor.util.qplayhighscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.qplaylogin.ILoginEvent;
import vn.calridor.util.qplaylogin.QplayLoginRestClient;
import vn.calridor.util.ui.QplayDialog;

public class SendHighScoreDialog extends QplayDialog implements ILoginEvent {
	
	private static final String LABEL_USERNAME = "Xin chào <name>\n";
	private static final String LABEL_SEND = "Gửi điểm";
	private static final String LABEL_SIGNOUT = "Đăng xuất";
	private static final String LABEL_SIGNIN = "Ghi danh";
	private static final String LABEL_CANCEL = "Hủy";
	private static final int ID_SEND = 0;
	private static final int ID_ACCOUNT = 1;
	private static final int ID_CANCEL = 2;

    private TextView mTxtMessage;
	private Button mBtnSend;
	private Button mBtnAccount;
	private Button mBtnCancel;
	private LinearLayout mLayout;
	private String mStrMessage;
	private String mStrUsername;

	private QplayHighScoreUserInfo mHighScoreUserInfo;
	/**
	 * Groups digits in threes using the default locale's separator, e.g. 1234567 becomes
	 * "1,234,567" with a comma separator.
	 */
	NumberFormat formatter = new DecimalFormat("###,###,###"); 
	public SendHighScoreDialog(Activity context, QplayHighScoreUserInfo highScore,String price) {
		super(context);
		mHighScoreUserInfo = highScore;

		GradientDrawable mBackground = new GradientDrawable();
		mBackground.setColor(Color.parseColor("#333333")); 
		mBackground.setCornerRadius(5); 
		mBackground.setStroke(2, Color.parseColor("#dddddd"));
		mMainView.setBackgroundDrawable(mBackground);
		
		mLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams mLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayout.setLayoutParams(mLayoutParam);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mLayout.setPadding(5, 5, 5, 5);
		
		mTxtMessage = new TextView(getActivity());
		mTxtMessage.setPadding(5, 5, 5, 5);
		mTxtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		mTxtMessage.setTextColor(Color.WHITE);
		mLayout.addView(mTxtMessage);
		
		LinearLayout mButtonsLayout = new LinearLayout(getActivity());
		mButtonsLayout.setLayoutParams(mLayoutParam);
		mButtonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// All three buttons share this one params object: zero width with equal weight, so they
		// split the row evenly.
		mLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.10f);
		mBtnSend = new Button(getActivity());
		mBtnSend.setText(LABEL_SEND);
		mBtnSend.setLayoutParams(mLayoutParam);
		// These small ids are only compared inside mOnClickListener to tell the buttons apart.
		mBtnSend.setId(ID_SEND);
		// Field initializers run before the constructor body, so mOnClickListener is already set
		// here.
		mBtnSend.setOnClickListener(mOnClickListener);
		mButtonsLayout.addView(mBtnSend);
		
		mStrUsername = "";
		mBtnAccount = new Button(getActivity());
		mBtnAccount.setLayoutParams(mLayoutParam);
		mBtnAccount.setId(ID_ACCOUNT);
		mBtnAccount.setOnClickListener(mOnClickListener);
		mButtonsLayout.addView(mBtnAccount);
		
		mBtnCancel = new Button(getActivity());
		mBtnCancel.setText(LABEL_CANCEL);
		mBtnCancel.setLayoutParams(mLayoutParam);
		mBtnCancel.setId(ID_CANCEL);
		mBtnCancel.setOnClickListener(mOnClickListener);
		mButtonsLayout.addView(mBtnCancel);
		
		mLayout.addView(mButtonsLayout);
		
		setContentView(mLayout);
	
		
		// The greeting and account label are chosen once here; later login or logout changes
		// update them in place.
		if (mHighScoreUserInfo.isLogin()) {
			mStrUsername = LABEL_USERNAME.replace("<name>", mHighScoreUserInfo.getUserName());
			mBtnAccount.setText(LABEL_SIGNOUT);
		} else {
			mBtnAccount.setText(LABEL_SIGNIN);
		}

		// The score arrives as a string and must parse as an int, or parseInt throws
		// NumberFormatException; "1500" shows as "1,500".
		mStrMessage = "Bạn được " + formatter.format(Integer.parseInt(mHighScoreUserInfo.getScore())) + " điểm." 
							+"\nBạn có muốn gửi điểm cao để khoe với cộng đồng Qplay không? "
							+"\nGiá "+ price;
		// mStrMessage is kept separately so the greeting prefix can be swapped without rebuilding
		// the message.
		mTxtMessage.setText(mStrUsername + mStrMessage);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case ID_SEND:
				sendScore();
				break;

			case ID_ACCOUNT:
				accountAction();
				break;

			case ID_CANCEL:
				onBackPressed();
				break;

			default:
				break;
		    }
		}
	};

	private void sendScore() {
		// With no connection the user gets a network message; if the readiness check fails, it
		// returns without any message.
		if (!NetworkUtil.haveInternet(getActivity())) {
			mHighScoreUserInfo.showNetworkMesagess();
			return;
		}

		if (!mHighScoreUserInfo.isOkToSendScore())
			return;

		mHighScoreUserInfo.postVirtualScore();
	}

	/**
	 * A logged-in user confirms sign-out in an alert; otherwise the login view is shown, and
	 * onLoginSuccess refreshes this dialog when it is called.
	 */
	private void accountAction() {
		if (mHighScoreUserInfo.isLogin()) {
			AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
			alertBox.setMessage("Chào " + mHighScoreUserInfo.getUserName() + "\n" + "Bạn có muốn đăng xuất khỏi hệ thống không?");
			alertBox.setPositiveButton("Có", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logs out first, then clears the greeting and button state, and only then
					// reports success.
					mHighScoreUserInfo.doLogout();
					mBtnAccount.setText(LABEL_SIGNIN);
					mStrUsername = "";
					mTxtMessage.setText(mStrUsername + mStrMessage);
					mHighScoreUserInfo.onLogoutSuccess();
				}
			});
			alertBox.setNegativeButton("Không", null);
			alertBox.show();
		} else {
			mHighScoreUserInfo.showLoginView();
		}
	}

	/**
	 * The cancel button also routes here, so closing by either path reports the denial before the
	 * dialog closes.
	 */
	@Override
	public void onBackPressed() {
		mHighScoreUserInfo.onSendScoreDeny();
		super.onBackPressed();
	}

	@Override
	public void onLoginSuccess(QplayLoginRestClient client, String memberID, String strToken, int resultCode, String responeResult , Exception exp) {
		mBtnAccount.setText(LABEL_SIGNOUT);
		mStrUsername = LABEL_USERNAME.replace("<name>", mHighScoreUserInfo.getUserName());
		mTxtMessage.setText(mStrUsername + mStrMessage);
	}

	@Override
	public void onLoginFailure(QplayLoginRestClient client, String memberID, String strToken, int resultCode, String responeResult, Exception exp) {
	}

}
