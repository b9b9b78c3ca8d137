package vn.calridor.util.qplaylogin;

import android.content.Context;

public class QplayLogin {

	public static boolean doLoginDirectly(Context context,
			String username,
			String password,
			String productDescription) throws Exception {
		QplayLoginRestClient restClient = new QplayLoginRestClient(context,  null, "Vui lòng đợi...");
		
		return restClient.loginDirectly(username, password, productDescription);
	}

}
