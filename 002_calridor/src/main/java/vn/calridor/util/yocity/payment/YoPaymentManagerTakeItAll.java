package vn.calridor.util.yocity.payment;

import android.content.Context;
import android.view.ViewGroup;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import vn.calridor.util.coupon.CouponUI;
import vn.calridor.util.ui.CalridorLoadParam;
import vn.calridor.util.yocity.payment.scratch.YoScratchUI;
import vn.calridor.util.yocity.payment.sms.YoSmsCreating;

public class YoPaymentManagerTakeItAll extends YoPaymentManager {

	private CalridorLoadParam mLoadParam;
	private YoPaymentInfo mPaymentInfo[];
	private String mstrItemProductID;
	
	public YoPaymentManagerTakeItAll(Context context, 
			String recognizeCode, 
			IYoPaymentEvent event, 
			YoPaymentInfo[] paymentInfo) {
		
		super(context, recognizeCode, event);
		mLoadParam = new CalridorLoadParam(context);
		mPaymentInfo = paymentInfo;
	}
	
	
	public void setItemProductID(String strItemProductID) {
		mstrItemProductID = strItemProductID;
		mCouponUI.setProductID(mstrItemProductID);
	}
	
	public void prepareCoupon(int layoutMain, ViewGroup viewGroup, int codeID, int descriptionID, String strDescription) {
		mCouponUI = new CouponUI(mContext, layoutMain, viewGroup);
		mCouponUI.setProductID(mLoadParam.getItemProductID());
		mCouponUI.setViewID(codeID, descriptionID);
		mCouponUI.createCouponDialog();
		mstrCouponDescription = strDescription;
	}
	
	public void prepareScratch(int layoutID, ViewGroup viewGroup, int codeViewID, int intVinaViewID, int intMobiViewID, int intViettelViewID, int intTableRowSeriID, int seriViewID, int descriptionViewID, String strDescription) {
		mScratchUI = new YoScratchUI(mContext, layoutID, viewGroup, mSMSContent);
		mScratchUI.setViewID(codeViewID, intVinaViewID, intMobiViewID, intViettelViewID, intTableRowSeriID, seriViewID, descriptionViewID);
		if (mScratchUI != null && mSMSContent != null) {
			mScratchUI.setProductDescription(mSMSContent);
		}
        mScratchUI.createScratchDialog();
        mstrScratchDescription = strDescription;
        for (int i = 0; i < mPaymentInfo.length; i++) {
            YoPaymentInfo paymentInfo = mPaymentInfo[i];
            if (paymentInfo.kind >= YoPaymentInfo.KIND_PAYMENT_MOBI) {
                mScratchUI.showProvider(paymentInfo.kind);
            }
        }
	}
	
	public void prepareSMS() {
        if (mLoadParam.canSendSMSWithoutPermission()) {
            mSmsCreating = new YoSmsCreating(mContext, this, mRecognizeCode, mRecognizeCode, mLoadParam);
            mSmsCreating.setDimissDialogOnSend(false);
            NumberFormat formatter = new DecimalFormat("###,###");

            mSMSNumber = loadParam.getYocitySMSNumber();
            for (int i = 0; i < mPaymentInfo.length; i++) {
                if ((mPaymentInfo[i].kind == YoPaymentInfo.KIND_PAYMENT_SMS) &&	(mPaymentInfo[i].master.charAt(1) == '7')) {
                	if (mSMSNumber == null || "".equals(mSMSNumber)) {
                		mSMSNumber = mPaymentInfo[i].master;
                	}
                    mstrSMSDescription = "Bạn có muốn mua " + formatter.format(mPaymentInfo[i].realMoney) + " Gold bằng tin nhắn " + formatter.format(mPaymentInfo[i].money) + "VNĐ không?" + "\n Hoặc nhấn khác để sử dụng các hình thức thanh toán ưu đãi hơn.";
                    return;
                }
            }
        }
	}
	
	
	public void setSmsContent(String usename, String slaveID) {
		String refCode = loadParam.getYocityRefCode();
		String smsSyntax = null;
        smsSyntax = loadParam.getYocityPaymentContentLevel1();
        if (smsSyntax == null || smsSyntax.equals("")) {
        	smsSyntax = mPaymentInfo[0].Syntax;
        }
        if (refCode != null && !("".equals(refCode))) {
        	setPaymentContent(smsSyntax, usename + "@" + refCode + " " + slaveID);
        }else {
        	setPaymentContent(smsSyntax, usename + " " + slaveID);
        }
		
	}
	
	private void setPaymentContent(String smsSyntax, String level2) {
		String mobileOperator = mLoadParam.getChannelID();
		if ("1".equals(mobileOperator) || "2".equals(mobileOperator)) {
			mSMSContent = smsSyntax + mobileOperator + " " + level2;
    	} else {
    		mSMSContent = smsSyntax + " " + level2;
    	}
		if (mScratchUI != null) {
			mScratchUI.setProductDescription(mSMSContent);
		}
	}
	
	
	public void onResume() {
		if (mSmsCreating != null) {
			mSmsCreating.prepareSMS();
		}
	}
	
	public void release() {
		if (mSmsCreating != null) {
			mSmsCreating.release();
		}
	}
}
