/*
 * Scans parcel waybill barcodes with the camera, keeps the decoded numbers in a list, and uploads
 * that list as JSON when the user presses the input button. In onResume a new CameraManager is
 * made and the screen waits for the SurfaceView. surfaceCreated then calls initCamera, which
 * checks the camera permission; initCamera1 opens the driver, builds the TcOutputActivityHandler
 * and computes the crop rectangle. A decoded result comes back through handleDecode into
 * addNoToList, which takes the company from the saved selection or from a remote lookup.
 * addNoToListDo then adds the entry and sends restart_preview so scanning resumes. packageList,
 * the SharedPreferences keys and uiHandler are shared by these paths, and OkHttp callbacks reach
 * the UI only through uiHandler.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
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
import com.xys.libzxing.zxing.utils.SoundManage;
import com.xys.libzxing.zxing.utils.TcOutputActivityHandler;

import io.dcloud.feature.internal.sdk.SDK;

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

import org.json.JSONObject;

/**
 * Acts as the SurfaceHolder callback that starts the camera, as the click and touch listener for
 * its own views, and as PackageAdapter.ActCallback so list rows can remove their entry through
 * click.
 */
public final class TcOutputActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener,
            PackageAdapter.ActCallback {

    private static final String TAG = TcOutputActivity.class.getSimpleName();

    /**
     * Replaced with a new instance on every onResume and closed in onPause, so it is only usable
     * between those two calls.
     */
    private CameraManager cameraManager;

    /**
     * Set to null in onResume and onPause and recreated by initCamera1; every sender of
     * restart_preview checks it for null first, because a scan result or timer can arrive while
     * the camera is down.
     */
    private TcOutputActivityHandler handler;

    private InactivityTimer inactivityTimer;

    private BeepManager beepManager;

    private ImageView imageViewBack;     //返回按钮
    private ImageView imageViewFlash;       //闪光灯开关按钮

    private ImageView scanLine;         //扫描线
    private ImageView ocrPreview;

    private RecycledImageView imageViewCapture;
    private Button btnEdit;
    private Button btnInput;

    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private SurfaceView scanPreview = null;

    /**
     * True means the next tap on the flash icon turns the light on; turnFlashlightOn and
     * turnFlashLightOff flip it.
     */
    private boolean mNeedFlashLightOpen = true;
    private boolean mNeedInputOpen = true;
    private boolean mNeedSpeechOpen = true;
    /**
     * Stays null until initCrop runs after the camera driver opens.
     */
    private Rect mCropRect = null;
    /**
     * Records whether the preview surface exists, so onResume can start the camera directly
     * instead of waiting for surfaceCreated.
     */
    private boolean isHasSurface = false;
    /**
     * Kept so initCamera1 can open the driver with the holder passed earlier to initCamera.
     */
    private SurfaceHolder surfaceHolder = null;
    /**
     * Text holds the company name shown to the user; the tag holds the company code that is sent
     * with each package.
     */
    private EditText mCompanyCode = null;
    /**
     * Text holds the next-station name and the tag holds its id; the id is what input uploads.
     */
    private EditText mNextStation = null;
    private SwitchButton allocateButton;
    private LinearLayout lineAllocate;
    private LinearLayout listTitle;
    private MobileBeepManager mobileBeepManager;
    /**
     * Backed by the private "soldier" preferences file, opened in initView; it holds the company
     * selection, the allocate switch and the chosen station.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private OkHttpClient client;
    /**
     * Sent as the token query parameter of the upload in input.
     */
    private String intentUserToken;
    private ListView lPackageList;
    /**
     * Newest scan first, because addNoToListDo inserts at index 0; each change is shown by
     * building a new PackageAdapter over this same list.
     */
    List<Package> packageList = new ArrayList<>();


    /**
     * Created while the activity is built on the main thread, so the runnables posted from
     * OkHttp's background threads run on the UI thread.
     */
    private Handler uiHandler =  new Handler();

    /**
     * May return null while the activity is paused or before the camera has opened.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public ImageView getOcrPreviewe(){
        return ocrPreview;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Must come before setContentView, or the framework rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tc_output);

        scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        ocrPreview = (ImageView)findViewById(R.id.ocr_preview);
        allocateButton = findViewById(R.id.allocate);
        lineAllocate = findViewById(R.id.line_allocate);
        listTitle = findViewById(R.id.list_title);
        mCompanyCode = (EditText) findViewById(R.id.company_code);
        mNextStation = (EditText) findViewById(R.id.next_station);
        lPackageList = (ListView) findViewById(R.id.package_list);
        btnInput = (Button)findViewById(R.id.input);
        btnEdit = (Button)findViewById(R.id.edit);
        // A connect attempt gives up after 3 seconds and a read after 60 seconds; these failures
        // reach the ConnectException and SocketTimeoutException branches in the request methods.
        client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .build();
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        mobileBeepManager = new MobileBeepManager(this);

        // Scales only the vertical axis, from 10% to 100% of the line's height, about its centre,
        // so the scan line appears to grow from the middle.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(1000);
        // A repeat count of -1 repeats without end, and RESTART makes each cycle start again at
        // 10% instead of reversing.
        animation.setRepeatCount(-1);
        animation.setRepeatMode(ScaleAnimation.RESTART);
        scanLine.startAnimation(animation);

        // Both fields open a picker screen on touch in onTouch instead of being typed into.
        mCompanyCode.setOnTouchListener(this);
        mNextStation.setOnTouchListener(this);

        imageViewFlash = (ImageView) findViewById(R.id.capture_flash);
        imageViewBack = (ImageView) findViewById(R.id.capture_back);
        imageViewFlash.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        scanPreview.setOnClickListener(this);
        btnInput.setOnClickListener(this);
        btnEdit.setOnClickListener(this);

        // The static shared beep manager is created only if no earlier screen made one; onDestroy
        // closes it.
        if(Soldier.beepManager == null) {
            Soldier.beepManager = new BeepManager(this);
        }

        soundManage = new SoundManage();

        // Needs the views bound above, because it fills the company field and may show the
        // next-station row.
        initView();

    }

    /*
* post请求表单数据
* url 请求url
* param 参数键值对
* responseCallback 回调事件
* */
    public void requestForm(String url, Map<String,String> param, HttpCallBack responseCallback){
        // A null map gives an empty form body; the endpoints used here carry their data in the
        // query string instead.
        FormBody.Builder mFormBody = new FormBody.Builder();
        if(param != null){
            for (Object o : param.keySet()) {
                String key = o.toString();
                mFormBody.add(key, param.get(key));
            }
        }
        FormBody formBody = mFormBody.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = client.newCall(request);
        // enqueue runs the request on OkHttp's thread pool, so neither callback below may touch
        // views directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                // With a live network, only ConnectException and SocketTimeoutException get a
                // message and other IOExceptions get none; with no active network a general
                // network message is shown.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (e instanceof ConnectException) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TcOutputActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if (e instanceof SocketTimeoutException) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TcOutputActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TcOutputActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });

                }
                // Runs after the toast is only queued, so the caller's onError always fires,
                // whichever message was chosen.
                responseCallback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // OkHttp hands over any HTTP reply here, including error statuses, so the callback
                // must check the body's own status field.
                responseCallback.onSuccess(response);
            }
        });
    }

    /*
* Json方式上传
* */
    public void requestJson(String url, String json, HttpCallBack responseCallback){
        // The body is sent as raw UTF-8 JSON, not form-encoded.
        MediaType type = MediaType.parse("application/json; charset=utf-8");
        // create is the static RequestBody factory reached through FormBody; the result is a plain
        // JSON body, not a form.
        RequestBody body = FormBody.create(type, json);
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // Failure handling is the same as in requestForm: toasts are chosen by exception type and
        // network state, then onError is called.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call,final IOException e) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    if (e instanceof ConnectException) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TcOutputActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if (e instanceof SocketTimeoutException) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(TcOutputActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TcOutputActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });

                }
                responseCallback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                responseCallback.onSuccess(response);
            }
        });
    }

    private void initView(){
        sp = getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();

        Intent intent = getIntent();
        // The token is also copied into the static Soldier.userToken so other code in the app can
        // read it.
        intentUserToken = intent.getStringExtra("userToken");
        Soldier.userToken = intentUserToken;
/*        获取快递公司默认设置*/
        getConfig();

        // Each toggle saves the "allocate" flag at once and shows or hides the next-station row.
        allocateButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                allocateButton.setChecked(b);
                spEditor.putBoolean("allocate", b);
                spEditor.apply();
                if(b){

                    setNextStation(View.VISIBLE);
                }else {
                    setNextStation(View.INVISIBLE);
                }
            }
        });
        // Restores the saved switch; setChecked also fires the listener above, and the station id
        // and name are then read back into the field. onDestroy writes empty strings to these
        // station keys.
        boolean defaultAllocate = sp.getBoolean("allocate", false);
        if(defaultAllocate && !allocateButton.isChecked()){
            allocateButton.setChecked(defaultAllocate);
            setNextStation(View.VISIBLE);
            String defaultStation = sp.getString("station_id", "");
            String defaultStationName = sp.getString("station_name", "");
            mNextStation.setText(defaultStationName);
            mNextStation.setTag(defaultStation);
        }
    }

    /**
     * When the station row is hidden, the list title is anchored below line_delivery and the list
     * gets 44% of the height; otherwise the title goes below line_allocate and the list gets 33%.
     */
    public void setNextStation(int visibility){
        int percentRelativeId;
        float percent;
        if(visibility == View.INVISIBLE){
            percentRelativeId = R.id.line_delivery;
            percent = 0.44f;
        }else {
            percentRelativeId = R.id.line_allocate;
            percent = 0.33f;
        }
        // INVISIBLE still keeps the row's space in the layout, which is why the title's anchor is
        // moved instead of relying on the row collapsing.
        lineAllocate.setVisibility(visibility);
        PercentRelativeLayout.LayoutParams listTitleParam = (PercentRelativeLayout.LayoutParams) listTitle.getLayoutParams();
        listTitleParam.addRule(RelativeLayout.BELOW, percentRelativeId);
        listTitle.setLayoutParams(listTitleParam);
        PercentRelativeLayout.LayoutParams lListParam = (PercentRelativeLayout.LayoutParams) lPackageList.getLayoutParams();
        // The percent info is edited in place, and setLayoutParams is called after it so the new
        // height is applied on the next layout.
        PercentLayoutHelper.PercentLayoutInfo listInfo =  lListParam.getPercentLayoutInfo();
        listInfo.heightPercent = percent;
        lPackageList.setLayoutParams(lListParam);
    }

    SoundManage soundManage;
    /**
     * Turns text into speech through a remote service: the text is URL-encoded into the query, the
     * reply's data.url is read, and SoundManage plays that audio.
     */
    public void playUrlSound(String content){
        try{
            // If encoding fails, content keeps its raw value and is appended unencoded.
            content = URLEncoder.encode(content,"utf-8");
        }catch (UnsupportedEncodingException e){

        }
        requestForm("http://api.service-one.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + content, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The body is read on the background thread; only the parsed result is handed to
                // the UI thread.
                final String json = response.body().string();
                Log.i("OkHttp", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jsonObject = new JSONObject(json);
                            Log.i("OkHttp", jsonObject.getJSONObject("data").getString("url"));
                            soundManage.playUrl(jsonObject.getJSONObject("data").getString("url"));
                        }catch (Exception e){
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


    //隐藏软件盘
    private void hintKeyboard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软件盘不需要显示，无论什么情况
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }

        }
    }

    /**
     * The loading dialog is shown before the empty-list check, so the empty case has to cancel it
     * again.
     */
    public void input() {
        final LoadingDailog dialog = new LoadingDailog.Builder(TcOutputActivity.this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        dialog.show();
        //如果没有运单号则返回
        if(packageList.size() == 0){
            Toast.makeText(this,"请先扫运单号",Toast.LENGTH_LONG).show();
            dialog.cancel();
            return;
        }
        //获取下一站信息
        String nextStationId = "";
        String nextStationName = "";
        // Station data is sent only when the switch is on and a station has been picked (tag set);
        // otherwise both values are empty strings.
        if(allocateButton.isChecked() && (mNextStation.getTag() != null)){
            nextStationId = mNextStation.getTag().toString();
            nextStationName = mNextStation.getText().toString();
        }
        //上传数据
        Gson gson = new Gson();
        // Serialised by Gson as an object with an "info" array of packages plus "nextStationId"
        // and "nextStationName".
        Map<String,Object> allPackage = new HashMap<>();
        allPackage.put("info", packageList);
        allPackage.put("nextStationId", nextStationId);
        allPackage.put("nextStationName", nextStationName);
        final String allPackageJson = gson.toJson(allPackage);
        final String inputUrl = "https://api.service-one.example/index.php/api_v1/api.app.station_p2/allocateTc?token=" + intentUserToken;
        Log.i("OkHttp", "出库url：");
        Log.i("OkHttp", allPackageJson);
        requestJson(inputUrl, allPackageJson, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                dialog.cancel();
                final String json = response.body().string();
                Log.i("OkHttp", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jsonObject = new JSONObject(json);
                            String data = jsonObject.optString("data");
                            // The local list is cleared only when the server reports status true;
                            // the message is shown and spoken in both cases.
                            if(jsonObject.getBoolean("status")){
                                //清空已缓存的包裹列表
                                packageList.clear();
                                // The list is cleared and then a new adapter is set over it, which
                                // empties the visible list.
                                PackageAdapter adapter9 = new PackageAdapter(TcOutputActivity.this, R.layout.package_item,  packageList, TcOutputActivity.this);
                                lPackageList.setAdapter(adapter9);
                                // Resets the label to the plain text, without the count suffix
                                // that addNoToListDo adds.
                                btnInput.setText("完成统计");
                            }
                            // If "msg" is missing this throws into the catch below, so no toast
                            // and no speech follow.
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(TcOutputActivity.this, msg,Toast.LENGTH_LONG).show();
                            playUrlSound(msg);
                        }catch (Exception e){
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

    @Override
    public void click(View v, int pos) {
        packageList.remove(pos);
        PackageAdapter adapter = new PackageAdapter(TcOutputActivity.this, R.layout.package_item,  packageList, TcOutputActivity.this);
        lPackageList.setAdapter(adapter);
        int listLength = packageList.size();
        // Keeps the count in the button label; with 3 entries left it reads "完成统计（3）", and with
        // none the count is dropped.
        if(listLength > 0){
            String DataSize = String.valueOf(listLength);
            btnInput.setText("完成统计（" + DataSize + "）");
        }else {
            btnInput.setText("完成统计");
        }
    }

    /**
     * Fills the company field only while "delivery_switch_output" is "off" (its default); when it
     * is on, each scan asks the lookup service for its company instead.
     */
    public void getConfig(){
        //如果快递公司选择是关闭状态
//            获取默认快递公司code
        String defaultDeliverySwitch = sp.getString("delivery_switch_output", "off");
        if(defaultDeliverySwitch.equals("off")){
            String cpCodeSelect = sp.getString("cp_code_select_output", "");
            String cpNameSelect = sp.getString("cp_name_select_output", "");
            mCompanyCode.setText(cpNameSelect);
            mCompanyCode.setTag(cpCodeSelect);
        }
    }

    /**
     * Takes one of two paths for each number: with the switch off, the selected company is used;
     * with it on, the company is looked up remotely before the entry is added.
     */
    public void addNoToList(final String no) {
        //判断是否使用接口查询快递，默认是关闭的，打开那边才是开启状态
        String defaultDeliverySwitch = sp.getString("delivery_switch_output", "off");
        if(defaultDeliverySwitch.equals("off")){
            try {
                String companyCode = "";
                String companyName = "";
                if(mCompanyCode.getTag() != null){
                    companyCode = mCompanyCode.getTag().toString();
                }
                if(mCompanyCode.getText() != null){
                    companyName = mCompanyCode.getText().toString();
                }
                // Without a selected company, nothing is added; the preview is restarted so the
                // user can keep scanning after choosing a company.
                if(Soldier.isEmpty(companyCode)){
                    Soldier.showToast(this, "请先选择快递公司");
                    if (handler != null) {
                        Message message = Message.obtain(handler, R.id.restart_preview);
                        message.sendToTarget();
                    }
                }else {
                    //如果快递公司选择是关闭状态 则从默认值获取
                    addNoToListDo(no, companyCode, companyName);
                }
            }catch (Exception e){
                // Any exception while reading the fields is only logged, and the preview is not
                // restarted on this path.
                Log.i("OkHttp", e.getMessage());
            }
        }else {
            // Falls back to the raw number if encoding fails.
            String encodedNo = no;
            try{
                encodedNo = URLEncoder.encode(no, "utf-8");
            }catch (UnsupportedEncodingException e){

            }
            requestForm("http://api.service-two.example/index.php?m=Soldier&c=clink&a=guessCp&detail=1&mailNo=" + encodedNo, null, new HttpCallBack() {
                @Override
                public void onSuccess(Response response) throws IOException {
                    final String json = response.body().string();
                    Log.i("OkHttp", json);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                JSONObject jsonObject = new JSONObject(json);
                                Log.i("OkHttp",jsonObject.toString());
                                // On a match, the code and name from the reply's data are used;
                                // otherwise the user is told and the number is still added under
                                // code "-1" and name "其他" so it can be fixed by hand.
                                if(jsonObject.getBoolean("status")){
                                    String taobaoCode = jsonObject.getJSONObject("data").getString("taobao_code");
                                    String name = jsonObject.getJSONObject("data").getString("name");
                                    addNoToListDo(no, taobaoCode, name);
                                }else {
                                    Soldier.showToast(TcOutputActivity.this, "未能识别快递公司，请手动修改");
                                    if (handler != null) {
                                        Message message = Message.obtain(handler, R.id.restart_preview);
                                        message.sendToTarget();
                                    }
                                    addNoToListDo(no, "-1", "其他");
                                }
                            }catch (Exception e){
                                Log.i("OkHttp", e.getMessage());
                            }
                        }
                    });

                }

                @Override
                public void onError(IOException e) {
                    // On a network failure the number is dropped; only the preview is restarted so
                    // the next scan can be read.
                    Log.i("OkHttp", e.getMessage());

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

    public void addNoToListDo(final String no, String companyCode, String companyName){
        // Computed before the add, so with 2 entries already listed the label shows 3 once this
        // package is in.
        String dataSize = String.valueOf(packageList.size() + 1);
        final Package pack = new Package(no, companyCode, companyName,"");
        // Duplicate detection goes through List.contains and so through Package.equals; a
        // duplicate is not added and the preview is restarted for the next scan.
        if(packageList.contains(pack)){
            Soldier.showToast(TcOutputActivity.this, "该运单号已扫描");
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.restart_preview);
                message.sendToTarget();
            }
        }else {
            final LoadingDailog dialog = new LoadingDailog.Builder(TcOutputActivity.this)
                    .setMessage("添加中...")
                    .setCancelable(true)
                    .setCancelOutside(false)
                    .create();
            dialog.show();
            // Index 0 puts the newest package at the top of the list.
            packageList.add(0, pack);

            PackageAdapter adapter = new PackageAdapter(TcOutputActivity.this, R.layout.package_item,  packageList, TcOutputActivity.this);
            lPackageList.setAdapter(adapter);

            btnInput.setText("完成统计（" + dataSize + "）");

            // After 500 ms the timer thread cancels its own Timer, closes the loading dialog and
            // restarts the preview, so scans are at least half a second apart.
            final Timer t = new Timer();
            t.schedule(new TimerTask(){
                @Override
                public void run(){
                    t.cancel();
                    dialog.cancel();
                    if (handler != null) {
                        Message message = Message.obtain(handler, R.id.restart_preview);
                        message.sendToTarget();
                    }
                }
            },500);

        }
    }

    /**
     * 监听点击事件
     */
    @Override
    public void onClick(View view) {
        // Dispatches on the view id: flash toggle, back, preview tap, upload, or manual number
        // entry.
        Log.i("zww", "id=" + view.getId());

        if (view.getId() == R.id.capture_flash) {

            Log.i("zww", "开关");

            if (mNeedFlashLightOpen) {
                turnFlashlightOn();
            } else {
                turnFlashLightOff();
            }

        } else if (view.getId() == R.id.capture_back) {

            finish();

        } else if (view.getId() == R.id.capture_preview) {
            // Tapping the preview sends restart_preview, which lets the user start scanning again
            // by hand.
            if (handler != null) {
                Message message = Message.obtain(handler, R.id.restart_preview);
                message.sendToTarget();
            }
        } else if (view.getId() == R.id.input) {
            input();
        }
        else if (view.getId() == R.id.edit) {
            if (mNeedFlashLightOpen) {
                mNeedInputOpen = false;
            }

            Log.i("zww", "结束");
            CommomDialog dialog = new CommomDialog(TcOutputActivity.this, R.style.dialog, "快递单号", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String no) {
                    if (confirm) {
                        // An empty entry keeps the dialog open, because the dismiss below has no
                        // effect once mShowing is false.
                        if(no == "" || no == null || no.isEmpty()){
                            Toast.makeText(TcOutputActivity.this, "运单号不能为空", Toast.LENGTH_SHORT).show();
                            try {
                                // Reads the mShowing field of CommomDialog's direct superclass,
                                // and so expects that superclass to be android.app.Dialog.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为false，表示对话框已关闭
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else {
                            try {
                                // Forces mShowing back to true so the dismiss below really closes
                                // the dialog after a valid number.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            addNoToList(no);
                        }
                        dialog.dismiss();
                    } else {
                        // Cancel also sets mShowing to true first, so the dialog closes even after
                        // an earlier empty entry set it to false.
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                    "mShowing");
                            field.setAccessible(true);
                            // 将mShowing变量设为true，使dismiss能关闭对话框
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mNeedInputOpen = true;
                }
            }).setTitle("手动输入");
            dialog.show();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_UP, so each tap opens a picker once and not for every move event.
        if (event.getAction() == MotionEvent.ACTION_UP) {

            Intent intent;
            //点击公司列表的代码
            if (v.getId() == R.id.company_code) {
                intent = new Intent(TcOutputActivity.this, CompanySelectActivity.class);
                intent.putExtra("from", "output");
                // Request code 1 is the company picker; onActivityResult matches on it.
                startActivityForResult(intent, 1);
            } else if(v.getId() == R.id.next_station){
                intent = new Intent(TcOutputActivity.this, NextStationActivity.class);
                // Sends "0" to the station picker when no station has been chosen yet.
                String next_station = "0";
                if(mNextStation.getTag() != null){
                    next_station = mNextStation.getTag().toString();
                }
                intent.putExtra("userIdInput", next_station);
                startActivityForResult(intent, 2);
            }
        }
        //  Return true if the listener has consumed the event
        return false;
    }

    //返回页面刷新
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only positive result codes are accepted; RESULT_OK (-1) and RESULT_CANCELED (0) are both
        // ignored, so the pickers must answer with a custom positive code.
        if (resultCode > 0) {
            switch (requestCode) {
                case 1:
                    String companyCode = data.getStringExtra("companyCode");
                    String companyName = data.getStringExtra("companyName");
                    mCompanyCode.setText(companyName);
                    mCompanyCode.setTag(companyCode);
                    // Saved so getConfig can restore the company the next time the screen opens.
                    spEditor.putString("cp_code_select_output", companyCode);
                    spEditor.putString("cp_name_select_output", companyName);
                    spEditor.apply();
                    break;
                case 2:
                    String userId = data.getStringExtra("user_id");
                    String shopName = data.getStringExtra("shop_name");
                    mNextStation.setText(shopName);
                    mNextStation.setTag(userId);
                    // Saved so initView can restore the station when the allocate switch is on.
                    spEditor.putString("station_id", userId);
                    spEditor.putString("station_name", shopName);
                    spEditor.apply();
                    break;
            }
        }
    }

    //打开闪光灯
    private void turnFlashlightOn() {

        // The icon and flag change before the camera call, so the next tap always does the
        // opposite.
        mNeedFlashLightOpen = false;
        imageViewFlash.setImageResource(R.drawable.on);
        getCameraManager().setFlashLight(true);

    }

    //关闭闪光灯
    private void turnFlashLightOff() {

        mNeedFlashLightOpen = true;
        imageViewFlash.setImageResource(R.drawable.off);
        getCameraManager().setFlashLight(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager on each resume, because onPause closed the old driver; handler is cleared
        // so initCamera1 builds a new one bound to it.
        cameraManager = new CameraManager(getApplication());
        handler = null;

        if (isHasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(scanPreview.getHolder());
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.

            scanPreview.getHolder().addCallback(this);
        }

        inactivityTimer.onResume();


    }

    @Override
    protected void onPause() {

        // The decode handler is stopped before the driver is closed, so no decode step runs
        // against a closed camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // The callback is removed only when no surface exists, that is, when onResume added it and
        // surfaceCreated has not yet run.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if(Soldier.beepManager != null){
            Soldier.beepManager.close();
        }
        beepManager.close();
        mobileBeepManager.close();
        client = null;
        // Clears the chosen next station so it is not restored the next time the screen opens.
        spEditor.putString("station_id", "");
        spEditor.putString("station_name", "");
        spEditor.apply();
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sets result 101 for the calling screen after SDK.requestAllFeature, then closes.
        SDK.requestAllFeature();
        setResult(101);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Guards against starting the camera twice when onResume has already done it for an
        // existing surface.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isHasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * 获取到二维码是执行
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        // Resets the inactivity timer and beeps before handing the decoded text to addNoToList;
        // the add paths send restart_preview when they finish.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String no = rawResult.getText();
        addNoToList(no);
    }

    //加入的权限申请
    private void initCamera(SurfaceHolder surfaceHolder) {
        // Throws on a null holder even though surfaceCreated only logs that case.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second call while the camera is open does nothing, which covers late surface
        // callbacks.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        this.surfaceHolder=surfaceHolder;
        // Without the permission, only the request is made (code 1); initCamera1 runs here only
        // when the permission is already granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // 没有权限。
            // 申请授权。
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                            1);
        } else {
            initCamera1();
        }
    }

    private void initCamera1() {
        try {
            // Order matters: the driver must be open before the handler is built around it and
            // before initCrop reads the camera resolution.
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new TcOutputActivityHandler(this, cameraManager, 1024);
            }
            initCrop();
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        // camera error
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
        // Confirming and cancelling both call finish, so the screen never stays open without a
        // camera.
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
     * Does nothing while the handler is null, for example during a pause.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    public RecycledImageView getImageViewCapture(){
        return imageViewCapture;
    }


    /**
     * 初始化截取的矩形区域（截取扫描框中的图片）
     */
    private void initCrop() {
        // The resolution's y is taken as the width and x as the height, so a 1920x1080 resolution
        // gives width 1080 and height 1920.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;
        Log.i("zww", "camera的信息:"+ cameraWidth + "-" + cameraHeight);


        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);
        Log.i("zww", "扫描框的位置:"+ location[0] + "-" + location[1]);

        int cropLeft = location[0];
        // Subtracts the status bar and title heights, so the top is measured from the content area
        // and not from the window.
        int cropTop = location[1] - getStatusBarHeight() - getTitleHeight();

        Log.i("zww", "状态栏高度:"+ getStatusBarHeight());

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        Log.i("zww", "扫描框的宽高:"+ cropWidth + "-" + cropHeight);

        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();
        Log.i("zww", "布局容器的宽高:"+ containerWidth + "-" + containerHeight);

        /**以像素为单位X轴的矩形区域 */
        int x = cropLeft * cameraWidth / containerWidth;
        /** Y轴向的矩形区域 */
        int y = cropTop * cameraHeight / containerHeight;



        /** 截取出扫描框（矩形区域）的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;

        /** 截取出扫描框（矩形区域）的高度 */
        int height = cropHeight * cameraHeight / containerHeight;

        // Continuing the example, a 520x520 crop view becomes 780x780, giving Rect(150, 300, 930,
        // 1080); integer division truncates any fraction.
        mCropRect = new Rect(x, y, width + x, height + y);

        Log.i("zww", mCropRect.toString());
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        try {
            // Looks up the status_bar_height resource id through reflection on the internal dimen
            // class, then reads its pixel size; any failure returns 0.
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
     * 获取标题栏高度
     */
    public int getTitleHeight() {
        try {
            // The content view's top in window coordinates includes the status bar, so subtracting
            // its height leaves the title bar height; any exception returns 0.
            int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            //statusBarHeight是上面所求的状态栏的高度
            int titleHeight = contentTop - getStatusBarHeight();
            return titleHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The row edit callback from PackageAdapter does nothing on this screen; rows can only be
     * removed through click.
     */
    @Override
    public void clickEdit(View v, int pos) {}
}
