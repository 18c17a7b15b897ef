/*
 * Runs a camera scan screen that turns decoded or typed waybill numbers into a list of packages,
 * tags each one with an express company and courier, and posts the whole list to a station server,
 * either as an arrival record or, when launched with from=sign, as a removal. A decoded code
 * enters through handleDecode, and a typed one through the manual-input dialog. It then goes to
 * addNoToList, which takes the company from the selected field or from a remote guess, and on to
 * addNoToListDo. That method checks for duplicates, the 100-item cap and a server intercept check
 * before putting the package at the head of packageList. Most scan outcomes end by sending
 * restart_preview to the RecordActivityHandler so the camera reads again. OkHttp callbacks run off
 * the main thread and hop back through uiHandler or runOnUiThread before touching views, while
 * SharedPreferences keep the chosen company, the switch setting and, between onDestroy and
 * initView, the unsent list.
 */
package com.xys.libzxing.zxing.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenvitor.HttpUtil;
import com.zenvitor.Soldier;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.kyleduo.switchbutton.SwitchButton;
import com.xys.libzxing.zxing.adapter.PackageAdapter;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.entity.Package;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.MobileBeepManager;
import com.xys.libzxing.zxing.utils.RecordActivityHandler;
import com.xys.libzxing.zxing.utils.SoundManage;

import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans waybill numbers with the camera, collects them in a list together with
 * the selected express company and courier, and submits the list to the server.
 */
public final class RecordActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, PackageAdapter.ActCallback {

    /**
     * Built while the activity is constructed on the main thread, so every Runnable posted here
     * runs on the main looper; the OkHttp callbacks use it to reach the views.
     */
    private Handler uiHandler = new Handler();
    private static final String TAG = RecordActivity.class.getSimpleName();
    /**
     * Created in initCamera1 and reset to null in onResume and onPause, so every restart_preview
     * send first checks it for null.
     */
    private RecordActivityHandler handler;

    private CameraManager cameraManager;    //核心
    private Button btnInput;
    private TextView tvTitle;
    private ImageView imageViewFlash;
    private ImageView imageViewEditNo;
    private ImageView imageViewBack;
    private SurfaceView scanPreview = null;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;

    private ImageView scanLine;

    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private MobileBeepManager mobileBeepManager;
    /**
     * True means the next tap on the flash icon switches the light on; turnFlashlightOn and
     * turnFlashLightOff flip it.
     */
    private boolean mNeedFlashLightOpen = true;
    private boolean mNeedInputOpen = true;
    private boolean mNeedSpeechOpen = true;

    /**
     * Stays null until initCrop runs after the camera driver opens; it is expressed in
     * camera-resolution pixels, not screen pixels.
     */
    private Rect mCropRect = null;
    /**
     * Ensures initCamera runs once per surface. surfaceCreated sets it, surfaceDestroyed clears
     * it, and onResume and onPause read it to decide between opening the camera directly and
     * waiting for the callback.
     */
    private boolean isHasSurface = false;
    private ImageView ocrPreview;
    private RecycledImageView imageViewCapture;
    /**
     * Kept by initCamera so that initCamera1 can open the driver with the same holder after the
     * permission check.
     */
    private SurfaceHolder surfaceHolder = null;

    /**
     * Made visible only when the station-info response allows it; its state is saved as
     * setting_paijian and sent as recordPj by input.
     */
    private SwitchButton cbPj = null;
    /**
     * Shows the company name as text and carries the company code as its tag; addNoToList, onTouch
     * and the requests read the tag, not the text.
     */
    private EditText mCompanyCode = null;
    /**
     * Shows the courier name as text and carries the courier id as its tag.
     */
    private EditText mCourier = null;
    /**
     * Newest scan first. It is written to the record_orders preference in onDestroy and rebuilt
     * from it in initView.
     */
    List<Package> packageList = new ArrayList<>();
    private ListView lPackageList;
    /**
     * onCreate replaces this default with the from intent extra; the value "sign" switches the
     * title, button label and submit URL to removal mode.
     */
    private String from = "record";
    /**
     * Base label of the submit button. The current count is appended in full-width parentheses, so
     * 3 packages give "完成统计（3）".
     */
    private String inputText = "完成统计";
    private String intentUserToken;
    /**
     * Set to null in onDestroy; requestPost checks for that and finishes the activity instead of
     * sending.
     */
    private OkHttpClient client;
    private int paijian = 0;
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;

    SoundManage soundManage;

