package vn.calridor.game.electro.payment.scratch;

/** The layout, view and string resource ids of the CardList dialog, filled by the game and read by EsPaymentManager. */
public class EsCardListRInfo {
	public int layoutFileId;
	/**
	 * Up to tvCaption, the fields follow the order of the ids setMainViewID takes after layoutId.
	 */
	public int btnClose, btnVina, btnMobi, btnViettel, btnQplay, tvTitle, tvVinaItem, tvMobiItem, tvViettelItem, tvQplayItem, tvCaption, strDescription;
}
