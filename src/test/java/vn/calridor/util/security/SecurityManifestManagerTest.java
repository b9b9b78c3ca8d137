package vn.calridor.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import vn.calridor.SdkTestRunner;
import vn.calridor.util.ui.QplayLoadParam;

@RunWith(SdkTestRunner.class)
public class SecurityManifestManagerTest {

	@Test
	public void aShortCodeMadeWithTheSchemeOpensAndAWrongChecksumGivesNull() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SecurityManifestManager manifest = new SecurityManifestManager(new QplayLoadParam(ctx));
		// The manifest meta-data holds the phrase, the code and its checksum as three separate
		// entries.
		Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
		String code = meta.getString("vn.calridor.util.param.number_code");
		String phrase = meta.getString("vn.calridor.util.param.number_code_phrase");
		// "6711" is the number the manifest's code opens to.
		assertEquals("6711", manifest.decryptSMSNumber(code, phrase, meta.getString("vn.calridor.util.param.number_code_checksum")));

		// how a short code is made: {phrase, code, checksum}
		String[] sealed = CalridorPreferenceManager.seal(SecurityManifestManager.KEY_SEED, "8785");
		assertEquals("8785", manifest.decryptSMSNumber(sealed[1], sealed[0], sealed[2]));
		// The right code and phrase with another code's checksum give null, not a number.
		assertNull(manifest.decryptSMSNumber(code, phrase, sealed[2]));
	}
}
