package vn.calridor.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import vn.calridor.SdkTestRunner;

@RunWith(SdkTestRunner.class)
public class coreTest {

	@Test
	public void keyedInitIsRefusedAndBuildsNoManager() throws Exception {
		try {
			// A licence key is refused outright with SecurityException.
			core.init(RuntimeEnvironment.getApplication(), "ANY-LICENCE-KEY");
			fail("the key was accepted");
		} catch (SecurityException refused) {
		}
		// The refused init leaves no yopayment manager behind.
		assertNull(core.yopayment);
	}
}
