/*
 * Runs a stock-taking screen on a handheld scanner, where scanned or typed waybill numbers are
 * checked against the chosen shelf frame and floor and collected into a list that can then be
 * taken out in one batch. A number enters through onScanSucceed (broadcast receiver), handleDecode
 * or the manual-entry dialog. addNoToList then asks a courier lookup for the company, and
 * addNoToListDo asks the station server to confirm the package and prepends it to packageList.
 * input posts the collected ids with check "1" and shows the server's message for confirmation,
 * and inputDo repeats the call with check "2" and clears the list on success. Frame, floor and the
 * list are saved to SharedPreferences in onDestroy and restored in initView. Separately, preview
 * frames from the scan tool are converted to bitmaps, drawn on the SurfaceView with corner marks,
 * and saved as a photo when they arrive within 200 ms of a scan.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenvitor.ScanResult;
import com.zenvitor.Soldier;
import com.google.zxing.Result;
import com.newland.pdalibrary.CodeCoordinate;
import com.newland.pdalibrary.IntentDef;
import com.newland.pdalibrary.ScanTool;
import com.xys.libzxing.zxing.adapter.StockAdapter;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultReceiver;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.entity.Package;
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
 * The activity is its own listener for view clicks and touches, list-row deletes from
 * StockAdapter, scan broadcasts, handler messages and preview images from the scan tool, so all of
 * those callbacks land in the methods below.
 */
public final class PdaStockTakingActivity extends Activity implements View.OnClickListener,View.OnTouchListener,StockAdapter.ActCallback, ScanResultCallback, Handler.Callback, IntentDef.OnImageListener {
    // UI
    private final static String TAG = PdaStockTakingActivity.class.getSimpleName();
    /**
     * Width and height handed to mScanTool.Connect, both in onCreate and again in onResume after a
     * pause.
     */
    private static final int DE3_WIDTH = 1280;
    private static final int DE3_HEIGHT = 800;
    /**
     * Sent once, 200 ms after onCreate, to mHandler; handleMessage takes no action for it.
     */
    private static final int MSG_GET_SENSOR_INFO = 1;
    private BeepManager beepManager;
    private MobileBeepManager mobileBeepManager;
    SoundManage soundManage;
    private CameraManager cameraManager;
    private InactivityTimer inactivityTimer;
    private boolean isHasSurface = false;
    private SurfaceHolder surfaceHolder = null;
    private SurfaceView surfeceView = null;
    /**
     * Checked only by the manual-entry button: while it is true, mNeedInputOpen is cleared for as
     * long as the entry dialog is open.
     */
    private boolean mNeedFlashLightOpen = true;
    private boolean mNeedInputOpen = true;
    private boolean mNeedSpeechOpen = true;
    private Rect mCropRect = null;
    /**
     * The text holds the display form "code-name" while the tag holds the bare frame code;
     * requests read the tag, and both are saved separately so initView can restore each one.
     */
    private EditText mFrameCode = null;
    /**
     * The text holds the selected floor and the tag holds the frame's floor total; an empty or
     * null tag makes the floor picker refuse to open.
     */
    private EditText mFloor = null;
    /**
     * Shows the unfinished count only when it is above zero, otherwise it is empty; onTouch treats
     * an empty label as "nothing left".
     */
    private TextView tvNumber=null;
    private Button btnEdit;
    private Button btnInput;
    private ListView lPackageList;
    /**
     * Newest package first, because addNoToListDo inserts at index 0; each change replaces the
     * ListView adapter instead of notifying the old one.
     */
    List<Package> packageList = new ArrayList<Package>();
    private String intentUserToken;
    /**
     * Filled asynchronously by getFrameConfig and null until then; onTouch passes it to
     * FrameActivity as a JSON string, or as "" while still null.
     */
    private JSONArray frameArray;
    private ImageView imageViewBack;
    private ImageView imageViewFlash;
    private RecycledImageView imageViewCapture;
    private ImageView imageViewSpeech;
    private OkHttpClient client;
    /**
     * Created on the main thread during field initialisation, so the runnables that OkHttp
     * callbacks post here run on the UI thread.
     */
    private Handler uiHandler = new Handler();
    private ScanResultReceiver scanResultReceiver;
    private boolean mRegistered = false; // 标记是否已经注册广播
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;

    public ScanTool mScanTool = null;

    private Handler mHandler;
    private Bitmap mBitmap;
    private Paint mPaint;
    /**
     * Drives both the width/height swap in yuv2Bitmap and the canvas rotation in drawBitmap; 0
     * means neither happens.
     */
    private int mRotateDegrees = 0;
    /**
     * Set together with currentNoTimestamp by onScanSucceed; OnPreViewCallBack saves a frame under
     * this number only within 200 ms of that timestamp.
     */
    private String currentNo = "";
    private long currentNoTimestamp = 0;
    /**
     * Last scale computed by yuv2Bitmap, read right after by OnPreViewCallBack and drawBitmap; a
     * value outside (0, 1] means the bitmap was left unscaled.
     */
    private float ratio = 1;

