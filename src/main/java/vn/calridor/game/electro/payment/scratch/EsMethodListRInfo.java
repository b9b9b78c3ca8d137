package vn.calridor.game.electro.payment.scratch;

/** The layout, view and string resource ids of the MethodList dialog, filled by the game and read by EsPaymentManager. */
public class EsMethodListRInfo {
	public int layoutFileId;
	/**
	 * Each id stays 0, Java's int default, until the game assigns it.
	 */
	public int btnClose, btnSms, btnWabCharging, btnCard, tvTitle, tvSmsItem, tvWapchargingItem, tvCardItem, tvCaption, strSmsItem, strWapchargingItem, strCardItem;
}
