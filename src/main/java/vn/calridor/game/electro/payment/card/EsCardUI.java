/*
 * Runs a card top-up flow across three kinds of dialog: a card list where the user picks a card
 * type, a card detail dialog that collects a code and serial, and confirm dialogs for errors and
 * results. The detail dialog's positive button validates input locally. It then sends scratch
 * types to EsScratchAdapter and the QPLAY type to CouponClient, and both report back through this
 * object's own listener methods, which either show a message or forward the result to the caller's
 * listeners. Static counters shared by every instance lock input for 30 minutes after three
 * rejected cards. Call setMainViewID, setCardDetailDialogId and prepareConfirmDialog, then
 * createCardListDialog and createCardDetailDialog, before showCardListDialog.
 */
package vn.calridor.game.electro.payment.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Pattern;

import vn.calridor.game.electro.payment.coupon.EsCouponListener;
import vn.calridor.game.electro.payment.scratch.EsScratchAdapter;
import vn.calridor.game.electro.payment.scratch.EsScratchListener;
import vn.calridor.util.core;
import vn.calridor.util.coupon.CouponClient;
import vn.calridor.util.coupon.ICouponListener;
import vn.calridor.util.network.NetworkUtil;
import vn.calridor.util.payment.dialogs.CardDetailDialog;
import vn.calridor.util.payment.dialogs.CardDetailDialog.CardType;
import vn.calridor.util.payment.dialogs.CardListDialog;
import vn.calridor.util.payment.dialogs.ConfirmDialog;
import vn.calridor.util.payment.dialogs.DialogEventListener;
import vn.calridor.util.payment.dialogs.TemplateDialog;
import vn.calridor.util.ui.QplayLoadParam;

public class EsCardUI implements DialogInterface.OnClickListener, EsScratchListener, EsCouponListener, DialogEventListener {
	private Activity						mContext;
	private boolean							mblnShowOtherButton	= true;
	private int mMainLayoutID;
	private String							mstrDescription		= "";
	private String							mstrPreDescription	= "";
	private String							mstrProductDescription = "ANDROID";
	private String							mstrWaiting			= "Vui lòng đợi ...";
	// confirm
	int confirmLayoutId = -1;
	/**
	 * Layout and view ids used by initConfirmDialog for every confirm dialog; they keep their
	 * defaults (layout -1, the rest 0) until prepareConfirmDialog is called.
	 */
	int confirmCloseBtnId, confirmOkBtnId, confirmCancelBtnId, confirmTitleId, confirmMessageId;

	// qplay sms
	private AlertDialog						qplaySmsDialog;

	// remember for valid
	private static int				sintWrongTimes		= 0;
	/**
	 * Static, so the rejection count and the time of the last rejection are shared by all
	 * instances in the process and survive the dialogs being rebuilt; the count rises only on
	 * failure codes 5 and 6 and returns to zero on any success or when a lockout has run out.
	 */
	private static long				sintLastWrongTimes	= 0;
	private static final long		MILISECONDS_30_MINS	= 30 * 60 * 1000;

	// qplay sms
	private TextView tvDescription;
	/**
	 * Filled by createCardDetailDialog from the detail dialog; clearInput, validSystax and the
	 * positive-button handler all read them, so they must be set before showCardListDialog.
	 */
	private EditText								txtCode, txtSeri;

	private Button									mbtnPositive;

	// interface
	private EsScratchListener			mScratchEvent;
	/**
	 * Caller listeners saved by showCardListDialog; when a listener is null, a success is shown in
	 * a local confirm dialog instead of being forwarded.
	 */
	private EsCouponListener			mCouponEvent;
	private String									mstrSmsNumber;
	private boolean									mblnShowSMSInstruction;
	// content

	private EsScratchAdapter			scratchAdapter;
	/**
	 * Like scratchAdapter, built lazily on the first submit of its type and reused for every later
	 * submit.
	 */
	private CouponClient							couponClient;
	private String									mstrProductID;
	private String									mstrQplayContentLevel1;
	// view
	private CardListDialog						cardListDialog;
	private CardDetailDialog						cardDetailDialog;
	// param
	private QplayLoadParam																						mLoadParam;

	private String																									mUsername;

	/**
	 * CONTRUCTOR
	 * **/
	public EsCardUI(Activity context, String strProductDescription) {
		mContext = context;
		mstrProductDescription = strProductDescription;
		// Its hasScratch and hasCoupon answers decide both which card buttons are visible and
		// which click listeners get wired.
		mLoadParam = new QplayLoadParam(context);
	}

