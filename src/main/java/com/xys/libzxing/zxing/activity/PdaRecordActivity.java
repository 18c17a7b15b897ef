/*
 * Records scanned waybill numbers and uploads them in one batch, or, when launched with from set
 * to sign, submits them for removal instead. Numbers come from the scanner broadcast, a
 * manual-entry dialog or handleDecode and go through addNoToList, which takes the company from the
 * form or asks the server to guess it. addNoToListDo then checks for duplicates, a 100-item cap
 * and a server intercept check before prepending to packageList. Preview frames are drawn on the
 * SurfaceView, and frames within 200 ms of a broadcast scan are saved as that number's photo. The
 * list is saved to preferences on destroy, restored on create, and uploaded with its photos by
 * input().
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.YuvImage;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenvitor.HttpUtil;
import com.zenvitor.ScanResult;
import com.zenvitor.Soldier;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.kyleduo.switchbutton.SwitchButton;
import com.newland.pdalibrary.CodeCoordinate;
import com.newland.pdalibrary.IntentDef;
import com.newland.pdalibrary.ScanTool;
import com.xys.libzxing.zxing.adapter.PackageAdapter;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultReceiver;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.MobileBeepManager;
import com.xys.libzxing.zxing.utils.SoundManage;

import io.dcloud.feature.internal.sdk.SDK;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * Each implemented interface routes one kind of event here: view clicks to onClick, touches on the
 * two form fields to onTouch, list-row actions to click and clickEdit, scanner broadcasts to
 * onScanSucceed, handler messages to handleMessage, and preview frames to OnPreViewCallBack.
 */
public final class PdaRecordActivity extends Activity implements View.OnClickListener, View.OnTouchListener, PackageAdapter.ActCallback, ScanResultCallback,Handler.Callback,IntentDef.OnImageListener {
    private static final String TAG = PdaRecordActivity.class.getSimpleName();
    /**
     * Sent to mHandler 200 ms after the scanner connects in onCreate; handleMessage in this class
     * returns false for every message, so nothing here acts on it.
     */
    private static final int MSG_GET_SENSOR_INFO = 1;

    private static final int ECHO_OK = 0;
    private CameraManager cameraManager;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private MobileBeepManager mobileBeepManager;
    private ImageView imageViewBack;
    private ImageView ocrPreview;
    private RecycledImageView imageViewCapture;
    private ImageView imageViewEditNo;
    private boolean isHasSurface = false;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private Button btnInput;
    /**
     * Opened in initView on the soldier preferences file, which holds setting_paijian,
     * record_orders, cp_code_select, cp_name_select and delivery_switch_record.
     */
    private SharedPreferences sp ;
    private SharedPreferences.Editor spEditor;
    /**
     * Registered in registerBroadcast during onCreate and unregistered in onDestroy; it forwards
     * decoded results to onScanSucceed.
     */
    private ScanResultReceiver scanResultReceiver;

    /**
     * Used by playUrlSound either to play a bundled asset or to stream audio from a URL returned
     * by the server.
     */
    SoundManage soundManage;

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public ImageView getOcrPreviewe() {
        return ocrPreview;
    }

    private SurfaceView surfeceView = null;
    /**
     * Frame size passed to ScanTool.Connect both in onCreate and when onResume reconnects after
     * onPause.
     */
    private final static int DE3_WIDTH = 1280;
    private final static int DE3_HEIGHT = 800;
    private boolean mNeedFlashLightOpen = true;
    private boolean mNeedInputOpen = true;
    private boolean mNeedSpeechOpen = true;
    private ListView lPackageList;
    /**
     * Assigned only by initCrop, from the camera resolution and the crop view's layout; it stays
     * null until that runs.
     */
    private Rect mCropRect = null;
    private SurfaceHolder surfaceHolder = null;
    private SwitchButton cbPj = null;
    private EditText mCompanyCode = null;
    private EditText mCourier = null;
    private Handler mHandler;
    private TextView tvTitle;
    /**
     * Token from the launching intent; it is appended as the token query parameter to every
     * station request and also copied into Soldier.userToken.
     */
    private String intentUserToken;

    //已经扫描的包裹的显示
    List<com.xys.libzxing.zxing.entity.Package> packageList = new ArrayList<>();

