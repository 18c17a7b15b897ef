/*
 * Returns one code string to the calling activity through setResult and finish. The string can
 * come from three places: a scanner broadcast that ScanResultReceiver passes to onScanSucceed, the
 * manual-entry dialog opened from the input icon, or handleDecode for camera decoding. The speech
 * icon starts a chain of calls: getVoiceFee checks the fee and may ask the user to confirm, then
 * voiceCharge reads voice_type and starts MySpeech or goes to getAliToken. getAliToken reuses a
 * token cached in the "soldier" preferences until it expires. Network replies are handled in posts
 * to uiHandler, and the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenvitor.HttpUtil;
import com.zenvitor.ScanResult;
import com.zenvitor.Soldier;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultReceiver;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.speech.MySpeech;
import com.xys.libzxing.zxing.speech.MySpeechAli;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.ScanActivityHandler;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 内置扫描二维码
 */

public final class PdaScanActivity extends Activity implements View.OnClickListener,ScanResultCallback{

    private static final String TAG = CaptureActivity.class.getSimpleName();
    private CameraManager cameraManager;
    /**
     * Decode handler, exposed to other classes through getHandler.
     */
    private ScanActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * there; the HTTP callbacks use it for JSON handling, dialogs and toasts.
     */
    private Handler uiHandler = new Handler();
    /**
     * Reassigned from the "soldier" preferences file at the start of each network method; spEditor
     * is only taken in getAliToken to cache the token.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private ImageView imageViewBack;
    private ImageView imageViewInput;
    private ImageView imageViewSpeech;
    private ScanResultReceiver scanResultReceiver;

    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView scanLine;
    private boolean mNeedFlashLightOpen = true;
    /**
     * Tracks the input icon's state: false while the manual-entry dialog is open, and reset to
     * true when the dialog's listener runs.
     */
    private boolean mNeedInputOpen = true;
    /**
     * Speech icon state, flipped on each tap of the speech icon and settable from outside through
     * setmNeedSpeechOpen.
     */
    private boolean mNeedSpeechOpen = true;

    /**
     * Scan area in camera-frame pixels, filled by initCrop; handleDecode reads its size, so it
     * must be set before a decode result arrives.
     */
    private Rect mCropRect = null;
    private boolean isHasSurface = false;
    private SurfaceHolder surfaceHolder = null;

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    private OkHttpClient client;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws; it removes the
        // title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display awake for as long as this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_scan_pda);

        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        imageViewSpeech = findViewById(R.id.speech_rec);

