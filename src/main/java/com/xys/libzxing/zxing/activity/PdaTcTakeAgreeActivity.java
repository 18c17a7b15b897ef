/*
 * Checks whether carrying the goods has been confirmed for a scanned or typed tracking number, and
 * announces the answer by toast and by synthesized speech. Scans arrive as broadcasts with action
 * nlscan.action.SCANNER_RESULT, pass through ScanResultReceiver into onScanSucceed, and go to
 * takeAgree; typed numbers come from the CommomDialog opened in onClick and also go to takeAgree.
 * takeAgree passes its reply text to playUrlSound. requestForm is the shared asynchronous POST
 * helper, and because OkHttp runs its callbacks on a background thread, callers read the body
 * there and post the JSON handling to uiHandler. The speech button runs getVoiceFee, then
 * voiceCharge, which starts one of two speech engines; the second engine first needs getAliToken,
 * which caches a token in the "soldier" preferences.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultReceiver;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.speech.MySpeech;
import com.xys.libzxing.zxing.speech.MySpeechAli;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.ScanActivityHandler;
import com.xys.libzxing.zxing.utils.SoundManage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * PDA 扫描或手动输入快递单号，查询是否已确认带货并语音播报结果。
 */
public final class PdaTcTakeAgreeActivity extends Activity implements View.OnClickListener, ScanResultCallback {
    /**
     * Tag for log output.
     */
    private static final String TAG = PdaTcTakeAgreeActivity.class.getSimpleName();
    /**
     * Checked only when the input button is tapped. While it is true, the input icon switches to
     * its selected image and mNeedInputOpen is cleared before the dialog opens.
     */
    private boolean mNeedFlashLightOpen = true;

    /**
     * Cleared when the manual-input dialog opens, if the flashlight flag allows it. Set back to
     * true by the dialog listener on every close path.
     */
    private boolean mNeedInputOpen = true;

    //语音识别开关
    private boolean mNeedSpeechOpen = true;

    private Rect mCropRect = null;
    private ScanActivityHandler handler;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView scanLine;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private boolean isHasSurface = false;
    private SurfaceHolder surfaceHolder = null;
    private ImageView imageViewInput;
    private ImageView imageViewSpeech;
    private ImageView imageViewBack;
    /**
     * Plays the audio URL that the text2audio service returns in playUrlSound.
     */
    SoundManage soundManage;
    /**
     * Built once in onCreate and used only by requestForm. Connecting may take at most 3 s and
     * reading at most 60 s before the call fails through onFailure.
     */
    private OkHttpClient client;

    /**
     * Created while the Activity is constructed on the main thread, so anything posted to it runs
     * on the main thread. This lets network callbacks update views and show toasts.
     */
    private Handler uiHandler = new Handler();
    /**
     * Read from the "userToken" intent extra. It is appended as the token query parameter to the
     * takeAgree, voiceCharge and getVoiceFee URLs.
     */
    private String intentUserToken;

    private ScanResultReceiver scanResultReceiver;
    /**
     * Tracks whether scanResultReceiver is registered, so that registerReceiver and
     * unregisterReceiver stay paired. Android throws IllegalArgumentException when a receiver that
     * is not registered gets unregistered.
     */
    private boolean mRegistered = false;

