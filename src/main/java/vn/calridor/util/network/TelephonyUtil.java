package vn.calridor.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Perform common telephony functions useful for the User Interface.
 */
public class TelephonyUtil {
	
	/**
     * get the IMEI of the current device
     * <br><br><b>Required Permission</b><ul>
     * <li> android.Manifest.permission#READ_PHONE_STATE</li>
     * @param ctx The application's environment.
     * @return The IMEI code of the current device
     */
    public static String getIMEI(Context ctx) {
    	String strIMEI = null;
    	
    	// Without READ_PHONE_STATE this returns null before TelephonyManager is touched, so
    	// callers must handle null.
    	if (!DeviceInfoUtil.hasPermission(android.Manifest.permission.READ_PHONE_STATE, ctx))
    		return strIMEI;
    	
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        strIMEI = tm.getDeviceId();
        
        return strIMEI;
    }

    /**
     * Check if the device have mobile connection
     * <br><br><b>Required Permission</b><ul>
     * <li> android.Manifest.permission#ACCESS_NETWORK_STATE</li>
     * @param ctx The application's environment.
     * @return true if it have mobile connection
     */
    public static boolean haveMobileNetwork(Context ctx){

        // get Connectivity Manager object to check connection
        ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);          

        // Check for network connections
        NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo can return null when the device has no mobile network type. Only the
        // connected state counts here. Unlike haveInternet, roaming is not excluded.
        if (netInfo != null && netInfo.isConnected()){
            return true;
        } else { // we are not connected to a network
            return false;
        }
    }

}
