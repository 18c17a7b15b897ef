package cn.xtgyl.soldier;

import android.app.Application;
import android.content.Context;

import com.zenvitor.CrashHandler;

/**
 * The app's Application: keeps the application context for code that has none, and installs the
 * crash reporter.
 */
public class MainApplication extends Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // CrashHandler.init may run only once per process; a test host builds one Application
        // per test in the same process.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            CrashHandler.getInstance().init(this);
        }
    }
}
