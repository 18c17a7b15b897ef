/*
 * Scans parcel waybill barcodes with the camera, or takes them typed into a dialog, and collects
 * them in a list of packages tagged with a courier company, then posts that list as JSON to a
 * server. A decoded code reaches handleDecode and then addNoToList, which takes the company saved
 * in the company field or asks a lookup service. addNoToListDo adds the package to the front of
 * packageList, refreshes the ListView and re-arms scanning by sending restart_preview to the
 * handler. The camera opens in onResume, or once the surface exists, and closes in onPause;
 * initCrop maps the on-screen scan frame into camera coordinates. HTTP replies arrive on OkHttp
 * worker threads, and UI work is posted back through uiHandler.
 */
package com.xys.libzxing.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenvitor.Soldier;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.adapter.PackageAdapter;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.entity.Package;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.MobileBeepManager;
import com.xys.libzxing.zxing.utils.SoundManage;
import com.xys.libzxing.zxing.utils.TcRecordActivityHandler;

import io.dcloud.feature.internal.sdk.SDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements the surface callbacks that drive camera start-up, click and touch listeners for the
 * controls and the company field, and the adapter callback used to delete list rows.
 */
public final class TcRecordActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, PackageAdapter.ActCallback {

    private static final String TAG = TcRecordActivity.class.getSimpleName();

    private CameraManager cameraManager;
    /**
     * Non-null only from initCamera1 until onPause, so every restart_preview send below checks it
     * for null first.
     */
    private TcRecordActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private MobileBeepManager mobileBeepManager;
    /**
     * Holds the preferences the screen restores and writes: the recognition switch and the last
     * chosen company code and name.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private String intentUserToken;

    private ImageView scanLine;

    private SurfaceView scanPreview = null;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView ocrPreview;
    private RecycledImageView imageViewCapture;
    private ImageView imageViewSpeech;
    private ImageView imageViewFlash;
    private ImageView imageViewBack;
    private Button btnInput;
    private Button btnEdit;

    /**
     * True means the next tap on the flash icon turns the light on; the turnFlashlight methods
     * flip it.
     */
    private boolean mNeedFlashLightOpen = true;
    private boolean mNeedInputOpen = true;
    private boolean mNeedSpeechOpen = true;

    /**
     * Stays null until initCrop runs after the camera driver opens.
     */
    private android.graphics.Rect mCropRect = null;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume and onPause use it to decide
     * between opening the camera at once and waiting for the surface callback.
     */
    private boolean isHasSurface = false;

    /**
     * Saved by initCamera so initCamera1 can open the driver on the same holder.
     */
    private SurfaceHolder surfaceHolder = null;

    private EditText mCompanyCode = null;
    private ListView lPackageList;

    private OkHttpClient client;
    /**
     * Built during field initialisation on the thread that creates the activity, so Runnables
     * posted from OkHttp callbacks run on the UI thread.
     */
    private Handler uiHandler = new Handler();