    @Override
    protected void onDestroy() {
        // Releases the timer and both beep managers before the state is written out, and closes
        // the shared static beep manager too when one exists.
        inactivityTimer.shutdown();
        if (Soldier.beepManager != null) {
            Soldier.beepManager.close();
        }
        beepManager.close();
        mobileBeepManager.close();
        client = null;
        // Frame code and name are taken only when a tag is set, so a screen with no frame chosen
        // saves two empty strings.
        String stock_frame_code = "";
        String stock_frame_text = "";
        if (mFrameCode.getTag() != null) {
            stock_frame_code = mFrameCode.getTag().toString().trim(); // 货架代码
            stock_frame_text = mFrameCode.getText().toString(); // 货架名称
        }
        String stock_floor = "";
        if (mFloor.getText() != null) {
            stock_floor = mFloor.getText().toString().trim(); // 层数
        }
        String stock_floor_total = "";
        if (mFloor.getTag() != null) {
            stock_floor_total = mFloor.getTag().toString().trim(); // 层数总数
        }
        // These key names must match the ones initView reads back; renaming one here loses that
        // value on the next start.
        spEditor.putString("stock_frame_code", stock_frame_code);
        spEditor.putString("stock_frame_text", stock_frame_text);
        spEditor.putString("stock_floor", stock_floor);
        spEditor.putString("stock_floor_total", stock_floor_total);
        // Each package is written with the six fields initView parses, in list order, so the
        // restored list keeps newest first; an empty list saves "" and initView then skips the
        // restore.
        int packageCount = packageList.size();
        String stock_orders = "";
        if (packageCount > 0) {
            try {
                JSONArray jsonArray = new JSONArray();
                for (int j = 0; j < packageCount; j++){
                    JSONObject order = new JSONObject();
                    String packageNo = packageList.get(j).getNo();
                    String cpCode = packageList.get(j).getCompanyCode();
                    String cpName = packageList.get(j).getCompanyName();
                    String packageId = packageList.get(j).getId();
                    String packageFrame= packageList.get(j).getFrame();
                    String packageFloor= packageList.get(j).getFloor();
                    order.put("no", packageNo);
                    order.put("companyCode", cpCode);
                    order.put("companyName", cpName);
                    order.put("id", packageId);
                    order.put("frame", packageFrame);
                    order.put("floor", packageFloor);
                    jsonArray.put(j, order);
                }
                stock_orders = jsonArray.toString();
            } catch (JSONException e) {

            }
        }
        spEditor.putString("stock_orders", stock_orders);
        // apply queues the write to disk without blocking the destroy path.
        spEditor.apply();
        // Normally onPause has already disconnected; this covers a destroy that arrives while the
        // tool is still connected.
        if (mScanTool != null && mScanTool.IsConnect()) {
            mScanTool.Disconnect();
        }
        // Matches the registerReceiver call made in onCreate through registerBroadcast.
        unregisterReceiver(scanResultReceiver);
        mRegistered = false;
        finish();
        super.onDestroy();
    }

