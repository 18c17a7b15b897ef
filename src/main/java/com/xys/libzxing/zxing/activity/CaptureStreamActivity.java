/*
 * Runs a parcel check-in screen: a live camera preview feeds a lens engine whose text transactor
 * posts barcode and OCR results as messages to MsgHandler, which routes them to handleDecode or
 * handleOcr to fill the waybill, shelf and recipient fields. Server lookups (getExpressInfo,
 * kuaidi_100, searchMobile, getCourier) then fill in the company, courier, recipient and take
 * type. loadNumber, getNumber and numberExist keep a per-shelf sequence number cached in
 * SharedPreferences, and createNumber combines it with shelf, floor, waybill and day into the
 * pickup code shown to the user. input() posts the whole form, with an optional photo, and on
 * success clears the form, fetches the next number and may print the code. State is shared through
 * many fields, several of them static (autoNumber, comNumber, selected_frame_code and more), plus
 * static values on Soldier, so each step must refresh those fields before createNumber or input
 * reads them.
 */
package com.xys.libzxing.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenvitor.HttpUtil;
import com.zenvitor.Printer;
import com.zenvitor.Soldier;
import com.google.zxing.Result;
import com.huawei.hms.mlsdk.common.MLAnalyzer;
import com.huawei.hms.mlsdk.text.MLText;
import com.kyleduo.switchbutton.SwitchButton;
import com.xys.libzxing.zxing.adapter.MemberAdapter;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.hwcamera.CameraConfiguration;
import com.xys.libzxing.zxing.hwcamera.LensEngine;
import com.xys.libzxing.zxing.hwcamera.LensEnginePreview;
import com.xys.libzxing.zxing.speech.MySpeech;
import com.xys.libzxing.zxing.speech.MySpeechAli;
import com.xys.libzxing.zxing.transactor.LocalTextTransactor;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.MobileBeepManager;
import com.xys.libzxing.zxing.utils.SoundManage;
import com.xys.libzxing.zxing.views.GraphicOverlay;

import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks and touches on the form and on the preview, and for surface lifecycle
 * callbacks from SurfaceHolder. All UI updates from network callbacks are posted through
 * uiHandler, because OkHttp delivers responses on its own threads.
 */
public final class CaptureStreamActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {

    /**
     * Used as the log tag, including inside the static MsgHandler.
     */
    private static final String TAG = CaptureStreamActivity.class.getSimpleName();


    /**
     * Plays speech either from a local asset descriptor or from a remote URL; see playUrlSound.
     */
    SoundManage soundManage;

    /**
     * Receives decode, OCR and scan-mode messages. It is passed to LocalTextTransactor in
     * createLensEngine, and this activity also posts restart_preview and scan-mode messages to it
     * directly.
     */
    private Handler handler = new MsgHandler(this);
    /**
     * Null until createLensEngine copies it from the lens engine; the flash toggles and initCamera
     * depend on it.
     */
    private CameraManager cameraManager;
    private SurfaceView scanPreview = null;
    /**
     * True means the next flash click turns the light on; turnFlashlightOn and turnFlashLightOff
     * flip it together with the icon.
     */
    private boolean mNeedFlashLightOpen = true;
    private ImageView imageViewFlash, imageViewBack, ocrPreview;
    /**
     * Scan-frame rectangle in camera preview pixels, computed only in initCrop and null before
     * that.
     */
    private Rect mCropRect = null;
    /**
     * Prevents a second surfaceCreated callback from opening the camera again while the surface is
     * alive; surfaceDestroyed resets it.
     */
    private boolean isHasSurface = false;
    private RelativeLayout scanContainer;
    private RelativeLayout scanCropView;
    private ImageView imageViewSpeech, imageViewSpeechMobile,cancelRecipientNo,cancelRecMobile,cancelRecName,mMobileScan;
    private SurfaceHolder surfaceHolder = null;
    private RecycledImageView imageViewCapture;
    private GraphicOverlay graphicOverlay;
    /**
     * Built in onCreate and set to null in onDestroy; after that, requestPost finishes the
     * activity instead of sending a request.
     */
    private OkHttpClient client;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private MobileBeepManager mobileBeepManager;
    private boolean mNeedInputOpen = true;
    /**
     * One toggle shared by both microphone buttons, so tapping either button flips the icon state
     * of the next one tapped as well; setmNeedSpeechOpen lets outside code reset it.
     */
    private boolean mNeedSpeechOpen = true;
    private CheckBox cbCod = null, cbSmsAgent = null, cbLockFrameFloor = null;
    private EditText mRecipientNo = null, mCompanyCode = null, mCourier = null, mRecMobile = null, mRecName = null, mFrameCode = null, mFloor = null, mNumber = null;
    private Button btnInput, btnReset,btnSpeedInput;
    private TextView mTakeType, mScanTip, mConNumber;
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    /**
     * Backing list for lMemberList. searchMobile clears and refills it, and the item-click
     * listener reads it by the clicked position, so the adapter and this list must stay in step.
     */
    List<Member> memberList = new ArrayList<>();
    private ListView lMemberList;
    /**
     * Prefix for the cached sequence-number keys. initView appends the user id, so for user id
     * "42" it becomes "number_42"; loadNumber then adds the shelf and floor.
     */
    private String numberKey = "number_";
    /**
     * Set by loadNumber: numberKeyFinal stores the cached number and numberDataKeyFinal (the same
     * key plus "data") stores the two-digit day it was cached. After a submission both are removed
     * so that a fresh number is fetched.
     */
    private String numberKeyFinal = "";
    private String numberDataKeyFinal = "";
    /**
     * sTakeType is assigned in input() and read later in the response runnable to choose the
     * spoken success text, so it holds the take type of the latest submission.
     */
    private String sTakeType, intentUserId, intentUserToken;
    /**
     * needGetUserInfo lets onRestart skip one station-info reload after a shelf or floor pick, so
     * the reload cannot overwrite the choice just made.
     */
    private boolean needInput, needGetUserInfo;
    /**
     * Sent to the server to say how the mobile was obtained: "1" typed or picked from the list,
     * "2" from the express lookup, "3" from an OCR scan, "5" through setRecMobile.
     */
    private String mobileGetType = "1";
    /**
     * Copied from station info in getUserInfo. When it is above zero and a floor is selected,
     * loadNumber adds the floor to the cache key, so each floor keeps its own sequence.
     */
    private int floorCode = 0;
    private int datePrefix = 1;
    /**
     * When "on", a successful input() starts a thread that prints the returned take code.
     */
    private String instockPrintTakecode = "off";
    private String instockPdaTakecode = "off";
    /**
     * Print settings loaded per user in initView and sent unchanged by printTakeCode.
     */
    private String pageId = "";
    private String templateId = "";
    private String adsId = "";
    private String printerName = "";
    private String printerAddress = "";
    private RelativeLayout mFlagTip,mLineMobile;
    private ImageView goCourier,goFrame,goFloor,mNewMobile,mImageResult;
    private Handler uiHandler = new Handler();
    /**
     * Shelf list from the frames endpoint. setFrameNum searches it for scanned shelf codes, and
     * the frame picker receives it as a JSON string.
     */
    private JSONArray frameArray;
    private String sframeCode = "";
    private int touch_flag=0;
    /**
     * Mirrors cbLockFrameFloor. While true, scanned shelf codes and taps on the shelf or floor
     * fields are refused with a toast.
     */
    private boolean lockedFrameFloor;
    /**
     * Static, so these values outlive one activity instance and are shared between instances until
     * they are overwritten. autoNumber is the sequence part, comNumber the composed code sent as
     * final_number, mDay the two-digit day, mWeek runs Monday=1 to Sunday=7, tail_no is the
     * waybill fed into the code, and waybillNo is the waybill of the last submission, used by
     * printTakeCode.
     */
    private static String autoNumber = "",comNumber="",mDay = "", mWeek = "",msgCodeType="1",selected_floor_code="",selected_frame_code="", selected_number_length="", selected_number_month="", tail_no="", waybillNo="";
    /**
     * 1 lets the mobile field's focus and text listeners call searchMobile. Code sets it to 0
     * around its own setText and clearFocus calls so that filling the field does not start another
     * search.
     */
    private int mobileInput =1;
    /**
     * Stops overlapping submissions. input() sets it and returns at once if it is already set;
     * each branch of the response handling, the early validation returns and the network failure
     * path clear it again.
     */
    private boolean inputLock=false;
    /**
     * Cleared by the startActivityForResult override and set again in onResume, so a double tap
     * cannot open two child screens.
     */
    private boolean clickable=true;
    /**
     * Sent as intercept_check. After the server answers ec -101 and the user confirms, input() is
     * called again with this false and interceptDesc holding the server message; success and the
     * other failure codes restore the defaults.
     */
    private boolean interceptCheck=true;
    private String interceptDesc="";


    /**
     * Read on every submission and sent as deviceId.
     */
    public String getAndroidId(){
        String androidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidID;
    }

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity alive. Once
     * the activity is collected, incoming messages are dropped.
     */
    public static class MsgHandler extends Handler {
        public static final int START_PREVIEW = 2;
        public static final int STOP_PREVIEW = 1;

        /**
         * Public static detection flag that code outside this handler can read. Messages that
         * resume scanning set it true, and success messages set it false.
         */
        public static Boolean mlsNeedToDetect = true;

        WeakReference<CaptureStreamActivity> mMainActivityWeakReference;

        public MsgHandler(CaptureStreamActivity activity) {
            mMainActivityWeakReference = new WeakReference<CaptureStreamActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The reference can be cleared between posting and delivery, so each message checks
            // for null first.
            CaptureStreamActivity activity = mMainActivityWeakReference.get();
            if (activity == null) {
                return;
            }

            Log.d(TAG,"msg what :"+msg.what);

            // Returns to waybill mode: Soldier.iScanTip becomes 1, the OCR preview is hidden and
            // the mobile-scan icon is reset.
            if (msg.what == R.id.restart_preview) {
                Soldier.iScanTip=1;
                activity.setScanTip("扫描运单号");
                activity.getOcrPreviewe().setVisibility(View.GONE);
                activity.getMobileScan().setImageResource(R.drawable.mobile_scan);
                mlsNeedToDetect = true;
            } else if (msg.what == R.id.decode_succeeded) {
                Soldier.iScanTip=2;

                Bundle bundle = msg.getData();
                activity.handleDecode((Result) msg.obj, bundle);
                mlsNeedToDetect = false;
            } else if (msg.what == R.id.decode_failed) {
                mlsNeedToDetect = true;
            } else if (msg.what == R.id.return_scan_result) {
                mlsNeedToDetect = false;
                activity.setResult(Activity.RESULT_OK, (Intent) msg.obj);
                activity.finish();
            } else if (msg.what == R.id.ocr_succeeded) {
                Bundle bundle = msg.getData();
                activity.handleOcr((String) msg.obj,bundle);
                activity.setScanTip("点扫描框重扫");
                activity.getMobileScan().setImageResource(R.drawable.mobile_scan);
                mlsNeedToDetect = false;
            } else if (msg.what == R.id.ocr_failed) {
                mlsNeedToDetect = true;
            }else if (msg.what == R.id.scan_mobile) {
                Soldier.iScanTip=2;
                activity.setScanTip("扫描手机号");
                activity.getOcrPreviewe().setVisibility(View.GONE);
                activity.getMobileScan().setImageResource(R.drawable.mobile_scan_on);
                mlsNeedToDetect = true;
            }else if (msg.what == R.id.scan_mobile_on) {
                Soldier.iScanTip=2;
                activity.setScanTip("扫描手机号");
                activity.getMobileScan().setImageResource(R.drawable.mobile_scan_on);
                mlsNeedToDetect = true;
            }else if (msg.what == R.id.scan_mobile_over) {
                activity.setScanTip("点扫描框重扫");
            }
        }
    }


    public void setScanTip(String tip){
        mScanTip.setText(tip);
    }
    public ImageView getOcrPreviewe() {
        return ocrPreview;
    }

    public ImageView getMobileScan(){
        return mMobileScan;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        needGetUserInfo = true;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_capture_stream);

        scanContainer = findViewById(R.id.capture_container);
        scanCropView = findViewById(R.id.capture_crop_view);
        imageViewSpeech = findViewById(R.id.speech_rec);
        imageViewSpeechMobile = findViewById(R.id.speech_rec_mobile);
        ocrPreview = findViewById(R.id.ocr_preview);
        mRecipientNo = findViewById(R.id.text_recipient_no);
        mCompanyCode = findViewById(R.id.company_code);
        mCourier = findViewById(R.id.courier);
        mRecMobile = findViewById(R.id.rec_mobile);
        mRecName = findViewById(R.id.rec_name);
        mFrameCode = findViewById(R.id.frame_code);
        mFloor = findViewById(R.id.floor);
        mNumber = findViewById(R.id.number);


        mScanTip = findViewById(R.id.text_title);
        cbCod = findViewById(R.id.pj);
        cbSmsAgent = findViewById(R.id.sms_agent);
        cbLockFrameFloor = findViewById(R.id.lock_frame_floor);
        mConNumber = findViewById(R.id.com_number);

        // Soldier.iScanTip is static and survives between activity instances, so the first hint
        // follows whichever mode was last active.
        if(Soldier.iScanTip==1){
            mScanTip.setText("请扫描运单号");
        }else{
            mScanTip.setText("请扫描手机号");
        }

        goCourier = findViewById(R.id.courier_go);
        goFrame = findViewById(R.id.frame_code_go);
        goFloor = findViewById(R.id.floor_go);
        mTakeType = findViewById(R.id.take_type);
        lMemberList = findViewById(R.id.member_list);


        btnInput = findViewById(R.id.input);
        btnReset = findViewById(R.id.reset);
        btnSpeedInput = findViewById(R.id.speed_input);

        cancelRecipientNo = findViewById(R.id.cancel_recipient_no);
        cancelRecMobile = findViewById(R.id.cancel_rec_mobile);
        cancelRecName = findViewById(R.id.cancel_rec_name);
        fastInput = findViewById(R.id.fast_input);
        mMobileScan = findViewById(R.id.mobile_scan);
        mNewMobile = findViewById(R.id.new_mobile);
        mFlagTip = findViewById(R.id.flag_tip);
        mLineMobile = findViewById(R.id.line_mobile);
        mImageResult = findViewById(R.id.image_result);

        // The shelf lock is never restored from storage; each new screen starts unlocked.
        lockedFrameFloor = false;
        cbLockFrameFloor.setChecked(false);

