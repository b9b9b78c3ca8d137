/*
 * Sets up a payment flow with coupon, scratch-card and SMS purchase options, using state inherited
 * from the base manager: recognize code, listener, context, SMS content, number and UI objects.
 * The setters return this, so calls can be chained. Payment info must be set before
 * prepareScratch, prepareSMS or setSmsContent, because each reads from it. setSmsContent builds
 * the SMS content that the scratch UI shows, whether the scratch dialog is created before or after
 * it.
 */
package vn.calridor.util.yocity.payment;

import android.content.Context;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import vn.calridor.util.coupon.CouponUI;
import vn.calridor.util.ui.CalridorLoadParam;
import vn.calridor.util.yocity.payment.scratch.YoScratchUI;
import vn.calridor.util.yocity.payment.sms.YoSmsCreating;

public class YoPaymentManager extends YoBasePaymentManager implements IYoPaymentManager {
	public CalridorLoadParam loadParam; 
	
	private String mstrItemProductID;
	
	protected YoPaymentInfo[] mPaymentInfo;

	public YoPaymentManager(Context context) {
		super(context);
		loadParam = new CalridorLoadParam(mContext);
	}

	public YoPaymentManager(Context context, String recognizeCode, IYoPaymentEvent event) {
		this(context);
		mRecognizeCode = recognizeCode;
		mListener = event;
	}

	public IYoPaymentManager setRecognizeCode(String recognizeCode) {
		mRecognizeCode = recognizeCode;
		return this;
	}

	public IYoPaymentManager setPaymentListener(IYoPaymentListener event) {
		mListener = event;
		return this;
	}

	public IYoPaymentManager setPaymentInfo(YoPaymentInfo[] paymentInfo) {
		mPaymentInfo = paymentInfo;
		return this;
	}

	public IYoPaymentManager setContext(Context context) {
		mContext = context;
		return this;
	}

	/**
	 * Needs the coupon UI from prepareCoupon. Because prepareCoupon sets the product id from
	 * loadParam, calling this afterwards overrides that id.
	 */
	public void setItemProductID(String strItemProductID) {
		mstrItemProductID = strItemProductID;
		mCouponUI.setProductID(mstrItemProductID);
	}

	public void prepareCoupon(int layoutMain, ViewGroup viewGroup, int codeID,	int descriptionID, String strDescription) {
		// Each call builds a new coupon UI, replacing any earlier one.
		mCouponUI = new CouponUI(mContext, layoutMain, viewGroup); 
		mCouponUI.setProductID(loadParam.getItemProductID());
		mCouponUI.setViewID(codeID, descriptionID);
		mCouponUI.createCouponDialog();
		mstrCouponDescription = strDescription;
	}

	public void prepareScratch(int layoutID, ViewGroup viewGroup, int codeViewID, int intVinaViewID, int intMobiViewID,	int intViettelViewID, int intTableRowSeriID, int seriViewID, int descriptionViewID, String strDescription) {
		
		mScratchUI = new YoScratchUI(mContext, layoutID, viewGroup,mSMSContent);
		mScratchUI.setViewID(codeViewID,
				intVinaViewID,
				intMobiViewID,
				intViettelViewID,
				intTableRowSeriID,
				seriViewID,
				descriptionViewID);
		// Content already built by setSmsContent becomes the product description before the dialog
		// is created.
		if(mScratchUI != null && mSMSContent != null) {
			mScratchUI.setProductDescription(mSMSContent);			
		}
		mScratchUI.createScratchDialog();
		mstrScratchDescription = strDescription;
		
		for(int i = 0;i < mPaymentInfo.length;i++) {
			YoPaymentInfo paymentInfo = mPaymentInfo[i];
			// Carrier kinds 1 to 3 get their provider shown, and SMS entries (kind 0) are skipped.
			if(paymentInfo.kind >= 1) {
				mScratchUI.showProvider(paymentInfo.kind);		
			}
		}
	}

	public void prepareSMS() {
		// If loadParam disallows permissionless sending, no SMS sender is created here, and
		// onResume and release do nothing for it.
		if (loadParam.canSendSMSWithoutPermission()) {
			// Neu None Permission
			mSmsCreating = new YoSmsCreating(mContext, this, mRecognizeCode, mRecognizeCode, loadParam);
			mSmsCreating.setDimissDialogOnSend(false);
			NumberFormat formatter = new DecimalFormat("###,###");
			mSMSNumber = loadParam.getYocitySMSNumber();
			for (int i = 0; i < mPaymentInfo.length; i++) {
				// Takes the first SMS entry whose master has '7' as its second character, so that
				// master needs at least two characters. Its number is used only when loadParam has
				// none. Its prices fill the prompt, and a value such as 10000 is grouped as 10,000
				// in an English locale.
				if (mPaymentInfo[i].kind == YoPaymentInfo.KIND_PAYMENT_SMS && mPaymentInfo[i].master.charAt(1) == '7' ) {
					if (mSMSNumber == null || "".equals(mSMSNumber))
						mSMSNumber = mPaymentInfo[i].master;
					mstrSMSDescription = "Bạn có muốn mua " + formatter.format(mPaymentInfo[i].realMoney) + " Gold bằng tin nhắn " + formatter.format(mPaymentInfo[i].money) + "VNĐ không?\n Hoặc nhấn khác để sử dụng các hình thức thanh toán ưu đãi hơn.";
					break;
			}
			}
		
		}
	}

	public void setSmsContent(String usename, String slaveID) {
				
		String refCode = loadParam.getYocityRefCode();
		String syntax = null;
			// Falls back to the first entry's Syntax when loadParam gives none or an empty one.
			syntax = loadParam.getYocityPaymentContentLevel1();
			if(syntax == null || syntax.equals("")) {
				syntax = mPaymentInfo[0].Syntax;
			}
		// For user "an", ref "R1" and slave "5", level2 is "an@R1 5"; without a ref it is "an 5".
		if(refCode != null && !"".equals(refCode))
			setPaymentContent(syntax, usename + "@" + refCode + " " + slaveID);
		else
			setPaymentContent(syntax, usename + " " + slaveID);

	}
	
	//set data content for scratch or sms interface
	
		private void setPaymentContent(String code, String level2) {
			
			String channelID = loadParam.getChannelID();
			// For syntax "ABC", channel "2" and level2 "an 5", the content is "ABC2 an 5"; any
			// channel other than 1 or 2 gives "ABC an 5".
			if(!"1".equals(channelID) && !"2".equals(channelID)) {
				mSMSContent = code + " " + level2;
			}
			else{
				mSMSContent = code + channelID + " " + level2;
			}
			if(mScratchUI != null) {
				mScratchUI.setProductDescription(mSMSContent);
			}
		}

		public void onResume() {
			if(mSmsCreating != null) {
				mSmsCreating.prepareSMS();
			}
		}

		public void release() {
			if(mSmsCreating != null) {
				mSmsCreating.release();
			}
		}
}
