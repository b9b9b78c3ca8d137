package vn.calridor.util.qplaylogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import vn.calridor.SdkTestRunner;
import vn.calridor.WebServerRule;
import vn.calridor.stubs.AccountService;
import vn.calridor.util.security.CalridorQplayLoginPreferenceManager;

@RunWith(SdkTestRunner.class)
public class QplayLoginTest {
	@Rule
	public final WebServerRule web = new WebServerRule();

	@Test
	public void logsInDirectlyOnlyWithTheRightPassword() throws Exception {
		// The application context is used, with no activity.
		Context context = RuntimeEnvironment.getApplication();
		CalridorQplayLoginPreferenceManager store = CalridorQplayLoginPreferenceManager.getCalridorPreference(context);
		AccountService.register("player4", "secret4", "0", null, Constant.COMPANY_ID);

		// A wrong password returns false and stores no token.
		assertFalse(QplayLogin.doLoginDirectly(context, "player4", "secret5", "ANDROID"));
		assertNull(store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, null));

		assertTrue(QplayLogin.doLoginDirectly(context, "player4", "secret4", "ANDROID"));
		// A successful login stores the name and the token issued for the account.
		assertEquals("player4", store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_NAME, null));
		assertEquals(AccountService.token("player4"), store.getStringValue(CalridorQplayLoginPreferenceManager.DATA_FIELD_TOKEN, null));
	}

	@Test
	public void logsInDirectlyFromABackgroundThread() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AccountService.register("player5", "secret5", "0", null, Constant.COMPANY_ID);
		// doLoginDirectly runs on a plain thread with no looper idled, so it must not depend on
		// the main thread.
		FutureTask<Boolean> login = new FutureTask<Boolean>(() -> QplayLogin.doLoginDirectly(context, "player5", "secret5", "ANDROID"));
		new Thread(login).start();
		// get() waits for the thread and rethrows any failure as ExecutionException.
		assertTrue(login.get());
	}
}