        // 3 s connect and read timeouts with no retry, so failures quickly reach onFailure in
        // requestPost.
        client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build();

        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        mobileBeepManager = new MobileBeepManager(this);

        imageViewFlash = findViewById(R.id.capture_flash);
        imageViewBack = findViewById(R.id.capture_back);
        imageViewFlash.setOnClickListener(this);
        imageViewSpeech.setOnClickListener(this);
        imageViewSpeechMobile.setOnClickListener(this);
        imageViewBack.setOnClickListener(this);
        btnInput.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        btnSpeedInput.setOnClickListener(this);
        cancelRecipientNo.setOnClickListener(this);
        cancelRecMobile.setOnClickListener(this);
        cancelRecName.setOnClickListener(this);
        mCompanyCode.setOnTouchListener(this);
        mCourier.setOnTouchListener(this);
        mFrameCode.setOnTouchListener(this);
        mFloor.setOnTouchListener(this);
        mMobileScan.setOnClickListener(this);
        mFlagTip.setOnClickListener(this);


        // Shared static BeepManager, created only if absent and closed in onDestroy.
        if(Soldier.beepManager==null){
            Soldier.beepManager=new BeepManager(this);
        }
        soundManage = new SoundManage();
        initView();

        // Day and week are taken in GMT+8 whatever the device time zone is. A day of 5 becomes
        // "05", so mDay always has two digits.
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        if(Integer.parseInt(mDay)<10){
            mDay = "0"+mDay;
        }

