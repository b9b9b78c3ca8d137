package vn.calridor.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * network communication helper
 */
public class NetworkUtil {

	/**
     * check if the device have internet connection
     * <br><br><b>Required Permission</b><ul>
     * <li> android.Manifest.permission#ACCESS_NETWORK_STATE</li>
     * @param ctx The application's environment.
     * @return true if it have internet connection. otherwise false
     */
    public static boolean haveInternet(Context ctx){
        // Without the permission this returns false rather than querying ConnectivityManager.
        if (!DeviceInfoUtil.hasPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, ctx))
            return false;

        // get Connectivity Manager object to check connection
        ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);          

        // Check for network connections
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so null is treated
        // as offline.
        if (netInfo != null && netInfo.isConnected()){
            // a roaming connection is not counted as internet access
            if (netInfo.isRoaming())
                return false;
            else // we are not in the roaming area
                return true;
        } else { // we are not connected to a network
            return false;
        }
    }
    
    /**
     * get the device MAC address from the wifi connection info
     * <br><br><b>Required Permission</b><ul>
     * <li> android.Manifest.permission#ACCESS_WIFI_STATE</li>
     * @param ctx The application's environment.
     * @return MAC address of the device, or null if the permission is missing
     */
    public static String getMACAddress(Context ctx) {
    	String strMACAddress = null;

    	// Without the permission the result is null, so callers must handle null as well as a real
    	// address.
    	if (!DeviceInfoUtil.hasPermission(android.Manifest.permission.ACCESS_WIFI_STATE, ctx))
    		return strMACAddress;
    	
    	WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm.getConnectionInfo();
        strMACAddress = info.getMacAddress();        

        return strMACAddress;
    }
	
    /**
     * get the network provider ID current user (MCC + MNC)
     * @param ctx The application's environment.
     * @return the SIM operator code, or null if the SIM is not ready
     */
    public static String getNetworkProvider(Context ctx) {
    	String strProvider = null;
    	TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

    	if (tm != null) {
    		// Any SIM state other than ready, including absent or locked, leaves the result null.
    		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
    		strProvider = tm.getSimOperator();
    	}
    		
    	return strProvider;
    }

    /**
     * get the exception error message of a network communication
     * @param exp the Exception of the network communication
     * @return the error message
     */
    public static String getNetworkExceptionMsg(Exception exp) {
        // UnknownHostException is a subclass of IOException, so it must be tested first or it
        // would get the generic network message.
        if (exp instanceof UnknownHostException) {
            return "Không tìm thấy server!";
        } else if (exp instanceof IOException) {
            return "Lỗi kết nối mạng";
        } else {
            // exp must not be null. For other exceptions this is the raw message, which can itself
            // be null.
            return exp.getMessage();
        }
    }
}
