/*
 * String keys for the login info fields: client name, version, channel, distributor, device type
 * and a custom SMS code.
 */
package vn.calridor.game.electro.utils.constant;

public class LoginInfoFields {
    public static final String CLIENT_NAME      = "clientName";
    public static final String VERSION_NAME     = "versionName";
    public static final String CHANNEL_ID       = "channelId";
    public static final String DISTRIBUTOR_INFO = "distributorInfo";
    public static final String DEVICE_TYPE      = "deviceType";
    public static final String CUSTOM_SMS_CODE  = "smsCode";
}