        // Calendar numbers Sunday as 1, so the chain below shifts the days to Monday=1 through
        // Sunday=7; for example Saturday (7) becomes "6".
        mWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));

        if ("1".equals(mWeek)) {
            mWeek = "7";
        } else if ("2".equals(mWeek)) {
            mWeek = "1";
        } else if ("3".equals(mWeek)) {
            mWeek = "2";
        } else if ("4".equals(mWeek)) {
            mWeek = "3";
        } else if ("5".equals(mWeek)) {
            mWeek = "4";
        } else if ("6".equals(mWeek)) {
            mWeek = "5";
        } else if ("7".equals(mWeek)) {
            mWeek = "6";
        }

        // If the package lookup fails, versionName stays "" and the requests send an empty
        // version.
        try {
            getPhoneInfo();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        preview = findViewById(R.id.live_preview);
        graphicOverlay = findViewById(R.id.live_overlay);

        // Touches on the preview reach onTouch, where a tap sends restart_preview.
        cameraConfiguration = new CameraConfiguration();
        preview.setOnTouchListener(this);

        createLensEngine();

    }

    /**
     * On an IOException the engine is released and set to null. Because onResume recreates it only
     * while isInitialization is false, later calls then do nothing.
     */
    private void startLensEngine() {
        if (lensEngine != null) {
            try {
                preview.start(lensEngine, false);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start lensEngine.", e);
                lensEngine.release();
                lensEngine = null;
            }
        }
    }


    /**
     * Built once in createLensEngine; the camera manager and frame processing come from it.
     */
    private LensEngine lensEngine = null;
    private LensEnginePreview preview;
    CameraConfiguration cameraConfiguration = null;
    private LocalTextTransactor localTextTransactor;
    /**
     * Set only after a transactor is attached, and checked in onResume to decide whether
     * createLensEngine is needed.
     */
    private boolean isInitialization = false;

    /**
     * Keeps an existing engine but builds and attaches a new LocalTextTransactor on every call,
     * bound to handler so recognition results come back as messages. If attaching throws, a toast
     * is shown and isInitialization stays false.
     */
    private void createLensEngine() {
        if (lensEngine == null) {
            lensEngine = new LensEngine(this, cameraConfiguration, graphicOverlay);
            cameraManager = lensEngine.getCameraManager();
        }
        try {
            localTextTransactor = new LocalTextTransactor(handler,this);
            lensEngine.setMachineLearningFrameTransactor(localTextTransactor);
            isInitialization = true;
        } catch (Exception e) {
            Toast.makeText(this, "Can not create image transactor: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Text-block transactor for the ML analyzer; transactResult only reads the analyse list and
     * destroy has nothing to release.
     */
    public class OcrDetectorProcessor implements MLAnalyzer.MLTransactor<MLText.Block> {

        @Override
        public void transactResult(MLAnalyzer.Result<MLText.Block> result) {
            result.getAnalyseList();
        }

        @Override
        public void destroy() {

        }
    }


    private String versionName = "";

    /**
     * The app's versionName is sent as "version" in number, print and check-in requests.
     */
    private void getPhoneInfo() throws PackageManager.NameNotFoundException {
        PackageManager pm = getPackageManager();
        PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        versionName = pi.versionName;
        Log.i("versionName", versionName);
    }


    /**
     * Sends a form POST; a null param map gives an empty body. Both callbacks run on an OkHttp
     * worker thread, so callers must post any UI work through uiHandler. The callback's onSuccess
     * receives every HTTP response, including error statuses, so callers must handle bodies that
     * are not the JSON they expect.
     */
    public void requestPost(String url, Map<String, String> param, final HttpCallBack callBack) {
        FormBody.Builder build = new FormBody.Builder();

        if (param != null) {
            for (String key : param.keySet()) {
                build.add(key, param.get(key));
            }
        }
        FormBody formBody = build.build();

        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        if (client != null) {
            Call call = client.newCall(request);
            // On failure a toast is shown when there is no active network, on a ConnectException
            // or on a SocketTimeoutException; other IOExceptions show nothing, and
            // callBack.onError is called in every case.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info == null || !info.isAvailable()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CaptureStreamActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        if (e instanceof ConnectException) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CaptureStreamActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        if (e instanceof SocketTimeoutException) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(CaptureStreamActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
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
            // client is null only after onDestroy, so a request issued late closes the screen
            // instead of sending.
            finish();
        }
    }

    private SwitchButton fastInput;

    /**
     * Loads per-user settings, wires the form listeners and starts the station-info request.
     * Per-user keys are the user id plus a suffix, so for id "42" the page id is read from
     * "42_page_id". With an empty id nothing is loaded, the number settings stay empty, and
     * createNumber returns early until getNumber stores values from the server.
     */
    private void initView() {

        mFrameCode.setVisibility(View.INVISIBLE);
        mFloor.setVisibility(View.INVISIBLE);
        goFrame.setVisibility(View.INVISIBLE);
        goFloor.setVisibility(View.INVISIBLE);

        // Every preference read and write in this class uses the shared "soldier" file through sp
        // and spEditor.
        spEditor = (sp = getSharedPreferences("soldier", MODE_PRIVATE)).edit();


        // The token is also copied to Soldier.userToken and appended to each server URL here.
        intentUserToken = getIntent().getStringExtra("userToken");
        Soldier.userToken=intentUserToken;
        intentUserId = getIntent().getStringExtra("userId");
        if(!Soldier.isEmpty(intentUserId)) {
            numberKey += intentUserId;
            String sPageId = intentUserId + "_page_id";
            String sTemplateId = intentUserId + "_template_id";
            String sAdsId = intentUserId + "_ads_id";
            String sPrinterName = intentUserId + "_batch_printer_name";
            String sPrinterAddress = intentUserId + "_batch_printer_address";
            String sAllPrinterName = intentUserId + "_all_printer_name";
            String sAllPrinterAddress = intentUserId + "_all_printer_address";
            String sInStockPrintTakeCode = intentUserId + "_instock_new_print_takecode";
            String sInStockPdaTakeCode = intentUserId + "_instock_pda_takecode";
            String sInStockNumberMethod = intentUserId + "_instock_number_method";
            String sInStockNumberLength = intentUserId + "_instock_number_length_fixed";
            String sInMsgCodeType = intentUserId + "_instock_msg_code_type";

            pageId = sp.getString(sPageId, "1");
            templateId = sp.getString(sTemplateId, "1");
            adsId = sp.getString(sAdsId, "");

            // A non-empty all-printer name takes precedence. Name and address are always taken as
            // a pair, so the address matches the chosen name.
            String batchPrinterName=sp.getString(sAllPrinterName,"");
            if(batchPrinterName==null||"".equals(batchPrinterName)){
                printerName = sp.getString(sPrinterName, "");
                printerAddress = sp.getString(sPrinterAddress, "");
            }else{
                printerName = sp.getString(sAllPrinterName, "");
                printerAddress = sp.getString(sAllPrinterAddress, "");
            }


            // An empty code type falls back to "1" below, so createNumber never sees an empty
            // value from this source.
            msgCodeType=sp.getString(sInMsgCodeType,"");


            if(Soldier.isEmpty(msgCodeType)){
                msgCodeType="1";
            }

            Log.i("msgCodeType",msgCodeType);

            instockPrintTakecode = sp.getString(sInStockPrintTakeCode, "off");

            Log.i("instockPrintTakecode:", instockPrintTakecode+",printerName="+printerName);

            // Warns early when printing is switched on but no printer is configured; printTakeCode
            // repeats the check on every print.
            if(instockPrintTakecode.equals("on")&&printerName.length()==0){
                Toast.makeText(this, "没有找到匹配打印机", Toast.LENGTH_LONG).show();
            }

            instockPdaTakecode = sp.getString(sInStockPdaTakeCode, "off");

            selected_number_month=sp.getString(sInStockNumberMethod,"");
            selected_number_length=sp.getString(sInStockNumberLength,"");

            // An empty length is replaced with "0", so the isEmpty guard in createNumber does not
            // block on length alone.
            if(selected_number_length==null||selected_number_length.length()==0){
                selected_number_length="0";
            }
        }

        // Must run after sp is assigned, because it reads the delivery switch.
        getConfig();

        Log.i("OkHttp", Soldier.getType(""));
        Log.i("OkHttp",Soldier.getType(new JSONObject()));
        // Defaults to taking photos; the station-info response in getUserInfo can replace the
        // value.
        Soldier.instockPhoto=1;

        // Its response fills floorCode and the shelf fields and ends in loadNumber, so the first
        // sequence number is fetched only after the shelf state is known.
        getUserInfo();

        lMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Member member = memberList.get(position);
                // mobileInput is 0 while the picked number is written, so the text watcher does
                // not search again for a member just chosen.
                mobileInput = 0;
                mRecMobile.setText(member.getMobile());
                mobileGetType = "1";
                mobileInput = 1;
                mRecName.setText(member.getName());
                lMemberList.setVisibility(View.GONE);
                setTakeType(member.getTakeType(), member.getNoticeType());

                // Fast input submits by itself only when the mobile has 11 characters without '*',
                // the waybill and company text are set, and the recipient is not flagged as new.
                // The same test appears in searchMobile, getCourier and getExpressInfo.
                if(fastInput.isChecked()){

                    boolean can_input =false;
                    if(mRecMobile.getText().toString().trim().length()==11&&!mRecMobile.getText().toString().trim().contains("*")){
                        can_input=true;
                    }

                    if(!Soldier.isEmpty(mRecipientNo.getText().toString().trim())&&!Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && can_input && mNewMobile.getVisibility()==View.INVISIBLE){
                        input();
                    }
                }
            }
        });

        mRecipientNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                // Leaving the waybill field triggers the company and express lookups; while the
                // field has focus and text, the clear button replaces the microphone.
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

        mRecipientNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String aa = s.toString();
                if (Soldier.isEmpty(aa)) {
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
            public void afterTextChanged(Editable s) {
                // Keeps tail_no in step with the field, so the pickup code updates as the user
                // types.
                tail_no =mRecipientNo.getText().toString().trim();
                createNumber();
            }
        });

        mRecMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    String mobile=mRecMobile.getText().toString().trim();

                    // searchMobile ignores type "mobile" unless the length is 4 or 11 and hides
                    // the member list otherwise, so this call re-queries a 4-digit entry and
                    // closes the list for other lengths; 11 digits were already searched by the
                    // text watcher.
                    if(mobileInput==1&&mRecMobile.getText().toString().trim().length()!=11){
                        searchMobile(mobile, "mobile","");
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

        mRecMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String aa = s.toString();

                // An empty mobile hides the new-mobile marker and the member list.
                if (Soldier.isEmpty(aa)) {
                    cancelRecMobile.setVisibility(View.INVISIBLE);
                    mNewMobile.setVisibility(View.INVISIBLE);
                    imageViewSpeechMobile.setVisibility(View.VISIBLE);

                    lMemberList.setVisibility(View.INVISIBLE);
                } else {
                    if (mRecMobile.hasFocus()) {
                        cancelRecMobile.setVisibility(View.VISIBLE);
                        imageViewSpeechMobile.setVisibility(View.INVISIBLE);
                        // Searches at exactly 4 or 11 characters, and only while the user is
                        // typing in the focused field with mobileInput at 1.
                        if (mobileInput == 1){
                            if(aa.length()==4||aa.length()==11){
                                searchMobile(aa, "mobile","");
                            }
                        }

                        // The new-mobile marker applies only to a complete 11-digit number.
                        if (aa.length()!=11){
                            mNewMobile.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The mobile is one of the inputs to Soldier.getTakeCodeFinal, so the code is
                // recomputed on every edit.
                createNumber();
            }
        });

        // Losing focus recomputes the code. Gaining focus reveals the waybill clear button when
        // the waybill has text.
        mNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    createNumber();
                } else {
                    if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())) {
                        cancelRecipientNo.setVisibility(View.VISIBLE);
                        imageViewSpeech.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        mNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String aa = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // autoNumber follows manual edits; mNumber's tag still holds the server value, so
                // input() can tell the number was changed.
                autoNumber = mNumber.getText().toString().trim();
                createNumber();
            }
        });

        // Saved under a key without the user id, so the setting applies to every user on the
        // device. Calling setChecked with the value it already holds does not fire this listener
        // again.
        fastInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fastInput.setChecked(isChecked);
                spEditor.putBoolean("fast_input",isChecked);
                spEditor.apply();
            }
        });

        if(sp.getBoolean("fast_input",false)){
            fastInput.setChecked(sp.getBoolean("fast_input",false));
        }

        // Checking the SMS-agent box clears and disables the recipient fields and returns to
        // waybill mode; unchecking only enables the fields again.
        cbSmsAgent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRecMobile.setText("");
                    mRecName.setText("");
                    mRecMobile.setEnabled(false);
                    mRecName.setEnabled(false);
                    Soldier.iScanTip=1;
                } else {
                    mRecMobile.setEnabled(true);
                    mRecName.setEnabled(true);
                }
            }
        });

        // Only mirrors the checkbox; the lock is checked where shelf codes or taps arrive.
        cbLockFrameFloor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lockedFrameFloor=true;
                } else {
                    lockedFrameFloor=false;
                }
            }
        });

        cbCod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is false when code calls setChecked, as getExpressInfo does, so the
                // confirmation dialog appears only when the user taps the box.
                if (!buttonView.isPressed()) {
                    return;
                }

                if (isChecked) {
                    SweetAlertDialog sDialog = new SweetAlertDialog(CaptureStreamActivity.this, SweetAlertDialog.WARNING_TYPE);


                    sDialog.setCancelable(false);
                    sDialog.setTitleText("提醒")
                            .setContentText("代收货款包裹不进行代收和签收，请确认!")
                            .setConfirmText("确定")
                            .setCancelText("取消")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // Cancelling the warning unchecks the box; this is not a user
                                    // press, so the listener returns early and the dialog is not
                                    // shown again.
                                    cbCod.setChecked(false);
                                    sweetAlertDialog.cancel();
                                }
                            })
                            .show();


                }
            }
        });

    }


    /**
     * Called from onDestroy. It removes the cached company, clears the shelf selection and returns
     * to waybill mode. When photos are enabled it deletes every file in the internal files
     * directory whose name ends with "jpg", which includes the per-waybill photos input() uploads.
     */
    private void closeView() {
        spEditor.remove("cp_code");
        spEditor.remove("cp_name");
        spEditor.apply();

        mFrameCode.setText("");
        mFrameCode.setTag("");
        selected_frame_code="";
        selected_floor_code="";

        Soldier.iScanTip=1;

        if(Soldier.instockPhoto>0) {
            File dir = getFilesDir();
            for (String f : dir.list()) {
                if (f.endsWith("jpg")) {
                    File file = new File(getFilesDir(), f);
                    if (file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
    }



    /**
     * Tries a local asset first through Soldier.playGetUrlSound; a null result or an
     * IllegalArgumentException falls through to the remote text-to-speech request. The text is
     * URL-encoded as UTF-8, and the response field data.url is played; failures are only logged.
     */
    public void playUrlSound(String str){
        try {
            AssetFileDescriptor assetFileDescriptor = Soldier.playGetUrlSound(this, str);

            if (assetFileDescriptor != null) {
                soundManage.playLocalUrl(assetFileDescriptor);
                return;
            }
        } catch (IllegalArgumentException e) {
        }

        try {
            str= URLEncoder.encode(str,"utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        String speechUrl = "https://api.station.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + str;

        requestPost(speechUrl, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                String jsonStr = response.body().string();
                Log.i("OkHttp", jsonStr);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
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
     * Does nothing when no view has focus or the focused view has no window token.
     */
    private void hintKeyboard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            //拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Runs on the worker thread started from input(), so the toasts are posted through uiHandler.
     * It sends the printer settings together with the take code and the static waybillNo set by
     * input().
     */
    private void printTakeCode(final String takeCode) {


        if (printerName.length() == 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CaptureStreamActivity.this, "没有找到匹配打印机", Toast.LENGTH_LONG).show();
                }
            });

            return;
        }

        Map<String,String> param=new HashMap<>();
        param.put("printerName",printerName);
        param.put("pageId",pageId);
        param.put("templateId",templateId);
        param.put("adsId",adsId);
        param.put("takeCode",takeCode);
        param.put("waybillNo",waybillNo);
        param.put("version",versionName);

        Log.i("OkHttp--打印：",param.toString());

        String printTakeUrl = "https://api.station.example/index.php/api_v1/api.app.send/printTakeCode?token=" + intentUserToken;

        HttpUtil.getInstance().requestPost(printTakeUrl, param, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The response body is read here on the worker thread. JSON errors and print
                // exceptions are only logged.
                final String jsonStr = response.body().string();

                Log.i("OkHttp", jsonStr);
                try {
                    JSONObject result = new JSONObject(jsonStr);

                    if (result.getBoolean("status")) {
                        String cmdStr = result.getJSONObject("data").getString("cmdString");
                        // The command string is encoded as GB2312 bytes before it goes to the
                        // printer at printerAddress.
                        byte[] tempBuffer = cmdStr.getBytes("GB2312");
                        Printer printer = new Printer(CaptureStreamActivity.this);
                        printer.print(printerAddress, tempBuffer);
                    }else{
                        // A false status shows and speaks the server message; a network failure
                        // does nothing.
                        final String msg = result.getString("msg");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CaptureStreamActivity.this, msg, Toast.LENGTH_LONG).show();
                                playUrlSound(msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.i("OkHttp", e.getMessage());
                }
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    /**
     * Validates the form, builds the check-in parameters and uploads them with an optional waybill
     * photo. The response is handled on the UI thread: success resets the form and fetches the
     * next number; a duplicate number reloads it; ec -101 asks the user and calls input() again
     * with the intercept check disabled.
     */
    public void input() {
        // A second call while a submission is pending is ignored.
        if(inputLock){
            return;
        }
        inputLock=true;

        final LoadingDailog dialog=new LoadingDailog.Builder(this).setMessage("加载中...").setCancelable(true).setCancelOutside(false).create();
        dialog.show();




        final String sRecMobile = mRecMobile.getText().toString().trim();
        String sRecName = mRecName.getText().toString().trim();

        // When a mobile is given but no name, the field's hint text is sent as the name.
        if(!Soldier.isEmpty(sRecMobile)) {
            if(Soldier.isEmpty(sRecName)) {
                sRecName = mRecName.getHint().toString();
            }
        }

        final String number = mNumber.getText().toString().trim();

        final String recipientNo = mRecipientNo.getText().toString().trim();
        waybillNo = recipientNo;

        String companyCode;
        // The company code comes from the field's tag, not its text. A missing or blank tag stops
        // here with a prompt, and the loading dialog and the lock are released first.
        if(mCompanyCode.getTag()!=null && !Soldier.isEmpty(mCompanyCode.getTag().toString().trim())) {
             companyCode= mCompanyCode.getTag().toString().trim();
        }else{
            dialog.cancel();
            Toast.makeText(CaptureStreamActivity.this, "请选择快递公司", Toast.LENGTH_LONG).show();
            inputLock=false;
            return;
        }


        // final_number carries comNumber, the code last built by createNumber, so the form must
        // have been recomputed after the last field change.
        final Map<String, String> param = new HashMap<>();
        param.put("recipientNo", recipientNo);
        param.put("companyCode", companyCode);
        param.put("recMobile", sRecMobile);
        param.put("recName", sRecName);
        param.put("number", number);
        param.put("final_number", comNumber);
        param.put("mobileGetType", mobileGetType);
        param.put("version", versionName);
        param.put("comeFrom", "Android");

        if(interceptCheck){
            param.put("intercept_check","yes");
        }else{
            param.put("intercept_check","no");
        }

        if(!Soldier.isEmpty(interceptDesc)){
            param.put("interceptDesc",interceptDesc);
        }

        // cod and smsAgentType are sent only when their boxes are checked; the agent type comes
        // from the box's tag, which getExpressInfo sets.
        if (cbCod.isChecked()) {
            param.put("cod", "1");
        }

        if (cbSmsAgent.isChecked()) {
            if(cbSmsAgent.getTag()!=null&&!cbSmsAgent.getTag().equals("")){
                param.put("smsAgentType", (String) cbSmsAgent.getTag());
            }
        }

        // The visible new-mobile marker tells the server the recipient was not found.
        if(mNewMobile.getVisibility()==View.VISIBLE){
            param.put("newMobile","1");
        }

        // Shelf data is sent only when the shelf field is visible, which getUserInfo arranges when
        // the station uses shelves. A missing frame tag blocks the submission; a missing floor is
        // sent as "".
        if(mFrameCode.getVisibility() == View.VISIBLE){
            String frameCode;
            if(mFrameCode.getTag() != null) {
                frameCode = mFrameCode.getTag().toString().trim();
            }else{
                dialog.cancel();
                Toast.makeText(CaptureStreamActivity.this, "请选择货架", Toast.LENGTH_LONG).show();
                inputLock=false;
                return;
            }

            sframeCode = frameCode;
            String floor = "";
            if(mFloor.getTag(R.id.tag_floor_select) != null) {
                floor =  mFloor.getTag(R.id.tag_floor_select).toString();
            }

            param.put("frameCode", frameCode);
            param.put("floor", floor);
        }

        // The tag holds the number last loaded from the server or cache. If the user edited the
        // field, reset_number is sent.
        if(mNumber.getTag()!=null&&!number.equals(mNumber.getTag().toString().trim())){
            param.put("reset_number","1");
        }

        // A courier name without a tagged id blocks submission; an empty courier field sends no
        // courierId.
        if(!Soldier.isEmpty(mCourier.getText().toString().trim())) {
            String courierId;
            if (mCourier.getTag() != null) {
                courierId = mCourier.getTag().toString().trim();
            } else {
                dialog.cancel();
                Toast.makeText(CaptureStreamActivity.this, "请选择快递员", Toast.LENGTH_LONG).show();
                inputLock=false;
                return;
            }

            param.put("courierId",courierId);
        }

        param.put("deviceId", getAndroidId());

        Log.i("OkHttp",param.toString());
        // The take type falls back to "1" when the label has no tag; setTakeType stores an int
        // there, read back through toString.
        sTakeType="1";
        if(mTakeType.getTag()!=null) {
           sTakeType = mTakeType.getTag().toString().trim();
        }

        param.put("takeType",sTakeType);
        Log.i("OkHttp","入库数据：");
        Log.i("OkHttp",param.toString());
        String urlStatic = "https://api.station.example/index.php/api_v1/api.app.station_v2/instockV1?v=115&token=";

        String urlString = urlStatic + intentUserToken;

        Log.i("OkHttp","入库url：");
        Log.i("OkHttp",urlStatic);

        // The photo is expected as "<waybill>.jpg" in the internal files directory; instockPhoto
        // is added only when that file exists.
        String photoName="";
        File file=null;
        if(Soldier.instockPhoto>0) {
            photoName = recipientNo+".jpg";
            file = new File(getFilesDir(), photoName);

            if (file.exists()&&file.isFile()) {
                param.put("instockPhoto","1");
            }
        }



        HttpUtil.getInstance().uploadImage(urlString, file, "waybillImage", photoName, param, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                dialog.cancel();
                final String jsonStr = response.body().string();

                Log.i("OkHttp***", jsonStr);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject result = new JSONObject(jsonStr);
                            final String data = result.getString("data");
                            // "code" is a boolean success flag, while "ec" carries the error code
                            // that picks the failure branch.
                            if (result.getBoolean("code")) {

                                // The cached number was used up, so both keys are removed and
                                // resetView, through loadNumber, fetches the next one.
                                spEditor.remove(numberKeyFinal);
                                spEditor.remove(numberDataKeyFinal);
                                spEditor.apply();

                                resetView();

                                String takeType = "入库成功";

                                // Take types 2 and 3 add a notice-mode suffix to the spoken text;
                                // when ec is 1 the server's data text is spoken instead.
                                if (!sTakeType.equals("1")) {
                                    if (sTakeType.equals("2")) {
                                        takeType = "入库成功" + ",电话通知";
                                    }else if(sTakeType.equals("3")){
                                        takeType = "入库成功" + ",送货上门";
                                    }
                                }

                                String voiceName = takeType;
                                if (result.has("ec") && result.getInt("ec") == 1) {
                                    voiceName = result.getString("data");
                                }

                                playUrlSound(voiceName);
                                Toast.makeText(CaptureStreamActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();

                                interceptCheck=true;
                                interceptDesc="";

                                // data holds the take code returned by the server, and printing
                                // runs on its own thread because printTakeCode does network work.
                                if (instockPrintTakecode.equals("on")) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            printTakeCode(data);
                                        }
                                    }).start();
                                }
                            } else {

                                String msg = "入库失败";

                                // A duplicate-number reply keeps the form, clears the cached
                                // number and fetches a new one, so the user only needs to submit
                                // again.
                                if(result.getString("msg").contains("编号重复")){
                                    spEditor.remove(numberKeyFinal);
                                    spEditor.remove(numberDataKeyFinal);
                                    spEditor.apply();

                                    loadNumber();


                                    playUrlSound("编号重复，已为您重新获取编号，请重新入库");
                                    Toast.makeText(CaptureStreamActivity.this, "编号重复，已为您重新获取编号，请重新入库", Toast.LENGTH_LONG).show();

                                    inputLock=false;
                                    return;
                                }


                                if (result.has("ec")&&result.getInt("ec") == -2) {
                                    msg = "入库失败"+result.getString("msg");

                                    interceptCheck=true;
                                    interceptDesc="";

                                }else if(result.optInt("ec") == -9){
                                    // Codes -2 and -9 prefix the server message to the spoken
                                    // failure text and restore the intercept defaults.
                                    msg = "入库失败"+result.getString("msg");

                                    interceptCheck=true;
                                    interceptDesc="";

                                } else if (result.optInt("ec") == -101) {

                                    // For ec -101 the user is asked to confirm. Confirming repeats
                                    // input() with intercept_check "no" and the server message as
                                    // interceptDesc; cancelling leaves the form as it is.
                                    final String msg1=result.getString("msg");
                                    String content=msg1+",是否继续入库?";

                                    new SweetAlertDialog(CaptureStreamActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("提醒")
                                            .setContentText(content)
                                            .setConfirmText("确定")
                                            .setCancelText("取消")
                                            .showCancelButton(true)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog1) {
                                                    sDialog1.dismissWithAnimation();

                                                    interceptCheck=false;
                                                    interceptDesc=msg1;

                                                    input();
                                                }
                                            })
                                            .show();

                                    // The lock is released before the dialog returns, so the
                                    // confirmed retry is not ignored.
                                    inputLock=false;
                                    return;
                                } else {
                                    // When the server gives no recognised code, take type 4 adds a
                                    // blacklist note to the spoken failure text.
                                    if (sTakeType.equals("4")) {
                                        msg = "入库失败"+",此用户是黑名单";

                                        interceptCheck=true;
                                        interceptDesc="";

                                    }
                                }

                                playUrlSound(msg);
                                if(!Soldier.isEmpty(result.getString("msg"))) {
                                    Toast.makeText(CaptureStreamActivity.this, result.getString("msg"), Toast.LENGTH_LONG).show();
                                    // A reply saying the waybill is already in stock also clears
                                    // the form so the next parcel can be scanned.
                                    if(result.getString("msg").equals("该快递单号已经入库")){
                                        resetView();
                                    }
                                }else {
                                    Toast.makeText(CaptureStreamActivity.this, "入库失败，请稍后再试", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception e) {
                            // A reply that cannot be parsed is treated like a used number: the
                            // cache is cleared and a new number is loaded, but the form keeps its
                            // values.
                            spEditor.remove(numberKeyFinal);
                            spEditor.remove(numberDataKeyFinal);
                            spEditor.apply();

                            loadNumber();
                            Log.i("OkHttp", e.getMessage());
                        }

                        inputLock=false;
                    }
                });
            }

            @Override
            public void failed(Call call, IOException e) {
                dialog.cancel();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // A network failure clears the cached number and the whole form, and
                        // resetView loads a new number.
                        spEditor.remove(numberKeyFinal);
                        spEditor.remove(numberDataKeyFinal);
                        spEditor.apply();

                        resetView();

                        inputLock=false;
                    }
                });
            }
        });
    }

    /**
     * Clears the form for the next parcel. The company is kept when the delivery switch is "off",
     * because it is fixed in that mode. Each setText fires its text watcher, which recomputes the
     * code; loadNumber at the end then fetches the next sequence number.
     */
    private void resetView(){
        mNumber.setText("");
        autoNumber="";
        comNumber="";
        mRecipientNo.setText("");
        tail_no="";

        String deliverySwitch = sp.getString("delivery_switch", "on");

        if(!deliverySwitch.equals("off")) {

            mCompanyCode.setText("");
            mCompanyCode.setTag("");
        }
        cbCod.setChecked(false);
        cbSmsAgent.setChecked(false);
        mRecMobile.setText("");
        mRecName.setText("");
        mTakeType.setText("");
        mTakeType.setTag(0);
        mCourier.setText("");
        mCourier.setTag("");
        Soldier.iScanTip=1;
        mScanTip.setText("请扫描运单号");

            mMobileScan.setImageResource(R.drawable.mobile_scan);
            //重新开启二维码扫描
            if (handler != null) {
                // Sends the scanner back to waybill mode and resumes detection.
                Message.obtain(handler, R.id.restart_preview).sendToTarget();
            }

        mImageResult.setImageBitmap(null);

        if(lMemberList.getVisibility()==View.VISIBLE){
            lMemberList.setVisibility(View.INVISIBLE);
        }
        if(mNewMobile.getVisibility()==View.VISIBLE){
            mNewMobile.setVisibility(View.INVISIBLE);
        }

        loadNumber();
    }

    /**
     * Builds the pickup code from the number settings, the selected shelf and floor, the sequence
     * number, the waybill, the mobile, the day and the week. Soldier.getTakeCodeFinal computes the
     * number part, which is stored in comNumber for input(); the label shows frame-floor-number
     * with empty parts left out.
     */
    private void createNumber(){

        // Returns until all three settings are known; they come from preferences in initView or
        // from the getNumber response.
        if(Soldier.isEmpty(msgCodeType)||Soldier.isEmpty(selected_number_month)||Soldier.isEmpty(selected_number_length)){
            return;
        }

        String mobile=mRecMobile.getText().toString().trim();


        // The settings are stored as strings and parsed here into static ints on Soldier, which
        // getTakeCodeFinal uses.
        Soldier.msgCodeType=Integer.parseInt(msgCodeType);
        Soldier.numberMethod=Integer.parseInt(selected_number_month);

        Soldier.numberLength=Integer.parseInt(selected_number_length);

        HashMap<String,String> map=new HashMap<>();
        map.put("floor",selected_floor_code);
        map.put("frame_code",selected_frame_code);
        map.put("number",autoNumber);
        map.put("tail_no",tail_no);
        map.put("rec_mobile",mobile);
        map.put("day",mDay);
        map.put("week",mWeek);

        Log.i("dataInfo==", String.valueOf(map));

        String finalNumber= Soldier.getTakeCodeFinal(map);
        comNumber=finalNumber;

        // For either msgCodeType, frame "A", floor "2" and final number "0315" give "A-2-0315";
        // with no floor it is "A-0315".
        String msg_code = "";

        if(Integer.parseInt(msgCodeType)==0) {
            if (!Soldier.isEmpty(selected_frame_code)) {
                msg_code += selected_frame_code + "-";
            }
            if (!Soldier.isEmpty(selected_floor_code)) {
                msg_code += selected_floor_code + "-";
            }
            msg_code += finalNumber;
        }else{
            if (!Soldier.isEmpty(selected_frame_code)) {
                msg_code += selected_frame_code + "-";
            }
            if (!Soldier.isEmpty(selected_floor_code)) {
                msg_code += selected_floor_code + "-";
            }
            msg_code += finalNumber;
        }

        mConNumber.setText(msg_code);
        Log.i("code==", msg_code);
    }

    /**
     * Picks the cache key for the current shelf and floor and decides whether the cached number
     * can be reused, must be checked with the server, or must be fetched again. It clears the
     * number first, so the field stays empty until one of those paths fills it.
     */
    private void loadNumber() {
        mNumber.setText("");
        autoNumber="";
        comNumber="";

        String frameCode = "";
        String floor = "";

        // The shelf joins the key only when its start-number tag exists and is not "0"; shelves
        // with start number "0" share the user's base key.
        Object temp=mFrameCode.getTag(R.id.tag_frame_start_num);


        if(mFrameCode.getTag() != null&&temp!=null&&!temp.toString().equals("0")) {
            frameCode = mFrameCode.getTag().toString().trim();
        }

        if(mFloor.getTag(R.id.tag_floor_select) != null) {
            floor =  mFloor.getTag(R.id.tag_floor_select).toString();
        }

        // With base "number_42", shelf "A" and start number "1", the key is "number_42A". If
        // floorCode > 0 and floor "2" is selected, it becomes "number_42A2", and the date key is
        // "number_42A2data".
        numberKeyFinal = numberKey+frameCode;

        // A shelf left out because its start number is "0" is still added when a floor is
        // appended, giving for example "number_42A2".
        if(floorCode>0&&!Soldier.isEmpty(floor)){
            if(mFrameCode.getTag()!=null&&frameCode.equals("")) {
                frameCode = mFrameCode.getTag().toString().trim();
                numberKeyFinal = numberKey+frameCode;
            }
            numberKeyFinal=numberKeyFinal+floor;
        }

        numberDataKeyFinal=numberKeyFinal+"data";

        String numberDate=sp.getString(numberDataKeyFinal,"");
        String number=sp.getString(numberKeyFinal,"");

        Log.i("OkHttp--1",numberKeyFinal);
        Log.i("OkHttp--2",number);

        // No cached number means a fresh one from the server.
        if(!Soldier.isEmpty(number)) {
            // With code type 1 the number method must be known before a cached number is reused;
            // otherwise the server is asked, and its reply also supplies the method.
            if(Integer.parseInt(msgCodeType) == 1) {
                if(Soldier.isEmpty(selected_number_month)){
                    getNumber(frameCode, floor);
                    return;
                }
            }


            // A number cached on another day is discarded: stored day "04" against today "05"
            // fetches again.
            if(!Soldier.isEmpty(numberDate)){
              if(!numberDate.equals(mDay)){
                  getNumber(frameCode, floor);
                  return;
              }
            }

            // Numbers cached without a date key carry the day in their first two characters
            // (method 4 excepted). "05123" on day 05 is reused as "123" and saved again with the
            // date key; any other prefix fetches a new number. All other cached numbers are
            // checked with numberExist.
            if(number.length()>=3&&Soldier.isEmpty(numberDate)&&Integer.parseInt(selected_number_month)!=4){
                String date=number.substring(0,2);
                if(date.equals(mDay)){
                    number=number.substring(2);
                    mNumber.setText(number);
                    mNumber.setTag(number);
                    autoNumber=number;
                    createNumber();
                    spEditor.putString(numberKeyFinal, number);
                    spEditor.putString(numberDataKeyFinal, mDay);
                    spEditor.apply();
                }else{
                    getNumber(frameCode, floor);
                    return;
                }

            }else {
                //获取编号合法性
                numberExist(numberKeyFinal, number, frameCode, floor);
            }
        } else{
            // Nothing is cached for this key.
            getNumber(frameCode, floor);
        }
    }

    /**
     * Asks the server for the next number on the given shelf and floor. The reply also carries the
     * user's number settings; non-empty ones are saved under the per-user keys and copied into the
     * static fields before the code is built.
     */
    private void getNumber(String frameCode, String floor) {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getNumber?token=" + intentUserToken;
        Map<String, String> param = new HashMap<>();
        param.put("frame", frameCode);
        param.put("floor", floor);
        param.put("version", versionName);
        requestPost(url, param, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                String jsonStr = response.body().string();
                Log.i("OkHttp-json", jsonStr);
                try {
                    final JSONObject jsonObject = new JSONObject(jsonStr);
                    // A false code or a parse error leaves the number field empty; errors are only
                    // logged.
                    if (jsonObject.getBoolean("code")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        final String newNumber = dataObject.getString("number");
                        JSONObject user_info = dataObject.getJSONObject("user_info");
                        Log.i("OkHttp-user_info:", user_info.toString());

                        // These settings are written from the OkHttp thread, before the UI
                        // runnable below reads them in createNumber.
                        String temp_number_method = user_info.getString("number_method");
                        String temp_number_length_fixed = user_info.getString("number_length_fixed");
                        String temp_msg_code_type = user_info.getString("msg_code_type");

                        String sInStockNumberMethod = intentUserId + "_instock_number_method";
                        String sInStockNumberLength = intentUserId + "_instock_number_length_fixed";
                        String sInMsgCodeType = intentUserId + "_instock_msg_code_type";

                        Log.i("OkHttp","temp_number_method="+temp_number_method+"|temp_number_length_fixed="+temp_number_length_fixed);

                        if(!Soldier.isEmpty(temp_number_method)) {
                            spEditor.putString(sInStockNumberMethod, temp_number_method);
                            spEditor.apply();

                            selected_number_month=temp_number_method;
                        }
                        if(!Soldier.isEmpty(temp_number_length_fixed)) {
                            spEditor.putString(sInStockNumberLength, temp_number_length_fixed);
                            spEditor.apply();

                            selected_number_length=temp_number_length_fixed;
                        }

                        if(!Soldier.isEmpty(temp_msg_code_type)) {
                            spEditor.putString(sInMsgCodeType, temp_msg_code_type);
                            spEditor.apply();

                            msgCodeType=temp_msg_code_type;
                        }

                        // numberKeyFinal and numberDataKeyFinal are read when this runnable runs,
                        // not when the request was sent, so the number is saved under whichever
                        // shelf key is current at that time.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mNumber.setText(newNumber);
                                mNumber.setTag(newNumber);
                                // The tag marks the number as server-issued, so input() can detect
                                // a manual change.
                                spEditor.putString(numberKeyFinal, newNumber);
                                spEditor.putString(numberDataKeyFinal, mDay);
                                spEditor.apply();

                                autoNumber=newNumber;
                                createNumber();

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
     * Fetches the user settings with a GET. On success it only logs number_method and reads the
     * two number settings; on a false code it shows and speaks the server message.
     */
    private void loadConfigInfo() {

            Log.i("OkHttp","number_method--");

        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getUserInfo?token=" + intentUserToken;

        HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();
                Log.i("OkHttp","number_method:"+jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("code")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        Log.i("OkHttp", "number_method**number_method:" + dataObject.getString("number_method"));
                        String number_method=dataObject.getString("number_method");
                        String number_length_fixed=dataObject.getString("number_length_fixed");

                    }else{
                        final String msg = jsonObject.getString("msg");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CaptureStreamActivity.this, msg, Toast.LENGTH_LONG).show();
                                playUrlSound(msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.i("OkHttp", e.getMessage());
                }
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }


    /**
     * Asks the server whether a cached number is still free. If the reply marks it as taken, the
     * server's replacement is shown and saved under the given key with today's date; otherwise the
     * cached number is used without rewriting the cache. The numberKey parameter shadows the field
     * of the same name.
     */
    public void numberExist(final String numberKey, final String number, String frameCode, String floor) {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/numberExist?token=" + intentUserToken;
        final Map<String, String> param = new HashMap<>();
        param.put("number", number);
        param.put("frame", frameCode);
        param.put("floor", floor);
        param.put("version", versionName);

        requestPost(url, param, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                String jsonStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    Log.i("OkHttp_numberExist", jsonObject.toString());
                    if (jsonObject.getBoolean("code")) {
                        final String newNumber = jsonObject.getJSONObject("data").getString("number");
                        final boolean exist = jsonObject.getJSONObject("data").optBoolean("exist");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (exist) {
                                    mNumber.setText(newNumber);
                                    mNumber.setTag(newNumber);
                                    spEditor.putString(numberKey, newNumber);
                                    spEditor.putString(numberDataKeyFinal, mDay);
                                    spEditor.apply();

                                    autoNumber=newNumber;
                                    createNumber();
                                } else {
                                    // The cached value is kept and its tag set, so the number
                                    // counts as unchanged in input().
                                    mNumber.setText(number);
                                    mNumber.setTag(number);

                                    autoNumber=number;
                                    createNumber();
                                }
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
     * In fixed-company mode ("delivery_switch" "off") the saved company fills the field. With
     * nothing saved, the text is the prompt and the tag is empty, so input() rejects the form
     * until a company is chosen.
     */
    public void getConfig(){
        String deliverySwitch = sp.getString("delivery_switch", "on");
        if (deliverySwitch.equals("off")) {
            String cpCode = sp.getString("cp_code", "");
            String cpName = sp.getString("cp_name", "请选择快递公司");
            mCompanyCode.setText(cpName);
            mCompanyCode.setTag(cpCode);
        }
    }

    /**
     * Loads station settings, then the shelf list when shelves are enabled. Every successful path,
     * and every parse failure, ends in loadNumber, so the number matches the restored shelf and
     * floor. Network errors end quietly without loading a number.
     */
    private void getUserInfo() {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getStationInfo?token=" + intentUserToken;
        String frameUrl = "https://api.station.example/index.php/api_v1/api.app.station_v1/frames?token=" + intentUserToken;
        requestPost(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String jsonStr = response.body().string();
                Log.i("OkHttp", jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // All four fields are read before "code" is checked. If any is missing, getInt
                    // throws and the catch below still loads a number without shelves.
                    final int use_shelf_lock = jsonObject.getJSONObject("data").getInt("switch");
                    floorCode = jsonObject.getJSONObject("data").getInt("floorCode");
                    datePrefix=jsonObject.getJSONObject("data").getInt("datePrefix");
                    Soldier.instockPhoto=jsonObject.getJSONObject("data").getInt("instockPhoto");

                    if (jsonObject.getBoolean("code")&&use_shelf_lock==1) {
                        // Shelves are shown only when the station reports code true and switch 1.
                        requestPost(frameUrl, null, new HttpCallBack() {
                            @Override
                            public void onSuccess(Response response) throws IOException {
                                final String jsonStr = response.body().string();
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i("OkHttp", jsonStr);
                                        try {
                                            JSONObject resultObject = new JSONObject(jsonStr);
                                            // frameArray is kept even when the frames reply has
                                            // code false.
                                            JSONArray dataArray = resultObject.getJSONArray("data");
                                            frameArray = dataArray;
                                            if (resultObject.getBoolean("code")) {

                                                mFrameCode.setVisibility(View.VISIBLE);
                                                goFrame.setVisibility(View.VISIBLE);
                                                // A saved frameInfo restores the last shelf;
                                                // otherwise the first shelf in the list is chosen
                                                // and saved.
                                                String frameInfo = sp.getString("frameInfo", "");
                                                if (!Soldier.isEmpty(frameInfo)) {
                                                    JSONObject frameObject = new JSONObject(frameInfo);
                                                    mFrameCode.setText(frameObject.getString("code") + "-" + frameObject.getString("name"));
                                                    mFrameCode.setTag(frameObject.getString("code"));
                                                    mFrameCode.setTag(R.id.tag_frame_start_num, frameObject.getString("frame_start_num"));

                                                    // A floor count of "" or "0" means the shelf has no
                                                    // floors: the floor field is shown with empty tags
                                                    // and no floor part in the code.
                                                    if (!frameObject.getString("floor").equals("") && !frameObject.getString("floor").equals("0")) {
                                                        mFloor.setVisibility(View.VISIBLE);
                                                        goFloor.setVisibility(View.VISIBLE);
                                                        // Without a saved selection, floor "1" is used. The
                                                        // label is "select-name", for example "2-Top", or
                                                        // just "2" when there is no name.
                                                        String select_floor = "1";
                                                        if (frameObject.has("select_floor")) {
                                                            select_floor = frameObject.getString("select_floor");
                                                        }
                                                        String select_floor_name = "";
                                                        if (frameObject.has("select_floor_name")) {
                                                            select_floor_name = frameObject.getString("select_floor_name");
                                                        }

                                                        String show_floor = select_floor;
                                                        if (!select_floor_name.equals("")) {
                                                            show_floor = show_floor + "-" + select_floor_name;
                                                        }


                                                        mFloor.setText(show_floor);
                                                        String floor = frameObject.getString("floor");

                                                        mFloor.setTag(R.id.tag_floor_total, floor);
                                                        mFloor.setTag(R.id.tag_floor_select, select_floor);

                                                        selected_frame_code = frameObject.getString("code");
                                                        selected_floor_code = select_floor;

                                                    } else {
                                                        mFloor.setVisibility(View.VISIBLE);
                                                        goFloor.setVisibility(View.VISIBLE);
                                                        mFloor.setText("");
                                                        mFloor.setTag(R.id.tag_floor_total, "");
                                                        mFloor.setTag(R.id.tag_floor_select, "");

                                                        selected_frame_code = frameObject.getString("code");
                                                        selected_floor_code = "";
                                                    }
                                                } else {
                                                    // Builds the same JSON layout that the saved-frame
                                                    // branch reads, so the choice is restored on the
                                                    // next load.
                                                    JSONObject frameObject = new JSONObject();
                                                    frameObject.put("code", dataArray.getJSONObject(0).getString("code"));
                                                    frameObject.put("name", dataArray.getJSONObject(0).getString("name"));
                                                    frameObject.put("frame_start_num", dataArray.getJSONObject(0).getString("frame_start_num"));
                                                    String floor = "";
                                                    // A floor count of 0 is saved as "", which the
                                                    // saved-frame branch above reads as no floors.
                                                    if (dataArray.getJSONObject(0).getInt("floor") > 0) {
                                                        floor = String.valueOf(dataArray.getJSONObject(0).getInt("floor"));
                                                    }
                                                    frameObject.put("floor", floor);
                                                    mFrameCode.setText(dataArray.getJSONObject(0).getString("code") + "-" + dataArray.getJSONObject(0).getString("name"));
                                                    mFrameCode.setTag(dataArray.getJSONObject(0).getString("code"));
                                                    mFrameCode.setTag(R.id.tag_frame_start_num, dataArray.getJSONObject(0).getString("frame_start_num"));
                                                    // The first shelf with floors starts on floor "1";
                                                    // its floor name comes from the shelf record.
                                                    if (dataArray.getJSONObject(0).getInt("floor") == 0) {
                                                        mFloor.setVisibility(View.VISIBLE);
                                                        goFloor.setVisibility(View.VISIBLE);
                                                        mFloor.setText("");
                                                        mFloor.setTag(R.id.tag_floor_total, "");
                                                        mFloor.setTag(R.id.tag_floor_select, "");

                                                        selected_frame_code = dataArray.getJSONObject(0).getString("code");
                                                        selected_floor_code = "";
                                                    } else {
                                                        mFloor.setVisibility(View.VISIBLE);
                                                        goFloor.setVisibility(View.VISIBLE);
                                                        String floor_name = dataArray.getJSONObject(0).getString("floor_name");
                                                        String show_floor = "1";
                                                        if (!floor_name.equals("")) {
                                                            show_floor = show_floor + "-" + floor_name;
                                                        }

                                                        mFloor.setText(show_floor);
                                                        mFloor.setTag(R.id.tag_floor_total, floor);
                                                        mFloor.setTag(R.id.tag_floor_select, "1");

                                                        frameObject.put("select_floor", "1");
                                                        frameObject.put("select_floor_name", floor_name);

                                                        selected_frame_code = dataArray.getJSONObject(0).getString("code");
                                                        selected_floor_code = "1";
                                                    }

                                                    // Saved only when defaulting, so the first shelf is
                                                    // restored on later loads.
                                                    spEditor.putString("frameInfo", frameObject.toString());
                                                    spEditor.apply();
                                                }

                                                // loadNumber runs after the shelf and floor tags are
                                                // set, because it builds its cache key from them.
                                                loadNumber();

                                            } else {
                                                loadNumber();
                                            }
                                        } catch (Exception e) {
                                            loadNumber();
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
                        // Stations without shelves still load a number, using the base key.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                loadNumber();
                            }
                        });

                    }
                } catch (Exception e) {

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            loadNumber();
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
     * Looks up members by mobile or name and fills the recipient or offers a list. Because &&
     * binds tighter than ||, type "mobile" is searched only at 4 or 11 characters, while
     * "rec_name" and "scan" are always searched; anything else clears the member list.
     */
    public void searchMobile(String mobile, final String type, final String wxName) {

        if ((mobile.length() == 4||mobile.length() == 11) && type.equals("mobile")||type.equals("rec_name")||type.equals("scan")) {
            // The search text is inserted into the URL as it is; "rec_name" adds type=1 and "scan"
            // adds type=2.
            String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getMemberByNameOrMobile?info={info}&token=".replace("{info}", mobile) + intentUserToken;
            if (type.equals("rec_name")) {
                url += "&type=1";
            } else if (type.equals("scan")) {
                url += "&type=2";
            }

            // A complete typed number removes focus from the field with mobileInput at 0, so the
            // focus listener does not search a second time.
            if(mobile.length()==11&&type.equals("mobile")){
                mobileInput = 0;
                mRecMobile.clearFocus();
                mobileInput = 1;
            }

            Log.i("OkHttp",url.replace("token=" + intentUserToken, "token=***"));
            requestPost(url, null, new HttpCallBack() {
                @Override
                public void onSuccess(Response response) throws IOException {
                    final String jsonStr = response.body().string();
                    Log.i("OkHttp", jsonStr);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject resultObject = new JSONObject(jsonStr);
                                JSONArray memberArray = resultObject.getJSONArray("data");
                                int count = memberArray.length();
                                if (resultObject.getBoolean("code")) {
                                    // No match resets the take type to the default. For a typed
                                    // 11-digit number it also shows the new-mobile marker and
                                    // speaks a check prompt.
                                    if (count == 0) {
                                        lMemberList.setVisibility(View.GONE);
                                        setTakeType(0, "");

                                        if(type.equals("mobile")){
                                            if(mobile.length()==11){
                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound("新用户，请核对手机号");
                                            }else{
                                                mNewMobile.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    } else if (count == 1) {
                                        mNewMobile.setVisibility(View.INVISIBLE);

                                        // A single match is filled in directly when the query is
                                        // 11 characters, or 4 characters not starting with '1'. A
                                        // 4-character query starting with '1' instead shows the
                                        // match as a one-row list for the user to confirm.
                                        if(mobile.length()==11||(mobile.length()==4&&mobile.charAt(0)!='1')){
                                            mobileInput = 0;
                                            mRecMobile.clearFocus();
                                            hintKeyboard();
                                            mRecMobile.setText(memberArray.getJSONObject(0).getString("mobile"));
                                            mobileGetType = "1";

                                            // mobileGetType becomes "3" when the number came from
                                            // a scan and "1" when it was typed.
                                            if(type.equals("scan")){
                                                mobileGetType="3";
                                            }


                                            mobileInput = 1;
                                            String userName = memberArray.getJSONObject(0).getString("user_name").trim();


                                            // An empty name or the generic title placeholder is
                                            // replaced by the scanned wxName when one is given.
                                            if((userName.equals("")||userName.equals("先生/女士"))&&!wxName.equals("")){
                                                userName = wxName;
                                            }
                                            mRecName.setText(userName);
                                            lMemberList.setVisibility(View.GONE);
                                            int id = memberArray.getJSONObject(0).getInt("id");
                                            int takeType = memberArray.getJSONObject(0).getInt("take_type");
                                            String noticeType = memberArray.getJSONObject(0).getString("notice_type");
                                            setTakeType(takeType, noticeType);
                                            // Member id 0 marks someone not yet registered; the
                                            // marker blocks fast input.
                                            if(id==0){

                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound("新用户，请核对手机号");
                                            }else{

                                                mNewMobile.setVisibility(View.INVISIBLE);
                                            }

                                            if(type.equals("rec_mobile")&&mobile.length()==11){

                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound("新用户，请核对手机号");
                                            }

                                            // Fast input here also requires the query itself to be
                                            // 11 characters, so a 4-digit match never submits by
                                            // itself.
                                            if(fastInput.isChecked()){

                                                boolean can_input =false;
                                                if(mRecMobile.getText().toString().trim().length()==11&&!mRecMobile.getText().toString().trim().contains("*") && mobile.length()==11){
                                                    can_input=true;
                                                }

                                                if(!Soldier.isEmpty(mRecipientNo.getText().toString().trim())&&!Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && can_input && mNewMobile.getVisibility()==View.INVISIBLE){
                                                    input();
                                                }
                                            }
                                        } else {
                                            // The list entry has no member tag; the multi-result
                                            // branch below reads member_tag for each row.
                                            mNewMobile.setVisibility(View.INVISIBLE);
                                            String userName = memberArray.getJSONObject(0).getString("user_name");
                                            String memberMobile = memberArray.getJSONObject(0).getString("mobile");
                                            String noticeType = memberArray.getJSONObject(0).getString("notice_type");
                                            int id = memberArray.getJSONObject(0).getInt("id");
                                            int takeType = memberArray.getJSONObject(0).getInt("take_type");
                                            String count1 = memberArray.getJSONObject(0).getString("count");
                                            Member member = new Member(userName, memberMobile, id, takeType, count1, noticeType, "");
                                            memberList.clear();
                                            memberList.add(member);
                                            MemberAdapter memberAdapter = new MemberAdapter(CaptureStreamActivity.this, R.layout.member_item, memberList);
                                            lMemberList.setAdapter(memberAdapter);
                                            lMemberList.setVisibility(View.VISIBLE);
                                            lMemberList.bringToFront();
                                            hintKeyboard();
                                        }
                                    } else if (count > 1) {
                                        // Several matches are listed for the user to pick; the
                                        // item-click listener then fills the fields.
                                        mNewMobile.setVisibility(View.INVISIBLE);
                                        memberList.clear();
                                        for (int index = 0; index < count; index++) {
                                            String userName = memberArray.getJSONObject(index).getString("user_name");
                                            String mobile = memberArray.getJSONObject(index).getString("mobile");
                                            String noticeType = memberArray.getJSONObject(index).getString("notice_type");
                                            int id = memberArray.getJSONObject(index).getInt("id");
                                            int takeType = memberArray.getJSONObject(index).getInt("take_type");
                                            String count1 = memberArray.getJSONObject(index).getString("count");
                                            String memberTag = memberArray.getJSONObject(index).getString("member_tag");
                                            Member member = new Member(userName, mobile, id, takeType, count1, noticeType, memberTag);
                                            memberList.add(member);
                                        }
                                        MemberAdapter memberAdapter = new MemberAdapter(CaptureStreamActivity.this, R.layout.member_item, memberList);
                                        lMemberList.setAdapter(memberAdapter);
                                        lMemberList.setVisibility(View.VISIBLE);
                                        lMemberList.bringToFront();
                                        hintKeyboard();
                                    }

                                    // Runs after every code-true reply, because the mobile may be
                                    // part of the pickup code.
                                    createNumber();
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
            // Clearing the adapter keeps an old result from being clicked while the list is
            // hidden.
            lMemberList.setAdapter(null);
            lMemberList.setVisibility(View.GONE);
        }

    }

    /**
     * Loads the default courier for a company code; an empty code clears the courier at once
     * without a request.
     */
    public void getCourier(String deliveryId) {
        if ("".equals(deliveryId)) {
            mCourier.setText("");
            mCourier.setTag("");
            goCourier.setVisibility(View.VISIBLE);
            return;
        }
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getDefaultCourier?token=" + intentUserToken;
        Map<String, String> param = new HashMap<>();
        param.put("deliveryId", deliveryId);
        requestPost(url, param, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String jsonStr = response.body().string();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("OkHttp", jsonStr);
                        try {
                            JSONObject resultObject = new JSONObject(jsonStr);
                            Object tempObj;
                            // data may be a string, where empty means no default courier, or an
                            // object with name and id. The type name from Soldier.getType picks
                            // the branch.
                            if (resultObject.getBoolean("code")) {
                                tempObj = resultObject.get("data");
                                String objType = Soldier.getType(tempObj);
                                if (objType.equals("String")) {
                                    if (Soldier.isEmpty(resultObject.getString("data"))) {
                                        mCourier.setText("");
                                        mCourier.setTag("");
                                    }
                                } else if (objType.equals("JSONObject")) {
                                    JSONObject dataInfoObject = resultObject.getJSONObject("data");
                                    mCourier.setText(dataInfoObject.getString("name"));
                                    mCourier.setTag(dataInfoObject.getString("id"));
                                    goCourier.setVisibility(View.VISIBLE);
                                }

                                // A known courier can complete the form, so fast input is checked
                                // again here.
                                if(fastInput.isChecked()){
                                    boolean can_input =false;
                                    if(mRecMobile.getText().toString().trim().length()==11&&!mRecMobile.getText().toString().trim().contains("*")){
                                        can_input=true;
                                    }

                                    if(!Soldier.isEmpty(mRecipientNo.getText().toString().trim())&&!Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && can_input && mNewMobile.getVisibility()==View.INVISIBLE){
                                        input();
                                    }
                                }


                            } else {
                                Toast.makeText(CaptureStreamActivity.this, resultObject.getString("msg"), Toast.LENGTH_LONG).show();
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
     * Non-cancellable chooser for several possible companies. A JSON error while reading names
     * leaves the remaining items null.
     */
    private void showListDialog(final JSONArray companyArray) {

        int count = companyArray.length();
        final String[] items = new String[count];
        try {
            for (int index = 0; index < count; index++) {
                items[index] = companyArray.getJSONObject(index).getString("name");
            }
        } catch (JSONException e) {

        }

        AlertDialog.Builder listDialog =new AlertDialog.Builder(this);
        listDialog.setCancelable(false);
        listDialog.setTitle("选择快递公司");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // The chosen entry's taobao_code becomes the company tag and then loads its
                    // default courier.
                    String cpCode = companyArray.getJSONObject(i).getString("taobao_code");
                    String cpName = companyArray.getJSONObject(i).getString("name");
                    mCompanyCode.setText(cpName);
                    mCompanyCode.setTag(cpCode);
                    getCourier(cpCode);
                } catch (JSONException e) {

                }
            }
        });
        listDialog.show();
    }

    /**
     * Guesses the company from the waybill number; the number goes into the URL as it is. status
     * true with code > 0 means several candidates and opens a chooser. Otherwise one candidate is
     * used when its code is non-empty, or else the saved company or the prompt is used.
     */
    public void kuaidi_100() {
        String url = "http://api.cpguess.example/index.php?m=Soldier&c=clink&a=guessCp&detail=1&mailNo=" + mRecipientNo.getText().toString().trim() + "&multi=1";

        requestPost(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String jsonStr = response.body().string();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("OkHttp", jsonStr);
                        try {
                            JSONObject result = new JSONObject(jsonStr);
                            if (result.getBoolean("status")) {
                                if (result.getInt("code") > 0) {
                                    showListDialog(result.getJSONArray("data"));
                                } else {
                                    // The guessed company's voice_name is spoken, and its default
                                    // courier is loaded.
                                    String cpCode = result.getJSONObject("data").getString("taobao_code");
                                    String cpName = result.getJSONObject("data").getString("name");
                                    if (!Soldier.isEmpty(cpCode)) {
                                        mCompanyCode.setText(cpName);
                                        mCompanyCode.setTag(cpCode);
                                        playUrlSound(result.getJSONObject("data").getString("voice_name"));
                                        getCourier(cpCode);
                                    } else {
                                        // The saved company is used only when both code and name
                                        // are saved; otherwise the field shows the prompt with an
                                        // empty tag, and getCourier clears the courier.
                                        String cpCode1 = sp.getString("cp_code", "");
                                        String cpName1 = sp.getString("cp_name", "");
                                        if (Soldier.isEmpty(cpCode1) || Soldier.isEmpty(cpName1)) {
                                            cpCode1 = "";
                                            cpName1 = "请选择快递公司";
                                        }
                                        mCompanyCode.setText(cpName1);
                                        mCompanyCode.setTag(cpCode1);
                                        getCourier(cpCode1);
                                    }
                                }
                            } else {
                                // A failed guess falls back to the saved company in the same way.
                                String cpCode1 = sp.getString("cp_code", "");
                                String cpName1 = sp.getString("cp_name", "");
                                if (Soldier.isEmpty(cpCode1) || Soldier.isEmpty(cpName1)) {
                                    cpCode1 = "";
                                    cpName1 = "请选择快递公司";
                                }
                                mCompanyCode.setText(cpName1);
                                mCompanyCode.setTag(cpCode1);

                                getCourier(cpCode1);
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
     * Fixed-company path: the saved company fills the field, and its courier is loaded only when a
     * code is saved.
     */
    private void localHasDelivery() {

        String cpCode = sp.getString("cp_code", "");
        String cpName = sp.getString("cp_name", "请选择快递公司");
        mCompanyCode.setText(cpName);
        mCompanyCode.setTag(cpCode);
        if (!Soldier.isEmpty(cpCode)) {
            getCourier(cpCode);
        }
    }


    /**
     * Normalises the take type and shows its notice label. 0 becomes 1 and an empty label becomes
     * the default label, so setTakeType(0, "") gives tag 1, black text and the default label. 1 is
     * black, 2 and 3 blue, 4 red; other values keep the previous colour. The int tag is read by
     * input() and by the notice picker.
     */
    private void setTakeType(int takeType, String noticeType) {
        if (takeType == 0) {
            takeType = 1;
        }

        if (Soldier.isEmpty(noticeType)) {
            noticeType = "默认通知";
        }

        if (takeType == 1) {
            mTakeType.setTextColor(Color.BLACK);
        } else if (takeType == 2 || takeType == 3) {
            mTakeType.setTextColor(Color.BLUE);
        } else if (takeType == 4) {
            mTakeType.setTextColor(Color.RED);
        }
        mTakeType.setText(noticeType);
        mTakeType.setTag(takeType);
    }

    /**
     * Runs two lookups for the current waybill: the company (local or guessed) and the express
     * record. The express record may set the SMS agent, the COD flag, the company, the recipient
     * and the take type, and then switches the scanner to the matching mode. Both lookups write
     * mCompanyCode, so whichever response runs last decides the company shown.
     */
    public void getExpressInfo() {
        String deliverySwitch = sp.getString("delivery_switch", "on");
        String recipientNo = mRecipientNo.getText().toString().trim();
        // Nothing is looked up for an empty waybill.
        if (Soldier.isEmpty(recipientNo)) return;
        if (deliverySwitch.equals("off")) {
            localHasDelivery();
        } else {
            kuaidi_100();
        }

        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getExpressInfoByCainiaoV1?v=2&recipientNo={no}&token=".replace("{no}", recipientNo) + intentUserToken;
        requestPost(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String jsonStr = response.body().string();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("OkHttp", jsonStr);
                        try {
                            JSONObject result = new JSONObject(jsonStr);
                            if (result.getBoolean("code")) {
                                JSONObject dataObject = result.getJSONObject("data");
                                // A non-empty SMS-agent type checks the box, and its listener
                                // clears and disables the recipient fields. The type is also kept
                                // in the box's tag for input().
                                String smsAgent = dataObject.getString("smsAgentType");
                                cbSmsAgent.setTag(smsAgent);
                                if (!smsAgent.equals("")) {
                                    cbSmsAgent.setChecked(true);
                                    playUrlSound("代发短信");
                                    Soldier.iScanTip=1;
                                    if (handler != null) {
                                        Message.obtain(handler, R.id.scan_mobile_over).sendToTarget();
                                    }
                                } else {
                                    cbSmsAgent.setChecked(false);
                                }

                                // Set in code, so the COD listener's isPressed guard skips the
                                // warning dialog.
                                if (dataObject.getBoolean("cod")) {
                                    cbCod.setChecked(true);
                                }else{
                                    cbCod.setChecked(false);
                                }


                                // A record with a mobile fills the recipient and stops mobile
                                // scanning. A masked mobile with '*' after the first character is
                                // blanked, so the user must supply the number.
                                if (!Soldier.isEmpty(dataObject.getString("mobile"))) {
                                    if (handler != null) {
                                        Message.obtain(handler, R.id.scan_mobile_over).sendToTarget();
                                    }

                                    mCompanyCode.setText(dataObject.getString("companyName").trim());
                                    mCompanyCode.setTag(dataObject.getString("companyId").trim());

                                    if(dataObject.getString("mobile").indexOf('*')>0){
                                        dataObject.put("mobile","");
                                    }

                                    mRecMobile.setText(dataObject.getString("mobile"));
                                    mobileGetType = "2";
                                    mRecName.setText(dataObject.getString("recName"));
                                    // id 0 or a missing id marks a new recipient, which blocks
                                    // fast input.
                                    int userId = dataObject.optInt("id", 0);

                                    if (userId == 0) {

                                        mNewMobile.setVisibility(View.VISIBLE);
                                        playUrlSound("新用户，请核对手机号");
                                    } else {

                                        mNewMobile.setVisibility(View.INVISIBLE);
                                        Soldier.isEmpty(dataObject.getString("voiceName").trim());
                                    }
                                    int takeType = dataObject.getInt("take_type");
                                    String noticeType = dataObject.getString("notice_type");
                                    setTakeType(takeType, noticeType);

                                    if(fastInput.isChecked()){

                                        boolean can_input =false;
                                        if(mRecMobile.getText().toString().trim().length()==11&&!mRecMobile.getText().toString().trim().contains("*")){
                                            can_input=true;
                                        }

                                        if(!Soldier.isEmpty(mRecipientNo.getText().toString().trim())&&!Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && can_input && mNewMobile.getVisibility()==View.INVISIBLE){
                                            input();
                                        }
                                    }

                                } else {
                                    // Without a mobile, and unless SMS agent is on or an
                                    // 11-character mobile is already present, the scanner switches
                                    // to mobile mode.
                                    if (!cbSmsAgent.isChecked()) {
                                        if (handler != null && (mRecMobile.getText().toString().length() != 11)) {
                                            Message.obtain(handler, R.id.scan_mobile_on).sendToTarget();
                                        }
                                    }
                                }
                                // The waybill is copied to tail_no and the code rebuilt, because
                                // the company and the recipient may have changed.
                                tail_no = recipientNo;
                                createNumber();
                            } else {
                                // code false also switches to mobile scanning under the same
                                // conditions, and scan_mobile hides the OCR preview as well.
                                if (!cbSmsAgent.isChecked()) {
                                    if (handler != null && (mRecMobile.getText().toString().length() != 11)) {
                                        Message.obtain(handler, R.id.scan_mobile).sendToTarget();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.i("OkHttp", e.getMessage());
                            // A reply that cannot be parsed, or a network error below, sends the
                            // scanner back to waybill mode.
                            if (handler != null && (mRecMobile.getText().toString().length() != 11)) {
                                Message.obtain(handler, R.id.restart_preview).sendToTarget();
                            }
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
                        if (handler != null) {
                            Message.obtain(handler, R.id.restart_preview).sendToTarget();
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts voice input once recording permission is held. type doubles as the permission request
     * code (2 for the waybill button, 3 for the mobile button), so onRequestPermissionsResult
     * restarts the same button. Both permission branches make the same request.
     */
    public void startSpeechRec(ImageView speechImg, int type) {

        int permissionEnsure = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (permissionEnsure != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, type);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, type);
            }
        } else {
            getVoiceFee(speechImg);
        }
    }



    /**
     * "1" uses MySpeech; "2" takes the token path in getAliToken. Other values start nothing.
     */
    private String voiceType;

    /**
     * Asks the server which recognizer to use, then starts it on the given button's image view.
     */
    private void voiceCharge(final ImageView imgView ) {

        Log.d("OkHttp","number_method--");

        String url = "https://api.station.example/index.php/api_v1/api.app.station_v2/voiceCharge?token=" + intentUserToken;

        HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();
                Log.d("OkHttp","voiceCharge_url:"+jsonStr);


                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            if (jsonObject.getBoolean("code")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                voiceType=dataObject.getString("voice_type");

                                if(voiceType.equals("1")){
                                    MySpeech mySpeech = new MySpeech();
                                    mySpeech.setmSpeechImg(imgView);
                                    mySpeech.init(CaptureStreamActivity.this, CaptureStreamActivity.this,"CaptureStream");
                                }

                                if(voiceType.equals("2")){
                                    getAliToken(imgView);
                                }

                            }else{
                                final String msg = jsonObject.getString("msg");
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CaptureStreamActivity.this, msg, Toast.LENGTH_LONG).show();
                                        playUrlSound(msg);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Log.d("OkHttp",e.getMessage());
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
     * Checks the per-use voice fee. A non-empty fee other than "0" is confirmed with the user
     * before voiceCharge; a zero or empty fee goes straight to it.
     */
    private void getVoiceFee(final ImageView imgView){
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v2/getVoiceFee?token=" + intentUserToken;
        HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();
                Log.d("OkHttp","getVoiceFee_url:"+jsonStr);


                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            JSONObject jsonObject = new JSONObject(jsonStr);
                            if (jsonObject.getBoolean("code")) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                String voiceFee=dataObject.getString("voice_fee");

                                if(!Soldier.isEmpty(voiceFee)&&!voiceFee.equals("0")) {
                                    new SweetAlertDialog(CaptureStreamActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("提醒")
                                            .setContentText("本次语音转写将扣费" + voiceFee + "元,确定要继续使用吗？")
                                            .setConfirmText("确定")
                                            .setCancelText("取消")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                    voiceCharge(imgView);

                                                }
                                            })
                                            .show();
                                }else{
                                    voiceCharge(imgView);
                                }

                            } else {
                                final String msg = jsonObject.getString("msg");
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CaptureStreamActivity.this, msg, Toast.LENGTH_LONG).show();
                                        playUrlSound(msg);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            Log.d("OkHttp",e.getMessage());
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
     * Starts the token-based recognizer, reusing a token cached in preferences while the current
     * time in seconds is below the stored expiry; otherwise it fetches a token. With now 1000 and
     * a stored expiry of 1600 the cached token is used; at 1600 or later a new one is requested.
     */
    private void getAliToken(final ImageView imgView ) {

        final LoadingDailog dialog=new LoadingDailog.Builder(this).setMessage("加载中...").setCancelable(true).setCancelOutside(false).create();
        dialog.show();

        // Reassigns sp and spEditor to the same "soldier" file that initView opened.
        spEditor = (sp = getSharedPreferences("soldier", MODE_PRIVATE)).edit();
        String aliToken = sp.getString("ali_token","");
        String aliExpireTime = sp.getString("ali_expire_time","");

        Log.d("OkHttp","number_method--");

        if(!Soldier.isEmpty(aliToken)){
           Date date=new Date();
            long now=date.getTime()/1000;
            if(now<Integer.parseInt(aliExpireTime)) {
                dialog.cancel();
                MySpeechAli mySpeech = new MySpeechAli();
                mySpeech.setmSpeechImg(imgView, aliToken);
                mySpeech.init(CaptureStreamActivity.this, CaptureStreamActivity.this, "CaptureStream");
                return;
            }
        }

        String url = "https://api.station.example/AliyunToken.php";

        HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                dialog.cancel();
                final String jsonStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("code")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String sToken=dataObject.getString("Token");
                        String sExpireTime=dataObject.getString("ExpireTime");

                        // The token and its expiry are cached together, so the check above can
                        // reuse the token until it expires.
                        spEditor.putString("ali_token",sToken);
                        spEditor.putString("ali_expire_time",sExpireTime);
                        spEditor.apply();

                        MySpeechAli mySpeech = new MySpeechAli();
                        mySpeech.setmSpeechImg(imgView, sToken);
                        mySpeech.init(CaptureStreamActivity.this, CaptureStreamActivity.this, "CaptureStream");

                    }else{
                        final String msg = jsonObject.getString("msg");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CaptureStreamActivity.this, msg, Toast.LENGTH_LONG).show();
                                playUrlSound(msg);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.d("OkHttp",e.getMessage());
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                dialog.cancel();
            }
        });
    }

    /**
     * Dispatches clicks by view id. Several branches change shared state: the flash toggle, the
     * shared speech toggle, and Handler messages that switch the scan mode.
     */
    @Override
    public void onClick(View v) {

        Log.i("zww", String.valueOf(fastInput.isChecked()));

        Log.i("zww", "id=" + v.getId() );

        if (v.getId() == R.id.capture_flash) {
            Log.i("zww","开关");
            if (mNeedFlashLightOpen) {
                turnFlashlightOn();
            } else {
                turnFlashLightOff();
            }
        } else if (v.getId() == R.id.capture_back) {
                finish();
        } else if (v.getId() == R.id.speech_rec) {

                // Both microphone buttons flip the same mNeedSpeechOpen before starting
                // recognition.
                if(mNeedSpeechOpen) {
                    mNeedSpeechOpen = false;
                    imageViewSpeech.setImageResource(R.drawable.audio_on);
                }else{
                    mNeedSpeechOpen = true;
                    imageViewSpeech.setImageResource(R.drawable.audio);
                }
                startSpeechRec(imageViewSpeech,2);

        } else if (v.getId() == R.id.live_preview) {
            // Hides the keyboard and clears focus from whichever entry field holds it; clearing
            // focus fires that field's focus listener, for example the express lookup for the
            // waybill.
            hintKeyboard();

            int focusinput=0;

            View view=  getWindow().getDecorView();

            if(view.findFocus()!=null){
                focusinput=view.findFocus().getId();
            }

            if(focusinput==R.id.text_recipient_no){
                mRecipientNo.clearFocus();
            }else if(focusinput==R.id.rec_mobile){
                mRecMobile.clearFocus();
            }else if(focusinput==R.id.rec_name){
                mRecName.clearFocus();
            }else if(focusinput==R.id.number){
                mNumber.clearFocus();
            }

        }  else if (v.getId() == R.id.speech_rec_mobile) {

                if(mNeedSpeechOpen) {
                    mNeedSpeechOpen = false;
                    imageViewSpeechMobile.setImageResource(R.drawable.audio_on);
                }else{
                    mNeedSpeechOpen = true;
                    imageViewSpeechMobile.setImageResource(R.drawable.audio);
                }

                startSpeechRec(imageViewSpeechMobile,3);

        } else if (v.getId() == R.id.input) {
            // Submits now, subject to the same inputLock and validation as fast input.
            input();
        } else if (v.getId() == R.id.reset) {
            resetView();
        } else if (v.getId() == R.id.cancel_recipient_no) {
            // Clearing the text also fires the waybill text watcher, which recomputes the code.
            mRecipientNo.setText("");
            tail_no = "";
            cancelRecipientNo.setVisibility(View.INVISIBLE);
            imageViewSpeech.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.cancel_rec_mobile) {
            mRecMobile.setText("");
            cancelRecMobile.setVisibility(View.INVISIBLE);
            imageViewSpeechMobile.setVisibility(View.VISIBLE);
            mNewMobile.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.cancel_rec_name) {
            mRecName.setText("");
            cancelRecName.setVisibility(View.INVISIBLE);
            mTakeType.setVisibility(View.VISIBLE);
        }else if(v.getId() == R.id.mobile_scan){

            // Switches the scanner to mobile mode through the handler.
            if (handler != null) {
                Message.obtain(handler, R.id.scan_mobile).sendToTarget();
            }
        }else if(v.getId() == R.id.flag_tip){

            // Opens the notice picker on the current take type. Its result comes back as request
            // code 5.
            Intent intent =new Intent(this,NoticeActivity.class);
            int takeType=1;
            if(mTakeType.getTag()!=null){
                takeType=Integer.parseInt(mTakeType.getTag().toString().toString());
            }
            intent.putExtra("selectType",takeType);
            startActivityForResult(intent,5);
        }else if(v.getId()==R.id.speed_input){
            // Opens the speed entry screen with the same user token and id, reordering an existing
            // instance to the front.
            Intent intent = new Intent(this, SpeedActivity.class);
            intent.putExtra("userToken", intentUserToken);
            intent.putExtra("userId", intentUserId);
            intent.putExtra("from", "activity");
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startActivityForResult(intent, 101);

        }
    }


    /**
     * Acts only on ACTION_UP and always returns false, so the touched field still handles the
     * event itself. Each child screen returns to onActivityResult with the request code used here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.live_preview) {
                // Tapping the preview resumes waybill scanning.
                Message.obtain(handler, R.id.restart_preview).sendToTarget();
            } else if (v.getId() == R.id.company_code) {
                Intent intent = new Intent(this, CompanySelectActivity.class);
                intent.putExtra("activity", "capture");
                startActivityForResult(intent, 1);
            } else if (v.getId() == R.id.courier) {

                Intent intent = new Intent(this, CourierActivity.class);

                String deliveryId;
                // The courier picker needs a selected company, and a default courier already
                // loaded by getCourier.
                if (mCompanyCode.getTag() != null && !Soldier.isEmpty(mCompanyCode.getText().toString())) {
                    deliveryId = mCompanyCode.getTag().toString().trim();
                } else {
                    Toast.makeText(this, "请先选择快递公司", Toast.LENGTH_LONG).show();
                    return false;
                }

                String courierId;
                if (mCourier.getTag() != null && !Soldier.isEmpty(mCourier.getTag().toString().trim())) {
                    courierId = mCourier.getTag().toString().trim();
                } else {
                    Toast.makeText(this, "无快递员可选", Toast.LENGTH_LONG).show();
                    return false;
                }
                intent.putExtra("deliveryIdInput", deliveryId);
                intent.putExtra("courierIdInput", courierId);
                startActivityForResult(intent, 2);
            } else if (v.getId() == R.id.frame_code) {
                // Refused while the shelf lock is on; the picker receives the cached shelf list as
                // JSON, or "" when it is missing.
                if(lockedFrameFloor){
                    Toast.makeText(this, "该货架已被锁定", Toast.LENGTH_LONG).show();
                    return false;
                }

                Intent intent = new Intent(this, FrameActivity.class);
                String frame = "";
                if (frameArray != null) {
                    frame = frameArray.toString();
                }
                intent.putExtra("frame", frame);
                startActivityForResult(intent, 3);
            } else if (v.getId() == R.id.floor) {
                if(lockedFrameFloor){
                    Toast.makeText(this, "该货架层数已被锁定", Toast.LENGTH_LONG).show();
                    return false;
                }

                // The floor picker opens only for a selected shelf whose total-floor tag is
                // non-empty; shelves without floors show a notice instead.
                if (mFrameCode.getTag() != null && !Soldier.isEmpty(mFrameCode.getText().toString())) {
                    String floor="";
                    if(mFloor.getTag(R.id.tag_floor_total)==null||Soldier.isEmpty(mFloor.getTag(R.id.tag_floor_total).toString().trim())){
                        Toast.makeText(this, "该货架无层数可选", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    Intent intent = new Intent(this, FloorActivity.class);
                    if(mFloor.getTag(R.id.tag_floor_select) != null) {
                         floor = mFloor.getTag(R.id.tag_floor_select).toString().trim();
                    }
                    intent.putExtra("frameCode", mFrameCode.getTag().toString());
                    intent.putExtra("floor", floor);
                    startActivityForResult(intent, 4);
                }else {
                    Toast.makeText(this, "请先选择货架", Toast.LENGTH_LONG).show();
                }
            }
        }
        return false;
    }


    /**
     * Only positive result codes are handled. RESULT_OK is -1 and RESULT_CANCELED is 0, so the
     * child screens must return a positive code for their data to be used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode > 0) {
            switch (requestCode) {
                // Saves the picked company as the shared default used by the fixed-company mode
                // and the guess fallback, and loads its courier.
                case 1:
                    String cpCode = data.getStringExtra("companyCode");
                    String cpName = data.getStringExtra("companyName");
                    mCompanyCode.setText(cpName);
                    mCompanyCode.setTag(cpCode);
                    getCourier(cpCode);

                    spEditor.putString("cp_code", cpCode);
                    spEditor.putString("cp_name", cpName);
                    spEditor.apply();
                    break;
                // An empty courier id clears the courier, so input() sends no courierId.
                case 2:
                    String courierId = data.getStringExtra("courierId");
                    String courierName = data.getStringExtra("courierName");
                    if (!Soldier.isEmpty(courierId)) {
                        mCourier.setText(courierName);
                        mCourier.setTag(courierId);
                    } else {
                        mCourier.setText("");
                        mCourier.setTag("");
                    }

                    break;
                case 3:

                    // Stops the next onRestart from reloading station info, which would otherwise
                    // put back the saved shelf over this pick.
                    needGetUserInfo=false;

                    String shelvesName = data.getStringExtra("shelves_name");
                    String shelvesCode = data.getStringExtra("shelves_code");
                    String frame_start_num = data.getStringExtra("shelves_start_num");
                    String shelvesFloor = data.getStringExtra("shelves_floor");
                    String shelvesFloorName = data.getStringExtra("shelves_floor_name");
                    // The pick is saved with floor "1" selected, matching the floor shown below.
                    try {
                        JSONObject frameObject = new JSONObject();
                        frameObject.put("name", shelvesName);
                        frameObject.put("code", shelvesCode);
                        frameObject.put("frame_start_num", frame_start_num);
                        frameObject.put("floor", shelvesFloor);
                        frameObject.put("select_floor", "1");
                        frameObject.put("select_floor_name", shelvesFloorName);
                        spEditor.putString("frameInfo", frameObject.toString());
                        spEditor.apply();
                    } catch (JSONException e) {
                    }

                    mFrameCode.setText(shelvesCode + "-" + shelvesName);

                    selected_frame_code=shelvesCode;
                    selected_floor_code=shelvesFloor;

                    // The old shelf tag is read before it is replaced, so the code can tell
                    // whether the shelf changed.
                    String frameCode = mFrameCode.getTag().toString().trim();

                    // A floor count of "0" clears the floor; otherwise floor 1 is selected, shown
                    // as "1" or "1-name".
                    if (shelvesFloor.equals("0")) {
                        mFloor.setVisibility(View.VISIBLE);
                        goFloor.setVisibility(View.VISIBLE);
                        mFloor.setText("");
                        mFloor.setTag(R.id.tag_floor_total, "");
                        mFloor.setTag(R.id.tag_floor_select, "");

                        selected_floor_code = "";
                    } else {
                        mFloor.setVisibility(View.VISIBLE);
                        goFloor.setVisibility(View.VISIBLE);
                        String show_floor = "1";
                        if (!shelvesFloorName.equals("")) {
                            show_floor = show_floor + "-" + shelvesFloorName;
                        }

                        mFloor.setText(show_floor);
                        mFloor.setTag(R.id.tag_floor_total, shelvesFloor);
                        mFloor.setTag(R.id.tag_floor_select, "1");

                        selected_floor_code = "1";
                    }

                    // The sequence number is reloaded only when the shelf actually changed,
                    // because the cache key depends on it.
                    if (!frameCode.equals(shelvesCode)) {
                        mFrameCode.setTag(shelvesCode);
                        mFrameCode.setTag(R.id.tag_frame_start_num, frame_start_num);
                        loadNumber();
                    }
                    break;
                // Updates the saved selection, then reloads the number only when the floor differs
                // from the current one.
                case 4:
                    needGetUserInfo=false;
                    String select_floor = data.getStringExtra("select_floor");
                    String select_floor_name = data.getStringExtra("select_floor_name");
                    try {
                        JSONObject frameObject = new JSONObject(sp.getString("frameInfo", ""));
                        frameObject.put("select_floor", select_floor);
                        frameObject.put("select_floor_name", select_floor_name);
                        spEditor.putString("frameInfo", frameObject.toString());
                        spEditor.apply();

                        // The selected-floor tag is expected to exist once a shelf with floors is
                        // shown.
                        if (!mFloor.getTag(R.id.tag_floor_select).toString().trim().equals(select_floor)) {
                            String show_floor = select_floor;
                            if (!select_floor_name.equals("")) {
                                show_floor = show_floor + "-" + select_floor_name;
                            }
                            mFloor.setText(show_floor);
                            mFloor.setTag(R.id.tag_floor_select, select_floor);

                            selected_floor_code=select_floor;
                            loadNumber();
                        }
                    } catch (JSONException e) {

                    }
                    break;
                // Applies the take type and label chosen in the notice picker; the type defaults
                // to 1.
                case 5:

                    String type_desc=data.getStringExtra("notice_name");
                    int selectType=data.getIntExtra("notice_type",1);
                    setTakeType(selectType,type_desc);

                    break;
            }
        }
    }

    /**
     * Public entry for a waybill or shelf code supplied from outside the scanner. Shelf codes
     * contain "XBHJ" and are split on '-': "XBHJ-A" selects shelf "A", and "XBHJ-A-2" also selects
     * floor "2". Unlike handleDecode, it does not start the express lookup; that runs when the
     * field loses focus.
     */
    public void setRecipientNo(String recipientNo) {
        if(recipientNo.contains("XBHJ")){
            if(lockedFrameFloor){
                Toast.makeText(this, "货架与层数已被锁定", Toast.LENGTH_LONG).show();
                return;
            }

            String[] number_ary = recipientNo.split("-");
            if (number_ary.length == 2) {
                setFrameNum(number_ary[1], "");
            } else  if (number_ary.length == 3) {
                setFrameNum(number_ary[1], number_ary[2]);
            }
        }else{
            // Codes under 8 characters are not treated as waybills; scanning restarts and the
            // field is left unchanged.
            if(recipientNo.length()<8){
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            Message.obtain(handler, R.id.restart_preview).sendToTarget();
                        }
                    }
                });

                return;
            }

            mRecipientNo.setText(recipientNo);
            tail_no =recipientNo;
        }

        // Runs for shelf codes too, after setFrameNum has updated the selection.
        createNumber();
    }

    /**
     * Marks the mobile as supplied from outside ("5"). The text watcher searches only while the
     * field has focus.
     */
    public void setRecMobile(String recMobile) {
        mRecMobile.setText(recMobile);
        mobileGetType="5";
        createNumber();
    }

    /**
     * Lets outside code reset the shared microphone toggle.
     */
    public void setmNeedSpeechOpen(boolean nNeedSpeechOpen){
        mNeedSpeechOpen=nNeedSpeechOpen;
    }

    /**
     * The flag, the icon and the camera light change together, so the next click does the
     * opposite.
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

    /**
     * Together with lockClick, gates the startActivityForResult override below.
     */
    protected boolean isClickable(){
        return this.clickable;
    }
    protected void lockClick(){
        this.clickable = false;
    }

    /**
     * The two-argument startActivityForResult calls this three-argument overload, so every launch
     * in this class is gated. Launches made while locked are dropped without notice until onResume
     * unlocks.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        //只有在clickable状态下才可以跳转
        if(isClickable()){
            lockClick();
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Returning to this screen unlocks launches.
        clickable = true;

        inactivityTimer.onResume();

        // The lens engine is rebuilt only when no transactor has been attached yet; the preview
        // restarts on every resume.
        if(!isInitialization){
            createLensEngine();
        }
        startLensEngine();
    }

    /**
     * Reloads the company settings, and the station info unless a shelf or floor was just picked.
     * The skip lasts for one restart.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getConfig();
        if(needGetUserInfo) {
            getUserInfo();
        }else{
            needGetUserInfo=true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Pauses the inactivity timer; the lens preview is left as it is here.
     */
    @Override
    protected void onPause() {

        inactivityTimer.onPause();

        super.onPause();
    }

    /**
     * Releases the timer and the beep resources. With client set to null, a late requestPost
     * finishes instead of sending; closeView then clears the cached company, the shelf selection
     * and the photos.
     */
    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if(Soldier.beepManager!=null){
            Soldier.beepManager.close();
        }
        beepManager.close();
        mobileBeepManager.close();
        client = null;
        closeView();
        finish();
        super.onDestroy();
    }


    /**
     * Returns result code 101 to the caller before finishing.
     */
    @Override
    public void onBackPressed() {
        SDK.requestAllFeature();
        CaptureStreamActivity.this.setResult(101);
        finish();
    }

    /**
     * A null holder is logged, then initCamera throws IllegalStateException for it.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Opens the camera once per surface; isHasSurface stays true until surfaceDestroyed.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Resetting the flag lets the next surfaceCreated open the camera again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isHasSurface = false;
    }

    /**
     * Handles a decoded barcode: beeps, then treats it as a shelf code or a waybill. A waybill of
     * 8 or more characters is written to the field, looked up and folded into the code; shorter
     * codes restart scanning.
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        inactivityTimer.onActivity();
        beepManager.playBeepSoundAndVibrate();
        String code = rawResult.getText();

        // Shelf codes are refused while locked; otherwise "XBHJ-A-2" becomes setFrameNum("A",
        // "2").
        if (code.contains("XBHJ")) {
            if(lockedFrameFloor){
                Toast.makeText(this, "货架与层数已被锁定", Toast.LENGTH_LONG).show();
                return;
            }

            String[] number_ary = code.split("-");
            if (number_ary.length == 2) {
                setFrameNum(number_ary[1], "");
            }else if(number_ary.length==3){
                setFrameNum(number_ary[1], number_ary[2]);
            }
        } else {
            if(code.length()<8){
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            Message.obtain(handler, R.id.restart_preview).sendToTarget();
                        }
                    }
                });
                return;
            }


            mRecipientNo.setText(code);
            tail_no = code;
            // The lookup may fill the company and recipient and switch the scanner to mobile mode.
            getExpressInfo();
            createNumber();
        }


    }

    /**
     * Applies a scanned shelf and optional floor by searching frameArray. A shelf matches when
     * content contains its code, so "A1" also matches a shelf coded "A"; every match is applied in
     * list order and the last one stays. Exceptions, such as a missing list or unparsable saved
     * frameInfo, are swallowed and end the loop. Only createNumber runs here; the sequence number
     * is not reloaded.
     */
    private void setFrameNum(String content, String floor_no) {
        try {
            int count = frameArray.length();
            Log.i("frameArray:", frameArray.toString());
            for (int index = 0; index < count; index++) {
                String name = frameArray.getJSONObject(index).getString("name");
                String code = frameArray.getJSONObject(index).getString("code");
                String frame_start_num = frameArray.getJSONObject(index).getString("frame_start_num");
                String floor = frameArray.getJSONObject(index).getString("floor");
                String floor_name = frameArray.getJSONObject(index).getString("floor_name");
                if (content.contains(code)) {

                    mFrameCode.setText(code + "-" + name);
                    mFrameCode.setTag(code);
                    mFrameCode.setTag(R.id.tag_frame_start_num, frame_start_num);

                    // Without a floor number the floor selection is cleared.
                    if(floor_no.length()==0){
                        mFloor.setText("");
                        mFloor.setTag(R.id.tag_floor_total, "");
                        mFloor.setTag(R.id.tag_floor_select, "");

                        selected_frame_code=code;
                        selected_floor_code="";
                    } else {
                        Log.i("setFrameNum-fl", floor_no + "floor=" + floor);
                        // A floor is accepted only within the shelf's floor count, and only when
                        // that count is above 0. Floor "2" on a 3-floor shelf is shown as "2" or
                        // "2-name"; floor "5" clears the floor.
                        if ((Integer.parseInt(floor_no) <= Integer.parseInt(floor)) && (Integer.parseInt(floor) > 0)) {
                            mFloor.setVisibility(View.VISIBLE);
                            goFloor.setVisibility(View.VISIBLE);

                            String show_floor = floor_no;
                            if (!floor_name.equals("")) {
                                show_floor = show_floor + "-" + floor_name;
                            }
                            mFloor.setText(show_floor);
                            mFloor.setTag(R.id.tag_floor_total, floor);
                            mFloor.setTag(R.id.tag_floor_select, floor_no);

                            selected_frame_code=code;
                            selected_floor_code=floor_no;
                        } else {
                            mFloor.setText("");
                            mFloor.setTag(R.id.tag_floor_total, "");
                            mFloor.setTag(R.id.tag_floor_select, "");

                            selected_frame_code=code;
                            selected_floor_code="";
                        }
                    }
                    // Rebuilds the code before the selection is saved, so a failure while saving
                    // still leaves the code current.
                    createNumber();

                    // Updates the saved frameInfo so that getUserInfo restores this shelf; an
                    // empty saved value makes the JSON constructor throw.
                    JSONObject frameObject = new JSONObject(sp.getString("frameInfo", ""));
                    frameObject.put("code", code);
                    frameObject.put("name", name);
                    frameObject.put("frame_start_num", frame_start_num);
                    frameObject.put("select_floor", selected_floor_code);
                    frameObject.put("select_floor_name", floor_name);
                    spEditor.putString("frameInfo", frameObject.toString());
                    spEditor.apply();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles an OCR result: fills the name and mobile, searches members with type "scan", shows
     * the captured image, and processes a waybill or shelf code found in the same frame in the
     * same way as handleDecode.
     */
    public void handleOcr(String mobile,Bundle bundle) {

       String name= bundle.getString("name", "");
       if(!name.equals("")){
           mRecName.setText(name);
       }
        mobileBeepManager.playBeepSoundAndVibrate();
        // Longer results are cut to 11 characters, so a 13-character read keeps its first 11.
        if (mobile.length() > 11) {
            mobile = mobile.substring(0, 11);
        }
        mRecMobile.setText(mobile);
        mobileGetType="3";
        // mobileGetType "3" is also set by searchMobile when its single match is auto-filled, and
        // the scanned name replaces a blank or placeholder member name.
        searchMobile(mobile, "scan",name);

        Bitmap bitmap =bundle.getParcelable("resultImage");
        if(bitmap!=null){
            mImageResult.setImageBitmap(bitmap);
        }


        // When the bundle has no code, scanning restarts only if the waybill field is still empty;
        // the local tail_no below shadows the static field and does not change it.
        String code = bundle.getString("no", "");

        if(!code.equals("")) {
            if (code.contains("XBHJ")) {
                if(lockedFrameFloor){
                    Toast.makeText(this, "货架与层数已被锁定", Toast.LENGTH_LONG).show();
                    return;
                }

                String[] number_ary = code.split("-");
                if (number_ary.length == 2) {
                    setFrameNum(number_ary[1], "");
                }else if(number_ary.length==3){
                    setFrameNum(number_ary[1], number_ary[2]);
                }
            } else {
                if(code.length()<8){
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (handler != null) {
                                Message.obtain(handler, R.id.restart_preview).sendToTarget();
                            }
                        }
                    });
                    return;
                }
                mRecipientNo.setText(code);
                tail_no = code;
                getExpressInfo();
                createNumber();
            }
        }else{
            String tail_no=mRecipientNo.getText().toString().trim();
            if(tail_no.equals("")){
                if (handler != null) {
                    Message.obtain(handler, R.id.restart_preview).sendToTarget();
                }
            }
        }

    }

    /**
     * Needs a non-null holder and cameraManager already set by createLensEngine. It returns early
     * when the camera is already open; otherwise it asks for camera permission, whose result
     * arrives in onRequestPermissionsResult with request code 1.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A late surface callback can arrive after the camera has opened; opening it again is
        // skipped.
        if (cameraManager.isOpen()) {
            Log.w(TAG,
                    "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        this.surfaceHolder = surfaceHolder;

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // Without permission, initCamera1 is deferred to the permission callback, which uses the
        // holder saved above.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {

            initCamera1();
        }

    }

    /**
     * 1 resumes camera setup, 2 and 3 restart voice input on the matching button. A denial, or a
     * cancelled request with empty results, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==1){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera1();
            }
        } else if(requestCode==2){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startSpeechRec(imageViewSpeech,2);

            }
        }else if(requestCode==3){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                startSpeechRec(imageViewSpeechMobile,3);

            }
        }
    }

    /**
     * Tells the user to enable permissions in settings and closes the screen on confirm.
     */
    private void showWaringDialog() {
        new AlertDialog.Builder(this)
                .setTitle("警告！")
                .setMessage("请前往设置->应用->小兵驿站->权限中打开相关权限，否则功能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 一般情况下如果用户不授权的话，功能是无法运行的，做退出处理
                        finish();
                    }
                }).show();
    }

    /**
     * Opens the camera with the saved holder, then maps the scan frame. Any IOException or
     * RuntimeException, including errors from initCrop, ends in a dialog that closes the screen.
     */
    private void initCamera1() {

        try {
            cameraManager.openDriver(surfaceHolder);

            // Runs after the driver opens, because it reads the preview size from
            // cameraConfiguration.
            initCrop();

        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            // Both failure paths lead to the same dialog; its button and its cancel both finish
            // the activity.
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }


    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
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
     * Queues restart_preview after the given delay, returning the scanner to waybill mode.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * Null until initCrop has run.
     */
    public Rect getCropRect() {
        return mCropRect;
    }

    public RecycledImageView getImageViewCapture() {
        return imageViewCapture;
    }


    /**
     * Maps the on-screen scan frame into camera preview pixels by scaling against the container
     * size. Preview 1280x720, container 720x1280 and a 600x400 frame at (60, 300) give x2 = 106,
     * y2 = 168, w2 = 1066, h2 = 225, so the rectangle is (106, 168, 1172, 393) after integer
     * division.
     */
    private void initCrop() {

        int camera_w =cameraConfiguration.getPreviewWidth();
        int camera_h = cameraConfiguration.getPreviewHeight();

        Log.i("zww", "camera的信息:" + camera_w + "-" + camera_h);

        int locationInWindow[] = new int[2];
        scanCropView.getLocationInWindow(locationInWindow);
        Log.i("zww", "扫描框的位置:" + locationInWindow[0] + "-" + locationInWindow[1]);
        int x = locationInWindow[0];
        // getLocationInWindow includes the status and title bars, so both are subtracted to get a
        // y relative to the content area.
        int y = locationInWindow[1] - getStatusBarHeight() - getTitleHeight();
        Log.i("zww", "状态栏高度:" + getStatusBarHeight());
        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();
        Log.i("zww", "扫描框的宽高:" + cropWidth + "-" + cropHeight);

        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();
        Log.i("zww", "布局容器的宽高:" + containerWidth + "-" + containerHeight);

        // A container width or height of 0 makes these divisions throw ArithmeticException, which
        // initCamera1 catches as a RuntimeException.
        int x2 = x * camera_w / containerWidth;
        int y2 = y * camera_h / containerHeight;
        int w2 = cropWidth * camera_w / containerWidth;
        int h2 = cropHeight * camera_h / containerHeight;

        this.mCropRect = new Rect(x2, y2, w2 + x2, h2 + y2);
        Log.i("zww", mCropRect.toString());
    }

    /**
     * 获取状态栏的高度
     */
    private int getStatusBarHeight() {
        // Reads the internal status_bar_height resource id through reflection and converts it to
        // pixels; any failure returns 0, so the crop then ignores the status bar.
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return statusBarHeight;
    }

    /**
     * 获取内容区域顶部减去状态栏高度后的标题栏高度
     */

    public int getTitleHeight() {
        // The content view's top minus the status-bar height; any exception returns 0, and a title
        // bar of 0 leaves initCrop's y unchanged.
        int contentTop;
        int statusHeight;
        try {
            contentTop = this.getWindow()
                    .findViewById(android.R.id.content).getTop();
            statusHeight = getStatusBarHeight();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return contentTop - statusHeight;
    }
}