    /**
     * Opened lazily in getAliToken, which is also the only code that reads or writes the cached
     * speech token.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;

    // 公司注册登录的语音类型
    private String voiceType;


    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    private CameraManager cameraManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws. So the title bar
        // is removed first, and only then is the layout inflated.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 保持Activity处于唤醒状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_tc_take_agree_pda);
        intentUserToken = getIntent().getStringExtra("userToken");
        // Copies the token into the shared Soldier holder as well, so code outside this Activity
        // can read the same value.
        Soldier.userToken = intentUserToken;

        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);
        imageViewSpeech = (ImageView) findViewById(R.id.speech_rec);
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        soundManage = new SoundManage();


        // A request that cannot connect within 3 s fails quickly through requestForm's onFailure,
        // while a slow server reply may take up to 60 s.
        client = new OkHttpClient.Builder()
                //设置连接超时
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                //设置读超时
                .readTimeout(60000, TimeUnit.MILLISECONDS)
                .build();

        imageViewInput = (ImageView) findViewById(R.id.capture_input);
        imageViewBack = (ImageView) findViewById(R.id.capture_back);

        imageViewInput.setOnClickListener(this);
        imageViewSpeech.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);

        // The receiver must exist before registerBroadcast. Registering here sets mRegistered, so
        // the onResume that follows onCreate does not register it a second time.
        scanResultReceiver = new ScanResultReceiver();

        registerBroadcast();

    }

    /**
     * Listens for the scanner's result broadcast and makes this Activity the receiver's callback,
     * so decoded codes reach onScanSucceed.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("nlscan.action.SCANNER_RESULT");
        registerReceiver(scanResultReceiver, intentFilter);
        scanResultReceiver.setCallback(PdaTcTakeAgreeActivity.this);
        mRegistered = true;
    }


    /**
     * POSTs param as a form body (a null map gives an empty body) and returns at once; the outcome
     * reaches httpInterface on an OkHttp background thread.
     */
    public void requestForm(String url, Map<String, String> param,HttpCallBack httpInterface) {
        final FormBody.Builder formBody = new FormBody.Builder();
        if (param != null) {
            for (String name : param.keySet()) {
                String key = name.toString();
                String value = param.get(key);
                formBody.add(key, value);
            }
        }
        final FormBody requestBody = formBody.build();
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // getActiveNetworkInfo returns null when no network is active. The null check
                // therefore sends that case to the generic network toast.
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                //判断网络是否连接
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    //判断是什么类型的异常
                    if (e instanceof ConnectException) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PdaTcTakeAgreeActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if (e instanceof SocketTimeoutException) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PdaTcTakeAgreeActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PdaTcTakeAgreeActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Runs for every failure, after the toasts have only been queued, so
                // httpInterface.onError executes before those toasts appear.
                httpInterface.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP reply, 4xx and 5xx included. The status
                // code is not checked here, so callers parse whatever body arrives.
                httpInterface.onSuccess(response);
            }
        });
    }

    //语音合成接口
    public void playUrlSound(final String text) {
        // Turns text into speech in two steps: the synthesis service returns an audio URL, which
        // is then played. The text is URL-encoded as UTF-8 because it travels in the query string,
        // and URLEncoder turns spaces into "+".
        String newText = text;
        //url 编码
        try {
            newText=URLEncoder.encode(newText,"utf-8");
        } catch (UnsupportedEncodingException e) {

        }

        // Sends no form fields because param is null; the only input is the encoded text in the
        // query string.
        requestForm("http://api.logistics.example/index.php/api_v1/api.plugin.speech/text2audio?text="+newText,null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // string() reads the whole body and closes it on the background thread. Only the
                // resulting String is handed to the main thread.
                final String json = response.body().string();
                Log.i("OkHttp", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(json);
                            Log.i("OkHttp", result.getJSONObject("data").getString("url"));
                            // Expects a reply shaped like {"data":{"url":...}}. If data or url is
                            // missing, a JSONException is thrown; it is caught and logged, and
                            // nothing is played.
                            soundManage.playUrl(result.getJSONObject("data").getString("url"));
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
    //判断是否确认带货
    public void takeAgree(String recipientNo) {
        // The token goes in the query string and the tracking number goes in the POST form body as
        // recipientNo.
        final String webUrl = "https://api.logistics.example/index.php/api_v1/api.app.station_p2/takeAgreeJudge?token="+ intentUserToken;
        Map<String, String> params = new HashMap<>();
        params.put("recipientNo", recipientNo);
        // 日志中不输出 token
        Log.i("OkHttp", webUrl.substring(0, webUrl.indexOf('?')));
        requestForm(webUrl, params, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String json = response.body().string();
                Log.i("OkHttp", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(json);
                            // The server's msg is the default announcement, so a reply with status
                            // false is spoken as whatever message the server sent.
                            String msg = result.getString("msg");
                            Log.i("OkHttp", result.toString());
                            if (result.getBoolean("status")==true) {
                                // A positive takeStatus counts as confirmed. For example,
                                // takeStatus 1 gives "已确认带货", while 0 or a negative value gives
                                // "未确认带货".
                                if(result.getJSONObject("data").getInt("takeStatus")>0){
                                    msg = "已确认带货";
                                }
                                else
                                {
                                    msg = "未确认带货";
                                }
                            }
                            // The chosen text is both spoken and toasted. If any required JSON
                            // field is missing, the catch below only logs and the user gets no
                            // feedback.
                            playUrlSound(msg);
                            Soldier.showToast(PdaTcTakeAgreeActivity.this, msg);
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

    //--------------------PDA 扫描-----------------------
    @Override
    public void onScanSucceed(ScanResult result) {
        if (result != null) {
            // 解析出来的条码组装好
            String codeId = String.format(result.getResultA(), result.getResultB());
            // Codes of 30 characters or more are dropped with no beep and no request. A
            // 12-character tracking number, for example, beeps and is checked.
            if (codeId.length() < 30) {
                beepManager.playBeepSoundAndVibrate();

                takeAgree(codeId);
            }
        }
    }

    @Override
    public void onScanFailed() {
    }

    /**
     * Dispatches on the view id. The manual-input button opens a dialog, the back button closes
     * the Activity, and the speech button toggles the speech state before running the fee check.
     */
    @Override
    public void onClick(View view) {
        Log.i("zww", "id=" + view.getId());
        if (view.getId() == R.id.capture_input) {
            if (mNeedFlashLightOpen) {
                mNeedInputOpen = false;

                imageViewInput.setImageResource(R.drawable.input_select);


            }

            Log.i("zww", "结束");

            // The listener receives the dialog, whether confirm was pressed, and the typed text.
            // It decides whether the dialog actually closes.
            new CommomDialog(this, R.style.dialog, "快递单号", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String content) {
                    if (confirm) {

                        // Null or empty text reaches the else branch; anything else is checked
                        // with takeAgree.
                        if (content != "" && content != null && !content.isEmpty()) {
                            try {
                                // Android's Dialog.dismiss does nothing when its mShowing field is
                                // false. Forcing the field to true on the superclass guarantees
                                // that the dismiss below really closes the dialog.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            takeAgree(content);

                        } else {
                            Toast.makeText(PdaTcTakeAgreeActivity.this, "运单号不能为空", Toast.LENGTH_SHORT).show();

                            Field field = null;
                            try {
                                field = dialog.getClass().getSuperclass().getDeclaredField(
                                        "mShowing");
                                field.setAccessible(true);

                                // Setting mShowing to false makes the dismiss() below return
                                // early. The dialog stays on screen so the user can type a number.
                                // If reflection fails, the stack trace is printed and dismiss
                                // closes the dialog as usual.
                                field.set(dialog, false);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        dialog.dismiss();
                    } else {


                        Field field = null;
                        try {
                            field = dialog.getClass().getSuperclass().getDeclaredField(
                                    "mShowing");
                            field.setAccessible(true);

                            // On cancel, mShowing is forced to true so dismiss closes the dialog
                            // immediately.
                            field.set(dialog, true);
                            dialog.dismiss();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs on every close path, restoring the input flag and the normal input
                    // icon.
                    mNeedInputOpen = true;
                    imageViewInput.setImageResource(R.drawable.input);

                }
            }).setTitle("手动输入").show();


        } else if (view.getId() == R.id.capture_back) {

            // finish() leads to onPause and onDestroy, where the scan receiver is unregistered.
            finish();

        } else if(view.getId() == R.id.speech_rec)
        {
            // Each tap flips the flag and the icon before any network call. If getVoiceFee's
            // request fails, onVoiceRequestFailed puts both back to the idle state.
            if(mNeedSpeechOpen)
            {
                //开始语音识别
                mNeedSpeechOpen = false;
                imageViewSpeech.setImageResource(R.drawable.scan_audio_on);
            }
            else
            {
                //语音识别结束
                mNeedSpeechOpen = true;
                imageViewSpeech.setImageResource(R.drawable.scan_audio);
            }
            // Runs on every tap, whichever way the flag was just flipped.
            getVoiceFee(imageViewSpeech);
        }
    }

    /**
     * Asks the server which speech engine to use and starts it. voice_type "1" starts MySpeech
     * directly, "2" first goes through getAliToken, and any other value does nothing.
     */
    private void voiceCharge(final ImageView imgView) {

        // 公司注册登录的语音类型 1.讯飞SDK 2.阿里云SDK
        Log.d("OkHttp", "number_method--");
        String webUrl = "https://api.logistics.example/index.php/api_v1/api.app.station_v2/voiceCharge?token=" + intentUserToken;
        HttpUtil.getInstance().requestGet(webUrl, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String result = response.body().string();

                Log.d("OkHttp", "voiceCharge_url:" + result);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject json = new JSONObject(result);
                            // The reply's code field is read as a boolean. When it is false, the
                            // server's msg is both toasted and spoken.
                            if (json.getBoolean("code")) {
                                // 语音类型
                                final String voice_type = json.getJSONObject("data").getString("voice_type");
                                // Stores the engine type so other methods of this Activity can see
                                // which engine was chosen.
                                voiceType = voice_type;
                                if (voice_type.equals("1")) {
                                    // 讯飞
                                    MySpeech s = new MySpeech();
                                    s.setmSpeechImg(imgView);
                                    s.init(PdaTcTakeAgreeActivity.this, PdaTcTakeAgreeActivity.this, "PdaTcTakeAgree");
                                }
                                if (voice_type.equals("2")) {
                                    // 阿里云
                                    getAliToken(imgView);
                                }
                            } else {
                                final String msg = json.getString("msg");
                                // This code already runs on the main thread; posting again only
                                // defers the toast and speech to the next loop pass.
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PdaTcTakeAgreeActivity.this, msg, Toast.LENGTH_LONG).show();
                                        playUrlSound(msg);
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
                // A failed request puts the speech toggle back to its idle state and shows a
                // network toast.
                onVoiceRequestFailed(imgView);
            }
        });

    }


    /*
     * 语音转写前费用查询接口
     * */
    private void getVoiceFee(final ImageView imgView) {

        String webUrl = "https://api.logistics.example/index.php/api_v1/api.app.station_v2/getVoiceFee?token=" + intentUserToken;
        HttpUtil.getInstance().requestGet(webUrl, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String result = response.body().string();

                Log.d("OkHttp", "getVoiceFee_url:" + result);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(result);

                            if (json.getBoolean("code")) {
                                // 费用提示
                                String voice_fee = json.getJSONObject("data").getString("voice_fee");

                                // Only an empty value or the exact string "0" skips the prompt. A
                                // fee of "0.00" or "0.05" shows the warning, which for "0.05"
                                // reads "本次语音转写将扣费0.05元,确定要继续使用吗？".
                                if (Soldier.isEmpty(voice_fee) || voice_fee.equals("0")) {
                                    voiceCharge(imgView);
                                } else {

                                    // 弹框⚠️
                                    new SweetAlertDialog(PdaTcTakeAgreeActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("提醒")
                                            .setContentText("本次语音转写将扣费" + voice_fee + "元,确定要继续使用吗？")
                                            .setConfirmText("确定")
                                            .setCancelText("取消")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    // Cancelling only closes the alert; the speech flag
                                                    // and icon keep the state that onClick set.
                                                    sDialog.dismissWithAnimation();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismissWithAnimation();

                                                    // voiceCharge runs only after the user accepts the
                                                    // charge.
                                                    voiceCharge(imgView);
                                                }
                                            })
                                            .show();

                                }

                            } else {
                                final String msg = json.getString("msg");
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PdaTcTakeAgreeActivity.this, msg, Toast.LENGTH_LONG).show();
                                        playUrlSound(msg);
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
                onVoiceRequestFailed(imgView);
            }
        });

    }

    /**
     * Shared failure path for both speech requests. It is posted through uiHandler so the flag and
     * the ImageView change on the main thread, and it makes the next speech tap start again.
     */
    private void onVoiceRequestFailed(final ImageView imgView) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                mNeedSpeechOpen = true;
                imgView.setImageResource(R.drawable.scan_audio);
                Toast.makeText(PdaTcTakeAgreeActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
            }
        });
    }

    //阿里智能语音
    private void getAliToken(final ImageView imgView) {
        //loading
        final LoadingDailog dialog = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        dialog.show();
        sp = getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();
        // Both values are stored as strings: the token, and its expiry time in epoch seconds.
        // Empty defaults mean nothing is cached yet.
        final String aliToken = sp.getString("ali_token", "");
        final String aliExpireTime = sp.getString("ali_expire_time", "");
        Log.d("OkHttp", "number_method--");
        // 本地 token 未过期时直接使用
        if (!Soldier.isEmpty(aliToken) && (new Date().getTime() / 1000) < Integer.parseInt(aliExpireTime)) {
            dialog.cancel();
            MySpeechAli s = new MySpeechAli();
            s.setmSpeechImg(imgView, aliToken);
            s.init(this, this, "PdaTcTakeAgree");
        } else {
            HttpUtil.getInstance().requestGet("https://api.logistics.example/AliyunToken.php", new HttpUtil.MyHttpCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // 关闭对话框
                    dialog.cancel();
                    final String result = response.body().string();
                    // 响应中含 token，不输出内容
                    Log.d("OkHttp", "number_method");
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getBoolean("code")) {
                            JSONObject jsonData = json.getJSONObject("data");
                            String newToken = jsonData.getString("Token");
                            String newExpireTime = jsonData.getString("ExpireTime");
                            // apply() updates the in-memory preferences at once and writes to disk
                            // asynchronously, so the next getAliToken call already sees the new
                            // token.
                            spEditor.putString("ali_token", newToken);
                            spEditor.putString("ali_expire_time", newExpireTime);
                            spEditor.apply();
                            MySpeechAli s = new MySpeechAli();
                            s.setmSpeechImg(imgView, newToken);
                            s.init(PdaTcTakeAgreeActivity.this, PdaTcTakeAgreeActivity.this, "PdaTcTakeAgree");
                        } else {
                            // A reply with code false is announced like the other speech
                            // endpoints: the msg is toasted and spoken on the main thread.
                            final String msg = json.getString("msg");
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PdaTcTakeAgreeActivity.this, msg, Toast.LENGTH_LONG).show();
                                    playUrlSound(msg);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.d("OkHttp", e.getMessage());
                    }


                }

                @Override
                public void failed(Call call, IOException e) {
                    // A network failure only closes the loading dialog; the speech flag and icon
                    // keep the state that onClick set.
                    dialog.cancel();
                }
            });
        }

    }

    //修改是否打开语音识别
    public void setmNeedSpeechOpen(boolean mNeedSpeechOpen) {
        this.mNeedSpeechOpen = mNeedSpeechOpen;
    }



    @Override
    protected void onResume() {
        // Registers again after an earlier onPause unregistered the receiver. After onCreate the
        // flag is already true, so no second registration happens.
        if (!mRegistered)	{
            this.registerBroadcast();
        }
        mRegistered = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the beep resources whenever the screen leaves the foreground.
        beepManager.close();
        // Scans stop arriving while the Activity is paused, since the receiver is unregistered
        // here and registered again in onResume.
        if (mRegistered)	{
            unregisterReceiver(scanResultReceiver);
        }
        mRegistered = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        // onPause has normally already cleared mRegistered, so this guard skips a second
        // unregister that would throw.
        if (mRegistered)	{
            unregisterReceiver(scanResultReceiver);
        }
        mRegistered = false;
        super.onDestroy();
    }

}