	/**
	 * Builds and lays out the list dialog, hides every card button, then shows only the ones the
	 * load param allows; createCardListDialog depends on the dialog created here.
	 */
	public void setMainViewID(int layoutId, int closeBtnId, int vinaBtnId, int mobiBtnId, int viettelBtnId, int qplayBtnId, int titleId, int vinaTextId, int mobiTextId, int viettelTextId, int qplayTextId, int captionId) {
		cardListDialog = new CardListDialog(mContext);
		cardListDialog.prepare(layoutId, closeBtnId, vinaBtnId, mobiBtnId, viettelBtnId, qplayBtnId, titleId, vinaTextId, mobiTextId, viettelTextId, qplayTextId, captionId);
		// hide all
		cardListDialog.hideAll();
		// show from there
		if (mLoadParam.hasScratch()) {			
			// The three scratch types are shown together as a group, while QPLAY is shown on its
			// own flag, so a load param with neither flag leaves the list without card buttons.
			cardListDialog.showVina();
			cardListDialog.showMobi();
			cardListDialog.showViettel();
		}
		if (mLoadParam.hasCoupon()) {
			cardListDialog.showQplay();
		}
	}

	public void setCardDetailDialogId(int layoutId, int closeBtnId, int clearBtnId, int topUpBtnId, int titleId, int codeTextId, int seriTextId, int qplayDesTextId, int messageTextId, int idVinaString, int idMobiString, int idViettelString, int idQplayString) {
		cardDetailDialog = new CardDetailDialog(mContext);
		cardDetailDialog.prepare(layoutId, closeBtnId, clearBtnId, topUpBtnId, titleId, codeTextId, seriTextId, qplayDesTextId, messageTextId, idVinaString, idMobiString, idViettelString, idQplayString);
	}

	/**
	 * Stores the description and the waiting text; mstrWaiting is passed to the CouponClient only
	 * when that client is first built, so a later call does not change an existing client's
	 * waiting text.
	 */
	public void setString(String strTitle, String strDescription, String strScratch, String strCancel, String strOther, String strWaiting, String strProductDescription) {
		mstrDescription	= strDescription;
		mstrWaiting		= strWaiting;
	}

	public void setProductDescription(String strProductDescription) {
		mstrProductDescription = strProductDescription;
	}

	public void setDescription(String strDescription) {
		mstrDescription = strDescription;
	}

	public void setPreDescription(String strPreDescription) {
		mstrPreDescription = strPreDescription;
	}

