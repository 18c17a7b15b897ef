package cn.xtgyl.soldier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): plays the Android host's part. Robolectric brings up the application
 * named in the manifest, as a device would, then hands over to the app.
 */
public class Start {
    static String[] args = new String[0];

    public static void main(String[] a) {
        args = a;
        Result r = new JUnitCore().run(Request.method(Host.class, "run"));
        r.getFailures().forEach(f -> f.getException().printStackTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() {
            System.out.println("[start] application " + MainApplication.getContext().getClass().getName()
                    + " up, package " + MainApplication.getContext().getPackageName());
        }
    }
}
