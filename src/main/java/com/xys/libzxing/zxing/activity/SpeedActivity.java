/*
 * Runs a full-screen camera scanning screen that books parcels into stock. A camera preview
 * decodes a waybill and phone number. The fields are filled and checked against several server
 * endpoints, and input() submits the parcel with an optional photo. A decode enters through
 * handleDecode, which fills the waybill field and starts a chain of callbacks: getCompanyInfo
 * guesses the carrier, getPackage_info looks up the recipient, searchMobile and the choice dialogs
 * pick a member, and createNumber rebuilds the pickup code shown on screen. Network replies arrive
 * on background threads and are posted to uiHandler before views are touched, while shelf, floor
 * and sequence-number state lives in the soldier SharedPreferences under per-user keys. Static
 * fields here and in Soldier carry state between instances and helper classes; resetView clears
 * the per-parcel fields after each booking, and the camera opens only once the preview surface
 * exists and camera permission is granted.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
import com.cytarex.print.PrintUtil;
import com.zenvitor.HttpUtil;
import com.zenvitor.Printer;
import com.zenvitor.Soldier;
import com.kyleduo.switchbutton.SwitchButton;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.Multi3InputDialog;
import com.xys.libzxing.zxing.dialog.SelectMobile;
import com.xys.libzxing.zxing.dialog.SingleChoiceDialog;
import com.xys.libzxing.zxing.dialog.SmsAgentSingleChoiceDialog;
import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.SoundManage;
import com.xys.libzxing.zxing.utils.SpeedActivityHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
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

/**
 * Implements the preview surface callbacks, so the camera opens only once a surface exists. It
 * also implements the click and touch listeners; the buttons and picker fields registered in
 * initView and initViewEvent route their events into onClick and onTouch.
 */
public class SpeedActivity extends Activity implements SurfaceHolder.Callback,View.OnClickListener,View.OnTouchListener{
    private static final String TAG = SpeedActivity.class.getSimpleName();

    private ConstraintLayout scanArea;
    private ConstraintLayout scanContainer;
    private TextView scanCropView;
    private SurfaceView scanPreview = null;
    /**
     * Crop rectangle in camera-resolution pixels, computed by initCrop after the camera opens; it
     * stays null until initCamera1 has run, so getCropRect returns null before then.
     */
    private Rect mCropRect = null;
    /**
     * Tracks whether the preview surface currently exists: surfaceCreated sets it and
     * surfaceDestroyed clears it. onResume uses it to choose between opening the camera at once
     * and waiting for the surface callback.
     */
    private boolean isHasSurface = false;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private SurfaceHolder surfaceHolder = null;
    private CameraManager cameraManager;
    private Button btnInput;
    private Button btnReset;
    private Button btnCommonInput;
    private ImageView imageViewBack;
    private ImageView imageViewFlash;
    private SwitchButton fastInput;
    private ImageView mNewMobile;
    private TextView mTakeType;
    /**
     * True means the next tap on the flash icon turns the light on; turnFlashlightOn and
     * turnFlashLightOff flip it.
     */
    private boolean mNeedFlashLightOpen = true;
    private ImageView goCourier;
    private ImageView goFloor;
    private ImageView goFrame;
    private ImageView cancelRecipientNo;
    private ImageView cancelRecMobile;
    private ImageView cancelRecName;
    private ImageView imageTip;
    /**
     * Members returned by the last searchMobile lookup. input refuses to submit while the take
     * type is still 0 and this list is not empty, so the list is cleared in resetView, in
     * getPackage_info and at the start of each search.
     */
    List<Member> memberList = new ArrayList<Member>();
    /**
     * Recipient entries from getPackage_info whose mobile is 11 characters with no '*', kept only
     * when the parcel allows agent SMS. They are offered again when the agent-SMS box is unticked,
     * and are cleared by resetView and by the agent-SMS dialog buttons.
     */
    List<JSONObject> _netMobileExists = new ArrayList<>();
    private ListView lMemberList;

    private  CheckBox cbCod = null;
    private  CheckBox cbSmsAgent = null;
    private  CheckBox cbPrivacy = null;
    /**
     * Its checked state is mirrored into lockedFrameFloor, which makes onTouch refuse to open the
     * shelf and floor pickers; the current shelf and floor values stay as they are.
     */
    private  CheckBox cbLockFrameFloor = null;
    private  RelativeLayout cbLockContainerNo = null;
    private  TextView cbLockContainerNoText = null;
    private  EditText mRecipientNo = null;
    private  EditText mCompanyCode = null;
    private  EditText mCourier = null;
    private  EditText mRecMobile = null;
    private  EditText mRecName = null;
    private  EditText mFrameCode = null;
    private  EditText mFloor = null;
    private  TextView mConNumber = null;
    private  EditText mNumber = null;
    private  ConstraintLayout layoutitle = null;
    /**
     * Shelf list from the frames endpoint. onTouch serialises it to a string for FrameActivity, or
     * sends an empty string while it is still null.
     */
    private JSONArray frameArray;
    /**
     * Base key for stored sequence numbers; initView appends the user id, so user id 12 gives
     * number_12.
     */
    private String numberKey = "number_";
    /**
     * Full SharedPreferences key for the current shelf and floor, built by loadNumber.
     * numberDataKeyFinal is the same key with data appended and stores the day the number belongs
     * to.
     */
    private String numberKeyFinal = "";
    private String numberDataKeyFinal = "";
    /**
     * Two-digit day of month, used in the pickup code and to expire stored numbers. It is static,
     * so it outlives this instance; getDateInfo refills it, and getNumber and numberExist set it
     * from the server time.
     */
    private static String mDay = "";
    /**
     * Weekday as 1 for Monday through 7 for Sunday, set by getDateInfo and passed to the code
     * builder as week.
     */
    private static String mWeek = "";

    private String sTakeType;
    /**
     * Sent as mobileGetType to say how the phone number was obtained. searchMobile and the member
     * dialogs set 1, package lookups set 2 or 22, and scans and selectMobileDo set 4; input turns
     * 22 back into 2 before sending.
     */
    private String mobileGetType = "1";
    /**
     * Nonzero when the station numbers per floor; loadNumber then adds the shelf code and floor to
     * the storage key.
     */
    private int floorCode = 0;
    private int datePrefix = 1;
    /**
     * Checked in onRestart: true refreshes the station info. A shelf or floor pick clears it, so
     * the next restart skips one refresh and sets the flag back to true.
     */
    private boolean needGetUserInfo;
    private boolean lockedFrameFloor;
    private String intentUserId;
    private String intentUserToken;
    private SpeedActivityHandler handler;
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    /**
     * Server-configured pickup-code type, static and stored per user. The value 0 makes initView
     * and resetView fetch a random take code before the number is loaded.
     */
    private static String msgCodeType = "1";
    /**
     * Number length and numbering method from the per-user settings, both defaulting to 0.
     * createNumber parses them into Soldier, and method 4 disables the day-prefix branch in
     * loadNumber.
     */
    private static String selected_number_length = "";
    private static String selected_number_month = "";
    /**
     * Waybill number fed to the pickup-code builder. The waybill field's text watcher,
     * handleDecode and getPackage_info keep it in step with the field.
     */
    private static String tail_no = "";
    /**
     * Waybill of the last submission. It is static so that printTakeCode, which runs on a separate
     * thread after the reply, can send it with the print request.
     */
    private static String waybillNo = "";
    /**
     * When on, each successful submission also prints the pickup code on the Bluetooth printer
     * chosen in initView.
     */
    private String instockPrintTakecode = "off";
    private String pageId = "";
    private String templateId = "";
    private String adsId = "";
    private Switch switchInputPhoto;
    private String printerName = "";
    private String printerAddress = "";
    private OkHttpClient client;
    /**
     * Random take code from getRandom, passed as take_code into createNumber and cleared by
     * resetView.
     */
    private String randomNumber = "";
    /**
     * Set to 1 by a package-lookup entry so that the middle four digits of the filled phone number
     * are shown in red.
     */
    private String markMiddleNumber="";
    /**
     * Day part of the server time from getNumber or numberExist; when set, getDateInfo prefers it
     * over the device calendar.
     */
    private static String webMDay = "";
    private String crediblePhoneNum = ""; //可信手机号

    private String from = "activity";

    /**
     * Created while the activity is constructed on the main thread, so Runnables posted from
     * network callbacks run where views may be touched.
     */
    private Handler uiHandler = new Handler();

    List<String> ocrMobiles = new ArrayList<>(); //存放手机号OCR识别出来的多个结果

    Bitmap resultImage = null;
    private String sframeCode = "";
    private String memberTag = "";
    private boolean memberTagCheck = true;

    private int touch_flag = 0 ;
    /**
     * Set to 0 around programmatic changes to the phone field so that its focus and text listeners
     * do not start a member search; it is 1 otherwise.
     */
    private int mobileInput = 1;
    /**
     * Stops input from running again while a submission or confirmation is pending. The early
     * returns in input and the reply handlers set it back to false.
     */
    private boolean inputLock = false;
    /**
     * Cleared by the startActivityForResult override and set again in onResume, so a second tap
     * before this screen resumes does not open another activity.
     */
    private boolean clickable = true;
    /**
     * When true, the submission asks the server to run its intercept check. It is cleared after
     * the user confirms an ec -101 warning, and set back after a success or an ec -2, -9 or
     * blacklist failure.
     */
    private boolean interceptCheck = true;
    /**
     * When true, input stops for a confirmation before booking take types -1, 2 and 3. Confirming
     * clears it for the retried call, and resetView sets it again.
     */
    private boolean noticeCheck = true;
    /**
     * Cash-on-delivery amount typed in the price dialog; '-' means the user confirmed without an
     * amount, so no memo is sent.
     */
    private String takePrice = "";
    /**
     * Intercept message the user agreed to; input sends it back as interceptDesc on the retry.
     */
    private String interceptDesc = "";
    /**
     * Notice message the user agreed to; when it is non-empty, input also sends is_notice=1.
     */
    private String notice_desc = "";
    private String mOCRmRecName = "";
    private String versionName = "3.3.1";
    SoundManage soundManage;
    /**
     * Row chosen in the agent-SMS dialog. A negative value books the parcel as agent SMS, and
     * DialogInsert resets it to -1 after use.
     */
    private int selectIndex = -1;
    /**
     * Member picked with the merge button; input sends its id as user_member_id when hebing is 1.
     */
    private Member _selectMember = null;
    private BasePopupView basePopupView;
    private SingleChoiceDialog mSingleChoiceDialog;
    private SmsAgentSingleChoiceDialog mSmsSingleChoiceDialog;
    /**
     * "1" when the user chose to merge duplicate entries for the selected phone, "0" otherwise.
     */
    private String hebing = "0";
    /**
     * Set from showContainerNo in the station info; only when it is true is the locked container
     * number sent with input.
     */
    private boolean needContainerNo = false;
    /**
     * Container number from the container dialog, persisted under lock_container_no; its label
     * shows green when the value is non-empty and white otherwise.
     */
    private String lockedContainerNo = "";

    public SpeedActivity() {
    }

    /**
     * Accessors for the decode state. The handler is null until initCamera1 runs and again after
     * onPause, the camera manager is replaced on every onResume, and the crop rectangle stays null
     * until initCrop.
     */
    public Handler getHandler() {
        return this.handler;
    }

    public CameraManager getCameraManager() {
        return this.cameraManager;
    }

    public Rect getCropRect() {
        return this.mCropRect;
    }

    /**
     * Reads the Settings.Secure ANDROID_ID value; input sends it as deviceId.
     */
    public String getAndroidId()
    {
        return Settings.Secure.getString(this.getContentResolver(), "android_id");
    }

    /**
     * Builds the screen in a fixed order. initView must bind the views before initViewEvent
     * attaches listeners to them; getConfig then fills in the remembered company, and getUserInfo
     * loads the shelf data and the sequence number.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.needGetUserInfo = true;
        this.randomNumber = "";
        // Feature 1 is Window.FEATURE_NO_TITLE and flag 1024 is FLAG_FULLSCREEN; the title feature
        // has to be requested before setContentView.
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        this.setContentView(R.layout.activity_speed);
        this.initView();
        this.initViewEvent();
        this.getConfig();
        // Photos are on by default; getUserInfo overwrites this with the station's instockPhoto
        // setting once its reply arrives.
        Soldier.instockPhoto = 1; //入库拍照
        this.getUserInfo();
        this.getDateInfo();
        // If the package lookup fails, the fixed fallback version stays in versionName.
        try {
            this.getPhoneInfo();
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "3.3.1";
            e.printStackTrace();
        }

    }

    /**
     * Binds the views, loads the per-user settings from the soldier preferences and prepares the
     * HTTP client, beeper and sound player. It must run before initViewEvent, because the
     * listeners attach to the fields bound here.
     */
    private void initView() {
        this.sp = getSharedPreferences("soldier", 0); //获取本地存储对象
        this.spEditor = this.sp.edit(); // 获取编辑器
        this.scanPreview = (SurfaceView)this.findViewById(R.id.capture_preview);
        this.scanCropView = (TextView)this.findViewById(R.id.text_line);
        this.scanContainer = (ConstraintLayout)this.findViewById(R.id.layout_container);
        this.btnInput = (Button)this.findViewById(R.id.input);
        this.btnReset = (Button)this.findViewById(R.id.reset);
        this.btnCommonInput = (Button)this.findViewById(R.id.common_input);
        this.layoutitle = (ConstraintLayout)this.findViewById(R.id.layout_title);
        this.imageViewBack = (ImageView)this.findViewById(R.id.image_back);
        this.imageViewFlash = (ImageView)this.findViewById(R.id.image_splash);
        this.fastInput = (SwitchButton) findViewById(R.id.fast_input);
        this.mNewMobile = (ImageView)findViewById(R.id.new_mobile);
        this.mTakeType = (TextView)findViewById(R.id.take_type);
        this.goFrame = (ImageView)findViewById(R.id.frame_code_go);
        this.goFloor = (ImageView)findViewById(R.id.floor_go);
        this.lMemberList = (ListView)findViewById(R.id.member_list);
        this.cancelRecipientNo = (ImageView)findViewById(R.id.cancel_recipient_no);
        this.cancelRecMobile = (ImageView)findViewById(R.id.cancel_rec_mobile);
        this.cancelRecName = (ImageView)findViewById(R.id.cancel_rec_name);
        this.scanArea = (ConstraintLayout)findViewById(R.id.layout_content);
        this.imageTip = (ImageView)findViewById(R.id.image_input);
        this.cbCod = (CheckBox) findViewById(R.id.pj);
        this.cbSmsAgent = (CheckBox) findViewById(R.id.sms_agent);
        this.cbLockFrameFloor = (CheckBox) findViewById(R.id.lock_frame_floor);
        this.cbLockContainerNo = (RelativeLayout) findViewById(R.id.lock_container_no);
        this.cbLockContainerNoText = (TextView) findViewById(R.id.container_no_title);
        this.sp = getSharedPreferences("soldier", 0); //获取本地存储对象
        this.spEditor = this.sp.edit(); // 获取编辑器
        // A non-empty container number locked in an earlier session turns its label green;
        // showEditContainerNoAlertDialog changes it later.
        lockedContainerNo = this.sp.getString("lock_container_no", "");
        if(!Soldier.isEmpty(lockedContainerNo) && lockedContainerNo.length() != 0){
            cbLockContainerNoText.setTextColor(Color.GREEN);
        }
        else{
            cbLockContainerNoText.setTextColor(Color.WHITE);
        }
        cbLockContainerNo.setOnClickListener(this);
        this.mRecipientNo = (EditText) findViewById(R.id.edit_recipient_no);
        this.mCompanyCode = (EditText) findViewById(R.id.edit_company_code);
        this.mCourier = (EditText) findViewById(R.id.edit_courier);
        this.mRecMobile = (EditText) findViewById(R.id.edit_rec_mobile);
        this.mRecName = (EditText) findViewById(R.id.edit_rec_name);
        this.mFrameCode = (EditText) findViewById(R.id.edit_frame_code);
        this.mFloor = (EditText) findViewById(R.id.edit_floor);
        this.mNumber = (EditText) findViewById(R.id.edit_number);

        this.mConNumber = (TextView) findViewById(R.id.com_number);
        // Used only by requestPost. With three-second connect and read timeouts and no retry, a
        // failed carrier guess gives up after about three seconds. onDestroy sets it to null.
        this.client = new OkHttpClient.Builder()
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)  //设置不重试
                .build();