	/**
	 * Wires the same buttons that setMainViewID made visible; needs setMainViewID to have built
	 * cardListDialog and setCardDetailDialogId for the detail dialog opened on click.
	 */
	public void createCardListDialog() {
		// set event
		cardListDialog.setEventListener(this);

		// init content button
		// scratch line
		if (mLoadParam.hasScratch()) {
			// Each card button closes the list before opening the detail dialog with its card
			// type; that type later chooses the validation rules and the request path in the
			// positive button.
			cardListDialog.setVinaClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cardListDialog.forceDismiss();
					cardDetailDialog.show(CardType.VINA);
				}
			});
			cardListDialog.setMobiClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cardListDialog.forceDismiss();
					cardDetailDialog.show(CardType.MOBI);
				}
			});
			cardListDialog.setViettelClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cardListDialog.forceDismiss();
					cardDetailDialog.show(CardType.VIETTEL);
				}
			});
		}
		if (mLoadParam.hasCoupon()) {
			cardListDialog.setQplayClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cardListDialog.forceDismiss();
					cardDetailDialog.show(CardType.QPLAY);
				}
			});
		}

		// sms
		mstrSmsNumber = core.param.getSMSNumber();
	}

	/**
	 * Caches the detail dialog's views in fields; it must run after setCardDetailDialogId and
	 * before showCardListDialog, because clearInput and the positive-button handler read these
	 * fields.
	 */
	public void createCardDetailDialog() {
		// set event
		cardDetailDialog.setEventListener(this);
		// init auto view dialog
		tvDescription = cardDetailDialog.getDescriptionTextView();
		txtCode = cardDetailDialog.getCodeTextView();
		txtSeri = cardDetailDialog.getSeriTextView();
		// Setting a movement method makes the TextView keep its text as a Spannable, which the
		// cast in showDescription relies on, and lets the ClickableSpan receive taps.
		tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
		mbtnPositive = cardDetailDialog.getPositiveButton();

		// init sms
		mstrQplayContentLevel1 = core.param.getPaymentContentQplayLevel1();
		// Both values feed showDescription and openQplaySms; when the level-one content is null or
		// blank, showDescription leaves the view's existing text in place.
		mstrSmsNumber = core.param.getSMSNumber();
	}

	public void setUserName(String strUserName) {
		mUsername = strUserName;
	}

	public void setProductID(String strProductID) {
		mstrProductID = strProductID;
	}

	/**
	 * Stores the flag, then returns early unless it is true and the level-one content is
	 * non-blank. The HTML is converted with Html.fromHtml, then a click span and a white colour
	 * span are laid over offsets 49 to 61 of the result. Those offsets fall inside the constant
	 * lead sentence, so they do not move with the content or number appended after it.
	 */
	private void showDescription(boolean blnShowSMSInstruction) {
		mblnShowSMSInstruction = blnShowSMSInstruction;

		if (!blnShowSMSInstruction || mstrQplayContentLevel1 == null || mstrQplayContentLevel1.trim().equals(""))
			return;

		final StringBuilder strAppend = new StringBuilder();
		strAppend.append("<font color='#00ffff'>Mua thẻ QPlay nhận ngay từ hộp thư SMS bằng cách NHẤN VÀO ĐÂY, hoặc soạn tin:</font><br/>").append("<font color='#ffffff'>").append(mstrQplayContentLevel1).append("</font>").append(" <font color='#00ffff'>gửi</font> ").append("<font color='#ffffff'>").append(mstrSmsNumber).append("</font>");
		tvDescription.setText(Html.fromHtml(strAppend.toString()));

		// make the link text clickable
		final Spannable spans = (Spannable) tvDescription.getText();
		ClickableSpan clickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openQplaySms();
			}
		};
		// characters 49 to 61 are the "NHẤN VÀO ĐÂY" text
		spans.setSpan(clickSpan, 49, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spans.setSpan(new ForegroundColorSpan(Color.WHITE), 49, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Opens a messaging app addressed to mstrSmsNumber, with the body prefilled as the level-one
	 * content, one space, then the level-two content.
	 */
	private void openQplaySms() {
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.setData(Uri.parse("sms:" + mstrSmsNumber));
		smsIntent.putExtra("sms_body", mstrQplayContentLevel1 + " " + core.param.getPaymentContentLevel2());
		mContext.startActivity(smsIntent);
	}

	/**
	 * Resets the form for a fresh entry: both fields are emptied, the code field is switched to
	 * upper-case text input, the SMS hint is rebuilt and the stored description goes into the
	 * message area.
	 */
	private void clearInput() {
		txtCode.setText("");
		txtSeri.setText("");
		txtCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		showDescription(true);
		
		cardDetailDialog.setMessage(mstrDescription);
	}

	// call one of these 2 functions to show the list of card
	public void showCardListDialog(EsScratchListener scratchEvent, EsCouponListener couponEvent, String strDescription) {
		showCardListDialog(scratchEvent, couponEvent, strDescription, true);
	}

	/**
	 * Saves the caller listeners and the description, shows the list, then clears the form and
	 * replaces the positive button's listener; onDialogClose calls back in here, so each reopen
	 * installs one fresh listener.
	 */
	public void showCardListDialog(EsScratchListener scratchEvent, EsCouponListener couponEvent, String strDescription, boolean blnShowSMSDialog) {
		this.mScratchEvent = scratchEvent;
		this.mCouponEvent = couponEvent;
		mstrDescription = strDescription;
		
		// show here
		cardListDialog.show();

		// clear all value
		clearInput();

		// init positive button
		mbtnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// validate syntax
				if (!validSystax()) {
					// validSystax has already shown the reason in a confirm dialog, so the click
					// simply ends.
					return;
				}

				// request card
				if (!cardDetailDialog.getCardType().equals(CardType.QPLAY)) {
					// Created with this object as its result listener, so responses arrive in
					// onScratchSuccess and onScratchFailure.
					if (scratchAdapter == null) {
						scratchAdapter = new EsScratchAdapter(mContext, EsCardUI.this);
					}

					String strScratchCode = txtCode.getText().toString().trim();
					String strScratchSerial = txtSeri.getText().toString().trim();
					// The issue code starts as VINA and only MOBI and VIETTEL override it, so the
					// VINA type and any other non-QPLAY type are sent as VINA, and VIETTEL is sent
					// as VT.
					String strIssue = "VINA";
					switch (cardDetailDialog.getCardType()) {
					case MOBI:
						strIssue = "MOBI";
						break;
					case VIETTEL:
						strIssue = "VT";
						break;
					default:
						break;
					}
					scratchAdapter.request(strIssue, strScratchCode, strScratchSerial, mUsername, mstrProductDescription);
				} else {
					if (couponClient == null) {
						// Drops the client argument and forwards each of the four coupon results
						// to this object's EsCouponListener methods.
						couponClient = new CouponClient(mContext, new ICouponListener() {
							public void onCouponSuccess(CouponClient client, int value, int resultCode, String resultString) {
								EsCardUI.this.onCouponSuccess(value, resultCode, resultString);
							}
							public void onCouponFailure(CouponClient client, int value, int resultCode, String resultString) {
								EsCardUI.this.onCouponFailure(value, resultCode, resultString);
							}
							public void onCouponDeny(CouponClient client, int value, int resultCode, String resultString) {
								EsCardUI.this.onCouponDeny(value, resultCode, resultString);
							}
							public void onCouponNeural(CouponClient client, int value, int resultCode, String resultString) {
								EsCardUI.this.onCouponNeural(value, resultCode, resultString);
							}
						}, mstrWaiting);
					}
					// For QPLAY only the trimmed code is sent, together with mstrProductID; the
					// serial field plays no part.
					couponClient.doCouponShowLoading(mstrProductID, txtCode.getText().toString().trim());
				}
			}
		});

		// qplay sms
		if (blnShowSMSDialog) {
			showQplaySmsDialog();
		}
	}

	private void showQplaySmsDialog() {
	}

	/**
	 * Neutral and negative buttons of an AlertDialog are reported to the caller as neutral or
	 * deny, with value 0 and result code 1; other buttons are ignored.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int intWhich) {
		// neural
		switch (intWhich) {
		case DialogInterface.BUTTON_NEUTRAL:
			if (mScratchEvent != null) {
				mScratchEvent.onScratchNeural(0, 1, null);
			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			if (mScratchEvent != null) {
				mScratchEvent.onScratchDeny(0, 1, null);
			}
			break;
		}
	}

	@Override
	public void onScratchNeural(int value, int resultCode, String resultString) {

	}

	/**
	 * Maps result codes to messages: 0 shows the server's own text, 2 a server error, 3 a network
	 * error, 5 and 6 a missing or used card. Only 5 and 6 count toward the lockout, and the single
	 * OK button just dismisses the dialog.
	 */
	@Override
	public void onScratchFailure(int value, int resultCode, String resultString) {
		final ConfirmDialog dialog = initConfirmDialog();
		switch (resultCode) {
		case 0:// msg display
			dialog.setMessage(resultString);
			break;
		case 2:
			dialog.setMessage("Lỗi server, mời bạn quay lại sau!");
			break;
		case 3:
			dialog.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
			break;
		case 5:
			dialog.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");
			// remember wrong
			sintWrongTimes++;
			sintLastWrongTimes = System.currentTimeMillis();
			break;
		case 6:
			dialog.setMessage("Thẻ đã được sử dụng!");
			// remember wrong
			sintWrongTimes++;
			sintLastWrongTimes = System.currentTimeMillis();
			break;
		}
		dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getNegativeButton().setVisibility(View.GONE);
		dialog.show();
	}

	/**
	 * An accepted card clears the lockout count, closes the detail dialog and empties both fields,
	 * then either shows a local success message or hands the result unchanged to the caller's
	 * listener.
	 */
	@Override
	public void onScratchSuccess(int value, int resultCode, String resultString) {
		// reset wrong time
		sintWrongTimes = 0;
		sintLastWrongTimes = System.currentTimeMillis();

		// dismiss here
		cardDetailDialog.forceDismiss();

		// clear input
		if (txtCode != null)
			txtCode.setText("");
		if (txtSeri != null)
			txtSeri.setText("");

		// event is null
		if (mScratchEvent == null) {
			// alert success
			final ConfirmDialog dialog = initConfirmDialog();
			dialog.setMessage("Nạp thẻ thành công!\nVui lòng giữ lại thẻ để đối chiếu!");
			dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.getNegativeButton().setVisibility(View.GONE);
			dialog.show();
		} else {
			// event is not null
			mScratchEvent.onScratchSuccess(value, resultCode, resultString);
		}
	}

	@Override
	public void onScratchDeny(int value, int resultCode, String resultString) {

	}

	// valid
	public boolean validSystax() {
		// Checks run in a fixed order and stop at the first failure, which is shown in a
		// single-button confirm dialog: internet, then lockout, then empty code, then the rules
		// for the card type. The lockout comes before the field checks, so a locked user sees the
		// wait time whatever they typed.
		String strScratchCode = txtCode.getText().toString().trim();
		String strScratchSeri = txtSeri.getText().toString().trim();

		// alert
		final ConfirmDialog dialog = initConfirmDialog();
		dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getNegativeButton().setVisibility(View.GONE);
		// validate
		
		if(!NetworkUtil.haveInternet(mContext)) {
			dialog.setMessage("Không tìm thấy kết nối mạng Internet! Bạn phải bật mạng Internet lên (Wifi/3G/GPRS)");
			dialog.show();
			return false;
		}

		// 3 or more wrong attempts block input for 30 minutes
		if (sintWrongTimes >= 3) {
			// get times
			long intCurrentTimes = System.currentTimeMillis();

			// Math.abs keeps the elapsed time positive if the clock moved backward. A rejection 10
			// minutes ago gives (1,800,000 − 600,000) / 1000 / 60 + 1 = 21 minutes; one 29 min
			// 59.5 s ago leaves 500 ms, which divides to 0 and becomes 1; a rejection just now
			// gives 30 + 1 = 31, clamped to 30.
			if (Math.abs(sintLastWrongTimes - intCurrentTimes) < MILISECONDS_30_MINS) {
				// get minutes remain
				long remainTimes = (MILISECONDS_30_MINS - Math.abs(sintLastWrongTimes - intCurrentTimes)) / 1000 / 60 + 1;

				// > 30
				if (remainTimes > 30)
					remainTimes = 30;

				// <= 0
				if (remainTimes <= 0)
					remainTimes = 1;

				// alert
				dialog.setMessage("Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau " + remainTimes + " phút!");
				dialog.show();
				return false;
			} else {
				// stop all
				sintWrongTimes = 0;
				// After the 30 minutes the count restarts from zero, so three more rejections are
				// needed before a new lockout.
				sintLastWrongTimes = System.currentTimeMillis();
			}
		}

		// code != null
		if (strScratchCode == null || "".equals(strScratchCode)) {
			txtCode.requestFocus();
			dialog.setMessage("Mã số thẻ cào không được để trống!");
			dialog.show();
			return false;
		}

		// verify qplay card
		if (!cardDetailDialog.getCardType().equals(CardType.QPLAY)) {
			// verify scratch card
			// code
			if (strScratchCode.length() < 12 || strScratchCode.length() > 14) {
				// Length is measured on the trimmed text, so "12345678901" (11 characters) stops
				// here, while "12345678901A" passes this test and fails the digit check below.
				txtCode.requestFocus();
				dialog.setMessage("Mã số thẻ cào phải dài 12 đến 14 chữ số!");
				dialog.show();
				return false;
			}

			// is number
			if (!Pattern.matches("^\\d+$", strScratchCode)) {
				// In Java, \d matches only ASCII 0-9 unless UNICODE_CHARACTER_CLASS is set, so
				// other digit forms are rejected.
				txtCode.requestFocus();
				dialog.setMessage("Mã số thẻ cào phải là chữ số!");
				dialog.show();
				return false;
			}
			// seri needs at least 9 letters or digits
			// check seri null
			if (strScratchSeri == null || "".equals(strScratchSeri)) {
				// The serial has no upper length limit; a 9-character serial containing a hyphen
				// passes the length test but fails the pattern check that follows.
				txtSeri.requestFocus();
				dialog.setMessage("Số seri không được để trống!");
				dialog.show();
				return false;
			}

			if (strScratchSeri.length() < 9) {
				txtSeri.requestFocus();
				dialog.setMessage("Số seri phải có ít nhất 9 ký tự!");
				dialog.show();
				return false;
			}

			// serial may only contain letters and digits
			if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchSeri)) {
				txtSeri.requestFocus();
				dialog.setMessage("Số seri chỉ được chứa chữ cái hoặc chữ số!");
				dialog.show();
				return false;
			}

		} else {
			// qplay
			if (strScratchCode.length() != 6) {
				// A QPLAY code needs exactly 6 ASCII letters or digits in either case, and the
				// serial is not checked for this type; unlike the scratch checks, these failures
				// do not move focus.
				dialog.setMessage("Mã số thẻ qplay phải dài 6 ký tự!");
				dialog.show();
				return false;
			}

			// verify string and number
			if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchCode)) {
				dialog.setMessage("Mã số qplay phải là dạng ký tự hoặc chữ số (0-9, A-Z)!");
				dialog.show();
				return false;
			}
		}

		// all is ok
		return true;
	}

	public void hideOtherButton() {
		mblnShowOtherButton = false;
	}

	public void showOtherButton() {
		mblnShowOtherButton = true;

	}

	/**
	 * Follows onScratchSuccess for the coupon path: resets the shared lockout count, closes the
	 * detail dialog and reports locally or to mCouponEvent, but leaves the code field as typed.
	 */
	@Override
	public void onCouponSuccess(int value, int resultCode, String resultString) {
		// reset wrong time
		sintWrongTimes = 0;
		sintLastWrongTimes = System.currentTimeMillis();

		// dismiss dialog
		cardDetailDialog.forceDismiss();

		// callback
		if (mCouponEvent == null) {
			// alert success
			final ConfirmDialog dialog = initConfirmDialog();
			dialog.setMessage("Nạp thẻ thành công");
			dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.getNegativeButton().setVisibility(View.GONE);
			dialog.show();
		} else {
			// event is not null
			mCouponEvent.onCouponSuccess(value, resultCode, resultString);
		}
	}

	/**
	 * Uses the same code-to-message mapping as onScratchFailure, so codes 5 and 6 from either path
	 * add to one shared lockout count.
	 */
	@Override
	public void onCouponFailure(int value, int resultCode, String resultString) {
		final ConfirmDialog dialog = initConfirmDialog();
		dialog.getPositiveButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.getNegativeButton().setVisibility(View.GONE);

		switch (resultCode) {
		case 0:// msg display
			dialog.setMessage(resultString);
			break;
		case 2:
			dialog.setMessage("Lỗi server, mời bạn quay lại sau!");
			break;
		case 3:
			dialog.setMessage("Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!");
			break;
		case 5:
			dialog.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");
			// remember wrong
			sintWrongTimes++;
			sintLastWrongTimes = System.currentTimeMillis();
			break;
		case 6:
			dialog.setMessage("Thẻ đã được sử dụng!");
			// remember wrong
			sintWrongTimes++;
			sintLastWrongTimes = System.currentTimeMillis();
			break;
		}
		dialog.show();
	}

	@Override
	public void onCouponDeny(int value, int resultCode, String resultString) {
	}

	@Override
	public void onCouponNeural(int value, int resultCode, String resultString) {
	}

	/**
	 * Closing the list tells the caller the flow ended as neutral with code 0, unlike the button
	 * path's code 1; closing the detail dialog goes back to the list through the three-argument
	 * showCardListDialog, which resets the form.
	 */
	@Override
	public void onDialogClose(TemplateDialog dialog) {
		if (dialog instanceof CardListDialog && mScratchEvent != null) {
			mScratchEvent.onScratchNeural(0, 0, null);
		} else if (dialog instanceof CardDetailDialog) {
			showCardListDialog(mScratchEvent, mCouponEvent, mstrDescription);
		}
	}

	/**
	 * Builds a new dialog on each call from the ids saved by prepareConfirmDialog, so no two
	 * messages share a dialog instance.
	 */
	private ConfirmDialog initConfirmDialog() {
		ConfirmDialog dialog = new ConfirmDialog(mContext);
		dialog.prepare(confirmLayoutId, confirmCloseBtnId, confirmOkBtnId, confirmCancelBtnId, confirmTitleId, confirmMessageId);
		return dialog;
	}
	
	/**
	 * Only stores the ids, which take effect at the next initConfirmDialog, so call it before the
	 * first submit or result.
	 */
	public void prepareConfirmDialog(int layoutId, int closeBtnId, int okBtnId, int cancelBtnId, int titleId, int messageId) {
		confirmLayoutId = layoutId;
		confirmCloseBtnId = closeBtnId;
		confirmOkBtnId = okBtnId;
		confirmCancelBtnId = cancelBtnId;
		confirmTitleId = titleId;
		confirmMessageId = messageId;
	}
}
