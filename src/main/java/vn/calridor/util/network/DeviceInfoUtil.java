package vn.calridor.util.network;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * device information helper
 */
public class DeviceInfoUtil {

	/**
	 * @return true if the application holds the given permission
	 */
	public static boolean hasPermission(String permission, Context ctx) {
		// Outside an IPC call this checks the app itself; inside one, the permission passes if
		// either the caller or this app holds it.
		return ctx.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
