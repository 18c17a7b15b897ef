/*
 * Process-wide crash hook. After init installs the singleton as the default uncaught-exception
 * handler, each uncaught exception that reaches it first posts version, device and stack details
 * through HttpUtil. It then tries a toast, prints the trace, and passes the crash to the
 * previously installed handler, or kills the process when there was none. jsListen separately
 * copies a logcat command's output into a file.
 */
package com.zenvitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final boolean DEBUG = true;
    private static final String TAG = "CrashHandler";
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static CrashHandler sInstance = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return sInstance;
    }

    /**
     * Call this once. The handler saved here is chained to on each crash, and a second call would
     * save this instance, so uncaughtException would call itself.
     */
    public void init(Context context) {
        // 获取系统默认的UncaughtException处理器
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        mContext = context.getApplicationContext();
    }

    /**
     * Starts the command, then a background thread copies its standard output into writelog1.txt
     * in the files directory. The file is truncated on open and flushed after each read of up to
     * 1024 bytes, and failures are only logged.
     */
    private void jsListen(Context context) {
        try {
            final InputStream input = Runtime.getRuntime().exec("logcat | grep 'console.*Error'").getInputStream();
            final String PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator + "writelog1.txt";
            //读取写到文件
            new Thread() {
                @Override
                public void run() {
                    FileOutputStream os = null;
                    try {
                        try {
                            os = new FileOutputStream(PATH_LOGCAT);
                            int len = 0;
                            byte[] buffer = new byte[1024];
                            while (-1 != (len = input.read(buffer))) {
                                os.write(buffer, 0, len);
                                os.flush();
                            }
                        } catch (Exception e) {
                            Log.d("writelog", ("read logcat process failed. message: " + e.getMessage()));
                        }
                    } finally {
                        if (null != os) {
                            try {
                                os.close();
                                os = null;
                            } catch (IOException e) {
                                // Do nothing
                            }
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.d("writelog", "open logcat process failed. message: " + e.getMessage());
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is built first, and any failure inside it is caught there, so the steps after
        // it still run.
        uploadExceptionToServer(ex);
        //收集到服务器

        try {
            // Toast.makeText throws on a thread without a Looper, and the catch keeps that from
            // stopping the handoff below.
            Toast.makeText(mContext, "崩溃了", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e(TAG, "show crash toast failed", e);
        }
        ex.printStackTrace();

        // 如果有默认的处理器，建议用户用默认的处理方法，因为默认的处理会结束APP进程。
        if (mDefaultCrashHandler != null) {
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            // 手动关闭进程退出APP
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Builds one line such as App Version: name-code;OS Version: release-sdk;Vendor: ...;Model:
     * ...;CPU ABI: [list]. A NameNotFoundException from the package lookup propagates to the
     * caller.
     */
    private String getPhoneInfo() throws PackageManager.NameNotFoundException {
        PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        String result = "App Version: ";
        result += pi.versionName;
        result += "-";
        result += pi.versionCode;
        result += ";OS Version: ";
        result += Build.VERSION.RELEASE;
        result += "-";
        result += Build.VERSION.SDK_INT;
        result += ";Vendor: ";
        result += Build.MANUFACTURER;
        result += ";Model: ";
        result += Build.MODEL;
        result += ";CPU ABI: ";
        // SUPPORTED_ABIS exists from API 21, so older devices report the single CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result += Arrays.toString(Build.SUPPORTED_ABIS);
        } else {
            result += android.os.Build.CPU_ABI;
        }
        return result;
    }


    /**
     * 获取错误的信息
     *
     * @param arg1
     * @return
     */
    private String getStackMsg(Throwable arg1) {
        // Only the throwable's own frames, one per line; its message, causes and suppressed
        // exceptions are left out.
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] elements = arg1.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            sb.append(elements[i].toString() + "\n");
        }
        return sb.toString();
    }

    /**
     * Posts three form fields, phoneInfo, errorMsg and stackTrace; errorMsg is null when the
     * throwable has no message. Any exception thrown while building or sending is logged and
     * swallowed, so the crash handler can continue.
     */
    private void uploadExceptionToServer(Throwable throwable) {
        try {
            String phoneInfo = getPhoneInfo();
            String errorMsg = throwable.getMessage();
            String StackMsg = getStackMsg(throwable);
            Map<String, String> params = new HashMap<>();
            params.put("phoneInfo", phoneInfo);
            params.put("errorMsg", errorMsg);
            params.put("stackTrace", StackMsg);
            String url = "http://api.crashreport.example/index.php/api_v1/api.app.login/crachLog";
            HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The success callback only logs the server's reply; failures are ignored.
                    Log.i("OkHttp", response.body().string());
                }

                @Override
                public void failed(Call call, IOException e) {

                }
            });
        } catch (Exception e) {
            Log.e(TAG, "dump crash info failed");
        }

    }

    private void dumpExceptionToSDCard(Throwable ex) throws IOException {
    }
}
