package vn.calridor.util.cards;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import vn.calridor.util.scratch.IScratchEvent;
import vn.calridor.util.scratch.RestClient;
import vn.calridor.util.ui.QplayLoadParam;

public class CardUI implements DialogInterface.OnClickListener, IScratchEvent,
		ICouponListener, DialogEventListener {

	private Activity mContext;

	private boolean mblnShowOtherButton = true;
	
	private String mstrDescription = "";
	private String mstrPreDescription = "";
	
	private String mstrProductDescription = "ANDROID";
	
	private String mstrWaiting = "Vui lòng đợi ...";
	private String mstrQplayDescription = "";
	
	int confirmLayoutId = -1;
	int confirmCloseBtnId;
	int confirmOkBtnId;
	int confirmCancelBtnId;
	int confirmTitleId;
	int confirmMessageId;

	private AlertDialog qplaySmsDialog;
	private TextView tvDescription;
	private EditText txtCode;
	private EditText txtSeri;
	private Button mbtnPositive;

	private IScratchEvent mScratchEvent;
	private ICouponListener mCouponEvent;

	private int mMainLayoutID;

	private String mstrSmsNumber;
	private boolean mblnShowSMSInstruction;

	private RestClient restClient;
	private CouponClient couponClient;

	private String mstrProductID;

	private String mstrQplayContentLevel1;

	private CardListDialog cardListDialog;
	private CardDetailDialog cardDetailDialog;

	private QplayLoadParam mLoadParam;

	public CardUI(Activity context, String productDescription) {
		this.mContext = context;

		this.mstrProductDescription = productDescription;

		mLoadParam = new QplayLoadParam(context);
	}
	
	public void setMainViewID(int resLayoutID, int idBtnClose, int idBtnCardVina, 
			int idBtnCardMobi, int idBtnCardViettel, int idBtnCardQPlay,
			int idTitle,int idCardVinaString, int idCardMobiString,
			int idCardViettelString, int idCardQPlayString,
			int idCaption) {
		
		cardListDialog = new CardListDialog(mContext);
		cardListDialog.prepare(resLayoutID, idBtnClose, idBtnCardVina, idBtnCardMobi, idBtnCardViettel, idBtnCardQPlay,
				idTitle, idCardVinaString, idCardMobiString, idCardViettelString, idCardQPlayString, idCaption);
		cardListDialog.hideAll();
		
		if (mLoadParam.hasScratch()) {
			cardListDialog.showVina();
			cardListDialog.showMobi();
			cardListDialog.showViettel();
		}
		
		if (mLoadParam.hasCoupon()) {
			cardListDialog.showQplay();
		}
		
	}
	
	public void setCardDetailDialogId(int resLayoutID, int idBtnClose, int idBtnCancel, int idBtnCharge, 
			int idTitle,
			int idCode, int idSeri, int idQPlayDescription, int idMessage,
			int idVinaString, int idMobiString, int idViettelString, int idQPlayString) {
		cardDetailDialog = new CardDetailDialog(mContext);
		cardDetailDialog.prepare(resLayoutID, idBtnClose, idBtnCancel, idBtnCharge, idTitle,
				idCode, idSeri, idQPlayDescription, idMessage,
				idVinaString, idMobiString, idViettelString, idQPlayString);
	}
	
	public void setString(String title, String strDescription,
			String scratchButton, String cancelButton, String otherButton,
			String strWaiting, String strProductDescription) {
		this.mstrDescription = strDescription;
		this.mstrWaiting = strWaiting; 
	}
	
	public void setProductDescription(String strProductDescription) {
		mstrProductDescription = strProductDescription;
	}
	
	public void setDescription(String strDescription) {
		this.mstrDescription = strDescription;
	}

	public void setPreDescription(String strPreDescription) {
		this.mstrPreDescription = strPreDescription;
	}

	public void createCardListDialog() {
		cardListDialog.setEventListener(this);

		if (mLoadParam.hasScratch()) {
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

		mstrSmsNumber = core.param.getSMSNumber();
	}

	public void createCardDetailDialog() {
		cardDetailDialog.setEventListener(this);

		tvDescription = cardDetailDialog.getDescriptionTextView();
		txtCode = cardDetailDialog.getCodeTextView();
		txtSeri = cardDetailDialog.getSeriTextView();

		tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
		mbtnPositive = cardDetailDialog.getPositiveButton();
		
		mstrQplayContentLevel1 = core.param.getPaymentContentQplayLevel1();
		
		mstrSmsNumber = core.param.getSMSNumber();
	}
	
	public void setProductID(String strProductID) {
		this.mstrProductID = strProductID;
	}
	
	private void showDescription(boolean showSMSInstruction, String description) {
		mblnShowSMSInstruction = showSMSInstruction;
		
		if (showSMSInstruction
				&& mstrQplayContentLevel1 != null
				&& !mstrQplayContentLevel1.trim().equals("")) {
			
			String des = description.replace("[content]",
					mstrQplayContentLevel1).replace("[number]",
					mstrSmsNumber);

			tvDescription.setText(Html.fromHtml(des));

			Spannable spans = (Spannable) tvDescription.getText();

			ClickableSpan clickSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openQplaySms();
				}
			};

			int start = tvDescription.getText().toString().indexOf("NHẤN VÀO ĐÂY");
			
			if (start >= 0) {
				int end = start + 12;

				spans.setSpan(clickSpan, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spans.setSpan(new ForegroundColorSpan(Color.WHITE), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
	}

	private void openQplaySms() {
		Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
		smsIntent.addCategory(Intent.CATEGORY_DEFAULT);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.setData(Uri.parse("sms:" + mstrSmsNumber));
		smsIntent.putExtra("sms_body", mstrQplayContentLevel1 + " " + core.param.getPaymentContentLevel2());
		mContext.startActivity(smsIntent);
	}

	private void clearInput() {
		txtCode.setText("");
		txtSeri.setText("");
		txtCode.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		showDescription(true, this.mstrQplayDescription);
		cardDetailDialog.setMessage(this.mstrDescription);
	}

	public void showCardListDialog(IScratchEvent scratchEvent,
			ICouponListener couponEvent, String strDescription,
			String strQplayDescription) {
		this.showCardListDialog(scratchEvent, couponEvent, strDescription,
				strQplayDescription, true);
	}

	public void showCardListDialog(IScratchEvent scratchEvent,
			ICouponListener couponEvent, String strDescription,
			String strQplayDescription, boolean showSmsDialog) {
		mScratchEvent = scratchEvent;
		mCouponEvent = couponEvent;
		this.mstrDescription = strDescription;
		this.mstrQplayDescription = strQplayDescription;

		cardListDialog.show();
		clearInput();
		
		mbtnPositive.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// check valid systax
				if (!validSystax()) {
					return;
				}
				
				if (!cardDetailDialog.getCardType().equals(CardType.QPLAY)) {
					if (restClient == null) {
						restClient = new RestClient(mContext, CardUI.this,
								mstrWaiting);
					}

					String strScratchCode = txtCode.getText().toString().trim();
					String strScratchSerial = txtSeri.getText().toString()
							.trim();

					String strIssue = "VINA";
					
					switch (cardDetailDialog.getCardType()) {
					case VINA:
						strIssue = "VINA";
						break;
					case MOBI:
						strIssue = "MOBI";
						break;
					case VIETTEL:
						strIssue = "VT";
						break;
					default:
						break;
					}
					
					restClient.scratchShowLoading(strIssue,
							mstrProductDescription, strScratchCode,
							strScratchSerial, 1);
				} else {
					if (couponClient == null) {
						couponClient = new CouponClient(mContext, CardUI.this,
								mstrWaiting);
					}

					String strCouponCode = txtCode.getText().toString().trim();
					
					couponClient.doCouponShowLoading(mstrProductID,
							strCouponCode);
				}
				
			}
		});

		if (showSmsDialog) {
			this.showQplaySmsDialog();
		}
	}

	private void showQplaySmsDialog() {

	}

	private static int sintWrongTimes = 0;
	private static long sintLastWrongTimes = 0;

	private static final long MILISECONDS_30_MINS = 1000 * 60 * 30;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case Dialog.BUTTON_POSITIVE:
			break;
		case Dialog.BUTTON_NEGATIVE:
			if (mScratchEvent != null) {
				mScratchEvent.onScratchDeny(restClient, 0, 1, null);
			}
			break;
		case Dialog.BUTTON_NEUTRAL:
			if (mScratchEvent != null) {
				mScratchEvent.onScratchNeural(restClient, 0, 1, null);
			}
			break;
		default:
			break;
		}
	}

	/*************************************
	 * Case Vina, mobi, viettel
	 ************************************/

	@Override
	public void onScratchNeural(RestClient client, int value, int resultCode,
			String resultString) {

	}

	@Override
	public void onScratchFailure(RestClient client, int value, int resultCode,
			String resultString) {
		final ConfirmDialog dialog = initConfirmDialog();
		switch (resultCode) {
		case 0:
			dialog.setMessage(resultString);
			break;
		case 2:
			dialog.setMessage("Lỗi server, mời bạn quay lại sau!");
			break;
		case 3:
			String notice = "Lỗi kết nối mạng, bạn hãy bật mạng internet lên (Wifi/3G/GPRS)!";
			dialog.setMessage(notice);
			break;
		case 5:
			dialog.setMessage("Thẻ không tồn tại hoặc đã được sử dụng!");

			sintWrongTimes = sintWrongTimes + 1;
			sintLastWrongTimes = System.currentTimeMillis();
			break;
		case 6:
			dialog.setMessage("Thẻ đã được sử dụng!");

			sintWrongTimes = sintWrongTimes + 1;
			sintLastWrongTimes = System.currentTimeMillis();
			break;

		}

		dialog.getPositiveButton().setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.getNegativeButton().setVisibility(View.GONE);
		
		dialog.show();

	}

	@Override
	public void onScratchSuccess(RestClient client, int value, int resultCode,
			String resultString) {
		cardDetailDialog.forceDismiss();

		if (txtCode != null) {
			txtCode.setText("");
		}
		
		if (txtSeri != null) {
			txtSeri.setText("");
		}
		
		if (mScratchEvent == null) {
			final ConfirmDialog dialog = initConfirmDialog();
			dialog.setMessage("Nạp thẻ thành công!\nVui lòng giữ lại thẻ để đối chiếu!");
			dialog.getPositiveButton().setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.getNegativeButton().setVisibility(View.GONE);
			dialog.show();
		} else {
			mScratchEvent.onScratchSuccess(client, value, resultCode,
					resultString);
		}

	}

	@Override
	public void onScratchDeny(RestClient client, int value, int resultCode,
			String resultString) {

	}

	/**
	 * Kiem tra thong tin the
	 */
	public boolean validSystax() {
		String strScratchCode = txtCode.getText().toString().trim();
		String strScratchSeri = txtSeri.getText().toString().trim();

		final ConfirmDialog dialog = initConfirmDialog();
		dialog.getPositiveButton().setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.getNegativeButton().setVisibility(View.GONE);
		
		// check internet
		if (!NetworkUtil.haveInternet(mContext)) {
			dialog.setMessage("Không tìm thấy kết nối mạng Internet! Bạn phải bật mạng Internet lên (Wifi/3G/GPRS)");
			dialog.show();
			return false;
		}

		// Xu ly viec vuot qua so lan nhap sai
		if (sintWrongTimes >= 3) {
			long intCurrentTimes = System.currentTimeMillis();
			if (Math.abs(sintLastWrongTimes - intCurrentTimes) < MILISECONDS_30_MINS) {
				long remainTimes = (MILISECONDS_30_MINS - Math
						.abs(sintLastWrongTimes - intCurrentTimes)) / 1000 / 60 + 1;
				if (remainTimes > 30) {
					remainTimes = 30;
				}
				if (remainTimes <= 0) {
					remainTimes = 1;
				}

				dialog.setMessage("Bạn nhập sai quá 3 lần liên tiếp. Mời bạn quay lại sau "
						+ remainTimes + " phút!");
				dialog.show();
				return false;
			} else {
				sintWrongTimes = 0;
				sintLastWrongTimes = System.currentTimeMillis();
			}
		}

		// Kiem tra dinh dang the
		if (strScratchCode == null || "".equals(strScratchCode)) {
			txtCode.requestFocus();
			dialog.setMessage("Mã số thẻ cào không được để trống!");
			dialog.show();
			return false;
		}

		if (cardDetailDialog.getCardType().equals(CardType.QPLAY)) {
			if (strScratchCode.length() != 6) {
				dialog.setMessage("Mã số thẻ qplay phải dài 6 ký tự!");
				dialog.show();
				return false;
			}

			if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchCode)) {
				dialog.setMessage("Mã số qplay phải là dạng ký tự hoặc chữ số (0-9, A-Z)!");
				dialog.show();
				return false;
			}

		} else {
			if (strScratchCode.length() < 12 || strScratchCode.length() > 14) {
				txtCode.requestFocus();
				dialog.setMessage("Mã số thẻ cào phải dài 12 đến 14 chữ số!");
				dialog.show();
				return false;
			}

			// check string is number
			if (!Pattern.matches("^\\d+$", strScratchCode)) {
				txtCode.requestFocus();
				dialog.setMessage("Mã số thẻ cào phải là chữ số!");
				dialog.show();
				return false;
			}

			if (strScratchSeri == null || "".equals(strScratchSeri)) {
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

			if (!Pattern.matches("^[A-Za-z0-9]*$", strScratchSeri)) {
				txtSeri.requestFocus();
				dialog.setMessage("Số seri chỉ được chứa chữ cái hoặc chữ số!");
				dialog.show();
				return false;
			}
		}

		return true;
	}

	public void hideOtherButton() {
		this.mblnShowOtherButton = false;
	}

	public void showOtherButton() {
		this.mblnShowOtherButton = true;
	}

	@Override
	public void onCouponSuccess(CouponClient client, int value, int resultCode,
			String resultString) {
		sintWrongTimes = 0;
		sintLastWrongTimes = System.currentTimeMillis();

		cardDetailDialog.forceDismiss();

		if (mCouponEvent == null) {
			final ConfirmDialog dialog = initConfirmDialog();
			dialog.setMessage("Nạp thẻ thành công");
			dialog.getPositiveButton().setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			dialog.getNegativeButton().setVisibility(View.GONE);

			dialog.show();
		} else {
			mCouponEvent.onCouponSuccess(client, value, resultCode,
					resultString);
		}
	}

	@Override
	public void onCouponFailure(CouponClient client, int value, int resultCode,
			String resultString) {
		
		final ConfirmDialog dialog = initConfirmDialog();
		dialog.getPositiveButton().setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.getNegativeButton().setVisibility(View.GONE);
		
		switch (resultCode) {
		case 0:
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

			sintWrongTimes = sintWrongTimes + 1;
			sintLastWrongTimes = System.currentTimeMillis();
			break;
		case 6:
			dialog.setMessage("Thẻ đã được sử dụng!");

			sintWrongTimes = sintWrongTimes + 1;
			sintLastWrongTimes = System.currentTimeMillis();
			break;
		}

		dialog.show();

	}

	

	@Override
	public void onCouponDeny(CouponClient client, int value, int resultCode,
			String resultString) {

	}

	@Override
	public void onCouponNeural(CouponClient client, int value,
			int resultCode, String resultString) {
		
	}

	@Override
	public void onDialogClose(TemplateDialog dialog) {
		if (dialog instanceof CardListDialog) {
			if (mScratchEvent != null) {
				mScratchEvent.onScratchNeural(restClient, 0, 0, null);
			}
		} else if (dialog instanceof CardDetailDialog) {
			showCardListDialog(mScratchEvent, mCouponEvent,
					this.mstrDescription, this.mstrQplayDescription);
		}
	}

	private ConfirmDialog initConfirmDialog() {
		ConfirmDialog dialog = new ConfirmDialog(mContext);
		dialog.prepare(confirmLayoutId, confirmCloseBtnId,
				confirmOkBtnId, confirmCancelBtnId, confirmTitleId,
				confirmMessageId);

		return dialog;
	}
	
	public void prepareConfirmDialog(int resLayoutID, int idBtnClose,
			int idBtnOK, int idBtnCancel, int idTitle, int idMessage) {
		this.confirmLayoutId = resLayoutID;
		this.confirmCloseBtnId = idBtnClose;
		this.confirmOkBtnId = idBtnOK;
		this.confirmCancelBtnId = idBtnCancel;
		this.confirmTitleId = idTitle;
		this.confirmMessageId = idMessage;
	}
}