    // 访问网络
    // POST请求
    public void requestForm(String url, Map<String, String> params, final HttpCallBack callBack) {
        // Every map entry becomes a form field in the map's iteration order; a null map gives an
        // empty form body.
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                String t = key.toString();
                builder.add(t, params.get(t));
            }
        }
        RequestBody formBody = builder.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // every toast below is posted through uiHandler.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The toast depends on the failure: no active network gives one message, a
                // ConnectException or SocketTimeoutException each give their own, and any other
                // IOException on a live network shows nothing; callBack.onError runs in every
                // case.
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean connected = activeNetwork != null && activeNetwork.isAvailable();
                if (!connected) {
                    uiHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(PdaStockTakingActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }});
                }else{
                    if (e instanceof ConnectException) {
                        uiHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(PdaStockTakingActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }});
                    }
                    if (e instanceof SocketTimeoutException) {
                        uiHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(PdaStockTakingActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }});
                    }
                }
                callBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response goes to the caller whatever its HTTP status; each caller reads the
                // body and parses JSON itself, and parse errors land in that caller's catch.
                callBack.onSuccess(response);
            }
        });
    }

    public void requestJson(String url, String json, final HttpCallBack callBack) {
        // Same failure toasts as requestForm, but the body is the raw JSON string sent with a
        // UTF-8 JSON content type.
        RequestBody formBody = FormBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean connected = activeNetwork != null && activeNetwork.isAvailable();
                if (!connected) {
                    uiHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(PdaStockTakingActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }});
                }else{
                    if (e instanceof ConnectException) {
                        uiHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(PdaStockTakingActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }});
                    }
                    if (e instanceof SocketTimeoutException) {
                        uiHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(PdaStockTakingActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }});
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

    // 页面初始化
    private void initView() {
        // Opens the private "soldier" preferences file that onDestroy writes to; the editor is
        // kept for onDestroy and inputDo.
        sp = getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();
        // The token from the launching intent goes into both the static Soldier.userToken and this
        // field; every station URL in this class appends it.
        intentUserToken = Soldier.userToken = getIntent().getStringExtra("userToken"); // token
        // Starts two chained asynchronous requests and returns immediately, so frameArray is still
        // null when the restore below runs.
        getFrameConfig(); // 获取货架信息

        String stock_frame_code = sp.getString("stock_frame_code", "");
        String stock_frame_text = sp.getString("stock_frame_text", "");
        mFrameCode.setText(stock_frame_text);
        mFrameCode.setTag(stock_frame_code);
        String stock_floor = sp.getString("stock_floor", "");
        String stock_floor_total = sp.getString("stock_floor_total", "");
        mFloor.setText(stock_floor);
        mFloor.setTag(stock_floor_total);
        // Fires with the restored frame and floor, which are empty strings on a first run; the
        // server's answer then sets tvNumber.
        getStockTakingNum(stock_frame_code, stock_floor); // 未出库数量
        // 上次保存的出库单号
        String stock_orders = sp.getString("stock_orders", "");
        // With nothing saved, no adapter is set and the ListView stays empty until the first
        // package is added.
        if (!Soldier.isEmpty(stock_orders)) {
            try {
                JSONArray jsonArray = new JSONArray(stock_orders);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject order = jsonArray.getJSONObject(i);
                    String packageNo = order.getString("no");
                    String cpCode = order.getString("companyCode");
                    String cpName = order.getString("companyName");
                    String packageId = order.getString("id");
                    String packageFrame = order.getString("frame");
                    String packageFloor = order.getString("floor");
                    // The empty fourth argument matches what addNoToListDo passes, and id, frame
                    // and floor are restored through the setters as the server set them.
                    Package pkg = new Package(packageNo, cpCode, cpName, "");
                    pkg.setId(packageId);
                    pkg.setFrame(packageFrame);
                    pkg.setFloor(packageFloor);
                    packageList.add(pkg);
                }
                // Restored rows use R.layout.package_item, whereas rows added by a scan use
                // R.layout.stock_item.
                StockAdapter adapter = new StockAdapter(this, R.layout.package_item, packageList, this);
                lPackageList.setAdapter(adapter);
            } catch (JSONException e) {
            }
        }
    }

    // 获取货架、快递、所有层数信息
    private void getFrameConfig() {
        String frameSwitchUrl = "https://api.station.example/index.php/api_v1/api.app.station_v1/getFrameSwitch?token=" + intentUserToken;
        final String frameUrl = "https://api.station.example/index.php/api_v1/api.app.station_v1/frames?token=" + intentUserToken;
        // First asks whether frames are enabled; the frame list is requested only when the reply
        // has code true and data equal to 1.
        requestForm(frameSwitchUrl, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String jsonData = response.body().string();
                Log.i("OkHttp_Frame_switch_url", jsonData);
                try {
                    JSONObject json = new JSONObject(jsonData);
                    // getInt and getBoolean throw on a missing or mistyped key, and the catch
                    // below then leaves frameArray null.
                    int data = json.getInt("data");
                    boolean code = json.getBoolean("code");
                    if (code && data == 1) {
                        //货架所有层数、快递
                        requestForm(frameUrl, null, new HttpCallBack() {
                            @Override
                            public void onSuccess(Response response) throws IOException {
                                final String json = response.body().string();
                                // frameArray is assigned on the UI thread, the same thread onTouch
                                // reads it from.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("OkHttp_1", json);
                                        try {
                                            JSONObject jsonObject = new JSONObject(json);
                                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                                            frameArray = jsonArray;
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
                    } else {
                        // When frames are switched off nothing is shown; frameArray stays null and
                        // the frame picker receives an empty string.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }
                } catch (Exception e) {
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
                // A failed switch request is only logged; the user sees only whatever toast
                // requestForm posted.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    // 获取该货架、层的未出库数量
    private void getStockTakingNum(String frameCode, String floor) {
        Map<String, String> param = new HashMap<String, String>();
        // Empty strings are sent as they are when no frame or floor is chosen; the server decides
        // what count that means.
        param.put("frameCode", frameCode);
        param.put("floor", floor);
        String url = "https://api.station.example/index.php/api_v1/api.app.station_p2/stockTaking?token=" + intentUserToken;
        requestForm(url, param, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String json = response.body().string();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("OkHttp_Stock_taking_url", json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A count of 3 sets the label to the "3" form of the message, while 0
                            // or less clears it; a reply without data.count throws and leaves the
                            // old label.
                            int cNum = data.getInt("count"); // 未出库数量
                            if (cNum > 0) {
                                String show = String.valueOf(cNum);
                                tvNumber.setText("未出库"+show+"个");
                            }else{
                                tvNumber.setText("");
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

    // 语音播放文字
    public void playUrlSound(String text) {
        try {
            // Encoding with UTF-8 makes Chinese text and spaces safe in the query; if it fails,
            // the raw text is used.
            text = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e1) {
        }
        // The server replies with JSON whose data.url points to the audio, which SoundManage then
        // plays on the UI thread; any missing key is only logged.
        String url = "http://api.station.example/index.php/api_v1/api.plugin.speech/text2audio" + "?text=" + text;
        requestForm(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String json = response.body().string();
                Log.i("OkHttp—_Bd_voice_url", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            Log.i("OkHttp", jsonObject.getJSONObject("data").getString("url"));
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

    //关闭软键盘
    private void hintKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists; otherwise it does nothing.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private Bitmap yuv2Bitmap(byte[] yuv, int width, int height) {
        Bitmap bmp;
        // 转换为bitmap，再按预览大小缩放
        YuvImage image = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The full frame is JPEG-compressed at quality 100 and decoded again, which is the path
        // from raw YUV bytes to a Bitmap.
        image.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
        bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        float aspectRatioWidth = 1.0f;
        float aspectRatioHeight = 1.0f;
        // Ratios of view size to frame size per axis; at 90 or 270 degrees the view's sides are
        // swapped because the frame is drawn rotated.
        aspectRatioWidth = surfeceView.getWidth() / (float) width;
        aspectRatioHeight = surfeceView.getHeight() / (float) height;

        if (mRotateDegrees == 90 || mRotateDegrees == 270) {
            aspectRatioWidth = surfeceView.getHeight() / (float) width;
            aspectRatioHeight = surfeceView.getWidth() / (float) height;
        }

        // PreviewView可能和相机输出大小不一样，需要进行比例缩放处理
        if (aspectRatioHeight > aspectRatioWidth)
            ratio = aspectRatioWidth;
        else {
            ratio = aspectRatioHeight;
        }
        Log.d(TAG, "ratio :" + ratio);
        // A ratio above 1 (view larger than frame) or at most 0 (view not yet laid out, width 0)
        // returns the full-size bitmap, and ratio keeps that value for the offset and corner code.
        if (ratio <= 0 || ratio > 1) {
            Log.d(TAG, "no scale");
            return bmp;
        }
        Bitmap scaleBitmap = scaleBitMap(bmp, ratio);
        // The unscaled bitmap is released only when scaling produced a separate object.
        if (bmp != null && bmp != scaleBitmap) bmp.recycle();
        return scaleBitmap;
    }

    /**
     * 缩放图片
     *
     * @param origin 原图
     * @param ratio  缩放比例
     * @return 新的bitmap
     */
    private Bitmap scaleBitMap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // A uniform scale on both axes, so the aspect ratio is kept.
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // Bitmap.createBitmap may hand back the source itself, for example at ratio 1; that object
        // is returned without being recycled.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    private byte[] yv12Tonv21(byte[] yv12Buffer, int width, int height) {
        // YV12 and NV21 both take 1.5 bytes per pixel; a 1280x800 frame needs 1,024,000 luma bytes
        // plus 256,000 bytes per chroma plane, 1,536,000 in all.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // 分别准备两个数组接收V、U分量
        byte[] vData = new byte[width * height / 4];
        byte[] uData = new byte[width * height / 4];
        // The luma plane is copied unchanged; the planes are expected tightly packed, with width
        // and height even.
        System.arraycopy(yv12Buffer, 0, nv21, 0, width * height);
        // YV12 stores the full V plane first and then the U plane, each a quarter of the luma
        // size.
        System.arraycopy(yv12Buffer, width * height, vData, 0, width * height / 4);
        System.arraycopy(yv12Buffer, width * height * 5 / 4, uData, 0, width * height / 4);
        // NV21 按 V、U 交错存放
        for (int i = 0; i < width * height / 4; i++) {
            nv21[width * height + i * 2] = vData[i];
            nv21[width * height + i * 2 + 1] = uData[i];
        }
        return nv21;
    }

    protected String getSystemProp(String key, String defaultValue) {
        try {
            // android.os.SystemProperties is not public API, so its get(String, String) is found
            // and invoked through reflection.
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            // 参数类型
            Class[] paramTypes = new Class[2];
            paramTypes[0] = String.class;
            paramTypes[1] = String.class;
            Method get = SystemProperties.getMethod("get", paramTypes);
            // 参数
            Object[] params = new Object[2];
            params[0] = key;
            params[1] = defaultValue;
            String value = (String) get.invoke(null, params);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure, or a missing class or method, yields the default value, so
            // callers can compare the result to a string without a null check.
            return defaultValue;
        }
    }

    private void drawBitmap(Bitmap bitmap, int offsetX, int offsetY, CodeCoordinate coordinate, int scanType) {
        // With no surface there is nowhere to draw, and the frame is skipped.
        if (surfeceView == null || surfeceView.getHolder() == null)
            return;
        // If the surface is not ready lockCanvas gives null; the drawing calls then throw, the
        // catch logs it, and the finally block skips posting.
        Canvas canvas = surfeceView.getHolder().lockCanvas();
        try {
            if (bitmap != null) {
                int left = offsetX;
                int top = offsetY;
                float startX;
                float startY;
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                // The rotation is about the view's centre and applies to everything drawn
                // afterwards, including the corner marks.
                if (mRotateDegrees != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(mRotateDegrees, surfeceView.getWidth() / 2.0f, surfeceView.getHeight() / 2.0f);
                    canvas.setMatrix(m);
                }
                // left and top are the negated centring offsets from OnPreViewCallBack, so a
                // bitmap larger than the view is cropped evenly on both sides.
                canvas.drawBitmap(bitmap, left, top, mPaint);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(Color.WHITE);
                mPaint.setStrokeWidth(4);
                // A 32-pixel cross through the view centre is drawn only when that system property
                // reads "true"; any other value, including a failed lookup, draws none.
                if ("true".equals(getSystemProp("persist.sys.nls.crossshow", "false"))) {
                    startX = surfeceView.getWidth() / 2.0f - 16;
                    startY = surfeceView.getHeight() / 2.0f;
                    canvas.drawLine(startX, startY, startX + 32, startY, mPaint);
                    startX = surfeceView.getWidth() / 2.0f;
                    startY = surfeceView.getHeight() / 2.0f - 16;
                    canvas.drawLine(startX, startY, startX, startY + 32, mPaint);
                }
                // radio is about 1/9, so each corner bracket sits 1/18 of the bitmap size in from
                // its edges with arms 1/18 long: for 720x450 that is 40 px across and 25 px down.
                float radio = 0.1111111f;
                Path cornerPath = new Path();
                cornerPath.moveTo(left + bitmapWidth * radio / 2, top + bitmapHeight * radio / 2 * 2);
                cornerPath.lineTo(left + bitmapWidth * radio / 2, top + bitmapHeight * radio / 2);
                cornerPath.lineTo(left + bitmapWidth * radio / 2 * 2, top + bitmapHeight * radio / 2);
                // The four moveTo groups draw, in order, the top-left, top-right, bottom-right and
                // bottom-left brackets as one path.
                cornerPath.moveTo(left + bitmapWidth - bitmapWidth * radio / 2 * 2, top + bitmapHeight * radio / 2);
                cornerPath.lineTo(left + bitmapWidth - bitmapWidth * radio / 2, top + bitmapHeight * radio / 2);
                cornerPath.lineTo(left + bitmapWidth - bitmapWidth * radio / 2, top + bitmapHeight * radio / 2 * 2);
                cornerPath.moveTo(left + bitmapWidth - bitmapWidth * radio / 2, top + bitmapHeight - bitmapHeight * radio / 2 * 2);
                cornerPath.lineTo(left + bitmapWidth - bitmapWidth * radio / 2, top + bitmapHeight - bitmapHeight * radio / 2);
                cornerPath.lineTo(left + bitmapWidth - bitmapWidth * radio / 2 * 2, top + bitmapHeight - bitmapHeight * radio / 2);
                cornerPath.moveTo(left + bitmapWidth * radio / 2 * 2, top + bitmapHeight - bitmapHeight * radio / 2);
                cornerPath.lineTo(left + bitmapWidth * radio / 2, top + bitmapHeight - bitmapHeight * radio / 2);
                cornerPath.lineTo(left + bitmapWidth * radio / 2, top + bitmapHeight - bitmapHeight * radio / 2 * 2);
                canvas.drawPath(cornerPath, mPaint);
                mPaint.setColor(Color.GREEN);
                // Decoder corners come in frame pixels. They get the same scale and offset as the
                // bitmap so the marks land on the drawn image. Each corner draws two short strokes
                // running 1/8 of the way toward two other corners.
                if (scanType == 1 && coordinate != null) {
                    Log.d(TAG, coordinate.toString());
                    // The marks use the bitmap's own scale, or 1 when it was left unscaled: with
                    // ratio 0.5625 and offsetY 275, a decoder point (640, 400) lands at (360,
                    // 500), the centre of a 720x1000 view.
                    float scale = (ratio > 0 && ratio <= 1) ? ratio : 1;
                    float leftTopX = coordinate.getX1() * scale + offsetX;
                    float rightTopX = coordinate.getX2() * scale + offsetX;
                    float leftBottomX = coordinate.getX3() * scale + offsetX;
                    float rightBottomX = coordinate.getX4() * scale + offsetX;
                    float leftTopY = coordinate.getY1() * scale + offsetY;
                    float rightTopY = coordinate.getY2() * scale + offsetY;
                    float leftBottomY = coordinate.getY3() * scale + offsetY;
                    float rightBottomY = coordinate.getY4() * scale + offsetY;
                    Path path = new Path();
                    path.moveTo((7 * leftTopX + rightBottomX) / 8, (7 * leftTopY + rightBottomY) / 8);
                    path.lineTo(leftTopX, leftTopY);
                    path.lineTo((7 * leftTopX + rightTopX) / 8, (7 * leftTopY + rightTopY) / 8);
                    path.moveTo((7 * rightTopX + leftTopX) / 8, (7 * rightTopY + leftTopY) / 8);
                    path.lineTo(rightTopX, rightTopY);
                    path.lineTo((7 * rightTopX + leftBottomX) / 8, (7 * rightTopY + leftBottomY) / 8);
                    path.moveTo((7 * leftBottomX + rightTopX) / 8, (7 * leftBottomY + rightTopY) / 8);
                    path.lineTo(leftBottomX, leftBottomY);
                    path.lineTo((7 * leftBottomX + rightBottomX) / 8, (7 * leftBottomY + rightBottomY) / 8);
                    path.moveTo((7 * rightBottomX + leftBottomX) / 8, (7 * rightBottomY + leftBottomY) / 8);
                    path.lineTo(rightBottomX, rightBottomY);
                    path.lineTo((7 * rightBottomX + leftTopX) / 8, (7 * rightBottomY + leftTopY) / 8);
                    canvas.drawPath(path, mPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only a canvas that was actually locked is posted back, including after a drawing
            // exception.
            if (canvas != null) {
                surfeceView.getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * 向文件写入图片
     *
     * @param bm
     * @param fileName
     * @param quality
     */
    public File saveFile(Bitmap bm, String fileName, int quality) throws IOException {
        //按新图片的描述文件
        FileOutputStream fos = this.openFileOutput(fileName, Context.MODE_PRIVATE);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        //按指定的大小、格式和画质进行转换
        bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        bos.flush();
        bos.close();
        File file = new File(this.getFilesDir(), fileName);
        Log.e("myCaptureFile", file.getPath());
        // The bitmap is recycled here, so the caller must not draw with it after saving.
        if (bm != null) {
            bm.recycle();
        }
        // The returned File points to the same file that openFileOutput wrote.
        return file;
    }

    @Override
    public void OnPreViewCallBack(byte[] data, int width, int height, int scanType, CodeCoordinate coordinate) {
        int offsetX = 0, offsetY = 0;
        // The frame is treated as YV12 and reordered to NV21 before the bitmap step.
        byte[] bytesNV21 = yv12Tonv21(data, width, height);
        // To byte[],Then to Bitmap
        mBitmap = yuv2Bitmap(bytesNV21, width, height);

        if (mBitmap != null) {
            // Offsets centre the scaled bitmap: 1280x800 at 0.5625 is 720x450, so in a 720x1000
            // view offsetX is 0 and offsetY is (450 - 1000) / 2 = -275.
            if (ratio > 0 && ratio <= 1) {
                offsetX = (int) (((width * ratio) - surfeceView.getWidth()) / 2);
                offsetY = (int) (((height * ratio) - surfeceView.getHeight()) / 2);
            } else if (ratio > 0) {
                // When the bitmap was not scaled, the raw frame size is centred instead.
                offsetX = (width - surfeceView.getWidth()) / 2;
                offsetY = (height - surfeceView.getHeight()) / 2;
            }
            // The offsets are negated, so a bitmap smaller than the view is pushed in and one
            // larger than the view is pushed out, centring it either way.
            drawBitmap(mBitmap, -offsetX, -offsetY, coordinate, scanType);
              /* Bitmap保存为文件 */
            try {
                // A photo is saved only when the photo setting is above zero and a number was
                // scanned less than 200 ms earlier: a frame 150 ms after scanning "X" becomes
                // "X.jpg", while one at 250 ms is not saved.
                if (Soldier.instockPhoto > 0) {
                    long beetwen = System.currentTimeMillis() - currentNoTimestamp;
                    if (!currentNo.equals("") && beetwen < 200 && mBitmap != null) {
                        String fileName = currentNo + ".jpg";
                        saveFile(mBitmap, fileName, 80);
                    }
                }
            } catch (IOException e) {
                Log.e("myCaptureFile", e.getMessage());
            } finally {
                // Each frame's bitmap is released here whether or not it was saved, since a new
                // one is built for every frame.
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GET_SENSOR_INFO:

                break;
            default:
                break;
        }
        // Returning false lets Handler run its own handleMessage as well.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_stock_taking_pda);
        surfeceView = (SurfaceView) findViewById(R.id.capture_preview);
        mFrameCode = (EditText) findViewById(R.id.frame_code);
        mFloor = (EditText) findViewById(R.id.floor);
        tvNumber = (TextView) findViewById(R.id.number_in);
        lPackageList = (ListView) findViewById(R.id.package_list);
        btnInput = (Button) findViewById(R.id.input);
        btnEdit = (Button) findViewById(R.id.edit);
        // Requests give up after 3 s when connecting or 30 s when reading, and both cases end in
        // requestForm's failure toasts.
        client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS)
                .build();
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        mobileBeepManager = new MobileBeepManager(this);
        // These fields open pickers from onTouch on ACTION_UP, not from click listeners.
        mFrameCode.setOnTouchListener(this);
        mFloor.setOnTouchListener(this);
        tvNumber.setOnTouchListener(this);
        imageViewBack = (ImageView) findViewById(R.id.capture_back);
        imageViewBack.setOnClickListener(this);
       btnInput.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        // The shared static beep manager is created only when absent; onDestroy closes it.
        if (Soldier.beepManager == null) {
            Soldier.beepManager = new BeepManager(this);
        }
        soundManage = new SoundManage();
        // initView has to run after the views and client exist, because it fills the fields from
        // preferences and starts network requests.
        initView();
        mScanTool = new ScanTool(this);
        // The image listener is set before Connect, and the handler is attached just after.
        mScanTool.SetOnImageListener(this);
        mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT);
        // Handler(this) sends its messages to handleMessage on the main thread.
        mHandler = new Handler(this);
        mScanTool.setHandler(mHandler);
        mHandler.sendEmptyMessageDelayed(MSG_GET_SENSOR_INFO, 200);
        // 注册广播
        scanResultReceiver = new ScanResultReceiver();
        registerBroadcast();
    }

    private void registerBroadcast() {
        IntentFilter scanResultFilter = new IntentFilter();
        // Only this one scanner result action reaches the receiver; the receiver passes results to
        // onScanSucceed.
        scanResultFilter.addAction("nlscan.action.SCANNER_RESULT");
        registerReceiver(scanResultReceiver, scanResultFilter);
        scanResultReceiver.setCallback(this);
        mRegistered = true;
    }


    @Override
    public void onScanSucceed(ScanResult scanResult) {
        if (scanResult != null) {
            // The number comes from String.format with getResultA as the format and getResultB as
            // its argument.
            String mailNo = String.format(scanResult.getResultA(), scanResult.getResultB());
            // Only numbers shorter than 30 characters are accepted: 29 characters beep and are
            // added, while 30 or more are dropped without sound.
            if (mailNo.length() < 30) {
                beepManager.playBeepSoundAndVibrate();
                // The number and time are recorded before the lookup starts, so the next preview
                // frame can be saved as this number's photo.
                currentNo = mailNo;
                currentNoTimestamp = System.currentTimeMillis();
                addNoToList(mailNo);
            }
        }
    }

    @Override
    public void onScanFailed() {

    }

    public void input() {
        String stock_frame_code = "";
        if (mFrameCode.getTag() != null) {
            stock_frame_code = mFrameCode.getTag().toString().trim(); // 货架代码
        }
        String stock_floor = "";
        if (mFloor.getText() != null) {
            stock_floor = mFloor.getText().toString().trim(); // 层数
        }
        // 出库快递ids
        String ids = "";
        int packageCount = packageList.size();
        // Ids are joined with commas, e.g. ids 12 and 15 give "12,15," and the trim below leaves
        // "12,15"; an empty list sends an empty string.
        for (int i = 0; i < packageCount; i++) {
            ids = ids + packageList.get(i).getId() + ",";
        }
        if (ids != "") {
            ids = ids.substring(0, ids.length() - 1); // 去掉最后一个","
        }
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/takeOrder?token=" + intentUserToken;
        Map<String, String> param = new HashMap<String, String>();
        param.put("ids", ids);
        param.put("frameCode", stock_frame_code);
        param.put("floor", stock_floor);
        param.put("action", "StockTaking");
        // The same endpoint is called with check "1" here and "2" in inputDo; only after the user
        // confirms this reply does inputDo run.
        param.put("check", "1");
        // These copies fix the frame, floor and ids at request time, so confirming later submits
        // exactly what was asked about.
        String finalStock_floor = stock_floor;
        String finalStock_frame_code = stock_frame_code;
        String finalIds = ids;
        requestForm(url, param, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String json = response.body().string();
                Log.i("OkHttp_Take_order_url", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boolean code = jsonObject.getBoolean("code");
                            // code true shows the server's message in a confirm dialog whose
                            // confirm button calls inputDo; code false toasts the message and
                            // reads it aloud.
                            if (code) {
                                String msg = jsonObject.getString("msg"); //返回信息
                                new SweetAlertDialog(PdaStockTakingActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("提醒")
                                        .setContentText(msg)
                                        .setConfirmText("确定")
                                        .setCancelText("取消")
                                        .showCancelButton(true)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                                inputDo(finalStock_frame_code,finalStock_floor,finalIds);
                                            }
                                        }).show();
                            } else {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(PdaStockTakingActivity.this, msg, Toast.LENGTH_LONG).show();
                                playUrlSound(msg);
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

    public void inputDo(String frameCode,final String floor,String ids) {

        // The loading dialog blocks outside touches and is cancelled in both the success and the
        // error callback.
        final LoadingDailog dialog=new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        dialog.show();

        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/takeOrder?token=" + intentUserToken;
        Map<String, String> param = new HashMap<String, String>();
        param.put("ids", ids);
        param.put("frameCode", frameCode);
        param.put("floor", floor);
        param.put("action", "StockTaking");
        param.put("check", "2");
        requestForm(url, param, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                dialog.cancel();
                final String json = response.body().string();
                Log.i("OkHttp_Take_order_url", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A reply without a data key throws here, so neither the reset nor the
                            // message below runs.
                            jsonObject.getString("data");
                            boolean code = jsonObject.getBoolean("code");
                            if (code) {
                                // On success the list, the adapter and the button label are reset,
                                // the count is fetched again for the current selection, and the
                                // saved orders are removed so a restart does not restore them.
                                packageList.clear();
                                StockAdapter adapter = new StockAdapter(PdaStockTakingActivity.this, R.layout.package_item, packageList, PdaStockTakingActivity.this);
                                lPackageList.setAdapter(adapter);
                                btnInput.setText("出库剩余快递");
                                String stock_frame_code = "";
                                if (mFrameCode.getTag() != null) {
                                    stock_frame_code = mFrameCode.getTag().toString().trim();
                                }
                                String stock_floor = "";
                                if (mFloor.getText() != null) {
                                    stock_floor = mFloor.getText().toString().trim();
                                }
                                getStockTakingNum(stock_frame_code, stock_floor); // 未出库数量
                                spEditor.remove("stock_orders").apply();
                            }
                            // The server's message is toasted and spoken whether or not code was
                            // true.
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(PdaStockTakingActivity.this, msg, Toast.LENGTH_LONG).show();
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

    // 删除快递event
    @Override
    public void click(View v, int position) {
        // position must be a valid index; the list then shrinks and a new adapter is built from
        // it.
        packageList.remove(position);
        StockAdapter adapter = new StockAdapter(PdaStockTakingActivity.this, R.layout.package_item, packageList, PdaStockTakingActivity.this);
        lPackageList.setAdapter(adapter);
        int size = packageList.size();
        // The label shows how many remain, e.g. removing one of 3 gives the "(2)" form; an empty
        // list shows the plain label.
        if (size > 0) {
            String show = String.valueOf(size);
            btnInput.setText("出库剩余快递（" + show + "）");
        } else {
            btnInput.setText("出库剩余快递");
        }
    }

    public void getConfig() {
        String cp_code_select = sp.getString("cp_code_select", "");
        String cp_name_select = sp.getString("cp_name_select", "");
    }

    // 添加快递单号，到packageList
    public void addNoToList(String no) {
        final String mailNo = no;
        String encodedNo = no;
        try {
            // The waybill number is URL-encoded for the query; if encoding fails, the raw number
            // is used.
            encodedNo = URLEncoder.encode(no, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        String url = "http://api.courier.example/index.php" + "?m=Soldier&c=clink&a=guessCp&detail=1" + "&mailNo=" + encodedNo;

        requestForm(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String json = response.body().string();
                Log.i("OkHttp_Guess_cp_url", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            Log.i("OkHttp", jsonObject.toString());
                            Boolean status = jsonObject.getBoolean("status");
                            // status true takes the company code and name from data; status false
                            // still adds the number with code "-1" and the catch-all company name
                            // after a toast, while a parse error or network failure adds nothing.
                            if (status) {
                                String companyCode = jsonObject.getJSONObject("data").getString("taobao_code");
                                String companyName = jsonObject.getJSONObject("data").getString("name");
                                addNoToListDo(mailNo, companyCode, companyName);
                            } else {
                                String msg = "未能识别快递公司，请手动修改";
                                Soldier.showToast(PdaStockTakingActivity.this, msg);
                                // 设置为其他
                                addNoToListDo(mailNo, "-1", "其他");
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

    // 添加快递单号
    public void addNoToListDo(String no, final String companyCode, final String companyName) {
        final String url = "https://api.station.example/index.php/api_v1/api.app.station_p2/stockTakingCheck?token="+intentUserToken;
        final String mailNo = no;
        Map<String, String> param = new HashMap<String, String>();
        param.put("recipientNo", mailNo);
        // 当前选择的货架及层数
        if (mFrameCode.getTag() != null) {
            param.put("frameCode", mFrameCode.getTag().toString().trim());
        }
        if (mFloor.getText() != null) {
            String floor = mFloor.getText().toString().trim();
            param.put("floor", floor);
        }
        final Package aPackage = new Package(mailNo, companyCode, companyName, "");
        // contains relies on Package's equals; when it reports a match the scan is rejected with a
        // toast and no request is sent.
        if (packageList.contains(aPackage)) {
            Soldier.showToast(PdaStockTakingActivity.this, "该运单号已扫描");
            return;
        } else {
            requestForm(url, param, new HttpCallBack() {
                @Override
                public void onSuccess(Response response) throws IOException {
                    final String json = response.body().string();
                    Log.i("OkHttp_Stock_taking_check_url", json);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                Boolean status = jsonObject.getBoolean("status");
                                if (status) {
                                    // Id, frame code and floor come from data.info in the reply
                                    // and are stored on the package before it is listed.
                                    String id = jsonObject.getJSONObject("data").getJSONObject("info").getString("id"); //快递id
                                    String frame = jsonObject.getJSONObject("data").getJSONObject("info").getString("frame_code"); //货架代码
                                    String floor = jsonObject.getJSONObject("data").getJSONObject("info").getString("floor"); //层
                                    aPackage.setId(id);
                                    aPackage.setFrame(frame);
                                    aPackage.setFloor(floor);
                                    boolean day7= jsonObject.getJSONObject("data").getBoolean("day7"); //入库超7天
                                    boolean day15= jsonObject.getJSONObject("data").getBoolean("day15"); //入库超15天
                                    // Inserted at the front, so the newest scan is shown first and
                                    // also saved first by onDestroy.
                                    packageList.add(0, aPackage);
                                    StockAdapter adapter = new StockAdapter(PdaStockTakingActivity.this, R.layout.stock_item, packageList, PdaStockTakingActivity.this);
                                    lPackageList.setAdapter(adapter);
                                    btnInput.setText("出库剩余快递（" + packageList.size() + "）"); // counted once the package is in
                                    // The 15-day notice takes precedence: when both flags are true
                                    // only the 15-day phrase is spoken.
                                    if(day15){
                                        playUrlSound("已入库超过15天");
                                    }else if(day7){
                                        playUrlSound("已入库超过7天");
                                    }
                                } else {
                                    // When the server rejects the package, its message is shown
                                    // and spoken and the package is not added.
                                    Soldier.showToast(PdaStockTakingActivity.this,jsonObject.getString("msg"));
                                    playUrlSound(jsonObject.getString("msg"));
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

    @Override
    public void onClick(View v) {
        Log.i("dev","id="+v.getId());

        // Views are told apart by id; a tap on the preview itself does nothing.
        if (v.getId() == R.id.capture_back) {
            finish();
        } else if (v.getId() == R.id.capture_preview) {
        } else if(v.getId()==R.id.input){
            input();
        }else if (v.getId() == R.id.edit) {
            // mNeedInputOpen stays false while the manual dialog is open and is set back to true
            // when it closes.
            if (mNeedFlashLightOpen) {
                mNeedInputOpen = false;
            }
            Log.i("dev","结束");
            new CommomDialog(this, R.style.dialog, "快递单号", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String input) {
                    if (confirm) {
                        // An empty entry sets the dialog superclass's private mShowing to false,
                        // which makes the dismiss() below a no-op, so the dialog stays open for
                        // another try.
                        if (input == "" || input == null || input.isEmpty()) {
                            Toast.makeText(PdaStockTakingActivity.this, "运单号不能为空", Toast.LENGTH_SHORT).show();
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // A valid entry sets mShowing to true so dismiss() does close the
                                // dialog, and the number then takes the same lookup path as a
                                // scan.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            addNoToList(input);
                        }
                        dialog.dismiss();
                    } else {
                        try {
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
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
            }).setTitle("手动输入").show();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP starts anything, and returning false leaves the event to the view's own
        // handling.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.frame_code) {
                // Request code 1 marks the frame picker; it receives the cached frame list, or ""
                // while getFrameConfig has not finished.
                Intent intent = new Intent(PdaStockTakingActivity.this, FrameActivity.class);
                String frameJson = "";
                if (frameArray != null) {
                    frameJson = frameArray.toString();
                }
                intent.putExtra("frame", frameJson);
                intent.putExtra("from", "record");
                startActivityForResult(intent, 1);
            } else if (view.getId() == R.id.floor) {
                // The floor picker needs a chosen frame (tag and text) and a non-empty floor
                // total; otherwise a toast explains which is missing.
                if (mFrameCode.getTag() == null || Soldier.isEmpty(mFrameCode.getText().toString())) {
                    Toast.makeText(PdaStockTakingActivity.this, "请先选择货架", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (mFloor.getTag() == null || Soldier.isEmpty(mFloor.getTag().toString().trim())) {
                    Toast.makeText(PdaStockTakingActivity.this, "该货架无层数可选", Toast.LENGTH_LONG).show();
                    return false;
                }

                // Request code 2 marks the floor picker; it receives the frame code and the floor
                // total kept in the floor tag.
                Intent intent = new Intent(PdaStockTakingActivity.this, FloorActivity.class);
                String floorTotal = "";
                if (mFloor.getTag() != null) {
                    floorTotal = mFloor.getTag().toString().trim();
                }
                intent.putExtra("frameCode", mFrameCode.getTag().toString());
                intent.putExtra("floor", floorTotal);
                intent.putExtra("from", "record");
                startActivityForResult(intent, 2);
            } else if (view.getId() == R.id.number_in) {
                // An empty label means no count above zero was reported, and the toast says
                // nothing is pending.
                boolean isZeroIn = Soldier.isEmpty(tvNumber.getText().toString().trim());
                if (isZeroIn) {
                    Toast.makeText(PdaStockTakingActivity.this, "无未出库包裹", Toast.LENGTH_LONG).show();
                    return false;
                }else{
                    String frmCode = "";
                    if (mFrameCode.getTag() != null) {
                        frmCode = mFrameCode.getTag().toString().trim();
                    }
                    String floor = "";
                    if (mFloor.getText() != null) {
                        floor = mFloor.getText().toString().trim();
                    }
                    // Reuses the launching intent to hand the current frame and floor back to the
                    // caller under result code 100.
                    Intent intent = getIntent();
                    intent.putExtra("frameCode", frmCode);
                    intent.putExtra("floor", floor);
                    setResult(100, intent);
                    finish();
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only positive result codes are handled; RESULT_OK (-1) and RESULT_CANCELED (0) are both
        // ignored, so the pickers must return a positive custom code.
        if (resultCode > 0) {
            // requestCode=1为货架选择返回，requestCode=2为层数选择返回
            if (requestCode == 1) {
                // 返回参数
                String shelvesName = data.getStringExtra("shelves_name"); // 选择的货架名称
                String shelvesCode = data.getStringExtra("shelves_code"); // 选择的货架代码
                String shelvesFloor = data.getStringExtra("shelves_floor"); // 该货架总层数
                // The text gets "code-name" for display and the tag below gets the bare code,
                // matching what onDestroy saves.
                mFrameCode.setText(shelvesCode + "-" + shelvesName);
                // A total of "0" clears the floor tag so the floor picker refuses to open; either
                // way a new frame clears the floor selection.
                if (shelvesFloor.equals("0")) {
                    mFloor.setText("");
                    mFloor.setTag("");
                } else {
                    mFloor.setText("");
                    mFloor.setTag(shelvesFloor);
                }
                mFrameCode.setTag(shelvesCode);
                // 获取未出库数量
                getStockTakingNum(shelvesCode, "");
            } else if (requestCode == 2) {
                // 返回参数
                String selectFloor = data.getStringExtra("select_floor"); // 选择的层
                // Only the floor text changes; the tag keeps the frame's floor total for the next
                // picker launch.
                mFloor.setText(selectFloor);
                // 获取未出库数量
                String stock_frame_code = mFrameCode.getTag().toString().trim();
                getStockTakingNum(stock_frame_code, selectFloor);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects with the same size used in onCreate if onPause disconnected the tool.
        if (mScanTool != null && !mScanTool.IsConnect()) {
            mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT);
        }
        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        // Disconnecting when the screen leaves the foreground lets the tool be held only while
        // this screen is visible.
        if (mScanTool != null && mScanTool.IsConnect()) {
            mScanTool.Disconnect();
        }
        inactivityTimer.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        SDK.requestAllFeature();
        // Result code 101 tells the caller the user backed out, as opposed to the 100 sent from
        // the count label.
        setResult(101);
        finish();
    }

    /**
     * The decoder result follows the same path as a broadcast scan, but currentNo is not updated,
     * so no photo is saved for it.
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        // 循环读单
        addNoToList(rawResult.getText());
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    public RecycledImageView getImageViewCapture() {
        return imageViewCapture;
    }

    private int getStatusBarHeight() {
        try {
            // The status bar height resource id is read from the internal dimension class through
            // reflection and resolved to pixels; any failure returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getTitleHeight() {
        try {
            // Title height is the content view's top minus the status bar height, and 0 if the
            // lookup throws.
            return getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


}
