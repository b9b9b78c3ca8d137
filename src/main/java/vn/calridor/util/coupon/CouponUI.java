/*
 * Shows a dialog where the user types a six-character letters-and-digits coupon code and reports
 * the outcome to an ICouponListener. createCouponDialog must run before showCouponDialog, because
 * it inflates the layout, finds the views and builds the dialog that showCouponDialog uses. On the
 * positive button the code is checked by validSystax and then sent through a CouponClient that is
 * created on first use, with this object as its listener. Results return through onCouponSuccess
 * and onCouponFailure. Static counters shared by all instances block new submissions for 30
 * minutes after three rejected codes.
 */
package vn.calridor.util.coupon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import vn.calridor.util.network.NetworkUtil;

public class CouponUI implements DialogInterface.OnClickListener, ICouponListener {
	/**
	 * These labels and texts are defaults that setString replaces. createCouponDialog reads them
	 * when it builds the dialog, so later changes only affect a rebuilt dialog; mstrWaiting is
	 * read when the CouponClient is first created.
	 */
	private String mCouponButton = "Nạp thẻ";
	private String mCancelButton = "Không";
	private String mOtherButton = "Khác";
	private boolean mblnShowOtherButton = true;
	private String mTitle = "Nạp thẻ qplay";
	private String mstrDescription = "Vui lòng nhập mã số thẻ qplay";
	private String mstrWaiting = "Vui lòng đợi...";

	private EditText txtCode;
	private TextView tvDescription;
	private Context mContext;
	private ICouponListener mEvent;
	private String mstrProductID;

	/**
	 * Shared by every instance in the process: the number of rejected codes since the last reset,
	 * and the time in ms of the last rejection or reset. validSystax blocks submission while the
	 * count is 3 or more and less than 30 minutes have passed.
	 */
	private static int sintWrongTimes = 0;
	private static long sintLastWrongTimes = 0;
	private static final long MILISECONDS_30_MINS = 30 * 60 * 1000;

	private CouponClient couponClient;
	private AlertDialog mainAlertDialog;
	private int mMainLayoutID;
	private ViewGroup mViewGroup;
	private int mDescriptionViewID;
	private String mstrPreDescription = "";
	private int mCodeViewID;

	/**
	 * 
	 * @param context
	 * @param strProductID
	 * @param mainLayoutID
	 * @param viewGroup
	 */
	public CouponUI(Context context, String strProductID, int mainLayoutID,
			ViewGroup viewGroup) {
		this.mMainLayoutID = mainLayoutID;
		mContext = context;
		mViewGroup = viewGroup;
		this.mstrProductID = strProductID;
	}// end method

	/**
	 * 
	 * @param context
	 * @param mainLayoutID
	 * @param viewGroup
	 */
	public CouponUI(Context context, int mainLayoutID, ViewGroup viewGroup) {
		// Leaves the product id null, so unless setProductID is called first, null is what
		// doSubmit passes to CouponClient with the code.
		this(context, null, mainLayoutID, viewGroup);
	}// end method

	/**
	 * 
	 * @param strProductID
	 */
	public void setProductID(String strProductID) {
		this.mstrProductID = strProductID;

	}// end method

	/**
	 * 
	 * @param codeViewID
	 * @param descriptionViewID
	 */
	public void setViewID(int codeViewID, int descriptionViewID) {
		// createCouponDialog looks these ids up in the inflated layout, so set them before that
		// call. The code view must be an EditText and the description view a TextView, or the
		// casts there fail.
		this.mCodeViewID = codeViewID;
		this.mDescriptionViewID = descriptionViewID;
	}// end method

	/**
	 * 
	 * @param title
	 * @param strDescription
	 * @param couponButton
	 * @param cancelButton
	 * @param otherButton
	 * @param strWaiting
	 */
	public void setString(String title, String strDescription,
			String couponButton, String cancelButton, String otherButton,
			String strWaiting) {
		this.mCouponButton = couponButton;
		this.mCancelButton = cancelButton;
		this.mOtherButton = otherButton;
		this.mTitle = title;
		this.mstrDescription = strDescription;
		this.mstrWaiting = strWaiting;
	}// end method

	/**
	 * 
	 * @param strDescription
	 */
	public void setDescription(String strDescription) {
		this.mstrDescription = strDescription;
	}// end method

