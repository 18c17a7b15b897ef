/*
 * Runs a handheld-scanner screen that collects parcels into a list and moves the selected ones to
 * a new shelf and floor. Waybill numbers come from ScanTool preview frames, from the scan
 * broadcast (onScanSucceed), from handleDecode, from the manual-input dialog or from the filter
 * sheet (returnFragmentData). Each of these sets scanNo and the filter fields, then calls getNos,
 * which queries the server and appends parcels not yet listed to packageList; initViewOper binds
 * that list to the ListView. Selection is kept in mCheckedData and stateCheckedMap. input and
 * inputDo post the chosen ids with the new shelf, and refreshList then reloads every listed
 * parcel. All HTTP calls run asynchronously on the shared OkHttp client and hop back to the main
 * thread through uiHandler before touching views; packageList is saved to SharedPreferences in
 * onDestroy and restored in initView.
 */
package com.xys.libzxing.zxing.activity;

import android.app.AlertDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.xtgyl.soldier.R;

import com.zenvitor.ScanResult;
import com.zenvitor.Soldier;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.newland.pdalibrary.CodeCoordinate;
import com.newland.pdalibrary.IntentDef;
import com.newland.pdalibrary.ScanTool;
import com.xys.libzxing.zxing.adapter.MoveFrameAdapter;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultReceiver;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.dialog.FilterBottomSheetFragment;
import com.xys.libzxing.zxing.entity.MoveFramePackage;
import com.xys.libzxing.zxing.entity.MoveFramePackageViewHolder;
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
 * PDA 扫描移库页面：扫描或手动输入运单号，查询包裹并批量移动到新货架。
 */
