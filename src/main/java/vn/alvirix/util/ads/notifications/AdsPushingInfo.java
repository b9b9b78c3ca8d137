/*
 * Plain holder for one decoded ad: its layout type, texts, link and image address.
 */
package vn.alvirix.util.ads.notifications;

public class AdsPushingInfo {

	public enum Type {
		TEXT_ICON,
		BANNER
	}

	public Type type;
	public String title;
	public String description;
	public String targetUrl;
	public String imgUrl;
}