	/**
	 * 
	 * @param strPreDescription
	 */
	public void setPreDescription(String strPreDescription) {
		// The prefix is joined to the description only in createCouponDialog; showCouponDialog
		// replaces the text with its own argument and does not add the prefix.
		this.mstrPreDescription = strPreDescription;
	}// end method

	/**
	 * Builds the dialog but does not show it, and it must run before showCouponDialog. All three
	 * buttons send their default clicks to this object's onClick.
	 */
	public void createCouponDialog() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null viewGroup, inflate attaches the layout to that group and returns the
		// group itself, so the view lookups below search the whole group.
		View layout = inflater.inflate(mMainLayoutID, mViewGroup);

		tvDescription = (TextView) layout
				.findViewById(this.mDescriptionViewID);
		txtCode = (EditText) layout.findViewById(this.mCodeViewID);
		txtCode.setHint("Nhập mã số thẻ qplay.");
		tvDescription.setText(mstrPreDescription + mstrDescription);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		builder.setTitle(this.mTitle);
		builder.setPositiveButton(this.mCouponButton, this);
		builder.setNegativeButton(this.mCancelButton, this);
		builder.setNeutralButton(this.mOtherButton, this);

		mainAlertDialog = builder.create();

	}// end method

	/**
	 * 
	 * @param event
	 */
	public void showCouponDialog(ICouponListener event, String strDescription) {
		// Stores the listener that gets results and button clicks, then shows the dialog with
		// strDescription as its entire text.
		this.mEvent = event;
		tvDescription.setText(strDescription);
		mainAlertDialog.show();

		// Hook and override the positive button.
		Button okButton = mainAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!validSystax()) {
					return;
				}// end if

				// The client is made on the first valid submission and reused after that. This
				// object is its listener, so results arrive in onCouponSuccess and
				// onCouponFailure.
				if (couponClient == null) {
					couponClient = new CouponClient(mContext, CouponUI.this,
							mstrWaiting);
				}// end if

				String strCouponCode = txtCode.getText().toString().trim();
				couponClient.doCouponShowLoading(mstrProductID, strCouponCode);
			}
		});

		// Neutral button
		Button otherbutton = mainAlertDialog
				.getButton(AlertDialog.BUTTON_NEUTRAL);
		// getButton gives null when the dialog has no neutral button. Visibility follows whichever
		// of hideOtherButton or showOtherButton was called last before this method.
		if (otherbutton != null) {
			otherbutton.setVisibility(mblnShowOtherButton ? View.VISIBLE
					: View.GONE);
		}// end if

	}// end method

	/**
	 * The positive case does nothing because the listener set in showCouponDialog handles that
	 * button. Negative and neutral clicks also close the dialog and are forwarded with a client
	 * that is null if no code was ever submitted.
	 */
	public void onClick(DialogInterface arg0, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			if (this.mEvent != null) {
				this.mEvent.onCouponDeny(this.couponClient, 0, 1, null);
			}// end if

			break;

		case DialogInterface.BUTTON_NEUTRAL:
			if (this.mEvent != null) {
				this.mEvent.onCouponNeural(this.couponClient, 0, 1, null);
			}// end if

			break;
		}
	}// end method

	@Override
	public void onCouponSuccess(CouponClient client, int depositType,
			int otherCode, String strMessage) {
		// A success resets the shared rejection count, so a later lockout needs three new
		// rejections. The method then closes the entry dialog and either shows a built-in message
		// or hands the result to the listener.
		CouponUI.sintWrongTimes = 0;
		CouponUI.sintLastWrongTimes = System.currentTimeMillis();

		// hide
		mainAlertDialog.dismiss();
		if (this.mEvent == null) {
			// show popup
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage("Nạp thẻ thành công");
			builder.setNegativeButton("Đóng", null);
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		} else {
			this.mEvent.onCouponSuccess(client, depositType, otherCode,
					strMessage);
		}// end if
	}// end method

	@Override
	public void onCouponFailure(CouponClient client, int depositType,
			int otherCode, String strMessage) {

		// The entry dialog stays open, so the user can retry after closing this box. Only the
		// not-exists and already-used codes count toward the lockout; network, server and unknown
		// errors do not. A code that matches no case leaves the message unset.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		switch (otherCode) {

		case CouponClient.CODE_ERROR_UNKNOW:
			alertbox.setMessage(strMessage);
			break;

		case CouponClient.CODE_ERROR_SERVER_UNKNOW:
			alertbox.setMessage("Lỗi server, mời bạn quay lại sau!");
			break;

		case CouponClient.CODE_ERROR_NETWORK_CONNECTION:
			alertbox.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
			break;

		case CouponClient.CODE_ERROR_NOT_EXISTS_CODE:
			alertbox.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");

			CouponUI.sintWrongTimes++;
			CouponUI.sintLastWrongTimes = System.currentTimeMillis();
			break;

		case CouponClient.CODE_ERROR_ALREADY_USED:
			alertbox.setMessage("Thẻ đã được sử dụng!");

			CouponUI.sintWrongTimes++;
			CouponUI.sintLastWrongTimes = System.currentTimeMillis();
			break;
		}

		alertbox.setNegativeButton("Đóng", null);
		alertbox.show();
	}// end method

	@Override
	public void onCouponDeny(CouponClient client, int depositType,
			int otherCode, String strMessage) {

	}// end method

	/**
	 * onCouponNeural
	 */
	@Override
	public void onCouponNeural(CouponClient client, int depositType,
			int otherCode, String strMessage) {

	}// end method

	/**
	 * Runs its checks in this order and stops at the first that fails, showing a box with that
	 * check's message: lockout, network, empty text, length, characters. Returns true only when
	 * the code may be sent.
	 */
	public boolean validSystax() {
		String strScratchCode = txtCode.getText().toString().trim();

		AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
		alertbox.setNegativeButton("Đóng", null);

		if (CouponUI.sintWrongTimes >= 3) {
			long intCurrentTimes = System.currentTimeMillis();

			// Example: with 3 rejections and the last one 10 minutes ago, the gap is 600000 ms, so
			// the minutes left are (1800000 - 600000) / 1000 / 60 + 1 = 21. The +1 rounds a part
			// minute up, and the clamps keep the shown value between 1 and 30.
			if (Math.abs(CouponUI.sintLastWrongTimes - intCurrentTimes) < MILISECONDS_30_MINS) {
				long remainTimes = (MILISECONDS_30_MINS - Math.abs(sintLastWrongTimes
						- intCurrentTimes))
						/ 1000 / 60 + 1;

				if (remainTimes > 30) {
					remainTimes = 30;
				}// end if

				if (remainTimes <= 0) {
					remainTimes = 1;
				}// end if

				alertbox.setMessage("Bạn đã nhập sai 3 lần liên tiếp. Mời bạn quay lại sau "
						+ remainTimes + " phút!");
				alertbox.show();
				return false;
			} else {
				// The 30 minutes have passed, so the count restarts and the user gets three new
				// tries.
				CouponUI.sintWrongTimes = 0;
				CouponUI.sintLastWrongTimes = System.currentTimeMillis();
			}// end if
		}// end if

		// check network
		if (NetworkUtil.haveInternet(mContext) == false) {
			alertbox.setMessage("Không tìm thấy kết nối mạng! Bạn hãy bật mạng Internet lên (Wifi/3G/GPRS)!");
			alertbox.show();
			return false;
		}// end if

		if (strScratchCode == null || "".equals(strScratchCode)) {
			alertbox.setMessage("Bạn phải nhập mã số thẻ qplay!");
			alertbox.show();
			return false;
		}// end if

		// The pattern below accepts ASCII letters and digits of any length, so together the two
		// checks allow exactly six such characters. For example, "AB12C3" passes, while "AB-12C"
		// has the right length but fails the pattern.
		if (strScratchCode.length() != 6) {
			alertbox.setMessage("Mã số thẻ qplay phải dài 6 ký tự!");
			alertbox.show();
			return false;
		}// end if

		String strPattern = "^[A-Za-z0-9]*$";
		if (Pattern.matches(strPattern, strScratchCode) == false) {
			alertbox.setMessage("Mã số qplay phải là dạng ký tự hoặc chữ số (0-9, A-Z)!");
			alertbox.show();
			return false;
		}// end if

		return true;
	}// end method

	public CouponClient getCouponClient() {
		return this.couponClient;
	}// end method

	/**
	 * Takes effect on the next showCouponDialog call, which is where the visibility is applied.
	 */
	public void hideOtherButton() {
		this.mblnShowOtherButton = false;
	}// end method

	public void showOtherButton() {
		this.mblnShowOtherButton = true;
	}// end method

}// end class
