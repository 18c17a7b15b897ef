/*
 * Checks that Robolectric brings up MainApplication from the manifest, and that starting it sets
 * both the static context and the default uncaught-exception handler.
 */
package cn.xtgyl.soldier;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenvitor.CrashHandler;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {
    @Test
    public void applicationComesUpFromTheManifestAndInstallsTheCrashHandler() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getContext());
        // assertSame tests identity, so the default handler must be the CrashHandler singleton
        // itself.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }
}
