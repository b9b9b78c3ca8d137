package vn.alvirix.util.ads;

/**
 * The events of an AlvirixAdView.
 */
public interface AdEventInterface {

	public enum ErrorCode {
		/** The ad server could not be reached */
		CONNECTION_ERROR,
		/** The server's reply held no ad, or the ad's image could not be loaded */
		NO_AD
	}

	/**
	 * Called instead of onAdViewLoaded when a load ends without an image to show.
	 */
	public void onLoadAdError(ErrorCode errCode);

	public void onAdViewLoaded();

	public void onAdViewClose();
}