        this.beepManager = new BeepManager(this);
        this.lockedFrameFloor = false;
        this.cbLockFrameFloor.setChecked(false);
        // The token and user id come from the launching intent; the token is also copied into the
        // static Soldier.userToken and appended to each server request in this class.
        this.intentUserToken = this.getIntent().getStringExtra("userToken");
        this.from = this.getIntent().getStringExtra("from");
        Soldier.userToken = this.intentUserToken;
        this.intentUserId = this.getIntent().getStringExtra("userId");
        // Per-user settings are read only when a user id was passed; otherwise numberKey stays
        // number_ and the field defaults remain.
        if (!Soldier.isEmpty(this.intentUserId)) {
            this.numberKey += this.intentUserId;

            // Each setting key is the user id plus a suffix, so with id 12 the template key is
            // 12_template_id and the template id defaults to 1 when nothing is stored.
            String pageIdKey = this.intentUserId + "_page_id";
            String templateIdKey = this.intentUserId + "_template_id";
            String adsIdKey = this.intentUserId + "_ads_id";
            String instockPrintTakecodeKey = this.intentUserId + "_instock_new_print_takecode";
            String numberMethodKey = this.intentUserId + "_instock_number_method";
            String numberLengthFixedKey = this.intentUserId + "_instock_number_length_fixed";
            String msgCodeTypeKey = this.intentUserId + "_instock_msg_code_type";
            this.pageId = sp.getString(pageIdKey, "");
            this.templateId = sp.getString(templateIdKey, "1");
            this.adsId = sp.getString(adsIdKey, "");
            // Prefers the default Bluetooth printer; when no name is stored, it uses the
            // shelf-code printer's name and address instead.
            String deviceName = PrintUtil.getDefaultBluetoothDeviceName(getApplicationContext());
            if (deviceName == null || "".equals(deviceName)) {
                deviceName = PrintUtil.getCodeShelvesBluetoothDeviceName(getApplicationContext());
                this.printerName = deviceName;
                this.printerAddress = PrintUtil.getCodeShelvesBluetoothDeviceAddress(getApplicationContext());
            } else {
                this.printerName = deviceName;
                this.printerAddress = PrintUtil.getDefaultBluethoothDeviceAddress(getApplicationContext());
            }
            // An empty stored type falls back to 1, so only an explicit 0 triggers the random take
            // code.
            this.msgCodeType = sp.getString(msgCodeTypeKey, "");
            Log.d("msgCodeType", this.msgCodeType);
            if (Soldier.isEmpty(this.msgCodeType)) {
                this.msgCodeType = "1";
            }
            this.instockPrintTakecode = sp.getString(instockPrintTakecodeKey, "off");
            // Warns at start-up when take-code printing is on but no printer name was found.
            if (this.instockPrintTakecode.equals("on")) {
                if ( this.printerName.length() == 0) {
                    Toast.makeText(this, "没有找到匹配打印机", 1).show();
                }
            }

            // A missing method or length becomes "0", so createNumber's emptiness check passes and
            // Integer.parseInt receives a number.
            this.selected_number_month = sp.getString(numberMethodKey, "");
            this.selected_number_length = sp.getString(numberLengthFixedKey, "");
            if((this.selected_number_month == null) || (this.selected_number_month.length() == 0)){
                this.selected_number_month = "0";
            }
            if((this.selected_number_length == null) || (this.selected_number_length.length() == 0)){
                this.selected_number_length = "0";
            }
            // Type 0 fetches a random take code first; getRandom calls loadNumber once its reply
            // has been handled.
            if( !Soldier.isEmpty(this.msgCodeType) && Integer.parseInt(this.msgCodeType) == 0){
                this.getRandom();
            }
        }
        this.soundManage = new SoundManage();
    }

    /**
     * Posts form fields with the activity's own OkHttp client and hands the response to callBack
     * on OkHttp's worker thread. Callers post to uiHandler before touching views.
     */
    public void requestPost(String url, Map<String, String> params, final HttpCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            // Each map entry becomes one form field; a null map sends an empty form.
            for (String key : params.keySet()) {
                String keys=key.toString();
                builder.add(keys, params.get(keys));
            }
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(url).post(formBody).build();
        if(this.client != null){
            this.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Chooses the toast by cause: no active network, a refused connection, or a
                    // timeout. Other IO errors show no toast here.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo == null || !networkInfo.isAvailable()) {
                        uiHandler.post(new Runnable() {
                            public void run() {
                                Toast.makeText(SpeedActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
                            }
                        });
                    }else{
                        if (e instanceof ConnectException)
                        {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SpeedActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        if (e instanceof SocketTimeoutException)
                        {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SpeedActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    // The caller's error callback runs in every failure case, after any toast has
                    // been posted.
                    callBack.onError(e);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    callBack.onSuccess(response);
                }
            });
        }else{
            // Once onDestroy has cleared the client, a late request closes the screen instead of
            // being sent.
            this.finish();
        }

    }
    /**
     * Fills the static day and weekday strings. A server-supplied day in webMDay wins over the
     * device calendar; otherwise the calendar day is zero-padded, so day 5 becomes 05.
     */
    private void getDateInfo(){
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        if((SpeedActivity.webMDay != null) && (SpeedActivity.webMDay.length() != 0)){
            mDay = SpeedActivity.webMDay;
        }else{
            mDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            if (mDay.length() == 1) {
                mDay = "0" + mDay;
            }
        }
        // Calendar counts Sunday as 1 and Saturday as 7. The chain shifts this so that Monday is 1
        // and Sunday is 7; for example Wednesday, 4, becomes 3.
        mWeek = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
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
    }

    /**
     * Reads the installed version name and normalises it through Soldier.verifyVersion; it is sent
     * as version with the server calls.
     */
    private void getPhoneInfo() throws PackageManager.NameNotFoundException {
        PackageManager pm = getPackageManager();
        String pkName = this.getPackageName();
        PackageInfo packageInfo = pm.getPackageInfo(pkName, PackageManager.GET_ACTIVITIES);
        versionName = packageInfo.versionName;
        versionName = Soldier.verifyVersion(versionName);
        Log.d("versionName",versionName);
    }

    /**
     * Offers the members in memberList for the searched phone or name; it returns without a dialog
     * when the list is empty.
     */
    public void showSingleAlertDialog() {
        if (memberList.size() == 0) {
            return;
        }
        // Works on a copy, so the button handlers keep the list that was shown even if a later
        // search clears memberList.
        final List<Member> tempList = new ArrayList<>();
        tempList.addAll(memberList);
        mSingleChoiceDialog = new SingleChoiceDialog(this,tempList);
        mSingleChoiceDialog.setTitle("该手机号有多个名称，请选择合并");
        mSingleChoiceDialog.setmTVDesc("(仅合并与所选手机号相同的重复手机号数据)");
        // The cancel-side button merges: it stores the chosen member in _selectMember and sets
        // hebing to 1, which input turns into member_merge and user_member_id.
        mSingleChoiceDialog.setOnCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int select = mSingleChoiceDialog.getSelectItem();
                selectIndex = select;
                hebing = "1";
                if(tempList.size() == 0){
                    return;
                }
                _selectMember = tempList.get(selectIndex);
                // mobileInput is 0 only while the phone text is replaced, so the field's text
                // watcher does not start another search for the same number.
                mobileInput = 0;
                mRecMobile.setText(_selectMember.getMobile());
                mobileGetType = "1";
                mobileInput = 1;
                mRecName.setText(_selectMember.getName());
                setTakeType(_selectMember.getTakeType(), _selectMember.getNoticeType());
                memberTag = _selectMember.getMember_tag();
                // In fast mode this auto-submits only when the phone is exactly 11 characters with
                // no '*', the waybill and company fields are filled, and the new-user marker is
                // hidden. The same test follows each of the other ways a recipient can be chosen.
                if (fastInput.isChecked()) {
                    boolean rule = mRecMobile.getText().toString().trim().length() == 11 ? true : false;
                    boolean isxx = mRecMobile.getText().toString().trim().contains("*")  ? true : false;
                    if(isxx){
                        rule = false;
                    }
                    if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && rule && (mNewMobile.getVisibility() == View.INVISIBLE)) {
                        input();
                    }
                }

            }});
        // The plain select button fills the fields without merging and flags members with id 0 as
        // new users.
        mSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int select = mSingleChoiceDialog.getSelectItem();
                selectIndex = select;
                hebing = "0";
                if(tempList.size() == 0){
                    return;
                }
                Member _member = tempList.get(selectIndex);
                mobileInput = 0;
                mRecMobile.setText(_member.getMobile());
                mobileGetType = "1";
                mobileInput = 1;
                mRecName.setText(_member.getName());
                setTakeType(_member.getTakeType(),_member.getNoticeType());
                memberTag = _member.getMember_tag();
                // Id 0 means the server has no member record. The new-user marker is shown and
                // spoken, which also blocks fast-mode auto-submit.
                if (_member.getId() == 0) {
                    mNewMobile.setVisibility(View.VISIBLE);
                    playUrlSound("新用户，请核对手机号");
                }else{
                    mNewMobile.setVisibility(View.INVISIBLE);
                }
                if (fastInput.isChecked()) {
                    boolean rule = mRecMobile.getText().toString().trim().length() == 11 ? true : false;
                    boolean isxx = mRecMobile.getText().toString().trim().contains("*")  ? true : false;
                    if(isxx){
                        rule = false;
                    }
                    if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && rule && (mNewMobile.getVisibility() == View.INVISIBLE)) {
                        input();
                    }
                }

            }});
        this.mSingleChoiceDialog.show();
    }

    /**
     * Shown when the parcel supports agent SMS. It lists the numbers from _netMobileExists next to
     * the parcel image and lets the user book either by agent SMS or by a specific number; it
     * returns without a dialog when there are no numbers.
     */
    public void showSmsAgentTypeSingleAlertDialog(Bitmap resultImage) {
        if (_netMobileExists.size() == 0) {
            return;
        }
        final List<Member> tempList = new ArrayList<>();
        // Entries that fail to parse are skipped, and spaces and line breaks are stripped from the
        // names.
        for (int i = 0; i< _netMobileExists.size(); i++) {
            String _name = "";
            String _mobile = "";
            String noticeType = "";
            String memberTag = "";
            int memberId = 0;
            int takeType = 0;
            try {
                _name = _netMobileExists.get(i).getString("user_name");
                if (!_name.isEmpty()) {
                    _name = _name.replaceAll(" ","").replaceAll("\n","");
                }
                _mobile = _netMobileExists.get(i).getString("mobile");
                memberId = _netMobileExists.get(i).getInt("id");
                // Take type, notice type and tag are read only for known members, so unknown
                // entries keep 0 and empty strings.
                if (memberId > 0) {
                    takeType = _netMobileExists.get(i).getInt("take_type");
                    noticeType = _netMobileExists.get(i).getString("notice_type");
                    memberTag = _netMobileExists.get(i).getString("member_tag");
                }
                tempList.add(new Member(_name, _mobile, memberId, takeType, "", noticeType, memberTag));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        mSmsSingleChoiceDialog = new SmsAgentSingleChoiceDialog(this,tempList);
        mSmsSingleChoiceDialog.setTitle("当前包裹支持代发短信");
        // Cancel runs a normal member search when the phone field holds at least four characters,
        // and drops the offered numbers either way.
        mSmsSingleChoiceDialog.setOnCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(mRecMobile.getText().toString().trim().length() >= 4)
                {
                    String mobile = mRecMobile.getText().toString();
                    searchMobile(mobile,"mobile");
                }
                _netMobileExists.clear();

            }});
        mSmsSingleChoiceDialog.setmTVDesc("请选择是以代发短信方式入库还是以具体手机号入库");
        mSmsSingleChoiceDialog.setImageBitmap(resultImage);
        // OK passes the chosen row to DialogInsert, where a negative row means agent SMS.
        mSmsSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectIndex = mSmsSingleChoiceDialog.getSelectItem();
                DialogInsert(tempList);
                _netMobileExists.clear();

            }});

        this.mSmsSingleChoiceDialog.show();

    }
    /**
     * Applies the agent-SMS dialog choice: it either switches the form to agent SMS or fills the
     * chosen member, then resets selectIndex and tries fast-mode auto-submit.
     */
    private void DialogInsert(List<Member> tempList){
        int size = tempList.size();
        // With no numbers to offer, agent SMS is switched on only when Soldier.isSmsPriacyOpen
        // allows it.
        if(size == 0){
            if(Soldier.isSmsPriacyOpen(this)){
                Soldier.isSystemDaiSms = 1;
                // When the box was unticked, ticking it runs its check listener, which clears and
                // disables the phone and name fields.
                cbSmsAgent.setChecked(true);
                mTakeType.setText("代发");
                playUrlSound("代发短信");
                Soldier.iScanTip = 1;
                mRecMobile.setText("");
                mRecName.setText("");
            }
            this.selectIndex = -1;
            return;
        }
        // No row selected means agent SMS, with the phone and name cleared.
        if(selectIndex < 0){
            Soldier.isSystemDaiSms = 1;
            cbSmsAgent.setChecked(true);
            mTakeType.setText("代发");
            playUrlSound("代发短信");
            Soldier.iScanTip = 1;
            mRecMobile.setText("");
            mRecName.setText("");
        }else{
            Member _member = tempList.get(selectIndex);
            mobileInput = 0;
            mRecMobile.setText(_member.getMobile());
            mobileGetType = "1";
            mobileInput = 1;
            mRecName.setText(_member.getName());
            setTakeType(_member.getTakeType(),_member.getNoticeType());
            memberTag = _member.getMember_tag();
            if (_member.getId() == 0) {
                mNewMobile.setVisibility(View.VISIBLE);
                playUrlSound("新用户，请核对手机号");
            }else{
                mNewMobile.setVisibility(View.INVISIBLE);
            }
        }
        // Reset so that a later dialog starts with no selection.
        this.selectIndex = -1;
        if (fastInput.isChecked()) {
            boolean rule = mRecMobile.getText().toString().trim().length() == 11 ? true : false;
            boolean isxx = mRecMobile.getText().toString().trim().contains("*")  ? true : false;
            if(isxx){
                rule = false;
            }
            if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && rule && (mNewMobile.getVisibility() == View.INVISIBLE)) {
                input();
            }
        }
    }
    /**
     * Attaches the field, list and checkbox listeners. The fast-input state is restored after its
     * listener is set, so restoring it also writes the value back to preferences.
     */
    private void initViewEvent(){
        this.imageViewBack.setOnClickListener(this);
        this.imageViewFlash.setOnClickListener(this);
        this.btnInput.setOnClickListener(this);
        this.btnReset.setOnClickListener(this);
        this.btnCommonInput.setOnClickListener(this);
        this.mCompanyCode.setOnTouchListener(this);
        this.mCourier.setOnTouchListener(this);
        this.mFrameCode.setOnTouchListener(this);
        this.mFloor.setOnTouchListener(this);
        this.mTakeType.setOnClickListener(this);
        this.cancelRecipientNo.setOnClickListener(this);
        this.cancelRecMobile.setOnClickListener(this);
        this.cancelRecName.setOnClickListener(this);
        this.scanArea.setOnTouchListener(this);
        this.imageTip.setOnClickListener(this);
        // Saves each toggle under fast_input, so the mode survives a restart.
        this.fastInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fastInput.setChecked(isChecked);
                spEditor.putBoolean("fast_input", isChecked);
                spEditor.apply();
            }
        });
        boolean fast_input = this.sp.getBoolean("fast_input", false);
        if(fast_input){
            this.fastInput.setChecked(fast_input);
        }

        // Ticking clears and locks the phone and name fields for agent SMS. Unticking unlocks them
        // and, if a package lookup left candidate numbers, offers them again: a popup for two or
        // more, a direct fill for exactly one.
        this.cbSmsAgent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mRecMobile.setText("");
                    mRecMobile.setTag("");
                    mRecName.setText("");
                    mRecMobile.setEnabled(false);
                    mRecName.setEnabled(false);
                    Soldier.iScanTip = 1;
                    Soldier.isSystemDaiSms = 0;
                } else {
                    mRecMobile.setEnabled(true);
                    mRecName.setEnabled(true);
                    if (_netMobileExists.size() > 0) {
                        String _finalmobile = "";
                        try {
                            // The tag holds the phone from the scan; a missing tag leaves the
                            // match string empty.
                            _finalmobile = mRecMobile.getTag().toString().trim();
                        } catch (Exception e) {
                        }
                        List<JSONObject> tempList = new ArrayList<>();
                        tempList.addAll(_netMobileExists);
                        if (tempList.size() > 1) {
                            try {
                                selectMobiles(_finalmobile, tempList, resultImage);
                                _netMobileExists.clear();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (tempList.size() == 1) {
                            selectMobileDo(_finalmobile, tempList);
                        }
                    }
                }
            }
        });
        // Fills the form from a tapped member row and hides the list; unlike the dialogs, it
        // leaves mobileGetType unchanged.
        this.lMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Member _member = memberList.get(position);
                mobileInput = 0;
                mRecMobile.setText(_member.getMobile());
                mobileInput = 1;
                mRecName.setText(_member.getName());
                lMemberList.setVisibility(View.GONE);
                setTakeType(_member.getTakeType(),_member.getNoticeType());
                memberTag = _member.getMember_tag();
                if (fastInput.isChecked()) {
                    boolean rule = mRecMobile.getText().toString().trim().length() == 11 ? true : false;
                    boolean isxx = mRecMobile.getText().toString().trim().contains("*")  ? true : false;
                    if(isxx){
                        rule = false;
                    }
                    if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && rule && (mNewMobile.getVisibility() == View.INVISIBLE)) {
                        input();
                    }
                }

            }
        });
        //相关事件监听-------------------start
        this.mRecipientNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the waybill field asks the carrier-guess service for the company, and
                // its reply leads into the package lookup.
                if (!hasFocus) {
                    getCompanyInfo();
                    cancelRecipientNo.setVisibility(View.INVISIBLE);
                } else {
                    if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())) {
                        cancelRecipientNo.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        this.mRecipientNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String user_id = s.toString();
                if (Soldier.isEmpty(user_id)) {
                    cancelRecipientNo.setVisibility(View.INVISIBLE);
                } else {
                    if (mRecipientNo.hasFocus()) {
                        cancelRecipientNo.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refreshes tail_no and rebuilds the displayed pickup code.
                tail_no = mRecipientNo.getText().toString().trim();
                createNumber();
            }
        });

        this.mRecMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the phone field with any length other than 11 starts a search.
                // searchMobile queries only for 4 or 11 characters in mobile mode, so only a
                // 4-digit entry reaches the server from here.
                if (!hasFocus) {
                    String _finalmobile = mRecMobile.getText().toString().trim();
                    if((mobileInput == 1) && (mRecMobile.getText().toString().trim().length() != 11)){
                        searchMobile(_finalmobile,"mobile");
                    }
                    cancelRecMobile.setVisibility(View.INVISIBLE);
                } else {
                    if (!Soldier.isEmpty(mRecMobile.getText().toString().trim())) {
                        cancelRecMobile.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.mRecMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String _s =s.toString();
                if(mobileGetType == "22"){
                    mobileGetType = "2";
                    mRecMobile.setText(_s);
                    mRecMobile.setSelection(_s.length());
                }
                if (Soldier.isEmpty(_s)) {
                    cancelRecMobile.setVisibility(View.INVISIBLE);
                    mNewMobile.setVisibility(View.INVISIBLE);
                    lMemberList.setVisibility(View.INVISIBLE);
                } else {
                    if (mRecMobile.hasFocus()) {
                        cancelRecMobile.setVisibility(View.VISIBLE);
                        // Searches as soon as 4 or 11 characters are present while the field has
                        // focus; programmatic changes made with mobileInput 0 are ignored.
                        if((mobileInput == 1) && ( (_s.length() == 4) || (_s.length() == 11) ) ){
                            searchMobile(_s,"mobile");
                        }
                        // The new-user marker applies only to a full 11-digit number, so it is
                        // hidden for any other length.
                        if (_s.length() != 11) {
                            mNewMobile.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.mNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Rebuilds the pickup code when the user leaves the number field after editing it.
                if (!hasFocus) {
                    createNumber();
                } else {
                    if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())) {
                        cancelRecipientNo.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        this.mNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String number = s.toString();
                // Caps the sequence number at six characters: a seventh character replaces the
                // text with its first six, which enters this watcher once more with six.
                if(number.length() >= 7){
                    mNumber.setText(number.substring(0,6));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                createNumber();
            }
        });


        // Locking affects only whether onTouch opens the pickers; the shelf and floor values
        // themselves are unchanged.
        this.cbLockFrameFloor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lockedFrameFloor = true;
                } else {
                    lockedFrameFloor = false;
                }
            }
        });
        this.cbCod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed separates a user tap from setChecked calls such as getPackage_info's,
                // so only a manual tick shows the cash-on-delivery warning; cancelling the warning
                // unticks the box.
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        SweetAlertDialog sd= new SweetAlertDialog(SpeedActivity.this, SweetAlertDialog.WARNING_TYPE);
                        sd.setCancelable(false);
                        sd.setTitleText("提醒")
                                .setContentText("代收货款包裹不进行代收和签收，请确认!")
                                .setConfirmText("确定")
                                .setCancelText("取消")
                                .showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        cbCod.setChecked(false);
                                        sweetAlertDialog.cancel();
                                    }
                                })
                                .show();
                    }
                }
            }
        });
    }

    /**
     * When the station turns carrier guessing off, restores the last chosen company, with its name
     * as text and its code as tag.
     */
    public void getConfig() {
        final String switch_tag = this.sp.getString("delivery_switch", "on");
        if (switch_tag.equals("off")) {
            String cp_code = this.sp.getString("cp_code", "");
            String cp_name = this.sp.getString("cp_name", "请选择快递公司");
            this.mCompanyCode.setText(cp_name);
            this.mCompanyCode.setTag(cp_code);
        }
    }

    /**
     * Loads the station settings and, when the station uses shelves, the shelf list, then loads
     * the sequence number through loadNumber on the UI thread. Parse errors still reach
     * loadNumber, but network failures only show a toast.
     */
    private void getUserInfo() {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getStationInfo?token=" + this.intentUserToken;
        String url_f = "https://api.station.example/index.php/api_v1/api.app.station_v1/frames?token=" + this.intentUserToken;
        HttpUtil.getInstance().requestPost(url, null, new HttpUtil.MyHttpCall() {
            @Override
            public void success(final Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();
                Log.d("OkHttp", jsonStr);
                try {
                    // Runs on the OkHttp thread: plain fields and Soldier.instockPhoto are
                    // assigned here, and only the container-number view change is posted to the UI
                    // thread.
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int switch_tag = jsonObj.getJSONObject("data").getInt("switch");
                    floorCode = jsonObj.getJSONObject("data").getInt("floorCode");
                    datePrefix = jsonObj.getJSONObject("data").getInt("datePrefix");
                    Soldier.instockPhoto = jsonObj.getJSONObject("data").getInt("instockPhoto");
                    final String showCNo = jsonObj.getJSONObject("data").getString("showContainerNo");
                    uiHandler.post(new Runnable() {
                        public void run() {
                            //车签号
                            if( !Soldier.isEmpty(showCNo) && showCNo.equals("1")){
                                needContainerNo = true;
                                cbLockContainerNo.setVisibility(View.VISIBLE);
                            }else{
                                cbLockContainerNo.setVisibility(View.GONE);
                            }
                        }
                    });
                    // The shelf list is fetched only when the reply's code is true and switch is
                    // 1; otherwise the number is loaded without shelf data.
                    if (jsonObj.getBoolean("code") && switch_tag == 1) {
                        HttpUtil.getInstance().requestPost(url_f, null, new HttpUtil.MyHttpCall() {
                            @Override
                            public void success(Call call, Response response) throws IOException {
                                final String jsonStr = response.body().string();
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        Log.d("OkHttp", jsonStr);
                                        try {
                                            JSONObject jsonObj = new JSONObject(jsonStr);
                                            JSONArray data = jsonObj.getJSONArray("data");
                                            // Kept even when code is false, so FrameActivity still
                                            // receives the list.
                                            frameArray = data;
                                            if (jsonObj.getBoolean("code")) {
                                                mFrameCode.setVisibility(View.VISIBLE);
                                                goFrame.setVisibility(View.VISIBLE);
                                                String frameInfo = sp.getString("frameInfo", "");
                                                // A shelf saved in frameInfo is restored with
                                                // code-name as text, the code as tag, and its start
                                                // number under tag_frame_start_num.
                                                if (!Soldier.isEmpty(frameInfo)) {
                                                    JSONObject resultJson = new JSONObject(frameInfo);
                                                    mFrameCode.setText(resultJson.getString("code") + "-" + resultJson.getString("name"));
                                                    mFrameCode.setTag(resultJson.getString("code"));
                                                    mFrameCode.setTag(R.id.tag_frame_start_num, resultJson.getString("frame_start_num"));
                                                    // An empty or 0 floor count means the shelf has no
                                                    // floors, so both floor tags become empty. Otherwise
                                                    // the saved floor is shown: select_floor 2 with name
                                                    // top displays as 2-top, and tag_floor_total holds
                                                    // the count.
                                                    if ((!resultJson.getString("floor").equals("")) && (!resultJson.getString("floor").equals("0"))) {
                                                        mFloor.setVisibility(View.VISIBLE);
                                                        goFloor.setVisibility(View.VISIBLE);

                                                        String select_floor = "1";
                                                        String select_floor_name = "";
                                                        if (resultJson.has("select_floor")) {
                                                            select_floor = resultJson.getString("select_floor");
                                                        }
                                                        if (resultJson.has("select_floor_name")) {
                                                            select_floor_name = resultJson.getString("select_floor_name");
                                                        }
                                                        String floor_str = select_floor;
                                                        if (!select_floor_name.equals("")) {
                                                            floor_str += "-" + select_floor_name;
                                                        }
                                                        mFloor.setText(floor_str);
                                                        String floor_tag = resultJson.getString("floor");
                                                        mFloor.setTag(R.id.tag_floor_total, floor_tag);
                                                        mFloor.setTag(R.id.tag_floor_select, select_floor);
                                                    } else {
                                                        mFloor.setVisibility(View.VISIBLE);
                                                        goFloor.setVisibility(View.VISIBLE);
                                                        mFloor.setText("");
                                                        mFloor.setTag(R.id.tag_floor_total, "");
                                                        mFloor.setTag(R.id.tag_floor_select, "");
                                                    }
                                                } else {
                                                    // With nothing saved, the first shelf in the list is
                                                    // chosen, floor 1 is preselected when the shelf has
                                                    // floors, and the choice is saved to frameInfo for
                                                    // the next start. An empty list throws here and
                                                    // reaches the catch, which still loads the number.
                                                    JSONObject finalJson = new JSONObject();
                                                    finalJson.put("code", data.getJSONObject(0).getString("code"));
                                                    finalJson.put("name", data.getJSONObject(0).getString("name"));
                                                    finalJson.put("frame_start_num", data.getJSONObject(0).getString("frame_start_num"));
                                                    String floor = "";
                                                    if (data.getJSONObject(0).getInt("floor") > 0) {
                                                        floor = String.valueOf(data.getJSONObject(0).getInt("floor"));
                                                    }
                                                    finalJson.put("floor", floor);
                                                    mFrameCode.setText(data.getJSONObject(0).getString("code") + "-" + data.getJSONObject(0).getString("name"));
                                                    mFrameCode.setTag(data.getJSONObject(0).getString("code"));
                                                    mFrameCode.setTag(R.id.tag_frame_start_num, data.getJSONObject(0).getString("frame_start_num"));
                                                    if (data.getJSONObject(0).getInt("floor") == 0) {
                                                        mFloor.setVisibility(View.VISIBLE);
                                                        goFloor.setVisibility(View.VISIBLE);
                                                        mFloor.setText("");
                                                        mFloor.setTag(R.id.tag_floor_total, "");
                                                        mFloor.setTag(R.id.tag_floor_select, "");
                                                    } else {
                                                        mFloor.setVisibility(View.VISIBLE);
                                                        goFloor.setVisibility(View.VISIBLE);
                                                        String floor_name = data.getJSONObject(0).getString("floor_name");
                                                        String floor_str = "1";
                                                        if (!floor_name.equals("")) {
                                                            floor_str = "1-" + floor_name;
                                                        }
                                                        mFloor.setText(floor_str);
                                                        mFloor.setTag(R.id.tag_floor_total, floor);
                                                        mFloor.setTag(R.id.tag_floor_select, "1");

                                                        finalJson.put("select_floor", "1");
                                                        finalJson.put("select_floor_name", floor_name);
                                                    }
                                                    spEditor.putString("frameInfo", finalJson.toString());
                                                    spEditor.apply();
                                                }
                                                // The number is loaded after the shelf tags are set,
                                                // because loadNumber builds its storage key from
                                                // them.
                                                loadNumber();
                                            } else {
                                                loadNumber();
                                            }
                                        } catch (Exception e) {
                                            // Any parse or field error still loads the number with
                                            // whatever shelf tags are already set.
                                            loadNumber();
                                            Log.d("OkHttp", e.getMessage());
                                        }
                                    }
                                });
                            }

                            @Override
                            public void failed(Call call, IOException e) {
                                uiHandler.post(new Runnable() {
                                    public void run() {
                                        Toast.makeText(SpeedActivity.this, "获取编号失败，请稍后再试", 1).show();
                                    }
                                });
                            }
                        });
                    } else {
                        // When the station has no shelves or its reply code is false, the number
                        // is loaded straight away.
                        uiHandler.post(new Runnable() {
                            public void run() {
                                loadNumber();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A malformed station reply still leads to loadNumber.
                    uiHandler.post(new Runnable() {
                        public void run() {
                            loadNumber();
                        }
                    });
                }
            }
            // If the station call fails, the user only sees a warning; no number is loaded.
            @Override
            public void failed(Call call, IOException e) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(SpeedActivity.this, "获取编号失败，请稍后再试", 1).show();
                    }
                });
            }
        });
    }

    /**
     * Lets the user pick one of several package-lookup numbers in a bottom popup. The list strings
     * are built as mobile - name, and the JSON entries and scan image are passed to SelectMobile
     * as well.
     */
    public void selectMobiles(String _finalmobile,final List<JSONObject> tempList,final Bitmap resultImage) throws JSONException {
        playUrlSound("请选择手机号");
        List<String> list = new ArrayList<String>();
        for(int i=0;i<tempList.size();i++){
            list.add(tempList.get(i).getString("mobile") + " - "  + tempList.get(i).getString("user_name"));
        }
        SelectMobile bottomPopup = new SelectMobile(this,list,resultImage,tempList);
        // Only one popup is kept open; a previous one that is still showing is dismissed first.
        if (basePopupView != null && basePopupView.isShow()) {
            basePopupView.dismiss();
        }
        basePopupView = new XPopup.Builder(this)
                        .dismissOnTouchOutside(false)
                        .asCustom(bottomPopup).show();
    }

    /**
     * Clears the recipient fields, the phone tag and the stored phone value, then focuses the
     * phone field so a number can be typed by hand.
     */
    public void inputManual(){
        this.mRecMobile.setText("");
        this.mRecMobile.setTag("");
        this.mRecName.setText("");
        this.crediblePhoneNum = "";
        this.mRecMobile.requestFocus();
    }

    /**
     * Fills the recipient from package-lookup entries: a single entry is used as is, and several
     * are matched against the scanned number. The take type, new-user marker and pickup code are
     * then refreshed, followed by fast-mode auto-submit.
     */
    public void selectMobileDo(String _finalmobile,final List<JSONObject> tempList){
        // Focusing and then clearing focus with mobileInput 0 makes the phone field lose focus
        // without its focus listener searching; the keyboard is hidden as well.
        this.mRecMobile.requestFocus();
        this.mobileInput = 0;
        this.mRecMobile.clearFocus();
        this.hintKeyboard();
        this.mobileGetType = "4";
        this.mobileInput = 1;
        // These defaults apply when nothing matches: member id 0, which shows the new-user marker,
        // and the default notice type.
        String mobile = "", user_name = "", noticeType = "默认通知";
        int memberId = 0, takeType = 0;
        if (tempList != null) {
            try {
                int tempSize = tempList.size();
                // A single entry is used whatever its number, filling both phone and name.
                if (tempSize == 1) {
                    mobile = tempList.get(0).getString("mobile");
                    memberId = tempList.get(0).getInt("id");
                    if (memberId > 0) {
                        takeType = tempList.get(0).getInt("take_type");
                        noticeType = tempList.get(0).getString("notice_type");
                        memberTag = tempList.get(0).getString("member_tag");
                    }
                    user_name = tempList.get(0).getString("user_name");
                    this.mRecMobile.setText(mobile);
                    this.mRecName.setText(user_name);
                    // markMiddleNumber is optional in an entry; a missing key keeps the previous
                    // value.
                    try {
                        markMiddleNumber = tempList.get(0).getString("markMiddleNumber");
                    } catch (Exception e) {

                    }
                    try {
                        // Colours characters 3 to 6 red, so in 13812345678 the digits 1234 are
                        // highlighted, and records the source as 22.
                        if ((this.markMiddleNumber != null) && (this.markMiddleNumber.equals("1"))) {
                            SpannableString editable = new SpannableString(mobile);
                            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                            editable.setSpan(fcs, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mRecMobile.setText(editable);
                            this.mobileGetType = "22";

                        } else {
                            this.mRecMobile.setText(mobile);
                            this.mobileGetType = "2";
                        }
                    } catch (Exception e) {

                    }
                } else {
                    // With several entries, only one whose mobile equals the scanned number is
                    // used.
                    for (int i = 0; i < tempSize; i++) {
                        mobile = tempList.get(i).getString("mobile");
                        // Only the first 11 characters of the scanned value are compared. A value
                        // shorter than 11 makes substring throw, and the outer catch leaves the
                        // defaults in place.
                        _finalmobile = _finalmobile.substring(0, 11);
                        if (mobile.equals(_finalmobile)) {
                            memberId = tempList.get(i).getInt("id");
                            if (memberId > 0) {
                                takeType = tempList.get(i).getInt("take_type");
                                noticeType = tempList.get(i).getString("notice_type");
                                memberTag = tempList.get(i).getString("member_tag");
                            }
                            user_name = tempList.get(i).getString("user_name");
                            this.mRecMobile.setText(mobile);
                            this.mRecName.setText(user_name);
                            try {
                                markMiddleNumber = tempList.get(i).getString("markMiddleNumber");
                            } catch (Exception e) {

                            }

                            try {
                                if ((this.markMiddleNumber != null) && (this.markMiddleNumber.equals("1"))) {
                                    SpannableString editable = new SpannableString(mobile);
                                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                                    editable.setSpan(fcs, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mRecMobile.setText(editable);
                                    this.mobileGetType = "22";

                                } else {
                                    this.mRecMobile.setText(mobile);
                                    this.mobileGetType = "2";
                                }
                            } catch (Exception e) {

                            }
                            // Stops at the first matching entry.
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Runs even when nothing matched, so the take type falls back to 0 with the default notice
        // text.
        this.setTakeType(takeType,noticeType);
        // Member id 0, which includes the no-match case, shows and speaks the new-user marker;
        // this also blocks auto-submit.
        if (memberId == 0) {
            this.mNewMobile.setVisibility(View.VISIBLE);
            playUrlSound("新用户，请核对手机号");
        }else{
            this.mNewMobile.setVisibility(View.INVISIBLE);
        }
        createNumber();
        if (fastInput.isChecked()) {
            boolean rule = mRecMobile.getText().toString().trim().length() == 11 ? true : false;
            boolean isxx = mRecMobile.getText().toString().trim().contains("*")  ? true : false;
            if(isxx){
                rule = false;
            }
            if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && rule && (mNewMobile.getVisibility() == View.INVISIBLE)) {
                input();
            }
        }
    }

    private void updateMobileUiInfo(List<JSONObject> tempList) {
        String mobile = "", user_name = "", noticeType = "默认通知";
        int memberId = 0, takeType = 0;
        try {
            int indexmobile = -1;
            for (int i = 0; i < tempList.size(); i++) {
                mobile = tempList.get(i).getString("mobile");
                if(mobile.contains("***")){
                    continue;
                }
                indexmobile = i;
                break;
            }
            if(indexmobile >= 0){
                mobile = tempList.get(0).getString("mobile");
                memberId = tempList.get(0).getInt("id");
                if (memberId > 0) {
                    takeType = tempList.get(0).getInt("take_type");
                    noticeType = tempList.get(0).getString("notice_type");
                    memberTag = tempList.get(0).getString("member_tag");
                }
                user_name = tempList.get(0).getString("user_name");
                this.mRecMobile.setText(mobile);
                try {
                    markMiddleNumber = tempList.get(0).getString("markMiddleNumber");
                } catch (Exception e) {

                }
                if ((this.markMiddleNumber != null) && (this.markMiddleNumber.equals("1"))) {
                    SpannableString editable = new SpannableString(mobile);
                    ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FF0000"));
                    editable.setSpan(fcs, 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mRecMobile.setText(editable);
                    this.mobileGetType = "22";
                    if(this.mOCRmRecName.length() == 0){
                        this.mRecName.setText(user_name);
                    }
                } else {
                    this.mRecMobile.setText(mobile);
                    this.mobileGetType = "2";
                    if( (!user_name.equals("先生女士")) && (!user_name.equals("先生/女士")) ){
                        this.mRecName.setText(user_name);
                    }
                }
                this.setTakeType(takeType,noticeType);
            }
        } catch (Exception e) {
        }
    }
    /**
     * Takes a bundle with no and phone from a decode. Short codes and repeat scans restart the
     * preview, while a new waybill fills the form and starts the carrier and package lookups.
     */
    public void handleDecode(Bundle bundle) {
        String phone = bundle.getString("phone");
        String no = bundle.getString("no");
        // Codes of six characters or fewer are treated as short codes and never entered.
        if (no.length() <= 6) {
            // The counter allows five short reads in a row, each followed by an immediate restart.
            // The sixth shows a warning and restarts after one second, with the counter back at 0.
            if(Soldier.shortNoRepeat >= 5){
                Toast.makeText(this, "面单存在短码，请遮挡后再扫描", Toast.LENGTH_SHORT).show();
                playUrlSound("面单存在短码，请遮挡后再扫描");
                // The Timer runs its task on its own thread, so the restart is sent as a handler
                // message and the timer cancels itself after its one run.
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (handler != null) {
                          Soldier.shortNoRepeat = 0;
                          Message message = Message.obtain(handler, R.id.restart_preview);
                          message.sendToTarget();
                        }
                        timer.cancel();
                    }
                };
                timer.schedule(task, 1000);
            }else{
                ++Soldier.shortNoRepeat;
                Message message = Message.obtain(handler, R.id.restart_preview);
                message.sendToTarget();
            }
        } else {
            // Any full-length code resets the short-code counter.
            Soldier.shortNoRepeat = 0;
            String old_no = mRecipientNo.getText().toString();
            String old_phone = mRecMobile.getText().toString();
            // The same waybill and phone already in the fields count as a repeat scan, and the
            // preview restarts after half a second.
            if (old_no.equals(no) && old_phone.equals(phone)) {
                Toast.makeText(this, "重复扫描", Toast.LENGTH_SHORT).show();
                Timer timer = new Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (handler != null) {
                            Message message = Message.obtain(handler, R.id.restart_preview);
                            message.sendToTarget();
                        }
                        timer.cancel();
                    }
                };
                timer.schedule(task, 500);
            } else {
                beepManager.playBeepSoundAndVibrate();
                mRecipientNo.setText(no);
                // tail_no is set directly here, as well as by the field's text watcher.
                tail_no = no;
                // The tag keeps the raw scanned phone, which getPackage_info later sends and
                // matches against.
                mRecMobile.setText(phone);
                mRecMobile.setTag(phone);

                cbSmsAgent.setChecked(false); //扫码的话默认不再是代发手机号，有需要请自已勾选
                // 4 marks a scanned phone. getCompanyInfo then guesses the carrier, and its reply
                // leads to getPackage_info.
                mobileGetType = "4";
                getCompanyInfo();
                createNumber();

            }
        }
    }

    private void localHasDelivery() {
        String cp_code = this.sp.getString("cp_code", "");
        String cp_name = this.sp.getString("cp_name", "请选择快递公司");
        this.mCompanyCode.setText(cp_name);
        this.mCompanyCode.setTag(cp_code);
        if (!Soldier.isEmpty(cp_code)) {
            this.getCourier(cp_code);
        }
    }

    /**
     * Shows the notice text and colour for a take type and stores the int in the tag: 1 is white,
     * -1, 2 and 3 are blue, 4 is red, and any other value keeps the current colour. An empty name
     * shows the default notice text.
     */
    private void setTakeType(int type_tag, String type_name) {
        if(Soldier.isEmpty(type_name)){
            type_name = "默认通知";
        }
        if (type_tag == 1) {
            this.mTakeType.setTextColor(Color.WHITE);
        }else if(type_tag == -1 || type_tag == 2 ||  type_tag == 3){
            this.mTakeType.setTextColor(Color.BLUE);
        } else if (type_tag == 4) {
            this.mTakeType.setTextColor(Color.RED);
        }
        this.mTakeType.setText(type_name);
        this.mTakeType.setTag(type_tag);

    }
    /**
     * Looks up members by phone, name or scan value, then fills the form or opens the choice
     * dialog from the reply. A phone search queries only for 4 or 11 characters; any other input
     * hides the member list.
     */
    public void searchMobile(final String info, final String type) {
        memberList.clear();
        // Because && binds tighter than ||, the length check applies only to mobile; rec_name and
        // scan always query.
        if ((info.length() == 4 || info.length() == 11) && type.equals("mobile") || type.equals("rec_name") || type.equals("scan") ) {
            String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getMemberByNameOrMobile?info={info}&token=".replace("{info}", info) + this.intentUserToken;
            // Name searches add type=1 and scan searches add type=2.
            if (type.equals("rec_name")) {
                url = url + "&type=1";
            }else if(type.equals("scan")){
                url = url + "&type=2";
            }
            // A full phone number takes focus off the field with mobileInput 0, so the focus
            // listener does not search again.
            if((info.length() == 11) && (type.equals("mobile"))){
                mobileInput = 0;
                mRecMobile.clearFocus();
                mobileInput = 1;
            }
            // The token is replaced by *** before the URL is logged.
            Log.d("OkHttp", url.replace("token=" + this.intentUserToken, "token=***"));
            HttpUtil.getInstance().requestPost(url, null, new HttpUtil.MyHttpCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    final String jsonStr = response.body().string();
                    Log.d("OkHttp-searchMobile", jsonStr);
                    uiHandler.post(new Runnable() {
                        public void run() {
                            try {
                                JSONObject jsonObj = new JSONObject(jsonStr);
                                JSONArray data = jsonObj.getJSONArray("data");
                                int size = data.length();
                                if (jsonObj.getBoolean("code")) {
                                    // No match resets the take type. A full 11-digit phone is
                                    // flagged and announced as a new user, and the name is
                                    // cleared.
                                    if (size == 0) {
                                        memberList.clear();
                                        lMemberList.setVisibility(View.GONE);
                                        setTakeType(0,"");
                                        if (type.equals("mobile")) {
                                            if (info.length() == 11) {
                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound("新用户，请核对手机号");
                                                mRecName.setText("");
                                            } else {
                                                mNewMobile.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    } else if (size == 1) {
                                        mNewMobile.setVisibility(View.INVISIBLE);
                                        // A short single hit goes through the confirmation dialog,
                                        // while a full number or a 4-digit tail not starting with
                                        // 1 is filled directly. For example, 5678 fills directly,
                                        // but 1380 or a name opens the dialog.
                                        if((info.length() != 11) && ( (info.length() != 4) || (info.charAt(0) == '1')) ){
                                            mNewMobile.setVisibility(View.INVISIBLE);
                                            String user_name = data.getJSONObject(0).getString("user_name");
                                            String mobile = data.getJSONObject(0).getString("mobile");
                                            String notice_type = data.getJSONObject(0).getString("notice_type");
                                            int member_id = data.getJSONObject(0).getInt("id");
                                            int take_type = data.getJSONObject(0).getInt("take_type");
                                            String count = data.getJSONObject(0).getString("count");
                                            String member_tag = data.getJSONObject(0).getString("member_tag");
                                            Member member = new Member(user_name, mobile, member_id, take_type, count, notice_type, member_tag);
                                            memberList.clear();
                                            memberList.add(member);
                                            showSingleAlertDialog();
                                            hintKeyboard();
                                        }else{
                                            // Direct fill with mobileGetType 1, followed by
                                            // fast-mode auto-submit, which here also requires the
                                            // searched text to be 11 characters.
                                            mobileInput = 0;
                                            mRecMobile.clearFocus();
                                            hintKeyboard();
                                            mRecMobile.setText(data.getJSONObject(0).getString("mobile"));
                                            mobileGetType = "1";
                                            mobileInput = 1;
                                            mRecName.setText(data.getJSONObject(0).getString("user_name"));
                                            lMemberList.setVisibility(View.GONE);
                                            int memberId = data.getJSONObject(0).getInt("id");
                                            int takeType = data.getJSONObject(0).getInt("take_type");
                                            String noticeType = data.getJSONObject(0).getString("notice_type");
                                            setTakeType(takeType,noticeType);
                                            memberTag = data.getJSONObject(0).getString("member_tag");
                                            if (memberId == 0) {
                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound("新用户，请核对手机号");
                                            }else{
                                                mNewMobile.setVisibility(View.INVISIBLE);
                                            }
                                            if(type.equals("rec_mobile")){
                                                if(info.length() == 11){
                                                    mNewMobile.setVisibility(View.VISIBLE);
                                                    playUrlSound("新用户，请核对手机号");
                                                }
                                            }
                                            if (fastInput.isChecked()) {
                                                boolean rule = (mRecMobile.getText().toString().trim().length() == 11) && (!mRecMobile.getText().toString().trim().contains("*"))  && (info.length() == 11) ? true : false;
                                                if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && rule && (mNewMobile.getVisibility() == View.INVISIBLE)) {
                                                    input();
                                                }
                                            }
                                        }
                                    } else if (size > 1) {
                                        // Several matches never mark a new user.
                                        mNewMobile.setVisibility(View.INVISIBLE);
                                        memberList.clear();
                                        // The first pass collects each blacklisted mobile, so that
                                        // the second pass can mark every entry sharing that
                                        // mobile.
                                        List<String> _blacks=new ArrayList<String>();
                                        for (int i = 0; i < size; i++) {
                                            int take_type = data.getJSONObject(i).getInt("take_type");
                                            String mobile = data.getJSONObject(i).getString("mobile");
                                            if (take_type == 4) { //黑名单
                                                _blacks.add(mobile);
                                            }
                                        }
                                        for (int i = 0; i < size; i++) {
                                            String user_name = data.getJSONObject(i).getString("user_name");
                                            String mobile = data.getJSONObject(i).getString("mobile");
                                            String notice_type = data.getJSONObject(i).getString("notice_type");
                                            int member_id = data.getJSONObject(i).getInt("id");
                                            int take_type = data.getJSONObject(i).getInt("take_type");
                                            String count = data.getJSONObject(i).getString("count");
                                            String member_tag = data.getJSONObject(i).getString("member_tag");
                                            // a mobile that is blacklisted in any entry counts as blacklisted in all
                                            for(int j=0;j<_blacks.size();j++){
                                                if(_blacks.get(j).equals(mobile)){
                                                    take_type = 4;
                                                    notice_type = "黑名单";
                                                    break;
                                                }
                                            }
                                            if (take_type == 4) { //黑名单
                                                notice_type = "黑名单";
                                            }
                                            Member member = new Member(user_name, mobile, member_id, take_type, count, notice_type, member_tag);
                                            memberList.add(member);
                                        }
                                        showSingleAlertDialog();
                                        hintKeyboard();
                                    }
                                    // The pickup code depends on the phone, so it is rebuilt after
                                    // each reply whose code is true.
                                    createNumber();
                                }

                            } catch (Exception e) {
                                Log.d("OkHttp", e.getMessage());
                            }
                        }
                    });
                }
                @Override
                public void failed(Call call, IOException e) {
                    // A failed search leaves the form as it is.
                    uiHandler.post(new Runnable() {
                        public void run() {

                        }
                    });
                }
            });

        } else {
            // Input that does not qualify for a search clears and hides the member list.
            lMemberList.setAdapter(null);
            lMemberList.setVisibility(View.GONE);
        }
    }
    /**
     * Loads the default courier for a carrier code and shows it, with the courier id as tag; an
     * empty code clears the courier.
     */
    public void getCourier(String courierId) {
        if (courierId == "") {
            this.mCourier.setText("");
            this.mCourier.setTag("");
        } else {
            String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getDefaultCourier?token=" + this.intentUserToken;
            Map<String, String> params = new HashMap();
            params.put("deliveryId", courierId);
            HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    final String jsonStr = response.body().string();
                    uiHandler.post(new Runnable() {
                        public void run() {
                            Log.d("OkHttp", jsonStr);
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                if (jsonObject.getBoolean("code")) {
                                    // data can be a string or an object. An empty string clears
                                    // the courier, an object sets it, and a non-empty string
                                    // leaves the field unchanged.
                                    String dataClass = Soldier.getType(jsonObject.get("data"));
                                    if (dataClass.equals("String")) {
                                        if (Soldier.isEmpty(jsonObject.getString("data"))) {
                                            mCourier.setText("");
                                            mCourier.setTag("");
                                        }
                                    } else if (dataClass.equals("JSONObject")) {
                                        JSONObject courierJson = jsonObject.getJSONObject("data");
                                        mCourier.setText(courierJson.getString("name"));
                                        mCourier.setTag(courierJson.getString("id"));
                                    }
                                } else {
                                    // A false code shows the server's message.
                                    Toast.makeText(SpeedActivity.this, jsonObject.getString("msg"), 1).show();
                                }
                            } catch (Exception e) {
                                Log.d("OkHttp", e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void failed(Call call, IOException e) {
                    uiHandler.post(new Runnable() {
                        public void run() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the candidate carriers from the guess service so the user can pick one; the dialog
     * cannot be cancelled, so a carrier has to be chosen.
     */
    private void showListDialog(final JSONArray array) {
        int arr_size = array.length();
        String[] nameArr = new String[arr_size];
        try {
            // A parse error stops the loop and leaves the remaining names null.
            for (int i = 0; i < arr_size; i++) {
                nameArr[i] = array.getJSONObject(i).getString("name");
            }
        } catch (JSONException e) {
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("选择快递公司");
        builder.setItems(nameArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The pick sets the company text and code tag, loads its courier and runs the
                    // package lookup; unlike the company picker, it is not saved as the remembered
                    // company.
                    String result_code = array.getJSONObject(which).getString("taobao_code");
                    String result_name = array.getJSONObject(which).getString("name");
                    mCompanyCode.setText(result_name);
                    mCompanyCode.setTag(result_code);
                    getCourier(result_code);
                    getPackage_info();
                } catch (JSONException e) {
                }
            }
        });
        builder.show();
    }

    /**
     * Asks the guess service which carrier the waybill in the waybill field belongs to, then sets
     * the company and runs getPackage_info.
     */
    public void getCompanyInfo() {
        String url = "http://api.courier-guess.example/index.php?m=Soldier&c=clink&a=guessCp&detail=1&mailNo=" + this.mRecipientNo.getText().toString().trim() + "&multi=1";
        // Uses requestPost and its short-timeout client rather than HttpUtil.
        this.requestPost(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String jsonStr = response.body().string();
                uiHandler.post(new Runnable() {
                    public void run() {
                        Log.d("OkHttp", jsonStr);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            if (jsonObject.getBoolean("status")) {
                                int code = jsonObject.getInt("code");
                                // A positive code means several possible carriers, and the user
                                // picks from a list; otherwise data holds a single carrier.
                                if (code > 0) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    showListDialog(jsonArray);
                                } else {
                                    String result_code = jsonObject.getJSONObject("data").getString("taobao_code");
                                    String result_name = jsonObject.getJSONObject("data").getString("name");
                                    // A carrier with a code is set, announced through its
                                    // voice_name, and its courier is loaded.
                                    if (!Soldier.isEmpty(result_code)) {
                                        mCompanyCode.setText(result_name);
                                        mCompanyCode.setTag(result_code);
                                        playUrlSound(jsonObject.getJSONObject("data").getString("voice_name"));
                                        getCourier(result_code);
                                    } else {
                                        // Without a guess, the remembered cp_code and cp_name are
                                        // used. If either is missing, the field shows the
                                        // placeholder with an empty code, which makes
                                        // getPackage_info return early.
                                        String cp_code = sp.getString("cp_code", "");
                                        String cp_name = sp.getString("cp_name", "");
                                        if (Soldier.isEmpty(cp_code) || Soldier.isEmpty(cp_name)) {
                                            cp_code = "";
                                            cp_name = "请选择快递公司";
                                        }
                                        mCompanyCode.setText(cp_name);
                                        mCompanyCode.setTag(cp_code);
                                        getCourier(cp_code);
                                    }
                                    // Runs after the company tag is set, because getPackage_info
                                    // reads it.
                                    getPackage_info();
                                }
                            } else {
                                String cp_code = sp.getString("cp_code", "");
                                String cp_name = sp.getString("cp_name", "");
                                if (Soldier.isEmpty(cp_code) || Soldier.isEmpty(cp_name)) {
                                    cp_code = "";
                                    cp_name = "请选择快递公司";
                                }
                                mCompanyCode.setText(cp_name);
                                mCompanyCode.setTag(cp_code);
                                getCourier(cp_code);
                                getPackage_info();
                            }
                        } catch (Exception e) {
                            Log.d("OkHttp", e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onError(IOException e) {
                // A failed guess is only logged; the company field keeps its current value.
                Log.d("OkHttp", e.getMessage());
                uiHandler.post(new Runnable() {
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Looks up the parcel by waybill, company and scanned phone. The reply says whether the parcel
     * supports agent SMS and cash on delivery and which recipient numbers the server knows; the
     * method then chooses a recipient or sends a message to the scan handler.
     */
    public void getPackage_info() {
        memberList.clear();
        String mobile = "";
        try {
            // The phone comes from the tag, which handleDecode set to the scanned value, not from
            // the editable text; a missing tag gives an empty string.
            mobile = this.mRecMobile.getTag().toString().trim();
        } catch (Exception e) {
        }
        if(Soldier.isEmpty(mobile)){
            mobile = "";
        }
        final String _finalmobile = mobile;
        String recipientNo = this.mRecipientNo.getText().toString().trim();
        String companyName = this.mCompanyCode.getText().toString().trim();
        // Without a company name and code there is nothing to look up.
        if(Soldier.isEmpty(companyName)){
            return;
        }
        String companyCode = this.mCompanyCode.getTag().toString().trim();
        if(Soldier.isEmpty(companyCode)){
            return;
        }
        // Cleared so that a flag from the previous parcel does not colour this one.
        this.markMiddleNumber = "";
        // The placeholders are filled by plain string replacement, in the order no, info,
        // companyCode, companyName.
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getExpressInfoByNo?recipientNo={no}&companyName={companyName}&companyCode={companyCode}&mobile={info}&token=".replace("{no}", recipientNo).replace("{info}", mobile).replace("{companyCode}", companyCode).replace("{companyName}", companyName) + this.intentUserToken;
        Log.i("getPackage_info_url=", url.replace("token=" + this.intentUserToken, "token=***"));
        this.requestPost(url, null, new HttpCallBack() {
            public void onSuccess(Response response) throws IOException {
                final String jsonStr = response.body().string();
                uiHandler.post(new Runnable() {
                    public void run() {
                        Log.i("OkHttp_getPackage_info=", jsonStr);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String clinkType = "";
                            if (jsonObject.getBoolean("code")) {
                                jsonObject = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = jsonObject.getJSONArray("user");
                                final List<JSONObject> tempList = new ArrayList<>();
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        tempList.add(jsonArray.getJSONObject(i));
                                    }
                                    Log.i("mobilesExist.size=", "" + tempList.size());
                                }
                                // When present, the cod flag ticks or unticks cash on delivery
                                // without the warning dialog, which only responds to taps.
                                if (jsonObject.has("cod")) {
                                    if (jsonObject.getBoolean("cod")) { //有代收功能和签收
                                        cbCod.setChecked(true);
                                    } else {
                                        cbCod.setChecked(false);
                                    }
                                }
                                tail_no = recipientNo;
                                // A non-empty smsAgentType means the parcel can be booked by agent
                                // SMS; the value is kept in the checkbox tag and sent with input.
                                clinkType = jsonObject.getString("smsAgentType");
                                cbSmsAgent.setTag(clinkType);
                                if( !clinkType.equals("") ) {
                                    _netMobileExists.clear();
                                    if (tempList.size() > 0) {
                                        // Only complete numbers, 11 characters with no '*', are
                                        // kept as candidates for later selection.
                                        for(int i=0;i<tempList.size();i++){
                                            String _mobile = tempList.get(i).getString("mobile");
                                            if (_mobile != null && _mobile.length() == 11 && !_mobile.contains("*")) {
                                                _netMobileExists.add(tempList.get(i));
                                            }
                                        }
                                    }
                                    // scan_mobile_over, scan_mobile_on, scan_mobile and
                                    // restart_preview are messages for the decode handler, and
                                    // each is sent only while the handler exists.
                                    if (handler != null) {
                                        Message message = Message.obtain(handler, R.id.scan_mobile_over);
                                        message.sendToTarget();
                                    }
                                    // When Soldier.isSmsPriacyOpen allows it, the parcel switches
                                    // straight to agent SMS with the phone and name cleared.
                                    if(Soldier.isSmsPriacyOpen((Activity)SpeedActivity.this)){
                                        Soldier.isSystemDaiSms = 1;
                                        cbSmsAgent.setChecked(true);
                                        mTakeType.setText("代发");
                                        playUrlSound("代发短信");
                                        Soldier.iScanTip = 1;
                                        mRecMobile.setText("");
                                        mRecName.setText("");
                                    }
                                    createNumber();
                                    if (fastInput.isChecked()) {
                                        boolean rule = mRecMobile.getText().toString().trim().length() == 11 ? true : false;
                                        boolean isxx = mRecMobile.getText().toString().trim().contains("*")  ? true : false;
                                        if(isxx){
                                            rule = false;
                                        }
                                        if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && rule && (mNewMobile.getVisibility() == View.INVISIBLE)) {
                                            input();
                                        }
                                    }

                                }
                                else {
                                    // Without agent SMS, the recipient comes from the list:
                                    // several numbers open the popup and one fills directly. With
                                    // none, the handler is asked to scan the phone unless an
                                    // 11-character number is already present.
                                    cbSmsAgent.setChecked(false);
                                    if (tempList.size() > 1) {
                                        selectMobiles(_finalmobile, tempList, resultImage);
                                    } else if (tempList.size() == 1) {
                                        selectMobileDo(_finalmobile, tempList);
                                    } else {
                                        if (!cbSmsAgent.isChecked()) {
                                            if (handler != null && mRecMobile.getText().toString().length() != 11) {
                                                Message message = Message.obtain(handler, R.id.scan_mobile_on);
                                                message.sendToTarget();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // On a false code, the handler is asked to scan the phone unless
                                // agent SMS is on or a full number is present. A scanned value of
                                // 11 or more characters is cut to 11 and placed in the field, with
                                // the name cleared.
                                if (!cbSmsAgent.isChecked()) {
                                    if (handler != null && mRecMobile.getText().toString().length() != 11) {
                                        Message message = Message.obtain(handler, R.id.scan_mobile);
                                        message.sendToTarget();
                                    }
                                }
                                if (_finalmobile.length() >= 11) {
                                    String msg = _finalmobile.substring(0, 11);
                                    mRecMobile.setText(msg);
                                    mRecName.setText("");
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors restart the preview unless a full number is already
                            // present.
                            if (handler != null && mRecMobile.getText().toString().length() != 11) {
                                Message message = Message.obtain(handler, R.id.restart_preview);
                                message.sendToTarget();
                            }
                        }
                    }
                });
            }

            // On a network failure, the preview restarts whenever the handler exists.
            public void onError(IOException e) {
                uiHandler.post(new Runnable() {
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

    /**
     * Called from onDestroy. It forgets the remembered company, clears the shelf field and resets
     * the blacklist flag; when photos were enabled, it deletes each regular file ending in jpg
     * from the app's files directory.
     */
    private void closeView() {
        this.spEditor.remove("cp_code");
        this.spEditor.remove("cp_name");
        this.spEditor.apply();
        this.mFrameCode.setText("");
        this.mFrameCode.setTag("");
        Soldier.isSetBlack = 0;
        if (Soldier.instockPhoto > 0) {

            String[] files = getFilesDir().list();
            String[] arr = files;
            int len = files.length;

            for(int i = 0; i < len; ++i) {
                String file = arr[i];
                if (file.endsWith("jpg")) {
                    File f = new File(this.getFilesDir(), file);
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
        }

    }

    /**
     * Plays a spoken prompt. Soldier.playGetUrlSound may return a bundled asset for the text;
     * otherwise the text is sent to the speech endpoint and the returned audio url is played.
     */
    public void playUrlSound(String text) {
        AssetFileDescriptor afd = null;
        try {
            afd = Soldier.playGetUrlSound(SpeedActivity.this, text);
            if (afd != null) {
                this.soundManage.playLocalUrl(afd);
                return;
            }
        }catch (IllegalArgumentException e){

        }
        // URL-encodes the text as UTF-8 before it is appended to the query.
        try {
            text = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        String url = "http://api.station.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + text;
        HttpUtil.getInstance().requestPost(url, null, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();
                Log.d("OkHttp", jsonStr);
                uiHandler.post(new Runnable() {
                    public void run() {
                        try {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            Log.d("OkHttp", jsonObj.getJSONObject("data").getString("url"));
                            soundManage.playUrl(jsonObj.getJSONObject("data").getString("url"));
                        } catch (Exception e) {
                            Log.d("OkHttp", e.getMessage());
                        }
                    }
                });
            }
            @Override
            public void failed(Call call, IOException e) {
                uiHandler.post(new Runnable() {
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Hides the soft keyboard for the focused view; nothing happens when no view has focus or its
     * window token is null.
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
     * Builds the pickup code from the sequence number, shelf, floor, waybill tail, phone, day,
     * weekday and random code, and shows it. It returns early while any setting or the number is
     * empty.
     */
    private void createNumber() {
        if (Soldier.isEmpty(this.msgCodeType) || Soldier.isEmpty(this.selected_number_month) || Soldier.isEmpty(this.selected_number_length)) {
            return ;
        }
        String number = this.mNumber.getText().toString().trim();
        String recMobile = this.mRecMobile.getText().toString().trim();
        if (Soldier.isEmpty(number)) {
            return;
        }
        String frameCode = "";
        String floor = "";
        // The settings are copied into Soldier's static fields before the code builder runs.
        Soldier.msgCodeType = Integer.parseInt(this.msgCodeType);
        Soldier.numberMethod = Integer.parseInt(this.selected_number_month);
        Soldier.numberLength = Integer.parseInt(this.selected_number_length);
        if (mFrameCode.getTag() != null) {
            frameCode = mFrameCode.getTag().toString().trim();
        }
        if (mFloor.getTag(R.id.tag_floor_select) != null) {
            floor = mFloor.getTag(R.id.tag_floor_select).toString();
        }


        // A static day that was lost is refilled before use.
        if (Soldier.isEmpty(mDay)) {
            this.getDateInfo();
        }
        Map<String, String> dataInfo = new HashMap<>();
        dataInfo.put("floor", floor);
        dataInfo.put("frame_code", frameCode);
        dataInfo.put("number", number);
        dataInfo.put("tail_no", this.tail_no);
        dataInfo.put("rec_mobile", recMobile);
        dataInfo.put("day", mDay);
        dataInfo.put("week", mWeek);
        dataInfo.put("take_code",this.randomNumber);
        Log.d("dataInfo==",String.valueOf(dataInfo));
        // Soldier.getTakeCodeFinal turns the map into the code. The bare code is kept in the tag
        // and sent by input as final_number.
        String code = Soldier.getTakeCodeFinal(dataInfo);
        this.mConNumber.setTag(code);
        String finalCode = "";
        if(Integer.parseInt(this.msgCodeType) == 0){
            finalCode += "";
        }
        // The display adds the shelf and floor as prefixes when present, so shelf A, floor 2 and
        // code 123 show as A-2-123.
        finalCode += Soldier.isEmpty(frameCode) ? "" : frameCode + "-";
        finalCode += Soldier.isEmpty(floor) ? "" : floor+ "-";
        finalCode += code;
        this.mConNumber.setText(finalCode);
        Log.d("code==",finalCode);

    }

    /**
     * Restores or fetches the sequence number for the current shelf and floor. A number stored for
     * the same day is confirmed with numberExist, and a missing or outdated one is replaced
     * through getNumber.
     */
    private void loadNumber() {
        // The field and tags are cleared first, so the field stays empty until a number arrives.
        this.mNumber.setText("");
        this.mNumber.setTag("");
        this.mConNumber.setTag("");
        String frameCode = "";
        String floor = "";
        Object startNumObj = mFrameCode.getTag(R.id.tag_frame_start_num);
        // The shelf joins the key only when it has a non-zero start number, so shelves starting at
        // 0 share the user's base key.
        if (mFrameCode.getTag() != null && startNumObj != null && !startNumObj.toString().equals("0")) {
            frameCode = mFrameCode.getTag().toString().trim();
        }
        if (mFloor.getTag(R.id.tag_floor_select) != null) {
            floor = mFloor.getTag(R.id.tag_floor_select).toString();
        }
        this.numberKeyFinal = this.numberKey + frameCode;
        // With per-floor numbering and a floor selected, the key always gets the shelf code and
        // floor: user 12, shelf A and floor 2 give number_12A2.
        if (this.floorCode > 0 && !Soldier.isEmpty(floor)) {
            if (mFrameCode.getTag() != null && frameCode.equals("")) {
                frameCode = mFrameCode.getTag().toString().trim();
                this.numberKeyFinal = this.numberKey + frameCode;
            }
            this.numberKeyFinal += floor;
        }
        // The companion key, number_12A2data in that example, stores the day the number was
        // issued.
        this.numberDataKeyFinal = this.numberKeyFinal+"data";
        String _day = this.sp.getString(numberDataKeyFinal, "");
        String number = this.sp.getString(this.numberKeyFinal, "");
        Log.d("OkHttp--1", this.numberKeyFinal);
        Log.d("OkHttp--2",number);
        if (!Soldier.isEmpty(number)) {
            // A number stored on a different day is discarded and fetched again.
            if ((!Soldier.isEmpty(_day)) && (!_day.equals(mDay))) {
                this.getNumber(frameCode, floor);
                return;
            }
            // Entries without a day key carry the day in their first two characters. With mDay 05,
            // the entry 05123 becomes 123 and is saved with the day key; any other prefix fetches
            // a new number, and method 4 skips this branch.
            if ((number.length() >= 3) && (Soldier.isEmpty(_day)) && (Integer.parseInt(this.selected_number_month) != 4)) {
                String dayStr = number.substring(0,2);
                if (dayStr.equals(this.mDay)) {
                    number = number.substring(2);
                    this.mNumber.setText(number);
                    this.mNumber.setTag(number);
                    this.createNumber();
                    this.spEditor.putString(this.numberKeyFinal, number);
                    this.spEditor.putString(this.numberDataKeyFinal, mDay);
                    this.spEditor.apply();
                }else{
                    this.getNumber(frameCode, floor);
                }
            }else{
                // Same-day numbers, and numbers too short to carry a prefix or stored under method
                // 4, are checked with the server before use.
                this.numberExist(this.numberKeyFinal, number, frameCode, floor);
            }

        } else {
            this.getNumber(frameCode, floor);
        }
    }

    /**
     * Asks the server for the next sequence number, first removing the stored entry so a failed
     * request leaves no old value behind; the reply also carries the day and the numbering
     * settings.
     */
    private void getNumber(final String frameCode, final String floor) {
        this.spEditor.remove(this.numberKeyFinal);
        this.spEditor.remove(this.numberDataKeyFinal);
        this.spEditor.apply();
        versionName = Soldier.verifyVersion(versionName);
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getNumber?token=" + this.intentUserToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("frame", frameCode);
        params.put("floor",floor);
        params.put("version",versionName);
        Log.d("OkHttp", url.replace("token=" + this.intentUserToken, "token=***"));
        Log.d("OkHttp", params.toString());
        HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();
                Log.d("OkHttp", jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Only a true code changes anything; with a false code the number field stays
                    // empty.
                    if (jsonObject.getBoolean("code")) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        final String number = dataJson.getString("number");
                        String timeStr = dataJson.getString("time");
                        // The third dash-separated part of the server time becomes the day used by
                        // the code builder and the storage check.
                        String[] timeArray = timeStr.split("-");
                        if(timeArray.length >= 3){
                            webMDay = timeArray[2];
                        }
                        mDay = webMDay;
                        JSONObject userInfoData = dataJson.getJSONObject("user_info");
                        Log.d("OkHttp-user_info:",userInfoData.toString());
                        String temp_number_month = userInfoData.getString("number_method"); //服务端下发
                        String temp_number_length_fixed = userInfoData.getString("number_length_fixed"); //服务端下发
                        String temp_msg_code_type = userInfoData.getString("msg_code_type"); //服务端下发
                        String number_month_key = intentUserId + "_instock_number_method";
                        String number_length_fixed_key = intentUserId + "_instock_number_length_fixed";
                        String msg_code_type_key = intentUserId + "_instock_msg_code_type";
                        Log.d("OkHttp","temp_number_method="+temp_number_month+"|temp_number_length_fixed="+temp_number_length_fixed);
                        // Non-empty settings from the server replace the stored per-user values
                        // and the fields that createNumber reads.
                        if (!Soldier.isEmpty(temp_number_month)) {
                            spEditor.putString(number_month_key, temp_number_month);
                            spEditor.apply();
                            selected_number_month = temp_number_month;
                        }
                        if (!Soldier.isEmpty(temp_number_length_fixed)) {
                            spEditor.putString(number_length_fixed_key, temp_number_length_fixed);
                            spEditor.apply();
                            selected_number_length = temp_number_length_fixed;
                        }
                        if (!Soldier.isEmpty(temp_msg_code_type)) {
                            spEditor.putString(msg_code_type_key, temp_msg_code_type);
                            spEditor.apply();
                            msgCodeType = temp_msg_code_type;
                        }
                        // The number is saved under the current keys together with the day, and
                        // the code is rebuilt on the UI thread.
                        uiHandler.post(new Runnable() {
                            public void run() {
                                mNumber.setText(number);
                                mNumber.setTag(number);
                                spEditor.putString(numberKeyFinal, number);
                                spEditor.putString(numberDataKeyFinal, mDay);
                                spEditor.apply();
                                createNumber();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.d("OkHttp", e.getMessage());
                }catch (NullPointerException e){
                    Log.d("OkHttp", e.getMessage());
                }catch (Exception e){
                    Log.d("OkHttp", e.getMessage());
                }

            }
            @Override
            public void failed(Call call, IOException e) {
                // A failed request leaves the number field empty, because loadNumber cleared it
                // and the stored entry was removed.
                uiHandler.post(new Runnable() {
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Fetches a random take code for code type 0 and then loads the sequence number. Parse errors
     * also load the number, but a network failure does nothing further.
     */
    private void getRandom() {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getRandTakeCode?token=" + this.intentUserToken;
        Map<String, String> params = new HashMap<String, String>();
        HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();
                Log.d("OkHttp", jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("code")) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        randomNumber = dataJson.getString("take_code");
                        uiHandler.post(new Runnable() {
                            public void run() {
                                loadNumber();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Each parse-failure path still loads the number, without a random code.
                    uiHandler.post(new Runnable() {
                        public void run() {
                            loadNumber();
                        }
                    });
                }catch (NullPointerException e){
                    uiHandler.post(new Runnable() {
                        public void run() {
                            loadNumber();
                        }
                    });
                }catch (Exception e){
                    uiHandler.post(new Runnable() {
                        public void run() {
                            loadNumber();
                        }
                    });
                }

            }
            @Override
            public void failed(Call call, IOException e) {
                // A failed random-code request does not load the number.
                uiHandler.post(new Runnable() {
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Checks a stored number with the server. When exist is true, the server's number replaces it
     * and is saved with the day; otherwise the stored number is shown unchanged.
     */
    public void numberExist(final String key,final String number,final String frameCode,final String floor) {
        versionName = Soldier.verifyVersion(versionName);
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/numberExist?token=" + this.intentUserToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("number", number);
        params.put("frame", frameCode);
        params.put("floor",floor);
        params.put("version",versionName);
        HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String jsonStr = response.body().string();
                Log.d("OkHttp", jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getBoolean("code")) {
                        String number_2 = jsonObject.getJSONObject("data").getString("number");
                        // exist defaults to false when the reply leaves it out.
                        final boolean isExist = jsonObject.getJSONObject("data").optBoolean("exist",false);
                        final String timeStr = jsonObject.getJSONObject("data").getString("time");
                        String[] timeArray = timeStr.split("-");
                        if(timeArray.length >= 3){
                            webMDay = timeArray[2];
                        }
                        mDay = webMDay;
                        final String finalNumber = number_2;
                        uiHandler.post(new Runnable() {
                            public void run() {
                                if (isExist) {
                                    mNumber.setText(finalNumber);
                                    mNumber.setTag(finalNumber);
                                    spEditor.putString(key, finalNumber);
                                    spEditor.putString(numberDataKeyFinal, mDay);
                                    spEditor.apply();
                                    createNumber();
                                } else {
                                    // The stored number is shown as is, since it is already saved
                                    // under the key.
                                    mNumber.setText(number);
                                    mNumber.setTag(number);
                                    createNumber();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    Log.d("OkHttp", e.getMessage());
                }catch (NullPointerException e){
                    Log.d("OkHttp", e.getMessage());
                }catch (Exception e){
                    Log.d("OkHttp", e.getMessage());
                }
            }
            @Override
            public void failed(Call call, IOException e) {
                // A failed check leaves the number field empty, as loadNumber cleared it.
                uiHandler.post(new Runnable() {
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * Asks the server for printer commands for a pickup code and sends them to the Bluetooth
     * printer. It runs on its own thread, so messages go through uiHandler; without a printer
     * name, only a toast appears.
     */
    private void printTakeCode(final String takecode) {
        if (this.printerName.length() == 0) {
            uiHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(SpeedActivity.this, "没有找到匹配打印机", 1).show();
                }
            });
        } else {
            versionName = Soldier.verifyVersion(versionName);
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("printerName", this.printerName);
            postParams.put("pageId", this.pageId);
            postParams.put("templateId", this.templateId);
            postParams.put("adsId", this.adsId);
            postParams.put("takeCode", takecode);
            postParams.put("waybillNo",SpeedActivity.waybillNo);
            postParams.put("version",versionName);
            String instockPrintTagKey = this.intentUserId + "_instock_print_tag";
            // showSmsTag is sent only when the per-user print-tag setting is on.
            if(sp.getString(instockPrintTagKey, "off").equals("on")){
                postParams.put("showSmsTag", "1");
            }
            String url = "https://api.station.example/index.php/api_v1/api.app.send/printTakeCode?token=" + this.intentUserToken;
            HttpUtil.getInstance().requestPost(url, postParams, new HttpUtil.MyHttpCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    final String jsonStr = response.body().string();
                    Log.d("OkHttp", jsonStr);
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.getBoolean("status")) {
                            // The command string is encoded as GB2312 bytes before it is written
                            // to the printer address.
                            byte[] data = jsonObject.getJSONObject("data").getString("cmdString").getBytes("GB2312");
                            (new Printer(SpeedActivity.this)).print(printerAddress, data);
                        } else {
                            // A refused print request is shown and spoken.
                            final String msg = jsonObject.getString("msg");
                            uiHandler.post(new Runnable() {
                                public void run() {
                                    Toast.makeText(SpeedActivity.this, msg, 1).show();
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
                }
            });
        }
    }


    /**
     * Asks for the cash-on-delivery amount; confirming stores it and submits again through input.
     */
    public void showEditPriceAlertDialog() {
        String[] names = { "货款金额(元)" };
        try {
            final Multi3InputDialog d = new Multi3InputDialog(this, R.style.dialog,
                    names, new Multi3InputDialog.OnCloseListener() {

                @Override
                public void onClick(Dialog dialog, boolean confirm, String[] results) {
                    if (confirm) {
                        takePrice = results[0];
                        // An empty amount becomes '-', which input treats as confirmed without a
                        // memo.
                        if(takePrice.length() == 0){
                            takePrice = "-";
                        }
                        dialog.dismiss();
                        input();
                    } else {
                        // The other button sets the superclass field mShowing to true by
                        // reflection and calls input again. Because takePrice is still empty,
                        // input opens this dialog again.
                        try {
                            Field field = dialog
                                    .getClass()
                                    .getSuperclass()
                                    .getDeclaredField(
                                            "mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true); // 将mShowing变量设为true，表示对话框已显示
                            input();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setTitle("输入代收货款金额").setNegativeButton("返回");
            d.show();
            // Set after show(): a decimal number keyboard, at most 10 characters, accepting only
            // digits and '.'.
            d.setEditTextAttribute(0, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new InputFilter[] { new InputFilter.LengthFilter(10)}, DigitsKeyListener.getInstance("0.123456789"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Edits the container number, prefilled with the current value. Confirming saves it under
     * lock_container_no and colours the label green, or white when the value is cleared.
     */
    public void showEditContainerNoAlertDialog() {
        String[] names = { "车签号" };
        try {
            String[] initValue = {lockedContainerNo};
            final Multi3InputDialog d = new Multi3InputDialog(this, R.style.dialog,
                    names, new Multi3InputDialog.OnCloseListener() {

                @Override
                public void onClick(Dialog dialog, boolean confirm, String[] results) {
                    if (confirm) {
                        lockedContainerNo = results[0];
                        if(lockedContainerNo.length() == 0){
                            cbLockContainerNoText.setTextColor(Color.WHITE);
                        }
                        else{
                            cbLockContainerNoText.setTextColor(Color.GREEN);
                        }
                        sp = getSharedPreferences("soldier", 0); //获取本地存储对象
                        spEditor = sp.edit(); // 获取编辑器
                        spEditor.putString("lock_container_no", lockedContainerNo);
                        spEditor.apply();
                        dialog.dismiss();
                    } else {
                        try {
                            Field field = dialog
                                    .getClass()
                                    .getSuperclass()
                                    .getDeclaredField(
                                            "mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true); // 将mShowing变量设为true，表示对话框已显示
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setTitle("输入车签号").setNegativeButton("返回").setContent(initValue);
            d.show();
            // Plain text, at most 20 characters.
            d.setEditTextAttribute(0, InputType.TYPE_CLASS_TEXT, new InputFilter[] { new InputFilter.LengthFilter(20)}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Validates the form and books the parcel. Several checks stop with a message or a
     * confirmation dialog whose confirm button calls input again with that check switched off; the
     * reply then either resets the form or handles the server's error codes.
     */
    public void input() {
            // Refuses to run again while a submission or dialog is pending.
            if(this.inputLock){
                return;
            }
            this.inputLock = true;
            final LoadingDailog dialog = new LoadingDailog.Builder(this)
                    .setMessage("加载中...")
                    .setCancelable(true)
                    .setCancelOutside(false).create();
            dialog.show();// 开启加载框
            String mobile = this.mRecMobile.getText().toString().trim();
            String recName = this.mRecName.getText().toString().trim();
            // A phone with no name sends the name field's hint text as the name.
            if(!Soldier.isEmpty(mobile) && Soldier.isEmpty(recName)){
                recName = this.mRecName.getHint().toString();
            }
            String number = this.mNumber.getText().toString().trim();
            String recipientNo = this.mRecipientNo.getText().toString().trim();
            // A company code tag is required; the company text alone is not enough.
            if (mCompanyCode.getTag() == null || Soldier.isEmpty(mCompanyCode.getTag().toString().trim())) {
                dialog.cancel();
                Toast.makeText(this, "请选择快递公司", Toast.LENGTH_LONG).show();
                this.inputLock = false;
                return;
            }
            // Stored statically for printTakeCode, which reads it after the reply.
            SpeedActivity.waybillNo = recipientNo;
            // final_number is the bare code from createNumber's tag, without the shelf and floor
            // prefixes.
            String finalNumber = this.mConNumber.getTag() == null ? "" : this.mConNumber.getTag().toString().trim();
            String companyCode = this.mCompanyCode.getTag().toString().trim();
            if(mobileGetType == "22"){
                mobileGetType = "2";
            }
            versionName = Soldier.verifyVersion(versionName);
            Map<String, String> params = new HashMap<String, String>();
            params.put("recipientNo", recipientNo);
            params.put("companyCode", companyCode);
            params.put("recMobile", mobile);
            params.put("recName", recName);
            params.put("number", number);
            params.put("final_number", finalNumber);
            params.put("mobileGetType", mobileGetType);
            params.put("version",versionName);
            params.put("comeFrom","Android");
            // The container number is sent only when the station asked for it and one is set.
            if(this.needContainerNo){
                if(this.lockedContainerNo.length() > 0){
                    params.put("containerNo", this.lockedContainerNo);
                }
            }
            // intercept_check is yes unless the user has already confirmed an intercept warning.
            if(this.interceptCheck){
                params.put("intercept_check", "yes");
            }else{
                params.put("intercept_check", "no");
            }
            if(!Soldier.isEmpty(this.interceptDesc)){
                params.put("interceptDesc", this.interceptDesc);
            }
            if(!Soldier.isEmpty(this.notice_desc)){
                params.put("is_notice", "1");
                params.put("notice_desc", this.notice_desc);
            }
            // Merge is requested only when the merge button was used and a member was kept.
            if( (this.hebing == "1") && (this._selectMember != null)){
                params.put("member_merge", "1");
                Member member = this._selectMember;
                String _member_id = (member != null) ? String.valueOf(member.getId()) : "";
                params.put("user_member_id", _member_id);
            }
            // With cash on delivery ticked and no amount yet, the price dialog opens and input
            // returns; the dialog submits again.
            if(this.cbCod.isChecked()){
                if(Soldier.isEmpty(this.takePrice)){
                     dialog.cancel();
                     this.showEditPriceAlertDialog();
                     this.inputLock = false;
                     return;
                }
                if (!this.takePrice.equals("-")) {
                    params.put("memo", "（代收货款："+this.takePrice+"元)");
                }
                params.put("cod", "1");
            }
            // The agent-SMS type from the package lookup is sent when the box is ticked and a type
            // was stored.
            if (this.cbSmsAgent.isChecked()) {
                if(this.cbSmsAgent.getTag() != null && !this.cbSmsAgent.getTag().equals("")){
                    params.put("smsAgentType", (String)this.cbSmsAgent.getTag());
                }
            }
            // A visible new-user marker tells the server this is a new number.
            if (this.mNewMobile.getVisibility() == View.VISIBLE) {
                params.put("newMobile", "1");
            }
            // Shelf and floor are sent only when the shelf field is shown and has a code.
            if (this.mFrameCode.getVisibility() == View.VISIBLE) {
                if (this.mFrameCode.getTag() != null) {
                    this.sframeCode = this.mFrameCode.getTag().toString().trim();
                    String floor = "";
                    if (this.mFloor.getTag(R.id.tag_floor_select) != null) {
                        floor = this.mFloor.getTag(R.id.tag_floor_select).toString();
                    }
                    // Without a selected-floor tag, the floor is read from the text: 3-top gives
                    // 3, and a plain 3 gives 3.
                    if ((this.mFloor.getText().toString().trim() != null) && (this.mFloor.getText().toString().trim().length() > 0)) {
                        if(floor.length() == 0){
                            if(this.mFloor.getText().toString().trim().contains("-")){
                                String[] tempstr = this.mFloor.getText().toString().trim().split("-");
                                if(tempstr.length > 0){
                                    floor = tempstr[0];
                                }
                            }else{
                                floor = this.mFloor.getText().toString().trim();
                            }
                        }
                    }
                    params.put("frameCode", this.sframeCode);
                    params.put("floor", floor);
                }
            }
            // A number edited by hand no longer matches the tag set when it was loaded, so
            // reset_number is sent.
            if (this.mNumber.getTag() != null) {
                if (!number.equals(this.mNumber.getTag().toString().trim())) {
                    params.put("reset_number", "1");
                }
            }
            // Courier text without an id tag is rejected.
            if (!Soldier.isEmpty(this.mCourier.getText().toString().trim())) {
                if (this.mCourier.getTag() == null) {
                    dialog.cancel();
                    Toast.makeText(this, "请选择快递员", Toast.LENGTH_LONG).show();
                    this.inputLock = false;
                    return;
                }
                String courierId = this.mCourier.getTag().toString().trim();
                params.put("courierId", courierId);
            }

            params.put("deviceId", getAndroidId());
            Log.d("OkHttp", params.toString());
            // The take type comes from the tag written by setTakeType, or 0 when there is none.
            this.sTakeType = "0";
            if (this.mTakeType.getTag() != null) {
                this.sTakeType = this.mTakeType.getTag().toString().trim();
            }
            // The phone checks are skipped when the user chose the blacklist type or agent SMS is
            // on.
            if(Soldier.isSetBlack == 1 || this.cbSmsAgent.isChecked()){

            }else {
                // Numbers of 10 characters or fewer are rejected.
                if (mobile.length() <= 10) {
                    dialog.cancel();
                    Toast.makeText(this, "手机号格式错误", Toast.LENGTH_LONG).show();
                    this.inputLock = false;
                    playUrlSound("入库失败，手机号格式错误");
                    return;
                } else {
                    // Take type 0 with search results means no member was picked. If any result is
                    // not blacklisted, the user must choose; otherwise every result is blacklisted
                    // and booking is refused.
                    if ( (Integer.parseInt(this.sTakeType) == 0) && (memberList.size() > 0)) {
                        boolean can = false;
                        for (int i = 0; i < memberList.size(); i++) {
                            if (memberList.get(i).getTakeType() != 4) {
                                can = true;
                                break;
                            }
                        }
                        if (can) {
                            dialog.cancel();
                            Toast.makeText(this, "请选择用户", Toast.LENGTH_LONG).show();
                            this.inputLock = false;
                            playUrlSound("请选择用户");
                            return;
                        } else { //黑名单
                            dialog.cancel();
                            Toast.makeText(this, "入库失败，此用户是黑名单", Toast.LENGTH_LONG).show();
                            this.inputLock = false;
                            playUrlSound("入库失败，此用户是黑名单");
                            return;
                        }
                    }else if(Integer.parseInt(this.sTakeType) == 4){ //黑名单
                        // A blacklisted recipient cannot be booked.
                        dialog.cancel();
                        Toast.makeText(this, "入库失败，此用户是黑名单", Toast.LENGTH_LONG).show();
                        this.inputLock = false;
                        playUrlSound("入库失败，此用户是黑名单");
                        return;
                    }
                }
            }
            // A member tag asks for confirmation once: confirming clears memberTagCheck and calls
            // input again, while cancelling resets the form. The lock is released first so that
            // the retry can run.
            if(this.memberTagCheck && !Soldier.isEmpty(this.memberTag)) {
                dialog.cancel();
                this.inputLock = false;
                String force_msg = this.mTakeType.getText().toString().trim();
                force_msg = "此用户标签为："+this.memberTag;
                force_msg = force_msg+",是否继续入库?";
                playUrlSound(force_msg);
                SweetAlertDialog _sd= new SweetAlertDialog(SpeedActivity.this, SweetAlertDialog.WARNING_TYPE);
                _sd.setTitleText("提醒")
                        .setContentText(force_msg)
                        .setConfirmText("确定")
                        .setCancelText("取消")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                resetView();
                                memberTagCheck = true;
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                memberTagCheck = false;
                                input();
                            }
                        })
                        .show();
                return;
            }else{
                this.memberTagCheck = false;
            }
            // Take types -1, 2 and 3 carry a recipient request, which the user confirms the same
            // way before booking.
            if(this.noticeCheck && ((Integer.parseInt(this.sTakeType) == -1) || (Integer.parseInt(this.sTakeType) == 2) || (Integer.parseInt(this.sTakeType) == 3))){
                dialog.cancel();
                this.inputLock = false;
                String _message = "此用户要求";
                String force_msg = this.mTakeType.getText().toString().trim();
                force_msg = _message+force_msg+",是否继续入库?";
                playUrlSound(force_msg);
                SweetAlertDialog _sd= new SweetAlertDialog(SpeedActivity.this, SweetAlertDialog.WARNING_TYPE);
                _sd.setTitleText("提醒")
                        .setContentText(force_msg)
                        .setConfirmText("确定")
                        .setCancelText("取消")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                resetView();
                                noticeCheck = true;
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                noticeCheck = false;
                                input();
                            }
                        })
                        .show();
                return;
            }else if(Integer.parseInt(this.sTakeType) == 0){
                // A plain recipient with no take type is booked as type 1.
                this.sTakeType = "1";
            }

            params.put("takeType", this.sTakeType);
            Log.d("OkHttp","入库数据：");
            Log.d("OkHttp",params.toString());
            File file = null;
            String fileName = "";
            // With photos enabled, the picture saved as Soldier.scanedNo plus .jpg in the files
            // directory is attached and flagged with instockPhoto; otherwise file stays null and
            // the name stays empty.
            if (Soldier.instockPhoto > 0) {
                fileName = Soldier.scanedNo + ".jpg";
                file = new File(this.getFilesDir(), fileName);
                if (file.exists()) {
                    if (file.isFile()) {
                        params.put("instockPhoto","1");
                    }
                }
            }
            String url = "https://api.station.example/index.php/api_v1/api.app.station_v2/instockV1?v=115&token=" + this.intentUserToken;
            Log.d("OkHttp","入库url：");
            Log.d("OkHttp",url.replace("token=" + this.intentUserToken, "token=***"));
            File finalFile = file;
            String finalFileName = fileName;
            // uploadImage posts the form fields with the optional image under waybillImage; its
            // callbacks arrive off the UI thread.
            HttpUtil.getInstance().uploadImage(url, finalFile, "waybillImage", finalFileName, params, new HttpUtil.MyHttpCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    // The loading box is closed on the OkHttp thread before the reply is parsed.
                    dialog.cancel();// 关闭加载框
                    final String jsonStr = response.body().string();
                    Log.d("OkHttp", jsonStr);
                    uiHandler.post(new Runnable() {
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                String takecode = jsonObject.getString("data");
                                // On success, the stored number is dropped so the next parcel gets
                                // a new one, the form is reset, and the spoken message names the
                                // take type for types 2, 3 and -1.
                                if (jsonObject.getBoolean("code")) {
                                    spEditor.remove(numberKeyFinal);
                                    spEditor.remove(numberDataKeyFinal);
                                    spEditor.apply();
                                    resetView();
                                    String message = "入库成功";
                                    if (!sTakeType.equals("1")) {
                                        if (sTakeType.equals("2")) {
                                            message = "入库成功" + ",电话通知";
                                        }else if (sTakeType.equals("3")) {
                                            message = "入库成功" + ",送货上门";
                                        }else if (sTakeType.equals("-1")) {
                                            message = "入库成功" + ",送入柜子";
                                        }
                                    }
                                    // ec 1 replaces the spoken message with the data text.
                                    if(jsonObject.has("ec") && (jsonObject.getInt("ec") == 1)){
                                        message = takecode;
                                    }
                                    playUrlSound(message);
                                    Toast mToast = Toast.makeText(SpeedActivity.this, jsonObject.getString("msg"),1);
                                    mToast.setGravity(Gravity.CENTER, 0, 0);
                                    mToast.show();
                                    interceptCheck = true;
                                    interceptDesc = "";
                                    // Printing runs on a new thread, because printTakeCode makes a
                                    // network call and then writes to the printer.
                                    if (instockPrintTakecode.equals("on")) {
                                        new Thread(new Runnable() {
                                            public void run() {
                                                printTakeCode(takecode);
                                            }
                                        }).start();
                                    }
                                } else {
                                    String message = "入库失败";
                                    //编号重复
                                    if(jsonObject.getString("msg").contains("编号重复")){
                                        // A duplicate number drops the stored one, loads a new one
                                        // and asks the user to submit again.
                                        spEditor.remove(numberKeyFinal);
                                        spEditor.remove(numberDataKeyFinal);
                                        spEditor.apply();
                                        loadNumber();
                                        message = "编号重复，已为您重新获取编号，请重新入库";
                                        playUrlSound(message);
                                        Toast.makeText(SpeedActivity.this, message, 1).show();
                                        inputLock = false;
                                        return;
                                    }else if(jsonObject.has("ec") && (jsonObject.getInt("ec") == -2)){
                                        // ec -2 and ec -9 report the server's message and reset
                                        // the intercept state.
                                        message = "入库失败"+jsonObject.getString("msg");
                                        interceptCheck = true;
                                        interceptDesc = "";
                                    }
                                    else if(jsonObject.optInt("ec") == -9){
                                        message = "入库失败"+jsonObject.getString("msg");
                                        interceptCheck = true;
                                        interceptDesc = "";
                                    }
                                    else if(jsonObject.optInt("ec") == -101){
                                        // ec -101 is an intercept warning. Confirming submits
                                        // again with intercept_check no and sets notice_desc when
                                        // data contains isNotice, or interceptDesc otherwise, to
                                        // the message.
                                        final String msg = jsonObject.getString("msg");
                                        String data = jsonObject.getString("data");
                                        if(data.contains("isNotice")){
                                            message = msg+"是否继续入库?";
                                            new SweetAlertDialog(SpeedActivity.this,SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("提醒")
                                            .setContentText(message)
                                            .setConfirmText("确定")
                                            .setCancelText("取消")
                                            .showCancelButton(true)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                    interceptCheck = false;
                                                    notice_desc = msg;
                                                    input();
                                                }
                                            })
                                            .show();
                                            // The lock is released while the dialog waits; cancel
                                            // only closes the dialog.
                                            inputLock = false;
                                            return;
                                        }else {
                                            message = msg+",是否继续入库?";
                                            new SweetAlertDialog(SpeedActivity.this, SweetAlertDialog.WARNING_TYPE)
                                                    .setTitleText("提醒")
                                                    .setContentText(message)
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
                                                    })
                                                    .show();
                                            inputLock = false;
                                            return;
                                        }
                                    }
                                    else{
                                        // Other failures with the blacklist take type speak a
                                        // blacklist message.
                                        if(sTakeType.equals("4")){
                                            message = "入库失败"+",此用户是黑名单";
                                            interceptCheck = true;
                                            interceptDesc = "";
                                        }
                                    }
                                    playUrlSound(message);
                                    if(!Soldier.isEmpty(jsonObject.getString("msg"))){
                                        Toast.makeText(SpeedActivity.this,jsonObject.getString("msg"),1).show();
                                    }else{
                                        Toast.makeText(SpeedActivity.this,"入库失败，请稍后再试",1).show();
                                    }
                                }
                            } catch (Exception e) {
                                // An unreadable reply also drops and reloads the number.
                                spEditor.remove(numberKeyFinal);
                                spEditor.remove(numberDataKeyFinal);
                                spEditor.apply();
                                loadNumber();
                                Log.d("OkHttp", e.getMessage());
                            }

                            // Released after each reply that did not return earlier.
                            inputLock = false;
                        }
                    });
                }
                @Override
                public void failed(Call call, IOException e) {
                    // A transport failure closes the loading box, drops the stored number and
                    // resets the whole form.
                    dialog.cancel();// 关闭加载框
                    if(e.getMessage() != null){
                        Log.d("OkHttp",e.getMessage());
                    }
                    uiHandler.post(new Runnable() {
                        public void run() {
                            spEditor.remove(numberKeyFinal);
                            spEditor.remove(numberDataKeyFinal);
                            spEditor.apply();
                            resetView();
                            inputLock = false;
                        }
                    });
                }
            });
    }

    /**
     * Together with lockClick, gates startActivityForResult, so only the first launch goes through
     * until onResume enables it again.
     */
    protected boolean isClickable() {
        return clickable;
    }

    protected void lockClick() {
        clickable = false;
    }

    /**
     * Activity's two-argument startActivityForResult calls this three-argument form, so the picker
     * and notice launches below all pass through this gate.
     */
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (isClickable()) {
            lockClick();
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Returning to the screen refreshes the day if it was lost and reapplies the remembered
     * company. Station info is reloaded unless a shelf or floor pick cleared needGetUserInfo; a
     * skipped reload sets the flag back to true.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (TextUtils.isEmpty(SpeedActivity.mDay) || Soldier.isEmpty(SpeedActivity.mDay)){
            this.getDateInfo();
        }
        this.getConfig();
        if (needGetUserInfo) {
            this.getUserInfo();
        } else {
            needGetUserInfo = true;
        }

    }
    /**
     * A new CameraManager is created on each resume and the old handler is dropped. The camera
     * opens now if the surface still exists, otherwise when surfaceCreated fires.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.clickable = true;
        this.cameraManager = new CameraManager(this.getApplication());
        this.handler = null;
        if (this.isHasSurface) {
            initCamera(this.scanPreview.getHolder());
        } else {
            this.scanPreview.getHolder().addCallback(this);
        }
    }

    /**
     * Stops the decode handler and closes the camera. The surface callback is removed only when no
     * surface exists, which matches how onResume registered it.
     */
    @Override
    protected void onPause() {
        if (this.handler != null) {
            this.handler.quitSynchronously();
            this.handler = null;
        }
        this.cameraManager.closeDriver();
        if (!this.isHasSurface) {
            this.scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    /**
     * Dispatches taps by view id.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.reset) {
            resetView();
        } else if (view.getId() == R.id.image_back) {
            this.finish();
        }else if (view.getId() == R.id.lock_container_no) {
            this.showEditContainerNoAlertDialog();
        } else if (view.getId() == R.id.image_splash) {
            Log.d("zww", "开关");
            // The flag says which way the next tap switches the flash.
            if (this.mNeedFlashLightOpen) {
                this.turnFlashlightOn();
            } else {
                this.turnFlashLightOff();
            }
        } else if (view.getId() == R.id.input) {
            this.input();
        } else if (view.getId() == R.id.take_type) {
            // Opens the notice picker with the current take type, or 1 when there is none; its
            // result arrives as request 5.
            Intent intent = new Intent(this, NoticeActivity.class);
            int smsAgentTag = 1;
            if ( this.mTakeType.getTag() != null) {
                smsAgentTag = Integer.parseInt(this.mTakeType.getTag().toString().toString());
            }
            intent.putExtra("selectType",smsAgentTag);
            this.startActivityForResult(intent, 5);
        } else if (view.getId() == R.id.cancel_recipient_no) {
            this.mRecipientNo.setText("");
            this.cancelRecipientNo.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.cancel_rec_mobile) {
            this.mRecMobile.setText("");
            this.mRecMobile.setTag("");
            this.cancelRecMobile.setVisibility(View.INVISIBLE);
            this.mNewMobile.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.cancel_rec_name) {
            this.mRecName.setText("");
            this.cancelRecName.setVisibility(View.INVISIBLE);
            this.mTakeType.setVisibility(View.VISIBLE);
            this.mTakeType.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.image_input) {
            Intent intent = new Intent(this, TipActivity.class);
            this.startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.common_input) {
            // Switches to the standard capture screen that matches where this one was opened from,
            // passing the same user and bringing an existing instance to the front.
            Intent intent = new Intent();
            if(this.from.equals("activity")){
                intent.setClass(this, CaptureStreamActivity.class);
            }else if(this.from.equals("pda_activity")){
                intent.setClass(this, PdaActivity.class);
            }

            intent.putExtra("userToken", this.intentUserToken);
            intent.putExtra("userId", this.intentUserId);
            intent.putExtra("from","speed_activity");
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.startActivityForResult(intent, 101);
        }
    }

    /**
     * A touch down on the scan area hides the keyboard and moves focus off the fields, and a touch
     * up on a picker field opens its picker. It returns false, so the field still handles the
     * touch.
     */
    public boolean onTouch(View v, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (v.getId() == R.id.layout_content) {
                hintKeyboard();
                this.scanArea.requestFocus();
            }
        }else if (action == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.edit_company_code) {
                Intent intent = new Intent(this, CompanySelectActivity.class);
                intent.putExtra("activity", "speed");
                this.startActivityForResult(intent, 1);
            } else if (v.getId() == R.id.edit_courier) {
                Intent intent = new Intent(this, CourierActivity.class);
                // The courier picker needs both a company code and an existing courier id.
                if ((this.mCompanyCode.getTag() != null) && !(Soldier.isEmpty(this.mCompanyCode.getText().toString()))) {
                    if ((this.mCourier.getTag() != null) && !(Soldier.isEmpty(this.mCourier.getTag().toString().trim()))) {
                        String companyCode = this.mCompanyCode.getTag().toString().trim();
                        String courierId = this.mCourier.getTag().toString().trim();
                        intent.putExtra("deliveryIdInput", companyCode);
                        intent.putExtra("courierIdInput", courierId);
                        this.startActivityForResult(intent, 2);
                    } else {
                        Toast.makeText(this, "无快递员可选", 1).show();
                        return false;
                    }
                } else {
                    Toast.makeText(this, "请先选择快递公司", 1).show();
                    return false;
                }
            } else if(v.getId() == R.id.edit_frame_code){
                // A locked shelf and floor cannot be changed.
                if(this.lockedFrameFloor){
                    Toast.makeText(this, "该货架已被锁定", 1).show();
                    return false;
                }
                Intent intent = new Intent(this, FrameActivity.class);
                String frameString = "";
                if(this.frameArray != null){
                    frameString = this.frameArray.toString();
                }
                intent.putExtra("frame",frameString);
                this.startActivityForResult(intent, 3);
            }else if(v.getId() == R.id.edit_floor){
                if(this.lockedFrameFloor){
                    Toast.makeText(this, "该货架层数已被锁定", 1).show();
                    return false;
                }
                // The floor picker needs a selected shelf with a non-empty floor count.
                if ((this.mFrameCode.getTag() != null) && !(Soldier.isEmpty(this.mFrameCode.getText().toString()))) {
                    if ((this.mFloor.getTag(R.id.tag_floor_total) != null) && !(Soldier.isEmpty(this.mFloor.getTag(R.id.tag_floor_total).toString().trim()))) {
                        String floor = "";
                        if (this.mFloor.getTag(R.id.tag_floor_select) != null) {
                            floor = this.mFloor.getTag(R.id.tag_floor_select).toString().trim();
                        }
                        Intent intent = new Intent(this, FloorActivity.class);
                        intent.putExtra("frameCode",this.mFrameCode.getTag().toString());
                        intent.putExtra("floor",floor);
                        this.startActivityForResult(intent, 4);
                    } else {
                        Toast.makeText(this, "该货架无层数可选", 1).show();
                        return false;
                    }
                } else {
                    Toast.makeText(this, "请先选择货架", 1).show();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Handles picker results only when resultCode is positive: request 1 is the company, 2 the
     * courier, 3 the shelf, 4 the floor and 5 the notice type.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode > 0 ){
            // A chosen company is shown, saved as cp_code and cp_name, its courier is loaded, and
            // the package is looked up again.
            if (requestCode == 1) {
                String companyCode = data.getStringExtra("companyCode");
                String companyName = data.getStringExtra("companyName");
                this.mCompanyCode.setText(companyName);
                this.mCompanyCode.setTag(companyCode);
                this.getCourier(companyCode);
                this.spEditor.putString("cp_code", companyCode);
                this.spEditor.putString("cp_name", companyName);
                this.spEditor.apply();
                this.getPackage_info();
            } else if (requestCode == 2) {
                // An empty courier id clears the courier.
                String courierId = data.getStringExtra("courierId");
                String courierName = data.getStringExtra("courierName");
                if (!Soldier.isEmpty(courierId)) {
                    this.mCourier.setText(courierName);
                    this.mCourier.setTag(courierId);
                } else {
                    this.mCourier.setText("");
                    this.mCourier.setTag("");
                }
            } else if (requestCode == 3) {
                // A shelf pick is saved to frameInfo with floor 1 preselected, and it makes the
                // next station refresh skip once.
                needGetUserInfo = false;
                String shelves_name = data.getStringExtra("shelves_name");
                String shelves_code = data.getStringExtra("shelves_code");
                String shelves_start_num = data.getStringExtra("shelves_start_num");
                String shelves_floor = data.getStringExtra("shelves_floor");
                String shelves_floor_name = data.getStringExtra("shelves_floor_name");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", shelves_name);
                    jsonObject.put("code", shelves_code);
                    jsonObject.put("frame_start_num", shelves_start_num);
                    jsonObject.put("floor", shelves_floor);
                    jsonObject.put("select_floor", "1");
                    jsonObject.put("select_floor_name", shelves_floor_name);
                    this.spEditor.putString("frameInfo", jsonObject.toString());
                    this.spEditor.apply();
                } catch (JSONException e) {
                }
                this.mFrameCode.setText(shelves_code + "-" + shelves_name);
                String oldCode = this.mFrameCode.getTag().toString().trim();
                // A floor count of 0 means the shelf has no floors. Otherwise floor 1 is
                // preselected and shown as 1-name when the floor has a name.
                if (shelves_floor.equals("0")) { // 该货架不需要到层
                    this.mFloor.setVisibility(View.VISIBLE);
                    this.goFloor.setVisibility(View.VISIBLE);
                    this.mFloor.setText("");
                    this.mFloor.setTag(R.id.tag_floor_total, "");
                    this.mFloor.setTag(R.id.tag_floor_select, "");
                } else {
                    this.mFloor.setVisibility(View.VISIBLE);
                    this.goFloor.setVisibility(View.VISIBLE);
                    String floor_str = "1";
                    if (!shelves_floor_name.equals("")) {
                        floor_str = "1-" + shelves_floor_name;
                    }
                    this.mFloor.setText(floor_str);
                    this.mFloor.setTag(R.id.tag_floor_total, shelves_floor);
                    this.mFloor.setTag(R.id.tag_floor_select, "1");
                }
                // The sequence number is reloaded only when the shelf code actually changed.
                if (!oldCode.equals(shelves_code)) {
                    this.mFrameCode.setTag(shelves_code);
                    this.mFrameCode.setTag(R.id.tag_frame_start_num, shelves_start_num);
                    loadNumber();
                }
            } else if (requestCode == 4) {
                // A floor pick updates frameInfo, and the number is reloaded only when the
                // selected floor changed.
                needGetUserInfo = false;

                String select_floor = data.getStringExtra("select_floor");
                String select_floor_name = data.getStringExtra("select_floor_name");
                try {
                    String frameInfo = this.sp.getString("frameInfo", "");
                    JSONObject resultJson = new JSONObject(frameInfo);
                    resultJson.put("select_floor", select_floor);
                    resultJson.put("select_floor_name", select_floor_name);
                    this.spEditor.putString("frameInfo", resultJson.toString());
                    this.spEditor.apply();
                } catch (JSONException e) {
                }
                String oldFloor = this.mFloor.getTag(R.id.tag_floor_select).toString().trim();
                if (!oldFloor.equals(select_floor)) {
                    String floor_str = select_floor;
                    if (!select_floor_name.equals("")) {
                        floor_str += "-" + select_floor_name;
                    }
                    this.mFloor.setText(floor_str);
                    this.mFloor.setTag(R.id.tag_floor_select, select_floor);
                    loadNumber();
                }
            }else if (requestCode == 5) {
                // The notice picker sets the take type; type 4 also sets Soldier.isSetBlack, which
                // lets input skip the phone checks.
                String notice_name = data.getStringExtra("notice_name");
                int notice_type = data.getIntExtra("notice_type",1);
                this.setTakeType(notice_type,notice_name);
                if(notice_type == 4){ //设置黑名单
                    Soldier.isSetBlack = 1;
                }else{
                    Soldier.isSetBlack = 0;
                }
            }
        }
    }

    /**
     * Opens the camera only for the first surface. A null holder is logged, and passing it on
     * makes initCamera throw IllegalStateException.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(SpeedActivity.TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!this.isHasSurface) {
            this.isHasSurface = true;
            this.initCamera(holder);
        }
    }

    /**
     * Releases the beeper, drops the HTTP client so that later requestPost calls finish the screen
     * instead of sending, and cleans up through closeView.
     */
    protected void onDestroy() {
        this.beepManager.close();
        this.client = null;
        this.closeView();
        this.finish();
        super.onDestroy();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Cleared so that the next onResume waits for a new surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.isHasSurface = false;
    }

    /**
     * Opens the camera on the given surface unless it is already open. Without camera permission
     * it requests it with code 1, and onRequestPermissionsResult continues from there.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        } else if (this.cameraManager.isOpen()) {
            Log.w(SpeedActivity.TAG, "initCamera() while already open -- late SurfaceView callback?");
        } else {
            this.surfaceHolder = surfaceHolder;
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.CAMERA"}, 1);
            } else {
                this.initCamera1();
            }

        }
    }

    /**
     * A grant for request 1 opens the camera; a denial leaves the preview closed.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length >= 1 && grantResults[0] == 0) {
            this.initCamera1();
        }

    }

    private void showWaringDialog() {
        (new android.app.AlertDialog.Builder(this)).setTitle("警告！").setMessage("请前往设置->应用->小兵驿站->权限中打开相关权限，否则功能无法正常运行！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SpeedActivity.this.finish();
            }
        }).show();
    }

    /**
     * Opens the camera driver, creates the decode handler once, and computes the crop rectangle.
     * Any IO or runtime error shows the camera dialog, which closes the screen.
     */
    private void initCamera1() {
        try {
            this.cameraManager.openDriver(this.surfaceHolder);
            if (this.handler == null) {
                // onResume sets the handler to null, so a new one is built once per resume; 1024
                // is passed through to SpeedActivityHandler as given.
                this.handler = new SpeedActivityHandler(this, this.cameraManager, 1024);
            }
            this.initCrop();
        } catch (IOException e) {
            Log.w(SpeedActivity.TAG, e);
            this.displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(SpeedActivity.TAG, "Unexpected error initializing camera", e);
            this.displayFrameworkBugMessageAndExit();
        }

    }

    /**
     * Returns the form to its start state after a booking or a cancel. It drops the stored number
     * and the per-parcel fields and flags, restarts the preview, and loads a new number, through
     * getRandom when the code type is 0.
     */
    private void resetView() {
        this._netMobileExists.clear();
        this.markMiddleNumber = "";
        this.spEditor.remove(this.numberKeyFinal);
        this.spEditor.remove(this.numberDataKeyFinal);
        this.spEditor.apply();
        // A lost version is read again, with a fixed fallback if the package lookup fails.
        if(Soldier.isEmpty(this.versionName)){
            try {
                this.getPhoneInfo();
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "3.0.11";
                e.printStackTrace();
            }
        }
        this.cbSmsAgent.setEnabled(true);
        this.memberList.clear();
        this._selectMember = null;
        this.getDateInfo();
        this.mOCRmRecName = "";
        Soldier.shortNoRepeat = 0;
        this.mNumber.setText("");
        this.mNumber.setTag("");
        this.mConNumber.setTag("");
        this.mRecipientNo.setText("");
        this.randomNumber = "";
        this.noticeCheck = true;
        this.memberTagCheck = true;
        this.memberTag = "";
        this.takePrice = "";
        this.hebing = "0";
        this.crediblePhoneNum = "";
        this.notice_desc = "";
        this.ocrMobiles.clear();
        Soldier.scanedNo = "";
        // The company is cleared only when carrier guessing is on; when it is off, the remembered
        // company stays.
        String cp_tag = this.sp.getString("delivery_switch", "on");
        if (!cp_tag.equals("off")) {
            this.mCompanyCode.setText("");
            this.mCompanyCode.setTag("");
        }
        this.cbCod.setChecked(false);
        // Unticking agent SMS re-enables the phone and name fields through its listener; since
        // _netMobileExists was cleared first, no numbers are offered.
        this.cbSmsAgent.setChecked(false);
        this.mRecMobile.setText("");
        this.mRecMobile.setTag("");
        this.mRecName.setText("");
        this.mTakeType.setText("");
        this.mTakeType.setTag(0);
        this.mCourier.setText("");
        this.mCourier.setTag("");
        Soldier.isSetBlack = 0;
        // Restarts decoding for the next parcel when the handler exists.
        if (handler != null) {
            Message message = Message.obtain(handler, R.id.restart_preview);
            message.sendToTarget();
        }
        if (this.mNewMobile.getVisibility() == View.VISIBLE) {
            this.mNewMobile.setVisibility(View.INVISIBLE);
        }
        if( !Soldier.isEmpty(this.msgCodeType) && Integer.parseInt(this.msgCodeType) == 0){
            this.getRandom();
        }else{
            loadNumber();
        }
    }
    /**
     * Reports that camera data cannot be read; both the button and cancelling the dialog close the
     * screen.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                SpeedActivity.this.finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                SpeedActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * Switches the flash on through the camera manager and shows the open icon; turnFlashLightOff
     * mirrors it.
     */
    private void turnFlashlightOn() {
        this.mNeedFlashLightOpen = false;
        this.imageViewFlash.setImageResource(R.drawable.speed_splash_open);
        this.getCameraManager().setFlashLight(true);
    }

    private void turnFlashLightOff() {
        this.mNeedFlashLightOpen = true;
        this.imageViewFlash.setImageResource(R.drawable.speed_splash_close);
        this.getCameraManager().setFlashLight(false);
    }

    /**
     * Maps the crop view from layout pixels into camera-resolution pixels. The camera resolution
     * is landscape and the layout is portrait, so x scales by camera height over container width
     * and y by camera width over container height.
     */
    private void initCrop() {
        int cameraHeight = this.cameraManager.getCameraResolution().y;
        int cameraWidth = this.cameraManager.getCameraResolution().x;
        Log.d("zww", "camera的信息:" + cameraHeight + "-" + cameraWidth);
        int[] location = new int[2];
        this.scanCropView.getLocationInWindow(location);
        Log.d("zww", "扫描框的位置:" + location[0] + "-" + location[1]);
        int x = location[0];
        // The window position includes the status bar and title height, which are subtracted to
        // get a position inside the content.
        int y = location[1] - this.getStatusBarHeight() - this.getTitleHeight();
        Log.d("zww", "状态栏高度:"+this.getStatusBarHeight());
        int cropWidth = this.scanCropView.getWidth();
        int cropHeight = this.scanCropView.getHeight();
        Log.d("zww", "扫描框的宽高:" + cropWidth + "-" + cropHeight);
        int containerWidth = this.scanContainer.getWidth();
        int containerHeight = this.scanContainer.getHeight();
        Log.d("zww", "布局容器的宽高:" + containerWidth + "-" + containerHeight);
        // For a 1920x1080 camera, a 540x960 container and a 450x200 crop at 90,300, this gives x2
        // 180, y2 600, width 900 and height 400, so the rectangle is Rect(180, 600, 1080, 1000).
        int x2 = x * cameraHeight / containerWidth;
        int y2 = y * cameraWidth / containerHeight;
        int cropWidth2 = cropWidth * cameraHeight / containerWidth;
        int cropHeight2 = cropHeight * cameraWidth / containerHeight;
        this.mCropRect = new Rect(x2, y2, x2 + cropWidth2, y2 + cropHeight2);
        Log.d("zww", this.mCropRect.toString());
    }

    /**
     * Reads the system status bar height by reflection on the internal dimension class, and
     * returns 0 if that lookup fails.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            return this.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The title height is the content view's top minus the status bar height, or 0 on any error.
     */
    public int getTitleHeight() {
        try {
            Window window = this.getWindow();
            View v = window.findViewById(Window.ID_ANDROID_CONTENT);
            int contentViewTop = v.getTop();
            int statusBarHeight = this.getStatusBarHeight();
            return contentViewTop - statusBarHeight;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
