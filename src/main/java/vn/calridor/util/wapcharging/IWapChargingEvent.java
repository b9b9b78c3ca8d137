package vn.calridor.util.wapcharging;

public interface IWapChargingEvent {
	void onWapChargingSuccess(WapChargingCreating client, int value, int resultCode, String resultString);

	void onWapChargingFailure(WapChargingCreating client, int value, int resultCode, String resultString);

	void onWapChargingNeural(WapChargingCreating client, int value, int resultCode, String resultString);

	void onWapChargingDeny(WapChargingCreating client, int value, int resultCode, String resultString);

	void onStartWapChargingFailure(WapChargingCreating client, int value, int resultCode, String resultString);
}