public final class PdaMoveFrameScanActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, ScanResultCallback, Handler.Callback,
        IntentDef.OnImageListener, FilterBottomSheetFragment.CallBackListener {


    /**
     * Log tag for the preview scaling ratio and the decoded-code coordinates.
     */
    private static final String TAG = PdaMoveFrameScanActivity.class.getSimpleName();


    /**
     * Sent to mHandler 200 ms after onCreate; handleMessage below returns false for every message,
     * so this class itself does nothing with it.
     */
    private static final int MSG_GET_SENSOR_INFO = 1;

    /**
     * 获取DE3原始数据宽度
     */
    private static final int DE3_WIDTH = 1280;

    /**
     * 获取DE3原始数据高度
     */
    private static final int DE3_HEIGHT = 800;

    /**
     * Preview surface; its measured width and height drive the scaling ratio in yuv2Bitmap and the
     * centring offsets in OnPreViewCallBack, and drawBitmap paints frames straight onto its
     * holder.
     */
    private SurfaceView surfeceView = null;

    private CameraManager cameraManager;
    /**
     * Resumed and paused with the activity and shut down in onDestroy; handleDecode reports
     * activity to it.
     */
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private MobileBeepManager mobileBeepManager;

    /**
     * mNeedInputOpen is cleared while the manual-input dialog is open (only when
     * mNeedFlashLightOpen is true) and set back to true when that dialog's listener runs.
     */
    private boolean mNeedFlashLightOpen = true;
    private boolean mNeedInputOpen = true;
    private boolean mNeedSpeechOpen = true;
    private Rect mCropRect = null;
    private boolean isHasSurface = false;

    private ImageView imageViewBack;


    private ImageView imageViewFlash;
    private ImageView imageViewSpeech;
    private RecycledImageView imageViewCapture;
    private SurfaceHolder surfaceHolder = null;

    /**
     * Preferences file "soldier": initView reads the cached list from it, and onDestroy writes the
     * list back through spEditor, which is created once in initView.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;

    private ListView lListView;
    /**
     * Opens the new-shelf dialog through input().
     */
    private Button btnInput; //移库按钮
    private Button btnClear; //删除按钮
    private CheckBox mMainCkb;
    private ImageView imageViewFilter;

    SoundManage soundManage;

    private String intentUserToken;
    /**
     * scanNo and the five fields below are the parameters getNos sends; each entry point clears
     * the fields it does not set, so a scan is not narrowed by an earlier filter and a filter
     * query is not narrowed by an earlier scan.
     */
    private String scanNo ="";
    private String companyCode="";//公司编码
    private String mFrameCode="";//货架号
    private String mFloor="";//货架层数
    private String beginTime="";//开始时间
    private String endTime="";//结束时间

    /**
     * Shared client with a 3 s connect timeout and a 30 s read timeout, used by requestPost and
     * requestJson.
     */
    private OkHttpClient client;
    /**
     * Mirrors the header check box; selectAll flips it, and updateCheckBoxStatus recomputes it
     * after every row click.
     */
    private boolean isSelectedAll=false; //全选标识
    /**
     * The same list instance is handed to MoveFrameAdapter, so changes here followed by
     * notifyDataSetChanged show up in the list; it is also what onDestroy saves.
     */
    List<MoveFramePackage> packageList = new ArrayList<>();
    /**
     * The checked rows as objects taken from packageList; removal goes through List.remove and
     * removeAll, which match by equals.
     */
    private List<MoveFramePackage> mCheckedData = new ArrayList<>();
    /**
     * Row position to checked state, shared with the adapter; setStateCheckedMap rewrites
     * positions 0 to packageList.size()-1.
     */
    private SparseBooleanArray stateCheckedMap = new SparseBooleanArray();

    /**
     * Rebuilt by initViewOper each time the list is reloaded.
     */
    private MoveFrameAdapter _adapter;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted from
     * OkHttp worker threads run on the UI thread.
     */
    private Handler uiHandler = new Handler();
    AlertDialog customSelectFrameDialog;
    /**
     * Fields of the new-shelf dialog: xmFrameCode's tag holds the chosen shelf code and its text
     * holds "code-name"; xmFloor's tag holds the floor value returned for that shelf and its text
     * holds the floor picked.
     */
    private EditText xmFrameCode = null;
    private EditText xmFloor = null;
    /**
     * Null until getFrameConfig's second request succeeds; it is passed to the filter sheet and to
     * FrameActivity.
     */
    private JSONArray frameArray;//货架数据
    private boolean mRegistered = false;
    /**
     * Scanner connection; it is connected at 1280x800 in onCreate and onResume and disconnected in
     * onPause and onDestroy.
     */
    public ScanTool mScanTool = null;
    private Handler mHandler;
    /**
     * Reused for every frame; drawBitmap changes its style and colour on each call.
     */
    private Paint mPaint = new Paint();
    /**
     * Rotation applied to the canvas and used to swap surface width and height when computing the
     * ratio; at 0 both rotation branches are skipped.
     */
    private int mRotateDegrees = 0;
    /**
     * Latest preview frame; it is recycled at the end of each OnPreViewCallBack.
     */
    private Bitmap mBitmap;
    //当前扫描到的运单号
    private String currentNo ="";
    /**
     * Time of the last accepted scan; OnPreViewCallBack saves a photo only for frames that arrive
     * within 200 ms of it.
     */
    private long currentNoTimestamp = 0L;
    //图片缩放系数
    private float ratio = 1.0f;

    /**
     * Order matters here: the views and the HTTP client must exist before initView, because
     * initView starts the frame-config requests and binds the cached list to lListView and
     * mMainCkb; the scanner and the receiver are set up last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_move_frame_scan_pda);

        surfeceView = (SurfaceView) findViewById(R.id.capture_preview);

        imageViewBack = (ImageView) findViewById(R.id.capture_back);

        lListView=(ListView)findViewById(R.id.package_list);
        // Multiple-choice mode is what lets setStateCheckedMap mark rows with setItemChecked.
        lListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        btnInput = (Button)findViewById(R.id.input);
        btnClear =(Button)findViewById(R.id.clear_btn);

        // Built before initView, which calls getFrameConfig through requestPost on this client.
        client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .build();

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        mobileBeepManager = new MobileBeepManager(this);

        imageViewBack.setOnClickListener(this);

        btnInput.setOnClickListener(this);
        btnClear.setOnClickListener(this);

        mMainCkb = (CheckBox) findViewById(R.id.ckb_main);
        mMainCkb.setOnClickListener(this);
        mMainCkb.setChecked(false);


        imageViewFilter = (ImageView)findViewById(R.id.image_filter);
        imageViewFilter.setOnClickListener(this);

        // The process-wide beep manager is created only if absent and is closed again in
        // onDestroy.
        if (Soldier.beepManager == null) {
            Soldier.beepManager = new BeepManager(this);
        }
        soundManage = new SoundManage();

        initView();

        //初始化连接
        mScanTool = new ScanTool(this);

        //设置解码接口
        mScanTool.SetOnImageListener(this);

        //连接目标分辨率
        mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT);

        //创建消息句柄
        mHandler = new Handler(this);
        // Gives the scanner this activity's handler; the delayed MSG_GET_SENSOR_INFO below goes to
        // the same handler.
        mScanTool.setHandler(mHandler);

        //延迟200ms发送消息
        mHandler.sendEmptyMessageDelayed(MSG_GET_SENSOR_INFO, 200);
        //注册广播接收
        scanResultReceiver = new ScanResultReceiver();
        // Scan results then reach onScanSucceed through ScanResultReceiver.
        registerBroadcast();
    }
    private ScanResultReceiver scanResultReceiver;

    /**
     * Registers for a single action; because receivers registered this way are dispatched on the
     * main thread, which is running this method, setCallback completes before any onReceive can
     * run.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nlscan.action.SCANNER_RESULT");
        registerReceiver(scanResultReceiver, intentFilter);
        scanResultReceiver.setCallback(this);
        mRegistered = true;
    }

    /**
     * 列表更新
     * @param view      this is the view item
     * @param position  is the position of the item in the listview
     */
    private void updateCheckBoxStatus(View view, int position) {
        // Relies on the adapter having stored a MoveFramePackageViewHolder as the row's tag. The
        // box is toggled and its new state recorded, then the row is added to or removed from
        // mCheckedData. Example: with three rows and two already checked, checking the third makes
        // the sizes 3 and 3, so the header box turns on.
        MoveFramePackageViewHolder holder = (MoveFramePackageViewHolder) view.getTag();
        holder.mCheckBox.toggle();
        stateCheckedMap.put(position, holder.mCheckBox.isChecked());
        if (holder.mCheckBox.isChecked()){
            mCheckedData.add(packageList.get(position));
        }else{
            mCheckedData.remove(packageList.get(position));
        }

        //是否全选，更新mMainCkb
        if(mCheckedData.size() == packageList.size()) {
            isSelectedAll = true;
            mMainCkb.setChecked(true);
        }else {
            isSelectedAll = false;
            mMainCkb.setChecked(false);
        }
        // Redraws the rows from stateCheckedMap.
        _adapter.notifyDataSetChanged();
    }

    /**
     * Deletes rows from the local list only; no request reaches the server.
     */
    private void delete(){
        if(mCheckedData.size()==0){
            Toast.makeText(this,"您还没有选中任何数据！",Toast.LENGTH_SHORT).show();
        }else{
            beSureDelete();
        }
    }

    private void beSureDelete() {
        // Removes by equals, using the objects collected in mCheckedData.
        packageList.removeAll(mCheckedData);

        // Runs after the removal, so it resets positions up to the new, shorter list size.
        setStateCheckedMap(false);
        mCheckedData.clear();

        isSelectedAll=false;
        mMainCkb.setChecked(false);
        _adapter.notifyDataSetChanged();
        Toast.makeText(this,"删除成功",Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears first so that switching to all-selected does not add rows twice; switching off leaves
     * nothing selected. The null check covers a click on the header box before any list has been
     * loaded.
     */
    private void selectAll(){
        mCheckedData.clear();
        isSelectedAll=!isSelectedAll;
        if (isSelectedAll){
            setStateCheckedMap(true);
            mCheckedData.addAll(packageList);
        }else{
            setStateCheckedMap(false);
        }
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes both the shared map read by the adapter and the ListView's own checked state, for
     * every current position.
     */
    private void setStateCheckedMap(boolean check){
        //手动将stateCheckedMap中的所有选项更改，并通知adapter更新UI
        for(int i=0;i<packageList.size();i++){
            stateCheckedMap.put(i,check);
            lListView.setItemChecked(i,check);
        }
    }
    /**
     * Sends params as a form-encoded POST; a null map gives an empty form. The call is queued, so
     * both callbacks run on an OkHttp worker thread. onSuccess receives the raw Response for any
     * HTTP status, and reading its body is left to the caller.
     */
    public void requestPost(String url, Map<String,String> params ,final HttpCallBack httpCallBack){
        FormBody.Builder builder = new FormBody.Builder();
        //Map转请求体
        if(params!=null)
            for (String k : params.keySet()) {
                builder.add(k.toString(), params.get(k));
            }
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Picks the toast from the device's connectivity: with a network up, only
                // ConnectException and SocketTimeoutException get a message, and other IO errors
                // show none; with no active network a general network message is shown.
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    if (e instanceof ConnectException){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PdaMoveFrameScanActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if (e instanceof SocketTimeoutException){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PdaMoveFrameScanActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }else{
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PdaMoveFrameScanActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Runs after any toast has been posted, whatever the cause of the failure.
                httpCallBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                httpCallBack.onSuccess(response);
            }
        });
    }
    /**
     * Same flow and error toasts as requestPost, but the body is the given string sent as UTF-8
     * JSON.
     */
    public void requestJson(String url, String json ,final HttpCallBack httpCallBack){
        RequestBody requestBody =FormBody.create( MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    if (e instanceof ConnectException){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PdaMoveFrameScanActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if (e instanceof SocketTimeoutException){
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PdaMoveFrameScanActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }else{
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PdaMoveFrameScanActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                httpCallBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                httpCallBack.onSuccess(response);
            }
        });
    }

    /**
     *  初始化页面及相关数据
     */
    private void initView(){
        // Stores the caller's token both here and in Soldier.userToken, starts getFrameConfig,
        // then restores the list cached by onDestroy under stock_orders. The JSON keys must match
        // the ones onDestroy writes. A parse error stops the restore, and the list stays unbound
        // until a later getNos or refreshList calls initViewOper.
        sp=getSharedPreferences("soldier",MODE_PRIVATE);
        spEditor=sp.edit();
        //获取主程序带来的token
        Intent intent = getIntent();
        intentUserToken =intent.getStringExtra("userToken");
        Soldier.userToken=intentUserToken;
        getFrameConfig();

        //查询本地是否有缓存单号
        String orders = sp.getString("stock_orders","");
        if (!Soldier.isEmpty(orders)) {
            JSONObject jo;
            try {
                JSONArray frames = new JSONArray(orders);
                for (int i = 0, size = frames.length(); i < size; i++) {
                    jo = frames.getJSONObject(i);
                    // getString throws on a missing key, which ends the whole restore in the catch
                    // below.
                    String no = jo.getString("recipient_no");
                    String companyCode = jo.getString("company_code");
                    String companyName = jo.getString("company_name");
                    String id = jo.getString("id");
                    String takeCodeFinal = jo.getString("take_code_final");

                    String frame = jo.getString("frame_code");
                    String floor = jo.getString("floor");

                    String frameCodePrevious = jo.getString("frame_code_previous");
                    String floorPrevious = jo.getString("floor_previous");
                    // The constructor takes the previous shelf and floor; the current ones are set
                    // after it.
                    MoveFramePackage bean =  new MoveFramePackage(no, companyCode, companyName, frameCodePrevious,floorPrevious,takeCodeFinal);
                    bean.setId(id);
                    bean.setFrame(frame);
                    bean.setFloor(floor);
                    packageList.add(bean);
                }
                initViewOper(packageList);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * 获取货架配置
     */
    private void getFrameConfig(){
        //获取货架按钮的开关状态
        String scheme1="https://api.station.example/index.php/api_v1/api.app.station_v1/getFrameSwitch?token="+intentUserToken;
        String scheme2="https://api.station.example/index.php/api_v1/api.app.station_v1/frames?token="+intentUserToken;
        // Two chained requests: the first returns a switch, and the shelf list is fetched only
        // when its code is true and data equals 1; otherwise, and on any parse or network error,
        // frameArray stays null.
        this.requestPost(scheme1, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The body is read on the worker thread before anything is posted to the UI, and
                // it can be read only once.
                String result = response.body().string();
                Log.i("OkHttp",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt and getBoolean throw when the fields are missing or not convertible,
                    // which lands in the catch below.
                    int switch1 = jsonObject.getInt("data");
                    boolean state = jsonObject.getBoolean("code");
                    if(state==true&&switch1==1){
                        PdaMoveFrameScanActivity.this.requestPost(scheme2, null, new HttpCallBack() {
                            @Override
                            public void onSuccess(Response response2) throws IOException {
                                // Copied into a final local so the posted runnable can parse it on
                                // the main thread.
                                final String result1 = response2.body().string();
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("OkHttp",result1);
                                        try{
                                            JSONObject jsonObject = new JSONObject(result1);
                                            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                                            // Assigned on the main thread, the same thread that
                                            // reads it in onClick.
                                            frameArray=dataJsonArray;
                                        }catch (Exception e){
                                            Log.i("OkHttp",e.getMessage());
                                        }
                                    }
                                });
                            }
                            @Override
                            public void onError(IOException error) {
                                Log.i("OkHttp",error.getMessage());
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
                }catch (Exception e){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }
            @Override
            public void onError(IOException error) {
                Log.i("OkHttp",error.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Builds a fresh adapter over the shared list and map, then resets every selection; the item
     * click listener is set again on each call.
     */
    private void initViewOper(List<MoveFramePackage> packageList){
        _adapter=new MoveFrameAdapter(PdaMoveFrameScanActivity.this,packageList,stateCheckedMap);
        lListView.setAdapter(_adapter);
        mCheckedData.clear();
        isSelectedAll=false;
        mMainCkb.setChecked(false);
        //手动将stateCheckedMap中的所有选项更改，并通知adapter更新UI
        setStateCheckedMap(false);
        lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateCheckBoxStatus(view,position);
            }
        });
    }
    /**
     * Shown only when at least one row is checked. The shelf and floor fields route their clicks
     * to onClick here, which opens FrameActivity and FloorActivity.
     */
    public void input(){
        if(mCheckedData.size()>0){
            customSelectFrameDialog = new AlertDialog.Builder(PdaMoveFrameScanActivity.this).create();
            LayoutInflater inflater = LayoutInflater.from(PdaMoveFrameScanActivity.this);
            View customLayout = inflater.inflate(R.layout.dialog_select_frame, null);
            customSelectFrameDialog.setTitle("选择新货架");
            customSelectFrameDialog.setView(customLayout);
            xmFrameCode = customLayout.findViewById(R.id.frame_code);
            xmFloor = customLayout.findViewById(R.id.floor);
            xmFrameCode.setOnClickListener(this);
            xmFloor.setOnClickListener(this);
            customLayout.findViewById(R.id.makesure).setOnClickListener(this);
            customLayout.findViewById(R.id.cancel).setOnClickListener(this);

            Button cancelBtn = (Button) customLayout.findViewById(R.id.cancel);
            // These listeners replace the ones set to this activity just above, so onClick never
            // receives the cancel or confirm buttons.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    customSelectFrameDialog.dismiss();
                }
            });
            Button makesureBtn = (Button) customLayout.findViewById(R.id.makesure);
            makesureBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    customSelectFrameDialog.dismiss();
                    // The shelf code comes from the tag set in onActivityResult rather than from
                    // the "code-name" text; the floor comes from the visible text.
                    if(xmFrameCode.getTag() != null) {
                        mFrameCode = xmFrameCode.getTag().toString();
                    }else{
                        mFrameCode = "";
                    }
                    if(xmFloor.getText() != null) {
                        mFloor = xmFloor.getText().toString().trim();
                    }else{
                        mFloor = "";
                    }
                    inputDo(mFrameCode,mFloor);
                }
            });
            customSelectFrameDialog.show();
        }else{
            Toast.makeText(PdaMoveFrameScanActivity.this,"您还没有选择要移库的单号",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 执行移库
     * @param newfame 新货架编码
     * @param floor 新楼层
     */
    public void inputDo(String newfame,String floor){

        // A shelf must have been picked; the floor may be empty.
        if(newfame.isEmpty() || newfame.length()==0){
            Toast.makeText(PdaMoveFrameScanActivity.this,"必须选择移库后的货架",Toast.LENGTH_LONG).show();
            return;
        }

        // Clears the filter fields so the next getNos starts without them; the chosen shelf and
        // floor have already been passed in as arguments.
        mFrameCode =  mFloor = "";
        scanNo =  companyCode = beginTime = endTime = "";
        // 批量移动货架
        int size = mCheckedData.size();
        String ids = "";   //所有待移动运单的ID

        // Joins the checked ids with commas and then drops the last comma; for ids 12 and 15 the
        // loop builds "12,15," and the trim gives "12,15".
        for (int i=0;i<size;i++){
            ids =  ids +  mCheckedData.get(i).getId() + ",";
        }

        if(ids!=""){
            ids = ids.substring(0,ids.length()-1);
        }

        String scheme= "https://api.station.example/index.php/api_v1/api.app.station_v1/changeFrame?token="+intentUserToken;
        Map<String,String> params = new HashMap<>();
        params.put("ids",ids);
        params.put("frameCode",newfame);
        params.put("floor",floor);
        // When code is true, the message is shown and spoken, the selection is cleared and
        // refreshList reloads the listed parcels with their new shelf; when code is false, the
        // message is shown and spoken and the selection stays as it was.
        this.requestPost(scheme, params, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String result3 =response.body().string();
                Log.i("OkHttp",result3);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String msgStr="";
                        try{
                            JSONObject jsonObject = new JSONObject(result3);
                            boolean state = jsonObject.getBoolean("code");
                            if(state){
                                msgStr=jsonObject.getString("msg");
                                Toast.makeText(PdaMoveFrameScanActivity.this,msgStr,Toast.LENGTH_LONG).show();
                                playUrlSound(msgStr);
                                // 更新页面
                                mCheckedData.clear();
                                isSelectedAll=false;
                                mMainCkb.setChecked(false);
                                //手动将stateCheckedMap中的所有选项更改，并通知adapter更新UI
                                setStateCheckedMap(false);
                                refreshList();

                            }else{
                                msgStr=jsonObject.getString("msg");
                                Toast.makeText(PdaMoveFrameScanActivity.this,msgStr,Toast.LENGTH_LONG).show();
                                playUrlSound(msgStr);
                            }
                        }catch (Exception e){
                            Log.i("OkHttp",e.getMessage());
                        }
                    }
                });
            }
            @Override
            public void onError(IOException error) {
                Log.i("OkHttp",error.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * 播放语音
     * @param text
     */
    public void playUrlSound(final String text){
        // URL-encodes the text into the query string, falling back to the raw text if encoding
        // throws. The reply's data.url is passed to SoundManage on the main thread, and any parse
        // error is only logged.
        String encodeText=text;
        try {
            encodeText = URLEncoder.encode(encodeText, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        String scheme_sound="http://api.station.example/index.php/api_v1/api.plugin.speech/text2audio?text="+encodeText;
        this.requestPost(scheme_sound, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String result = response.body().string();
                Log.i("OkHttp",result);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jsonObject = new JSONObject(result);
                            Log.i("OkHttp",jsonObject.getJSONObject("data").getString("url"));
                            soundManage.playUrl(jsonObject.getJSONObject("data").getString("url"));
                        }catch (Exception e){
                            Log.i("OkHttp",e.getMessage());
                        }
                    }
                });
            }
            @Override
            public void onError(IOException error) {
                Log.i("OkHttp",error.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }
    /**
     * 键盘隐藏
     */
    private void hintKeyboard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                // 表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Compresses the NV21 frame to a JPEG at quality 100, decodes it, then scales it down to fit
     * the surface, keeping the aspect. Example: a 1280x800 frame on a 720x1000 surface gives
     * scaleX 0.5625 and scaleY 1.25, so ratio is 0.5625 and the bitmap becomes 720x450. With a
     * rotation of 90 or 270 the surface sides are swapped first.
     */
    private Bitmap yuv2Bitmap(byte[] yuv, int w, int h) {
        YuvImage yuvImg = new YuvImage(yuv, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        yuvImg.compressToJpeg(new Rect(0, 0, w, h), 100, os);
        byte[] jpegByte = os.toByteArray();
        Bitmap bmp = BitmapFactory.decodeByteArray(jpegByte, 0, jpegByte.length);
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        float scaleX = ((float) this.surfeceView.getWidth()) / w;
        float scaleY = ((float) this.surfeceView.getHeight()) / h;

        if (mRotateDegrees == 90 || mRotateDegrees == 270) {
            scaleX = ((float) this.surfeceView.getHeight()) / w;
            scaleY = ((float) this.surfeceView.getWidth()) / h;
        }

        //取小的一边截取图片
        if (scaleY > scaleX) {
            //scaleX小，以scaleX缩放
            ratio = scaleX;
        } else {
            //scaleY小，以scaleY缩放
            ratio = scaleY;
        }
        Log.d(TAG, "ratio :" + ratio);

        // A ratio of 0 or less means the surface has not been measured yet (size 0); above 1 the
        // surface is larger than the frame and no upscaling is done. Both keep the decoded size.
        if (ratio <= 0 || ratio > 1) {
            //不需要缩放
            Log.d(TAG, "no scale");
        } else {
            //进行缩放
            Bitmap temp = scaleBitMap(bmp, ratio);
            if (bmp != null && bmp != temp) {
                bmp.recycle();
            }
            bmp = temp;
        }

        return bmp;
    }

    /**
     * 缩放bitmap
     * @param origin
     * @param ratio
     * @return
     */
    private Bitmap scaleBitMap(Bitmap origin, float ratio) {
        // Returns null for a null input. When createBitmap hands back the source itself (for
        // example at ratio 1), the equals check keeps it from being recycled; otherwise the source
        // is recycled and only the new bitmap stays usable.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * yv12格式转nv21格式
     * @param data
     * @param width
     * @param height
     * @return
     */
    private byte[] yv12Tonv21(byte[] data, int width, int height) {
        // Copies the Y plane, then interleaves the two quarter-size chroma planes, writing a byte
        // from the plane right after Y and then one from the plane after that. Example, 4x2: ySize
        // is 8, the planes start at 8 and 10, and output bytes 8 to 11 become data[8], data[10],
        // data[9], data[11]. Width times height must be a multiple of 4, and data must hold at
        // least width*height*3/2 bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        // 复制 Y 值
        int ySize = width * height;
        System.arraycopy(data, 0, yuv, 0, ySize);

        int uIndex = ySize;
        int vIndex = ySize + ySize / 4;

        int j = 0;
        while (j < ySize / 2) {
            yuv[ySize + j] = data[uIndex++];
            j++;
            yuv[ySize + j] = data[vIndex++];
            j++;
        }
        return yuv;
    }
    /**
     * 获取系统属性值
     *
     * @param prop
     * @param defaultvalue
     * @return
     */
    protected String getSystemProp(String prop, String defaultvalue) {
        // Calls the hidden SystemProperties.get(String, String) by reflection; any failure, such
        // as the class or method being absent, returns defaultvalue.
        String value = defaultvalue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            //① 参数类型
            Class<?>[] types =
                    new Class[]{String.class, String.class};
            Method getInt = c.getMethod("get", types);
            //② 执行方法时,方法的传入参数
            Object[] para = new Object[]{prop, defaultvalue};
            Object retObj = getInt.invoke(null, para);
            value = (String) retObj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
    /**
     * 绘制bitmap缩放的中心为surfaceview的中心
     *
     * @param bitmap
     * @param x
     * @param y
     * @param codeCoordinate
     * @param flag
     */
    private void drawBitmap(Bitmap bitmap, int x, int y, CodeCoordinate codeCoordinate, int flag) {
        // Draws the frame at (x, y), four corner marks inset from the bitmap edges, an optional
        // crosshair and, when a code was found, brackets around it. lockCanvas gives null when the
        // surface is not ready; the draw then throws into the catch, and nothing is posted because
        // canvas is null.
        if (surfeceView == null) {
            return;
        }
        SurfaceHolder holder = surfeceView.getHolder();
        if (holder == null) {
            return;
        }

        Canvas canvas = holder.lockCanvas();
        try {
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                if (mRotateDegrees != 0) {
                    //如果有旋转角度  先旋转至跟扫描角度一致
                    Matrix matrix = new Matrix();
                    // Rotates about the surface centre, so the frame turns in place.
                    matrix.postRotate(mRotateDegrees, surfeceView.getWidth() / 2f, surfeceView.getHeight() / 2f);
                    canvas.setMatrix(matrix);
                }
                canvas.drawBitmap(bitmap, x, y, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.WHITE);
                mPaint.setStrokeWidth(4);
                // The 16 px crosshair at the surface centre is drawn only when this system
                // property reads "true".
                if("true".equals(getSystemProp("persist.sys.nls.crossshow", "false"))){
                    //画十字
                    canvas.drawLine(surfeceView.getWidth() / 2f - 16, surfeceView.getHeight() / 2f,
                            surfeceView.getWidth() / 2f + 16, surfeceView.getHeight() / 2f, mPaint);
                    canvas.drawLine(surfeceView.getWidth() / 2f, surfeceView.getHeight() / 2f - 16,
                            surfeceView.getWidth() / 2f, surfeceView.getHeight() / 2f + 16, mPaint);
                }
                //画框
                Path INSIDE_MASK = new Path();
                // Each corner is an L whose bend sits 5/90 of the bitmap size in from its edge,
                // with arms 5/90 long. Example: a 720x450 bitmap at (0,0) gets its top-left bend
                // at (40,25) and arms to (40,50) and (80,25).
                INSIDE_MASK.moveTo(x + width * 5 / 90f, y + height * 10 / 90f);
                INSIDE_MASK.lineTo(x + width * 5 / 90f, y + height * 5 / 90f);
                INSIDE_MASK.lineTo(x + width * 10 / 90f, y + height * 5 / 90f);

                INSIDE_MASK.moveTo(x + width * 80 / 90f, y + height * 5 / 90f);
                INSIDE_MASK.lineTo(x + width * 85 / 90f, y + height * 5 / 90f);
                INSIDE_MASK.lineTo(x + width * 85 / 90f, y + height * 10 / 90f);

                INSIDE_MASK.moveTo(x + width * 85 / 90f, y + height * 80 / 90f);
                INSIDE_MASK.lineTo(x + width * 85 / 90f, y + height * 85 / 90f);
                INSIDE_MASK.lineTo(x + width * 80 / 90f, y + height * 85 / 90f);

                INSIDE_MASK.moveTo(x + width * 10 / 90f, y + height * 85 / 90f);
                INSIDE_MASK.lineTo(x + width * 5 / 90f, y + height * 85 / 90f);
                INSIDE_MASK.lineTo(x + width * 5 / 90f, y + height * 80 / 90f);

                canvas.drawPath(INSIDE_MASK, mPaint);
                // Later strokes, the code brackets, are drawn in green.
                mPaint.setColor(Color.GREEN);

                // Brackets are drawn only when the callback's type is 1 and coordinates are
                // supplied.
                if (flag == 1 && codeCoordinate != null) {
                    Log.d(TAG, codeCoordinate.toString());
                    //区域宽度缩放
                    float scale = (ratio > 0 && ratio <= 1) ? ratio : 1;
                    float coordinateX1 = (float) (codeCoordinate.getX1() * scale + x);
                    float coordinateX2 = (float) (codeCoordinate.getX2() * scale + x);
                    float coordinateX3 = (float) (codeCoordinate.getX3() * scale + x);
                    float coordinateX4 = (float) (codeCoordinate.getX4() * scale + x);
                    float coordinateY1 = (float) (codeCoordinate.getY1() * scale + y);
                    float coordinateY2 = (float) (codeCoordinate.getY2() * scale + y);
                    float coordinateY3 = (float) (codeCoordinate.getY3() * scale + y);
                    float coordinateY4 = (float) (codeCoordinate.getY4() * scale + y);

                    Path path = new Path();
                    // At each of the four corners, a bracket runs 1/8 of the way toward each
                    // neighbouring corner. Example: with X1 = 0 and X2 = 80, the arm from corner 1
                    // ends at (7*0 + 80)/8 = 10.
                    path.moveTo((7 * coordinateX1 + coordinateX4) / 8, (7 * coordinateY1 + coordinateY4) / 8);
                    path.lineTo(coordinateX1, coordinateY1);
                    path.lineTo((7 * coordinateX1 + coordinateX2) / 8, ((8 - 1) * coordinateY1 + coordinateY2) / 8);

                    path.moveTo((7 * coordinateX2 + coordinateX1) / 8, (7 * coordinateY2 + coordinateY1) / 8);
                    path.lineTo(coordinateX2, coordinateY2);
                    path.lineTo((7 * coordinateX2 + coordinateX3) / 8, (7 * coordinateY2 + coordinateY3) / 8);

                    path.moveTo((coordinateX2 + 7 * coordinateX3) / 8, (coordinateY2 + 7 * coordinateY3) / 8);
                    path.lineTo(coordinateX3, coordinateY3);
                    path.lineTo((7 * coordinateX3 + coordinateX4) / 8, (7 * coordinateY3 + coordinateY4) / 8);

                    path.moveTo((coordinateX3 + 7 * coordinateX4) / 8, (coordinateY3 + 7 * coordinateY4) / 8);
                    path.lineTo(coordinateX4, coordinateY4);
                    path.lineTo((7 * coordinateX4 + coordinateX1) / 8, (7 * coordinateY4 + coordinateY1) / 8);
                    canvas.drawPath(path, mPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                surfeceView.getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Writes a JPEG into app-private storage, replacing any file with the same name, and returns a
     * File for that path. The stream is closed even if compress throws. The bitmap is recycled
     * after writing, so callers must not use it afterwards.
     */
    public File saveFile(Bitmap bm, String fileName,int quality) throws IOException {
        FileOutputStream fos = this.openFileOutput(fileName, Context.MODE_PRIVATE);
        BufferedOutputStream fos_buff = new BufferedOutputStream(fos);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, quality, fos_buff);
            fos_buff.flush();
        } finally {
            fos_buff.close();
        }
        File file = new File(this.getFilesDir(), fileName);
        Log.e("myCaptureFile", file.getPath());
        if (bm != null) {
            bm.recycle();
        }
        return file;
    }

    /**
     * Handles each preview frame from ScanTool: converts it to NV21, decodes and scales it,
     * centres it on the surface, draws it with its overlays, may save it as a photo, and then
     * recycles it.
     */
    @Override
    public void OnPreViewCallBack(byte[] data, int sizeX, int sizeY, int type, CodeCoordinate codeCoordinate) {
        byte[] datatemp = yv12Tonv21(data, sizeX, sizeY);
        mBitmap = yuv2Bitmap(datatemp, sizeX, sizeY);
        if (mBitmap != null) {

            int b = 0;
            int c = 0;
            // Offsets centre the scaled frame; they are negated when passed to drawBitmap.
            // Example: a 1280x800 frame at ratio 0.5625 on a 720x1000 surface gives b = (720 -
            // 720)/2 = 0 and c = (450 - 1000)/2 = -275, so the frame is drawn 275 px down.
            if (ratio > 0 && ratio <= 1) {
                //x轴偏移
                b = (int) ((sizeX * ratio - surfeceView.getWidth()) / 2);
                //y轴偏移
                c = (int) ((sizeY * ratio - surfeceView.getHeight()) / 2);

            } else if (ratio > 0) {
                // When the frame is smaller than the surface, no scaling was done, so the raw size
                // is centred instead.
                b = (sizeX - surfeceView.getWidth()) / 2;
                c = (sizeY - surfeceView.getHeight()) / 2;
            }
            drawBitmap(mBitmap, -b, -c, codeCoordinate, type);
            try {
                // 拍照功能
                if(Soldier.instockPhoto > 0){
                    //当前时间和扫描到最后一个单号的间隔  如果超过200毫秒  就不取帧图片
                    long scanLastTime = System.currentTimeMillis() - currentNoTimestamp;
                    if(!currentNo.equals("") && scanLastTime  < 200 && mBitmap != null){
                        // 拍照 保存图片
                         String savePath = currentNo + ".jpg";
                         saveFile(mBitmap,savePath,80);
                     }
                }

            } catch (IOException e) {
                Log.e("myCaptureFile",e.getMessage());
            } finally {
                // Frees the frame whether or not a photo was saved.
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
            }
        }
    }
    /**
     * Handles results delivered through ScanResultReceiver.
     */
    @Override
    public void onScanSucceed(ScanResult scanResult) {
        if (scanResult != null) {
            String code = String.format(scanResult.getResultA(), scanResult.getResultB());
            // Codes of 30 or more characters are dropped without a beep or a query.
            if (code.length() < 30) {
                beepManager.playBeepSoundAndVibrate();
                //记录扫描序列号
                currentNo =  code;
                currentNoTimestamp = System.currentTimeMillis();
                if (currentNo.length() > 0){
                    scanNo =  currentNo;
                    // A scan queries by number alone, so every filter field is cleared.
                    companyCode = mFrameCode = mFloor = beginTime = endTime = "";
                    getNos();
                }
            }
        }
    }
    @Override
    public void onScanFailed() {

    }

    /**
     * Dispatches clicks by view id, including the shelf and floor fields of the dialog built in
     * input().
     */
    @Override
    public void onClick(View view) {
        Log.i("zww","id="+view.getId());
        if (view.getId() == R.id.capture_back) {
            finish();
        } else if (view.getId() == R.id.capture_preview){
            //点击预览区域不做处理
        }else if(view.getId() == R.id.ckb_main){
            selectAll();
        }else if(view.getId() == R.id.clear_btn){
            delete();
        }else if(view.getId() == R.id.input){
            input(); // 弹出移库命令框

        }else if (view.getId() == R.id.no_edit){ //手动输入运单号
            if (mNeedFlashLightOpen) {
                mNeedInputOpen = false;
            }
            Log.i("zww","结束");
            // Asks for a waybill number by hand; a non-empty value goes through the same getNos
            // path as a scan.
            new CommomDialog(PdaMoveFrameScanActivity.this, R.style.dialog, "快递单号", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean isConfirm, String inputResult) {

                    if (isConfirm) {
                        if(inputResult == ""||inputResult == null||inputResult.isEmpty() ){
                            Toast toast = Toast.makeText(PdaMoveFrameScanActivity.this, "运单号不能为空", Toast.LENGTH_SHORT);
                            toast.show();
                            try {
                                // 获取Dialog的mShowing字段
                                Field mShowing = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                mShowing.setAccessible(true);
                                // true表示 可以关闭。 false 表示不可以关闭
                                mShowing.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{

                            scanNo =  inputResult;
                            companyCode = mFrameCode = mFloor = beginTime = endTime = "";
                            getNos();
                        }
                        dialog.dismiss();
                    } else {
                        try {
                            // 获取Dialog的mShowing字段
                            Field mShowing = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            mShowing.setAccessible(true);
                            // true表示 可以关闭。 false 表示不可以关闭
                            mShowing.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    mNeedInputOpen = true;
                }
            }).setTitle("手动输入").show();

        }else if(view.getId() == R.id.image_filter){

            // frameArray may still be null here; the sheet's choice comes back through
            // returnFragmentData.
            new FilterBottomSheetFragment().setArray(frameArray)
                    .show(getSupportFragmentManager(), "dialog");//这里是bottom-sheet-frag的显示

        }else if(view.getId() == R.id.frame_code){

            Intent intent = new Intent(PdaMoveFrameScanActivity.this,FrameActivity.class);
            // Sends the loaded shelf list as a JSON string, or an empty string before it has
            // loaded; the choice comes back in onActivityResult with request code 1.
            intent.putExtra("frame",frameArray !=null ? frameArray.toString():"");
            intent.putExtra("from","record");
            startActivityForResult(intent,1);

        }else if(view.getId() == R.id.floor){

            // A floor can be picked only after a shelf has been chosen and only if that shelf
            // returned a non-empty floor value in the tag; the choice comes back with request code
            // 2.
            if(xmFrameCode.getTag() == null || Soldier.isEmpty(xmFrameCode.getText().toString())){
                Toast.makeText(PdaMoveFrameScanActivity.this, "请先选择货架", Toast.LENGTH_LONG).show();
                return;
            }
            if(xmFloor.getTag() == null || Soldier.isEmpty(xmFloor.getTag().toString().trim())){
                Toast.makeText(PdaMoveFrameScanActivity.this, "该货架无层数可选", Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(PdaMoveFrameScanActivity.this,FloorActivity.class);
            String str = "";
            if(xmFloor.getTag() != null) {
                str = xmFloor.getTag().toString().trim();
            }
            intent.putExtra("frameCode",xmFrameCode.getTag().toString());
            intent.putExtra("floor",str);
            intent.putExtra("from","record");
            startActivityForResult(intent,2);
        }
        
    }
    /**
     * Returning false leaves every touch to the view's normal handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            default:
                break;
        }
        return false;
    }
    /**
     * Only positive result codes are handled, and Activity.RESULT_OK is -1, so the picker
     * activities must return a positive code. Request 1 fills the shelf field and resets the
     * floor; request 2 sets the floor text that the confirm button reads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode > 0) {//请求数据成功
            switch (requestCode) {
            case 1:
                String shelvesName = data.getStringExtra("shelves_name");
                String shelvesCode = data.getStringExtra("shelves_code");
                String shelvesFloor = data.getStringExtra("shelves_floor");
                xmFrameCode.setText(shelvesCode + "-" + shelvesName);
                // A shelf floor value of "0" leaves the floor tag empty, which the floor click
                // treats as having no floors to pick.
                if(shelvesFloor.equals("0")) {
                    xmFloor.setText("");
                    xmFloor.setTag("");
                }else{
                    xmFloor.setText("");
                    xmFloor.setTag(shelvesFloor);
                }
                // The tag keeps the bare code that inputDo sends; the text shows "code-name".
                xmFrameCode.setTag(shelvesCode);
                break;
            case  2:
                String str = data.getStringExtra("select_floor");
                xmFloor.setText(str);
                String frameCode = xmFrameCode.getTag().toString().trim();
            }
        }
    }

    /**
     * Reconnects the scanner each time the screen comes back, since onPause disconnects it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mScanTool != null && !mScanTool.IsConnect()){
            mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT);
        }
        
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        if(mScanTool != null && mScanTool.IsConnect()){
            mScanTool.Disconnect();
        }
        inactivityTimer.onPause();
        super.onPause();
    }

    /**
     * Closes the sound players, clears the stock_frame and stock_floor keys, and saves packageList
     * as JSON under stock_orders with the keys initView reads back. An empty list writes an empty
     * string, so initView skips the restore; apply writes asynchronously. The scanner is then
     * disconnected and the receiver unregistered.
     */
    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (Soldier.beepManager != null) {
            Soldier.beepManager.close();
        }
        beepManager.close();
        mobileBeepManager.close();
        client=null;

        //保存现场
        // 清空旧缓存
        spEditor.putString("stock_frame_code","");
        spEditor.putString("stock_frame_text","");
        spEditor.putString("stock_floor","");
        spEditor.putString("stock_floor_total","");
        // 保存新缓存
        String orders="";


        int size = packageList.size();
        if(size>0){
            try {
                JSONArray orderJsonArray = new JSONArray();
                // Stores the previous shelf and floor beside the current ones so initView can
                // rebuild each package through the same constructor.
                for (int i=0; i<size; i++) {
                    JSONObject jb = new JSONObject();
                    String no = packageList.get(i).getNo();
                    String companyCode = packageList.get(i).getCompanyCode();
                    String companyName = packageList.get(i).getCompanyName();
                    String id = packageList.get(i).getId();

                    String frame = packageList.get(i).getFrame();
                    String floor = packageList.get(i).getFloor();

                    jb.put("recipient_no",no);
                    jb.put("company_code",companyCode);
                    jb.put("company_name",companyName);
                    jb.put("id",id);
                    jb.put("take_code_final",packageList.get(i).getTakeCodeFinal());
                    jb.put("frame_code",frame);
                    jb.put("floor",floor);
                    jb.put("frame_code_previous",packageList.get(i).getFrameCodePrevious());
                    jb.put("floor_previous",packageList.get(i).getFloorPrevious());
                    orderJsonArray.put(i, jb);
                }

                orders=orderJsonArray.toString();
            } catch (JSONException e) {

            }
        }
        spEditor.putString("stock_orders",orders);
        spEditor.apply();
        if(mScanTool != null && mScanTool.IsConnect()){
            mScanTool.Disconnect();
        }
        unregisterReceiver(scanResultReceiver);
        mRegistered = false;
        finish();
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        SDK.requestAllFeature();
        // Returns result code 101 to the caller before closing.
        setResult(101);
        finish();
    }

    /**
     * Accepts a ZXing result and, like a hardware scan, beeps and queries by number alone when the
     * text is not empty.
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
    	
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();

        String result = rawResult.getText();
        if(result.length()>0){
            scanNo =  result;
            companyCode = mFrameCode = mFloor = beginTime = endTime = "";
            getNos();
        }
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    public RecycledImageView getImageViewCapture() {
        return imageViewCapture;
    }
    /**
     * Reads the status-bar dimension id from the internal resource class by reflection and
     * converts it to pixels; any failure returns 0.
     */
    private int getStatusBarHeight() {
        int displayHeight = 0;
        try {

            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject =  localClass.newInstance();
            int i5 = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
            displayHeight = getResources().getDimensionPixelSize(i5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayHeight;
    }
    /**
     * Content top minus the status-bar height; 0 if anything throws.
     */
    public int getTitleHeight(){
        try {
        //获取view
        Window window = getWindow();
        View view = window.findViewById(Window.ID_ANDROID_CONTENT);
        int contentTop = view.getTop();
        //状态栏的高度
        int statusBarHeight = getStatusBarHeight();
        // statusBarHeight是上面所求的状态栏的高度
        return contentTop - statusBarHeight;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  0;
    }

    /**
     * Replaces all filter fields with the sheet's values and clears scanNo, so getNos runs a
     * filter query rather than a lookup of one number.
     */
    @Override
    public void returnFragmentData(Map<String,String> data) {
        // 接收筛选条件并刷新列表
        Log.i("returnFragmentData:",data.toString());

        companyCode = data.get("company_code");
        mFrameCode = data.get("frame");
        mFloor = data.get("floor");
        beginTime = data.get("beginTime");
        endTime = data.get("endTime");
        scanNo = "";
        getNos();
    }

    /**
     * Stops with a toast when scanNo is already listed. It then posts the number and filters as
     * JSON with status "2" and page "1", and appends only the returned parcels whose numbers are
     * not already listed. An empty data array shows a not-found toast, and code false shows and
     * speaks the server message.
     */
    public void getNos(){
        // 表单中已经存在
        if(hasNo(scanNo)){
            Soldier.showToast(this,"该运单号已扫描");
            return;
        }
        // 从后台查询出运单号所对应的对象
        String scheme= "https://api.station.example/index.php/api_v1/api.app.station_v1/newQueryOrder?token="+intentUserToken;
        Map<String,String> params = new HashMap<>();
        params.put("no",scanNo);
        params.put("status","2");
        params.put("page","1");
        params.put("startTime",beginTime);
        params.put("endTime",endTime);
        params.put("companyCode",companyCode);
        params.put("frameCode",mFrameCode);
        params.put("floor",mFloor);
        Gson gson = new Gson();
        String json =  gson.toJson(params);

        this.requestJson(scheme, json, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String result = response.body().string();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jsonObject = new JSONObject(result);
                            Log.i("OkHttp_newQueryOrder",jsonObject.toString());

                            boolean state=jsonObject.getBoolean("code");
                            if(state){
                                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                                JSONObject jb;
                                int size = dataJsonArray.length();
                                if(size==0){
                                    Toast.makeText(PdaMoveFrameScanActivity.this,"没有查找到包裹或已出库",Toast.LENGTH_LONG).show();
                                }
                                for (int i = 0; i < size; i++) {
                                    jb=dataJsonArray.getJSONObject(i);
                                    String no = jb.getString("recipient_no");
                                    String companyCode = jb.getString("company_code");
                                    String companyName = jb.getString("company_name");
                                    String id = jb.getString("id");
                                    String takeCodeFinal = jb.getString("take_code_final");
                                    String frame = jb.getString("frame_code");
                                    String floor = jb.getString("floor");

                                    String framePrevious = jb.getString("frame_code_previous");
                                    String floorPrevious = jb.getString("floor_previous");
                                    MoveFramePackage bean = new MoveFramePackage(no, companyCode, companyName, framePrevious,floorPrevious,takeCodeFinal);
                                    bean.setId(id);
                                    bean.setFrame(frame);
                                    bean.setFloor(floor);

                                    // A filter query can return parcels that were added earlier,
                                    // so each one is checked again to keep numbers unique.
                                    if(!hasNo(no)){
                                        packageList.add(bean);
                                    }
                                }
                                // Rebinding also resets every selection.
                                initViewOper(packageList);
                            }else{
                                Soldier.showToast(PdaMoveFrameScanActivity.this,jsonObject.getString("msg"));
                                playUrlSound(jsonObject.getString("msg"));
                            }
                        }catch (Exception e){
                            Log.i("OkHttp",e.getMessage());
                        }
                    }
                });

            }
            @Override
            public void onError(IOException error) {
                Log.i("OkHttp_error:",error.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Linear scan by exact string match; an empty list gives false.
     */
    private boolean hasNo(String no){
        for (MoveFramePackage p : packageList) {
            if (p.getNo().equals(no)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins every listed number with commas, for example A1 and B2 give "A1,B2", and does nothing
     * when the list is empty. The numbers go both into the query string and into the JSON body.
     */
    public void refreshList(){
        String nos="";
        int size = packageList.size();
        for (int i = 0; i < size; i++) {
            MoveFramePackage bean = packageList.get(i);
            if(nos.length()==0){
                nos = bean.getNo();
            }else{
                nos += ","+bean.getNo();
            }
        }
        if(nos.length()==0)
            return;

        String scheme_text2audio= "https://api.station.example/index.php/api_v1/api.app.station_v1/queryNo?nos={nos}&token=";
        scheme_text2audio=scheme_text2audio.replace("{nos}",nos);
        scheme_text2audio=scheme_text2audio+intentUserToken;

        Map<String,String> params = new HashMap<>();
        params.put("nos",nos);
        Gson gson = new Gson();
        String json =  gson.toJson(params);

        this.requestJson(scheme_text2audio, json, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String result = response.body().string();
                Log.i("OkHttp",result);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            JSONObject jsonObject = new JSONObject(result);
                            Log.i("OkHttp",jsonObject.toString());
                            boolean state=jsonObject.getBoolean("code");
                            if(state){
                                // A successful reply replaces the whole list, so any parcel the
                                // server does not return drops out.
                                packageList.clear();
                                JSONArray dataJsonArray = jsonObject.getJSONArray("data");
                                JSONObject jb;
                                int size = dataJsonArray.length();
                                for (int i = 0; i < size; i++) {
                                    jb=dataJsonArray.getJSONObject(i);
                                    String no = jb.getString("recipient_no");
                                    String companyCode = jb.getString("company_code");
                                    String companyName = jb.getString("company_name");
                                    String id = jb.getString("id");
                                    String takeCodeFinal = jb.getString("take_code_final");
                                    String frame = jb.getString("frame_code");
                                    String floor = jb.getString("floor");
                                    String framePrevious = jb.getString("frame_code_previous");
                                    String floorPrevious = jb.getString("floor_previous");

                                    MoveFramePackage bean = new MoveFramePackage(no, companyCode, companyName, framePrevious,floorPrevious,takeCodeFinal);
                                    bean.setId(id);
                                    bean.setFrame(frame);
                                    bean.setFloor(floor);
                                    packageList.add(bean);
                                }
                                initViewOper(packageList);
                            }else{
                                Soldier.showToast(PdaMoveFrameScanActivity.this,jsonObject.getString("msg"));
                                playUrlSound(jsonObject.getString("msg"));
                            }
                        }catch (Exception e){
                            Log.i("OkHttp",e.getMessage());
                        }
                    }
                });

            }
            @Override
            public void onError(IOException error) {
                Log.i("OkHttp",error.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Returning false leaves every message, including MSG_GET_SENSOR_INFO, unhandled by this
     * callback.
     */
    @Override
    public boolean handleMessage(Message message) {
        return false;
    }
}