    //来源：record 入库统计，sign 移除问题件
    private String from = "record";
    /**
     * Base text for the submit button; when the list is not empty the current count is appended in
     * full-width parentheses, for example the label followed by （3）.
     */
    private String inputText = "完成统计";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_record_pda);
        // In sign mode the title, the button label and later the upload endpoint in input() switch
        // to the removal flow.
        from = getIntent().getStringExtra("from");

        tvTitle = findViewById(R.id.text_title);
        btnInput = findViewById(R.id.input);
        if(from.equals("sign")){
            tvTitle.setText("移除问题件");
            inputText = "完成移除";
            btnInput.setText("完成移除");
        }

        surfeceView = findViewById(R.id.capture_preview);
        scanContainer = findViewById(R.id.capture_container);
        scanCropView = findViewById(R.id.capture_crop_view);
        ocrPreview = findViewById(R.id.ocr_preview);
        mCompanyCode = findViewById(R.id.company_code);
        mCourier = findViewById(R.id.courier);
        lPackageList = findViewById(R.id.package_list);
        imageViewEditNo =findViewById(R.id.no_edit);
        cbPj = findViewById(R.id.pj);
        imageViewEditNo.setOnClickListener(this);
        // Connect timeout is 3 seconds and read timeout 90 seconds. The client has to exist before
        // initView, since getConfig reaches requestPost, which finishes the activity when client
        // is null.
        client = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(90000, TimeUnit.MILLISECONDS).build();
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        mobileBeepManager = new MobileBeepManager(this);
        mCompanyCode.setOnTouchListener(this);
        mCourier.setOnTouchListener(this);
        imageViewBack =findViewById(R.id.capture_back);
        imageViewBack.setOnClickListener(this);
        surfeceView.setOnClickListener(this);
        btnInput.setOnClickListener(this);

        // One shared beep manager is created lazily and reused across launches; onDestroy closes
        // it along with this activity's own managers.
        if(Soldier.beepManager == null){
            Soldier.beepManager = new BeepManager(this);
        }

        soundManage =  new SoundManage();

        // Reads the token, restores the saved company and pending list, and starts the
        // station-info and default-courier requests.
        initView();

        // Registering this activity as the image listener routes every preview frame with its
        // barcode corners into OnPreViewCallBack; Connect starts decoding at 1280x800.
        mScanTool = new ScanTool(this);
        mScanTool.SetOnImageListener(this);
        //连接解码
        mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT);
        mHandler = new Handler(this);
        mScanTool.setHandler(mHandler);
        mHandler.sendEmptyMessageDelayed(MSG_GET_SENSOR_INFO, 200);

        // The receiver is created before registerBroadcast, which needs it to register and to
        // attach this activity as its callback.
        scanResultReceiver = new ScanResultReceiver();
        registerBroadcast();
    }

    /**
     * Listens for the scanner's result broadcast. The callback is attached right after
     * registration so results reach onScanSucceed; mRegistered tracks the pairing with
     * unregisterReceiver in onDestroy.
     */
    private  void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nlscan.action.SCANNER_RESULT");
        registerReceiver(scanResultReceiver, intentFilter);
        scanResultReceiver.setCallback(this);
        mRegistered = true;
    }

    /**
     * Set to null in onDestroy. requestPost checks for that and finishes instead of sending, while
     * requestForm and requestJson use the field directly.
     */
    private OkHttpClient client;
    /**
     * Posts params as a URL-encoded form (an empty body when params is null) on OkHttp's
     * background thread. OkHttp calls onResponse for any HTTP reply, error statuses included, so
     * callBack.onSuccess receives those too and must check the body itself. Both callbacks run off
     * the main thread, so callers post UI work to uiHandler.
     */
    public  void requestForm(String url, Map<String, String> params, final HttpCallBack callBack){
        FormBody.Builder builder = new FormBody.Builder();
        if(params != null){
            for (String key: params.keySet()
                    ) {
                String keyStr = key.toString();
                String value = params.get(keyStr);
                builder.add(keyStr, value);
            }
        }
        FormBody formBody = builder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Chooses the toast text: no active network gives one message, and with a network
                // ConnectException and SocketTimeoutException each get their own. Any other
                // IOException gets no toast.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isAvailable();
                //没连接上网
                if(!isConnected){
                    uiHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(PdaRecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });

                }else{
                    //连上网，可能是连不上互联网
                    if(e instanceof ConnectException){
                        uiHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(PdaRecordActivity.this, "连接异常，请检查网络",Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if(e instanceof SocketTimeoutException){
                        uiHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(PdaRecordActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                // Runs after any toast has been queued, for every failure, on the OkHttp thread.
                callBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(response);
            }
        });
    }



    /**
     * Same delivery and failure handling as requestForm, except the body is the given JSON string
     * sent as application/json with UTF-8.
     */
    public void requestJson(String url, String json, final HttpCallBack callBack){
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isAvailable();
                //没连接上网
                if(!isConnected){
                    uiHandler.post(new Runnable(){
                        @Override
                        public void run()
                        {
                            Toast.makeText(PdaRecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });

                }else{
                    //连上网，可能是连不上互联网
                    if(e instanceof ConnectException){
                        uiHandler.post(new Runnable(){
                            @Override
                            public void run()
                            {
                                Toast.makeText(PdaRecordActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if(e instanceof SocketTimeoutException){
                        uiHandler.post(new Runnable(){
                            @Override
                            public void run()
                            {
                                Toast.makeText(PdaRecordActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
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
     * Sets up preferences and the token, starts the company, courier and station-info lookups,
     * restores the pending list and wires the dispatch switch.
     */
    private void initView(){

        sp = getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();

        // A chained assignment: the intent token goes into both the static Soldier.userToken and
        // this activity's field.
        Soldier.userToken = intentUserToken = getIntent().getStringExtra("userToken");

        getConfig();
        //获取驿站信息
        getUserInfo();


        // Default that turns photo capture and upload on. The asynchronous getUserInfo response
        // later overwrites it with the server's instockPhoto value.
        Soldier.instockPhoto = 1;

        // The saved value is a JSON array whose objects each carry no, companyCode, companyName
        // and courierId, as written in onDestroy. A missing key or malformed text raises
        // JSONException, which ends the restore without setting the adapter.
        String packages = sp.getString("record_orders", "");
        if(!Soldier.isEmpty(packages)){
            try {
                JSONArray data = new JSONArray(packages);
                int len = data.length();

                for(int i = 0; i < len; i ++){
                    JSONObject jsonObject = data.getJSONObject(i);
                    String no = jsonObject.getString("no");
                    String companyCode = jsonObject.getString("companyCode");
                    String companyName = jsonObject.getString("companyName");
                    String courierId = jsonObject.getString("courierId");

                    com.xys.libzxing.zxing.entity.Package p = new com.xys.libzxing.zxing.entity.Package(no, companyCode, companyName, courierId);
                    packageList.add(p);
                }
                // The list view gets a new adapter each time the list changes, here and in click,
                // input and addNoToListDo, rather than being notified of changes.
                PackageAdapter packageAdapter = new PackageAdapter(this, R.layout.package_item, packageList, this);
                lPackageList.setAdapter(packageAdapter);
            }catch (JSONException e){}

        }

        // Turning the switch on asks for confirmation first: confirming stores setting_paijian as
        // 1, cancelling turns it back off and stores 0. Turning it off stores 0 at once.
        // getUserInfo reads the stored value the next time the screen opens.
        cbPj.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SweetAlertDialog sd = new SweetAlertDialog(PdaRecordActivity.this, SweetAlertDialog.WARNING_TYPE);
                    sd.setCancelable(false);
                    sd.setTitleText("提醒")
                            .setContentText("打开派件时，会进行派件操作!")
                            .setConfirmText("确定")
                            .setCancelText("取消")
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog)
                                {
                                    spEditor.putInt("setting_paijian", 1);
                                    spEditor.apply();
                                    cbPj.setChecked(true);
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog)
                                {
                                    cbPj.setChecked(false);
                                    spEditor.putInt("setting_paijian", 0);
                                    spEditor.apply();
                                    sweetAlertDialog.cancel();
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .show();
                }else{
                    cbPj.setChecked(false);
                    spEditor.putInt("setting_paijian", 0);
                    spEditor.apply();
                }
            }
        });


    }

    /**
     * setting_paijian is read before the request so the callback can restore the switch. The
     * switch is shown only when the response reports both pjAuth and recordPj as 1; otherwise it
     * is forced off. A failed request changes nothing.
     */
    private void getUserInfo(){
        final int paijian = sp.getInt("setting_paijian", 0);
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getStationInfo?token=" + intentUserToken;

        HttpUtil.getInstance().requestPost(url, null, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String respondText = response.body().string();
                Log.i("OkHttp", respondText);
                try {
                    JSONObject retJsonObject = new JSONObject(respondText);
                    // getInt throws when data or instockPhoto is missing; the empty catch then
                    // skips all the switch handling below.
                    int instockPhoto = retJsonObject.getJSONObject("data").getInt("instockPhoto");
                    Soldier.instockPhoto = instockPhoto;

                    // optInt falls back to 0, so a missing pjAuth is treated the same as no
                    // permission.
                    int pjAuth = retJsonObject.getJSONObject("data").optInt("pjAuth", 0);
                    if(pjAuth == 1){
                        int recordPj = retJsonObject.getJSONObject("data").optInt("recordPj", 0);
                        if(recordPj == 1){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cbPj.setVisibility(View.VISIBLE);
                                    if(paijian == 1){
                                        cbPj.setChecked(true);
                                    }else{
                                        cbPj.setChecked(false);
                                    }
                                }
                            });

                        }else{
                            cbPj.setChecked(false);
                        }
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cbPj.setChecked(false);
                            }
                        });
                    }


                }catch (Exception e){

                }
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Created during field initialization, when the activity is constructed on the main thread, so
     * every runnable posted from network callbacks runs on that thread.
     */
    private Handler uiHandler = new Handler();

    /**
     * First asks Soldier.playGetUrlSound for a local asset matching the text and plays it if one
     * is returned. An IllegalArgumentException there falls through to the remote path, which asks
     * the server to synthesize the text and plays the returned data.url on the main thread.
     */
    public void playUrlSound(String soundText){

        AssetFileDescriptor afd = null;
        try{
           afd = Soldier.playGetUrlSound(this, soundText);
            if(afd != null){
                soundManage.playLocalUrl(afd);
                return;
            }

        }catch (IllegalArgumentException e){

        }

        try {
            // URL-encoding as UTF-8 lets non-ASCII text, such as the server's messages, travel in
            // the query string; if encoding fails the raw text is sent.
            soundText = URLEncoder.encode(soundText, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        String sendUrl = "http://api.station.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + soundText;
        requestForm(sendUrl, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                String respondText = response.body().string();
                Log.i("OkHttp",respondText);

                //返回语音地址
                uiHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(respondText);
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
                    public void run()
                    {

                    }
                });
            }
        });

    }



    /**
     * Hides the soft keyboard only when some view has focus and a window token; HIDE_NOT_ALWAYS
     * leaves a keyboard that was shown with SHOW_FORCED open.
     */
    private void hintKeyboard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                // 表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Shows a loading dialog, builds one JSON body from packageList and posts it to the record
     * endpoint, or the removal endpoint in sign mode. When the server reports success, the photos,
     * the list and the saved backup are cleared. The server's msg is then shown and spoken.
     */
    public void input(){

        final LoadingDailog.Builder loadBuilder=new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false);
        final LoadingDailog dialog = loadBuilder.create();
        dialog.show();

        // The dialog is already visible at this point, so the empty-list branch cancels it before
        // returning.
        if (packageList.size() == 0) {
            Toast.makeText(PdaRecordActivity.this, "请先扫运单号", Toast.LENGTH_LONG).show();

            dialog.cancel();
            return;
        }

        Gson gson = new Gson();
        Map<String, Object> map = new HashMap<>();
        String url = "https://api.station.example/index.php/api_v1/api.app.index/arrivalRecord?token=" + intentUserToken;
        if(from.equals("sign")){
            url = "https://api.station.example/index.php/api_v1/api.app.station_p2/signRemove?token=" + intentUserToken;
        }
        Log.i("OkHttp", "入库url：");

        // When photos are enabled, each package whose file named after its number exists in the
        // files directory gets that image attached as a data URI.
        if(Soldier.instockPhoto > 0){
            map.put("instockPhoto", "1");
            // index tracks the position of p so set can store the package back in the same slot.
            int index = 0;
            for (com.xys.libzxing.zxing.entity.Package p: packageList){
                String filePath = p.getNo() + ".jpg";
                File next = new File(getFilesDir(), filePath);
                // Package numbers come from scans or typed input. The canonical-path check stops a
                // number containing a separator or .. from resolving to a file outside the app's
                // files directory.
                if (isInFilesDir(next) && next.exists() && next.isFile()) {
                    String base64String = Soldier.imageToBase64(next);
                    // The data URI prefix is added only to a non-empty result; an empty encoding
                    // is attached as it is.
                    if (!Soldier.isEmpty(base64String)) {
                        base64String = "data:image/jpg;base64," + base64String;
                    }
                    p.setBase64String(base64String);
                    packageList.set(index, p);
                    // The photo file is kept until the upload succeeds, so a later attempt can
                    // attach it again.
                }
                index++;
            }
        }

        // The server receives 1 when the dispatch switch is on and an empty string when it is off,
        // never a missing key.
        if(cbPj.isChecked()){
            map.put("recordPj", "1");
        }else{
            map.put("recordPj", "");
        }

        // Gson serializes the list through the Package fields, including any base64 string
        // attached above.
        map.put("info", packageList);

        requestJson(url, gson.toJson(map),  new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                dialog.cancel();
                String respondText = response.body().string();
                Log.i("OkHttp",respondText);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(respondText);
                            // getString throws when the response has no data key; the catch then
                            // skips both the clearing and the toast, and only a log line remains.
                            jsonObject.getString("data");
                            boolean status = jsonObject.optBoolean("status", false);
                            if(status){
                                // Photos are deleted only after the server confirms, so a failed
                                // upload can attach them again on the next try; the same directory
                                // check as above limits what can be deleted.
                                for (com.xys.libzxing.zxing.entity.Package sent : packageList) {
                                    File photo = new File(getFilesDir(), sent.getNo() + ".jpg");
                                    if (isInFilesDir(photo)) {
                                        photo.delete();
                                    }
                                }
                                packageList.clear();
                                PackageAdapter packageAdapter = new PackageAdapter(PdaRecordActivity.this, R.layout.package_item, packageList, PdaRecordActivity.this);
                                lPackageList.setAdapter(packageAdapter);
                                btnInput.setText(inputText);
                                // Removing the backup keeps the uploaded numbers from being
                                // restored on the next launch.
                                spEditor.remove("record_orders").apply();
                            }

                            String msg = jsonObject.getString("msg");
                            Toast.makeText(PdaRecordActivity.this, msg, Toast.LENGTH_LONG).show();
                            // The same server message is shown and also spoken through
                            // playUrlSound.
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
                    public void run()
                    {

                    }
                });
            }
        });
    }


    /**
     * Canonical paths resolve .. and symbolic links before comparing. Appending the separator
     * requires a true child, so a sibling directory whose name merely starts with files does not
     * match. If the files dir is /x/files, ../a.jpg resolves to /x/a.jpg and fails the check. Any
     * IOException yields false.
     */
    private boolean isInFilesDir(File file) {
        try {
            String base = getFilesDir().getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void clickEdit(View view, int position) {

    }

    /**
     * Removes the row at the adapter position, rebuilds the adapter and relabels the button:
     * removing one of three rows leaves the label followed by （2）, and removing the last row
     * leaves the bare label.
     */
    @Override
    public void click(View view, int position) {
        packageList.remove(position);
        PackageAdapter packageAdapter = new PackageAdapter(this, R.layout.package_item, packageList, this);
        lPackageList.setAdapter(packageAdapter);
        int count = packageList.size();
        if(count > 0){
            btnInput.setText(inputText + "（" + String.valueOf(count) + "）");
        }else{
            btnInput.setText(inputText);
        }
    }

    //取上次选择的快递公司用来显示
    public void getConfig(){
        final String deliveryId = sp.getString("cp_code_select", "");
        final String companyName = sp.getString("cp_name_select", "");
        mCompanyCode.setText(companyName);
        mCompanyCode.setTag(deliveryId);

        getCourier(deliveryId);
    }

    /**
     * Scale factor computed for every frame in yuv2Bitmap and reused by OnPreViewCallBack for
     * centering and by drawBitmap for barcode corners; only values in (0, 1] are applied.
     */
    private float ratio = 1.0f;

    /**
     * 将yuv格式图片数据转换成bitmap，并按预览区域缩放
     */
    private Bitmap yuv2Bitmap(byte[] imgData, int iw, int ih) {
        YuvImage image = new YuvImage(imgData, ImageFormat.NV21, iw, ih, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, iw, ih), 100, stream);
        Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        float ratioX = (float) surfeceView.getWidth() / iw;
        float ratioY = (float) surfeceView.getHeight() / ih;
        if(mRotateDegrees == 90 || mRotateDegrees == 270){
            ratioX = (float) surfeceView.getHeight() / iw;
            ratioY = (float) surfeceView.getWidth() / ih;
        }
        if (ratioY > ratioX) {
            ratio = ratioX;
        } else {
            ratio = ratioY;
        }
        Log.d(TAG, "ratio :" + ratio);
        if (ratio > 0 && ratio <= 1.0f) {
            Bitmap newBmp = scaleBitMap(bmp, ratio);
            if (bmp != null && bmp != newBmp) {
                bmp.recycle();
            }
            return newBmp;
        } else {
            Log.d(TAG, "no scale");
            return bmp;
        }
    }

    /**
     * 将bitmap按照ratio比例进行缩放
     */
    private Bitmap scaleBitMap(Bitmap bitmap, float ratio) {
        if (null == bitmap) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        if (newBitmap.equals(bitmap)) {
            return newBitmap;
        }
        bitmap.recycle();
        return newBitmap;
    }

    /**
     * 将YV12数据（Y、V、U平面）转换成NV21数据（Y平面后VU交错）
     *
     * @param data YV12数据
     * @param iw 数据宽度
     * @param ih 数据高度
     */
    private byte[] yv12Tonv21(byte[] data, int iw, int ih) {
        byte[] ret = new byte[iw * ih * 3 / 2];
        int y_size = iw * ih;
        int uv_size = y_size / 2;
        System.arraycopy(data, 0, ret, 0, y_size);

        int index = 0;
        for (int i = 0; i < uv_size; i += 2) {
            ret[y_size + (i + 0)] = data[y_size + index];
            ret[y_size + (i + 1)] = data[y_size + y_size / 4 + index];
            index++;
        }
        return ret;
    }

    /** 获取系统属性 */
    protected String getSystemProp(String property, String defaultValue) {
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method getter = clz.getMethod("get", String.class, String.class);
            String value = (String) getter.invoke(null, property, defaultValue);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }


    /**
     * 将bitmap绘制到预览surface上
     * @param bmp 要绘制的bitmap
     * @param dstX x坐标
     * @param dstY y坐标
     * @param coordinate 条码四个顶点坐标
     * @param xycount 条码个数
     */
    private void drawBitmap(Bitmap bmp, int dstX, int dstY, CodeCoordinate coordinate, int xycount) {
        if (surfeceView == null || surfeceView.getHolder() == null) {
            return;
        }
        //加锁，保证线程安全并且防止其他Paintthread继续改变Canvas
        Canvas canvas = surfeceView.getHolder().lockCanvas();
        try {
            if (null != bmp) {
                //画出要显示的 Bitmap
                int w = bmp.getWidth();
                int h = bmp.getHeight();
                // Rotation is applied around the view centre, so the frame and all overlays below
                // turn together.
                if(mRotateDegrees != 0){
                    Matrix matrix = new Matrix();
                    matrix.postRotate(mRotateDegrees,(float)surfeceView.getWidth()/2,(float)surfeceView.getHeight()/2);
                    canvas.setMatrix(matrix);
                }
                canvas.drawBitmap(bmp, dstX, dstY, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.WHITE);
                mPaint.setStrokeWidth(4);
                if("true".equals(getSystemProp("persist.sys.nls.crossshow", "false"))){
                    canvas.drawLine((float)surfeceView.getWidth()/2-16, (float)surfeceView.getHeight()/2, (float)surfeceView.getWidth()/2+16, (float)surfeceView.getHeight()/2, mPaint);
                    canvas.drawLine((float)surfeceView.getWidth()/2, (float)surfeceView.getHeight()/2-16, (float)surfeceView.getWidth()/2, (float)surfeceView.getHeight()/2+16, mPaint);
                }
                //画取景框的四个角
                Path path = new Path();
                // Each viewfinder corner has arms 1/18 of the bitmap size long, starting 1/18 in
                // from the edge. For a 1080x675 bitmap at offset 0, the top-left mark runs from
                // (60, 75) up to (60, 37.5) and across to (120, 37.5).
                path.moveTo(w/18f + dstX, 2*h/18f + dstY);
                path.lineTo(w/18f + dstX, h/18f + dstY);
                path.lineTo(2*w/18f + dstX,h/18f + dstY);
                path.moveTo(w - 2*w/18f + dstX,h/18f + dstY);
                path.lineTo(w - w/18f + dstX,h/18f + dstY);
                path.lineTo(w - w/18f + dstX,2*h/18f + dstY);
                path.moveTo(w - w/18f + dstX,h - 2*h/18f + dstY);
                path.lineTo(w - w/18f + dstX,h - h/18f + dstY);
                path.lineTo(w - 2*w/18f + dstX,h - h/18f + dstY);
                path.moveTo(2*w/18f + dstX,h - h/18f + dstY);
                path.lineTo(w/18f + dstX,h - h/18f + dstY);
                path.lineTo(w/18f + dstX,h - 2*h/18f + dstY);
                canvas.drawPath(path, mPaint);
                mPaint.setColor(Color.GREEN);
                if (xycount == 1 && null != coordinate) {
                    Log.d(TAG, coordinate.toString());
                    // Barcode corners come in frame pixels. They get the same scale and offset as
                    // the bitmap so the outline lines up with the drawn image.
                    float scale = (ratio > 0 && ratio <= 1) ? ratio : 1;
                    float px11 = coordinate.getX1() * scale + dstX;
                    float px12 = coordinate.getX2() * scale + dstX;
                    float px13 = coordinate.getX3() * scale + dstX;
                    float px14 = coordinate.getX4() * scale + dstX;
                    float py11 = coordinate.getY1() * scale + dstY;
                    float py12 = coordinate.getY2() * scale + dstY;
                    float py13 = coordinate.getY3() * scale + dstY;
                    float py14 = coordinate.getY4() * scale + dstY;
                    Path codepath = new Path();
                    // (px14 + 7*px11)/8 is the point one eighth of the way from corner 1 toward
                    // corner 4, so each bracket arm covers an eighth of the adjoining edge; with
                    // px11 100 and px14 180 the arm ends at x 110.
                    codepath.moveTo((px14 + 7*px11)/8, (py14 + 7*py11)/8);
                    codepath.lineTo(px11, py11);
                    codepath.lineTo((px12 + 7*px11)/8, (py12 + 7*py11)/8);
                    codepath.moveTo((px11 + 7*px12)/8, (py11 + 7*py12)/8);
                    codepath.lineTo(px12, py12);
                    codepath.lineTo((px13 + 7*px12)/8, (py13 + 7*py12)/8);
                    codepath.moveTo((px12 + 7*px13)/8, (py12 + 7*py13)/8);
                    codepath.lineTo(px13, py13);
                    codepath.lineTo((px14 + 7*px13)/8, (py14 + 7*py13)/8);
                    codepath.moveTo((px13 + 7*px14)/8, (py13 + 7*py14)/8);
                    codepath.lineTo(px14, py14);
                    codepath.lineTo((px11 + 7*px14)/8, (py11 + 7*py14)/8);
                    canvas.drawPath(codepath, mPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null)
                //更新屏幕显示内容
                surfeceView.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * 保存图片
     *
     * @param bitmap  要保存的bitmap
     * @param file 文件名
     * @param quality 图片质量
     */
    public File saveFile(Bitmap bitmap,String file, int quality) throws IOException {
        FileOutputStream fos = this.openFileOutput(file, Context.MODE_PRIVATE);//得到一个FileOutputStream
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        bos.flush();
        bos.close();

        File myCaptureFile = new File(getFilesDir(), file);
        Log.e("myCaptureFile",myCaptureFile.getPath());
        if (null != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return myCaptureFile;
    }

    @Override
    public void OnPreViewCallBack(byte[] data, int w, int h, int frameDataType, CodeCoordinate coordinate) {
        int xycount = frameDataType;

        byte[] rawImage = yv12Tonv21(data, w, h);
        mBitmap = yuv2Bitmap(rawImage, w, h);

        if (mBitmap != null) {

            int dstX = 0;
            int dstY = 0;
            if(ratio > 0 && ratio <= 1.0f){
                // The offset is half the difference between the scaled frame and the view and is
                // passed negated. A 1280x800 frame at ratio 0.84375 in a 1080x1920 view gives dstX
                // 0 and dstY (675 - 1920) / 2 = -622, so the bitmap is drawn 622 pixels down,
                // vertically centred.
                dstX = (int)(( w*ratio - surfeceView.getWidth() ) / 2);
                dstY = (int)(( h*ratio - surfeceView.getHeight()) / 2);
            }else if(ratio > 0){
                dstX = (w - surfeceView.getWidth() ) / 2;
                dstY = (h -  surfeceView.getHeight()) / 2;
            }
            drawBitmap(mBitmap, -dstX, -dstY, coordinate, xycount);
            try {
                // Only frames arriving within 200 ms after onScanSucceed stored currentNo are
                // saved. Several such frames write the same file name, and the last one stays.
                long timeStamp = System.currentTimeMillis() - currentNoTimestamp;
                if (Soldier.instockPhoto > 0 && !currentNo.equals("") && timeStamp < 200) {
                    String fileNmae = currentNo + ".jpg";
                    //保存成图片
                    if (mBitmap != null) {
                        saveFile(mBitmap, fileNmae, 80);
                    }
                }
            }catch(IOException | IllegalArgumentException e){
                Log.e("myCaptureFile", e.getMessage());
            }finally {
                // saveFile has usually recycled the bitmap already; the isRecycled check covers
                // the frames that were not saved.
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            }
        }

    }

    private boolean mRegistered = false;
    private Bitmap mBitmap;

    private Paint mPaint = new Paint();
    public ScanTool mScanTool = null;
    private int mRotateDegrees = 0;

    /**
     * Set only by onScanSucceed, so manually typed numbers and handleDecode results get no photo
     * from the preview path.
     */
    private String currentNo = "";
    private long currentNoTimestamp = 0;
    @Override
    public void onScanSucceed(ScanResult scanResult) {

        if(scanResult != null){
            String resultA = scanResult.getResultA();
            String resultB = scanResult.getResultB();
            String result = String.format(resultA, resultB);

            if(result.length() < 30){
                beepManager.playBeepSoundAndVibrate();

                if(result.length() < 8){
                    return;
                }

                //保存当前扫描的单号
                currentNo = result;
                currentNoTimestamp = System.currentTimeMillis();

                addNoToList(result);
            }

        }
    }

    @Override
    public void onScanFailed() {

    }

    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }

    /**
     * With delivery_switch_record off (the default), the number is added using the company and
     * courier held in the form tags, and a missing company stops it with a toast. With the switch
     * on, the server guesses the company from the number: a match is spoken and continues through
     * getCourier2, a miss is added as company -1 with no courier, and a network error adds
     * nothing.
     */
    public void addNoToList(String result){

        if(sp.getString("delivery_switch_record", "off").equals("off")){
            try {
                String deliveryIdInput = "";
                if (mCompanyCode.getTag() != null) {
                    deliveryIdInput = mCompanyCode.getTag().toString();
                }
                String deliveryName = "";
                if(mCompanyCode.getText() != null){
                    deliveryName = mCompanyCode.getText().toString();
                }

                if (Soldier.isEmpty(deliveryIdInput)) {
                    Soldier.showToast(PdaRecordActivity.this, "请先选择快递公司");
                    return;
                }
                String courierIdInput = "";
                if (mCourier.getTag() != null) {
                    courierIdInput = mCourier.getTag().toString();
                }

                addNoToListDo(result, deliveryIdInput, deliveryName, courierIdInput);

            }catch (Exception e){
                Log.i("OkHttp", e.getMessage());
            }
        }else{
            //根据单号识别快递公司
            requestForm("http://api.courier.example/index.php?m=Soldier&c=clink&a=guessCp&detail=1&mailNo=" + result, null, new HttpCallBack() {
                @Override
                public void onSuccess(Response response) throws IOException {
                    String respondText = response.body().string();
                    Log.i("OkHttp", respondText);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            try {
                                JSONObject jsonObject = new JSONObject(respondText);
                                Log.i("OkHttp", jsonObject.toString());
                                boolean status = jsonObject.getBoolean("status");
                                if (status) {
                                    String deliveryId = jsonObject.getJSONObject("data").getString("taobao_code");
                                    String companyName = jsonObject.getJSONObject("data").getString("name");
                                    String voiceName = jsonObject.getJSONObject("data").getString("voice_name");

                                    playUrlSound(voiceName);
                                    getCourier2(deliveryId, companyName, result);
                                } else {
                                    Soldier.showToast(PdaRecordActivity.this, "未能识别快递公司，请手动修改");
                                    addNoToListDo(result, "-1", "其他", "");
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
                        public void run()
                        {

                        }
                    });
                }
            });
        }

    }

    /**
     * sn is taken before any check, so it is the list size plus one at call time. Duplicates are
     * rejected first, then the 100-item cap, and only then is the server's intercept check sent
     * with the number and company code.
     */
    public void addNoToListDo(final String no, String deliveryId, String deliveryName, String courierId){
        final int count = packageList.size();
        String sn = String.valueOf(count + 1);
        final String fSn = sn;

        final com.xys.libzxing.zxing.entity.Package aPackage = new com.xys.libzxing.zxing.entity.Package(no, deliveryId, deliveryName, courierId);
        if (packageList.contains(aPackage)) {
            Soldier.showToast(PdaRecordActivity.this, "该运单号已扫描");
            return;
        }

        // With 100 entries already listed the next number is refused; confirming the dialog starts
        // input() to upload the current batch.
        if(count >= 100){
            new SweetAlertDialog(PdaRecordActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("提醒")
                    .setContentText("连续扫描个数不要超过100个，请上传您已经扫描的运单")
                    .setConfirmText("确定")
                    .showCancelButton(false)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {
                            sweetAlertDialog.dismissWithAnimation();
                            input();
                        }
                    })
                    .show();

            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("recipientNo", no);
        map.put("companyCode", deliveryId);
        requestForm("https://api.station.example/index.php/api_v1/api.app.station_p2/interceptCheck?token=" + intentUserToken, map, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                String respondText = response.body().string();
                Log.i("OkHttp", respondText);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        try {
                            JSONObject jsonObject = new JSONObject(respondText);
                            Log.i("OkHttp", jsonObject.toString());
                            boolean status = jsonObject.getBoolean("status");
                            // Accepted numbers are prepended, and the label shows the count taken
                            // before the request: a list of 4 becomes the label followed by （5）.
                            if (status) {
                                packageList.add(0, aPackage);
                                PackageAdapter packageAdapter = new PackageAdapter(PdaRecordActivity.this, R.layout.package_item, packageList, PdaRecordActivity.this);
                                lPackageList.setAdapter(packageAdapter);
                                btnInput.setText(inputText + "（" + fSn + "）");
                            } else {
                                String msg = jsonObject.getString("msg");
                                int code = jsonObject.getInt("code");
                                // Code -101 marks a warning the user may override; confirming adds
                                // the package exactly as the accepted branch does, and any other
                                // failure code only shows the server's msg.
                                if (code == -101) {
                                    String msgTrue = jsonObject.getString("msg") + ",是否继续入库?";
                                    new SweetAlertDialog(PdaRecordActivity.this,SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("提醒")
                                            .setContentText(msgTrue)
                                            .setConfirmText("确定")
                                            .setCancelText("取消")
                                            .showCancelButton(true)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                                            {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog)
                                                {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                    packageList.add(0, aPackage);
                                                    PackageAdapter packageAdapter = new PackageAdapter(PdaRecordActivity.this, R.layout.package_item, packageList, PdaRecordActivity.this);
                                                    lPackageList.setAdapter(packageAdapter);
                                                    btnInput.setText(inputText + "（" + fSn + "）");

                                                }
                                            }).show();
                                } else {
                                    Soldier.showToast(PdaRecordActivity.this, msg);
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
                    public void run()
                    {

                    }
                });
            }
        });
    }

    /**
     * A null or empty company clears the courier field and tag without a request. Otherwise the
     * server's default courier for that company is fetched and shown on the main thread.
     */
    public  void getCourier(String deliveryId){
        if(deliveryId == null || deliveryId.isEmpty()){
            mCourier.setText("");
            mCourier.setTag("");
            return;
        }

        String startUrl = "https://api.station.example/index.php/api_v1/api.app.station_v1/getDefaultCourier?token=" + intentUserToken;
        Map<String,String> params = new HashMap<>();
        params.put("deliveryId", deliveryId);

        HttpCallBack httpCallnd = new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String respondText = response.body().string();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        Log.d("OkHttp",respondText);

                        try{
                            JSONObject jsonObject = new JSONObject(respondText);
                            // code is read with getBoolean, which accepts only a JSON boolean or
                            // the strings true and false; anything else throws and is only logged.
                            boolean status = jsonObject.getBoolean("code");
                            if(status){
                                // When data is a string, only an empty value clears the courier
                                // and a non-empty string leaves the field unchanged. When data is
                                // an object, its name fills the text and its id the tag.
                                String type = Soldier.getType(jsonObject.get("data"));
                                if(type.equals("String")){
                                    if(Soldier.isEmpty(jsonObject.getString("data"))){
                                        mCourier.setText("");
                                        mCourier.setTag("");

                                    }
                                }else if(type.equals("JSONObject")){
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    mCourier.setText(data.getString("name"));
                                    mCourier.setTag(data.getString("id"));
                                }

                            }else{
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(PdaRecordActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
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
                    public void run()
                    {

                    }
                });

            }
        };

        requestPost(startUrl, params, httpCallnd);
    }

    /**
     * Same lookup as getCourier, but it then finishes adding the scanned number under the guessed
     * company. The courier id is taken from a data object, or left empty when data is a string. A
     * false code shows msg and nothing is added.
     */
    public  void getCourier2(String deliveryId, final String companyName, final String no){
        if(deliveryId == ""){
            mCourier.setText("");
            mCourier.setTag("");
            return;
        }

        String startUrl = "https://api.station.example/index.php/api_v1/api.app.station_v1/getDefaultCourier?token=" + intentUserToken;
        Map<String,String> params = new HashMap<>();
        params.put("deliveryId", deliveryId);
        final String deliveryId2 = deliveryId;

        HttpCallBack httpCallnd = new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String respondText = response.body().string();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        Log.d("OkHttp",respondText);

                        try{
                            JSONObject jsonObject = new JSONObject(respondText);
                            boolean status = jsonObject.getBoolean("code");
                            if(status){
                                String type = Soldier.getType(jsonObject.get("data"));
                                if(type.equals("String")){
                                    if(Soldier.isEmpty(jsonObject.getString("data"))){
                                        mCourier.setText("");
                                        mCourier.setTag("");
                                    }
                                    addNoToListDo(no, deliveryId2, companyName, "");
                                }else if(type.equals("JSONObject")){
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    mCourier.setText(data.getString("name"));
                                    mCourier.setTag(data.getString("id"));

                                    String courierIdInput = "";
                                    if (mCourier.getTag() != null) {
                                        courierIdInput = mCourier.getTag().toString();
                                    }
                                    addNoToListDo(no, deliveryId2, companyName, courierIdInput);
                                }

                            }else{
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(PdaRecordActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        }catch (Exception e){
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
                    public void run()
                    {


                    }
                });

            }
        };

        requestPost(startUrl, params, httpCallnd);
    }

    /**
     * Same request and failure handling as requestForm, but when client has been set to null by
     * onDestroy the activity finishes instead of sending.
     */
    public  void requestPost(String url, Map<String, String> params, final HttpCallBack callBack){
        FormBody.Builder builder = new FormBody.Builder();
        if(params != null){
            for (String key: params.keySet()
                    ) {
                String keyStr = key.toString();
                String value = params.get(keyStr);
                builder.add(keyStr, value);
            }
        }
        FormBody formBody = builder.build();

        Request request = new Request.Builder().url(url).post(formBody).build();
        if(client != null){
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null &&
                            activeNetwork.isAvailable();
                    //没连接上网
                    if(!isConnected){
                        uiHandler.post(new Runnable(){
                            @Override
                            public void run()
                            {
                                Toast.makeText(PdaRecordActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });

                    }else{
                        //连上网，可能是连不上互联网
                        if(e instanceof ConnectException){
                            uiHandler.post(new Runnable(){
                                @Override
                                public void run()
                                {
                                    Toast.makeText(PdaRecordActivity.this, "连接异常，请检查网络",Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        if(e instanceof SocketTimeoutException){
                            uiHandler.post(new Runnable(){
                                @Override
                                public void run()
                                {
                                    Toast.makeText(PdaRecordActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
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
        }else{
            finish();
        }
    }

    /**
     * The back arrow finishes, the submit button uploads, and the edit icon opens a manual-entry
     * dialog for one number.
     */
    @Override
    public void onClick(View view){
        Log.i("zww","id=" + view.getId());
        if(view.getId() == R.id.capture_back) {
            finish();
        }else if(view.getId() == R.id.input) {
            input();
        }else if(view.getId() == R.id.no_edit) {
            if (mNeedFlashLightOpen){
                mNeedInputOpen = false;
            }
            Log.i("zww","结束");
            // The dialog stays open on invalid input by reflecting into the mShowing field of
            // CommomDialog's direct superclass: with it false, dismiss() leaves the dialog
            // showing. If the field cannot be found, the exception is printed and the dialog
            // closes as usual.
            new CommomDialog(this, R.style.dialog, "快递单号", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String inputno) {
                    if (confirm) {
                        if(inputno != "" && inputno != null && !inputno.isEmpty()){
                            // Lengths 1 to 7 are rejected as incomplete. Unlike onScanSucceed
                            // there is no upper limit on typed numbers.
                            if((inputno.length() > 0) && (inputno.length() < 8)){
                                Toast.makeText(PdaRecordActivity.this, "请输入完整运单号",Toast.LENGTH_SHORT).show();
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    // 将mShowing设为false，使dismiss()不关闭对话框
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                //添加该单号
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                addNoToList(inputno);
                            }

                        }else{
                            Toast.makeText(PdaRecordActivity.this, "运单号不能为空",Toast.LENGTH_SHORT).show();
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // 将mShowing设为false，使dismiss()不关闭对话框
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Closes the dialog only when mShowing was left true, which here means a
                        // number of 8 or more characters was accepted.
                        dialog.dismiss();
                    }else {
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将mShowing设为true，使dismiss()能关闭对话框
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mNeedInputOpen = true;
                }
            }).setTitle("手动输入").show();
        }

    }


    /**
     * Acts on ACTION_UP. The company field opens the company picker with request code 1; the
     * courier field opens the courier picker with code 2, but only when a company and a current
     * courier id are both set. It returns false so the EditText still handles the touch itself.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_UP){
            if(view.getId() == R.id.company_code){
                Intent intent = new Intent(PdaRecordActivity.this, CompanySelectActivity.class);
                intent.putExtra("from", "record");
                PdaRecordActivity.this.startActivityForResult(intent, 1);

            }else if(view.getId() == R.id.courier){
                Intent intent = new Intent(PdaRecordActivity.this, CourierActivity.class);

                if(mCompanyCode.getTag() != null && !Soldier.isEmpty(mCompanyCode.getText().toString())){

                }else{
                    Toast.makeText(PdaRecordActivity.this, "请先选择快递公司", Toast.LENGTH_LONG).show();
                    return false;
                }

                if(mCourier.getTag() != null && !Soldier.isEmpty(mCourier.getTag().toString().trim())){

                }else{
                    Toast.makeText(PdaRecordActivity.this, "无快递员可选", Toast.LENGTH_LONG).show();
                    return false;
                }

                String deliveryId = mCompanyCode.getTag().toString().trim();
                String courierId = mCourier.getTag().toString().trim();

                intent.putExtra("deliveryIdInput", deliveryId);
                intent.putExtra("courierIdInput", courierId);

                PdaRecordActivity.this.startActivityForResult(intent, 2);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only positive result codes are accepted. The platform's RESULT_OK is -1 and
        // RESULT_CANCELED is 0, so the pickers have to return a custom code of 1 or more, and data
        // must then be non-null.
        if(resultCode > 0){
            switch(requestCode){
                // A new company resets the courier through getCourier, and the choice is saved so
                // getConfig restores it on the next launch.
                case 1:
                    String deliveryId = data.getStringExtra("companyCode");
                    String deliveryName = data.getStringExtra("companyName");

                    mCompanyCode.setText(deliveryName);
                    mCompanyCode.setTag(deliveryId);

                    getCourier(deliveryId);
                    spEditor.putString("cp_code_select", deliveryId);
                    spEditor.putString("cp_name_select", deliveryName);
                    spEditor.apply();

                    break;
                case 2:
                    String courierId = data.getStringExtra("courierId");
                    String courierName = data.getStringExtra("courierName");

                    // An empty courier id from the picker clears both the text and the tag, so
                    // onTouch will refuse to open the courier picker until one is set again.
                    if(!Soldier.isEmpty(courierId)){
                        mCourier.setText(courierName);
                        mCourier.setTag(courierId);
                    }else{
                        mCourier.setText("");
                        mCourier.setTag("");
                    }

                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mScanTool != null && !mScanTool.IsConnect()) {
            mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT);
        }
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        if (mScanTool != null && mScanTool.IsConnect()) {
            mScanTool.Disconnect();
        }
        inactivityTimer.onPause();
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

        //保存已经扫描到列表的单号
        String orders = "";
        int packageCount = packageList.size();
        if(packageCount > 0){
            try{
                JSONArray dataList = new JSONArray();
                for(int i = 0; i < packageCount; i ++){
                    JSONObject jsonObject = new JSONObject();
                    String no = packageList.get(i).getNo();
                    String companyCode = packageList.get(i).getCompanyCode();
                    String companyName = packageList.get(i).getCompanyName();
                    String courierId = packageList.get(i).getCourierId();
                    jsonObject.put("no", no);
                    jsonObject.put("companyCode", companyCode);
                    jsonObject.put("companyName", companyName);
                    jsonObject.put("courierId", courierId);

                    // Positions match the list order, so the newest entry at index 0 is restored
                    // first and stays on top.
                    dataList.put(i, jsonObject);
                }
                orders = dataList.toString();
            }catch (JSONException e){

            }
        }
        spEditor.putString("record_orders", orders);
        spEditor.apply();

        if (mScanTool != null && mScanTool.IsConnect()) {
            mScanTool.Disconnect();
        }
        unregisterReceiver(scanResultReceiver);
        mRegistered = false;

        finish();

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        SDK.requestAllFeature();
        // Result code 101 is handed to the launching screen before finishing.
        setResult(101);
        finish();
    }

    /**
     * Marks activity for the inactivity timer and beeps, then ignores texts under 8 characters;
     * there is no upper length limit here and currentNo is not set.
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String textStr = rawResult.getText();
        if(textStr.length() < 8){
            return;
        }

        addNoToList(textStr);

    }
    /**
     * Both the OK button and cancelling the dialog finish the activity.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PdaRecordActivity.this.finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PdaRecordActivity.this.finish();
            }
        });
        builder.show();
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    public RecycledImageView getImageViewCapture() {
        return imageViewCapture;
    }

    /**
     * Maps the crop view from window pixels to camera pixels, with the resolution's x and y
     * swapped for a portrait frame. For a 1920x1080 camera, a 720x1280 container and a 500x500
     * crop at (110, 300), x is 110*1080/720 = 165, y is 300*1920/1280 = 450, and the size becomes
     * 750x750, giving Rect(165, 450, 915, 1200).
     */
    private void initCrop() {
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;
        Log.i("zww", "camera的信息:" + cameraWidth + "-" + cameraHeight);
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        Log.i("zww", "扫描框的位置:" + location[0] + "-" + location[1]);

        int cropLeft = location[0];
        // getLocationInWindow measures from the window top, so the status bar and title heights
        // are subtracted to get a position inside the container.
        int cropTop = location[1] - getStatusBarHeight() - getTitleHeight();
        Log.i("zww", "状态栏高度:" + getStatusBarHeight());


        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();
        Log.i("zww", "扫描框的宽高:" + cropWidth + "-" + cropHeight);

        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();
        Log.i("zww", "布局容器的宽高:" + containerWidth + "-" + containerHeight);

        int x = cropLeft * cameraWidth / containerWidth;
        int y = cropTop * cameraHeight / containerHeight;

        int width = cropWidth * cameraWidth / containerWidth;
        int height = cropHeight * cameraHeight / containerHeight;

        mCropRect = new Rect(x, y, width + x, height + y);

        Log.i("zww", mCropRect.toString());

    }

    /**
     * 获取状态栏的高度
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
        }
        return 0;
    }

    /**
     * 获取titleBar的高度
     */
    public int getTitleHeight() {
        try {
            return getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
