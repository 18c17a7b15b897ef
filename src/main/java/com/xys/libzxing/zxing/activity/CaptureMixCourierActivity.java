/*
 * Runs a courier intake screen: a camera preview decodes waybill barcodes and reads phone numbers,
 * and the form is filled from scans, typing, voice input and server lookups before input() posts
 * the parcel to the server. Scan results enter through handleDecode, handleOcr and setRecipientNo.
 * Each of these triggers getExpressInfo, searchMobile or a rescan, sent as restart_preview or
 * scan_mobile messages to the CaptureMixCourierActivityHandler built in initCamera1. Network
 * callbacks run on OkHttp worker threads, so every view change is posted through uiHandler. The
 * "soldier" SharedPreferences keep the chosen company, the per-user pickup address, the fast-input
 * switch, a cached speech token, and a per-user shelf number stamped with its day of month.
 */
package com.xys.libzxing.zxing.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.google.zxing.Result;
import com.huawei.hms.mlsdk.common.LensEngine;
import com.huawei.hms.mlsdk.common.MLAnalyzer;
import com.huawei.hms.mlsdk.text.MLText;
import com.huawei.hms.mlsdk.text.MLTextAnalyzer;
import com.kyleduo.switchbutton.SwitchButton;
import com.xys.libzxing.zxing.adapter.MemberAdapter;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.speech.MySpeech;
import com.xys.libzxing.zxing.speech.MySpeechAli;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.CaptureMixCourierActivityHandler;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.MobileBeepManager;
import com.xys.libzxing.zxing.utils.SoundManage;

import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.widget.Toast.LENGTH_LONG;

/**
 * Implements SurfaceHolder.Callback so the camera opens only once the preview surface exists, and
 * acts as the click listener for the buttons and the touch listener for the company and address
 * fields that launch picker activities.
 */