        // The timer lives until onDestroy shuts it down; handleDecode reports activity to it.
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        imageViewInput = findViewById(R.id.capture_input);
        imageViewBack = findViewById(R.id.capture_back);
        imageViewInput.setOnClickListener(this);
        imageViewSpeech.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);

        //注册广播
        scanResultReceiver = new ScanResultReceiver();
        // The receiver must exist before this call, because registerBroadcast registers that same
        // instance and attaches this activity as its callback.
        registerBroadcast();
    }

    private void registerBroadcast(){
        IntentFilter intentFilter =new IntentFilter();
        // Only broadcasts with this scanner-result action reach the receiver.
        intentFilter.addAction("nlscan.action.SCANNER_RESULT");

        registerReceiver(scanResultReceiver,intentFilter);
        // From here on the receiver passes each scan to onScanSucceed or onScanFailed.
        scanResultReceiver.setCallback(this);
    }
    @Override
    public void onScanSucceed(ScanResult scanResult) {
        if(scanResult != null){
            // getResultA is used as the format pattern and getResultB as its single argument; for
            // example, A "%s" and B "123" give "123".
            String result = String.format(scanResult.getResultA(), scanResult.getResultB());
            // Only results shorter than 30 characters are returned; a longer one is dropped
            // without a beep and the activity stays open.
            if(result.length() < 30){
                beepManager.playBeepSoundAndVibrate();

                Bundle bundle = new Bundle();
                Intent resultIntent = new Intent();
                bundle.putString("result", result);
                resultIntent.putExtras(bundle);
                // The caller reads the code from the "result" extra.
                this.setResult(RESULT_OK, resultIntent);

                finish();
            }
        }
     }

    /**
     * A failed scan does nothing, so the activity stays open for another try.
     */
    @Override
    public void onScanFailed() {

    }


    /**
     * 按钮的点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        Log.i("scan_debug", "id=" + view.getId());

        if (view.getId() == R.id.capture_input) { //输入框

            // mNeedFlashLightOpen starts true, so in practice the input icon switches to its
            // selected image whenever the dialog opens.
            if (mNeedFlashLightOpen == true) {
                mNeedInputOpen = false;
                imageViewInput.setImageResource(R.drawable.input_select);
            }

            Log.i("scan_debug", "结束");

            // The listener receives which button was pressed and the text typed; the last argument
            // is the dialog's hint.
            final CommomDialog dialog = new CommomDialog( 
            		this, R.style.dialog, "快递单号", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String content) {
                    
                    if (confirm) {
	                    	// Non-empty text is returned to the caller just like a scanned code.
	                    	if (content != "" && content != null && !content.isEmpty()) {
		                    	Bundle bundle = new Bundle();
								Intent resultIntent = new Intent();
								bundle.putString("result", content);
								resultIntent.putExtras(bundle);
		                        setResult(RESULT_OK, resultIntent);
		                        finish();
	                    	} else {
	                    		// Empty text shows a toast and leaves the activity open.
	                    		Toast.makeText(PdaScanActivity.this, "运单号不能为空", Toast.LENGTH_SHORT).show();
	                            try {
	                                // getSuperclass assumes CommomDialog directly extends the
	                                // Dialog class that declares mShowing. With mShowing false,
	                                // Dialog skips the dismiss below, so the dialog stays up for
	                                // another entry. If the lookup fails, the stack trace is
	                                // printed and the dialog closes as normal.
	                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	                                field.setAccessible(true);
	                                field.set(dialog, false);
	                            } catch (Exception e) {
	                                e.printStackTrace();
	                            }
	                    	}
	                    	dialog.dismiss();
                    } else {
                        try {
                            // Sets mShowing back to true before dismissing; an earlier empty
                            // confirm may have cleared it, and without this the cancel button
                            // could not close the dialog.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // Runs after either button, so the icon goes back to its normal image even
                    // while the dialog is kept open.
                    mNeedInputOpen = true;
                    imageViewInput.setImageResource(R.drawable.input);
                }
            });
            dialog.setTitle("手动输入").show();


        } else if (view.getId() == R.id.capture_back) { //返回按钮
            // Finishes without calling setResult, so the caller receives RESULT_CANCELED with no
            // data.
            finish();

        }  else if (view.getId() == R.id.speech_rec) { //语音识别

            // The icon is toggled first, and the fee check below runs on every tap, whichever
            // state the icon is now in.
            if(mNeedSpeechOpen == true){

                mNeedSpeechOpen = false;
                imageViewSpeech.setImageResource(R.drawable.scan_audio_on);

            }else{
                mNeedSpeechOpen = true;
                imageViewSpeech.setImageResource(R.drawable.scan_audio);

            }
            // 语音计费判断
            getVoiceFee(imageViewSpeech);
        }
    }

    /**
     * 语音转写权限获取
     *
     */
    private void voiceCharge(final ImageView imgView) {

        Log.d("OkHttp", "number_method--");
        // Calls the voice-charge endpoint with the stored user token; when Soldier.isEmpty reports
        // the token empty, the query ends in "token=" with no value.
        sp = getSharedPreferences("soldier", MODE_PRIVATE);
        final String userToken = sp.getString("userToken", "");

        String api_url = "https://api.station-app.example/index.php/api_v1/api.app.station_v2/voiceCharge?token=" +
                (!Soldier.isEmpty(userToken) ? userToken : "");
        HttpUtil.getInstance().requestGet(api_url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read here, and all JSON parsing and UI work is posted to uiHandler.
                final String responseStr = response.body().string();
                Log.d("OkHttp", "voiceCharge_url:" + responseStr);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //获取到服务器返回的数据
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // "code" must be a JSON boolean; a missing or non-boolean value throws
                            // JSONException, which the catch below only logs.
                            if (jsonObject.getBoolean("code")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                final String voice_type = data.getString("voice_type");
                                // Stored in the voiceType field, declared just above getVoiceFee.
                                voiceType = voice_type;
                                // "1" starts MySpeech on the icon, "2" fetches a token for
                                // MySpeechAli through getAliToken, and any other value starts
                                // nothing.
                                if(voiceType.equals("1")){
                                    MySpeech mySpeech = new MySpeech();
                                    mySpeech.setmSpeechImg(imgView);
                                    mySpeech.init(PdaScanActivity.this, PdaScanActivity.this, "PdaScan");
                                }
                                // 阿里云SDK
                                if(voiceType.equals("2")){
                                    getAliToken(imgView);
                                }

                            } else {
                                // 异常处理
                                final String error_msg = jsonObject.getString("msg");
                                // The server's "msg" text is shown as a long toast.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PdaScanActivity.this, error_msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Log.d("OkHttp", e.getMessage());
                        }
                    }

                });
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });

    }
    

    /**
     * 语音转写，计费验证
     *
     */
    private String voiceType;
    /**
     * First step of the speech chain: asks the fee endpoint for voice_fee before any speech engine
     * starts.
     */
    private void getVoiceFee(final ImageView imgView) {

        sp = getSharedPreferences("soldier", MODE_PRIVATE);
        final String userToken = sp.getString("userToken", "");

        String api_url = "https://api.station-app.example/index.php/api_v1/api.app.station_v2/getVoiceFee?token=" +
                (!Soldier.isEmpty(userToken) ? userToken : "");
        HttpUtil.getInstance().requestGet(api_url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String responseStr = response.body().string();
                Log.d("OkHttp", "getVoiceFee_url:" + responseStr);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //获取到服务器返回的数据
                            JSONObject jsonObject = new JSONObject(responseStr);
                            if (jsonObject.getBoolean("code")) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                final String voice_fee = data.getString("voice_fee");
                                // An empty fee or exactly "0" goes straight to voiceCharge. Any
                                // other string, even "0.00", opens the confirmation; for example,
                                // "0.5" shows "本次语音转写将扣费0.5元,确定要继续使用吗？".
                                if(Soldier.isEmpty(voice_fee) || voice_fee.equals("0")){

                                    voiceCharge(imgView);

                                }else{
                                    new SweetAlertDialog(PdaScanActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("提醒")
                                            .setContentText("本次语音转写将扣费" + voice_fee + "元,确定要继续使用吗？")
                                            .setConfirmText("确定")
                                            .setCancelText("取消")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // Cancelling only closes the alert; no speech engine
                                                    // starts.
                                                    sDialog.dismissWithAnimation();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.dismissWithAnimation();

                                                    // Only after the user confirms does the chain go on
                                                    // to voiceCharge.
                                                    voiceCharge(imgView);

                                                }
                                            })
                                            .show();
                                }

                            } else {
                                // 异常处理
                                final String error_msg = jsonObject.getString("msg");
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PdaScanActivity.this, error_msg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Log.d("OkHttp", e.getMessage());
                        }
                    }

                });
            }

            // As in voiceCharge, a failed request does nothing visible.
            @Override
            public void failed(Call call, IOException e) {

            }
        });

    }

    /**
     * 语音转写AliToken获取
     *
     */
    private void getAliToken(final ImageView imgView) {
        // The loading dialog is shown on both paths and cancelled on each of them: in the cached
        // branch, on success, and on failure.
        final LoadingDailog dialog2 = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        dialog2.show();
        sp = getSharedPreferences("soldier", MODE_PRIVATE);
        spEditor = sp.edit();
        final String aliToken = sp.getString("ali_token", "");
        final String ali_expire_time = sp.getString("ali_expire_time", "");

        Log.d("OkHttp", "number_method--");
        // The cached token is reused only when it is non-empty and the current Unix time in
        // seconds is below ali_expire_time. For example, now 1000 with expiry 1200 reuses the
        // token, and expiry 1000 fetches a new one. An empty token short-circuits, so parseInt is
        // skipped.
        if(Soldier.isEmpty(aliToken) || new Date().getTime()/1000 >= Integer.parseInt(ali_expire_time)){
            String api_url = "https://api.station-app.example/AliyunToken.php";
            HttpUtil.getInstance().requestGet(api_url, new HttpUtil.MyHttpCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    dialog2.cancel();
                    final String responseStr = response.body().string();
                    Log.d("OkHttp", "number_method: response received");

                    try {
                        //获取到服务器返回的数据
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // Same response shape as the other endpoints: boolean "code", then "data"
                        // or "msg".
                        if (jsonObject.getBoolean("code")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            final String Token = data.getString("Token");
                            final String ExpireTime = data.getString("ExpireTime");

                            // The new token and its expiry are cached so later taps can skip this
                            // request; apply writes them asynchronously.
                            spEditor.putString("ali_token", Token);
                            spEditor.putString("ali_expire_time", ExpireTime);
                            spEditor.apply();

                            // A fresh token is handed to a new MySpeechAli together with the icon,
                            // just as the cached branch below does.
                            MySpeechAli mySpeech = new MySpeechAli();
                            mySpeech.setmSpeechImg(imgView, Token);
                            mySpeech.init(PdaScanActivity.this, PdaScanActivity.this, "PdaScan");

                        } else {
                            // 异常处理
                            final String error_msg = jsonObject.getString("msg");
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PdaScanActivity.this, error_msg, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.d("OkHttp", e.getMessage());
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    // A network failure only closes the loading dialog.
                    dialog2.cancel();
                }
            });
        }else{
            dialog2.cancel();

             // Cached branch: no request is made and the stored token is used directly.
             MySpeechAli mySpeech = new MySpeechAli();
             mySpeech.setmSpeechImg(imgView, aliToken);
             mySpeech.init(this, this, "PdaScan");
        }
    }

    // 允许语音转写
    public void setmNeedSpeechOpen(boolean mNeedSpeechOpen) {
        // Lets other code change the speech state flag; the icon image is not updated here.
        this.mNeedSpeechOpen = mNeedSpeechOpen;
    }

    @Override
    protected void onResume() {
        // No extra work on resume; the receiver stays registered from onCreate.
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the beep resources when the activity leaves the foreground.
        beepManager.close();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerBroadcast in onCreate; the receiver is unregistered exactly once,
        // when the activity is destroyed.
        inactivityTimer.shutdown();
        unregisterReceiver(scanResultReceiver);
        super.onDestroy();
    }

    /**
     * 处理扫描结果
     *
     * @param result 识别结果
     * @param bundle 返回的附加数据
     */
    public void handleDecode(Result result, Bundle bundle) {
        // Reports the decode to the inactivity timer before beeping and returning.
        inactivityTimer.onActivity();
        //播放声音和震动
        beepManager.playBeepSoundAndVibrate();

        //返回扫描结果给Activity
        Intent resultIntent = new Intent();
        // The given bundle must be non-null; it gains the crop size in camera pixels along with
        // the decoded text.
        bundle.putInt("width", mCropRect.width());
        bundle.putInt("height", mCropRect.height());
        bundle.putString("result", result.getText());
        resultIntent.putExtras(bundle);
        this.setResult(RESULT_OK, resultIntent);
        finish();
    }


    /**
     * Returns null until initCrop has run.
     */
    public Rect getCropRect() {
        return mCropRect;
    }

    /**
     * 选择矩形性扫描区域
     */
    private void initCrop() {
        // Width and height are swapped because the camera resolution is landscape and the layout
        // is portrait; for example, a 1920x1080 resolution gives cameraWidth 1080 and cameraHeight
        // 1920.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;
        Log.i("scan_debug", "camera的信息:" + cameraWidth + "-" + cameraHeight);

        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        // getLocationInWindow measures from the window's top, so it includes the status bar and
        // any title.
        scanCropView.getLocationInWindow(location);
        Log.i("scan_debug", "扫描框的位置:" + location[0] + "-" + location[1]);


        int cropLeft = location[0];
        // Subtracting the status bar and title heights makes the top edge relative to the content
        // area.
        int cropTop = location[1] - getStatusBarHeight() - getTitleHeight();
        Log.i("scan_debug", "状态栏高度:" + getStatusBarHeight());

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();
        Log.i("scan_debug", "扫描框的宽高:" + cropWidth + "-" + cropHeight);


        // The container must already be laid out: a width or height of 0 makes the divisions below
        // throw ArithmeticException.
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();
        Log.i("scan_debug", "布局容器的宽高:" + containerWidth + "-" + containerHeight);
        // Multiplies before dividing, so integer division loses as little as possible; for
        // example, cropLeft 90 with cameraWidth 1080 and containerWidth 720 gives x = 90*1080/720
        // = 135.
        int x = cropLeft * cameraWidth / containerWidth;
        int y = cropTop * cameraHeight / containerHeight;

        // Same scaling applied to the size; for example, cropWidth 540 gives 540*1080/720 = 810.
        int width = cropWidth * cameraWidth / containerWidth;
        int height = cropHeight * cameraHeight / containerHeight;
        // Rect takes its right and bottom edges, not a width and height, so the offsets are added.
        mCropRect = new Rect(x, y, x + width, y + height);

        Log.i("scan_debug", mCropRect.toString());

    }

    /**
     * 获取状态栏高度
     *
     * @return
     */
    private int getStatusBarHeight() {
        try {
            // Reads the resource id of the platform's status_bar_height dimension by reflection,
            // then turns it into pixels; any failure returns 0.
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
     * 获取Title高度
     *
     * @return
     */
    private int getTitleHeight() {
        try {
            // The content view's top minus the status bar height gives the title bar height; any
            // exception returns 0.
            int contentTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            return contentTop - getStatusBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
