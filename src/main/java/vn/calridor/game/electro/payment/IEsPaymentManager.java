/*
 * Defines the contract a game screen uses to drive payments. The setters and the prepare calls
 * that take layout records return the manager, so setup can be chained. After setup, the SMS calls
 * build the message text, and the show and build calls present the method list or the default
 * payment. onResume and release pass lifecycle events to the payment helpers.
 */
package vn.calridor.game.electro.payment;

import android.app.Activity;

import com.electrotank.electroserver5.client.extensions.api.value.EsObject;

import vn.calridor.game.electro.payment.scratch.EsCardDetailRInfo;
import vn.calridor.game.electro.payment.scratch.EsCardListRInfo;
import vn.calridor.game.electro.payment.scratch.EsConfirmRInfo;
import vn.calridor.game.electro.payment.scratch.EsMethodListRInfo;

public interface IEsPaymentManager {
	/**
	 * Payment kind codes; the shown implementation chooses SMS entries by
	 * EsPaymentFields.TYPE_SMS, not by these.
	 */
	int PAYMENT_TYPE_SMS = 1;
	int PAYMENT_TYPE_SCRATCH = 2;
	int PAYMENT_TYPE_COUPON = 3;

	IEsPaymentManager setRecognizeCode (String recognizeCode);
    IEsPaymentManager setContext (Activity context);
    IEsPaymentManager setPaymentListener (EsPaymentEventListener listener);

    /**
     * The entries are read by prepareSMS, so this must be set before that call.
     */
    IEsPaymentManager setPaymentInfo (EsObject[]pmtInfo);
    
	public IEsPaymentManager prepareMethodList (EsMethodListRInfo layoutInfo);

	public IEsPaymentManager prepareCardList (EsCardListRInfo layoutInfo);

	public IEsPaymentManager prepareCardDetail (EsCardDetailRInfo layoutInfo);

	public IEsPaymentManager prepareConfirm(EsConfirmRInfo layoutInfo);

	public void prepareSMS ();
	public void setSmsContent(String username, String gameDescription, String refcode, String slaveId);
	public void setPaymentContent(String code, String level2);

	public void onResume();
	public void release ();
	

	public void showDefaultPayment();
	public void showPaymentMethodList();
	public void buildPaymentMethodList();
	public void setPreDescription(String strPreString);
	public void setScratchDescription(String strDescription);
	public void setSmsDescription(String strDescription);
}
