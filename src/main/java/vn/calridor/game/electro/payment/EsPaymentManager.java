/*
 * Manages the in-game purchase dialogs: it builds the payment-method, card-list, card-detail,
 * coupon and confirmation dialogs from layout ids, and the SMS sender. It also assembles the text
 * sent with each payment. The prepare methods read ids either directly or from layout records, and
 * confirmation ids are kept so that an SMS sender created later still gets them. setPaymentInfo
 * must come before prepareSMS, which picks the SMS entry. prepareSMS must come before
 * setSmsContent, which uses that entry to build the message pushed to the card and scratch UIs.
 */
package vn.calridor.game.electro.payment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.electrotank.electroserver5.client.extensions.api.value.EsObject;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import vn.calridor.game.electro.payment.card.EsCardUI;
import vn.calridor.game.electro.payment.scratch.EsCardDetailRInfo;
import vn.calridor.game.electro.payment.scratch.EsCardListRInfo;
import vn.calridor.game.electro.payment.scratch.EsConfirmRInfo;
import vn.calridor.game.electro.payment.scratch.EsMethodListRInfo;
import vn.calridor.game.electro.payment.sms.EsSmsCreating;
import vn.calridor.game.electro.utils.EsLoadParams;
import vn.calridor.util.core;
import vn.calridor.util.coupon.CouponUI;
import vn.calridor.util.payment.dialogs.MethodListDialog;

public class EsPaymentManager extends EsBasePaymentManager implements IEsPaymentManager {
	
	
	/**
	 * The first SMS-type entry found in mPaymentInfo by prepareSMS; while it is null,
	 * setSmsContent builds no SMS content.
	 */
	private EsObject smsPayment;

	/**
	 * The level-2 text for the message: the configured value if there is one, else the caller's
	 * game description.
	 */
	private String mGameDescription = null;
	private String mRefcode;

	private String mstrItemProductID;

	private EsObject[] mPaymentInfo;

	/**
	 * mCouponUI is dereferenced directly, so it must already exist, as it does after
	 * prepareCoupon.
	 */
	public void setItemProductID(String strItemProductID) {
		mstrItemProductID = strItemProductID;	
		mCouponUI.setProductID(mstrItemProductID);
	}

	public EsPaymentManager (Context context) {
		super(context);
	}
	
