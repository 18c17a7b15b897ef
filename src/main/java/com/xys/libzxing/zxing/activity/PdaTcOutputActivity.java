/*
 * Runs a handheld-scanner screen that collects scanned waybill numbers into a list, attaches
 * recipient phone numbers found by OCR, by server lookup or typed in, and posts the whole list
 * with the chosen next town and next station as JSON to a server. Barcodes arrive through the scan
 * broadcast (onScanSucceed), while ScanTool preview frames come to OnPreViewCallBack, which draws
 * them on the SurfaceView and hands them to the OCR controller. addNoToList settles the courier
 * company, from the saved choice or a lookup request, before addNoToListDo inserts the package.
 * OCR phone hits go through searchMobile and getRecMobile and are written into the entry for
 * currentNo, the last scanned number. Choices are kept in the "soldier" SharedPreferences and
 * restored in initView and onResume.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
import com.ant.phone.xmedia.algorithm.OCR;
import com.zenvitor.ScanResult;
import com.zenvitor.Soldier;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.newland.pdalibrary.CodeCoordinate;
import com.newland.pdalibrary.IntentDef;
import com.newland.pdalibrary.ScanTool;
import com.vellaVo.OCRController;
import com.vellaVo.tool.DeviceType;
import com.vellaVo.tool.model.NV21Frame;
import com.xys.libzxing.zxing.adapter.PackageAdapter;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultReceiver;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.dialog.Multi3InputDialog;
import com.xys.libzxing.zxing.dialog.MultiInputDialog;
import com.xys.libzxing.zxing.dialog.SelectMobile;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.utils.BeepManager;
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
import java.util.Iterator;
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
import org.json.JSONObject;

//PDA扫描出货
public final class PdaTcOutputActivity extends Activity implements View.OnClickListener, View.OnTouchListener, PackageAdapter.ActCallback , ScanResultCallback, IntentDef.OnImageListener, OCRController.OcrHandler{

    /**
     * Receives every converted preview frame from OnPreViewCallBack and reports back through
     * handleOcrResult; selectMobiles also reads its last result image to show next to the phone
     * choices.
     */
    private OCRController ocrController;
    /**
     * Exposes the OCR preview image view found in onCreate; it returns null until onCreate has
     * run.
     */
    public ImageView getOcrPreviewe() {

        return ocrPreview;
    }
    private ImageView ocrPreview = null;
    private static final String TAG = PdaTcOutputActivity.class.getSimpleName();

    //配置
    private SharedPreferences sp; //xml配置
    private SharedPreferences.Editor spEditor;
    private android.os.Handler mHandler ;

    private static final int MSG_GET_SENSOR_INFO = 0x01;

    private static final int ECHO_OK = 0;
    /**
     * Frame size passed to mScanTool.Connect in both onCreate and onResume, so a reconnect asks
     * for the same resolution as the first connect.
     */
    private static final int DE3_WIDTH = 1280;
    private static final int DE3_HEIGHT = 800;

    private SurfaceView surfeceView = null;
    private LinearLayout lineAllocate; //配货部分容器
    private LinearLayout listTitle; //列表标题
    private EditText mCompanyCode = null; //出货快递公司
    private EditText mNextTown = null; //下一镇
    private EditText mNextStation = null; //下一站
    private ListView lPackageList;
    private Button btnInput;
    private Button btnEdit;
    private ImageView imageViewBack;
    private OkHttpClient client; //网络请求

    /**
     * Package list shown in lPackageList, newest first because addNoToListDo inserts at index 0.
     * Every change rebuilds the adapter rather than notifying it. input() sends it as the "info"
     * field and clears it after a successful upload.
     */
    List<com.xys.libzxing.zxing.entity.Package> packageList = new ArrayList<com.xys.libzxing.zxing.entity.Package>(); //包裹列表
    /**
     * Built with no Looper argument while the activity object is constructed on the main thread,
     * so its posts run on the UI thread; the OkHttp callbacks run on worker threads and post their
     * toasts and view changes through it.
     */
    private Handler uiHandler = new Handler();

    /**
     * Token from the launching intent, appended as a query parameter to every station-service
     * request.
     */
    private String intentUserToken;

    /**
     * Tracks whether scanResultReceiver is registered, so onPause, onResume and onDestroy register
     * or unregister it only once; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean mRegistered = false;
    private BeepManager beepManager; //扫码声音震动
    private MobileBeepManager mobileBeepManager; //识别到手机号时震动
    private ScanResultReceiver scanResultReceiver;

    /**
     * Scanner handle created and connected in onCreate, disconnected in onPause and reconnected in
     * onResume; onPause uses it without a null check, so it has to be set before the first pause.
     */
    public ScanTool mScanTool = null;
    /**
     * Read by yuv2Bitmap, which swaps the width and height ratios at 90 or 270, and by drawBitmap,
     * which rotates the canvas around the view centre when the value is not 0.
     */
    private int mRotateDegrees = 0;
    /**
     * Single Paint shared by every drawBitmap call; drawBitmap switches it to a 4px white stroke
     * for the corner marks and then to green for the code outline, so the colour left over from
     * one frame is in place when the next frame starts.
     */
    private Paint mPaint = new Paint();
    /**
     * Holds the current phone-choice popup, so selectMobiles and handleOcrResult can dismiss it
     * before a new one is shown.
     */
    private BasePopupView basePopupView; //弹窗
    /**
     * currentNo is set by each accepted scan and is the entry that inputManual, selectMobileDo and
     * the OCR lookups write a phone number into; "" means nothing has been scanned yet.
     */
    private String currentNo = ""; //当前运单号
    /**
     * A phone lookup through getRecMobile only starts when an OCR result arrives less than
     * diffMills after the scan: with a scan at 10,000 ms, a result at 10,500 (difference 500)
     * triggers it, and one at 10,900 (difference 900) is ignored.
     */
    private long currentNoTimestamp = 0; //当前运单号时间戳,用来判断时间差
    private long diffMills = 800; //时间差ms数

    /**
     * Scale factor written by yuv2Bitmap on each frame thread and read by OnPreViewCallBack and
     * drawBitmap to centre the bitmap and scale the code corners; values outside (0, 1] mean the
     * frame was drawn unscaled.
     */
    private float ratio = 1; //ocr 预览缩放率

    @Override
    public void onCreate(Bundle bundle) {
        // The window feature is requested and FLAG_KEEP_SCREEN_ON added before setContentView, and
        // every view is looked up before initView, because initView and getConfig write into
        // mCompanyCode, mNextTown and mNextStation.
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //注解：该代码必须置于setContentView之前，否则无法起作用.
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tc_output_pda);

        surfeceView = (SurfaceView) findViewById(R.id.capture_preview);
        ocrPreview = (ImageView) findViewById(R.id.ocr_preview);

        lineAllocate = (LinearLayout) findViewById(R.id.line_allocate);
        listTitle = (LinearLayout) findViewById(R.id.list_title);
        mCompanyCode = (EditText) findViewById(R.id.company_code);
        mNextTown = (EditText) findViewById(R.id.next_town);
        mNextStation = (EditText) findViewById(R.id.next_station);
        lPackageList = (ListView) findViewById(R.id.package_list);
        btnInput = (Button) findViewById(R.id.input);
        btnEdit = (Button) findViewById(R.id.edit);

        //网络请求设置超时时间
        client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS) //连接超时
                .readTimeout(60000, TimeUnit.MILLISECONDS) //等待响应超时
                .build();

        // beepManager sounds for each accepted barcode, mobileBeepManager for each OCR frame that
        // yields phone numbers; both are closed in onDestroy.
        beepManager = new BeepManager(this);//声音震动
        mobileBeepManager = new MobileBeepManager(this);//声音震动


        mCompanyCode.setOnTouchListener(this);
        mNextTown.setOnTouchListener(this);
        mNextStation.setOnTouchListener(this);
        imageViewBack = (ImageView)findViewById(R.id.capture_back);
        imageViewBack.setOnClickListener(this);
        btnInput.setOnClickListener(this);
        btnEdit.setOnClickListener(this);

        // Soldier.beepManager is static and shared, so it is created only when absent and closed
        // again in onDestroy.
        if(Soldier.beepManager == null){
            Soldier.beepManager = new BeepManager(this); //返回上层时会销毁.
        }
        // soundManage has to exist before the first playUrlSound response arrives, because that
        // response plays through it.
        soundManage = new SoundManage();
        this.initView();


        //激光扫描头
        mScanTool = new ScanTool(this);
        mScanTool.SetOnImageListener(this);
        mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT);

        //扫描广播
        this.scanResultReceiver = new ScanResultReceiver();
        registerBroadcast();

        ocrController = new OCRController(this,DeviceType.PDA);

        // XPopup settings are global: popups open with no animation and a fully transparent shadow
        // behind them.
        XPopup.setAnimationDuration(0);
        XPopup.setShadowBgColor(Color.argb(0,0,0,0));

    }

    private void registerBroadcast() {
        // Listens for the scanner's result broadcast; the receiver passes decoded results back
        // through setCallback to onScanSucceed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("nlscan.action.SCANNER_RESULT"); //广播接收条码
        registerReceiver(scanResultReceiver, filter);
        scanResultReceiver.setCallback(this);
        this.mRegistered = true;
    }


    /*
     * 网络请求
     * */
    public void requestForm(String url, Map<String, String> params, final HttpCallBack callBack){

        // Each map entry becomes a form field; with null params the POST carries an empty form
        // body, which is how every caller in this class uses it, since their parameters ride in
        // the URL.
        FormBody.Builder builder = new FormBody.Builder();
        if(params != null){
            Iterator iterator = params.keySet().iterator();
            String key = "";
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                builder.add(key, params.get(key));
            }
        }

        //创建一个请求对象
        RequestBody requestBody = builder.build();
        // enqueue runs asynchronously, so both callbacks below and callBack's methods run on an
        // OkHttp worker thread, and any UI work in them must go through uiHandler.
        final Request request = new Request.Builder().url(url).post(requestBody).build();

        //发送请求获取响应
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //判断网络是否正常
                ConnectivityManager mConnectivityManager = (ConnectivityManager) PdaTcOutputActivity.this.getSystemService(CONNECTIVITY_SERVICE);
                // With a usable network, only ConnectException and SocketTimeoutException get a
                // toast and other IOExceptions stay silent; with no active network a generic
                // network toast is shown. callBack.onError runs in every case after that.
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    if(e instanceof ConnectException){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PdaTcOutputActivity.this,"连接异常，请检查网络",Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    if(e instanceof SocketTimeoutException){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PdaTcOutputActivity.this,"服务器响应异常，请检查网络",Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PdaTcOutputActivity.this,"网络异常，请检查网络",Toast.LENGTH_LONG).show();
                        }
                    });

                }
                callBack.onError(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP response, including error status codes, goes to onSuccess; the callback
                // reads the body and checks the JSON itself.
                callBack.onSuccess(response);
            }
        });
    }

    //请求json
    public void requestJson(String url, String json, final HttpCallBack callBack){
        //创建一个请求对象
        RequestBody requestBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final Request request = new Request.Builder().url(url).post(requestBody).build();

        //发送请求获取响应
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //判断网络是否正常
                ConnectivityManager mConnectivityManager = (ConnectivityManager) PdaTcOutputActivity.this.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    if(e instanceof ConnectException){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PdaTcOutputActivity.this,"连接异常，请检查网络",Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    if(e instanceof SocketTimeoutException){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PdaTcOutputActivity.this,"服务器响应异常，请检查网络",Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PdaTcOutputActivity.this,"网络异常，请检查网络",Toast.LENGTH_LONG).show();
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

    //初始化页面
    private void initView(){

        // sp has to be assigned before getConfig runs, since getConfig reads the courier settings
        // from it; the token is also copied to the static Soldier.userToken for code outside this
        // class.
        sp = getSharedPreferences("soldier", MODE_PRIVATE);
        spEditor = sp.edit();
        intentUserToken = getIntent().getStringExtra("userToken");
        Soldier.userToken = intentUserToken;
        //获取本地缓存配置
        this.getConfig();
        //设置下一站点信息
        String townUserId = (String) sp.getString("tc_town_user_id","");
        String townShopName = sp.getString("tc_town_shop_name","");
        String townCode = sp.getString("tc_town_code","");
        mNextTown.setText(townShopName);
        mNextTown.setTag(R.id.tag_town_user_id,townUserId);
        mNextTown.setTag(R.id.tag_town_code, townCode);

        String stationUserId = (String) sp.getString("tc_station_user_id","");
        String stationShopName = sp.getString("tc_station_shop_name","");
        // A station is only meaningful under a town, and onTouch refuses to open the station
        // picker without a town code, so a saved station is dropped when no town code is stored.
        if(townCode == null || townCode.equals("")){ //镇不存在则清空综合站
            stationUserId = "";
            stationShopName = "";
        }
        mNextStation.setText(stationShopName);
        mNextStation.setTag(stationUserId);
    }

    //设置显示综合站,根据按钮渲染
    public void setNextStation(int isShow){
        // INVISIBLE puts the list title below line_delivery and gives the package list 44% of the
        // height; any other visibility, VISIBLE or GONE, puts it below line_allocate at 33%.
        int baseRightLine;
        float percent ;
        if(isShow == View.INVISIBLE){
            baseRightLine = R.id.line_delivery;
            percent = 0.44f;
        }else{
            baseRightLine = R.id.line_allocate;
            percent = 0.33f;
        }

        lineAllocate.setVisibility(isShow);
        PercentRelativeLayout.LayoutParams params =  (PercentRelativeLayout.LayoutParams)listTitle.getLayoutParams(); //相对布局布局参数
        params.addRule(RelativeLayout.BELOW, baseRightLine);
        listTitle.setLayoutParams(params);

        PercentRelativeLayout.LayoutParams params2 =  (PercentRelativeLayout.LayoutParams)lPackageList.getLayoutParams(); //相对布局布局参数
        // The percent info is changed in place, and setLayoutParams is called again so the layout
        // runs once more with the new height.
        PercentLayoutHelper.PercentLayoutInfo info = params2.getPercentLayoutInfo();
        info.heightPercent = percent;

        lPackageList.setLayoutParams(params2);

    }

    //声音合成播放网络地址
    public void playUrlSound(String content){
        // If encoding fails the raw text is used; UTF-8 is always supported on Java, so in
        // practice the encoded form is sent.
        String text = content;
        try {
            text = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        String url = "http://api.station-service.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + text;
        requestForm(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(final Response response) throws IOException {
                // The body is read here on the worker thread, because reading it is network I/O,
                // and only the resulting string goes to the UI thread; the reply must carry
                // data.url, which is then played.
                final String json = response.body().string();
                Log.i("OkHttp", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            Log.i("OkHttp", jsonObject.getJSONObject("data").getString("url"));
                            soundManage.playUrl(jsonObject.getJSONObject("data").getString("url"));
                        } catch (Exception e) {
                            // A reply without data.url, or one that is not JSON, only leaves a log
                            // line and no sound plays.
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

    //隐藏键盘
    private void hintKeyboard() {
        // Hides the soft keyboard only when the input method is active and some view has focus
        // with a window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * The loading dialog is shown first and every exit path cancels it: the empty-list return,
     * onSuccess and onError.
     */
    public void input() {

        //加载条
        LoadingDailog.Builder loadBuilder=new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false);
        final LoadingDailog dialog=loadBuilder.create();
        dialog.show();

        //判断是否存在运单
        if(packageList.size() == 0){
            Toast.makeText(PdaTcOutputActivity.this,"请先扫运单号",Toast.LENGTH_LONG).show();
            dialog.cancel();
            return;
        }

        // Each next-stop value stays "" unless its view has both a tag and visible text, so a name
        // without an id, or an id without a name, sends neither.
        String nextTownId = "";
        String nextTownName = "";
        String nextStationId = "";
        String nextStationName = "";

        //镇中心站
        if(mNextTown.getTag(R.id.tag_town_user_id) != null && !mNextTown.getText().toString().equals("")){
            nextTownId = mNextTown.getTag(R.id.tag_town_user_id).toString();
            nextTownName = mNextTown.getText().toString();
        }

        //综合站
        if(mNextStation.getTag() != null && !mNextStation.getText().toString().equals("")){
            nextStationId = mNextStation.getTag().toString();
            nextStationName = mNextStation.getText().toString();
        }

        Gson JSON = new Gson();
        Map<String,Object> map = new HashMap<String,Object>();//对象字段集合
        map.put("info", packageList);  //包裹列表
        // The town's values go into nextStationId and nextStationName, and the station's into
        // nextSubStationId and nextSubStationName.
        map.put("nextStationId", nextTownId);
        map.put("nextStationName", nextTownName);
        map.put("nextSubStationId", nextStationId);
        map.put("nextSubStationName", nextStationName);
        map.put("from","pda");
        String json  = JSON.toJson(map);
        // The token travels in the query string while the list and next stops go in the JSON body.
        String requestUrl = "https://api.station-service.example/index.php/api_v1/api.app.station_p2/allocateTc?token="+intentUserToken;
        Log.i("OkHttp","出库url：");
        Log.i("OkHttp",json);

        requestJson(requestUrl, json, new HttpCallBack() {
            @Override
            public void onSuccess(final Response response) throws IOException {
                dialog.cancel();
                final String json = response.body().string();
                Log.i("OkHttp", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jsonobject = new JSONObject(json);
                            // getString("data") throws when the reply has no data key, which jumps
                            // to the catch, so such a reply leaves the list untouched and shows no
                            // message.
                            jsonobject.getString("data");
                            // Only a true status clears the list and resets the button label; the
                            // server's msg is shown and spoken whether the status was true or
                            // false.
                            if(jsonobject.getBoolean("status")){ //请求结果成功
                                //出货出完，清空运单
                                packageList.clear();
                                PackageAdapter adapter = new PackageAdapter(PdaTcOutputActivity.this, R.layout.pda_tc_package_item, packageList,PdaTcOutputActivity.this);
                                lPackageList.setAdapter(adapter);
                                btnInput.setText("完成统计");
                            }
                            String msg = jsonobject.getString("msg");
                            Toast.makeText(PdaTcOutputActivity.this,msg,Toast.LENGTH_LONG).show();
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

    //删除列表回调
    @Override
    public void click(View v, int position) {
        // Removes the entry at the adapter position, rebuilds the adapter and rewrites the count;
        // with 3 entries left the button reads "完成统计（3）", and with none it has no count.
        packageList.remove(position);
        PackageAdapter adapter = new PackageAdapter(this, R.layout.pda_tc_package_item, packageList,PdaTcOutputActivity.this);
        lPackageList.setAdapter(adapter);
        int size = packageList.size();
        if(size > 0){
            btnInput.setText("完成统计（"+String.valueOf(size)+"）");
        }else{
            btnInput.setText("完成统计");
        }
    }

    @Override
    public void clickEdit(View v, final int position) {
        // The entry's number, phone and price are captured here, so the dialog edits exactly the
        // entry that was tapped even if the list changes while it is open.
        com.xys.libzxing.zxing.entity.Package package1 = packageList.get(position);
        final String no = package1.getNo();
        final String recMobile = package1.getRecMobile();
        final String takePrice = package1.getTakePrice();
        MultiInputDialog multiInputDialog = new MultiInputDialog(PdaTcOutputActivity.this, R.style.dialog, "手机号", "带货价格", new MultiInputDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confrim, String content, String date) {
                if (confrim) {
                    if (content == null || content.equals("")) {
                        Toast.makeText(PdaTcOutputActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                        try {
                            // getDeclaredField looks only at the dialog's direct superclass, so
                            // mShowing is found only when the dialog class directly extends
                            // Dialog; otherwise NoSuchFieldException is printed and dismiss runs
                            // as usual.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                    "mShowing");
                            field.setAccessible(true);
                            //将mShowing变量设为false，表示对话框已关闭
                            field.set(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else {
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Writes the typed phone and the second field, which this dialog hands
                        // over as date and which holds the price, into every list entry whose
                        // number matches.
                        updateMobileInList(no,content,date);
                    }

                    dialog.dismiss();

                }else {
                    try {
                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                "mShowing");
                        field.setAccessible(true);
                        //将mShowing变量设为true，使dismiss能关闭对话框
                        field.set(dialog, true);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).setTitle("修改手机号").setContent(recMobile, takePrice);

        multiInputDialog.show();



    }

    //点击事件
    @Override
    public void onClick(View v) {

        // Dispatches by view id: back closes the screen, input uploads the list, and edit opens a
        // three-field dialog to add a waybill by hand.
        Log.i("zww","id="+v.getId());
        if(v.getId() == R.id.capture_back){
            finish();
        }else if(v.getId() == R.id.input){

                input();

        }else if(v.getId() == R.id.edit){ //手动编辑
            Log.i("zww","结束");
            Multi3InputDialog multiInputDialog = null;
            String[] labels = {"快递单号", "手机号", "价格"};
            try{
               multiInputDialog = new Multi3InputDialog(PdaTcOutputActivity.this, R.style.dialog, labels,new Multi3InputDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confrim, String[] contents) {
                        if (confrim) {
                            String no = contents[0];
                            String mobile = contents[1];
                            String price = contents[2];
                            // An empty waybill number keeps the dialog open with a toast; any
                            // other value is added through addNoToList, which sets neither
                            // currentNo nor the scan timestamp.
                            if (no == "" || no == null || no.isEmpty()) {
                                Toast.makeText(PdaTcOutputActivity.this, "运单号不能为空", Toast.LENGTH_SHORT).show();
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                            "mShowing");
                                    field.setAccessible(true);
                                    //将mShowing变量设为false，表示对话框已关闭
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else {
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Manual entries go through the same courier resolution as scanned
                                // ones, so in manual mode they also need a selected courier
                                // company.
                                addNoToList(no,mobile,price);
                            }

                            dialog.dismiss();

                        }else {
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                //将mShowing变量设为true，使dismiss能关闭对话框
                                field.set(dialog, true);
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).setTitle("手动输入");
                multiInputDialog.show();

                // Field 0 takes up to 30 letters, digits or the characters * _ -; field 1 up to 11
                // digits; field 2 up to 10 characters made of digits and a dot. These limits are
                // set after show().
                multiInputDialog.setEditTextAttribute(0, 0,
                        new InputFilter[]{ new InputFilter.LengthFilter(30)}, //限制长度
                        DigitsKeyListener.getInstance("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM*_-") //限制字符/数字
                        )
                        .setEditTextAttribute(1, InputType.TYPE_CLASS_NUMBER,
                                new InputFilter[]{ new InputFilter.LengthFilter(11)}, //限制长度
                                DigitsKeyListener.getInstance("0123456789")
                                )
                        .setEditTextAttribute(2,
                                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                                new InputFilter[]{ new InputFilter.LengthFilter(10)}, //限制长度
                                DigitsKeyListener.getInstance("0.123456789"));

            }catch (Exception e){
                e.printStackTrace();
            }



        }
    }

    //触摸监听
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_UP so one tap opens one picker; the request codes 1, 2 and 3 match
        // the cases in onActivityResult. Returning false lets the EditText handle the touch as
        // usual.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(v.getId() == R.id.company_code) {
                Intent it = new Intent(PdaTcOutputActivity.this, CompanySelectActivity.class);
                it.putExtra("from", "output");
                startActivityForResult(it, 1);
            }else if(v.getId() == R.id.next_town){
                Intent it = new Intent(PdaTcOutputActivity.this, NextStationActivity.class);
                // "0" is sent when no town has been chosen yet; the picker returns "0" as its
                // reset value, which onActivityResult turns into an empty selection.
                String userIdInput =  "0";
                if(mNextTown.getTag(R.id.tag_town_user_id) != null){
                    userIdInput = mNextTown.getTag(R.id.tag_town_user_id).toString();
                }

                it.putExtra("userIdInput", userIdInput);
                startActivityForResult(it,2);
            }else if(v.getId() == R.id.next_station){
               Intent it = new Intent(PdaTcOutputActivity.this, NextStationActivity.class);

                String userIdInput =  "0";
                if(mNextStation.getTag() != null){
                    userIdInput = mNextStation.getTag().toString();
                }
               String code = "";
                if(mNextTown.getTag(R.id.tag_town_code) != null){
                    code = mNextTown.getTag(R.id.tag_town_code).toString();
                }

                // The station picker needs the town code to list that town's stations, so without
                // a town it only shows a toast.
                if(code != null && !code.equals("")){
                    it.putExtra("userIdInput", userIdInput);
                    it.putExtra("townCode",code);
                    startActivityForResult(it,3);
                }else{
                    Toast.makeText(PdaTcOutputActivity.this,"请先选择镇级站点",Toast.LENGTH_SHORT).show();
                }


            }

        }
        return false;
    }

    //选择页面返回后回调，获取传递回来的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only positive result codes are handled; RESULT_OK is -1 and RESULT_CANCELED is 0, so a
        // picker has to return its own positive code for its choice to be applied, and data is
        // assumed non-null then.
        if(resultCode > 0){
            switch (requestCode){
                case 1: //运单公司
                    // With auto-detection off the chosen company is shown and saved; with it on
                    // the picker's choice is ignored and the auto-detect label is shown instead.
                    if(sp.getString("delivery_switch_output","off").equals("off")){
                        String companyCode = data.getStringExtra("companyCode");
                        String companyName = data.getStringExtra("companyName");
                        mCompanyCode.setText(companyName);
                        mCompanyCode.setTag(companyCode);
                        spEditor.putString("cp_code_select_output", companyCode);
                        spEditor.putString("cp_name_select_output", companyName);
                        spEditor.apply();
                    }else{
                        mCompanyCode.setText("自动识别快递公司");
                        mCompanyCode.setTag("");
                    }

                    break;
                case 2: //镇级站点
                    String userId = data.getStringExtra("user_id");
                    String shopName = data.getStringExtra("shop_name");
                    String townCode = data.getStringExtra("town_code");

                    String sp_town_code = (String) sp.getString("tc_town_code","");
                    // Nothing changes when the returned town code equals the saved one. With saved
                    // code A and returned code B, the town is replaced and the station is cleared
                    // on screen and in the preferences, because the old station belongs to town A.
                    if(sp_town_code == null || !sp_town_code.equals(townCode)){ //镇级与之前镇级相同，则无需操作.
                        if(userId.equals("0")){ //重置
                            userId = "";
                            shopName = "";
                        }
                        mNextTown.setText(shopName);
                        mNextTown.setTag(R.id.tag_town_user_id,userId);
                        mNextTown.setTag(R.id.tag_town_code,townCode);
                        mNextStation.setText("");
                        mNextStation.setTag("");

                        //镇
                        spEditor.putString("tc_town_user_id",userId);
                        spEditor.putString("tc_town_shop_name",shopName);
                        spEditor.putString("tc_town_code",townCode);
                        //综合站清空
                        spEditor.putString("tc_station_user_id","");
                        spEditor.putString("tc_station_shop_name","");
                        spEditor.apply();
                    }

                    break;
                case 3: //综合站点
                    String userId2 = data.getStringExtra("user_id");
                    String shopName2 = data.getStringExtra("shop_name");

                    // A returned user id of "0" resets the station to empty on screen and in the
                    // preferences.
                    if(userId2.equals("0")){ //重置
                        userId2 = "";
                        shopName2 = "";
                    }
                    mNextStation.setText(shopName2);
                    mNextStation.setTag(userId2);
                    spEditor.putString("tc_station_user_id",userId2);
                    spEditor.putString("tc_station_shop_name",shopName2);
                    spEditor.apply();

                default:break;
            }
        }

    }

    //获取快递公司配置
    public void getConfig(){
         // delivery_switch_output defaults to "off", meaning the courier company is chosen by hand
         // and restored from the preferences; any other value clears the tag and shows the
         // auto-detect label. It runs again on every onResume.
         if(sp.getString("delivery_switch_output","off").equals("off")){
            String config_company_code = (String) sp.getString("cp_code_select_output","");
            String config_company_name = (String) sp.getString("cp_name_select_output","");

            mCompanyCode.setText(config_company_name);
            mCompanyCode.setTag(config_company_code);

        }else{
            mCompanyCode.setText("自动识别快递公司");
            mCompanyCode.setTag("");
        }

    }

    //添加运单号到列表
    public void addNoToList(final String no, final String mobile, final String price){
        // Reads the same switch as getConfig: in manual mode the company comes from mCompanyCode's
        // tag and text, and in auto mode from a lookup request keyed by the waybill number.
        if(sp.getString("delivery_switch_output","off").equals("off")){
            try {
                //取出快递公司编号
                String companyCode = "";
                if(mCompanyCode.getTag() != null){
                    companyCode = mCompanyCode.getTag().toString();
                }


                //取出快递公司名称
                String companyName = "";
                if(mCompanyCode.getText() != null){
                    companyName = mCompanyCode.getText().toString();
                }

                // When Soldier.isEmpty reports the company code empty, the number is dropped with
                // a toast and is not added to the list.
                if(Soldier.isEmpty(companyCode)){
                    Soldier.showToast(PdaTcOutputActivity.this,"请先选择快递公司");
                    return;
                }else {
                    addNoToListDo(no,companyCode,companyName,mobile,price);
                }

            }catch (Exception e){
                Log.i("OkHttp", e.getMessage());


            }

        }else{
            // The lookup reply's data supplies the company code and name; a false status or an
            // unreadable reply still adds the number with code "-1" and name "其他" and asks the
            // user to correct it.
            requestForm("http://api.courier-guess.example/index.php?m=Soldier&c=clink&a=guessCp&detail=1&mailNo="+no, null, new HttpCallBack() {
                @Override
                public void onSuccess(final Response response) throws IOException {
                    final String json = response.body().string();
                    Log.i("OkHttp", json);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                JSONObject jsonobject = new JSONObject(json);
                                Log.i("OkHttp",""+jsonobject.toString());

                                if(jsonobject.getBoolean("status")){
                                    String companyCode = jsonobject.getJSONObject("data").getString("taobao_code");
                                    String companyName = jsonobject.getJSONObject("data").getString("name");
                                    addNoToListDo(no,companyCode,companyName,mobile,price);
                                }else{
                                    Soldier.showToast(PdaTcOutputActivity.this,"未能识别快递公司，请手动修改");
                                    addNoToListDo(no,"-1","其他",mobile,price);
                                }

                            }catch (Exception e){
                                Soldier.showToast(PdaTcOutputActivity.this,"未能识别快递公司，请手动修改");
                                addNoToListDo(no,"-1","其他",mobile,price);
                                Log.i("OkHttp",""+e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onError(IOException e) {
                    // A network failure of the company lookup only logs, so the scanned number is
                    // not added to the list.
                    Log.i("OkHttp",e.getMessage());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            });

        }


    }

    public  void addNoToListDo(String no, String companyCode, String companyName, String mobile,String price){
        // The count is taken before the insert as size plus one: with 2 entries the new label
        // reads "完成统计（3）". A duplicate leaves the label unchanged.
        String countText = String.valueOf(packageList.size() + 1);//包裹数量
        com.xys.libzxing.zxing.entity.Package package1 = new com.xys.libzxing.zxing.entity.Package(no,companyCode,companyName,"");
        // Duplicates are found with contains, so what counts as the same package is decided by
        // Package's equals.
        if(packageList.contains(package1)){ //已扫
            Soldier.showToast(PdaTcOutputActivity.this,"该运单号已扫描");

        }else{ //未扫
            if(mobile != null && !mobile.equals("")){
                package1.setRecMobile(mobile);
            }

            // When no price is given, the entry's take price defaults to "1".
            if(price != null && !price.equals("")){
                package1.setTakePrice(price);
            }else{
                package1.setTakePrice("1");
            }


            //加载条
            LoadingDailog.Builder loadBuilder=new LoadingDailog.Builder(this)
                    .setMessage("添加中...")
                    .setCancelable(true)
                    .setCancelOutside(false);
            final LoadingDailog dialog=loadBuilder.create();
            dialog.show();


            // Inserting at index 0 keeps the newest package at the top of the list.
            packageList.add(0,package1);
            PackageAdapter adapter = new PackageAdapter(PdaTcOutputActivity.this,R.layout.pda_tc_package_item, packageList,PdaTcOutputActivity.this);
            lPackageList.setAdapter(adapter);
            btnInput.setText("完成统计（"+countText+"）");

            // The loading dialog only marks the add: a Timer cancels it after 200 ms and then
            // cancels itself so its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    dialog.cancel();
                }
            }, 200);
        }
    }

    //添加手机号或价格到列表
    public void updateMobileInList(String no, String mobile,String price){
        // On an empty list it returns without a toast; otherwise every entry with a matching
        // number gets the phone, and the price only when it is non-empty.
        if(packageList.size() == 0){
            return;
        }
        boolean isExist = false;
        for(com.xys.libzxing.zxing.entity.Package package1 : packageList){
            if(package1.getNo().equals(no)){
                package1.setRecMobile(mobile);
                if(price != null && !price.equals("")){
                    package1.setTakePrice(price);
                }
                isExist = true;
            }
        }

        // An unknown number only gets a toast; a match rebuilds the adapter so the new phone
        // shows, with the same 200 ms loading dialog as addNoToListDo.
        if(!isExist){ //不在列表
            Soldier.showToast(PdaTcOutputActivity.this,"没有找到对应的运单号");
        }else { //在列表
            //加载条
            LoadingDailog.Builder loadBuilder=new LoadingDailog.Builder(this)
                    .setMessage("添加中...")
                    .setCancelable(true)
                    .setCancelOutside(false);
            final LoadingDailog dialog=loadBuilder.create();
            dialog.show();

            PackageAdapter adapter = new PackageAdapter(PdaTcOutputActivity.this,R.layout.pda_tc_package_item, packageList,PdaTcOutputActivity.this);
            lPackageList.setAdapter(adapter);

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    dialog.cancel();
                }
            }, 200);
        }
    }

    //返回到activity
    @Override
    protected void onResume() {
        // Reloads the courier setting, which another screen may have changed, then reconnects the
        // scanner and re-registers the receiver that onPause released.
        this.getConfig();
        if(null != mScanTool)
        {
            if (mScanTool.IsConnect() == false)
                mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT);
        }
        if (mRegistered == false)
            registerBroadcast();
        this.mRegistered = true;
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Disconnecting the scanner and unregistering the receiver while paused stops frames and
        // scan broadcasts from arriving for a screen that is not visible.
        if(mScanTool.IsConnect() == true)
            mScanTool.Disconnect();
        if(mRegistered == true)
            unregisterReceiver(scanResultReceiver);
        mRegistered = false;

        super.onPause();
    }

    //销毁关闭
    @Override
    protected void onDestroy() {
        // Unregisters the receiver if it is still registered and closes the beep managers,
        // including the shared Soldier.beepManager.
        if(mRegistered == true)
            unregisterReceiver(scanResultReceiver);
        mRegistered = false;
        if(Soldier.beepManager != null){
            Soldier.beepManager.close();
        }
        beepManager.close();
        mobileBeepManager.close();
        client = null;
        // Clears the saved station_id and station_name when this screen is destroyed.
        spEditor.putString("station_id", "");
        spEditor.putString("station_name", "");
        spEditor.apply();
        finish();

        if(null != mScanTool && mScanTool.IsConnect() == true)
        {
            mScanTool.Disconnect();
        }

        if(mRegistered == true)
        {
            unregisterReceiver(scanResultReceiver);
        }
        mRegistered = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Returns result code 101 to the caller and closes the screen.
        SDK.requestAllFeature();
        setResult(101);
        finish();
    }

    /*
    智能提示
    * */
    public void getRecMobile(final String no, final String mobiles, final List<JSONObject> mobilesExist){
        // The waybill number and, when the company tag is not blank, the trimmed company code are
        // appended as query parameters.
        String url = "https://api.station-service.example/index.php/api_v1/api.app.station_v1/getRecMobile?recipientNo={recipientNo}&companyCode={companyCode}&token="+intentUserToken;
        url = url + "&recipientNo=" + no;
        if(mCompanyCode.getTag() != null){
            String companyCode = mCompanyCode.getTag().toString().trim();
            if(!companyCode.equals("")){
                url = url + "&companyCode=" + companyCode;
            }
        }
        requestForm(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(final Response response) throws IOException {
                final String json = response.body().string();
                Log.i("OkHttp", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{

                            JSONObject jsonObject = new JSONObject(json);
                            // A true code with a non-empty data.mobile fills the entry directly.
                            // Otherwise, an empty OCR candidate string plays a spoken prompt to
                            // enter the phone, and a non-empty one opens the choice popup.
                            if(jsonObject.getBoolean("code")){ //存在
                                String mobile = jsonObject.getJSONObject("data").getString("mobile");
                                if (!mobile.equals("")){
                                    updateMobileInList(no,mobile,null);
                                }else{
                                    if(mobiles.equals("")){
                                        playUrlSound("请输入手机号");
                                    }
                                    else{
                                        selectMobiles(mobiles,mobilesExist);
                                    }
                                }
                            }else {
                                if(mobiles.equals("")){
                                    playUrlSound("请输入手机号");
                                }else{
                                    selectMobiles(mobiles,mobilesExist);
                                }
                            }
                        }catch (Exception e){
                            Log.i("OkHttp",e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(IOException e) {
                Log.i("OkHttp",e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

    }

        //手机选择
    public void selectMobiles(String mobiles,List<JSONObject> mobilesExist){
        // Splits the comma-joined OCR candidates, so "13800000001,13900000002" gives two choices
        // and a string without a comma gives one, and shows them with the OCR result image when
        // the controller has one.
        playUrlSound("请选择手机号");
        List<String> mobileList = new ArrayList<String>();

        if(mobiles.indexOf(",") != -1){
            String[] mobileArray = mobiles.split(",");
            for (String mobile:mobileArray){
                mobileList.add(mobile);
            }
        }else {
            mobileList.add(mobiles);
        }
        Map<String,Object> resultMap = new HashMap<>();
        resultMap = ocrController.resultImage();
        Bitmap bitmap = null;
        if(resultMap.containsKey("resultImage")){
            bitmap = (Bitmap) resultMap.get("resultImage");
        }
        SelectMobile selectMobile = new SelectMobile(this,mobileList,bitmap,mobilesExist);
        // Only one choice popup is kept: an open one is dismissed before the new one replaces
        // basePopupView.
        if(basePopupView != null && basePopupView.isShow()){
            basePopupView.dismiss();
        }
        basePopupView = new XPopup.Builder(this).asCustom(selectMobile).show();
    }

    public void inputManual(){
        // Manual phone entry for the current scan: an empty value keeps the dialog open through
        // the mShowing field, and a non-empty value is written to the entry for currentNo.
        CommomDialog commomDialog = new CommomDialog(PdaTcOutputActivity.this, R.style.dialog, "手机号", new CommomDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm, String content) {
                if (confirm) {
                    if(content == null || content.equals("")){
                        Toast.makeText(PdaTcOutputActivity.this,"手机号不能为空", Toast.LENGTH_SHORT).show();
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                    "mShowing" );
                            field.setAccessible(true);
                            //将mShowing变量设为false，表示对话框已关闭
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
                        updateMobileInList(currentNo,content,null);
                    }
                    dialog.dismiss();
                }else {
                    try {
                        Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                "mShowing");
                        field.setAccessible(true);
                        //将mShowing变量设为true，使dismiss能关闭对话框
                        field.set(dialog, true);
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }).setTitle("修改手机号");

        commomDialog.show();

    }

    //选择手机号
    public void selectMobileDo(String mobile,List<JSONObject> mobilesExist){
        // Writes the chosen phone into the entry for currentNo; mobilesExist is not used here.
        updateMobileInList(currentNo,mobile,null);
    }

//手机号判断
    public void searchMobile(String searchStr, final String searchType){
        // && binds tighter than ||, so the 4- or 11-character length check applies only to type
        // "mobile", while "rec_name", "scan" and "scan_pda" always pass: "123" as mobile is
        // skipped, but a comma-joined OCR string as scan_pda is sent.
        if((searchStr.length() == 4 || searchStr.length() == 11) && searchType.equals("mobile") || searchType.equals("rec_name") || searchType.equals("scan") || searchType.equals("scan_pda")) {
            String url = "https://api.station-service.example/index.php/api_v1/api.app.station_v1/getMemberByNameOrMobile?info={info}&token=";
            // The search text replaces the {info} placeholder without URL encoding, and type=3 is
            // appended after the token.
            url = url.replace("{info}", searchStr);
            url += intentUserToken; //用户凭证
            url += "&type=3";
            final String finalSearch_str = searchStr;
            // The token is masked before the URL is logged.
            Log.i("OkHttp", url.replace("token=" + intentUserToken, "token=***"));
            requestForm(url, null, new HttpCallBack() {
                @Override
                public void onSuccess(final Response response) throws IOException {
                    final String json = response.body().string();
                    Log.i("OkHttp", json);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                JSONObject jsonObject = new JSONObject(json);
                                // data must be an array, or the catch ends the handling; results
                                // only count when code is true.
                                final JSONArray mobileJsonArray = jsonObject.getJSONArray("data");
                                int len = mobileJsonArray.length();
                                if (jsonObject.getBoolean("code")) { //存在
                                    // No match or several matches fall back to getRecMobile with
                                    // the OCR string as candidates, and only within diffMills of
                                    // the last scan; exactly one match fills the entry for
                                    // currentNo at once, with no time check.
                                    if (len == 0) { //查找不到
                                        long diff = System.currentTimeMillis() - currentNoTimestamp;
                                        System.out.println("时间差 " + String.valueOf(diff)+"："+String.valueOf(currentNoTimestamp));
                                        if(!currentNo.equals("") && diff < diffMills){
                                            getRecMobile(currentNo,finalSearch_str,null);
                                        }

                                    } else if (len == 1) { //查找到一个
                                        hintKeyboard();

                                        String mobile = mobileJsonArray.getJSONObject(0).getString("mobile");
                                        updateMobileInList(currentNo,mobile,null);


                                    } else if (len > 1) {//存在多个
                                        long diff = System.currentTimeMillis() - currentNoTimestamp;
                                        System.out.println("时间差 " + String.valueOf(diff));
                                        if(!currentNo.equals("") && diff < diffMills){
                                            getRecMobile(currentNo,finalSearch_str,null);
                                        }

                                    }
                                }

                            }catch (Exception e){
                                Log.i("OkHttp",e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void onError(IOException e) {
                    Log.i("OkHttp",e.getMessage());
                }
            });
        }
    }

    SoundManage soundManage;

    //OCR识别结果处理，筛选手机号
    @Override
    public void handleOcrResult(List<OCR.Result> results) {
        // Any open choice popup is dismissed on the UI thread because a new OCR result may replace
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(basePopupView != null && basePopupView.isShow()){
                    basePopupView.dismiss();
                }
            }
        });
        String resultText ="";
        List<String> mobileArray = new ArrayList<>();
        if(results != null && results.size()>0){
            for (int i=0;i<results.size();i++){
                System.out.println("结果:"+results.get(i).label);
            }

            for (OCR.Result result : results){
                String value = result.label;
                // Keeps labels of 11 characters that start with "1" and contain no "*":
                // "13812345678" is kept, while "138****5678" and "02112345678" are dropped.
                if(value.length()== 11){
                    if((value.startsWith("1"))){
                        if(!value.contains("*")){
                            mobileArray.add(value);
                        }
                    }
                }
            }

            if(mobileArray.size() > 0){ //存在手机号
                mobileBeepManager.playBeepSoundAndVibrate();//声音震动
                for(String mobile :mobileArray){
                    resultText += mobile+",";
                }
                // The labels are joined with commas and the trailing comma is cut off:
                // ["13800000001", "13900000002"] becomes "13800000001,13900000002".
                resultText = resultText.substring(0,resultText.length()-1);
                System.out.println("结果1 "+resultText);
                searchMobile(resultText,"scan_pda");
            }else{ //不存在手机号
                // With no phone numbers in the OCR result, the server lookup for the current scan
                // is still tried with an empty candidate string, but only within diffMills of that
                // scan.
                long diff = System.currentTimeMillis() - currentNoTimestamp;
                if(!currentNo.equals("") && diff < diffMills){
                    getRecMobile(currentNo,"",null);
                }

            }
        }else {
            long diff = System.currentTimeMillis() - currentNoTimestamp;
            if(!currentNo.equals("") && diff < diffMills){
                getRecMobile(currentNo,"",null);
            }

        }

    }

    @Override
    public void onScanSucceed(ScanResult scanResult) {
        if(scanResult != null){
            // Builds the number by formatting result A with result B as the argument; numbers of
            // 30 or more characters are ignored without a sound.
            String sn = String.format(scanResult.getResultA(), scanResult.getResultB());
            if(sn.length() < 30){ //运单号长度小于30位
                beepManager.playBeepSoundAndVibrate();//声音震动
                // currentNo and its timestamp are set before the number is added, so OCR results
                // that follow are matched against this scan even if it turns out to be a
                // duplicate.
                currentNo = sn;
                currentNoTimestamp = System.currentTimeMillis();
                System.out.println("时间戳 " + String.valueOf(currentNoTimestamp));
                addNoToList(sn,null,null);
            }
        }

    }

    @Override
    public void onScanFailed() {

    }

    private Bitmap yuv2Bitmap(byte[] data, int width, int height)
    {
        // Compresses the NV21 frame to a JPEG at quality 100 and decodes it back into a Bitmap.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, width,
                height, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 100, os);
        byte[] tmp = os.toByteArray();
        Bitmap bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
        try {
            os.close();//关闭输出流
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Takes the smaller of the view-to-frame ratios, with the dimensions swapped for 90 or
        // 270: a 1280x800 frame in a 720x1000 view gives 0.5625 and 1.25, so ratio becomes 0.5625.
        float ratioWidth = surfeceView.getWidth() / (float)width;
        float ratioHeight = surfeceView.getHeight() / (float)height;
        if(90 == mRotateDegrees || 270 == mRotateDegrees)
        {
            ratioWidth = surfeceView.getHeight() / (float)width;
            ratioHeight = surfeceView.getWidth() / (float)height;
        }
        if (ratioHeight > ratioWidth) {
            ratio = ratioWidth;
        } else {
            ratio = ratioHeight;
        }
        Log.d(TAG, "ratio :" + ratio);
        // A ratio above 1 means the frame already fits, so it is returned unscaled; the ratio
        // field still holds that value, and OnPreViewCallBack and drawBitmap test it to choose
        // unscaled offsets.
        if (0 >= ratio || ratio > 1) {
            Log.d(TAG, "no scale");
            return bmp;
        }
        Bitmap scaleBitmap = scaleBitMap(bmp, ratio);
        // The decoded bitmap is recycled only when scaling produced a new object, so the returned
        // bitmap stays usable.
        if (bmp != null && bmp != scaleBitmap) {
            bmp.recycle();
            bmp = null;
        }
        return scaleBitmap;
    }

    private Bitmap scaleBitMap(Bitmap bitmap, float ratio) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix mtx = new Matrix();
        mtx.preScale(ratio, ratio);

        // createBitmap may hand back the source unchanged, for example at ratio 1; then it is
        // returned without recycling, otherwise the source is recycled and the caller must not use
        // it again.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
        if (newBitmap.equals(bitmap)) {
            return newBitmap;
        }
        bitmap.recycle();
        return newBitmap;
    }

    /*将预览图片格式YV12 转换成 NV21*/
    private byte[] yv12Tonv21(byte[] data, int w,		int h)
    {
        // The output holds w*h Y bytes and w*h/2 chroma bytes; the input's Y plane is copied as
        // is, and the V and U planes of w*h/4 bytes each are assumed packed with no row padding.
        byte[] rtn = new byte[w * h * 3/2];
        System.arraycopy(data, 0, rtn, 0, w * h);
        //V、U交替写入
        for(int i = 0, j = 0;i < w * h / 2;i += 2, j++)
        {
            // For a 4x2 frame, w*h is 8 and each chroma plane has 2 bytes, so the loop runs for i
            // 0 and 2 and writes V0 U0 V1 U1 after the 8 Y bytes.
            rtn[w*h+i] = data[w*h+j];
            rtn[w*h+i+1] = data[w*h+w*h/4+j];
        }
        return rtn;
    }

    /**
     * 获取属性
     *
     * @param key          要读取的属性
     * @param defaultValue 默认值
     * @return 属性值
     */
    protected String getSystemProp(String key, String defaultValue) {
        // Calls the hidden static SystemProperties.get(key, default) through reflection with a
        // null target; if the class or method is not reachable, the error is printed and
        // defaultValue is returned.
        String value = defaultValue;
        try {
            // 创建一个SystemProperties类，来获取SystemProperties类的所有方法
            Class<?> c = Class.forName("android.os.SystemProperties");
            // get方法有两个参数，获取该方法
            Method method = c.getMethod("get", String.class, String.class);
            Object x = method.invoke(null, key, defaultValue);
            value = (String) x;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void drawBitmap(Bitmap bmp, int x, int y, CodeCoordinate cc, int ret) {
        try{

            if (surfeceView != null && surfeceView.getHolder() != null) {
                // lockCanvas may return null, so the canvas is checked before it is unlocked and
                // posted, in both the drawing and the no-bitmap branches.
                Canvas canvas = surfeceView.getHolder().lockCanvas();
                if (bmp != null) {
                    try {
                        int width = bmp.getWidth();
                        int height = bmp.getHeight();
                        if (0 != mRotateDegrees) {
                            // 旋转画布
                            Matrix matrix = new Matrix();
                            matrix.postRotate(mRotateDegrees, surfeceView.getWidth() / 2.0f, surfeceView.getHeight() / 2.0f);
                            canvas.setMatrix(matrix);
                        }
                        // The bitmap is drawn at x, y, which OnPreViewCallBack sets to centre the
                        // scaled frame in the view.
                        canvas.drawBitmap(bmp, x, y, mPaint);
                        // 画笔样式--空心
                        mPaint.setStyle(Paint.Style.STROKE);
                        // 画笔颜色 --白色
                        mPaint.setColor(Color.WHITE);
                        // 画笔宽--4个像素
                        mPaint.setStrokeWidth(4.0f);

                        // When the system property reads "true", a 32px white crosshair is drawn
                        // at the centre of the view.
                        if ("true".equals(getSystemProp("persist.sys.nls.crossshow", "false"))) {
                            canvas.drawLine(surfeceView.getWidth() / 2.0f - 16, surfeceView.getHeight() / 2.0f, surfeceView.getWidth() / 2.0f + 16, surfeceView.getHeight() / 2.0f, mPaint);
                            canvas.drawLine(surfeceView.getWidth() / 2.0f, surfeceView.getHeight() / 2.0f - 16, surfeceView.getWidth() / 2.0f, surfeceView.getHeight() / 2.0f + 16, mPaint);
                        }
                                    /* Path类封装复合(多轮廓几何图形的路径)
                                        public final void moveTo (float x, float y)	设置路径起点
                                        public final void lineTo (float x, float y)	画直线
                                    canvas.drawPath (path, paint)	画路径
                                     */
                        Path path = new Path();
                        // Each corner mark starts one eighteenth of the bitmap in from both edges
                        // and has two arms of that length: for a 720px-wide bitmap deltaX is 40,
                        // so the top-left mark runs down at x+40 and across from x+40 to x+80.
                        float deltaX = width * 1.0f / 18; //边角线长为宽的 1/18
                        float deltaY = height * 1.0f / 18;
                        //左上1/18 开始
                        path.moveTo(x + deltaX, 2 * deltaY + y);
                        path.lineTo(x + deltaX, deltaY + y); //第一笔竖线
                        path.lineTo(x + 2 * deltaX, deltaY + y); //第一笔横线

                        path.moveTo(width - 2 * deltaX + x, deltaY + y); //移动到第二笔
                        path.lineTo(width - deltaX + x, deltaY + y); //第二笔横线
                        path.lineTo(width - deltaX + x, 2 * deltaY + y); //第二笔竖线

                        path.moveTo(width - deltaX + x, height - 2 * deltaY + y); //移动到第三笔
                        path.lineTo(width - deltaX + x, height - deltaY + y); //第三笔竖线
                        path.lineTo(width - 2 * deltaX + x, height - deltaY + y); //第三笔横线

                        path.moveTo(2 * deltaX + x, height - deltaY + y); //第四笔
                        path.lineTo(x + deltaX, height - deltaY + y); //第四笔横线
                        path.lineTo(x + deltaX, height - 2 * deltaY + y); //第四笔竖线


                        canvas.drawPath(path, mPaint);

                        mPaint.setColor(Color.GREEN);
                        if (ret == 1 && cc != null) {
                            Log.d(TAG, cc.toString());
                            // The code corners come in frame pixels, so they get the same scale as
                            // the bitmap plus the drawing offset; with ratio outside (0, 1] they
                            // are left unscaled.
                            float scale = (ratio > 0 && ratio <= 1) ? ratio : 1;
                            float x1 = cc.getX1() * scale + x;
                            float x2 = cc.getX2() * scale + x;
                            float x3 = cc.getX3() * scale + x;
                            float x4 = cc.getX4() * scale + x;
                            float y1 = cc.getY1() * scale + y;
                            float y2 = cc.getY2() * scale + y;
                            float y3 = cc.getY3() * scale + y;
                            float y4 = cc.getY4() * scale + y;
                            //根据四点坐标画线
                            Path pa = new Path();
                            // At each corner two short lines run one eighth of the way toward the
                            // two neighbouring corners: with x1 = 0 and x4 = 80, the first point
                            // sits at (80 + 0) / 8 = 10.
                            pa.moveTo((x4 + 7 * x1) / 8, (y4 + 7 * y1) / 8);
                            pa.lineTo(x1, y1);
                            pa.lineTo((7 * x1 + x2) / 8, (7 * y1 + y2) / 8);

                            pa.moveTo((x1 + 7 * x2) / 8, (y1 + 7 * y2) / 8);
                            pa.lineTo(x2, y2);
                            pa.lineTo((7 * x2 + x3) / 8, (7 * y2 + y3) / 8);

                            pa.moveTo((x2 + 7 * x3) / 8, (y2 + 7 * y3) / 8);
                            pa.lineTo(x3, y3);
                            pa.lineTo((7 * x3 + x4) / 8, (7 * y3 + y4) / 8);

                            pa.moveTo((x3 + 7 * x4) / 8, (y3 + 7 * y4) / 8);
                            pa.lineTo(x4, y4);
                            pa.lineTo((7 * x4 + x1) / 8, (7 * y4 + y1) / 8);
                            canvas.drawPath(pa, mPaint);

                        }

                    } catch(Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (canvas != null) {
                            surfeceView.getHolder().unlockCanvasAndPost(canvas);
                        }
                    }
                }else {
                    if (canvas != null) {
                        surfeceView.getHolder().unlockCanvasAndPost(canvas);
                    }
                }
            }
        }catch (Throwable tr){
            throw tr;
        }




    }

    @Override
    public void OnPreViewCallBack(byte[] data, final int width, final int height, final int ret, final CodeCoordinate cc) {
        // The YV12 frame is turned into NV21 on the callback thread and shared: a new thread per
        // frame renders it, while the same array goes to OCR synchronously here.
        final byte[] nv21 = yv12Tonv21(data,width,height);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = yuv2Bitmap(nv21, width, height);
                if (bitmap != null) {
                    int resizeSpX = 0;
                    int resizeSpY = 0;
                    // ratio is read only after yuv2Bitmap has set it in this thread. A 1280x800
                    // frame at 0.5625 becomes 720x450; in a 720x1000 view resizeSpY is
                    // (450-1000)/2 = -275, so the bitmap is drawn at y=275, centred vertically.
                    if (ratio > 0 && ratio <= 1) {
                        resizeSpX = (int) ((width * ratio - surfeceView.getWidth()) / 2);
                        resizeSpY = (int) ((height * ratio - surfeceView.getHeight()) / 2);
                    } else if (ratio > 0) {
                        resizeSpX = (width - surfeceView.getWidth()) / 2;
                        resizeSpY = (height - surfeceView.getHeight()) / 2;
                    }
                    drawBitmap(bitmap, -resizeSpX, -resizeSpY, cc, ret);
                    // The bitmap is recycled right after drawing, since drawBitmap posts the
                    // canvas before it returns.
                    bitmap.recycle();

                }
            }
        }).start();

        try {
            // Exceptions thrown by the OCR controller are logged so they do not stop preview
            // delivery.
            ocrController.onFrame(new NV21Frame(nv21,width,height,0,1));
        } catch (Exception ex) {
            Log.e(TAG, ex.toString(), ex);
        }
    }

    private int getStatusBarHeight() {
        try {
            // Reads the status_bar_height resource id from the internal dimension class through
            // reflection and converts it to pixels; any failure returns 0.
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
    public int getTitleHeight(){
        try {
            // The title height is the top of the content view minus the status bar height; on an
            // exception it returns 0.
            int titleBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight();
            return titleBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public File saveFile(Bitmap bm, String fileName, int quality) throws IOException {
        FileOutputStream fos;
        // Writes a JPEG at the given quality into the app's private files directory, replacing any
        // file with that name, and returns the File at that path.
        fos = openFileOutput(fileName, Context.MODE_PRIVATE);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        bos.flush();
        bos.close();
        File filePic = new File(this.getFilesDir(),
                fileName);
        Log.e("myCaptureFile",filePic.getPath());
        if(null != bm){
            // The bitmap is recycled after it is written, so the caller cannot draw or save it
            // again.
            bm.recycle();
        }
        return filePic;

    }

}
