/*
 * Logs in without the form: it prepares a Looper on the calling thread if none exists, then
 * returns the result of loginDirectly.
 */
package vn.calridor.util.qplaylogin;

import android.content.Context;
import android.os.Looper;

public class QplayLogin {

	public static boolean doLoginDirectly(Context context,
			String username,
			String password,
			String productDescription) throws Exception {
		if (Looper.myLooper() == null)
			Looper.prepare();
		QplayLoginRestClient restClient = new QplayLoginRestClient(context,  null, "Vui lòng đợi...");
		
		return restClient.loginDirectly(username, password, productDescription);
	}

}
