package vn.calridor.game.electro.payment.scratch;

/** The layout, view and string resource ids of the CardDetail dialog, filled by the game and read by EsPaymentManager. */
public class EsCardDetailRInfo {
	public int layoutFileId;
	/**
	 * After layoutFileId, the fields follow the order of the ids setCardDetailDialogId takes after
	 * layoutId.
	 */
	public int btnClose, btnClear, btnTopup, tvTitle, edtCode, edtSeri, tvQplayDescription, tvMessage, strPaymentVina, strPaymentMobi, strPaymentViettel, strPaymentQplay;
}