    /**
     * Returns null before the camera has opened and while the activity is paused.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public ImageView getOcrPreviewe() {
        return ocrPreview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform only accepts window features before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_record);

        // The caller is expected to supply the from extra, because it is dereferenced with equals
        // just below and again in input.
        from = getIntent().getStringExtra("from");

        tvTitle = findViewById(R.id.text_title);
        btnInput = findViewById(R.id.input);
        if (from.equals("sign")) {
            tvTitle.setText("移除问题件");
            inputText = "完成移除";
            btnInput.setText("完成移除");
        }

        scanPreview = findViewById(R.id.capture_preview);
        scanContainer = findViewById(R.id.capture_container);
        scanCropView = findViewById(R.id.capture_crop_view);
        scanLine = findViewById(R.id.capture_scan_line);

        ocrPreview = findViewById(R.id.ocr_preview);
        mCompanyCode = findViewById(R.id.company_code);
        mCourier = findViewById(R.id.courier);

        lPackageList = findViewById(R.id.package_list);
        cbPj = findViewById(R.id.pj);

        // A 3 s connect timeout makes unreachable hosts fail fast, while the 90 s read timeout
        // leaves room for large submissions that carry base64 images.
        client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(90000, TimeUnit.MILLISECONDS)
                .build();


        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        mobileBeepManager = new MobileBeepManager(this);

        // Scales the scan line vertically from 10% to 100% of its height around its centre,
        // restarting every second for as long as the activity lives.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(1000);
        scaleAnimation.setRepeatCount(-1);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(scaleAnimation);

        // Touch rather than click listeners, so that onTouch can open the company or courier
        // picker on ACTION_UP.
        mCompanyCode.setOnTouchListener(this);
        mCourier.setOnTouchListener(this);

        imageViewFlash = findViewById(R.id.capture_flash);
        imageViewEditNo = findViewById(R.id.no_edit);
        imageViewBack = findViewById(R.id.capture_back);

        imageViewFlash.setOnClickListener(this);
        imageViewEditNo.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        scanPreview.setOnClickListener(this);
        btnInput.setOnClickListener(this);


        // The shared static beep manager is created only if no earlier screen left one, and
        // onDestroy closes it.
        if (Soldier.beepManager == null) {
            Soldier.beepManager = new BeepManager(this);
        }

        soundManage = new SoundManage();


        // Runs last because it reads the views found above and needs the fields set up here.
        initView();
    }

    /**
     * Posts the map as form fields and hands the raw Response to the callback; nothing here
     * touches the UI except the failure toasts.
     */
    public void requestForm(String url, Map<String, String> paramsMap, final HttpCallBack callBack) {

        FormBody.Builder builder = new FormBody.Builder();
        // A null map yields an empty form body, which is how the speech and courier-guess calls
        // post with their parameters in the URL.
        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                String key1 = key.toString();
                String getval = paramsMap.get(key1);
                builder.add(key1, getval);
            }
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // enqueue returns at once; both callbacks run on an OkHttp worker thread, so any view work
        // must be posted to uiHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); //获取当前网路状态
                NetworkInfo info = manager.getActiveNetworkInfo();
                // With a network up, only ConnectException and SocketTimeoutException raise a
                // toast and other IOExceptions stay silent; with no active network, a generic
                // network toast is shown.
                if (info != null && info.isAvailable()) {
                    if (e instanceof ConnectException) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RecordActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if (e instanceof SocketTimeoutException) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RecordActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Runs after the toast has been posted, on the worker thread, whichever branch was
                // taken.
                callBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is left unread here, so each callback must call
                // response.body().string() itself and then post its result to the main thread.
                callBack.onSuccess(response);
            }
        });
    }


    /**
     * Same flow and failure handling as requestForm, but the body is the given string sent as a
     * UTF-8 JSON payload; input uses it for the package list.
     */
    public void requestJson(String url, String postJsonStr, final HttpCallBack callBack) {

        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        // 1.创建Request
        RequestBody requestBody = RequestBody.create(JSON, postJsonStr);

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // 2.创建Call对象
        Call call = client.newCall(request);
        // 3.加入队列 异步操作
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); //获取当前网路状态
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    if (e instanceof ConnectException) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RecordActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if (e instanceof SocketTimeoutException) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RecordActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(RecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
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
     * Restores preferences, the token, the selected company and any unsent list, then attaches the
     * switch listener.
     */
    private void initView() {

        sp = getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();
        // Defaults to 0, meaning the switch starts unchecked until getUserInfo says otherwise.
        paijian = sp.getInt("setting_paijian", 0);

        Intent intent = getIntent();
        // The token is kept both in the static Soldier.userToken and in this field; every station
        // URL in this class appends it as the token query parameter.
        Soldier.userToken = intentUserToken = intent.getStringExtra("userToken");

        // getConfig needs sp and getCourier needs the token, so both are set above first.
        getConfig();
        getUserInfo(paijian);

        // instockPhoto：入库是否传照片，默认传
        Soldier.instockPhoto = 1;

        // An empty string, which onDestroy writes when the list is empty, is skipped by the
        // isEmpty check.
        String orders = sp.getString("record_orders", "");
        if (!Soldier.isEmpty(orders)) {
            try {
                JSONArray ordersArray = new JSONArray(orders);
                int ordersArrayLength = ordersArray.length();
                for (int i = 0; i < ordersArrayLength; i++) {
                    JSONObject orderObj = ordersArray.getJSONObject(i);
                    String no = orderObj.getString("no");
                    String companyCode = orderObj.getString("companyCode");
                    String companyName = orderObj.getString("companyName");
                    String courierId = orderObj.getString("courierId");
                    // Restored packages have no image data; input reads the images from disk again
                    // when it submits.
                    Package pkg = new Package(no, companyCode, companyName, courierId);
                    packageList.add(pkg);
                }
                // The adapter is attached here only when saved orders exist; otherwise the first
                // successful add attaches one.
                PackageAdapter adapter = new PackageAdapter(RecordActivity.this, R.layout.package_item, packageList, this);
                lPackageList.setAdapter(adapter);
            } catch (JSONException e) {

            }
        }


        // Switching on asks for confirmation first: confirm stores 1, and cancel unchecks the
        // switch, which calls this listener again with false and stores 0.
        cbPj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SweetAlertDialog dialog = new SweetAlertDialog(RecordActivity.this, SweetAlertDialog.WARNING_TYPE);
                    dialog.setCancelable(false);
                    dialog.setTitleText("提醒")
                            .setContentText("打开派件时，会进行派件操作!")
                            .setConfirmText("确定")
                            .setCancelText("取消")
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    spEditor.putInt("setting_paijian", 1);
                                    spEditor.apply();
                                    // The switch is already checked at this point, so
                                    // CompoundButton sees no change and the listener is not called
                                    // again.
                                    cbPj.setChecked(true);
                                    sDialog.cancel();
                                }
                            }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // This uncheck is a real change, so the listener runs again through
                            // its false branch before the write below repeats it.
                            cbPj.setChecked(false);
                            spEditor.putInt("setting_paijian", 0);
                            spEditor.apply();
                            sDialog.cancel();
                        }
                    }).show();
                } else {
                    cbPj.setChecked(false);
                    spEditor.putInt("setting_paijian", 0);
                    spEditor.apply();
                }
            }
        });
    }

    /**
     * Fetches station info to set Soldier.instockPhoto and decide whether the switch is shown,
     * restoring it to the saved pj value.
     */
    private void getUserInfo(final int pj) {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getStationInfo?token=" + intentUserToken;
        HttpUtil.getInstance().requestPost(url, null, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.i("OkHttp", responseData);
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    // getInt throws when the key is missing; the catch below swallows that, and
                    // instockPhoto keeps its previous value.
                    Soldier.instockPhoto = jsonObject.getJSONObject("data").getInt("instockPhoto");
                    // Only pjAuth == 1 together with recordPj == 1 shows the switch; every other
                    // combination leaves its visibility alone and just unchecks it.
                    if (jsonObject.getJSONObject("data").optInt("pjAuth", 0) == 1) {
                        if (jsonObject.getJSONObject("data").optInt("recordPj", 0) == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cbPj.setVisibility(View.VISIBLE);
                                    // If the initView listener is attached by now, checking the
                                    // switch here raises the confirmation dialog again.
                                    if (pj == 1) {
                                        cbPj.setChecked(true);
                                    } else {
                                        cbPj.setChecked(false);
                                    }
                                }
                            });
                        } else {
                            cbPj.setChecked(false);
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cbPj.setChecked(false);
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }

            // Failures are ignored: the switch keeps its layout state and instockPhoto stays at
            // its default.
            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Asks the server to turn the text into audio and plays the returned URL with SoundManage; all
     * errors are only logged.
     */
    public void playUrlSound(String text) {
        try {
            // URL-encodes as UTF-8, so a space becomes "+"; if encoding failed, the raw text would
            // be used.
            text = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        String url = "http://api.station.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + text;
        requestForm(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String responseData = response.body().string();
                Log.i("OkHttp", responseData);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            Log.i("OkHttp", jsonObject.getJSONObject("data").getString("url"));
                            // Played on the main thread; a response without data.url throws and is
                            // only logged, so nothing is heard.
                            soundManage.playUrl(jsonObject.getJSONObject("data").getString("url"));
                        } catch (Exception e) {
                            Log.i("OkHttp", e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(IOException e) {
                Log.i("OkHttp", e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * 关闭软键盘
     */
    private void hintKeyboard() {
        // Hides the keyboard only when the input method is active and the focused view still has a
        // window token; otherwise it does nothing.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * A null holder is only logged here; initCamera then throws IllegalStateException for it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Repeated callbacks for the same surface are ignored, so the camera is opened once per
        // surface.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Clearing the flag makes the next onResume register the callback again instead of opening the
     * camera on a dead surface.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isHasSurface = false;
    }

    /**
     * Submits packageList to the arrival or removal URL and, on a true status, clears the list,
     * its images on disk and the saved copy.
     */
    public void input() {

        // The dialog can be closed with the back key but not by touching outside it; every path
        // below cancels it.
        final LoadingDailog dialog = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        dialog.show();

        // An empty list is rejected before any request, and the loading dialog shown above is
        // cancelled.
        if (packageList.size() == 0) {
            Toast.makeText(RecordActivity.this, "请先扫运单号", Toast.LENGTH_LONG).show();
            dialog.cancel();
            return;
        }

        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();

        // from decides the endpoint: "sign" posts to the removal URL and any other value to the
        // arrival URL.
        String inputUrl = "https://api.station.example/index.php/api_v1/api.app.index/arrivalRecord?token=" + intentUserToken;
        if (from.equals("sign")) {
            inputUrl = "https://api.station.example/index.php/api_v1/api.app.station_p2/signRemove?token=" + intentUserToken;
        }


        Log.i("OkHttp", "入库url：");

        // Images are attached only while the server setting is positive. Each package looks for a
        // file named after its number, so waybill 12345678 reads 12345678.jpg from getFilesDir().
        if (Soldier.instockPhoto > 0) {
            map.put("instockPhoto", "1");
            int i = 0;
            for (Package p : packageList) {
                String filename = p.getNo() + ".jpg";
                File file = new File(getFilesDir(), filename);
                if (file.exists() && file.isFile()) {
                    String base64String = Soldier.imageToBase64(file);
                    // The data-URI prefix is added only to non-empty output, so a failed
                    // conversion is sent as it is.
                    if (!Soldier.isEmpty(base64String)) {
                        base64String = "data:image/jpg;base64," + base64String;
                    }
                    p.setBase64String(base64String);
                    packageList.set(i, p);
                }
                i++;
            }
        }

        // The unchecked state is sent as an empty string, not "0".
        if (cbPj.isChecked()) {
            map.put("recordPj", "1");
        } else {
            map.put("recordPj", "");
        }
        // Gson turns the map into {"instockPhoto":"1","recordPj":...,"info":[...]}, with each
        // Package serialised from its fields; instockPhoto is present only when images were
        // attached.
        map.put("info", packageList);
        String jsonString = gson.toJson(map);

        Log.d("OkHttp_jsonString=", jsonString);

        requestJson(inputUrl, jsonString, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The loading dialog is closed as soon as any response arrives, before the body is
                // parsed.
                dialog.cancel();
                final String msg = response.body().string();
                Log.d("OkHttp_result:", msg);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            jsonObject.getString("data");
                            // Only a true status clears state; a false one keeps the list so the
                            // user can submit again.
                            if (jsonObject.getBoolean("status")) {
                                if (Soldier.instockPhoto > 0) {
                                    for (Package p : packageList) {
                                        new File(getFilesDir(), p.getNo() + ".jpg").delete();
                                    }
                                }
                                packageList.clear();
                                PackageAdapter adapter = new PackageAdapter(RecordActivity.this, R.layout.package_item, packageList, RecordActivity.this);
                                lPackageList.setAdapter(adapter);
                                btnInput.setText(inputText);
                                spEditor.remove("record_orders").apply();
                            }
                            // The server message is both shown and spoken, whether or not the
                            // submission succeeded.
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(RecordActivity.this, msg, Toast.LENGTH_LONG).show();
                            playUrlSound(msg);
                        } catch (Exception e) {
                            Log.i("OkHttp", e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(IOException e) {
                dialog.cancel();
                Log.i("OkHttp", e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Adapter callback for removing a row: drops the package at that position, rebuilds the
     * adapter and updates the count label.
     */
    @Override
    public void click(View v, int position) {
        packageList.remove(position);
        PackageAdapter adapter = new PackageAdapter(RecordActivity.this, R.layout.package_item, packageList, this);
        lPackageList.setAdapter(adapter);

        // With 2 packages left, the label reads "完成统计（2）"; at 0 it goes back to the plain label.
        int length = packageList.size();
        if (length > 0) {
            String sn = String.valueOf(length);
            btnInput.setText(inputText + "（" + sn + "）");
        } else {
            btnInput.setText(inputText);
        }
    }

    @Override
    public void clickEdit(View v, int position) {

    }

    /**
     * Restores the last chosen company into mCompanyCode (name as text, code as tag), then loads
     * that company's default courier.
     */
    public void getConfig() {
        String companyCode = sp.getString("cp_code_select", "");
        String companyName = sp.getString("cp_name_select", "");
        mCompanyCode.setText(companyName);
        mCompanyCode.setTag(companyCode);
        getCourier(companyCode);
    }

    /**
     * Routes a number either through the selected company or, when delivery_switch_record is "on",
     * through a remote company guess.
     */
    public void addNoToList(String no) {
        String deliverySwitchRecord = sp.getString("delivery_switch_record", "off");  //on是开启，off是关闭
        if (deliverySwitchRecord.equals("off")) {
            try {
                // Missing tags or text become empty strings, so the company check below also
                // catches a field that was never set.
                String companyCode = mCompanyCode.getTag() != null ? mCompanyCode.getTag().toString() : "";
                String companyName = mCompanyCode.getText() != null ? mCompanyCode.getText().toString() : "";
                String courierId = mCourier.getTag() != null ? mCourier.getTag().toString() : "";

                // Without a company code, the scan is refused and the preview restarted so the
                // next code can be read.
                if (Soldier.isEmpty(companyCode)) {
                    Soldier.showToast(RecordActivity.this, "请先选择快递公司");
                    if (handler != null) {
                        @SuppressLint("ResourceType") Message msg = Message.obtain(handler, R.id.restart_preview);
                        msg.sendToTarget();
                    }
                    return;
                }

                addNoToListDo(no, companyCode, companyName, courierId);
            } catch (Exception e) {
                Log.i("OkHttp", e.getMessage());
            }
        } else {
            // The guess service takes the number in the URL and sends back the company code, a
            // display name and a name to speak.
            String url = "http://api.courier-guess.example/index.php?m=Soldier&c=clink&a=guessCp&detail=1&mailNo=" + no;
            requestForm(url, null, new HttpCallBack() {
                @Override
                public void onSuccess(Response response) throws IOException {
                    final String responseData = response.body().string();
                    Log.i("OkHttp-Guess_cp_url", responseData);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(responseData);
                                Log.i("OkHttp", jsonObject.toString());
                                if (jsonObject.getBoolean("status")) {
                                    String code = jsonObject.getJSONObject("data").getString("taobao_code");
                                    String name = jsonObject.getJSONObject("data").getString("name");
                                    // Speaks the guessed company before the courier lookup, which
                                    // then adds the package.
                                    playUrlSound(jsonObject.getJSONObject("data").getString("voice_name"));

                                    // getCourier2 fetches that company's default courier and then
                                    // calls addNoToListDo with the guessed code and name.
                                    getCourier2(code, name, no);

                                } else {
                                    Soldier.showToast(RecordActivity.this, "未能识别快递公司，请手动修改");
                                    if (handler != null) {
                                        @SuppressLint("ResourceType") Message msg = Message.obtain(handler, R.id.restart_preview);
                                        msg.sendToTarget();
                                    }

                                    // An unrecognised number is still added, with company code
                                    // "-1", the name "其他" and an empty courier id.
                                    addNoToListDo(no, "-1", "其他", "");
                                }
                            } catch (Exception e) {
                                Log.i("OkHttp", e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onError(IOException e) {
                    Log.i("OkHttp", e.getMessage());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }

    }

    /**
     * Adds one package after three gates: duplicate check, the 100-item cap and the server
     * intercept check. Accepted packages go to index 0.
     */
    public void addNoToListDo(String no, String companyCode, String companyName, String courierId) {
        int length = packageList.size();
        // The label number is taken before the add: with 4 packages, sn is "5", which matches the
        // size once the add succeeds.
        String sn = String.valueOf(length + 1);

        final Package aPackage = new Package(no, companyCode, companyName, courierId);
        // contains relies on Package's equals to decide what counts as the same waybill.
        if (packageList.contains(aPackage)) {
            Soldier.showToast(RecordActivity.this, "该运单号已扫描");
            if (handler != null) {
                @SuppressLint("ResourceType") Message msg = Message.obtain(handler, R.id.restart_preview);
                msg.sendToTarget();
            }
            return;
        }
        // At 100 packages the 101st is refused, and confirming the warning submits the current
        // list through input.
        if (length >= 100) {
            Soldier.showToast(RecordActivity.this, "扫描个数不要超过100个");
            new SweetAlertDialog(RecordActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("提醒")
                    .setContentText("连续扫描个数不要超过100个，请上传您已经扫描的运单")
                    .setConfirmText("确定")
                    .showCancelButton(false)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            input();
                        }
                    })
                    .show();


            return;
        }


        // The intercept check receives the number, company code and courier id as form fields.
        Map<String, String> map = new HashMap<>();
        map.put("recipientNo", no);
        map.put("companyCode", companyCode);
        map.put("courierId", courierId);

        String checkurl = "https://api.station.example/index.php/api_v1/api.app.station_p2/interceptCheck?token=" + intentUserToken;
        requestForm(checkurl, map, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String responseData = response.body().string();
                Log.i("OkHttp", responseData);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseData);
                            Log.i("OkHttp", jsonObject.toString());
                            if (jsonObject.getBoolean("status")) {
                                // Inserting at index 0 keeps the newest scan at the top of the
                                // list view.
                                packageList.add(0, aPackage);
                                PackageAdapter adapter = new PackageAdapter(RecordActivity.this, R.layout.package_item, packageList, RecordActivity.this);
                                lPackageList.setAdapter(adapter);

                                btnInput.setText(inputText + "（" + sn + "）");

                                // A one-shot Timer waits 300 ms before the preview restarts, so
                                // the same code is not read again at once; cancel inside run ends
                                // the timer's thread.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        if (handler != null) {
                                            @SuppressLint("ResourceType") Message msg = Message.obtain(handler, R.id.restart_preview);
                                            msg.sendToTarget();
                                        }
                                    }
                                }, 300);
                            } else {

                                String msg = jsonObject.getString("msg");

                                // Code -101 marks a package that can still be stored after
                                // confirmation; any other failure code only shows the message.
                                int code = jsonObject.getInt("code");
                                if (code == -101) {
                                    //拦截件可入库
                                    String msg2 = jsonObject.getString("msg") + ",是否继续入库?";
                                    SweetAlertDialog dialog = new SweetAlertDialog(RecordActivity.this, SweetAlertDialog.WARNING_TYPE);
                                    dialog.setTitleText("提醒")
                                            .setContentText(msg2)
                                            .setConfirmText("确定")
                                            .setCancelText("取消")
                                            .showCancelButton(true)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismissWithAnimation();

                                                    // Confirming runs the same add, label update and
                                                    // delayed restart as the accepted path.
                                                    packageList.add(0, aPackage);
                                                    PackageAdapter adapter = new PackageAdapter(RecordActivity.this, R.layout.package_item, packageList, RecordActivity.this);
                                                    lPackageList.setAdapter(adapter);

                                                    btnInput.setText(inputText + "（" + sn + "）");

                                                    final Timer timer = new Timer();
                                                    timer.schedule(new TimerTask() {
                                                        @Override
                                                        public void run() {
                                                            timer.cancel();
                                                            if (handler != null) {
                                                                @SuppressLint("ResourceType") Message msg = Message.obtain(handler, R.id.restart_preview);
                                                                msg.sendToTarget();
                                                            }
                                                        }
                                                    }, 300);
                                                }
                                            })
                                            .show();

                                } else {
                                    // The refusal message is shown and scanning resumes without
                                    // adding the package.
                                    Soldier.showToast(RecordActivity.this, msg);
                                    if (handler != null) {
                                        @SuppressLint("ResourceType") Message msg12 = Message.obtain(handler, R.id.restart_preview);
                                        msg12.sendToTarget();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i("OkHttp", e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(IOException e) {
                Log.i("OkHttp", e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the package is not added and scanning resumes.
                        if (handler != null) {
                            @SuppressLint("ResourceType") Message msg = Message.obtain(handler, R.id.restart_preview);
                            msg.sendToTarget();
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads a company's default courier into mCourier; an empty id clears the courier field
     * without a request.
     */
    public void getCourier(String deliveryId) {
        if (deliveryId == "") {
            mCourier.setText("");
            mCourier.setTag("");
            return;
        } else {
            String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getDefaultCourier?token=" + intentUserToken;

            Map<String, String> mField = new HashMap<>();
            mField.put("deliveryId", deliveryId);

            // Goes through requestPost, so after onDestroy has set client to null it finishes the
            // activity instead of sending.
            requestPost(url, mField, new HttpCallBack() {
                @Override
                public void onSuccess(Response response) throws IOException {
                    final String responseData = response.body().string();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("OkHttp", responseData);
                            try {
                                JSONObject obj = new JSONObject(responseData);
                                // The code key is read as a boolean; getBoolean also accepts the
                                // strings "true" and "false".
                                if (obj.getBoolean("code")) {
                                    // data may be a string or an object, and Soldier.getType's
                                    // name for its runtime type picks the branch.
                                    String type = Soldier.getType(obj.get("data"));
                                    if (type.equals("String")) {
                                        String dataString = obj.getString("data");
                                        // An empty string clears the courier; a non-empty string
                                        // leaves the field as it was.
                                        if (Soldier.isEmpty(dataString)) {
                                            mCourier.setText("");
                                            mCourier.setTag("");
                                        }
                                    } else if (type.equals("JSONObject")) {
                                        // An object supplies the courier's display name and the id
                                        // stored as the tag.
                                        JSONObject dataJson = obj.getJSONObject("data");
                                        mCourier.setText(dataJson.getString("name"));
                                        mCourier.setTag(dataJson.getString("id"));
                                    }
                                } else {
                                    // A false code shows the server message and leaves the courier
                                    // field untouched.
                                    Toast.makeText(RecordActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.d("OkHttp", e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onError(IOException e) {
                    Log.d("OkHttp", e.getMessage());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }
    }

    /**
     * Same lookup as getCourier for a guessed company, then adds the scanned number using that
     * company's code and name.
     */
    public void getCourier2(String deliveryId, final String companyName, final String no) {
        if (deliveryId == "") {
            mCourier.setText("");
            mCourier.setTag("");
            return;
        } else {
            String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getDefaultCourier?token=" + intentUserToken;

            Map<String, String> mField = new HashMap<>();
            mField.put("deliveryId", deliveryId);

            requestPost(url, mField, new HttpCallBack() {
                @Override
                public void onSuccess(Response response) throws IOException {
                    final String responseData = response.body().string();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("OkHttp", responseData);
                            try {
                                JSONObject obj = new JSONObject(responseData);
                                if (obj.getBoolean("code")) {
                                    String type = Soldier.getType(obj.get("data"));
                                    if (type.equals("String")) {
                                        String dataString = obj.getString("data");
                                        if (Soldier.isEmpty(dataString)) {
                                            mCourier.setText("");
                                            mCourier.setTag("");
                                        }

                                        // With no courier object, the package is added with an
                                        // empty courier id.
                                        addNoToListDo(no, deliveryId, companyName, "");
                                    } else if (type.equals("JSONObject")) {
                                        JSONObject dataJson = obj.getJSONObject("data");
                                        mCourier.setText(dataJson.getString("name"));
                                        mCourier.setTag(dataJson.getString("id"));


                                        // Reads back the id just stored as the tag, so this equals
                                        // data.id.
                                        String courierId = mCourier.getTag() != null ? mCourier.getTag().toString() : "";

                                        // mCourier now shows the guessed company's courier, while
                                        // mCompanyCode keeps the user's own selection.
                                        addNoToListDo(no, deliveryId, companyName, courierId);


                                    }
                                } else {
                                    Toast.makeText(RecordActivity.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                Log.d("OkHttp", e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onError(IOException e) {
                    Log.d("OkHttp", e.getMessage());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });
        }
    }

    /**
     * Same as requestForm except for the null-client guard below; the courier lookups use it.
     */
    public void requestPost(String url, Map<String, String> paramsMap, final HttpCallBack callBack) {

        FormBody.Builder builder = new FormBody.Builder();
        if (paramsMap != null) {
            for (String key : paramsMap.keySet()) {
                String key1 = key.toString();
                String getval = paramsMap.get(key1);
                builder.add(key1, getval);
            }
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // A null client means onDestroy has run, so the activity is finished instead of a request
        // being sent.
        if (client != null) {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); //获取当前网路状态
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info != null && info.isAvailable()) {
                        if (e instanceof ConnectException) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RecordActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        if (e instanceof SocketTimeoutException) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RecordActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    callBack.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    callBack.onSuccess(response);
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Dispatches taps on the flash icon, back icon, preview, submit button and manual-entry icon.
     */
    @Override
    public void onClick(View view) {
        Log.i("zww", "id=" + view.getId());
        if (view.getId() == R.id.capture_flash) {
            Log.i("zww", "开关");
            // The flag's meaning is inverted: true means the light is off, so the tap turns it on.
            if (mNeedFlashLightOpen) {
                turnFlashlightOn();
            } else {
                turnFlashLightOff();
            }
        } else if (view.getId() == R.id.capture_back) {
            finish();
        } else if (view.getId() == R.id.capture_preview) {
            // Tapping the preview asks the scan handler to restart, which resumes decoding after a
            // refused code.
            if (handler != null) {
                @SuppressLint("ResourceType") Message msg = Message.obtain(handler, R.id.restart_preview);
                msg.sendToTarget();
            }
        } else if (view.getId() == R.id.input) {
            input();
        } else if (view.getId() == R.id.no_edit) {
            if (mNeedFlashLightOpen) {
                mNeedInputOpen = false;
            }
            Log.i("zww", "结束");
            // The callback receives whether the user confirmed and the typed text; the private
            // mShowing flag of the dialog's superclass is used below to keep the dialog open on
            // bad input.
            new CommomDialog(RecordActivity.this, R.style.dialog, "快递单号", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String result) {
                    if (confirm) {
                        // Empty input and input of 1 to 7 characters keep the dialog open with a
                        // toast; 8 or more characters are accepted, the same minimum that
                        // handleDecode applies.
                        if (result == "" || result == null || result.isEmpty()) {
                            Toast.makeText(RecordActivity.this, "运单号不能为空", Toast.LENGTH_SHORT).show();
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为false，使下面的dismiss不关闭对话框
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (result.length() > 0 && result.length() < 8) {
                            Toast.makeText(RecordActivity.this, "请输入完整运单号", Toast.LENGTH_SHORT).show();
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为false，使下面的dismiss不关闭对话框
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Valid input sets mShowing back to true so the dismiss below really
                            // closes the dialog, then the number follows the same path as a camera
                            // scan.
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            addNoToList(result);
                        }

                        // Closes the dialog only when mShowing was left true above.
                        dialog.dismiss();
                    } else {
                        try {

                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将mShowing变量设为true，使dismiss能关闭对话框
                            field.set(dialog, true);
                            // 关闭对话框
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Runs after every confirm or cancel, whichever branch was taken.
                    mNeedInputOpen = true;
                }
            }).setTitle("手动输入").show();
        }
    }

    /**
     * Opens the company picker (request 1) or the courier picker (request 2) when a finger lifts
     * from the matching field.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.company_code) {
                Intent intent = new Intent(RecordActivity.this, CompanySelectActivity.class);
                intent.putExtra("from", "record");
                startActivityForResult(intent, 1);
            } else if (v.getId() == R.id.courier) {
                Intent intent = new Intent(RecordActivity.this, CourierActivity.class);
                // The courier picker needs a selected company, tag set and name non-empty, and a
                // courier id already loaded; otherwise a toast explains what is missing.
                if (mCompanyCode.getTag() != null && !Soldier.isEmpty(mCompanyCode.getText().toString())) {
                    if (mCourier.getTag() != null && !Soldier.isEmpty(mCourier.getTag().toString().trim())) {
                        String deliveryIdInput = mCompanyCode.getTag().toString().trim();
                        String courierIdInput = mCourier.getTag().toString().trim();
                        intent.putExtra("deliveryIdInput", deliveryIdInput);
                        intent.putExtra("courierIdInput", courierIdInput);
                        startActivityForResult(intent, 2);
                    } else {
                        Toast.makeText(RecordActivity.this, "无快递员可选", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RecordActivity.this, "请先选择快递公司", Toast.LENGTH_LONG).show();
                }
            }

        }
        // Returning false lets the EditText carry on with its own touch handling.
        return false;
    }

    /**
     * Applies the picker results: request 1 sets the company and reloads its courier, request 2
     * sets the courier.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only positive result codes are processed; RESULT_OK (-1) and RESULT_CANCELED (0) both
        // fall through.
        if (resultCode > 0) {
            switch (requestCode) {
                case 1:
                    // data is read without a null check, so a positive result must come with an
                    // Intent.
                    String companyCode = data.getStringExtra("companyCode");
                    String companyName = data.getStringExtra("companyName");
                    mCompanyCode.setText(companyName);
                    mCompanyCode.setTag(companyCode);

                    // The choice is saved as cp_code_select and cp_name_select so that getConfig
                    // restores it next time.
                    getCourier(companyCode);
                    spEditor.putString("cp_code_select", companyCode);
                    spEditor.putString("cp_name_select", companyName);
                    spEditor.apply();
                    break;
                case 2:
                    String courierId = data.getStringExtra("courierId");
                    String courierName = data.getStringExtra("courierName");
                    // An empty courier id clears both text and tag instead of showing a name
                    // without an id.
                    if (!Soldier.isEmpty(courierId)) {
                        mCourier.setText(courierName);
                        mCourier.setTag(courierId);
                    } else {
                        mCourier.setText("");
                        mCourier.setTag("");
                    }
                    break;
            }
        }
    }

    /**
     * Switches the torch on through the camera manager and shows the "on" icon; the next tap turns
     * it off.
     */
    private void turnFlashlightOn() {
        mNeedFlashLightOpen = false;
        imageViewFlash.setImageResource(R.drawable.on2);
        getCameraManager().setFlashLight(true);
    }

    /**
     * Switches the torch off and sets the flag so the next tap turns it on again.
     */
    private void turnFlashLightOff() {
        mNeedFlashLightOpen = true;
        imageViewFlash.setImageResource(R.drawable.off2);
        getCameraManager().setFlashLight(false);
    }


    /**
     * A new CameraManager is built on every resume because onPause closed the previous driver; the
     * handler is recreated once the camera opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        handler = null;
        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it once the surface exists.
        if (isHasSurface) {
            initCamera(scanPreview.getHolder());
        } else {
            scanPreview.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
    }

    /**
     * Stops the decode handler first, then closes the camera driver, so decoding ends before the
     * camera is released.
     */
    @Override
    protected void onPause() {
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // The callback is kept while a surface exists, so surfaceDestroyed can still clear
        // isHasSurface.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    /**
     * Releases sound and timer resources, stops further requests through requestPost, and saves
     * the unsent list for the next launch.
     */
    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (Soldier.beepManager != null) {
            Soldier.beepManager.close();
        }

        beepManager.close();
        mobileBeepManager.close();
        // A null client makes requestPost finish the activity instead of sending.
        client = null;

        //保存扫码集合
        String orders = "";
        // Only number, company code, company name and courier id are saved; image data is not. An
        // empty list saves "", which initView skips.
        int length = packageList.size();
        if (length > 0) {
            try {
                JSONArray ordersArray = new JSONArray();
                JSONObject orderObj;
                for (int i = 0; i < length; i++) {
                    orderObj = new JSONObject();
                    String no = packageList.get(i).getNo();
                    String companyCode = packageList.get(i).getCompanyCode();
                    String companyName = packageList.get(i).getCompanyName();
                    String courierId = packageList.get(i).getCourierId();
                    orderObj.put("no", no);
                    orderObj.put("companyCode", companyCode);
                    orderObj.put("companyName", companyName);
                    orderObj.put("courierId", courierId);
                    ordersArray.put(i, orderObj);
                }
                orders = ordersArray.toString();
            } catch (JSONException e) {

            }
        }
        spEditor.putString("record_orders", orders);
        spEditor.apply();
        finish();
        super.onDestroy();
    }

    /**
     * The back key does not call super: it calls SDK.requestAllFeature, returns result code 101 to
     * the caller and finishes.
     */
    @Override
    public void onBackPressed() {
        SDK.requestAllFeature();
        setResult(101);
        finish();
    }

    /**
     * Called with each decoded code; it resets the inactivity timer and beeps before checking the
     * text.
     */
    public void handleDecode(final Result rawResult, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        final String result = rawResult.getText();

        // Codes shorter than 8 characters, such as the 7-character "1234567", are dropped and the
        // preview restarts; 8 or more go to addNoToList.
        if (result.length() < 8) {
            //不正确的单号
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to uiHandler so the restart message is sent from the main thread.
                    if (handler != null) {
                        @SuppressLint("ResourceType") Message msg = Message.obtain(handler, R.id.restart_preview);
                        msg.sendToTarget();
                    }
                }
            });
            return;
        }

        //正确的单号
        addNoToList(result);
    }

    /**
     * Maps the on-screen scan frame into camera-resolution coordinates to build mCropRect.
     */
    private void initCrop() {
        // Width is taken from the resolution's y and height from its x, so a 1920x1080 resolution
        // gives cameraWidth 1080 and cameraHeight 1920.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;
        Log.i("zww", "camera的信息:" + cameraWidth + "-" + cameraHeight);

        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);
        Log.i("zww", "扫描框的位置:" + location[0] + "-" + location[1]);
        int cropLeft = location[0];
        // getTitleHeight returns the content top minus the status bar height, so subtracting both
        // leaves the frame's top relative to the content view: window y 400 with content top 75
        // gives 325.
        int cropTop = location[1] - getStatusBarHeight() - getTitleHeight();
        Log.i("zww", "状态栏高度:" + getStatusBarHeight());

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();
        Log.i("zww", "扫描框的宽高:" + cropWidth + "-" + cropHeight);


        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        // Each value scales by camera size over container size. With a 720x1280 container, a frame
        // at (120,300) sized 480x480 and a 1080x1920 camera, x = 180, y = 450, width = 720, height
        // = 720, so the Rect is (180,450,900,1170).
        int containerHeight = scanContainer.getHeight();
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
     * 获取状态栏高度
     * */
    private int getStatusBarHeight(){
        // Looks up the status_bar_height dimension id by reflection on the internal R$dimen class
        // and converts it to pixels; any failure returns 0.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 通过Android api获取应用title区域高度
     */
    public int getTitleHeight() {
        // The content view's top minus the status bar height; it returns 0 if any lookup throws.
        try {
            return getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    /**
     * Returns null until initCrop has run after the camera opened.
     */
    public Rect getCropRect() {
        return mCropRect;
    }

    public RecycledImageView getImageViewCapture() {
        return imageViewCapture;
    }

    /**
     * Refuses a null holder, skips the work if the camera is already open, and opens it only once
     * the CAMERA permission is granted.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        this.surfaceHolder = surfaceHolder;

        // Without the permission, the request is made with request code 1 and the camera is not
        // opened here.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            initCamera1();
        }
    }

    /**
     * Opens the driver with the stored holder, creates the scan handler once, then computes the
     * crop rect, which needs the camera resolution.
     */
    private void initCamera1() {
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                // The handler is created only when none exists, so a repeated call reuses the
                // current one.
                handler = new RecordActivityHandler(this, cameraManager, 1024);
            }
            //初始化扫描区域.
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
     * Tells the user camera data is unavailable and finishes the activity, whether the dialog is
     * confirmed or cancelled.
     */
    private void displayFrameworkBugMessageAndExit() {
        //相机打开出错，弹出错误对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Queues restart_preview on the scan handler after the given delay; it does nothing while the
     * handler is null.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }


}
