/*
 * Scans waybill barcodes, or takes a typed number or filter choices, and asks the server for
 * matching packages, which are listed with multi-select checkboxes. The selected package ids are
 * then posted with a new shelf code and floor so the server can move them. The camera starts
 * through onResume, the surface callback, initCamera and initCamera1, which creates the decode
 * handler; decoded text returns through handleDecode into getNos. Network callbacks run off the
 * main thread and post view work to uiHandler. packageList is saved to SharedPreferences in
 * onDestroy and reloaded in initView.
 */
package com.xys.libzxing.zxing.activity;

import android.Manifest;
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
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.xtgyl.soldier.R;

import com.zenvitor.Soldier;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.adapter.MoveFrameAdapter;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.dialog.FilterBottomSheetFragment;
import com.xys.libzxing.zxing.entity.MoveFramePackage;
import com.xys.libzxing.zxing.entity.MoveFramePackageViewHolder;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.MobileBeepManager;
import com.xys.libzxing.zxing.utils.MoveFrameScanActivityHandler;
import com.xys.libzxing.zxing.utils.SoundManage;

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
 * 扫描运单号，并把选中的包裹移到新的货架。
 */
public final class MoveFrameScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, View.OnClickListener,View.OnTouchListener,FilterBottomSheetFragment.CallBackListener {

    private static final String TAG = MoveFrameScanActivity.class.getSimpleName();

    /**
     * Created anew in every onResume and closed in onPause, so it is only usable between those two
     * calls.
     */
    private CameraManager cameraManager;             //相机管理
    /**
     * Null outside the resumed, camera-open state; every restart_preview send checks for null
     * first.
     */
    private MoveFrameScanActivityHandler handler;   //扫描结果的处理
    private ImageView ocrPreview;
    private ImageView scanLine;                     //扫描线
    private SurfaceView scanPreview = null;         //扫描页面
    private ListView  lListView ;
    private BeepManager beepManager; //声音管理
    private RelativeLayout scanContainer; //外层布局
    private RelativeLayout scanCropView;             //扫描布局
    private boolean mNeedFlashLightOpen = true;     //下次点击是否打开闪光灯
    /**
     * Set false while the manual-entry dialog is being handled and reset to true when that
     * dialog's listener finishes.
     */
    private boolean mNeedInputOpen = true;
    private boolean mNeedSpeechOpen = true;

    private InactivityTimer inactivityTimer;        //界面超时关闭
    private Rect mCropRect = null;                  //扫描截图区域

    private boolean isHasSurface = false;            //是否有预览控件
    private SurfaceHolder surfaceHolder = null;               //界面控制
    private RecycledImageView imageViewCapture;
    private ImageView imageViewFlash;
    private ImageView imageViewEditNo;
    private ImageView imageViewBack;
    private ImageView imageViewFilter;

    private Button  btnInput;
    private Button  btnClear;
    private MobileBeepManager mobileBeepManager;
    private EditText xmFrameCode= null;
    private EditText xmFloor= null;
    /**
     * Shelf list from the server, filled only when getFrameConfig's switch request reports the
     * feature on; otherwise it stays null, and the filter sheet and FrameActivity receive null or
     * an empty string.
     */
    private JSONArray frameArray;


    public boolean mIsFromItem = false;

    /**
     * Rows shown in the list, in position order; positions in stateCheckedMap and the ListView's
     * checked state index into this list.
     */
    List<MoveFramePackage> packageList = new ArrayList<MoveFramePackage>();
    /**
     * Subset of packageList currently ticked; delete, input and inputDo act only on these entries.
     */
    private List<MoveFramePackage> mCheckedData = new ArrayList<>();//checkbox选中的数据
    private CheckBox mMainCkb;//全选、反选的checkbox
    private MoveFrameAdapter _adapter;//数据适配器
    private String intentUserToken;
    /**
     * Position-to-checked map handed to the adapter, so the rows draw their checkboxes from it; it
     * must be kept in step with mCheckedData.
     */
    private SparseBooleanArray stateCheckedMap = new SparseBooleanArray();