	public void prepareCoupon (int layoutMain, ViewGroup viewGroup, int codeID, int descriptionID, String strDescription) {
		mCouponUI = new CouponUI(mContext, layoutMain, viewGroup);
		mCouponUI.setProductID(core.param.getItemProductID());
		mCouponUI.setViewID(codeID, descriptionID);
		mCouponUI.createCouponDialog();
		mstrCouponDescription = strDescription;
	}
	public void prepareMethodList (int layoutId,
			int closeBtnId, int smsBtnId, int wapChargingBtnId, int cardBtnId,
			int titleId, int smsTextId, int wapchargingTextId, int cardTextId, int captionId,
			int idSmsString, int idWapchargingString, int idCardString) {

		methodListDialog = new MethodListDialog(mContext);
		methodListDialog.prepare(layoutId, closeBtnId, 	smsBtnId, wapChargingBtnId, cardBtnId,
				titleId,  smsTextId, wapchargingTextId, cardTextId, captionId, 
				idSmsString, idWapchargingString, idCardString); 
		// SMS and card clicks open their payment flow with the current recognize code before
		// closing the list; the wap-charging click only closes it.
		methodListDialog.setSmsClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showNewSMSPayment(mRecognizeCode);
				methodListDialog.dismiss();
			}
		});
		methodListDialog.setWapChargingClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				methodListDialog.dismiss();
			}
		});
		methodListDialog.setCardClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showCardPayment(mRecognizeCode);
				methodListDialog.dismiss();
			}
		});
	}
	public void prepareCardList (int layoutId,
			int closeBtnId, int vinaBtnId, int mobiBtnId, int viettelBtnId, int qplayBtnId,
			int titleId, int vinaTextId, int mobiTextId, int viettelTextId, int qplayTextId,
			int captionId, String strDescription)
	{
		// Card dialogs are built only when scratch or coupon payment is enabled; otherwise any
		// existing mCardUI is left untouched.
		if (!core.param.hasScratch() && !core.param.hasCoupon()) {
			return;
		}
		mCardUI = new EsCardUI(mContext, mSMSContent);
		mCardUI.setProductID(core.param.getItemProductID());
		mCardUI.setMainViewID(layoutId, 
				closeBtnId, vinaBtnId, mobiBtnId, viettelBtnId, qplayBtnId, 
				titleId, vinaTextId, mobiTextId, viettelTextId, qplayTextId, captionId);
		mCardUI.createCardListDialog();
		mstrCardDescription = strDescription;
	}
	public void prepareCardDetailDialog(int layoutId, int closeBtnId, int clearBtnId,
			int topUpBtnId, int titleId, int codeTextId, int seriTextId,
			int qplayDesTextId, int messageTextId, int idVinaString,
			int idMobiString, int idViettelString, int idQplayString)
	{
		if (!core.param.hasScratch() && !core.param.hasCoupon()) {
			return;
		}
		// Reuses the card UI from prepareCardList when present, so the list and detail dialogs
		// share one object and one user name and description.
		if (mCardUI == null) {
			mCardUI = new EsCardUI(mContext, mSMSContent);
			mCardUI.setProductID(core.param.getItemProductID());
		}
		mCardUI.setCardDetailDialogId(layoutId, closeBtnId, clearBtnId, topUpBtnId, titleId, codeTextId, seriTextId, qplayDesTextId, messageTextId,
									idVinaString, idMobiString, idViettelString, idQplayString);
		mCardUI.createCardDetailDialog();
	}
	public void prepareConfirmDialog(int layoutId, int closeBtnId, int okBtnId,	int cancelBtnId, int titleId, int messageId) {
		// The ids are stored as well as applied, so prepareSMS can configure an SMS sender created
		// after this call.
		confirmLayoutId = layoutId;
		confirmCloseBtnId = closeBtnId;
		confirmOkBtnId = okBtnId;
		confirmCancelBtnId = cancelBtnId;
		confirmTitleId = titleId;
		confirmMessageId = messageId;
		
		if (mSmsCreating != null) {
			mSmsCreating.prepareDialog(layoutId, closeBtnId, okBtnId, cancelBtnId, titleId, messageId);
		}
		if (mCardUI != null) {
			mCardUI.prepareConfirmDialog(layoutId, closeBtnId, okBtnId, cancelBtnId, titleId, messageId);
		}
	}

	@Override
	public EsPaymentManager prepareMethodList(EsMethodListRInfo layoutInfo) {
		// A null record is ignored, and the manager is still returned so calls can be chained.
		if (layoutInfo != null) {
			prepareMethodList(layoutInfo.layoutFileId, 
					layoutInfo.btnClose, layoutInfo.btnSms, layoutInfo.btnWabCharging, layoutInfo.btnCard,
					layoutInfo.tvTitle,
					layoutInfo.tvSmsItem, layoutInfo.tvWapchargingItem, layoutInfo.tvCardItem,
					layoutInfo.tvCaption,
					layoutInfo.strSmsItem, layoutInfo.strWapchargingItem, layoutInfo.strCardItem);
		}
		return this;
	}


	@Override
	public IEsPaymentManager prepareCardList(EsCardListRInfo layoutInfo) {
		if (layoutInfo != null) {
			prepareCardList(layoutInfo.layoutFileId,  
					layoutInfo.btnClose, layoutInfo.btnVina, layoutInfo.btnMobi, layoutInfo.btnViettel, layoutInfo.btnQplay,
					layoutInfo.tvTitle,
					layoutInfo.tvVinaItem, layoutInfo.tvMobiItem, layoutInfo.tvViettelItem, layoutInfo.tvQplayItem,
					layoutInfo.tvCaption,  mContext.getString(layoutInfo.strDescription));
		}
		return this;
	}

	@Override
	public IEsPaymentManager prepareCardDetail(EsCardDetailRInfo layoutInfo) {
		if (layoutInfo != null) {
			prepareCardDetailDialog(layoutInfo.layoutFileId, 
					layoutInfo.btnClose, layoutInfo.btnClear, layoutInfo.btnTopup, layoutInfo.tvTitle,
					layoutInfo.edtCode, layoutInfo.edtSeri, layoutInfo.tvQplayDescription, layoutInfo.tvMessage,
					layoutInfo.strPaymentVina, layoutInfo.strPaymentMobi, layoutInfo.strPaymentViettel, layoutInfo.strPaymentQplay);
		}
		return this;
	}

	@Override
	public IEsPaymentManager prepareConfirm(EsConfirmRInfo layoutInfo) {
		if (layoutInfo != null) {
			prepareConfirmDialog(layoutInfo.layoutFileId, 
					layoutInfo.btnClose, layoutInfo.btnOk, layoutInfo.btnCancel, layoutInfo.tvTitle, layoutInfo.tvMessage);
		}
		return this;
	}

	@Override
	public void prepareSMS() {
		if (core.param.canSendSMSWithoutPermission()) {
			// The recognize code is passed as both extra code and extra value; an existing sender
			// is re-targeted instead of replaced.
			if (mSmsCreating == null) {
				mSmsCreating = new EsSmsCreating(mContext, this, mRecognizeCode, mRecognizeCode);
			} else {
				mSmsCreating.setContext(mContext).setExtraCode(mRecognizeCode).setExtraValue(mRecognizeCode);
			}
			mSmsCreating.setDimissDialogOnSend(false);
			// Confirmation ids are applied only if prepareConfirmDialog has stored a non-negative
			// layout id.
			if (confirmLayoutId >= 0) {
				mSmsCreating.prepareDialog(confirmLayoutId, confirmCloseBtnId, confirmOkBtnId, confirmCancelBtnId, confirmTitleId, confirmMessageId);
			}
		}
		// Groups thousands in the default locale, e.g. 15000 gives "15,000" in an English locale.
		NumberFormat formatter = new DecimalFormat("###,###");
		// Use the first payment entry of type 0 (SMS)
		for (int i = 0; i < mPaymentInfo.length; i++) {
			if (mPaymentInfo[i].getInteger("paymentType") == EsPaymentFields.TYPE_SMS) {
				smsPayment = mPaymentInfo[i];
				
				mSMSNumber = smsPayment.getString("smsNumber");
				// Replaces any description set earlier through setSmsDescription.
				mstrSMSDescription = "Bạn có muốn mua 18 Ngọc bằng tin nhắn " 
						+ formatter.format(smsPayment.getInteger("smsMoneyValue")) + "VNĐ không?"; 
				break;
			}
		}
	}

	@Override
	public void setSmsContent(String username, String gameDescription, String refcode, String slaveId) {
		mGameDescription = core.param.getPaymentContentLevel2();
		if (mGameDescription == null) {
			mGameDescription = gameDescription;
		}
		
		EsLoadParams esLoadParams = new EsLoadParams(mContext);
		String strTemp =  esLoadParams.getEsPaymentContentLevel1();
		// The level-1 prefix comes from EsLoadParams, falling back to the chosen entry's
		// smsPrefix.
		if (strTemp == null && smsPayment != null) {
			strTemp = smsPayment.getString("smsPrefix");
		}
		if (smsPayment != null) {
			// E.g. description "G", user "u", refcode "r", slaveId "5" gives "G u@r 5"; a null
			// refcode gives "G u 5".
			setPaymentContent(strTemp, 
					mGameDescription + " " + username 
					+ ((refcode != null)? "@" +refcode: "") + " " + slaveId);
		}
		if (mScratchUI != null) {
			mScratchUI.setUserName(username);
		}
		if (mCardUI != null) {
			mCardUI.setUserName(username);
		}
	}
	@Override
	public void setPaymentContent(String code, String level2) {
		// Channel "1" or "2" is joined to the code with no space: code "AB", channel "2" and
		// level2 "G u 5" give "AB2 G u 5"; any other channel gives "AB G u 5".
		if ("1".equals(core.param.getChannelID())
				|| "2".equals(core.param.getChannelID())) {
			mSMSContent = code + core.param.getChannelID() + " " + level2;
		} else {
			mSMSContent = code + " " + level2;
		}
		// The same content becomes the product description of the scratch and card UIs, if they
		// exist.
		if (mScratchUI != null) {
			mScratchUI.setProductDescription(mSMSContent);
		}
		if (mCardUI != null) {
			mCardUI.setProductDescription(mSMSContent);
		}
	}

	@Override
	public void onResume() {
		// Re-prepares the SMS sender when the screen resumes; nothing happens if prepareSMS never
		// created one.
		if (mSmsCreating != null) {
			mSmsCreating.prepareSMS();
		}
	}

	@Override
	public void release() {
		if (mSmsCreating != null) {
			mSmsCreating.release();
		}
	}

	@Override
	public IEsPaymentManager setContext(Activity context) {
		mContext = context;
		return this;
	}

	@Override
	public IEsPaymentManager setRecognizeCode(String recognizeCode) {
		mRecognizeCode = recognizeCode;
		return this;
	}

	@Override
	public IEsPaymentManager setPaymentListener(EsPaymentEventListener listener) {
		mEvent = listener;
		return this;
	}

	@Override
	public void setSmsDescription(String strDescription) {
		mstrSMSDescription = strDescription;
	}

	@Override
	public void setScratchDescription(String strDescription) {
		mstrScratchDescription = strDescription;
	}

	@Override
	public IEsPaymentManager setPaymentInfo(EsObject[] paymentInfo) {
		mPaymentInfo = paymentInfo;
		return this;
	}

}