public final class CaptureMixCourierActivity extends Activity implements SurfaceHolder.Callback,
        View.OnClickListener, View.OnTouchListener {

    /**
     * Reads the platform's Settings.Secure ANDROID_ID for this device. input() sends the result as
     * the deviceId form field.
     */
    public String getAndroidId(){
        //设备唯一标识ANDROID_ID
        @SuppressLint("HardwareIds") String ANDROID_ID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return ANDROID_ID;
    }

    /**
     * Returns null between onResume or onPause and the next initCamera1, so callers must
     * null-check before sending messages, as every use in this class does.
     */
    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Writes straight to a TextView, so it must be called on the main thread.
     */
    public void setScanTip(String tip) {
        mScanTip.setText(tip);
    }

    public ImageView getOcrPreviewe() {
        return ocrPreview;
    }

    public ImageView getMobileScan() {
        return mMobileScan;
    }

    /**
     * Log tag, used only by the camera setup and surface callbacks.
     */
    private static final String TAG = CaptureMixCourierActivity.class.getSimpleName();
    /**
     * Created once in initCamera1 and set to null in onResume and onPause, so any message aimed at
     * it is guarded by a null check.
     */
    private CaptureMixCourierActivityHandler handler;
    /**
     * Rebuilt in every onResume and closed in onPause, so a reference held across a pause points
     * to a closed driver.
     */
    private CameraManager cameraManager;
    private RecycledImageView imageViewCapture;
    private ImageView goCourier;
    private SurfaceView scanPreview = null;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView imageViewFlash;
    private ImageView imageViewBack;
    /**
     * True means the next tap on the flash button turns the light on. turnFlashlightOn and
     * turnFlashLightOff flip it.
     */
    private boolean mNeedFlashLightOpen = true;
    private boolean mNeedInputOpen = true;
    /**
     * One flag shared by both microphone buttons, so toggling one changes which icon the other
     * shows on its next tap. setmNeedSpeechOpen lets outside code reset it.
     */
    private boolean mNeedSpeechOpen = true;
    private ImageView imageViewSpeech;
    private ImageView imageViewSpeechMobile;
    private SwitchButton fastInput;
    private ImageView ocrPreview;
    /**
     * Scan-frame rectangle in camera preview coordinates, filled by initCrop. It stays null until
     * the camera has been initialised once.
     */
    private Rect mCropRect = null;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. onResume uses it to choose between
     * opening the camera at once and waiting for the callback.
     */
    private boolean isHasSurface = false;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private MobileBeepManager mobileBeepManager;
    private ImageView cancelRecipientNo;
    private ImageView cancelRecMobile;
    private ImageView cancelRecName;
    private ImageView mImageResult;
    private SurfaceHolder surfaceHolder = null;
    private CheckBox cbCod = null;
    private EditText mRecipientNo = null;
    private EditText mCompanyCode = null;
    private EditText mTakeAddress = null;
    private EditText mRecMobile = null;
    private EditText mRecName = null;
    private EditText mNumber = null;
    private ListView lMemberList;
    private TextView mConNumber;
    private TextView mTakeType;
    private TextView mScanTip;
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private Button btnInput;
    private Button btnReset;
    List<Member> memberList = new ArrayList<>();
    /**
     * Static mirror of the current trimmed waybill number, updated by the waybill TextWatcher and
     * by each scan path. resetView and the clear button empty it.
     */
    private static String tail_no = "";
    /**
     * Static copy of the waybill number taken at the start of each input() call.
     */
    private static String waybillNo = "";
    private String numberKey = "number_";//编号缓存键前缀，后接用户id
    /**
     * Preference key of the cached shelf number, set by loadNumber. numberDataKeyFinal is the same
     * key plus "data" and holds the day of month the number was fetched.
     */
    private String numberKeyFinal = "";
    private String numberDataKeyFinal = "";
    private String intentUserId;
    private String intentUserToken;
    /**
     * Sent as mobileGetType with each intake to say where the phone came from: "1" typed or picked
     * from the list, "2" filled by getExpressInfo, "3" read by OCR, "5" set through setRecMobile.
     */
    private String mobileGetType = "1";
    private OkHttpClient client;
    /**
     * Built with no Looper argument during activity construction on the main thread, so Runnables
     * posted from network threads run on the UI thread.
     */
    private Handler uiHandler = new Handler();
    private String voiceType;
    private ImageView mMobileScan;
    private ImageView mNewMobile;
    private RelativeLayout mFlagTip;
    private RelativeLayout mLineMobile;
    private boolean memberTagCheck = true;
    private String memberTag = "";
    private int touch_flag = 0;
    /**
     * Gate for the phone field listeners: at 1 they may start searchMobile. It is set to 0 around
     * programmatic setText or clearFocus so filling the field in code does not trigger another
     * lookup.
     */
    private int mobileInput = 1;
    private String sTakeType;
    /**
     * Stops overlapping input() submissions. Every exit path after it is set, including validation
     * returns and both network outcomes, sets it back to false.
     */
    private boolean inputLock = false;
    /**
     * Cleared by lockClick when a child activity is started and restored in onResume, so a double
     * tap cannot open the same picker twice.
     */
    private boolean clickable = true;
    /**
     * When true, the intake asks the server to run its interception check. It turns false only
     * after the user confirms an ec -101 warning, and interceptDesc then carries that warning
     * text.
     */
    private boolean interceptCheck = true;
    private String interceptDesc = "";
    private String versionName = "";
    SoundManage soundManage;

    /**
     * Order matters: the views must be bound and the OkHttp client built before initView. initView
     * reaches getNumber through getUserInfo, and requestPost finishes the activity if client is
     * still null.
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  //设置屏幕常亮
        setContentView(R.layout.activity_capture_mix_courier);

        scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
        scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
        imageViewSpeech = (ImageView) findViewById(R.id.speech_rec);
        imageViewSpeechMobile = (ImageView) findViewById(R.id.speech_rec_mobile);
        ocrPreview = (ImageView) findViewById(R.id.ocr_preview);
        mRecipientNo = (EditText) findViewById(R.id.text_recipient_no);
        mCompanyCode = (EditText) findViewById(R.id.company_code);
        mTakeAddress = (EditText) findViewById(R.id.take_address);
        mRecMobile = (EditText) findViewById(R.id.rec_mobile);
        mRecName = (EditText) findViewById(R.id.rec_name);
        mNumber = (EditText) findViewById(R.id.number);
        mScanTip = (TextView) findViewById(R.id.text_title);
        cbCod = (CheckBox) findViewById(R.id.pj);
        // Soldier.iScanTip picks the opening prompt: 1 shows the waybill prompt, any other value
        // shows the phone prompt. closeView and resetView set it back to 1.
        if (Soldier.iScanTip == 1) {
            mScanTip.setText("请扫描运单号");
        } else {
            mScanTip.setText("请扫描手机号");
        }
        goCourier = (ImageView) findViewById(R.id.courier_go);
        mTakeType = (TextView) findViewById(R.id.take_type);
        lMemberList = (ListView) findViewById(R.id.member_list);
        btnInput = (Button) findViewById(R.id.input);
        btnReset = (Button) findViewById(R.id.reset);
        cancelRecipientNo = (ImageView) findViewById(R.id.cancel_recipient_no);
        cancelRecMobile = (ImageView) findViewById(R.id.cancel_rec_mobile);
        cancelRecName = (ImageView) findViewById(R.id.cancel_rec_name);
        fastInput = (SwitchButton) findViewById(R.id.fast_input);
        mMobileScan = (ImageView) findViewById(R.id.mobile_scan);
        mNewMobile = (ImageView) findViewById(R.id.new_mobile);
        mFlagTip = (RelativeLayout) findViewById(R.id.flag_tip);
        mLineMobile = (RelativeLayout) findViewById(R.id.line_mobile);
        mImageResult = (ImageView) findViewById(R.id.image_result);

        // Short 3-second connect and read timeouts with no retry. A slow server surfaces as
        // SocketTimeoutException, which requestPost turns into its own toast.
        client = new OkHttpClient.Builder()
                .connectTimeout(3000L, TimeUnit.MILLISECONDS) //设置连接的最长时间
                .readTimeout(3000L, TimeUnit.MILLISECONDS) //设置读取的最长时间
                .retryOnConnectionFailure(false)    //连接失败时不重试
                .build();


        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        mobileBeepManager = new MobileBeepManager(this);

        imageViewFlash = (ImageView) findViewById(R.id.capture_flash);
        imageViewBack = (ImageView) findViewById(R.id.capture_back);

        imageViewFlash.setOnClickListener(this);
        imageViewSpeech.setOnClickListener(this);
        imageViewSpeechMobile.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        scanPreview.setOnClickListener(this);
        btnInput.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        cancelRecipientNo.setOnClickListener(this);
        cancelRecMobile.setOnClickListener(this);
        cancelRecName.setOnClickListener(this);
        mCompanyCode.setOnTouchListener(this);
        mTakeAddress.setOnTouchListener(this);
        mMobileScan.setOnClickListener(this);
        mFlagTip.setOnClickListener(this);

        // A process-wide BeepManager kept on Soldier, created only if absent. onDestroy closes it
        // together with this activity's own beep managers.
        if (Soldier.beepManager == null) {
            //初始化全局提示音
            Soldier.beepManager = new BeepManager(this);
        }

        soundManage = new SoundManage();

        initView();

        //生成日期的天
        Date date = new Date();
        // Two-digit day of month, e.g. "07". loadNumber recomputes it on every call, so it only
        // matters before the first reload.
        SimpleDateFormat format = new SimpleDateFormat("dd");
        mDay = format.format(date);

        // Fills versionName, which later input() and getNumber calls put in the version form
        // field. A missing package only logs a stack trace and leaves it empty.
        try {
            getPhoneInfo();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses PackageManager to read the versionName of this app's own package.
     */
    private void getPhoneInfo() throws PackageManager.NameNotFoundException {
        //获取当前软件版本号
        versionName =
                getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        Log.i("versionName", versionName);
    }

    //封装单个http请求
    public void requestPost(String url, Map<String, String> data, final HttpCallBack back) {
        // Logs only the part before "token=" so the user token stays out of the log. A URL without
        // a token is logged whole.
        Log.i("url", url.split("token=")[0]);
        //创建请求body
        FormBody.Builder body = new FormBody.Builder();
        // A null map still sends a POST, with an empty form body.
        if (data != null) {
            for (String v : data.keySet()) {
                String key = v.toString();
                String value = data.get(key);
                body.add(key, value);
            }
        }
        //请求体
        FormBody formBody = body.build();
        //请求对象
        Request request = new Request.Builder().url(url).post(formBody).build();

        if (client != null) {
            //异步请求
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {


                    // Toast choice: network up with ConnectException gives the connection message,
                    // network up with SocketTimeoutException gives the server-response message,
                    // network up with any other IOException gives no toast, and no active or
                    // available network gives the network message.
                    ConnectivityManager cm = (ConnectivityManager) CaptureMixCourierActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netInfo = cm.getActiveNetworkInfo();
                    //判断网络连接
                    if (netInfo != null && netInfo.isAvailable()) {
                        //判断连接异常
                        if (e instanceof ConnectException) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CaptureMixCourierActivity.this, "连接异常，请检查网络", LENGTH_LONG).show();
                                }
                            });
                        }

                        //判断连接超时异常
                        if (e instanceof SocketTimeoutException) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CaptureMixCourierActivity.this, "服务器响应异常，请检查网络", LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CaptureMixCourierActivity.this, "网络异常，请检查网络", LENGTH_LONG).show();
                            }
                        });
                    }

                    // Runs on the worker thread after the toast has been queued, so back.onError
                    // must not touch views directly.
                    back.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response is passed on unread. Each callback in this class reads the body
                    // here, off the main thread, before posting.
                    back.onSuccess(response);
                }
            });
        } else {
            CaptureMixCourierActivity.this.finish();
        }
    }


    @SuppressLint({"WrongViewCast", "CommitPrefEdits"})
    private void initView() {

        // Mode 0 is Context.MODE_PRIVATE. spEditor is kept for the activity's lifetime and reused
        // by every method that writes preferences.
        sp = getSharedPreferences("soldier", 0);
        spEditor = sp.edit();

        // Token and user id come from the launching intent and are copied into Soldier statics for
        // other code. If the id is empty, numberKey stays "number_" and the cached number is
        // shared by every user without an id.
        intentUserToken = getIntent().getStringExtra("userToken");
        Soldier.userToken = intentUserToken;
        intentUserId = getIntent().getStringExtra("userId");
        if (!Soldier.isEmpty(intentUserId)) {
            Soldier.userId = intentUserId;
            numberKey += intentUserId;  //编号缓存键加上用户id
        }

        // Runs before getUserInfo so that, in delivery_switch "off" mode, the saved company is
        // shown before any lookup can overwrite it.
        getConfig();                   //获取配置信息

        Log.i("OkHttp", Soldier.getType(""));
        Log.i("OkHttp", Soldier.getType(new JSONObject()));

        // Turns on photo handling: input() attaches <waybill>.jpg from the files dir, and
        // closeView deletes jpg files on exit.
        Soldier.instockPhoto = 1;

        getUserInfo();                //获取取货地址和编号

        // Picking a list row copies that member's phone, name and take type into the form.
        // mobileInput is dropped to 0 around setText because the phone TextWatcher runs
        // synchronously and would otherwise search again.
        lMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Member member = memberList.get(i);
                mobileInput = 0;  //不触发手机输入框内容改变事件
                mRecMobile.setText(member.getMobile());
                mobileGetType = "1";
                mobileInput = 1;  //收件人手机号输入框内容改变事件再次启用
                mRecName.setText(member.getName());
                lMemberList.setVisibility(View.GONE);
                int takeType = member.getTakeType();
                String noticeType = member.getNoticeType();
                setTakeType(takeType, noticeType);

                // Fast-input submits at once only if the phone is exactly 11 characters with no
                // '*', waybill and company text are both non-empty, and the new-user marker is
                // hidden. getExpressInfo and searchMobile repeat the same chain.
                if (fastInput.isChecked()) {
                    boolean mobileValid = false;
                    if (mRecMobile.getText().toString().trim().length() == 11 && !mRecMobile.getText().toString().trim().contains("*")) {
                        mobileValid = true;
                    }
                    if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())) {
                        if (!Soldier.isEmpty(mCompanyCode.getText().toString().trim())) {
                            if (mobileValid) {
                                if (mNewMobile.getVisibility() == View.INVISIBLE) {
                                    input();
                                }
                            }
                        }
                    }
                }
            }
        });

        // Leaving the waybill field starts getExpressInfo, which looks up the parcel and fills
        // company, phone and name. Gaining focus with text swaps the microphone icon for the clear
        // button.
        mRecipientNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    getExpressInfo();
                    cancelRecipientNo.setVisibility(View.INVISIBLE);
                    imageViewSpeech.setVisibility(View.VISIBLE);
                } else {
                    if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())) {
                        cancelRecipientNo.setVisibility(View.VISIBLE);
                        imageViewSpeech.setVisibility(View.INVISIBLE);
                    }
                }
            }

        });

        // Keeps the clear button and microphone icon in step with the text. The clear button is
        // shown only while the field has focus.
        mRecipientNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String recipientNo = s.toString();
                if (Soldier.isEmpty(recipientNo)) {
                    cancelRecipientNo.setVisibility(View.INVISIBLE);
                    imageViewSpeech.setVisibility(View.VISIBLE);
                } else {
                    if (mRecipientNo.hasFocus()) {
                        cancelRecipientNo.setVisibility(View.VISIBLE);
                        imageViewSpeech.setVisibility(View.INVISIBLE);
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including programmatic setText from scans, refreshes the static
                // tail_no.
                tail_no = mRecipientNo.getText().toString().trim();
            }
        });

        // On focus loss a lookup is made only for lengths other than 11, because 11-digit input
        // was already searched by the TextWatcher. searchMobile itself sends a request only for 4
        // characters, so leaving with 7 digits just hides the member list.
        mRecMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String mobile = mRecMobile.getText().toString().trim();
                    if (mobileInput == 1 && mRecMobile.getText().toString().trim().length() != 11) {
                        searchMobile(mobile, "mobile", "");
                    }
                    cancelRecMobile.setVisibility(View.INVISIBLE);
                    imageViewSpeechMobile.setVisibility(View.VISIBLE);

                } else {

                    if (!Soldier.isEmpty(mRecMobile.getText().toString().trim())) {
                        cancelRecMobile.setVisibility(View.VISIBLE);
                        imageViewSpeechMobile.setVisibility(View.INVISIBLE);
                    }
                }
            }

        });

        // Controls the phone field's helper icons and lookups. An empty field hides the clear
        // button, new-user marker and member list.
        mRecMobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String recMobile = s.toString();
                if (Soldier.isEmpty(recMobile)) {
                    cancelRecMobile.setVisibility(View.INVISIBLE);
                    mNewMobile.setVisibility(View.INVISIBLE);
                    imageViewSpeechMobile.setVisibility(View.VISIBLE);
                    lMemberList.setVisibility(View.INVISIBLE);
                } else {
                    if (mRecMobile.hasFocus()) {
                        cancelRecMobile.setVisibility(View.VISIBLE);
                        imageViewSpeechMobile.setVisibility(View.INVISIBLE);
                        // Searches fire at exactly 4 and 11 characters while the user types: the
                        // 4th digit searches by number tail, the 11th by the full number.
                        // Programmatic text is skipped because mobileInput is then 0 or the field
                        // lacks focus.
                        if (mobileInput == 1 && (recMobile.length() == 4 || recMobile.length() == 11)) {
                            searchMobile(recMobile, "mobile", "");
                        }
                        // Any length other than 11 cannot be a confirmed new number, so the marker
                        // is hidden.
                        if (recMobile.length() != 11) {
                            mNewMobile.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())) {
                        cancelRecipientNo.setVisibility(View.VISIBLE);
                        imageViewSpeech.setVisibility(View.INVISIBLE);
                    }
                }
            }

        });

        mNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Saves the switch state under "fast_input" whenever it changes. setChecked with the same
        // state is a no-op for CompoundButton, so the inner call does not recurse.
        fastInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fastInput.setChecked(isChecked);
                spEditor.putBoolean("fast_input", isChecked);
                spEditor.apply();
            }
        });

        // Restores the saved switch after the listener is attached, which writes the same value
        // back to preferences.
        boolean fastInputOn = sp.getBoolean("fast_input", false);
        if (fastInputOn) {
            fastInput.setChecked(fastInputOn);
        }

        // Only real user presses are handled; isPressed is false when getExpressInfo or resetView
        // sets the box in code. Checking it shows a warning, and its cancel button unchecks the
        // box again.
        cbCod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    // 如果不是人为点击，就不作任何处理
                    return;
                } else {
                    if (isChecked) {
                        SweetAlertDialog dialog = new SweetAlertDialog(CaptureMixCourierActivity.this, SweetAlertDialog.WARNING_TYPE);
                        dialog.setCancelable(false);
                        dialog.setTitleText("提醒").setContentText("代收货款包裹不进行代收和签收，请确认!").setConfirmText("确定").setCancelText("取消")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {

                                        cbCod.setChecked(false);
                                        dialog.cancel();
                                    }
                                }).show();
                    }
                }
            }
        });

    }

    /**
     * Called from onDestroy: forgets the saved company, resets the scan prompt to waybill mode,
     * and deletes the waybill photos that input() looks for in the files dir.
     */
    private void closeView() {
        spEditor.remove("cp_code");
        spEditor.remove("cp_name");
        spEditor.apply();

        Soldier.iScanTip = 1;
        if (Soldier.instockPhoto > 0) {
            String[] fileList = getFilesDir().list();
            for (String fileName : fileList) {
                //判断是否为jpg结尾
                if (fileName.endsWith("jpg")) {
                    File file = new File(getFilesDir(), fileName);
                    //判断是否为文件，只删除jpg结尾的所有图片
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }


    /**
     * Turns text into speech: the text is UTF-8 URL-encoded, sent to the server's text-to-audio
     * endpoint, and the returned data.url is played with SoundManage on the main thread. If
     * encoding fails the raw text is used. Parse errors and network failures are only logged, and
     * requestPost has already shown any toast.
     */
    public void playUrlSound(final String txt) {
        String textVoice = txt;
        try {
            textVoice = URLEncoder.encode(txt, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        String url = "https://api.courier-station.example/index.php/api_v1/api.plugin.speech/text2audio?text={text}".replace("{text}", textVoice);
        requestPost(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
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
     * Hides the soft keyboard of whatever view has focus and does nothing when no view is focused
     * or it has no window token.
     */
    private void hintKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Submits one parcel: it checks company and pickup address, collects the form into a field
     * map, and uploads it through HttpUtil with the waybill photo when present. The server reply
     * then decides between reset with a success voice, refetching the shelf number, a
     * confirm-and-resubmit dialog, or a failure message. inputLock makes overlapping calls return
     * at once, from a button, fast-input or the -101 resubmit.
     */
    public void input() {
        if (inputLock) {
            return;
        }

        inputLock = true;

        // The loading dialog can be dismissed with back, but that neither cancels the upload nor
        // releases inputLock.
        final LoadingDailog dialog = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        dialog.show();

        final String mobile = mRecMobile.getText().toString().trim();
        String recName = mRecName.getText().toString().trim();
        // When a phone is present and the name is blank, the name field's hint text is sent as the
        // name.
        if (!Soldier.isEmpty(mobile)) {
            if (Soldier.isEmpty(recName)) {
                recName = mRecName.getHint().toString();
            }
        }
        String number = mNumber.getText().toString().trim();
        final String recipientNo = mRecipientNo.getText().toString().trim();
        waybillNo = recipientNo;

        // A null tag means no company was ever chosen; resetView() and the fallback paths set it
        // to "". Either way the user is asked for one.
        if (mCompanyCode.getTag() == null || Soldier.isEmpty(mCompanyCode.getTag().toString().trim())) {
            dialog.cancel();
            Toast.makeText(this,"请选择快递公司",LENGTH_LONG).show();
            inputLock = false;
            return;
        }
        // The company tag holds the code sent to the server; the field text only holds the display
        // name.
        String companyCode = mCompanyCode.getTag().toString().trim();
        Map<String, String> data = new HashMap<>();
        data.put("recipientNo", recipientNo);
        data.put("companyCode", companyCode);
        data.put("recMobile", mobile);
        data.put("recName", recName);
        data.put("number", number);
        data.put("mobileGetType", mobileGetType);
        data.put("version", versionName);
        data.put("comeFrom", "Android");

        // The server's interception check runs unless this is the resubmission after the user
        // accepted an ec -101 warning.
        if (interceptCheck) {
            data.put("intercept_check", "yes");
        } else {
            data.put("intercept_check", "no");
        }

        if (!Soldier.isEmpty(interceptDesc)) {
            data.put("interceptDesc", interceptDesc);
        }


        if (cbCod.isChecked()) {
            data.put("cod", "1");
        }

        // The visible new-user marker tells the server the phone matched no existing member.
        if (mNewMobile.getVisibility() == View.VISIBLE) {
            data.put("newMobile", "1");
        }

        // The number field's tag holds the last fetched or cached number. If the user edited it,
        // e.g. tag "12" and text "15", reset_number=1 is sent.
        if (mNumber.getTag() != null) {
            if (!number.equals(mNumber.getTag().toString().trim())) {
                data.put("reset_number", "1");
            }
        }

        // Address text with a null tag means the user never picked from the list, so submission
        // stops. An empty tag set by resetView passes and sends an empty takeLocationId.
        if (!Soldier.isEmpty(mTakeAddress.getText().toString().trim())) {
            if (mTakeAddress.getTag() == null) {
                dialog.cancel();
                Toast.makeText(this,"请选择取货地址",LENGTH_LONG).show();
                inputLock = false;
                return;
            }

            String takeLocationId = mTakeAddress.getTag().toString().trim();
            data.put("takeLocationId", takeLocationId);
        }

        String devid = getAndroidId();
        data.put("deviceId", devid);
        Log.i("OkHttp", data.toString());


        // Defaults to "1" when no take type was ever set. After resetView the tag is 0, so "0" is
        // sent until a lookup calls setTakeType.
        sTakeType = "1";
        if (mTakeType.getTag() != null) {
            sTakeType = mTakeType.getTag().toString().trim();
        }
        data.put("takeType", sTakeType);
        Log.i("OkHttp", "入库数据：");
        Log.i("OkHttp", data.toString());

        String url = "https://api.courier-station.example/index.php/api_v1/api.app.station_v2/instockV1?v=115&token=" + intentUserToken;
        Log.i("OkHttp", "入库url：");
        Log.i("OkHttp", url.split("token=")[0]);


        // The photo is looked for as <waybillNo>.jpg in the files dir. instockPhoto=1 is sent only
        // when that file exists, while the File object and name are passed to uploadImage either
        // way.
        File file = null;
        String filename = "";
        if (Soldier.instockPhoto > 0) {
            filename = recipientNo + ".jpg";
            file = new File(getFilesDir(), filename);
            if (file.exists()) {
                if (file.isFile()) {
                    data.put("instockPhoto", "1");
                }
            }
        }
        HttpUtil.getInstance().uploadImage(url, file, "waybillImage", filename, data, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // HttpUtil callbacks run off the main thread. The body is read here and the JSON
                // handled in the posted Runnable.
                dialog.cancel();
                final String json = response.body().string();
                Log.i("OkHttp***", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String data = jsonObject.getString("data");
                            boolean code = jsonObject.getBoolean("code");
                            // On success the cached shelf number and its day are removed, so the
                            // loadNumber inside resetView fetches the next number from the server.
                            if (code) {
                                spEditor.remove(numberKeyFinal);
                                spEditor.remove(numberDataKeyFinal);
                                spEditor.apply();

                                resetView();

                                // Spoken text follows the take type. For example sTakeType "2"
                                // adds the phone-notice suffix and "3" the home-delivery suffix.
                                // If the reply has ec == 1, its data string is spoken instead.
                                String playVoice = "入库成功";
                                if (sTakeType.equals("1")) {
                                    playVoice = "入库成功";
                                } else if (sTakeType.equals("2")) {
                                    playVoice = "入库成功,电话通知";
                                } else if (sTakeType.equals("3")) {
                                    playVoice = "入库成功,送货上门";
                                }

                                String ttsInstockSuccess = playVoice;
                                if (jsonObject.has("ec")) {
                                    if (jsonObject.getInt("ec") == 1) {
                                        ttsInstockSuccess = jsonObject.getString("data");
                                    }
                                }

                                playUrlSound(ttsInstockSuccess);
                                Toast.makeText(CaptureMixCourierActivity.this, jsonObject.getString("msg"), LENGTH_LONG).show();

                                interceptCheck = true;
                                interceptDesc = "";

                            } else {
                                String playVoice = "入库失败";

                                // A reply whose msg contains the duplicate-number text drops the
                                // cached number and fetches a new one. The form is kept so the
                                // user only has to submit again.
                                if (jsonObject.getString("msg").contains("编号重复")) {
                                    spEditor.remove(numberKeyFinal);
                                    spEditor.remove(numberDataKeyFinal);
                                    spEditor.apply();
                                    loadNumber();
                                    playUrlSound("编号重复，已为您重新获取编号，请重新入库");
                                    Toast.makeText(CaptureMixCourierActivity.this, "编号重复，已为您重新获取编号，请重新入库", LENGTH_LONG).show();
                                    inputLock = false;
                                    return;
                                }

                                // ec -2 and ec -9 speak the server message after the failure
                                // phrase and reset the interception flags.
                                if (jsonObject.has("ec") && jsonObject.getInt("ec") == -2) {
                                    playVoice = "入库失败" + jsonObject.getString("msg");

                                    interceptCheck = true;
                                    interceptDesc = "";
                                } else if (jsonObject.optInt("ec") == -9) {
                                    playVoice = "入库失败" + jsonObject.getString("msg");
                                    interceptCheck = true;
                                    interceptDesc = "";
                                } else {
                                    // ec -101 asks the user to confirm. On confirm, input() runs
                                    // again with interceptCheck false and the warning as
                                    // interceptDesc. The lock is released before returning so that
                                    // resubmission can take it, and cancel leaves the flags
                                    // unchanged.
                                    if (jsonObject.optInt("ec") == -101) {
                                        final String msg = jsonObject.getString("msg");
                                        String confirm = msg + ",是否继续入库?";
                                        SweetAlertDialog dialog1 = new SweetAlertDialog(CaptureMixCourierActivity.this, SweetAlertDialog.WARNING_TYPE)
                                                .setTitleText("提醒")
                                                .setContentText(confirm)
                                                .setConfirmText("确定")
                                                .setCancelText("取消")
                                                .showCancelButton(true)
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.dismissWithAnimation();
                                                        interceptCheck = false;
                                                        interceptDesc = msg;
                                                        input();
                                                    }
                                                });
                                        dialog1.show();
                                        inputLock = false;
                                        return;
                                    }

                                    // Take type "4", shown in red by setTakeType, gets the
                                    // blacklist failure phrase.
                                    if (sTakeType.equals("4")) {
                                        playVoice = "入库失败" + ",此用户是黑名单";

                                        interceptCheck = true;
                                        interceptDesc = "";
                                    }
                                }
                                playUrlSound(playVoice);

                                if (!Soldier.isEmpty(jsonObject.getString("msg"))) {
                                    Toast.makeText(CaptureMixCourierActivity.this, jsonObject.getString("msg"), LENGTH_LONG).show();

                                    // Only this exact already-in-stock message clears the form.
                                    // Other failures keep the input for correction.
                                    if (jsonObject.getString("msg").equals("该快递单号已经入库")) {
                                        resetView();
                                    }
                                } else {
                                    Toast.makeText(CaptureMixCourierActivity.this, "入库失败，请稍后再试", LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            spEditor.remove(numberKeyFinal);
                            spEditor.remove(numberDataKeyFinal);
                            spEditor.apply();
                            loadNumber();
                            Log.i("OkHttp", e.getMessage());
                        }
                        inputLock = false;
                    }
                });
            }

            @Override
            public void failed(Call call, IOException e) {
                dialog.cancel();
                Log.i("OkHttp", e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        spEditor.remove(numberKeyFinal);
                        spEditor.remove(numberDataKeyFinal);
                        spEditor.apply();

                        resetView();
                        interceptCheck = true;
                        interceptDesc = "";
                        inputLock = false;
                    }
                });
            }
        });

    }

    /**
     * Clears the form for the next parcel and restarts barcode scanning in waybill mode. When
     * delivery_switch is "off" the company stays, because that mode keeps a fixed saved company.
     * Ends with loadNumber, which refetches if the cached number was removed.
     */
    private void resetView() {
        mNumber.setText("");
        autoNumber = "";
        memberTagCheck = true;
        memberTag = "";
        mRecipientNo.setText("");
        CaptureMixCourierActivity.tail_no = "";
        String expressDelivery = sp.getString("delivery_switch", "on");

        if (!expressDelivery.equals("off")) {
            mCompanyCode.setText("");
            mCompanyCode.setTag("");
        }
        cbCod.setChecked(false);
        mRecMobile.setText("");
        mRecName.setText("");
        mTakeType.setText("");
        // Tag 0 instead of null, so the next input() sends takeType "0" unless a lookup or the
        // notice picker sets a type.
        mTakeType.setTag(0);
        mTakeAddress.setText("");
        mTakeAddress.setTag("");

        Soldier.iScanTip = 1;
        mScanTip.setText("请扫描运单号");
        mMobileScan.setImageResource(R.drawable.mobile_scan); //取消手机号扫描

        // Scanning restarts only when the camera handler exists, i.e. after initCamera1 and before
        // onPause.
        if (handler != null) {
            //开始识别运单号
            Message.obtain(handler, R.id.restart_preview).sendToTarget();
        }

        mImageResult.setImageBitmap(null);

        if (lMemberList.getVisibility() == View.VISIBLE) {
            lMemberList.setVisibility(View.INVISIBLE);
        }

        if (mNewMobile.getVisibility() == View.VISIBLE) {
            mNewMobile.setVisibility(View.INVISIBLE);
        }

        loadNumber();

    }

    /**
     * autoNumber is only written, never read, in this class; mDay holds the two-digit day stored
     * next to a fetched number.
     */
    private static String autoNumber = "";
    private static String mDay = ""; // 天日期

    /**
     * Shows the shelf number for today. The cached number is reused unless a stored day exists and
     * differs from today, in which case getNumber fetches a fresh one. For example, number "15"
     * saved on day "06" is dropped on day "07". A cached number with no stored day is used as is,
     * and an empty cache always fetches. The field is cleared first, so it stays empty if the
     * fetch fails.
     */
    private void loadNumber() {
        mNumber.setText("");
        numberKeyFinal = numberKey;
        mDay = new SimpleDateFormat("dd").format(new Date());
        numberDataKeyFinal = numberKeyFinal + "data";
        //获取sp保存的天日期
        String day = sp.getString(numberDataKeyFinal, "");
        String number = sp.getString(numberKeyFinal, "");
        Log.i("OkHttp--1", numberKeyFinal);
        Log.i("OkHttp--2", number);
        if (!Soldier.isEmpty(number)) {
            if (!Soldier.isEmpty(day)) {
                //获取的不是当前天编号，重新获取编号
                if (!day.equals(mDay)) {
                    getNumber();
                    return;
                }
            }
            mNumber.setText(number);
            mNumber.setTag(number);
        } else {
            getNumber();
        }

    }

    /**
     * Requests a new shelf number. On code true it shows it, stores it in the tag as the reference
     * input() compares against, and caches it with the current mDay. Failures and parse errors are
     * only logged, leaving the field empty.
     */
    private void getNumber() {
        //请求参数
        Map<String, String> data = new HashMap<>();
        String url = "https://api.courier-station.example/index.php/api_v1/api.app.station_v1/getNumber?token=" + intentUserToken;
        data.put("version", versionName);
        requestPost(url, data, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String json = response.body().string();
                Log.i("OkHttp-json", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean code = jsonObject.getBoolean("code");
                    if (code) {
                        //代表成功返回数据
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        final String number = jsonData.getString("number");
                        // The parsing happens on the worker thread, and only the view and
                        // preference updates are posted to the main thread.
                        uiHandler.post(new Runnable() {
                            public void run() {
                                mNumber.setText(number);
                                mNumber.setTag(number);

                                spEditor.putString(numberKeyFinal, number);
                                spEditor.putString(numberDataKeyFinal, mDay);
                                spEditor.apply();
                            }
                        });
                    }
                } catch (JSONException e) {

                    Log.i("OkHttp", e.getMessage());
                } catch (NullPointerException e) {
                    Log.i("OkHttp", e.getMessage());
                } catch (Exception e) {
                    Log.i("OkHttp", e.getMessage());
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
     * In delivery_switch "off" mode the company comes only from preferences: the saved name, or a
     * placeholder prompt if none, and the saved code or an empty tag. onRestart calls it again to
     * pick up changes made elsewhere.
     */
    public void getConfig() {

        String expressDelivery = sp.getString("delivery_switch", "on");

        if (expressDelivery.equals("off")) {
            String cpCode = sp.getString("cp_code", "");
            String cpName = sp.getString("cp_name", "请选择快递公司");
            mCompanyCode.setText(cpName);
            mCompanyCode.setTag(cpCode);
        }
    }

    /**
     * Restores the saved pickup address first, then shows or fetches the shelf number.
     */
    private void getUserInfo() {

        getTakeLocation();

        loadNumber();
    }

    /**
     * Looks up members by phone or name. A request is made for type "mobile" only when the query
     * has 4 or 11 characters, while "rec_name" and "scan" always query, because the && binds
     * before the ||s. Otherwise the member list is emptied and hidden. Results give no match
     * (new-user marker), a single match (auto-fill or a one-row list), or several matches in a
     * list.
     */
    public void searchMobile(final String recMobile, final String type, final String rec_name) {
        if ((recMobile.length() == 4 || recMobile.length() == 11) && type.equals("mobile") ||
                type.equals("rec_name") ||
                type.equals("scan")) {
            // The query is URI-encoded. type=1 asks for a name search and type=2 marks an OCR
            // scan, while typed phones send no type.
            String url = "https://api.courier-station.example/index.php/api_v1/api.app.station_v1/getMemberByNameOrMobile?info={info}&token=".replace("{info}", Uri.encode(recMobile)) + intentUserToken;
            if (type.equals("rec_name")) {
                url += "&type=1";
            } else if (type.equals("scan")) {
                url += "&type=2";
            }

            // For a typed full number, focus is dropped with mobileInput 0 so the focus-loss
            // listener does not run a second search.
            if (recMobile.length() == 11 && type.equals("mobile")) {
                mobileInput = 0;    //不触发手机输入框内容改变事件
                mRecMobile.clearFocus();
                mobileInput = 1;    //收件人手机号输入框内容改变事件再次启用
            }
            Log.i("OkHttp", url.split("token=")[0]);

            requestPost(url, null, new HttpCallBack() {
                @Override
                public void onSuccess(Response response) throws IOException {
                    final String json = response.body().string();
                    Log.i("OkHttp", json);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                int length = jsonArray.length();
                                boolean code = jsonObject.getBoolean("code");
                                if (code) {
                                    // No match: default take type, and for a full 11-digit typed
                                    // number the new-user marker plus a spoken check prompt.
                                    if (length == 0) {
                                        lMemberList.setVisibility(View.GONE);
                                        setTakeType(0, "");
                                        if (type.equals("mobile")) {
                                            if (recMobile.length() == 11) {
                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound("新用户，请核对手机号");
                                            } else {
                                                mNewMobile.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    } else if (length == 1) {
                                        mNewMobile.setVisibility(View.INVISIBLE);
                                        // One match auto-fills only for an 11-character query or a
                                        // 4-character query not starting with '1'. For example
                                        // "5678" fills the form, while "1380" falls to the one-row
                                        // list below for the user to confirm.
                                        if (recMobile.length() == 11 || (recMobile.length() == 4 && recMobile.charAt(0) != '1')) {
                                            mobileInput = 0;    //不触发手机输入框内容改变事件
                                            mRecMobile.clearFocus();
                                            hintKeyboard();

                                            mRecMobile.setText(jsonArray.getJSONObject(0).getString("mobile"));
                                            mobileGetType = "1";
                                            if (type.equals("scan")) {
                                                mobileGetType = "3";
                                            }
                                            mobileInput = 1;    //收件人手机号输入框内容改变事件再次启用

                                            String user_name = jsonArray.getJSONObject(0).getString("user_name");
                                            user_name = user_name.trim();
                                            // An empty or placeholder server name is replaced by
                                            // rec_name, the name read by OCR, when one was given.
                                            if ((user_name.equals("") || user_name.equals("先生/女士")) && !rec_name.equals("")) {
                                                user_name = rec_name;
                                            }
                                            mRecName.setText(user_name);
                                            lMemberList.setVisibility(View.GONE);

                                            int id = jsonArray.getJSONObject(0).getInt("id");
                                            int take_type = jsonArray.getJSONObject(0).getInt("take_type");
                                            String notice_type = jsonArray.getJSONObject(0).getString("notice_type");
                                            setTakeType(take_type, notice_type);
                                            // A matched row with id 0 is still a number the
                                            // station has no member for, so it is marked as new.
                                            if (id == 0) {
                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound("新用户，请核对手机号");
                                            } else {
                                                mNewMobile.setVisibility(View.INVISIBLE);
                                            }
                                            if (type.equals("rec_mobile") && recMobile.length() == 11) {
                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound("新用户，请核对手机号");
                                            }
                                            // Same fast-input chain as the list click, with the
                                            // extra rule that the query itself had 11 characters,
                                            // so a 4-digit tail match never auto-submits.
                                            if (fastInput.isChecked()) {
                                                boolean mobileValid = false;
                                                if (mRecMobile.getText().toString().trim().length() == 11 && !mRecMobile.getText().toString().trim().contains("*") && recMobile.length() == 11) {
                                                    mobileValid = true;
                                                }
                                                if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())) {
                                                    if (!Soldier.isEmpty(mCompanyCode.getText().toString().trim())) {
                                                        if (mobileValid) {
                                                            if (mNewMobile.getVisibility() == View.INVISIBLE) {
                                                                input();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            //只有一个匹配用户时以列表显示，供用户确认
                                            mNewMobile.setVisibility(View.INVISIBLE);
                                            // The one-row list builds its Member with an empty
                                            // member tag, because this path does not read
                                            // member_tag.
                                            String name = jsonArray.getJSONObject(0).getString("user_name");
                                            if (!name.isEmpty()) {
                                                name = name.replaceAll(" ", "").replaceAll("\n", "");
                                            }
                                            String mobile = jsonArray.getJSONObject(0).getString("mobile");
                                            String notice_type = jsonArray.getJSONObject(0).getString("notice_type");
                                            int id = jsonArray.getJSONObject(0).getInt("id");
                                            int take_type = jsonArray.getJSONObject(0).getInt("take_type");
                                            String recordCount = jsonArray.getJSONObject(0).getString("count");
                                            Member member = new Member(name, mobile, id, take_type, recordCount, notice_type, "");
                                            memberList.clear();
                                            memberList.add(member);
                                            MemberAdapter adapter = new MemberAdapter(CaptureMixCourierActivity.this, R.layout.member_item, memberList);
                                            lMemberList.setAdapter(adapter);
                                            lMemberList.setVisibility(View.VISIBLE);
                                            lMemberList.bringToFront();
                                            hintKeyboard();
                                        }
                                    } else if (length > 1) {
                                        mNewMobile.setVisibility(View.INVISIBLE);
                                        memberList.clear();
                                        for (int j = 0; j < length; j++) {
                                            String name = jsonArray.getJSONObject(j).getString("user_name");
                                            if (!name.isEmpty()) {
                                                name = name.replaceAll(" ", "").replaceAll("\n", "");
                                            }
                                            String mobile = jsonArray.getJSONObject(j).getString("mobile");
                                            String notice_type = jsonArray.getJSONObject(j).getString("notice_type");
                                            int id = jsonArray.getJSONObject(j).getInt("id");
                                            int take_type = jsonArray.getJSONObject(j).getInt("take_type");
                                            String recordCount = jsonArray.getJSONObject(j).getString("count");
                                            String member_tag = jsonArray.getJSONObject(j).getString("member_tag");
                                            Member member = new Member(name, mobile, id, take_type, recordCount, notice_type, member_tag);
                                            memberList.add(member);
                                        }
                                        MemberAdapter adapter = new MemberAdapter(CaptureMixCourierActivity.this, R.layout.member_item, memberList);
                                        lMemberList.setAdapter(adapter);

                                        lMemberList.setVisibility(View.VISIBLE);
                                        lMemberList.bringToFront();
                                        hintKeyboard();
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
                        }
                    });
                }
            });
        } else {
            lMemberList.setAdapter(null);
            lMemberList.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the pickup address saved for Soldier.userId by onActivityResult case 2. Both name
     * and id must be non-empty, otherwise the field is left as is.
     */
    public void getTakeLocation() {
        String takeAddressNameKey = "take_address_name_" + Soldier.userId;
        String takeAddressIdKey = "take_address_id_" + Soldier.userId;
        String takeAddressName = sp.getString(takeAddressNameKey, "");
        String takeAddressId = sp.getString(takeAddressIdKey, "");
        if (!takeAddressName.equals("")) {
            if (!takeAddressId.equals("")) {
                mTakeAddress.setText(takeAddressName);
                mTakeAddress.setTag(takeAddressId);
            }
        }

    }

    /**
     * Lets the user choose among several guessed companies. A JSONException stops filling the
     * names, leaving later items null. The pick sets the field's text and code but, unlike the
     * company picker activity, is not saved to preferences. The dialog cannot be dismissed with
     * back.
     */
    private void showListDialog(final JSONArray jsonArray) {
        int length = jsonArray.length();
        String[] items = new String[length];
        for (int i = 0; i < length; i++) {
            try {
                items[i] = jsonArray.getJSONObject(i).getString("name");
            } catch (JSONException e) {
                break;
            }
        }

        AlertDialog.Builder listDialog = new AlertDialog.Builder(CaptureMixCourierActivity.this);
        listDialog.setCancelable(false);
        listDialog.setTitle("选择快递公司");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String taobaoCode = jsonArray.getJSONObject(which).getString("taobao_code");
                    String cpName = jsonArray.getJSONObject(which).getString("name");
                    mCompanyCode.setText(cpName);
                    mCompanyCode.setTag(taobaoCode);
                } catch (JSONException e) {

                }
            }
        });
        listDialog.show();
    }

    /**
     * Asks the carrier-guess service which company the waybill belongs to. status false, or a
     * single guess with an empty taobao_code, falls back to the saved company, and if the saved
     * code or name is empty a placeholder name with an empty tag is shown. code > 0 means several
     * candidates and opens showListDialog. A single non-empty guess is shown and its voice_name is
     * spoken.
     */
    public void kuaidi_100() {
        String recipientNo = mRecipientNo.getText().toString().trim();

        String url = "http://api.carrier-guess.example/index.php?m=Soldier&c=clink&a=guessCp&detail=1&mailNo={mailNo}&multi=1".replace("{mailNo}", Uri.encode(recipientNo));
        requestPost(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String json = response.body().string();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("OkHttp", json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boolean status = jsonObject.getBoolean("status");
                            String cpName = "请选择快递公司";
                            String cpCode = "";
                            if (status) {

                                int rCode = jsonObject.getInt("code");
                                if (rCode > 0) {
                                    JSONArray dataArray = jsonObject.getJSONArray("data");
                                    showListDialog(dataArray);
                                } else {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    cpCode = data.getString("taobao_code");
                                    cpName = data.getString("name");
                                    if (!Soldier.isEmpty(cpCode)) {
                                        mCompanyCode.setText(cpName);
                                        mCompanyCode.setTag(cpCode);
                                        String playVoice = jsonObject.getJSONObject("data").getString("voice_name");
                                        playUrlSound(playVoice);
                                    } else {

                                        cpCode = sp.getString("cp_code", "");
                                        cpName = sp.getString("cp_name", "");

                                        if (Soldier.isEmpty(cpCode) || Soldier.isEmpty(cpName)) {
                                            cpName = "请选择快递公司";
                                            cpCode = "";
                                        }
                                        mCompanyCode.setText(cpName);
                                        mCompanyCode.setTag(cpCode);
                                    }
                                }
                            } else {
                                cpCode = sp.getString("cp_code", "");
                                cpName = sp.getString("cp_name", "");

                                if (Soldier.isEmpty(cpCode) || Soldier.isEmpty(cpName)) {
                                    cpName = "请选择快递公司";
                                    cpCode = "";
                                }
                                mCompanyCode.setText(cpName);
                                mCompanyCode.setTag(cpCode);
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

    /**
     * 使用本地保存的快递公司
     */
    private void localHasDelivery() {
        String cpCode = sp.getString("cp_code", "");
        String cpName = sp.getString("cp_name", "请选择快递公司");
        mCompanyCode.setText(cpName);
        mCompanyCode.setTag(cpCode);
    }

    /**
     * Normalises and shows the member's take type: 0 becomes 1 and an empty notice name becomes
     * the default label. Colour is black for 1, blue for -1, 2 and 3, red for 4, and unchanged for
     * any other value. The integer tag is what input() sends and what the notice picker opens
     * with. For example (0, "") gives tag 1, the default label, in black.
     */
    private void setTakeType(int type, String noticeType) {
        if (type == 0) {
            type = 1;
        }

        if (Soldier.isEmpty(noticeType)) {
            noticeType = "默认通知";
        }

        switch (type) {
            case -1:
                mTakeType.setTextColor(Color.BLUE);
                break;
            case 1:
                mTakeType.setTextColor(Color.BLACK);
                break;
            case 2:
                mTakeType.setTextColor(Color.BLUE);
                break;
            case 3:
                mTakeType.setTextColor(Color.BLUE);
                break;
            case 4:
                mTakeType.setTextColor(Color.RED);
                break;
        }
        mTakeType.setText(noticeType);
        mTakeType.setTag(type);
    }

    /**
     * Runs when the waybill field loses focus or a scan fills it, and does nothing for an empty
     * waybill. The company is identified first, from preferences or kuaidi_100. At the same time
     * the parcel is looked up, and that reply may overwrite the company, so whichever reply
     * arrives last decides. The reply also sets COD, phone, name and take type, and tells the scan
     * handler whether to stop or start phone recognition.
     */
    public void getExpressInfo() {
        String expressDelivery = sp.getString("delivery_switch", "on");
        final String recipientNo = mRecipientNo.getText().toString().trim();
        if (Soldier.isEmpty(recipientNo)) {
            return;
        }

        if (expressDelivery.equals("off")) {
            localHasDelivery();
        } else {
            kuaidi_100();
        }
        String url = "https://api.courier-station.example/index.php/api_v1/api.app.station_v1/getExpressInfoByCainiaoV1?v=2&recipientNo={no}&token=".replace("{no}", Uri.encode(recipientNo)) + intentUserToken;
        requestPost(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String json = response.body().string();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("OkHttp", json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boolean code = jsonObject.getBoolean("code");
                            if (code) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                if (handler != null) {
                                    // The first scan_mobile_over message is sent for any
                                    // successful reply, before checking whether a phone came back.
                                    Message.obtain(handler, R.id.scan_mobile_over).sendToTarget();
                                }
                                boolean cod = jsonData.getBoolean("cod");
                                if (cod) {
                                    cbCod.setChecked(true);
                                } else {
                                    cbCod.setChecked(false);
                                }
                                String mobile = jsonData.getString("mobile");
                                if (!Soldier.isEmpty(mobile)) {

                                    if (handler != null) {
                                        //结束识别
                                        Message.obtain(handler, R.id.scan_mobile_over).sendToTarget();
                                    }

                                    mCompanyCode.setText(jsonData.getString("companyName").trim());
                                    mCompanyCode.setTag(jsonData.getString("companyId").trim());

                                    // A masked phone with '*' after the first character is
                                    // blanked, so the user or OCR must supply the real number. For
                                    // example a '*' at index 3 blanks the value, while one at
                                    // index 0 does not.
                                    int index = jsonData.getString("mobile").indexOf('*');
                                    if (index > 0) {
                                        jsonData.put("mobile", "");
                                    }

                                    // This setText runs the phone TextWatcher, which searches only
                                    // if the phone field has focus. mobileGetType is set after the
                                    // text, marking the phone as server-supplied.
                                    mRecMobile.setText(jsonData.getString("mobile"));
                                    mobileGetType = "2";
                                    mRecName.setText(jsonData.getString("recName"));
                                    // A missing id counts as 0, which marks the phone as a new
                                    // user and speaks the check prompt.
                                    if (jsonData.optInt("id", 0) == 0) {
                                        mNewMobile.setVisibility(View.VISIBLE);
                                        playUrlSound("新用户，请核对手机号");
                                    } else {
                                        mNewMobile.setVisibility(View.INVISIBLE);
                                        Soldier.isEmpty(jsonData.getString("voiceName").trim());
                                    }

                                    int takeType = jsonData.getInt("take_type");
                                    String noticeType = jsonData.getString("notice_type");
                                    setTakeType(takeType, noticeType);

                                    if (fastInput.isChecked()) {
                                        boolean mobileValid = false;
                                        if (mRecMobile.getText().toString().trim().length() == 11 && !mRecMobile.getText().toString().trim().contains("*")) {
                                            mobileValid = true;
                                        }
                                        if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())) {
                                            if (!Soldier.isEmpty(mCompanyCode.getText().toString().trim())) {
                                                if (mobileValid) {
                                                    if (mNewMobile.getVisibility() == View.INVISIBLE) {
                                                        input();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    // The parcel is known but has no phone: phone recognition
                                    // starts with scan_mobile_on unless the field already holds 11
                                    // characters.
                                    if (handler != null) {
                                        if (mRecMobile.getText().toString().length() != 11) {
                                            //开始识别收件人电话号码
                                            Message.obtain(handler, R.id.scan_mobile_on).sendToTarget();
                                        }

                                    }
                                }
                                // tail_no is updated here only when code is true; the TextWatcher
                                // keeps it current otherwise.
                                CaptureMixCourierActivity.tail_no = recipientNo;
                            } else {
                                // The parcel is unknown to the server: phone recognition starts
                                // with scan_mobile unless the phone is already complete.
                                if (handler != null) {
                                    if (mRecMobile.getText().toString().length() != 11) {
                                        //开始识别收件人电话号码
                                        Message.obtain(handler, R.id.scan_mobile).sendToTarget();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // A malformed reply restarts waybill scanning unless the phone is
                            // already complete.
                            Log.i("OkHttp", e.getMessage());
                            if (handler != null) {
                                if (mRecMobile.getText().toString().length() != 11) {
                                    //开始扫描
                                    Message.obtain(handler, R.id.restart_preview).sendToTarget();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(IOException e) {
                // A transport failure always restarts the preview, whatever the phone field holds.
                Log.i("OkHttp", e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            Message.obtain(handler, R.id.restart_preview).sendToTarget();
                        }
                    }
                });
            }
        });
    }

    /**
     * Dispatches every registered click by view id. Each branch is independent and runs at most
     * one action.
     */
    @Override
    public void onClick(View v) {
        Log.i("zww", String.valueOf(fastInput.isChecked()));
        Log.i("zww", "id=" + v.getId());
        if (v.getId() == R.id.capture_flash) {
            Log.i("zww", "开关");
            if (mNeedFlashLightOpen) {
                // 开灯
                turnFlashlightOn();
            } else {
                // 关灯
                turnFlashLightOff();
            }
        } else if (v.getId() == R.id.capture_back) {
            finish();
        } else if (v.getId() == R.id.speech_rec) {

            // Flips the shared speech flag and this button's icon, then checks the microphone
            // permission. Request code 2 tells onRequestPermissionsResult to resume with this
            // button.
            if (mNeedSpeechOpen) {
                mNeedSpeechOpen = false;
                imageViewSpeech.setImageResource(R.drawable.audio_on);
            } else {
                mNeedSpeechOpen = true;
                imageViewSpeech.setImageResource(R.drawable.audio);
            }
            startSpeechRec(imageViewSpeech, 2);

        } else if (v.getId() == R.id.capture_preview) {
            // A tap on the preview hides the keyboard and drops focus from the focused field,
            // which runs its focus-loss handler, e.g. getExpressInfo for the waybill field.
            hintKeyboard();
            View view = getWindow().getDecorView();
            int id = 0;
            if (view.findFocus() != null) {
                id = view.findFocus().getId();
            }
            if (id == R.id.text_recipient_no) {
                mRecipientNo.clearFocus();
            } else if (id == R.id.rec_mobile) {
                mRecMobile.clearFocus();
            } else if (id == R.id.rec_name) {
                mRecName.clearFocus();
            } else if (id == R.id.number) {
                mNumber.clearFocus();
            }

            // Only GONE counts as hidden. If the list is visible, or INVISIBLE as resetView and
            // the phone watcher leave it, this tap sets it GONE and does not restart scanning.
            if (lMemberList.getVisibility() == View.GONE) {
                if (handler != null) {
                    //开始识别运单号
                    Message.obtain(handler, R.id.restart_preview).sendToTarget();
                    mImageResult.setImageBitmap(null);
                }
            } else {
                //隐藏list，点空白处时是为隐藏列表，不是开始扫描
                lMemberList.setVisibility(View.GONE);
            }

        } else if (v.getId() == R.id.speech_rec_mobile) {

            if (mNeedSpeechOpen) {
                mNeedSpeechOpen = false;
                imageViewSpeechMobile.setImageResource(R.drawable.audio_on);
            } else {
                mNeedSpeechOpen = true;
                imageViewSpeechMobile.setImageResource(R.drawable.audio);
            }
            // Same as the waybill microphone, with request code 3 so a later permission grant
            // resumes with the phone button.
            startSpeechRec(imageViewSpeechMobile, 3);

        } else if (v.getId() == R.id.input) {
            input();
        } else if (v.getId() == R.id.reset) {
            resetView();
        } else if (v.getId() == R.id.cancel_recipient_no) {
            mRecipientNo.setText("");
            // tail_no is also set by the TextWatcher on this setText; the explicit write keeps it
            // empty even if that order changes.
            CaptureMixCourierActivity.tail_no = "";
            cancelRecipientNo.setVisibility(View.INVISIBLE);
            imageViewSpeech.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.cancel_rec_mobile) {
            mRecMobile.setText("");
            cancelRecMobile.setVisibility(View.INVISIBLE);
            imageViewSpeechMobile.setVisibility(View.VISIBLE);
            mNewMobile.setVisibility(View.INVISIBLE);  //新用户标记
        } else if (v.getId() == R.id.cancel_rec_name) {
            mRecName.setText("");
            cancelRecName.setVisibility(View.INVISIBLE);
            mTakeType.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.mobile_scan) {
            if (handler != null) {
                //开始扫描手机号
                Message.obtain(handler, R.id.scan_mobile).sendToTarget();
            }
        } else if (v.getId() == R.id.flag_tip) {
            // Opens the notice-type picker with the current take type, defaulting to 1 when no tag
            // is set. The result comes back through onActivityResult case 5.
            Intent intent = new Intent(CaptureMixCourierActivity.this, NoticeActivity.class);
            int selectType = 1;
            if (mTakeType.getTag() != null) {
                selectType = Integer.parseInt(mTakeType.getTag().toString().toString());
            }
            intent.putExtra("selectType", selectType);

            startActivityForResult(intent, 5);
        } else if (v.getId() == R.id.speed_input) {
            // Opens the speed-entry screen with the same token and user id. Request code 101 has
            // no case in onActivityResult.
            Intent intent = new Intent(this, SpeedMixActivity.class);
            intent.putExtra("userToken", intentUserToken);
            intent.putExtra("userId", intentUserId);
            intent.putExtra("from", "activity");
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 101);

        }

    }

    /**
     * With the microphone permission, continues to getVoiceFee. Without it, both branches ask for
     * the permission with requestCode, and onRequestPermissionsResult calls back here on grant.
     */
    public void startSpeechRec(ImageView imgView, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            }
        } else {
            getVoiceFee(imgView);
        }

    }

    //语音转写充值
    private void voiceCharge(final ImageView imgView) {
        Log.d("OkHttp", "number_method--");
        String url = "https://api.courier-station.example/index.php/api_v1/api.app.station_v2/voiceCharge?token=" + intentUserToken;
        HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String json = response.body().string();
                Log.d("OkHttp", "voiceCharge_url:" + json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boolean code = jsonObject.getBoolean("code");
                            if (code) {
                                //判断语音转写类型
                                String voiceType = jsonObject.getJSONObject("data").getString("voice_type");
                                CaptureMixCourierActivity.this.voiceType = voiceType;
                                if (voiceType.equals("1")) {
                                    MySpeech speech = new MySpeech();
                                    speech.setmSpeechImg(imgView);
                                    speech.init(CaptureMixCourierActivity.this, CaptureMixCourierActivity.this, "CaptureMixCourier");
                                }
                                if (voiceType.equals("2")) {
                                    getAliToken(imgView);
                                }
                            } else {
                                final String msg = jsonObject.getString("msg");
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CaptureMixCourierActivity.this, msg, LENGTH_LONG).show();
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

            }
        });
    }

    //获取语音转写费用
    private void getVoiceFee(final ImageView imgView) {

        String url = "https://api.courier-station.example/index.php/api_v1/api.app.station_v2/getVoiceFee?token=" + intentUserToken;
        HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String json = response.body().string();
                Log.d("OkHttp", "getVoiceFee_url:" + json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            boolean code = jsonObject.getBoolean("code");
                            if (code) {
                                String fee = jsonObject.getJSONObject("data").getString("voice_fee");
                                if (Soldier.isEmpty(fee) || fee.equals("0")) {
                                    voiceCharge(imgView);
                                } else {
                                    SweetAlertDialog dialog = new SweetAlertDialog(CaptureMixCourierActivity.this, SweetAlertDialog.WARNING_TYPE);
                                    dialog.setTitleText("提醒").setContentText("本次语音转写将扣费" + fee + "元,确定要继续使用吗？")
                                            .setConfirmText("确定").setCancelText("取消")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.dismissWithAnimation();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog dialog) {
                                                    dialog.dismissWithAnimation();
                                                    voiceCharge(imgView);
                                                }
                                            }).show();

                                }
                            } else {
                                final String msg = jsonObject.getString("msg");
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CaptureMixCourierActivity.this, msg, LENGTH_LONG).show();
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

            }
        });

    }

    /**
     * Starts MySpeechAli with a speech token, reusing the cached one while the current Unix time
     * in seconds is below the cached expiry. For example expiry 1000 and now 999 reuses it, and
     * now 1000 fetches a new one. A fetched token and expiry are cached before use.
     */
    private void getAliToken(final ImageView imgView) {
        //显示dialog
        final LoadingDailog dialog = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        dialog.show();

        // Reloads sp and spEditor on the same "soldier" file, replacing the editor kept since
        // initView.
        sp = getSharedPreferences("soldier", 0);
        spEditor = sp.edit();
        //获取本地缓存的AliToken和过期时间
        String aliToken = sp.getString("ali_token", "");
        String expireTime = sp.getString("ali_expire_time", "");

        Log.d("OkHttp", "number_method--");
        Long currentTime = new Date().getTime() / 1000;
        //判断本地缓存的Token是否过期
        if (!Soldier.isEmpty(aliToken) && currentTime < Integer.parseInt(expireTime)) {
            dialog.cancel();
            MySpeechAli speechAli = new MySpeechAli();
            speechAli.setmSpeechImg(imgView, aliToken);
            speechAli.init(CaptureMixCourierActivity.this, CaptureMixCourierActivity.this, "CaptureMixCourier");
        } else {
            //请求Ali语音Token
            String url = "https://api.courier-station.example/AliyunToken.php";

            HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // This callback runs off the main thread. The fetched token is used from here,
                    // while only the error toast is posted to uiHandler.
                    dialog.cancel();
                    final String json = response.body().string();
                    Log.d("OkHttp", "number_method");
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        boolean code = jsonObject.getBoolean("code");
                        if (code) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String token = data.getString("Token");
                            String expireTime = data.getString("ExpireTime");
                            spEditor.putString("ali_token", token);
                            spEditor.putString("ali_expire_time", expireTime);
                            spEditor.apply();

                            MySpeechAli speechAli = new MySpeechAli();
                            speechAli.setmSpeechImg(imgView, token);
                            speechAli.init(CaptureMixCourierActivity.this, CaptureMixCourierActivity.this, "CaptureMixCourier");
                        } else {
                            final String msg = jsonObject.getString("msg");
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CaptureMixCourierActivity.this, msg, LENGTH_LONG).show();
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
                    dialog.cancel();
                }
            });
        }
    }

    /**
     * On finger-up, the company field opens the company picker (request 1) and the address field
     * opens the address picker (request 2) with the current address id. Returning false lets the
     * EditText handle the touch as well.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.company_code) {
                Intent intent = new Intent(this, CompanySelectActivity.class);
                intent.putExtra("activity", "capture");
                startActivityForResult(intent, 1);
            } else if (view.getId() == R.id.take_address) {
                Intent intent = new Intent(this, TakeAddressActivity.class);
                String takeLocationId = "";
                if (mTakeAddress.getTag() != null) {
                    takeLocationId = mTakeAddress.getTag().toString().trim();
                }
                intent.putExtra("takeAddressIdInput", takeLocationId);
                startActivityForResult(intent, 2);
            }
        }

        return false;
    }

    /**
     * Only positive result codes are handled. Activity.RESULT_OK is -1, so the pickers must return
     * a positive code for their data to be used. Company and address picks are saved to
     * preferences, the address under per-user keys that getTakeLocation reads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode大于0时处理返回数据
        if (resultCode > 0) {
            switch (requestCode) {
                case 1:
                    // 获取Extra
                    String cpCode = intent.getStringExtra("companyCode");
                    String cpName = intent.getStringExtra("companyName");
                    mCompanyCode.setText(cpName);
                    mCompanyCode.setTag(cpCode);

                    spEditor.putString("cp_code", cpCode);
                    spEditor.putString("cp_name", cpName);
                    spEditor.apply();

                    break;
                case 2:
                    //获取取货地址extra
                    cpName = intent.getStringExtra("takeAddressName");
                    cpCode = intent.getStringExtra("takeAddressId");
                    mTakeAddress.setText(cpName);
                    mTakeAddress.setTag(cpCode);
                    String takeAddressNameKey = "take_address_name_" + Soldier.userId;
                    String takeAddressIdKey = "take_address_id_" + Soldier.userId;
                    spEditor.putString(takeAddressNameKey, cpName);
                    spEditor.putString(takeAddressIdKey, cpCode);
                    spEditor.apply();
                    break;
                case 5:
                    String noticeName = intent.getStringExtra("notice_name");
                    // The notice picker's type goes through setTakeType, so 0 becomes 1 and an
                    // empty name gets the default label.
                    int noticeType = intent.getIntExtra("notice_type", 1);
                    setTakeType(noticeType, noticeName);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fills the waybill from outside code without starting getExpressInfo. Values under 8
     * characters are rejected, and the restart is posted to the main thread for the camera
     * handler.
     */
    public void setRecipientNo(final String recipientNo) {
        if (recipientNo.length() < 8) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        //开始扫描
                        Message.obtain(handler, R.id.restart_preview).sendToTarget();
                    }
                }
            });
            return;
        }
        mRecipientNo.setText(recipientNo);
        CaptureMixCourierActivity.tail_no = recipientNo;
    }

    /**
     * Marks the phone source as "5" after setting the text. The TextWatcher runs first and
     * searches only if the field has focus.
     */
    public void setRecMobile(String mobile) {
        mRecMobile.setText(mobile);
        mobileGetType = "5";
    }

    public void setmNeedSpeechOpen(boolean mNeedSpeechOpen) {
        this.mNeedSpeechOpen = mNeedSpeechOpen;
    }

    /**
     * Switches the flash through the current CameraManager, which is valid only between onResume
     * and onPause.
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

    protected boolean isClickable() {
        return clickable;
    }

    protected void lockClick() {
        clickable = false;
    }

    /**
     * Activity's two-argument startActivityForResult calls this overload, so every picker launch
     * in this class goes through the gate. After one launch, further ones are dropped until
     * onResume sets clickable again.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (isClickable()) {
            lockClick();
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        clickable = true;
        // A new CameraManager per resume, because onPause closed the driver of the previous one.
        cameraManager = new CameraManager(getApplication());

        // The old handler was quit in onPause. Leaving it null makes initCamera1 build a new one
        // for the new CameraManager.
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
    protected void onRestart() {
        super.onRestart();

        // Rereads the fixed-company setting, since preferences may have changed while the activity
        // was stopped.
        getConfig();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        // The decode handler is stopped synchronously before the driver closes, so no decode runs
        // against a closed camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // With no surface yet, the callback added in onResume is removed so a late surfaceCreated
        // cannot open the camera while paused.
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (Soldier.beepManager != null) {
            Soldier.beepManager.close();
        }
        beepManager.close();
        mobileBeepManager.close();
        // Nulling the client makes any later requestPost finish the activity instead of sending.
        // closeView then drops the saved company and deletes the waybill photos.
        client = null;
        closeView();
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back sets result code 101 for the caller before finishing.
        SDK.requestAllFeature();
        setResult(101);
        finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    /**
     * isHasSurface makes sure the camera opens only once per surface; surfaceDestroyed clears it
     * for the next one.
     */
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
    public void surfaceDestroyed(SurfaceHolder holder) {
        isHasSurface = false;
    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param result The contents of the barcode.
     * @param bundle The extras
     */
    public void handleDecode(Result result, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String recipientNo = result.getText();
        if (recipientNo.length() < 8) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        //开始扫描
                        Message.obtain(handler, R.id.restart_preview).sendToTarget();
                    }
                }
            });
            return;
        }
        mRecipientNo.setText(recipientNo);
        tail_no = recipientNo;
        getExpressInfo();
    }

    /**
     * ocr结果处理函数
     *
     * @param str
     * @param bundle
     */
    public void handleOcr(String str, Bundle bundle) {
        mobileBeepManager.playBeepSoundAndVibrate();
        String name = bundle.getString("name", "");
        if (!name.equals("")) {

            mRecName.setText(name);
        }

        //手机号长度会出现超过11位
        if (str.length() > 11) {
            //截取前11位
            str = str.substring(0, 11);
        }
        mRecMobile.setText(str);
        // Set to "3" before the search because searchMobile may return without a match. A single
        // auto-filled match sets it to "3" again.
        mobileGetType = "3";
        //以里面手机号查询用户信息
        searchMobile(str, "scan", name);

        //设置预览图像
        Bitmap image = bundle.getParcelable("resultImage");
        if (image != null) {
            mImageResult.setImageBitmap(image);
        }
        //如果识别出订单号填充
        final String strNo = bundle.getString("no", "");
        if (!strNo.equals("")) {
            if (strNo.length() < 8) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            //重新扫描
                            Message.obtain(handler, R.id.restart_preview).sendToTarget();
                        }
                    }
                });
                return;
            }
            mRecipientNo.setText(strNo);
            tail_no = strNo;
            getExpressInfo();
        } else {
            if (mRecipientNo.getText().toString().trim().equals("")) {
                //没有识别到运单号，使系统继续动态识别
                if (handler != null) {
                    //重新扫描
                    Message.obtain(handler, R.id.restart_preview).sendToTarget();
                }
            }
        }
    }

    public class OcrDetectorProcessor implements MLAnalyzer.MLTransactor<MLText.Block> {
        @Override
        public void transactResult(MLAnalyzer.Result<MLText.Block> results) {
            results.getAnalyseList();
        }

        @Override
        public void destroy() {
        }
    }

    /**
     * Stores the holder for initCamera1 and opens the camera right away if the CAMERA permission
     * is held. Otherwise it asks with request code 1, and onRequestPermissionsResult continues on
     * grant. A null holder throws, and an already open driver makes it return.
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
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            initCamera1();
        }

    }

    /**
     * Maps request codes back to their callers: 1 opens the camera, 2 and 3 retry voice input for
     * the waybill and phone microphone buttons. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera1();
            }
        } else if (requestCode == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSpeechRec(imageViewSpeech, 2);
            }
        } else if (requestCode == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSpeechRec(imageViewSpeechMobile, 3);
            }
        }
    }

    private void showWaringDialog() {
        new AlertDialog.Builder(this)
                .setTitle("警告！")
                .setMessage("请前往设置->应用->小兵驿站->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 一般情况下如果用户不授权的话，功能是无法运行的，做退出处理
                        CaptureMixCourierActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Opens the driver on the stored holder, creates the decode handler only if none exists, then
     * computes the crop rectangle. Any IOException or RuntimeException shows the camera error
     * dialog, which finishes the activity.
     */
    private void initCamera1() {
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureMixCourierActivityHandler(this, cameraManager, 1024);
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

    private void initCamera12() {
        try {
            cameraManager.openDriver(surfaceHolder);
            MLTextAnalyzer analyzer = new MLTextAnalyzer.Factory(this)
                    .create();
            analyzer.setTransactor(new CaptureMixCourierActivity.OcrDetectorProcessor());
            // Create an instance of LensEngine.
            LensEngine lensEngine = new LensEngine.Creator(getApplicationContext(), analyzer)
                    .setLensType(LensEngine.BACK_LENS)
                    .applyDisplayDimension(1440, 1080)
                    .applyFps(30.0f)
                    .enableAutomaticFocus(true)
                    .create();
            try {
                lensEngine.run(surfaceHolder);
            } catch (IOException e) {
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

    /**
     * Both the OK button and a cancel by back finish the activity, so the screen never stays
     * without a camera.
     */
    private void displayFrameworkBugMessageAndExit() {
        // camera error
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
     * Queues restart_preview after delayMS; with no handler the request is dropped.
     */
    public void restartPreviewAfterDelay(long delayMS) {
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
     * 初始化扫描框尺寸
     */
    private void initCrop() {


        int cameraHeight = cameraManager.getCameraResolution().y;
        int cameraWidth = cameraManager.getCameraResolution().x;
        Log.i("zww", "camera的信息:" + cameraHeight + "-" + cameraWidth);

        int[] location = new int[2];

        //获取扫描框在窗口中的位置
        scanCropView.getLocationInWindow(location);
        Log.i("zww", "扫描框的位置:" + location[0] + "-" + location[1]);
        int point_x = location[0];

        //减去状态栏和标题栏的高度
        int point_y = location[1] - getStatusBarHeight() - getTitleHeight();

        //获取状态栏的高度
        int statusBarHeight = getStatusBarHeight();
        Log.i("zww", "状态栏高度:" + statusBarHeight);

        //获取扫描框的宽高
        int width = scanCropView.getWidth();
        int height = scanCropView.getHeight();
        Log.i("zww", "扫描框的宽高:" + width + "-" + height);

        //获取布局容器的宽高
        int container_w = scanContainer.getWidth();
        int container_h = scanContainer.getHeight();
        Log.i("zww", "布局容器的宽高:" + container_w + "-" + container_h);

        //计算camera的裁剪框
        int x = point_x * cameraHeight / container_w;
        int y = point_y * cameraWidth / container_h;

        int crop_width = width * cameraHeight / container_w;
        int crop_height = height * cameraWidth / container_h;

        //重新设置扫描框的裁剪线并放在Rect中,用于裁剪预览区的Bitmap
        mCropRect = new Rect(x, y, x + crop_width, y + crop_height);
        Log.i("zww", mCropRect.toString());
    }

    /**
     * Reads the hidden status_bar_height dimension through reflection and converts it to pixels.
     * Any failure is logged and returns 0, leaving y uncorrected.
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
     * 得到标题栏高度
     */
    public int getTitleHeight() {
        try {
            //获取view的起点位置，然后减去状态栏
            return getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
