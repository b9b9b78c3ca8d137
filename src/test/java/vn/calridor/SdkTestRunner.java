package vn.calridor;

import com.badlogic.gdx.utils.GdxNativesLoader;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * The project's Robolectric runner: use it in every test class (one runner = one shared sandbox).
 *
 * <ul>
 *   <li>org.apache.http.* comes from httpclient 4.5.14 / httpcore 4.4.16 on the classpath, not from
 *       the stale copies inside android-all (Robolectric would otherwise prefer android-all's).
 *   <li>libGDX natives are not loaded (gdx 1.9.10 has no linux-aarch64 library, and none is needed
 *       unless a test calls a native gdx method).
 * </ul>
 */
public class SdkTestRunner extends RobolectricTestRunner {
    public SdkTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // org.apache.http stays out of the sandbox loader, so the classpath versions load instead
        // of android-all's. AndroidGraphics is loaded and instrumented by the sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .addInstrumentedClass("com.badlogic.gdx.backends.android.AndroidGraphics")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        // Returned as a class because Robolectric instantiates it inside the sandbox.
        return Lifecycle.class;
    }

    /** Instantiated inside the Robolectric sandbox, so it sets the sandbox's copy of the flag. */
    public static class Lifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            // Set before delegating, so the flag is already true for anything the default
            // lifecycle runs.
            GdxNativesLoader.disableNativesLoading = true;
            super.beforeTest(method);
        }
    }
}
