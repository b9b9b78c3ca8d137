/*
 * Mutable holder for the values ConfigXMLHandler parses from a config reply; fields keep their
 * defaults when a key is absent.
 */
package vn.calridor.util.remoteconfig;

public class ConfigNode {
	public int mintVersionCode = 0;
	public boolean isUpdateForce = false;
	public String mstrAndroidMarketLink;
	public String mstrQplayLink;
	public String mstrDiscount;
	public String mstrDiscountDescription;
	public int[] intDiscountPercent;
	public int[] intDiscountPoint;
	public String mstrResponseMsg;
	public int mintUnitPrice;

	public String mstrError;
}