    /**
     * Newest entry first; it backs the ListView adapter, supplies the count shown on the input
     * button, and is sent as the JSON "info" array by input().
     */
    List<Package> packageList = new ArrayList<>();
    SoundManage soundManage;

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public ImageView getOcrPreviewe() {
        return ocrPreview;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before setContentView, so the window setup comes first
        // here.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tc_record);

        //绑定视图
        scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        ocrPreview = (ImageView) findViewById(R.id.ocr_preview);
        mCompanyCode = (EditText) findViewById(R.id.company_code);
        lPackageList = (ListView) findViewById(R.id.package_list);
        btnInput = (Button) findViewById(R.id.input);
        btnEdit = (Button) findViewById(R.id.edit);

        // A connect or read that takes longer than 3000 ms fails into the onFailure branches of
        // requestForm and requestJson.
        client = new OkHttpClient.Builder()
                .connectTimeout(3 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(3 * 1000, TimeUnit.MILLISECONDS)
                .build();


        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        mobileBeepManager = new MobileBeepManager(this);

        // Keeps the scan line's width and grows its height from 10% to 100% around its own centre
        // over 1000 ms, restarting without end.
        ScaleAnimation saAnimation = new ScaleAnimation(
                1.0f, 1.0f, 0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        saAnimation.setDuration(1000);
        saAnimation.setRepeatCount(Animation.INFINITE);
        saAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(saAnimation);

        // A touch on the company field opens the company picker (see onTouch) instead of typing.
        mCompanyCode.setOnTouchListener(this);

        /*闪光灯和退出键*/
        imageViewFlash = (ImageView) findViewById(R.id.capture_flash);
        imageViewBack = (ImageView) findViewById(R.id.capture_back);
        imageViewFlash.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        scanPreview.setOnClickListener(this);
        btnInput.setOnClickListener(this);
        btnEdit.setOnClickListener(this);

        // The shared static beep manager is created only once and is reused by later instances of
        // this screen.
        if (Soldier.beepManager == null) {
            Soldier.beepManager = new BeepManager(this);
        }
        soundManage = new SoundManage();


        // initView reads the preferences and fills mCompanyCode, so it must run after the views
        // are bound.
        initView();
    }

    /**
     * Sends a form-encoded POST and reports back through callBack on an OkHttp worker thread; a
     * null params map sends an empty form.
     */
    public void requestForm(String url, Map<String, String> params, final HttpCallBack callBack) {

        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {
            for (Object key :
                    params.keySet()) {
                String keyStr = key.toString();
                builder.add(keyStr, params.get(keyStr));
            }
        }

        // The request is queued with enqueue, so this method returns before any reply and callers
        // must not rely on results afterwards.
        final Request req = new Request.Builder()
                .url(url)
                .post(builder.build())
                .build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // 判断网络状态
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // Picks one toast for the failure: no usable network, a refused connection, or a
                // timeout. Any other IOException while a network is up shows no toast.
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                //判断是否有网络可用
                if (info == null || !info.isAvailable()) {

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TcRecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    //有网络  判断网络问题
                    if (e instanceof ConnectException) {

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TcRecordActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // This is a separate if rather than else-if, but an exception cannot be both
                    // types, so at most one of the two toasts appears.
                    if (e instanceof SocketTimeoutException) {

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TcRecordActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                // The caller's onError runs for every failure, after any toast has been posted,
                // and still on the worker thread.
                callBack.onError(e);

            }

            // Any HTTP response, including an error status, goes to onSuccess; the callback reads
            // the body and checks the JSON status itself.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(response);
            }
        });

    }

    /**
     * Same flow and failure handling as requestForm, but the body is the given string sent as
     * UTF-8 JSON.
     */
    public void requestJson(String url, String jsonStr, final HttpCallBack callBack) {
        RequestBody body = FormBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        final Request req = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(req).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // 判断网络状态
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                //判断是否有网络可用
                if (info == null || !info.isAvailable()) {

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TcRecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    //有网络  判断网络问题
                    if (e instanceof ConnectException) {

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TcRecordActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if (e instanceof SocketTimeoutException) {

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TcRecordActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                callBack.onError(e);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(response);
            }

        });

    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Preferences file "soldier" is opened in mode 0, the private mode; the editor is kept for
        // onActivityResult to write the chosen company.
        sp = getSharedPreferences("soldier", 0);
        spEditor = sp.edit();
        // The token passed by the caller is used in the upload URL in input() and is also copied
        // into the shared static field.
        intentUserToken = getIntent().getStringExtra("userToken");
        Soldier.userToken = intentUserToken;
        // Needs sp to be set first, which the two lines above do.
        getConfig();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isHasSurface = false;
    }


    /**
     * Fetches spoken audio for the text: the text is URL-encoded, sent to a text-to-speech
     * endpoint, and the returned data.url is played through SoundManage on the UI thread.
     */
    public void playUrlSound(String text) {
        try {
            // If UTF-8 encoding were unsupported the exception is swallowed and the raw text goes
            // into the query string.
            text = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        String url = "http://api.station.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + text;
        requestForm(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {   //不是主线程
                final String responseStr = response.body().string();
                Log.i("OkHttp", responseStr);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Expects a reply shaped like {"data":{"url":...}}; a missing key
                            // throws and is only logged, so nothing plays.
                            JSONObject jsonObject = new JSONObject(responseStr);
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            String url = jsonData.getString("url");
                            Log.i("OkHttp", url);
                            soundManage.playUrl(jsonData.getString("url"));
                        } catch (Exception e) {
                            Log.i("OkHttp", e.getMessage());
                        }

                    }
                });
            }