    /**
     * Private "soldier" preferences, which carry the package list across sessions under the
     * "stock_orders" key.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;

    SoundManage soundManage ;
    /**
     * Exposes the decode handler as a plain Handler; it returns null before the camera is
     * initialised and after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Gives the decode side access to the ocr_preview image view.
     */
    public ImageView getOcrPreviewe() {
        return ocrPreview;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 保持屏幕唤醒
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 初始化Activity
        setContentView(R.layout.activity_move_frame_scan);
        // 扫描预览
        scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
        // 扫描容器
        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        // 扫描截图
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        // 扫描线
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        ocrPreview = (ImageView) findViewById(R.id.ocr_preview);
        lListView = (ListView) findViewById(R.id.package_list);
        lListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        btnInput = (Button)findViewById(R.id.input);
        btnClear = (Button)findViewById(R.id.clear_btn);
        // The connect timeout is 3 s and the read timeout is 30 s; a read timeout reaches the
        // failure branch in requestPost and requestJson as a SocketTimeoutException.
        client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        // 控制超时过期
        inactivityTimer = new InactivityTimer(this);
        // 扫描成功后的“哔哔”声音
        beepManager = new BeepManager(this);

        // 扫描线移动动画
        ScaleAnimation scanAnimation = new ScaleAnimation(1.0f, 1.0f, 0.1f,
                1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // The scale runs from 0.1 to 1.0 of the scan line's height about its centre, so the line
        // grows for one second and restarts forever.
        scanAnimation.setDuration(1000);
        scanAnimation.setRepeatCount(ScaleAnimation.INFINITE);
        scanAnimation.setRepeatMode(ScaleAnimation.RESTART);
        scanLine.startAnimation(scanAnimation);

        // Always released in onDestroy along with the per-activity beepManager.
        mobileBeepManager = new MobileBeepManager(this);
        // 闪光灯开关
        imageViewFlash = (ImageView) findViewById(R.id.capture_flash);
        imageViewEditNo = (ImageView) findViewById(R.id.no_edit);
        imageViewBack = (ImageView) findViewById(R.id.capture_back);
        imageViewFlash.setOnClickListener(this);
        imageViewEditNo.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        // The activity's onClick turns a tap on the preview into a restart_preview message.
        scanPreview.setOnClickListener(this); // 触发自动对焦
        btnInput.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        mMainCkb = (CheckBox)findViewById(R.id.ckb_main);
        mMainCkb.setOnClickListener(this);
        // Starts unticked; selectAll toggles isSelectedAll itself instead of reading this box's
        // state.
        mMainCkb.setChecked(false);

        imageViewFilter=(ImageView)findViewById(R.id.image_filter);
        imageViewFilter.setOnClickListener(this);
        // The shared static beep manager is created only if none exists yet, and onDestroy closes
        // it.
        if(Soldier.beepManager==null){
            Soldier.beepManager = new BeepManager(this);
        }
        soundManage = new SoundManage();
        // Must run after the views and the HTTP client are set up, because it fetches the shelf
        // configuration and may fill the list adapter.
        initView();
    }

    /**
     * Assigned in onCreate, before any request can be made, and set to null in onDestroy.
     */
    private OkHttpClient client;

    /**
     * Built during field initialisation on the main thread, so posted runnables run on the UI
     * thread. The network callbacks use it to get back there before touching views.
     */
    private Handler uiHandler = new Handler();

    /**
     * Row clicks do the toggling here, not the checkbox. The holder's box is flipped, and the new
     * state is saved at the row's position and mirrored in mCheckedData. The master box is then
     * ticked only when every row is selected; for example, 3 checked out of 3 rows ticks it, and
     * unticking one clears it.
     */
    private void updateCheckBoxStatus(View view, int index) {
        MoveFramePackageViewHolder moveFramePackageViewHolder = (MoveFramePackageViewHolder) view.getTag();
        moveFramePackageViewHolder.mCheckBox.toggle();
        stateCheckedMap.put(index, moveFramePackageViewHolder.mCheckBox.isChecked());
        if (moveFramePackageViewHolder.mCheckBox.isChecked()) {
            mCheckedData.add(packageList.get(index));
        } else {
            // Removal finds the entry through the list's equality lookup, using the same object
            // taken from packageList at this index.
            mCheckedData.remove(packageList.get(index));
        }
        if (mCheckedData.size() == packageList.size()) {
            isSelectedAll = true;
            mMainCkb.setChecked(true);
        } else {
            isSelectedAll = false;
            mMainCkb.setChecked(false);
        }
        //数据发生改变刷新一下adapter，这样checkbox的状态就会改变
        _adapter.notifyDataSetChanged();
    }

    /**
     * 删除操作
     */
    private void delete() {
        // With nothing selected only a toast is shown, and the list is left untouched.
        if (mCheckedData.size() == 0) {
            Toast.makeText(this, "您还没有选中任何数据！", Toast.LENGTH_SHORT).show();
            return;
        }

        beSureDelete();
    }

    /**
     * 执行删除操作
     */
    private void beSureDelete() {
        // This removes rows from the local list only; no server call is made. The selection state
        // is then reset to match the shorter list.
        packageList.removeAll(mCheckedData);

        setStateCheckedMap(false);
        mCheckedData.clear();
        isSelectedAll = false;
        mMainCkb.setChecked(false);
        _adapter.notifyDataSetChanged();
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否选中全部数据
     */
    private boolean isSelectedAll = false;

    /**
     * 全选和反选
     */
    private void selectAll() {
        // The selection flips based on the isSelectedAll field. Selecting all copies every row
        // into mCheckedData, and deselecting leaves it empty.
        mCheckedData.clear();
        isSelectedAll = !isSelectedAll;
        if (isSelectedAll) { // 全选
            setStateCheckedMap(true);
            mCheckedData.addAll(packageList);
        } else { // 反选
            setStateCheckedMap(false);
        }
        //数据发生改变刷新一下adapter，这样checkbox的状态就会改变
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }


    /**
     * 设置stateCheckedMap
     */
    private void setStateCheckedMap(boolean flag) {
        // Writes the same flag for positions 0 to size minus 1, both in the adapter's map and in
        // the ListView's own checked state.
        for (int i = 0; i < packageList.size(); i++) {
            stateCheckedMap.put(i, flag);
            lListView.setItemChecked(i, flag);
        }
    }

    private void initView(){

        sp=getSharedPreferences("soldier",MODE_PRIVATE);
        spEditor= sp.edit();

        Intent intent = getIntent();

        // The token from the launching intent is added to every server URL as a query parameter
        // and also copied into the shared static field.
        intentUserToken = intent.getStringExtra("userToken");
        Soldier.userToken = intentUserToken;
        getFrameConfig();
        // The list saved by onDestroy is read back using the same JSON keys that onDestroy writes.
        String stock_orders = sp.getString("stock_orders", "");
        if(!Soldier.isEmpty(stock_orders)){

            JSONArray request = null;
            try {
                request = new JSONArray(stock_orders);
                int len = request.length();
                for (int i = 0; i < len; i++) {

                    JSONObject item = request.getJSONObject(i);
                    String no = item.getString("recipient_no");
                    String companyCode = item.getString("company_code");
                    String companyName = item.getString("company_name");
                    String id = item.getString("id");
                    String takeCodeFinal = item.getString("take_code_final");
                    String frame = item.getString("frame_code");
                    String floor = item.getString("floor");
                    String frameCodePrevious = item.getString("frame_code_previous");
                    String floorPrevious = item.getString("floor_previous");
                    // The previous frame and floor go through the constructor, while the current
                    // frame, floor and id are set afterwards.
                    MoveFramePackage mpf = new MoveFramePackage(no, companyCode, companyName, frameCodePrevious,floorPrevious,takeCodeFinal);
                    mpf.setId(id);
                    mpf.setFrame(frame);
                    mpf.setFloor(floor);
                    packageList.add(mpf);
                }

                // The adapter is only built once the whole saved array has parsed. A JSONException
                // leaves any rows added so far in packageList without an adapter.
                initViewOper(packageList);
            } catch (JSONException e) {
            }

        }

    }
    /**
     * A fresh adapter is built on every call, after each query or refresh, and all selection state
     * is cleared. As a result, any earlier ticks are dropped whenever the list is reloaded.
     */
    private void initViewOper(List<MoveFramePackage> packageList){
        _adapter = new MoveFrameAdapter(this, packageList,
                stateCheckedMap);
        lListView.setAdapter(_adapter);
        setStateCheckedMap(false);
        mCheckedData.clear();
        isSelectedAll = false;
        mMainCkb.setChecked(false);
        // Row taps go to updateCheckBoxStatus, which toggles the row at the clicked position.
        lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                updateCheckBoxStatus(view, i);
            }
        });

    }

    /**
     * This is a two-step lookup. The first request asks whether the shelf feature is on, and only
     * when "code" is true and "data" is 1 is the second request sent for the shelf list.
     */
    private void getFrameConfig(){

        final String getFrameSwitch="https://api.station-service.example/index.php/api_v1/api.app.station_v1/getFrameSwitch"+"?token="+intentUserToken;
        final String getFrames="https://api.station-service.example/index.php/api_v1/api.app.station_v1/frames"+"?token="+intentUserToken;
        requestPost(getFrameSwitch, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The body is read on the OkHttp callback thread, and string() reads the body to
                // the end and closes it.
                final String result=response.body().string();
                Log.i("OkHttp", result);
                try {
                    JSONObject json1=new JSONObject(result);

                    final int  data = json1.getInt("data");
                    boolean code = json1.getBoolean("code");
                    if(code&&data==1){


                        requestPost(getFrames, null, new HttpCallBack() {
                            @Override
                            public void onSuccess(Response response) throws IOException {
                                final String result2=response.body().string();
                                // The JSON is parsed and frameArray is assigned on the UI thread,
                                // the same thread that reads frameArray in onClick.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        Log.i("OkHttp", result2);
                                        try {
                                            JSONObject json2 = new JSONObject(result2);
                                            JSONArray request = json2.getJSONArray("data");
                                            frameArray = request;

                                        }catch(Exception ex){
                                            Log.i("OkHttp", ex.getMessage());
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
                    }else{
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }


                }catch(Exception ex){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }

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
     * The text is URL-encoded as UTF-8 and sent to the text-to-speech endpoint. The returned
     * data.url is then given to soundManage for playback.
     */
    public void playUrlSound(String text){

        try {
            // If encoding fails, the raw text is used as it is.
            text = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        final String getPlayUrl="http://api.station-service.example/index.php/api_v1/api.plugin.speech/text2audio"+"?text="+text;
        requestPost(getPlayUrl, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String result=response.body().string();
                Log.i("OkHttp", result);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json= new JSONObject(result);
                            Log.i("OkHttp", json.getJSONObject("data").getString("url"));
                            // Any parse failure, such as a missing "data" object or "url", is only
                            // logged, and no sound plays.
                            soundManage.playUrl(json.getJSONObject("data").getString("url"));

                        }catch (Exception ex){
                            Log.i("OkHttp", ex.getMessage());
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
     * Sends an asynchronous form-encoded POST. A null params map gives an empty form body. Neither
     * callback runs on the main thread, so callers must post any view work to uiHandler.
     */
    public void requestPost(String url,Map<String,String> params,final HttpCallBack callBack){


        //3.创建Call对象
        FormBody.Builder builder=new FormBody.Builder();
        if(params!=null) {
            // Each map entry becomes one form field; for example, {ids=12,15} is sent as
            // ids=12%2C15.
            for (Object key : params.keySet()) {
                String strKey = key.toString();
                builder.add(strKey, params.get(strKey));
            }
        }
        FormBody formBody=builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        final Call call = client.newCall(request);

        //4.异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


                // Before the caller's error callback runs, the failure is classified by current
                // connectivity. With no active network the general network toast is shown; with a
                // network, a refused connection and a timeout each get their own toast, and any
                // other IOException shows nothing.
                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                   if(e instanceof ConnectException){

                       uiHandler.post(new Runnable() {
                           @Override
                           public void run() {
                               //支持toast的消息
                               Toast.makeText(MoveFrameScanActivity.this,"连接异常，请检查网络",Toast.LENGTH_LONG).show();
                           }
                       });
                   }else if(e instanceof SocketTimeoutException){
                       uiHandler.post(new Runnable() {
                           @Override
                           public void run() {
                               //支持toast的消息
                               Toast.makeText(MoveFrameScanActivity.this,"服务器响应异常，请检查网络",Toast.LENGTH_LONG).show();
                           }
                       });
                   }

                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //支持toast的消息
                            Toast.makeText(MoveFrameScanActivity.this,"网络异常，请检查网络",Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // The caller's onError is always called after the toast is queued, and it still
                // runs on the background thread.
                callBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                //不能在这里更新UI
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Same flow as requestPost, but the body is the given string, sent as application/json with
     * UTF-8.
     */
    public void requestJson(String url,String json,final HttpCallBack callBack){

        //3.创建Call对象
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The json string is sent exactly as given; callers build it with Gson from a string map.
        RequestBody body = RequestBody.create(JSON,json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        final Call call = client.newCall(request);
        //4.异步请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    if(e instanceof ConnectException){

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //支持toast的消息
                                Toast.makeText(MoveFrameScanActivity.this,"连接异常，请检查网络",Toast.LENGTH_LONG).show();
                            }
                        });
                    }else if(e instanceof SocketTimeoutException){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                //支持toast的消息
                                Toast.makeText(MoveFrameScanActivity.this,"服务器响应异常，请检查网络",Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //支持toast的消息
                            Toast.makeText(MoveFrameScanActivity.this,"网络异常，请检查网络",Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // The error path is identical to requestPost, so failures give the same toasts and
                // the same background-thread onError.
                callBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                callBack.onSuccess(response);
            }
        });
    }

    /**
     * 手机自身键盘隐藏
     */
    private void hintKeyboard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                // 表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 录入单号
     */
    AlertDialog customSelectFrameDialog ;
    /**
     * These six fields are the query criteria that getNos sends. Each entry path (scan, manual
     * entry, filter sheet) sets them before calling getNos.
     */
    private String no = "";
    private String companyCode = "";
    private String mFrameCode = "";
    private String mFloor = "";
    private String beginTime = "";
    private String endTime = "";
    /**
     * A move dialog only opens when at least one row is selected. Its frame and floor fields route
     * taps to onClick, which starts FrameActivity and FloorActivity; their results come back
     * through onActivityResult.
     */
    public void input(){


        if(mCheckedData.size()<=0){
            Toast.makeText(MoveFrameScanActivity.this, "您还没有选择要移库的单号",Toast.LENGTH_LONG).show();
            return;
        }
        customSelectFrameDialog = new AlertDialog.Builder(this).create();
        // 导入布局
        LayoutInflater inflater = LayoutInflater
                .from(this);
        View layout = inflater.inflate(R.layout.dialog_select_frame, null);
        customSelectFrameDialog.setTitle("选择新货架");
        customSelectFrameDialog.setView(layout);

        xmFrameCode = (EditText) layout.findViewById(R.id.frame_code);
        xmFloor = (EditText) layout.findViewById(R.id.floor);



        // These fields use the activity as their click listener, so the branches for
        // R.id.frame_code and R.id.floor in onClick handle them.
        xmFrameCode.setOnClickListener(this);
        xmFloor.setOnClickListener(this);

        // Both buttons are given the anonymous listeners below straight after this, which replace
        // the activity listener set here.
        layout.findViewById(R.id.makesure).setOnClickListener(this);
        layout.findViewById(R.id.cancel).setOnClickListener(this);

        // 取消按钮
        Button cancel = (Button) layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSelectFrameDialog.dismiss();
            }
        });

        // 确定按钮
        Button makesure = (Button) layout.findViewById(R.id.makesure);
        makesure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customSelectFrameDialog.dismiss();
                // The shelf code is taken from the tag set in onActivityResult, not from the shown
                // "code-name" text; if no shelf was picked, it is empty and inputDo rejects it.
                if(xmFrameCode.getTag() != null){
                    mFrameCode = xmFrameCode.getTag()
                            .toString();
                }else{
                    mFrameCode = "";
                }

                if(xmFloor.getText() != null){
                    mFloor = xmFloor.getText().toString()
                            .trim();
                }else{
                    mFloor = "";
                }
                inputDo(mFrameCode,mFloor);

            }
        });
        customSelectFrameDialog.show();

    }
    /**
     * An empty frame code stops with a toast. Otherwise the selected ids are joined with commas
     * and posted with the frame code and floor to the change-frame endpoint. On success, the
     * selection is cleared and refreshList reloads the rows so they show their new shelf.
     */
    public void inputDo(String frameCode,String floor){
        if(frameCode.isEmpty() || frameCode.length()==0){
            Toast.makeText(MoveFrameScanActivity.this, "必须选择移库后的货架",Toast.LENGTH_LONG).show();
            return;
        }
        // The filter criteria are cleared so the next getNos query starts empty.
        no = "";
        companyCode = "";
        mFrameCode = "";
        mFloor = "";
        beginTime = "";
        endTime = "";
        int len = mCheckedData.size();
        String ids = "";
        // For ids 12 and 15 this builds "12,15,", and the trailing comma is then cut off to give
        // "12,15".
        for (int i = 0; i < len; i++) {
            ids += mCheckedData.get(i).getId()+",";
        }
        if(ids != "") {
            ids = ids.substring(0, ids.length() - 1);
        }
        final String strChangeFrame ="https://api.station-service.example/index.php/api_v1/api.app.station_v1/changeFrame"+"?token="+intentUserToken;
        Map<String,String> pairs=new HashMap<>();
        pairs.put("ids",ids);
        pairs.put("frameCode",frameCode);
        pairs.put("floor",floor);

        requestPost(strChangeFrame, pairs, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String result=response.body().string();
                Log.i("OkHttp", result);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);
                            boolean code= json.getBoolean("code");
                            // On success and on failure, the server's msg is both shown as a toast
                            // and spoken.
                            if(code){
                                String msg= json.getString("msg");
                                Toast.makeText(MoveFrameScanActivity.this, msg,Toast.LENGTH_LONG).show();
                                playUrlSound(msg);
                                mCheckedData.clear();
                                isSelectedAll = false;
                                mMainCkb.setChecked(false);
                                setStateCheckedMap(false);

                                //查看更新后的数据
                                refreshList();
                            }else{
                                String msg= json.getString("msg");
                                Toast.makeText(MoveFrameScanActivity.this, msg,Toast.LENGTH_LONG).show();
                                playUrlSound(msg);
                            }

                        }catch (Exception ex){
                            Log.i("OkHttp", ex.getMessage());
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
     * Clicks are dispatched by view id, covering the toolbar icons, the list controls and the
     * fields inside the move dialog.
     */
    @Override
    public void onClick(View v) {
        Log.i("zww", "id=" + v.getId());
        if (v.getId() == R.id.capture_flash) { // 开关灯
            Log.i("zww", "开关");
            if (mNeedFlashLightOpen) {
                turnFlashlightOn();
            } else {
                turnFlashLightOff();
            }
        } else if (v.getId() == R.id.capture_back) { // 返回键
            finish();
        } else if (v.getId() == R.id.capture_preview) { // 触发自动对焦
            if (handler != null) {
                // Re-queues the restart_preview message, which the inline comment ties to
                // refocusing; does nothing when the camera is not running.
                Message.obtain(handler, R.id.restart_preview).sendToTarget();
            }
        } else if (v.getId() == R.id.ckb_main) {//全选
            selectAll();
        } else if (v.getId() == R.id.clear_btn) {//删除
            delete();
        } else if (v.getId() == R.id.input) {//录入
            input();
        } else if (v.getId() == R.id.no_edit) { // 输入单号

            if (mNeedFlashLightOpen) {
                mNeedInputOpen = false;
            }

            Log.i("zww", "结束");
            // The manual entry dialog hands the typed number to the listener together with whether
            // confirm was pressed.
            CommomDialog dialogView = new CommomDialog(this, R.style.dialog,
                    "快递单号", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog,boolean confirm,String no) {
                    if (confirm) {
                        // A blank number keeps the dialog open. It does so by setting the dialog's
                        // mShowing field through reflection before dismiss is called.
                        if (no == "" || no == null || no.isEmpty()) {
                            Toast.makeText(MoveFrameScanActivity.this, "运单号不能为空",
                                    Toast.LENGTH_SHORT).show();
                            //点击不关闭
                            try {
                                //mShowing在父类中声明
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // false : dismiss()不会关闭对话框
                                // true : dismiss()会关闭对话框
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
                            // The typed number replaces the query, and every filter field is
                            // cleared, so getNos looks up this one number just as a scan would.
                            MoveFrameScanActivity.this.no = no;
                            MoveFrameScanActivity.this.companyCode = "";
                            MoveFrameScanActivity.this.mFrameCode = "";
                            MoveFrameScanActivity.this.mFloor = "";
                            MoveFrameScanActivity.this.beginTime = "";
                            MoveFrameScanActivity.this.endTime = "";
                            getNos();
                        }
                        dialog.dismiss();

                    } else {
                        //点击关闭
                        try {
                            //mShowing在父类中声明
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // false : dismiss()不会关闭对话框
                            // true : dismiss()会关闭对话框
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mNeedInputOpen = true;
                }
            }).setTitle("手动输入");
            dialogView.show();
        }else if(v.getId()==R.id.image_filter){//筛选
            // The bottom sheet gets the shelf list, which may be null, and sends its choices back
            // through returnFragmentData.
            new FilterBottomSheetFragment().setArray(frameArray).show(getSupportFragmentManager(), "dialog");
        }else if(v.getId()==R.id.frame_code){
            // Request code 1 is read back in onActivityResult to fill the frame field.
            Intent intent=new Intent(MoveFrameScanActivity.this,FrameActivity.class);
            intent.putExtra("frame",frameArray!=null?frameArray.toString():"");
            intent.putExtra("from","record");
            startActivityForResult(intent,1);
        }else if(v.getId()==R.id.floor){
            // A shelf must be picked first; the check needs both the code tag and a non-empty
            // shown text.
            if(xmFrameCode.getTag() == null || Soldier.isEmpty(xmFrameCode.getText().toString())){
                Toast.makeText(MoveFrameScanActivity.this,"请先选择货架",Toast.LENGTH_LONG).show();
                return;
            }
            // The floor tag holds the shelves_floor value stored for the picked shelf. A "0" value
            // is stored as an empty tag, so that shelf is rejected here.
            if(xmFloor.getTag() == null || Soldier.isEmpty(xmFloor.getTag().toString().trim())){
                Toast.makeText(MoveFrameScanActivity.this,"该货架无层数可选",Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent=new Intent(MoveFrameScanActivity.this,FloorActivity.class);
            String floorTag = "";
            if(xmFloor.getTag()!=null){
                floorTag = xmFloor.getTag().toString().trim();
            }
            intent.putExtra("frameCode",xmFrameCode.getTag().toString());
            intent.putExtra("floor",floorTag);
            intent.putExtra("from","record");
            // Request code 2 is read back in onActivityResult to fill the floor text.
            startActivityForResult(intent,2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only positive result codes are handled, so a result of zero or below leaves the dialog
        // fields unchanged.
        if(resultCode>0){
            if(requestCode==1){
                String shelvesName=data.getStringExtra("shelves_name");
                String shelvesCode=data.getStringExtra("shelves_code");
                String shelvesFloor=data.getStringExtra("shelves_floor");
                // For code "A1", name "North" and floor "5", the field shows "A1-North", the tag
                // becomes "A1" and the floor tag becomes "5". Any earlier floor text is cleared.
                xmFrameCode.setText(shelvesCode+"-"+shelvesName);
                if (shelvesFloor.equals("0")) {
                    xmFloor.setText("");
                    xmFloor.setTag("");
                }else{
                    xmFloor.setText("");
                    xmFloor.setTag(shelvesFloor);
                }
                xmFrameCode.setTag(shelvesCode);
            }else if(requestCode==2){
                // The picked floor goes only into the text, and the confirm button reads it back
                // from there.
                String selectFloor=data.getStringExtra("select_floor");
                xmFloor.setText(selectFloor);
                String frameTag = xmFrameCode.getTag().toString().trim();

            }

        }
    }

    /**
     * Receives the filter sheet's choices. Because the number is set to empty, getNos queries by
     * company, frame, floor and time range alone.
     */
    @Override
    public void returnFragmentData(Map<String, String> dataMap) {

        Log.i("returnFragmentData:",dataMap.toString());

        companyCode = dataMap.get("company_code");
        mFrameCode  = dataMap.get("frame");
        mFloor      = dataMap.get("floor");
        beginTime   = dataMap.get("beginTime");
        endTime     = dataMap.get("endTime");
        no = "";

        getNos();

    }
    /**
     * Sends the current query fields as a JSON body with status "2" and page "1". Rows whose
     * recipient_no is not already listed are appended, and the list is rebuilt. The duplicate
     * check runs before any request is made.
     */
    public void getNos() {

        //检验一下单号是否已经选择过了
        if(hasNo(no)){
            Soldier.showToast(MoveFrameScanActivity.this,"该运单号已扫描");
            if (handler != null) {
                Message.obtain(handler, R.id.restart_preview).sendToTarget();
            }
            return;
        }


        final String strQueryOrderUrl="https://api.station-service.example/index.php/api_v1/api.app.station_v1/newQueryOrder"+"?token="+intentUserToken;
        Map<String,String> pairs=new HashMap<>();
        pairs.put("no",no); //获取单号
        pairs.put("status","2");
        pairs.put("page","1");
        pairs.put("startTime",beginTime);
        pairs.put("endTime",endTime);
        pairs.put("companyCode",companyCode);
        pairs.put("frameCode",mFrameCode);
        pairs.put("floor",mFloor);

        String requestJson=new Gson().toJson(pairs);
        requestJson(strQueryOrderUrl, requestJson, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String result=response.body().string();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            JSONObject json = new JSONObject(result);
                            Log.i("OkHttp_newQueryOrder", json.toString());
                            if (json.getBoolean("code")) {
                                JSONArray request = json.getJSONArray("data");

                                int len = request.length();
                                if(len==0){
                                    Toast.makeText(MoveFrameScanActivity.this, "没有查找到包裹或已出库",Toast.LENGTH_LONG).show();
                                }
                                for (int i = 0; i < len; i++) {

                                    JSONObject item = request.getJSONObject(i);
                                    String no = item.getString("recipient_no");
                                    String companyCode = item.getString("company_code");
                                    String companyName = item.getString("company_name");
                                    String id = item.getString("id");
                                    String takeCodeFinal = item.getString("take_code_final");
                                    // Because packageList grows inside this loop, duplicates
                                    // within the same response are skipped as well.
                                    if (hasNo(no)) {
                                        continue;
                                    }

                                    String frame = item.getString("frame_code");
                                    String floor = item.getString("floor");
                                    String frameCodePrevious = item.getString("frame_code_previous");
                                    String floorPrevious = item.getString("floor_previous");
                                    MoveFramePackage mpf = new MoveFramePackage(no, companyCode, companyName, frameCodePrevious, floorPrevious, takeCodeFinal);
                                    mpf.setId(id);
                                    mpf.setFrame(frame);
                                    mpf.setFloor(floor);
                                    packageList.add(mpf);
                                }

                                // Rebuilding the adapter clears all ticks, including those made
                                // before this query.
                                initViewOper(packageList);
                                // A result, a server error and a parse error all send
                                // restart_preview, so the scanner resumes after every decoded
                                // query that gets a response.
                                if (handler != null) {
                                    Message.obtain(handler, R.id.restart_preview).sendToTarget();
                                }

                            } else {
                                Soldier.showToast(MoveFrameScanActivity.this,json.getString("msg"));
                                playUrlSound(json.getString("msg"));

                                if (handler != null) {
                                    Message.obtain(handler, R.id.restart_preview).sendToTarget();
                                }
                            }
                        } catch (Exception ex) {
                            Log.i("OkHttp", ex.getMessage());
                            if (handler != null) {
                                Message.obtain(handler, R.id.restart_preview).sendToTarget();
                            }
                        }

                    }
                });
            }

            @Override
            public void onError(IOException e) {

                Log.i("OkHttp_error:",e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

    }

    /**
     * A linear scan comparing recipient numbers with equals, so each check costs time in
     * proportion to the list length.
     */
    private boolean hasNo(String no) {
        for (MoveFramePackage p : packageList) {
            if (p.getNo().equals(no)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-queries every listed number and replaces the whole list with the server's current data.
     * An empty list returns before any request is made.
     */
    public void refreshList() {

        int len = packageList.size();
        String nos = "";
        for (int i = 0; i < len; i++) {
            MoveFramePackage item = packageList.get(i);
            // For rows "A" and "B" this builds "A,B". The first row needs no separator.
            if (nos.length() == 0) {
                nos = item.getNo();
            } else {
                nos = nos + "," + item.getNo();
            }
        }
        if (nos.length() == 0) {
            return;
        }

        // The joined numbers go both into the URL query and into the JSON body below.
        final String strQueryNoUrl="https://api.station-service.example/index.php/api_v1/api.app.station_v1/queryNo?nos={nos}&token=".replace("{nos}", nos)+intentUserToken;
        Map<String,String> pairs=new HashMap<>();
        pairs.put("nos",nos); //所有单号

        String requestJson=new Gson().toJson(pairs);
        requestJson(strQueryNoUrl, requestJson, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String result=response.body().string();
                Log.i("OkHttp", result);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(result);
                            Log.i("OkHttp", json.toString());

                            if (json.getBoolean("code")) {
                                // The list is cleared only when the server reports success, so a
                                // failed refresh keeps the old rows.
                                packageList.clear();
                                JSONArray request = json.getJSONArray("data");
                                int len = request.length();
                                for (int i = 0; i < len; i++) {

                                    JSONObject item = request.getJSONObject(i);
                                    String no = item.getString("recipient_no");
                                    String companyCode = item.getString("company_code");
                                    String companyName = item.getString("company_name");
                                    String id = item.getString("id");
                                    String takeCodeFinal = item.getString("take_code_final");
                                    String frame = item.getString("frame_code");
                                    String floor = item.getString("floor");
                                    String frameCodePrevious = item.getString("frame_code_previous");
                                    String floorPrevious = item.getString("floor_previous");
                                    MoveFramePackage mpf = new MoveFramePackage(no, companyCode, companyName, frameCodePrevious,floorPrevious,takeCodeFinal);
                                    mpf.setId(id);
                                    mpf.setFrame(frame);
                                    mpf.setFloor(floor);
                                    packageList.add(mpf);
                                }
                                initViewOper(packageList);

                            } else {
                                Soldier.showToast(MoveFrameScanActivity.this,json.getString("msg"));
                                playUrlSound(json.getString("msg"));
                                if (handler != null) {
                                    Message.obtain(handler, R.id.restart_preview).sendToTarget();
                                }
                            }
                        }catch(Exception ex){
                            Log.i("OkHttp", ex.getMessage());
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

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the touch event to the view's other handlers.
        return false;
    }

    /**
     * 开关闪光灯
     */

    private void turnFlashlightOn() {
        // 开启闪光灯
        mNeedFlashLightOpen = false;
        // mNeedFlashLightOpen records what the next tap should do, so after turning the light on
        // the next tap turns it off.
        imageViewFlash.setImageResource(R.drawable.on2);
        // Needs the CameraManager created in onResume; it is null before the first resume.
        getCameraManager().setFlashLight(true);
    }

    private void turnFlashLightOff() {
        // 关闭闪关灯
        mNeedFlashLightOpen = true;
        imageViewFlash.setImageResource(R.drawable.off2);
        // The call goes through the same CameraManager, and the icon switches back to the off
        // image.
        getCameraManager().setFlashLight(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CameraManager must be initialized here, not in onCreate(). This is
        // necessary because we don't
        // want to open the camera driver and measure the screen size if we're
        // going to show the help on
        // first launch. That led to bugs where the scanning rectangle was the
        // wrong size and partially
        // off screen.
        cameraManager = new CameraManager(getApplication());

        // Cleared so initCamera1 creates a new decode handler for the new CameraManager.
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

        // Resumes the inactivity timer that onPause paused.
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        if (handler != null) {
            // The decode thread is stopped synchronously before the camera driver is closed below,
            // so it cannot still be reading frames from a closed camera.
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // The callback was only added in onResume when no surface existed yet; once a surface
        // exists, surfaceDestroyed must still reach isHasSurface.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if(Soldier.beepManager!=null) {
            Soldier.beepManager.close();
        }
        beepManager.close();
        mobileBeepManager.close();
        // This drops the HTTP client, so any later requestPost or requestJson call from this
        // instance would have no client.
        client=null;

        // Clears four stock_* keys on the way out.
        spEditor.putString("stock_frame_code", "");
        spEditor.putString("stock_frame_text", "");
        spEditor.putString("stock_floor", "");
        spEditor.putString("stock_floor_total", "");

        // An empty list saves an empty string, and initView's emptiness check then skips restoring
        // it.
        String list = "";
        int len = packageList.size();
        if(len>0) {
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < len; i++) {
                    JSONObject item = new JSONObject();
                    String no = packageList.get(i).getNo();
                    String companyCode = packageList.get(i).getCompanyCode();
                    String companyName = packageList.get(i).getCompanyName();
                    String id = packageList.get(i).getId();
                    String frame = packageList.get(i).getFrame();
                    String floor = packageList.get(i).getFloor();
                    item.put("recipient_no", no);
                    item.put("company_code", companyCode);
                    item.put("company_name", companyName);
                    item.put("id", id);
                    // The JSON keys match what initView reads, so that reading back rebuilds every
                    // field, including take_code_final and the previous frame and floor.
                    item.put("take_code_final", packageList.get(i).getTakeCodeFinal());
                    item.put("frame_code", frame);
                    item.put("floor", floor);
                    item.put("frame_code_previous", packageList.get(i).getFrameCodePrevious());
                    item.put("floor_previous", packageList.get(i).getFloorPrevious());
                    array.put(i, item);
                }

                String content = array.toString();
                list = content;

            } catch (JSONException e) {
            }

        }
        spEditor.putString("stock_orders", list);
        // apply() writes the preferences asynchronously, so destruction is not held up by disk
        // I/O.
        spEditor.apply();
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // SDK.requestAllFeature() runs before the result is set and the activity closes.
        SDK.requestAllFeature();
        // Result code 101 is returned to the caller when the user leaves with the back key.
        setResult(101);
        finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The isHasSurface flag makes sure the camera is initialised only once per surface, even
        // if onResume has already done it.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    /**
     * 处理解码结果，按单号查询包裹
     */
    public void handleDecode(Result result, Bundle bundle) {
        // Each decode resets the inactivity timer and gives beep and vibration feedback before the
        // lookup.
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String code = result.getText();
        // Non-empty text becomes the only query criterion. Empty text skips the lookup and
        // restarts the preview at once.
        if (code.length() > 0) {
            no = code;
            companyCode = "";
            mFrameCode = "";
            mFloor = "";
            beginTime = "";
            endTime = "";
            getNos();
        } else {
            if (handler != null) {
                Message.obtain(handler, R.id.restart_preview).sendToTarget();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
        // dead surface.
        isHasSurface = false;
    }

    /**
     * 初始化Camera
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // A null holder is rejected with an exception, and a camera that is already open makes
        // this call a no-op.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG,
                    "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        // The holder is kept for initCamera1, which opens the driver with it.
        this.surfaceHolder = surfaceHolder;
        // 判断6.0权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 asks for camera permission. On this branch the camera is not opened
            // here; that happens only when permission is already granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1); // 动态申请权限
        } else {
            initCamera1();
        }

    }

    /**
     * Opens the driver, creates the decode handler if none exists, and then computes the crop.
     * initCrop needs the camera resolution that openDriver provides, so the order matters.
     */
    private void initCamera1() {
        try {

            cameraManager.openDriver(surfaceHolder);
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (handler == null) {
                handler = new MoveFrameScanActivityHandler(this, cameraManager,
                        1024);
            }
            initCrop();
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            // IO failures and runtime failures lead to the same dialog, which closes the activity.
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            // Barcode Scanner has seen crashes in the wild of this variety:
            // java.?lang.?RuntimeException: Fail to connect to camera service
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * 展示异常信息
     */
    private void displayFrameworkBugMessageAndExit() {
        // camera error
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");

        // Both pressing the button and cancelling the dialog finish the activity, so it never
        // stays open without a camera.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                finish();

            }
        });
        builder.show();
    }

    /**
     * 恢复扫描
     */
    public void restartPreviewAfterDelay(long delayMS) {
        // Sends restart_preview to the decode handler after delayMS milliseconds. It does nothing
        // while no handler exists.
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);

        }
    }

    /**
     * Null until initCrop has run after the camera opened.
     */
    public Rect getCropRect() {
        return mCropRect;
    }



    public RecycledImageView getImageViewCapture() {
        return imageViewCapture;
    }

    /**
     * 初始化截取的矩形区域
     */
    private void initCrop() {
        // The resolution's y value is used as the width and its x value as the height, so the axes
        // are swapped on purpose.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;
        Log.i("zww", "camera的信息:" + cameraWidth + "-" + cameraHeight);
        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);
        Log.i("zww", "扫描框的位置:" + location[0] + "-" + location[1]);

        int cropLeft = location[0];
        // The status bar height and the title height are taken off the window-relative top so the
        // frame is measured from the content area.
        int cropTop = location[1] - getStatusBarHeight()-getTitleHeight();
        Log.i("zww", "状态栏高度:" + getStatusBarHeight());

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();
        Log.i("zww", "扫描框的宽高:" + cropWidth + "-" + cropHeight);

        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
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

        // The Rect takes left, top, right and bottom, so right and bottom are the origin plus the
        // size, giving (140, 444, 940, 1155) in the example above.
        mCropRect = new Rect(x, y, width + x, height + y);
        Log.i("zww", mCropRect.toString());

    }


    /**
     * 获取手机状态栏高度
     */
    private int getStatusBarHeight() {
        try {
            // Reads the status_bar_height resource id from the internal dimen class by reflection,
            // then converts it to pixels. Any failure gives 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取标题栏高度
     */
    public int getTitleHeight() {
        try {
            // The content view's top minus the status bar height gives the title area above the
            // content, or 0 on any exception.
            return getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight();
        } catch (Exception e1) {
            e1.printStackTrace();
            return 0;
        }
    }

}
