package cn.xtgyl.soldier;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import backend.Backend;
import io.dcloud.PandoraEntryActivity;
import io.dcloud.Webview;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The start command (README): plays the Android host's part. Robolectric brings up the application
 * named in the manifest, as a device would; the backend stand-in starts; the DCloud host stand-in
 * (io.dcloud.PandoraEntryActivity) shows the web app's page, and this class plays the page. Each command-line step is
 * {@code Feature.method ['{json options}']} (a call, as the page makes it, e.g.
 * {@code PluginStorage.set '{"key":"a","value":"b"}'}) or {@code back} (Back on the screen on top);
 * each callback the page gets is printed.
 */
public class Start {
    public static void main(String[] a) {
        // Host runs in Robolectric's class loader, with its own copy of this class: the steps go by property.
        System.setProperty("start.steps", String.join("\0", a));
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
            Backend.ensureStarted();
            Page page = new Page();
            String steps = System.getProperty("start.steps", "");
            String[] args = steps.isEmpty() ? new String[0] : steps.split("\0");
            int printed = 0;
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("back")) {
                    page.back();
                } else {
                    String[] call = args[i].split("\\.", 2);
                    page.call(call[0], call[1], i + 1 < args.length && args[i + 1].startsWith("{") ? args[++i] : "");
                }
                List<Webview.Callback> callbacks = page.webview.callbacks();
                for (; printed < callbacks.size(); printed++) System.out.println("[callback] " + callbacks.get(printed));
            }
        }
    }

    /**
     * The web page on the host stand-in, and Android's part around it: an activity started (for a
     * result) runs on top; when it finishes, its result goes back to the one below.
     */
    public static class Page {
        record Screen(ActivityController<? extends Activity> controller, IntentForResult started) {}

        public final Webview webview;
        private final Deque<Screen> screens = new ArrayDeque<>();
        private int calls;

        public Page() {
            // A start that no activity answers fails, as on a device; the permission dialog answers its own.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            ComponentName permissions = new ComponentName(pm.getPermissionControllerPackageName(), "GrantPermissionsActivity");
            IntentFilter request = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
            request.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(pm).addActivityIfNotPresent(permissions);
            shadowOf(pm).addIntentFilterForActivity(permissions, request);
            ActivityController<PandoraEntryActivity> host = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
            screens.push(new Screen(host, null));
            webview = host.get().getWebview();
        }

        /** Calls feature.action with a new callback id and the options, as the page does; returns the id. */
        public String call(String feature, String action, String options) {
            String id = feature + "." + action + "#" + (++calls);
            webview.exec(feature, action, new JSONArray().put(id).put(options));
            settle();
            return id;
        }

        public Activity top() {
            return screens.peek().controller().get();
        }

        public void back() {
            top().onBackPressed();
            settle();
        }

        /** Starts the app's activities started, and hands back the results of the finished ones. */
        public void settle() {
            while (true) {
                shadowMainLooper().idle();
                IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
                if (next != null && (next.intent.getComponent() == null
                        || !next.intent.getComponent().getPackageName().equals(top().getPackageName()))) {
                    continue; // other apps' screens (the permission dialog, ...) are not played here
                } else if (next != null) {
                    screens.peek().controller().pause().stop();
                    Class<? extends Activity> type;
                    try {
                        type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                    screens.push(new Screen(Robolectric.buildActivity(type, next.intent).setup(), next));
                    System.out.println("[screen] " + type.getSimpleName() + " started");
                } else if (top().isFinishing() && screens.size() > 1) {
                    Screen done = screens.pop();
                    Activity finished = done.controller().pause().get();
                    System.out.println("[screen] " + finished.getClass().getSimpleName() + " finished, result " + shadowOf(finished).getResultCode());
                    screens.peek().controller().restart();
                    if (done.started().requestCode >= 0) {
                        shadowOf(top()).receiveResult(done.started().intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                    }
                    screens.peek().controller().resume();
                    done.controller().stop().destroy();
                } else {
                    return;
                }
            }
        }
    }
}