            @Override
            public void onError(IOException ex) {
                Log.i("OkHttp", ex.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    private void hintKeyboard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Uploads the collected packages. The loading dialog is shown before the empty check, so that
     * check has to cancel it again.
     */
    public void input() {
        final LoadingDailog dialog = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false).create();
        dialog.show();

        // Nothing is sent while the list is empty; the toast asks the user to scan a waybill
        // first.
        if (packageList.size() == 0) {
            Toast.makeText(TcRecordActivity.this, "请先扫运单号", Toast.LENGTH_LONG).show();
            dialog.cancel();
            return;
        }

        // The request body has the form {"info":[...]}, where the array is Gson's rendering of
        // each Package, newest first.
        String json = new Gson().toJson(packageList);
        json = "{\"info\":" + json + "}";
        // The user token from the launching intent goes in the query string, not in the body.
        String url = "https://api.station.example/index.php/api_v1/api.app.station_p2/inputTc?token=" + intentUserToken;
        Log.i("OkHttp", "入库url：");
        Log.i("OkHttp", json);
        requestJson(url, json, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {   //不是主线程
                dialog.cancel();
                final String responseStr = response.body().string();
                Log.i("OkHttp", responseStr);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String content = "";
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // data is read before status, so a reply without "data" throws into
                            // the catch block and the list is left unchanged.
                            content = jsonObject.getString("data");
                            boolean isOk = jsonObject.getBoolean("status");
                            // Only a true status clears the list, rebuilds an empty adapter and
                            // drops the count from the button label.
                            if (isOk) {
                                packageList.clear();
                                PackageAdapter adapter = new PackageAdapter(TcRecordActivity.this, R.layout.package_item, packageList, TcRecordActivity.this);
                                lPackageList.setAdapter(adapter);
                                btnInput.setText("完成统计");
                            }
                            // The server's msg is shown for both success and failure and is also
                            // spoken through playUrlSound.
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(TcRecordActivity.this, msg, Toast.LENGTH_LONG).show();
                            playUrlSound(msg);
                        } catch (Exception e) {
                            // Any parse failure, such as a missing status or msg, shows a retry
                            // toast instead.
                            Toast.makeText(TcRecordActivity.this, "入库结果异常，请重试", Toast.LENGTH_LONG).show();
                            Log.i("OkHttp", e.getMessage());
                        }

                    }
                });
            }

            @Override
            public void onError(IOException ex) {
                dialog.cancel();
                Log.i("OkHttp", ex.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    @Override
    public void clickEdit(View v, int position) {

    }

    /**
     * Adapter delete callback: removes the row at position and rebuilds the adapter rather than
     * notifying the old one.
     */
    @Override
    public void click(View v, int position) {
        packageList.remove(position);
        PackageAdapter adapter = new PackageAdapter(TcRecordActivity.this, R.layout.package_item, packageList, TcRecordActivity.this);
        lPackageList.setAdapter(adapter);
        // Sets the button label from the new size: with 3 items left it ends in "（3）", and at 0
        // the plain label is shown.
        int no = packageList.size();
        if (no > 0) {
            String str = String.valueOf(no);
            btnInput.setText("完成统计（" + str + "）");
        } else {
            btnInput.setText("完成统计");
        }
    }


    /**
     * When the recognition switch is "off", which is the default when unset, restores the saved
     * company: the name as the visible text and the code as the view tag.
     */
    public void getConfig() {
        String CpSwitch = sp.getString("delivery_switch_record", "off");
        if (CpSwitch.equals("off")) {
            String CpCode = sp.getString("cp_code_select", "");
            String CpName = sp.getString("cp_name_select", "");
            // addNoToList reads the code from the tag, not from the text, so the two must be set
            // together.
            mCompanyCode.setText(CpName);
            mCompanyCode.setTag(CpCode);
        }

    }


    /**
     * Works out the courier company for a waybill number and then hands off to addNoToListDo.
     * Every path that adds nothing still re-arms scanning through restart_preview.
     */
    public void addNoToList(final String no) {
        //如果不在线识别快递公司就不用等待，直接添加
        String cpSwitch = sp.getString("delivery_switch_record", "off");


        // A missing tag becomes an empty string, which the Soldier.isEmpty check below rejects.
        String companyCode = mCompanyCode.getTag() != null ? mCompanyCode.getTag().toString().trim() : "";
        String companyName = mCompanyCode.getText().toString().trim();
        // Switch off: the company picked by hand is used at once, without any network call.
        if (cpSwitch.equals("off")) {
            // With no company chosen the number is dropped; the user must pick one and scan again.
            if (Soldier.isEmpty(companyCode)) {
                Soldier.showToast(TcRecordActivity.this, "请先选择快递公司");
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.restart_preview);
                    message.sendToTarget();
                }
                return;
            }
            addNoToListDo(no, companyCode, companyName);
        } else {
            // Switch on: the waybill number is sent to a lookup service, and the rest of the work
            // runs in the posted Runnable on the UI thread.
            String url = "http://api.courier-lookup.example/index.php?m=Soldier&c=clink&a=guessCp&detail=1&mailNo=" + no;
            //请求
            requestForm(url, null, new HttpCallBack() {
                @Override
                public void onSuccess(Response response) throws IOException {     // 不是主线程
                    final String responseStr = response.body().string();
                    Log.i("OkHttp", responseStr);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonOrder = new JSONObject(responseStr);
                                Log.i("OkHttp", jsonOrder.toString());
                                //判断返回值，识别失败时提示并按“其他”添加
                                boolean isOk = jsonOrder.getBoolean("status");
                                // A false status still adds the number, with code "-1" and the
                                // fallback name, so the user can correct it later.
                                if (!isOk) {
                                    Soldier.showToast(TcRecordActivity.this, "未能识别快递公司，请手动修改");
                                    if (handler != null) {
                                        Message message = Message.obtain(handler, R.id.restart_preview);
                                        message.sendToTarget();
                                    }
                                    // This path sends restart_preview here, and addNoToListDo
                                    // schedules another one 500 ms later.
                                    addNoToListDo(no, "-1", "其他");
                                    return;
                                }
                                // On success the company code and name come from the reply's data
                                // object; a missing field throws into the catch, which adds
                                // nothing.
                                String companyCode = jsonOrder.getJSONObject("data").getString("taobao_code");
                                String companyName = jsonOrder.getJSONObject("data").getString("name");
                                addNoToListDo(no, companyCode, companyName);
                            } catch (Exception e) {
                                if (handler != null) {
                                    Message message = Message.obtain(handler, R.id.restart_preview);
                                    message.sendToTarget();
                                }
                                Log.i("OkHttp", e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onError(IOException ex) {
                    Log.i("OkHttp", ex.getMessage());
                    // On a network failure only scanning is re-armed; the number is lost and must
                    // be scanned again.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                Message message = Message.obtain(handler, R.id.restart_preview);
                                message.sendToTarget();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Adds one package unless an equal one is already in the list; a duplicate only shows a toast
     * and re-arms scanning.
     */
    public void addNoToListDo(String no, String companyCode, String companyName) {
        // Computed before the add, so it equals the new size: with 2 items already listed the
        // label becomes "（3）".
        String num = String.valueOf(packageList.size() + 1);
        Package newPackage = new Package(no, companyCode, companyName, "");
        // Duplicate detection uses Package's equals through List.contains; the fourth constructor
        // argument is always an empty string here.
        if (packageList.contains(newPackage)) {
            Soldier.showToast(TcRecordActivity.this, "该运单号已扫描");
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.restart_preview);
                message.sendToTarget();
            }
        } else {

            // The short "adding" dialog also holds back the next scan until the timer below fires.
            final LoadingDailog dialog = new LoadingDailog.Builder(this)
                    .setMessage("添加中...")
                    .setCancelable(true)
                    .setCancelOutside(false).create();
            dialog.show();

            // Index 0 puts the newest package at the top of the list.
            packageList.add(0, newPackage);
            PackageAdapter adapter = new PackageAdapter(TcRecordActivity.this, R.layout.package_item, packageList, TcRecordActivity.this);
            lPackageList.setAdapter(adapter);
            btnInput.setText("完成统计（" + num + "）");

            // After 500 ms the TimerTask closes the dialog, cancels its own Timer so the timer
            // thread ends, and sends restart_preview, so scanning resumes half a second after each
            // successful add.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dialog.cancel();
                    timer.cancel();
                    if (handler != null) {
                        Message message = Message.obtain(handler, R.id.restart_preview);
                        message.sendToTarget();
                    }
                }
            }, 500);


        }
    }

    /**
     * Routes taps by view id: flash toggle, back, a tap on the preview to restart scanning,
     * upload, and manual entry through a CommomDialog.
     */
    @Override
    public void onClick(View v) {
        Log.i("zww", "id=" + v.getId());
        if (v.getId() == R.id.capture_flash) {
            Log.i("zww", "开关");
            // The flag shows which way the next tap switches the light; turnFlashlightOn and
            // turnFlashLightOff flip it.
            if (mNeedFlashLightOpen) {
                turnFlashlightOn();
            } else {
                turnFlashLightOff();
            }

        } else if (v.getId() == R.id.capture_back) {
            finish();
        } else if (v.getId() == R.id.capture_preview) {
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.restart_preview);
                message.sendToTarget();
            }
        } else if (v.getId() == R.id.input) {
            input();
        } else if (v.getId() == R.id.edit) {
            if (mNeedFlashLightOpen) {
                mNeedInputOpen = false;
            }
            Log.i("zww", "结束");

            // The manual entry dialog returns confirm and the typed text; only a confirmed,
            // non-empty entry goes to addNoToList, the same path scanned codes take.
            new CommomDialog(this, R.style.dialog, "快递单号", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String content) {
                    if (confirm) {
                        // An empty entry shows a toast and sets mShowing to false; a non-empty
                        // entry sets it to true before adding the number.
                        if (content == "" || content == null || content.isEmpty()) {
                            Toast.makeText(TcRecordActivity.this, "运单号不能为空", Toast.LENGTH_SHORT).show();
                            try {
                                // Reflection reads the field mShowing declared on the dialog's
                                // superclass; if it is not found, the exception is only printed
                                // and the flow goes on to dismiss().
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                //   将mShowing变量设为false，表示对话框已关闭
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            addNoToList(content);
                        }
                        dialog.dismiss();
                    } else {

                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            //   将mShowing变量设为true，使dismiss能关闭对话框
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs for both confirm and cancel, after the dialog has been handled.
                    mNeedInputOpen = true;
                }
            }).setTitle("手动输入").show();
        }
    }


    /**
     * On finger lift over the company field, opens CompanySelectActivity with request code 1 and
     * "from" set to "record". Returning false lets the EditText still handle the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && v.getId() == R.id.company_code) {
            Intent intent = new Intent(TcRecordActivity.this, CompanySelectActivity.class);
            intent.putExtra("from", "record");
            startActivityForResult(intent, 1);
        }
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only positive result codes are accepted, so RESULT_OK (-1) and RESULT_CANCELED (0) both
        // leave the field unchanged. data is assumed non-null on this path.
        if (resultCode > 0 && requestCode == 1) {
            String companyCode = data.getStringExtra("companyCode");
            String companyName = data.getStringExtra("companyName");
            mCompanyCode.setText(companyName);
            mCompanyCode.setTag(companyCode);
            //存储选择的快递公司
            spEditor.putString("cp_code_select", companyCode);
            // Saving the choice lets getConfig restore it next time; apply writes asynchronously.
            spEditor.putString("cp_name_select", companyName);
            spEditor.apply();
        }
    }

    /**
     * cameraManager is created in onResume, so this must only be reached while the activity is
     * resumed.
     */
    private void turnFlashlightOn() {
        mNeedFlashLightOpen = false;
        imageViewFlash.setImageResource(R.drawable.on);
        getCameraManager().setFlashLight(true);

    }

    private void turnFlashLightOff() {
        mNeedFlashLightOpen = true;
        imageViewFlash.setImageResource(R.drawable.off);
        getCameraManager().setFlashLight(false);
    }

    /**
     * CameraManager is rebuilt on every resume, and handler is cleared so that initCamera1 builds
     * a fresh one for it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // CameraManager must be initialized here, not in onCreate(). This is necessary because we don't
        // want to open the camera driver and measure the screen size if we're going to show the help on
        // first launch. That led to bugs where the scanning rectangle was the wrong size and partially
        // off screen.
        cameraManager = new CameraManager(getApplication());

        handler = null;
        if (isHasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(scanPreview.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            scanPreview.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the decode handler before the driver closes, so no decode runs on a closed camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // While no surface exists, the callback added in onResume is removed so that a later
        // surfaceCreated cannot open the camera while paused.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        // Also closes the shared static beep manager, not only this instance's own managers.
        if (Soldier.beepManager != null) {
            Soldier.beepManager.close();
        }
        beepManager.close();
        mobileBeepManager.close();
        client = null;
        this.finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Result code 101 is set before finishing so the caller receives it; super.onBackPressed
        // is not called.
        SDK.requestAllFeature();
        setResult(101);
        this.finish();
    }

    /**
     * 处理扫描结果
     *
     * @param result
     * @param bundle
     */
    public void handleDecode(Result result, Bundle bundle) {

        // Called with each decoded barcode: resets the inactivity timer, beeps and vibrates, and
        // treats the decoded text as a waybill number.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        addNoToList(result.getText());
    }

    /**
     * 初始化相机
     *
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // A null holder is an error here, even though surfaceCreated only logs it.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second callback after the driver is open is ignored, so the camera is opened once per
        // resume.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }


        this.surfaceHolder = surfaceHolder;

        // initCamera1 runs here only when camera permission is already granted; otherwise the
        // permission request goes out with code 1.
        if (ContextCompat.checkSelfPermission(TcRecordActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TcRecordActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            initCamera1();
        }


    }

    /**
     * Opens the driver, creates the decode handler (passing cameraManager and 1024), then computes
     * the crop rectangle. Any IOException or RuntimeException ends in the exit dialog.
     */
    private void initCamera1() {
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new TcRecordActivityHandler(this, cameraManager, 1024);
            }

            // initCrop needs the camera resolution, so it can only run after openDriver succeeds.
            initCrop();
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * 显示底层错误信息并退出应用程序
     */
    private void displayFrameworkBugMessageAndExit() {

        // Tapping the button or cancelling the dialog both finish the activity, so the screen
        // never stays open without a camera.
        AlertDialog.Builder builder = new AlertDialog.Builder(TcRecordActivity.this);
        builder.setTitle("提示");
        builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                TcRecordActivity.this.finish();
            }

        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                TcRecordActivity.this.finish();
            }

        });
        builder.show();
    }

    /**
     * Schedules restart_preview after delayMS milliseconds; does nothing if no handler exists.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * Returns null until the camera has opened and initCrop has run.
     */
    public android.graphics.Rect getCropRect() {
        return mCropRect;
    }

    public RecycledImageView getImageViewCapture() {
        return imageViewCapture;
    }

    // 初始化截取的矩形区域
    private void initCrop() {
        // The resolution's y is used as the width and its x as the height, so the two camera axes
        // are swapped before scaling.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;
        Log.i("zww", "camera的信息:" + cameraWidth + "-" + cameraHeight);

        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        // Window coordinates include the bars above the content area; the next lines subtract
        // them.
        scanCropView.getLocationInWindow(location);

        Log.i("zww", "扫描框的位置:" + location[0] + "-" + location[1]);
        int cropLeft = location[0];
        // getTitleHeight is the content top minus the status bar height, so the two subtractions
        // together equal location[1] minus the content view's top.
        int cropTop = location[1] - getStatusBarHeight() - getTitleHeight();
        Log.i("zww", "状态栏高度:" + getStatusBarHeight());


        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        Log.i("zww", "扫描框的宽高:" + cropWidth + "-" + cropHeight);

        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();

        // Scales the crop frame from container pixels to camera pixels, multiplying before
        // dividing to keep integer precision. Example: camera 1080x1920, container 540x960, crop
        // left 45, top 150, size 450x450 gives x 90, y 300, width 900, height 900, so the
        // rectangle is (90,300)-(990,1200). A container of width or height 0 would throw
        // ArithmeticException, which initCamera1 catches.
        Log.i("zww", "布局容器的宽高:" + containerWidth + "-" + containerHeight);

        /** 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraHeight / containerHeight;

        /** 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight;

        /** 生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);
        Log.i("zww", mCropRect.toString());
    }

    /**
     * Looks up the internal status_bar_height dimension by reflection and converts it to pixels;
     * any failure returns 0.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Height between the status bar and the content view's top; returns 0 if the lookup throws.
     */
    public int getTitleHeight() {
        try {
            return getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
