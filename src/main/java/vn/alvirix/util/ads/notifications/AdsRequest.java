/*
 * Ad request parameters that can travel between Android components as a Parcelable, for example as
 * the Intent extra the service reads.
 */
package vn.alvirix.util.ads.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import vn.alvirix.util.ads.AlvirixAdView;

public class AdsRequest implements Parcelable{
	public AlvirixAdView.Category category;
	public AlvirixAdView.WidgetSize widgetSize;
	public String widgetId;	
	public String clientId;
	
	public String paymentContentLevel1;
	public String paymentContentLevel2;
		
	public String itemProductId;
	public String channelId;
	public String partnerName;

	public AdsRequest() {		
	}

	public AdsRequest(Parcel p) {
		readFromParcel(p);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that readFromParcel must read back identically, with
	 * clientId last. Enums travel as ordinals, so category and widgetSize must be non-null here,
	 * and reordering their constants changes what a parcel decodes to.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(category.ordinal());
		dest.writeInt(widgetSize.ordinal());
		dest.writeString(widgetId);
		
		dest.writeString(paymentContentLevel1);
		dest.writeString(paymentContentLevel2);
		
		dest.writeString(itemProductId);
		dest.writeString(channelId);
		dest.writeString(partnerName);
		dest.writeString(clientId);
	}

	private void readFromParcel(Parcel in) {
		// values()[ordinal] maps the int back to the enum; an ordinal outside the enum's range
		// throws ArrayIndexOutOfBoundsException.
		category = AlvirixAdView.Category.values()[in.readInt()];
		widgetSize = AlvirixAdView.WidgetSize.values()[in.readInt()];
		widgetId = in.readString();
		
		paymentContentLevel1 = in.readString();
		paymentContentLevel2 = in.readString();
		
		itemProductId = in.readString();
		channelId = in.readString();
		partnerName = in.readString();
		clientId = in.readString();
	}

	/**
	 * Required by the Parcelable contract so that getParcelableExtra can rebuild an AdsRequest
	 * from a parcel.
	 */
	public static final Parcelable.Creator<AdsRequest> CREATOR = new Parcelable.Creator<AdsRequest>() {
		public AdsRequest createFromParcel(Parcel p) {
			return new AdsRequest(p);
		}

		@Override
		public AdsRequest[] newArray(int size) {
			return new AdsRequest[size];
		}
	};
}
