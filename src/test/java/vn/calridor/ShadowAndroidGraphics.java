package vn.calridor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's EGL is native and Robolectric has none: libGDX's check for OpenGL ES 2.0 answers yes here, so that
 * its GLSurfaceView can be built (no surface is ever created, so no EGL call follows).
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

	/**
	 * Always true, whatever the host: under Robolectric the real check could not pass, and no
	 * GLSurfaceView would be built.
	 */
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
