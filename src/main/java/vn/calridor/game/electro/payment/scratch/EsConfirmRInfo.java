package vn.calridor.game.electro.payment.scratch;

/** The layout, view and string resource ids of the Confirm dialog, filled by the game and read by EsPaymentManager. */
public class EsConfirmRInfo {
	public int layoutFileId;
	/**
	 * The fields follow the order of the ids prepareConfirmDialog takes after layoutId.
	 */
	public int btnClose, btnOk, btnCancel, tvTitle, tvMessage;
}
