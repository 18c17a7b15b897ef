/*
 * Runs a handheld-scanner parcel check-in screen. A scanned or typed waybill is matched to a
 * carrier. The recipient's mobile comes from OCR of preview frames, typed digits or a server
 * lookup. A pickup code is built from a cached or server-issued sequence number, and input() posts
 * the whole record with an optional photo. Scanner output arrives through OnPreViewCallBack,
 * onScanSucceed, handleDecode and the broadcast receiver. Lookups chain getCompanyInfo into
 * getCourier and getPackage_info, whose replies fill the form through selectMobileDo, dialogs or
 * searchMobile. OkHttp callbacks run off the UI thread and hand results back through uiHandler,
 * while flags such as inputLock, lockedGetUserInfo, scanMobileLock and mobileInput keep lookups
 * and submissions from overlapping.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.xtgyl.soldier.R;
import com.zenvitor.Soldier;
import com.kyleduo.switchbutton.SwitchButton;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.newland.pdalibrary.IntentDef;
import com.newland.pdalibrary.ScanTool;
import com.vellaVo.OCRController;
import com.vellaVo.hwocr.HwOcr;
import com.vellaVo.hwocr.OcrHandler;
import com.vellaVo.tool.DeviceType;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultReceiver;
import com.xys.libzxing.zxing.dialog.SingleChoiceDialog;
import com.xys.libzxing.zxing.dialog.SmsAgentSingleChoiceDialog;
import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.MobileBeepManager;
import com.xys.libzxing.zxing.utils.SoundManage;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.cytarex.print.PrintUtil;
import com.zenvitor.HttpUtil;
import com.zenvitor.Printer;
import com.xys.libzxing.zxing.dialog.Multi3InputDialog;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import org.json.JSONException;
import com.android.tu.loadingdialog.LoadingDailog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import com.xys.libzxing.zxing.dialog.SelectMobile;
import android.app.AlertDialog;
import android.Manifest;
import android.content.Intent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.xys.libzxing.zxing.speech.MySpeech;
import com.xys.libzxing.zxing.speech.MySpeechAli;
import java.util.Date;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.ant.phone.xmedia.algorithm.OCR;
import com.zenvitor.ScanResult;
import com.google.zxing.Result;
import com.vellaVo.hwocr.OcrResult;
import io.dcloud.feature.internal.sdk.SDK;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import com.newland.pdalibrary.CodeCoordinate;
import com.vellaVo.tool.model.NV21Frame;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

/**
 * One instance receives many kinds of callback: scanner preview frames through OnImageListener,
 * broadcast scan results through ScanResultCallback, results from two OCR engines, handler
 * messages for sensor polling, and click and touch events for the form.
 */
public class PdaActivity   extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, ScanResultCallback, Handler.Callback, IntentDef.OnImageListener, OcrHandler, OCRController.OcrHandler
{
	/**
	 * Frame size requested from the scanner when it connects in onCreate; onResume reconnects with
	 * the same 1280 by 800 written as literals.
	 */
	private static final int DE3_HEIGHT = 800;
	private static final int DE3_WIDTH = 1280;
	private static final int ECHO_OK = 0;
	/**
	 * Message codes for mHandler. handleMessage treats both the same way, by asking the scanner
	 * for sensor info, and only MSG_GET_SENSOR_INFO is sent, once, 200 ms after creation.
	 */
	private static final int MSG_GET_SENSOR_INFO = 1;
	private static final int MSG_GET_SPEED_INFO = 2;
    private static final String TAG = "PdaActivity";
	/**
	 * Day of month as two characters and day of week as 1 (Monday) to 7 (Sunday). Both are filled
	 * by getDateInfo and fed into the pickup code; being static, they are shared with any later
	 * instance.
	 */
	private static String mDay = "";
	private static String mWeek = "";
	/**
	 * Pickup-code settings read from per-user preferences in initView and overwritten by the
	 * getNumber reply. createNumber parses all three as integers and does nothing until all are
	 * non-empty; a code type of 0 selects the mode that first fetches randomNumber.
	 */
	private static String msgCodeType = "1";
	private static String selected_number_length = "";
	private static String selected_number_month = "";
	/**
	 * Waybill of the latest submission, set inside input() so printTakeCode can still send it
	 * after the form has been reset.
	 */
	private static String waybillNo = "";
	/**
	 * Day of month taken from the server's time field by getNumber and numberExist; once set,
	 * getDateInfo prefers it over the device clock.
	 */
	private static String webMDay = "";
	
    private SurfaceView surfeceView = null;

    private Bitmap mBitmap;

	private RelativeLayout scanCropView;
	private ImageView scanLine;
	private RelativeLayout scanContainer;

	private RecycledImageView imageViewCapture;

	private boolean mNeedFlashLightOpen = true;
	private boolean mNeedInputOpen = true;
	private boolean mNeedSpeechOpen = true;
    private Rect mCropRect = null;
    private boolean isHasSurface = false;
    private SurfaceHolder surfaceHolder = null;
	private BasePopupView basePopupView;
	private BeepManager beepManager;
	private MobileBeepManager mobileBeepManager;
	private CheckBox cbCod = null;
	private CheckBox cbSmsAgent = null;
	private CheckBox cbLockFrameFloor = null;
	private EditText mRecipientNo = null;
	private EditText mCompanyCode = null;
	private EditText mCourier = null;
	private EditText mRecMobile = null;
	private EditText mRecName = null;
	private EditText mFrameCode = null;
	private EditText mFloor = null;
	private EditText mNumber = null;
	private TextView mScanTip;
	private ImageView goCourier;
	private ImageView goFrame;
	private ImageView goFloor;
	private ImageView goNumber;
	private TextView mConNumber;
	
	SoundManage soundManage;
	
	/**
	 * Candidate members for the current mobile, filled by searchMobile. showSingleAlertDialog
	 * shows a copy of it, and input() refuses a record with entries here but no chosen take type.
	 */
	List<Member> memberList = new ArrayList<>();
	
	/**
	 * Package-lookup records whose mobile is a full 11-character number without '*'. They are kept
	 * while the parcel supports agent SMS so that unchecking the agent box can still offer them.
	 */
	List<JSONObject> _netMobileExists = new ArrayList<>();
	
	private TextView mTakeType;
	private ListView lMemberList;
	private Button btnInput, btnReset;
	private Button btnSpeedInput;
	private ImageView cancelRecipientNo;
	private ImageView cancelRecMobile;
	private ImageView cancelRecName;
	private ImageView imageViewBack;
	private ImageView imageViewSpeech;
    private ImageView imageViewSpeechMobile;
	private ImageView ocrPreview;
	private SwitchButton fastInput;
	private ImageView mNewMobile;
	/**
	 * Shared HTTP client with 3-second connect and read timeouts. It is set to null in onDestroy,
	 * after which requestPost finishes the activity instead of sending.
	 */
	private OkHttpClient client;
	/**
	 * Shelf list from the frames request. Each entry carries code, name, frame_start_num, floor
	 * and floor_name; setFrameNum reads it and the shelf picker receives it as text.
	 */
	private JSONArray frameArray;
	private HwOcr hwOcr;
	private String intentUserId;
	private String intentUserToken;
	private Handler mHandler;
	private Paint mPaint;
	private SingleChoiceDialog mSingleChoiceDialog;
	private SmsAgentSingleChoiceDialog mSmsSingleChoiceDialog;
	/**
	 * Cleared when the shelf or floor picker returns, so the following onRestart skips one station
	 * refresh and then sets it again.
	 */
	private boolean needGetUserInfo;
	private OCRController ocrController;
	private ScanResultReceiver scanResultReceiver;
	private String voiceType;

	/**
	 * Preference-key prefix for cached sequence numbers. initView appends the user id once, and
	 * loadNumber appends shelf code and floor to form numberKeyFinal.
	 */
	private String numberKey = "number_";
	private String randomNumber = "";
	/**
	 * Keys holding the current sequence number and the day it was issued. loadNumber sets them,
	 * and they are removed after each submission or reset so the next number is fetched fresh.
	 */
	private String numberKeyFinal = "";
	private String numberDataKeyFinal = "";
	/**
	 * Sent as mobileGetType to say how the mobile was obtained. It is set to 1 for a manual or
	 * list choice, 2 for the package lookup, 22 for a highlighted package-lookup value later
	 * turned into 2, 3 for a camera scan search, 5 from setRecMobile and 6 for a scanner-device
	 * match.
	 */
	private String mobileGetType = "1";
	/**
	 * From station info; when positive, loadNumber keys the sequence number per floor as well as
	 * per shelf.
	 */
	private int floorCode = 0;
	private int datePrefix = 1;
	/**
	 * "on" makes each successful submission print the pickup code on the Bluetooth printer from a
	 * separate thread.
	 */
	private String instockPrintTakecode = "off";
	private String pageId = "";
	private String templateId = "";
	private String adsId = "";
	private String printerName = "";
	private String printerAddress = "";
	private String crediblePhoneNum = "";
	/**
	 * Set to "1" by a lookup record whose mobile should show its fourth to seventh characters in
	 * red.
	 */
	private String markMiddleNumber = "";
	/**
	 * Created during construction, so its posted runnables run on the main thread; network
	 * callbacks use it to touch views.
	 */
	private Handler uiHandler = new Handler();
	List<String> ocrMobiles = new ArrayList<>();
	Bitmap resultImage = null;
	private String sframeCode = "";
	/**
	 * Take type sent with a submission, read from mTakeType's tag. 4 means blacklist; -1, 2 and 3
	 * are delivery requests that need a confirmation; 0 is sent as 1.
	 */
	private String sTakeType = "0";
	/**
	 * Tag of the chosen recipient; when non-empty, input() asks once for confirmation before
	 * submitting.
	 */
	private String memberTag = "";
	/**
	 * One-shot confirmation flags: true means the warning is still due. Confirming sets the flag
	 * false and calls input() again so the check is skipped, while resetView or cancelling sets it
	 * back to true.
	 */
	private boolean memberTagCheck = true;
	private int touch_flag = 0;
	/**
	 * Set to 0 around programmatic writes to the mobile field so the text watcher and focus
	 * listener do not start another searchMobile; 1 lets typed input trigger lookups.
	 */
	private int mobileInput = 1;
	/**
	 * Keeps input() from overlapping itself. It is set on entry and cleared on every early return,
	 * when a dialog hands control back, and when the upload ends.
	 */
	private boolean inputLock = false;
	/**
	 * Throttles camera work: OnPreViewCallBack handles at most one frame every 3 seconds, and
	 * handleHwOcrResult ignores results while the flag is set.
	 */
	private boolean scanMobileLock = false;
	/**
	 * Blocks a second startActivityForResult until onResume sets it back to true.
	 */
	private boolean clickable = true;
	/**
	 * Sent as intercept_check. Confirming the server's -101 warning sets it false and stores the
	 * message in interceptDesc or notice_desc for the retry.
	 */
	private boolean interceptCheck = true;
	private boolean noticeCheck = true;
	private String takePrice = "";
	private String interceptDesc = "";
	private String notice_desc = "";
	private boolean mRegistered = false;
	public ScanTool mScanTool = null;
	/**
	 * Display rotation read from a system property in onResume. A value of 90 or 270 swaps width
	 * and height when frames are fitted, and any non-zero value rotates the drawn preview.
	 */
	private int mRotateDegrees = 0;
	/**
	 * Chooses the OCR path for preview frames: "cn" uses ocrController and any other value uses
	 * hwOcr.
	 */
	private String regEngine = "cn";
	/**
	 * Last waybill read by onScanSucceed. While it is non-empty and photos are enabled, each
	 * processed preview frame is saved as currentNo plus ".jpg".
	 */
	private String currentNo = "";
	private long currentNoTimestamp = 0L;
	private String mOCRmRecName = "";
	/**
	 * Version sent to the server when the package manager lookup fails.
	 */
	private String versionName = "3.3.1";
	/**
	 * Row chosen in a single-choice dialog; -1 tells DialogInsert that no mobile was picked, so
	 * agent SMS is used.
	 */
	private int selectIndex = -1;
	private Member _selectMember = null;
	/**
	 * "1" when the chosen member should be merged, which the dialog's cancel-side button sets;
	 * input() then sends member_merge with the member id.
	 */
	private String hebing = "0";
	/**
	 * Set by station info when showContainerNo is "1"; only then does input() send the vehicle tag
	 * number.
	 */
	private boolean needContainerNo = false;
	private boolean lockedGetUserInfo = false;
	/**
	 * Scale of the last converted frame, shared by yuv2Bitmap, the offset maths in
	 * OnPreViewCallBack and the corner drawing; 1 means unscaled.
	 */
	private float ratio = 1.0F;

	private ImageView mFlag;
	private RelativeLayout mFlagTip;
	private RelativeLayout mLineMobile;
	private RelativeLayout mLineName;
	/**
	 * While set, the shelf and floor pickers and scanned shelf codes are refused.
	 */
	private boolean lockedFrameFloor;
	private RelativeLayout cbLockContainerNo;
	private TextView cbLockContainerNoText;
	/**
	 * Vehicle tag number persisted under lock_container_no. Its label is green when a value is set
	 * and white when it is empty.
	 */
	private String lockedContainerNo = "";
	private SharedPreferences.Editor spEditor;
	private SharedPreferences sp;

	/**
	 * Returns the device's Settings.Secure ANDROID_ID, which input() sends as deviceId.
	 */
	public String getAndroidId(){
		String mAndroidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return mAndroidId;
	}

	public void setScanTip(String text){
		mScanTip.setText(text);
	}

	public ImageView getOcrPreviewe(){
		return ocrPreview;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Runs setup in a fixed order. Views are found before initView attaches listeners,
		// preferences are opened before the vehicle tag label is coloured, and the scanner is
		// connected before its handler is attached, so the sensor poll 200 ms later has a
		// connection.
		super.onCreate(savedInstanceState);
		needGetUserInfo = true;
		randomNumber = "";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_pda);
		surfeceView = (SurfaceView) findViewById(R.id.capture_preview);
		scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
		scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		imageViewSpeech = (ImageView) findViewById(R.id.speech_rec);
		imageViewSpeechMobile = (ImageView) findViewById(R.id.speech_rec_mobile);
		ocrPreview = (ImageView) findViewById(R.id.ocr_preview);
		mRecipientNo = (EditText) findViewById(R.id.text_recipient_no);
		mCompanyCode = (EditText) findViewById(R.id.company_code);
		mCourier = (EditText) findViewById(R.id.courier);
		mRecMobile = (EditText) findViewById(R.id.rec_mobile);
		mRecName = (EditText) findViewById(R.id.rec_name);
		mFrameCode = (EditText) findViewById(R.id.frame_code);
		mFloor = (EditText) findViewById(R.id.floor);
		mNumber = (EditText) findViewById(R.id.number);
		mScanTip = (TextView) findViewById(R.id.text_title);
		cbCod = (CheckBox) findViewById(R.id.pj);
		cbSmsAgent = (CheckBox) findViewById(R.id.sms_agent);
		cbLockFrameFloor = (CheckBox) findViewById(R.id.lock_frame_floor);
		cbLockContainerNo = (RelativeLayout) findViewById(R.id.lock_container_no);
		cbLockContainerNoText = (TextView) findViewById(R.id.container_no_title);
        // initView and getAliToken reopen the same preference file and replace both fields with
        // equivalent objects.
        sp = getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();
		lockedContainerNo = sp.getString("lock_container_no", "");
		if (Soldier.isEmpty(lockedContainerNo) || lockedContainerNo.length() == 0){
			cbLockContainerNoText.setTextColor(Color.WHITE);
		} else {
			cbLockContainerNoText.setTextColor(Color.GREEN);
		}
		cbLockContainerNo.setOnClickListener(this);
		mConNumber = (TextView) findViewById(R.id.com_number);
		// iScanTip 1 prompts for the waybill; any other value prompts for the mobile.
		if (Soldier.iScanTip == 1){
			mScanTip.setText("请扫描运单号");
		} else {
			mScanTip.setText("请扫描手机号");
		}
		goCourier = (ImageView) findViewById(R.id.courier_go);
		goFrame = (ImageView) findViewById(R.id.frame_code_go);
		goFloor = (ImageView) findViewById(R.id.floor_go);
		mTakeType = (TextView) findViewById(R.id.take_type);
		lMemberList = (ListView) findViewById(R.id.member_list);
		
		btnInput = (Button) findViewById(R.id.input);
		btnReset  = (Button) findViewById(R.id.reset);
		btnSpeedInput = (Button) findViewById(R.id.speed_input);
		cancelRecipientNo = (ImageView) findViewById(R.id.cancel_recipient_no);
		cancelRecMobile  = (ImageView) findViewById(R.id.cancel_rec_mobile);
		cancelRecName =  (ImageView) findViewById(R.id.cancel_rec_name);
		mFlag = (ImageView) findViewById(R.id.take_type_img);
		fastInput = (SwitchButton) findViewById(R.id.fast_input);
		mNewMobile = (ImageView) findViewById(R.id.new_mobile);
		mFlagTip  = (RelativeLayout) findViewById(R.id.flag_tip);
		mLineMobile  = (RelativeLayout) findViewById(R.id.line_mobile);
		mLineName  = (RelativeLayout) findViewById(R.id.line_name);
		// The shelf and floor lock always starts released, whatever was checked on an earlier
		// visit.
		lockedFrameFloor = false;
		cbLockFrameFloor.setChecked(false);
        client = new OkHttpClient.Builder()
				.connectTimeout(3000, TimeUnit.MILLISECONDS)
				.readTimeout(3000, TimeUnit.MILLISECONDS)
				.build();
		beepManager = new BeepManager(this);
		mobileBeepManager  = new MobileBeepManager(this);
		imageViewBack = (ImageView) findViewById(R.id.capture_back);
		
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
		mFlagTip.setOnClickListener(this);
		// The shared static beeper is created only if missing, and onDestroy closes it.
		if(Soldier.beepManager == null){
			Soldier.beepManager = new BeepManager(this);
		}
		soundManage = new SoundManage();
		initView();
		
		// The scanner delivers preview frames to OnPreViewCallBack through this listener.
		mScanTool = new ScanTool(this);
        mScanTool.SetOnImageListener(this);
        mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT);
        mHandler = new Handler(this);
        mScanTool.setHandler(mHandler);
        
        mHandler.sendEmptyMessageDelayed(MSG_GET_SENSOR_INFO, 200);
        scanResultReceiver = new ScanResultReceiver();
        registerBroadcast();
        
        mPaint = new Paint();
		ocrController = new OCRController(this, DeviceType.PDA);

        // Popups open with no animation and a fully transparent backdrop.
        XPopup.setAnimationDuration(0);
        XPopup.setShadowBgColor(Color.argb(0,0,0,0));

		// The date parts must exist before the first createNumber call computes a pickup code.
		getDateInfo();

		//获取应用版本
		try {
			getPhoneInfo();
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "3.3.1";
			e.printStackTrace();
		}
    }

	/**
	 * Fills mDay and mWeek. mDay is the server's day once one has been received; otherwise it
	 * comes from the device calendar padded to two characters, so the 5th becomes "05".
	 */
	private void getDateInfo() {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		if (webMDay != null && webMDay.length() != 0){
			mDay = webMDay;
		} else {
			mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			if (mDay.length() == 1){
				mDay = "0" + mDay;
			}
		}

		//1 2 3 4 5 6 7   -> 7 1 2 3 4 5 6
		mWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		// Calendar counts Sunday as 1, so Sunday becomes "7" and Monday (2) becomes "1".
		if("1".equals(mWeek)){
			mWeek = "7";
		} else if("2".equals(mWeek)){
			mWeek = "1";
		} else if("3".equals(mWeek)){
			mWeek = "2";
		}else if("4".equals(mWeek)){
			mWeek = "3";
		} else if("5".equals(mWeek)){
			mWeek = "4";
		} else if("6".equals(mWeek)){
			mWeek = "5";
		}else if("7".equals(mWeek)){
			mWeek = "6";
		}
	}

	/**
	 * Throws NameNotFoundException, which callers catch to fall back to the default version; the
	 * name passes through Soldier.verifyVersion before it is used.
	 */
	private void getPhoneInfo() throws PackageManager.NameNotFoundException {
		versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		versionName = Soldier.verifyVersion(versionName);
		Log.d("versionName", versionName);
	}

    
    public void showSingleAlertDialog() {
		// Lets the operator pick one of several members for a mobile, and returns at once when
		// memberList is empty. Any earlier dialog is dismissed first, and the list is copied so
		// later clears of memberList do not change what the buttons index into. The cancel-side
		// button takes the choice and marks it for merging; the OK button takes it without merging
		// and flags id 0 as a new user. Either button then submits at once when fast input is on
		// and the form is complete.
		if(memberList.size() == 0){
    		return;
    	}
		if(mSingleChoiceDialog != null){
			mSingleChoiceDialog.dismiss();
		}
    	List<Member> tempList = new ArrayList<>();
		tempList.addAll(memberList);
    	mSingleChoiceDialog = new SingleChoiceDialog(PdaActivity.this, tempList); 
    	mSingleChoiceDialog.setTitle("该手机号有多个名称，请选择合并");
		mSingleChoiceDialog.setmTVDesc("(仅合并与所选手机号相同的重复手机号数据)");
        mSingleChoiceDialog.setOnCancelButtonListener(new DialogInterface.OnClickListener() {  
        	@Override
			public void onClick(DialogInterface dialog, int which) {  
        		int curSelect = mSingleChoiceDialog.getSelectItem();
		    	selectIndex = curSelect;
		    	hebing = "1";
		    	if(tempList.size() == 0){
		    		return;
				}
				_selectMember = tempList.get(selectIndex);
		    	// mobileInput is 0 only while the field is written, so the text watcher does not
		    	// search again for the chosen mobile.
		    	mobileInput = 0;
		    	mRecMobile.setText(_selectMember.getMobile());
            	mobileGetType = "1";
		    	mobileInput = 1;
		    	mRecName.setText(_selectMember.getName());
		    	setTakeType(_selectMember.getTakeType(), _selectMember.getNoticeType());
				memberTag = _selectMember.getMember_tag();
				if(fastInput.isChecked()){
					boolean canInput = false;
					// Fast input needs exactly 11 characters with no '*', a waybill, a carrier and
					// no new-user marker.
					if(mRecMobile.getText().toString().trim().length() == 11 && !mRecMobile.getText().toString().trim().contains("*")){
						canInput = true;
					}
					if(!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim())
							&& canInput && mNewMobile.getVisibility() == View.INVISIBLE){
						input();
					}
				}
        	}  
		});  
		mSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				int curSelect = mSingleChoiceDialog.getSelectItem();
				selectIndex = curSelect;
				hebing = "0";
				if(tempList.size() == 0){
					return;
				}
				Member member = tempList.get(selectIndex);
				mobileInput = 0;
				mRecMobile.setText(member.getMobile());
				mobileGetType = "1";
				mobileInput = 1;
				mRecName.setText(member.getName());
				setTakeType(member.getTakeType(), member.getNoticeType());
				memberTag = member.getMember_tag();
				if(member.getId() == 0){
					mNewMobile.setVisibility(View.VISIBLE);
					playUrlSound("新用户，请核对手机号");
				} else {
					mNewMobile.setVisibility(View.INVISIBLE);
				}
				if(fastInput.isChecked()){
					boolean canInput = false;
					if(mRecMobile.getText().toString().trim().length() == 11 && !mRecMobile.getText().toString().trim().contains("*")){
						canInput = true;
					}
					if(!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim())
							&& canInput && mNewMobile.getVisibility() == View.INVISIBLE){
						input();
					}
				}
			}
		});
    	mSingleChoiceDialog.show();  
    }
    
    private void registerBroadcast()
    {
        // Listens for the scanner's result action. The callback is set after registering, and
        // mRegistered lets onDestroy unregister only what was registered.
        IntentFilter intentFilter = new IntentFilter();
        String SCANNER_RESULT_ACTION = "nlscan.action.SCANNER_RESULT";
        intentFilter.addAction(SCANNER_RESULT_ACTION);
        registerReceiver(scanResultReceiver, intentFilter);
        scanResultReceiver.setCallback(this);
        mRegistered = true;
    }

	public void requestPost(String url, Map<String,String> params, final HttpCallBack callBack) {
		// Sends a form POST asynchronously; a null params map sends an empty form. On failure a
		// toast names the cause (connection refused, timeout or no active network) and
		// callBack.onError still runs. Any HTTP response, whatever its status, goes to
		// callBack.onSuccess, which must read the body itself.
		FormBody.Builder builder = new FormBody.Builder();
		if (params != null) {
			for (String key:params.keySet()) {
				builder.add(key, params.get(key));
			}
		}
		FormBody formBody = builder.build();
		Request request = new Request.Builder().url(url)
				.post(formBody)
				.build();// 创建Request对象

		// 发送请求
		if (client == null){
			finish();
		} else {
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Call call, final IOException e) {
					// Connectivity decides which message is shown; with a network present,
					// IOException types other than these two show nothing.
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					if (info != null && info.isAvailable()) {
						if (e instanceof ConnectException){
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(PdaActivity.this,
											"连接异常，请检查网络", Toast.LENGTH_LONG).show();
								}
							});
						}
						if (e instanceof SocketTimeoutException){
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(PdaActivity.this,
											"服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
								}
							});
						}
					} else {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PdaActivity.this,
										"网络异常，请检查网络", Toast.LENGTH_LONG).show();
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
	}
	private void initView() {

		// Reads the per-user settings and wires the form's listeners. Keys carry the user id from
		// the launching intent, so each user has separate values. The shelf and floor fields start
		// hidden until getUserInfo confirms that shelves are enabled.
		mFrameCode.setVisibility(View.INVISIBLE);
		mFloor.setVisibility(View.INVISIBLE);
		goFrame.setVisibility( View.INVISIBLE );
		goFloor.setVisibility( View.INVISIBLE );

		sp = getSharedPreferences("soldier", 0);
		spEditor = sp.edit();

		intentUserToken = getIntent().getStringExtra("userToken");
		Soldier.userToken = intentUserToken;
		intentUserId = getIntent().getStringExtra("userId");
		// Without a user id none of the per-user settings are read, and numberKey stays the bare
		// prefix.
		if(!Soldier.isEmpty(intentUserId)){
			String pageIdkey = intentUserId + "_page_id";
			String templateIdkey = intentUserId + "_template_id";
			String adsIdkey = intentUserId + "_ads_id";
			String printKey = intentUserId + "_instock_new_print_takecode";
			String messageCodeKey = intentUserId + "_instock_number_method";
			String numberLengthKey = intentUserId + "_instock_number_length_fixed";
			String takeCodeType = intentUserId + "_instock_msg_code_type";

			numberKey = numberKey + intentUserId;

			pageId = sp.getString(pageIdkey, "1");
			templateId = sp.getString(templateIdkey, "1");
			adsId = sp.getString(adsIdkey, "");

			// Prefers the default Bluetooth printer and falls back to the shelf printer's name and
			// address; an empty printerName later stops printTakeCode.
			String dname = PrintUtil.getDefaultBluetoothDeviceName(getApplicationContext());
			if(dname == null || "".equals(dname)){
				printerName = PrintUtil.getCodeShelvesBluetoothDeviceName(getApplicationContext());
				printerAddress = PrintUtil.getCodeShelvesBluetoothDeviceAddress(getApplicationContext());
			}else{
				printerName = dname;
				printerAddress = PrintUtil.getDefaultBluethoothDeviceAddress(getApplicationContext());
			}

            msgCodeType = sp.getString(takeCodeType,"");
			Log.d("msgCodeType",msgCodeType);
			// An empty stored code type is treated as type 1.
			if(Soldier.isEmpty(msgCodeType)){
                msgCodeType = "1";
            }

			instockPrintTakecode =  sp.getString(printKey,"off");
			Log.d("instockPrintTakecode:",instockPrintTakecode+",printerName="+printerName);
			if(instockPrintTakecode.equals("on") && printerName.length() == 0){
				Toast.makeText(PdaActivity.this,"没有找到匹配打印机", Toast.LENGTH_LONG).show();
			}

			selected_number_month = sp.getString(messageCodeKey,"");
			selected_number_length = sp.getString(numberLengthKey,"");
            // An empty fixed length is stored as "0" so createNumber can parse it.
            if(selected_number_length==null || selected_number_length.length()==0) {
				selected_number_length = "0";
			}

            // Type 0 first fetches a random pickup code, and getRandom then calls loadNumber.
            if(!Soldier.isEmpty(msgCodeType)) {
                if (Integer.parseInt(msgCodeType) == 0) {
					getRandom();
				}
            }
		}

		getConfig();

		Log.d("OkHttp", Soldier.getType(""));

		JSONObject o = new JSONObject();
		Log.d("OkHttp", Soldier.getType(o));

		// Photos are assumed on until getUserInfo replaces this with the station's instockPhoto
		// value.
		Soldier.instockPhoto = 1;

		getUserInfo();

		lMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// Picking a row from the inline list fills mobile, name and take type without
				// starting another lookup.
				Member member = memberList.get(position);
				mobileInput = 0;
				mRecMobile.setText(member.getMobile());
				mobileGetType = "1";
				mobileInput = 1;
				mRecName.setText(member.getName());
				lMemberList.setVisibility(View.GONE);

				setTakeType(member.getTakeType(),member.getNoticeType());

				memberTag = member.getMember_tag();

				if(fastInput.isChecked()){
					boolean isMobile = mRecMobile.getText().toString().trim().length() == 11 && !mRecMobile.getText().toString().trim().contains("*");
					if(!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && isMobile && mNewMobile.getVisibility() == View.INVISIBLE){
						input();
					}
				}

			}
		});

		mRecipientNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// Leaving the waybill field starts the carrier guess, which goes on to fetch the
				// courier and package info.
				if(!b){
					getCompanyInfo();

					cancelRecipientNo.setVisibility(View.INVISIBLE);
					imageViewSpeech.setVisibility(View.VISIBLE);
				}else{
					if(!Soldier.isEmpty(mRecipientNo.getText().toString().trim())){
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
				if(Soldier.isEmpty(s.toString())){
					cancelRecipientNo.setVisibility(View.INVISIBLE);
					imageViewSpeech.setVisibility(View.VISIBLE);
				}else{
					if(mRecipientNo.hasFocus()){
						cancelRecipientNo.setVisibility(View.VISIBLE);
						imageViewSpeech.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit of the waybill rebuilds the pickup code, because the waybill tail is
				// one of its inputs.
				createNumber();
			}
		});

		mRecMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// On leaving the field, an entry that is not 11 characters is searched.
				// searchMobile only queries at 4 or 11 characters for this type, so in effect this
				// sends a typed 4-digit tail.
				if(!b){
					String mobile_code = mRecMobile.getText().toString().trim();
					if(mobileInput==1){
						if(mRecMobile.getText().toString().trim().length() !=11) {
							searchMobile(mobile_code, "mobile");
						}
					}
					cancelRecMobile.setVisibility(View.INVISIBLE);
					imageViewSpeechMobile.setVisibility(View.VISIBLE);
				}else{
					if(!Soldier.isEmpty(mRecMobile.getText().toString().trim())){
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
				String mobile_code = s.toString();
				if(mobileGetType=="22"){
					mobileGetType="2";
					mRecMobile.setText(mobile_code);
					mRecMobile.setSelection(mobile_code.length());
				}
				if(Soldier.isEmpty(mobile_code)){
					cancelRecMobile.setVisibility(View.INVISIBLE);
					mNewMobile.setVisibility(View.INVISIBLE);
					imageViewSpeechMobile.setVisibility(View.VISIBLE);
					lMemberList.setVisibility(View.INVISIBLE);
				}else{
					if(mRecMobile.hasFocus()){
						cancelRecMobile.setVisibility(View.VISIBLE);
						imageViewSpeechMobile.setVisibility(View.INVISIBLE);
						// While the field has focus the server is asked at exactly 4 characters
						// (tail search) and at 11 (full number): typing 1380 queries once, and
						// 13800001111 queries again.
						if(mobileInput == 1){
							if(mobile_code.length() == 4 || mobile_code.length() == 11){
								searchMobile(mobile_code, "mobile");
							}
						}
						// The new-user marker only applies to a complete number, so it is hidden
						// at any other length.
						if(mobile_code.length() !=11 ){
							mNewMobile.setVisibility( View.INVISIBLE );
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d("createNumber","12");
				createNumber();
			}
		});

		mNumber.setOnFocusChangeListener( new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if(!b){
					Log.d("createNumber","13");
					createNumber();
				}else{
					if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())) {
						cancelRecipientNo.setVisibility(View.VISIBLE);
						imageViewSpeech.setVisibility(View.INVISIBLE);
					}
				}
			}
		} );

		mNumber.addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String number = s.toString();
				// Keeps at most six characters. A seventh makes the watcher rewrite the field with
				// the first six, which fires the watcher once more with a valid length.
				if(number.length() >= 7){
					mNumber.setText(number.substring(0,6));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				createNumber();
			}
		} );

		fastInput.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// The choice is stored under fast_input and restored below the next time the
				// screen opens.
				fastInput.setChecked(b);
				spEditor.putBoolean("fast_input", b);
				spEditor.apply();
			}
		});

		boolean fastInput1 = sp.getBoolean("fast_input",false);
		if(fastInput1 ){
			fastInput.setChecked(fastInput1);
		}

		cbSmsAgent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Checking is allowed when privacy calling is off and the package lookup left an
				// agent SMS type in the tag, or when isSystemDaiSms marks a programmatic check,
				// which is consumed here; otherwise the box is unchecked again. While it is
				// checked, mobile and name are greyed out and disabled.
				if(b){
					if(!Soldier.isSmsPriacyOpen(PdaActivity.this) && cbSmsAgent.getTag()!=null && !cbSmsAgent.getTag().equals("")) {
						mLineMobile.setBackgroundColor( Color.parseColor( "#b3b3b3" ) );
						mLineName.setBackgroundColor( Color.parseColor( "#b3b3b3" ) );
						mRecMobile.setEnabled(false);
						mRecName.setEnabled(false);
						Soldier.iScanTip = 1;
					}else if(Soldier.isSystemDaiSms == 1){
						mRecMobile.setTag("");
						mLineMobile.setBackgroundColor( Color.parseColor( "#b3b3b3" ) );
						mLineName.setBackgroundColor( Color.parseColor( "#b3b3b3" ) );
						mRecMobile.setEnabled(false);
						mRecName.setEnabled(false);

						Soldier.iScanTip = 1;
						Soldier.isSystemDaiSms = 0;
					}else{
						cbSmsAgent.setChecked(false);
					}
				}else {
					// Unchecking re-enables the fields. If the package lookup left usable mobiles
					// they are offered: a popup for several, direct fill for one.
					mRecMobile.setEnabled(true);
					mRecName.setEnabled(true);
					mLineMobile.setBackground(getResources().getDrawable(R.drawable.edit_bg));
					mLineName.setBackground(getResources().getDrawable(R.drawable.edit_bg));
					String value="";
					if(_netMobileExists.size()>0) {

						try {
							// The tag may be null; the empty catch then leaves value as an empty
							// string.
							value = mRecMobile.getTag().toString().trim();
						}catch (Exception e){

						}


						List<JSONObject> users = new ArrayList<JSONObject>();
						users.addAll(_netMobileExists);
						if(users.size()>1) {
							try {
								selectMobiles(value,users,resultImage);
								_netMobileExists.clear();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else if(users.size()==1){
							selectMobileDo(value,users);
						}
					}
				}
			}
		});

		cbLockFrameFloor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					lockedFrameFloor = true;
				}else{
					lockedFrameFloor = false;
				}
			}
		});

        cbCod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Only a press by the user shows the confirmation, so setChecked from the package
				// lookup stays silent. Cancelling unchecks the box; confirming leaves it checked,
				// so input() asks for the amount.
				if (!compoundButton.isPressed()) {
					return;
				}
                if(b){

					final SweetAlertDialog dialog = new SweetAlertDialog(PdaActivity.this, SweetAlertDialog.WARNING_TYPE);
					dialog.setCancelable( false );
					dialog.setTitleText( "提醒" )
							.setContentText( "代收货款，请确认!" )
							.setConfirmText( "确定" )
							.setCancelText( "取消" ).showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									cbCod.setChecked(false);
									sweetAlertDialog.cancel();
								}
							}).show();
				}

            }
        });

	}


	private void closeView() {
		// Clears state as the screen closes: the cached carrier, the selected shelf tag and the
		// scan flags. When photos are enabled, every file ending in jpg in the app's files
		// directory is deleted, which removes the waybill photos written by saveFile.
		spEditor.remove("cp_code");
		spEditor.remove("cp_name");
		spEditor.apply();
		mFrameCode.setText("");
		mFrameCode.setTag("");
		Soldier.iScanTip = 1;
		Soldier.isSetBlack = 0;
		if(Soldier.instockPhoto>0){
			for(String filename:getFilesDir().list()){
				if(filename.endsWith("jpg")) {
					File file = new File(getFilesDir(), filename);
					if (file.isFile()) {
						file.delete();
					}
				}
			}
		}
	}

	public void playUrlSound(String msg_content){
		AssetFileDescriptor assetFileDescriptor;
		try {
			// Plays a bundled sound when Soldier.playGetUrlSound finds one for the text. Otherwise
			// the text is URL-encoded as UTF-8 and sent to a text-to-speech request, and the audio
			// at data.url in the reply is played. Failures are only logged, so a missing sound
			// never blocks the caller.
			assetFileDescriptor = Soldier.playGetUrlSound(this, msg_content);
			if (assetFileDescriptor != null) {
				soundManage.playLocalUrl(assetFileDescriptor);
				return;
			}
		}catch (IllegalArgumentException e){

		}
		try {
			msg_content = URLEncoder.encode(msg_content, "utf-8");
		} catch (UnsupportedEncodingException e) {

		}

		requestPost("http://api.courier.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + msg_content, null,
				new HttpCallBack() {
					@Override
					public void onSuccess(final Response response) throws IOException {
						final String json = response.body().string();
						Log.d("OkHttp_Bd_voice_url",json);

						uiHandler.post(new Runnable(){
							@Override
							public void run() {
								try {
									JSONObject jo = new JSONObject(json);
									Log.d("OkHttp", jo.getJSONObject("data").getString("url"));
									soundManage.playUrl(jo.getJSONObject("data").getString("url"));
								} catch (Exception e) {

									Log.d("OkHttp", e.getMessage());
								}
							}
						});
					}

					@Override
					public void onError(final IOException e) {
						Log.d("OkHttp", e.getMessage());
						uiHandler.post(new Runnable(){
							@Override
							public void run() {

						   }
						});
					}
				});
	}

	private void hintKeyboard() {
		// Hides the soft keyboard for the focused view; it does nothing when no view has focus or
		// that view has no window token.
		InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private void printTakeCode(String takecode){

		// Asks the server to render a print job for the pickup code and sends the returned
		// cmdString, encoded as GB2312 bytes, to the saved Bluetooth printer address. It runs on a
		// plain thread after a successful submission, so toasts go through uiHandler. A false
		// status shows and speaks the server's message.
		if(printerName.length()==0) {

			uiHandler.post(new Runnable(){
				@Override
				public void run() {
					Toast.makeText(PdaActivity.this,"没有找到匹配打印机", Toast.LENGTH_LONG).show();
				}
			});
			return;
		}

		versionName = Soldier.verifyVersion(versionName);

		mRecipientNo.getText().toString().trim();

		Map<String, String> map = new HashMap<String, String>();
		map.put( "printerName", printerName );
		map.put( "pageId", pageId );
		map.put( "templateId", templateId );
		map.put( "adsId", adsId );
		map.put("takeCode", takecode);
		map.put("waybillNo", waybillNo);
		map.put("version", versionName );

		// showSmsTag is added only when the per-user print-tag setting is on.
		String showSmsTag = intentUserId + "_instock_print_tag";
		if(sp.getString(showSmsTag,"off").equals("on")){
			map.put("showSmsTag", "1");
		}

		Log.d("OkHttp--1打印：", map.toString());
		String printUrl = "https://api.courier.example/index.php/api_v1/api.app.send/printTakeCode?token=" + intentUserToken;
		HttpUtil.getInstance().requestPost(printUrl, map, new HttpUtil.MyHttpCall() {
			@Override
			public void success(Call call, Response response) throws IOException {
				String json = response.body().string();
				JSONObject jo;
				try {
					jo = new JSONObject(json);
					boolean status = jo.getBoolean("status");
					if (status) {
						String cmdString = jo.getJSONObject("data").getString("cmdString");

						byte[] print = cmdString.getBytes("GB2312");

						Printer pPrint = new Printer(PdaActivity.this);
						pPrint.print(printerAddress, print);

					} else {
						String msg = jo.getString("msg");
						uiHandler.post(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(PdaActivity.this,msg+printerName+printerAddress, Toast.LENGTH_LONG).show();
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
				uiHandler.post(new Runnable(){
					@Override
					public void run() {
						Toast.makeText(PdaActivity.this,"取件码打印失败，请检查网络", Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	public void showEditPriceAlertDialog() {
		// Asks for the cash-on-delivery amount and then calls input() again. An empty amount is
		// stored as "-", which input() treats as COD with no amount memo, while entering 12.5 adds
		// a memo naming 12.5 yuan. The field accepts up to ten characters of digits and '.'.
		String[] hints = new String[]{"货款金额(元)"};
		try {
			Multi3InputDialog multiInputDialog = new Multi3InputDialog( this, R.style.dialog, hints, new Multi3InputDialog.OnCloseListener() {

				public void onClick(Dialog dialog, boolean confirm, String[] contents) {
					if(confirm) {
						takePrice = contents[0];
						if(takePrice.length()==0){
							takePrice = "-";
						}
						dialog.dismiss();
						input();
					}else{
						// Cancel reuses the dismiss path by first forcing the dialog's private
						// mShowing field to true.
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
							field.setAccessible( true );
							// 将mShowing设为true，使dismiss()能关闭对话框
							field.set( dialog, true );
							dialog.dismiss();
						} catch (Exception e) {

							e.printStackTrace();
						}
					}
				}
			} ).setTitle( "输入代收货款金额" ).setNegativeButton( "返回" );

			multiInputDialog.show();
			multiInputDialog.setEditTextAttribute( 0, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, new InputFilter[]{new InputFilter.LengthFilter( 10 )}, DigitsKeyListener.getInstance( "0.123456789" ) );
		}catch (Exception e){
			e.printStackTrace();
		}
	}

    public void showEditContainerNoAlertDialog() {
        // Edits the vehicle tag number, prefilled with the current value, and saves it under
        // lock_container_no; an empty value turns the label white so nothing is sent. The field
        // takes up to 20 characters with input type 1, plain text.
        String[] titles = {"车签号"};
        try {
            String[] contents = {lockedContainerNo};
            Multi3InputDialog mDialog = new Multi3InputDialog(PdaActivity.this, R.style.dialog, titles, new Multi3InputDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String[] contents) {
                    if (confirm) {
                        lockedContainerNo = contents[0];
                        if (lockedContainerNo.length() == 0) {
                            cbLockContainerNoText.setTextColor(Color.WHITE);
                        } else {
                            cbLockContainerNoText.setTextColor(Color.GREEN);
                        }

                        sp = getSharedPreferences("soldier", Context.MODE_PRIVATE);
                        spEditor = sp.edit();
                        spEditor.putString("lock_container_no", lockedContainerNo);
                        spEditor.apply();

                        dialog.dismiss();
                    } else {
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField(
                                    "mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);

                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setTitle("输入车签号").setNegativeButton("返回").setContent(contents);
            mDialog.show();
            mDialog.setEditTextAttribute(0, 1, new InputFilter[]{new InputFilter.LengthFilter(20)}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void input() {

        // Validates the form and uploads one check-in record, possibly over several passes. A
        // second call while one is running is ignored, for example a double tap or fast input
        // firing twice. Checks run in order: carrier, pickup code, COD amount, shelf, courier,
        // mobile format and blacklist, member tag, take type. A warning dialog's OK button calls
        // input() again with that check's flag cleared. The reply then resets the form, fetches a
        // new number after a duplicate, or asks to confirm an interception.
        if (inputLock) return;
        inputLock = true;

        final LoadingDailog dialog = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        dialog.show();


        String recMobile = mRecMobile.getText().toString().trim();
        String recName = mRecName.getText().toString().trim();
        // With a mobile but no typed name, the field's hint is used as the name.
        if (!Soldier.isEmpty(recMobile) && Soldier.isEmpty(recName)) {
            recName = mRecName.getHint().toString();
        }
        final String number = mNumber.getText().toString().trim();
        final String recipientNo = waybillNo = mRecipientNo.getText().toString().trim();
        if (null == mCompanyCode.getTag() || Soldier.isEmpty(mCompanyCode.getTag().toString().trim())) {
            dialog.cancel();
            Toast.makeText(PdaActivity.this, "请选择快递公司", Toast.LENGTH_LONG).show();
            inputLock = false;
            return;
        }
        // createNumber writes the pickup code into this tag; it stays empty until a sequence
        // number has loaded.
        if (null == mConNumber.getTag() || Soldier.isEmpty(mConNumber.getTag().toString().trim())) {
            dialog.cancel();
            Toast.makeText(PdaActivity.this, "取件码信息获取失败，请返回后重试", Toast.LENGTH_LONG).show();
            inputLock = false;
            return;
        }
        final String conNumber = mConNumber.getTag().toString().trim();
        final String companyCode = mCompanyCode.getTag().toString().trim();
        if (mobileGetType == "22") {
            mobileGetType = "2";
        }
        versionName = Soldier.verifyVersion(versionName);


        final Map map = new HashMap();
        map.put("recipientNo", recipientNo);    // 单号
        map.put("companyCode", companyCode);    // 公司编码
        map.put("recMobile", recMobile);    // 收件人手机号
        map.put("recName", recName);   // 收件人名
        map.put("number", number);    // 自定义编号
        map.put("final_number", conNumber);    // 编号
        map.put("mobileGetType", mobileGetType);
        map.put("version", versionName);    // 版本号
        map.put("comeFrom", "PDA");

        // The vehicle tag is sent only when station info enabled it and a value is saved.
        if (needContainerNo && lockedContainerNo.length() > 0) {
            map.put("containerNo", lockedContainerNo);
        }

        if (interceptCheck) {
            map.put("intercept_check", "yes");
        } else {
            map.put("intercept_check", "no");
        }

        if (!Soldier.isEmpty(interceptDesc)) {
            map.put("interceptDesc", interceptDesc);
        }
        if (!Soldier.isEmpty(notice_desc)) {
            map.put("is_notice", "1");
            map.put("notice_desc", notice_desc);
        }

        if (hebing == "1" && _selectMember != null) {
            map.put("member_merge", "1");
            map.put("user_member_id", _selectMember != null ? String.valueOf(_selectMember.getId()) : "");
        }

        if (cbCod.isChecked()) {
            // The amount is asked for first, and that dialog calls input() again with takePrice
            // set.
            if (Soldier.isEmpty(takePrice)) {
                dialog.cancel();
                showEditPriceAlertDialog();
                inputLock = false;
                return;
            } else {
                if (!takePrice.equals("-")) {
                    map.put("memo", "（代收货款：" + takePrice + "元)");
                }
                map.put("cod", "1");    // 是否代收货款
            }
        }

        // The agent SMS type is the package lookup's smsAgentType, kept in the checkbox tag.
        if (cbSmsAgent.isChecked() && cbSmsAgent.getTag() != null && !cbSmsAgent.getTag().equals("")) {
            map.put("smsAgentType", (String) cbSmsAgent.getTag());
        }

        if (mNewMobile.getVisibility() == View.VISIBLE) {
            map.put("newMobile", "1");
        }

        // Shelf and floor are required only when shelves are enabled, which is when the shelf
        // field is visible.
        if (mFrameCode.getVisibility() == View.VISIBLE) {
            if (null == mFrameCode.getTag()) {
                dialog.cancel();
                Toast.makeText(PdaActivity.this, "请选择货架", Toast.LENGTH_LONG).show();
                inputLock = false;
                return;
            }
            sframeCode = mFrameCode.getTag().toString().trim();
            String floor = "";
            if (mFloor.getTag(R.id.tag_floor_select) != null) {
                floor = mFloor.getTag(R.id.tag_floor_select).toString();
            }
            // Without a picked floor tag, the floor is taken from the text before the first '-',
            // so "2-Top" gives "2".
            if (mFloor.getText().toString().trim() != null && mFloor.getText().toString().trim().length() > 0 && floor.length() == 0) {
                if (mFloor.getText().toString().trim().contains("-")) {
                    String loc[] = mFloor.getText().toString().trim().split("-");
                    if (loc.length > 0) {
                        floor = loc[0];
                    }
                } else {
                    floor = mFloor.getText().toString().trim();
                }
            }
            map.put("frameCode", sframeCode);    // 货架码
            map.put("floor", floor);    // 层
        }

        // A sequence number edited by hand differs from the issued one kept in the tag, so the
        // server is told to reset its counter.
        if (null != mNumber.getTag() && !number.equals(mNumber.getTag().toString().trim())) {
            map.put("reset_number", "1");   // 重置编码
        }

        if (!Soldier.isEmpty(mCourier.getText().toString().trim())) {
            // A typed courier needs the id tag that only the courier picker sets.
            if (null == mCourier.getTag()) {
                dialog.cancel();
                Toast.makeText(PdaActivity.this, "请选择快递员", Toast.LENGTH_LONG).show();
                inputLock = false;
                return;
            }
            map.put("courierId", mCourier.getTag().toString().trim());
        }

        map.put("deviceId", getAndroidId());

        Log.d("OkHttp", map.toString());


        // 通知方式
        sTakeType = "0";
        if (mTakeType.getTag() != null) {
            sTakeType = mTakeType.getTag().toString().trim();
        }

        // Skipped when the operator marked the recipient as blacklisted by hand (isSetBlack 1) and
        // when agent SMS replaces the mobile.
        if (Soldier.isSetBlack != 1) {
            if (!cbSmsAgent.isChecked()) {
                if (recMobile.length() <= 10) {
                    dialog.cancel();
                    Toast.makeText(PdaActivity.this, "手机号格式错误", Toast.LENGTH_LONG).show();
                    inputLock = false;
                    playUrlSound("入库失败，手机号格式错误");
                    return;
                }
                // Type 0 with candidates means no member was chosen. If any candidate is not
                // blacklisted (type 4) the operator must choose one; if all are, for example types
                // [4, 4], the record is refused as blacklisted.
                if (Integer.parseInt(sTakeType) == 0 && memberList.size() > 0) {
                    // 非黑名单
                    boolean isTakeType = false;
                    for (int i = 0; i < memberList.size(); i++) {
                        Member member = memberList.get(i);
                        if (member.getTakeType() != 4) {
                            isTakeType = true;
                            break;
                        }
                    }
                    if (isTakeType) {
                        dialog.cancel();
                        Toast.makeText(PdaActivity.this, "请选择用户", Toast.LENGTH_LONG).show();
                        inputLock = false;
                        playUrlSound("请选择用户");
                        return;
                    } else {
                        dialog.cancel();
                        Toast.makeText(PdaActivity.this, "入库失败，此用户是黑名单", Toast.LENGTH_LONG).show();
                        inputLock = false;
                        playUrlSound("入库失败，此用户是黑名单");
                        return;
                    }
                } else if (Integer.parseInt(sTakeType) == 4) {
                    dialog.cancel();
                    Toast.makeText(PdaActivity.this, "入库失败，此用户是黑名单", Toast.LENGTH_LONG).show();
                    inputLock = false;
                    playUrlSound("入库失败，此用户是黑名单");
                    return;
                }
            }

        }


        // The member-tag warning comes before the take-type warning, and confirming skips it for
        // the rest of this record.
        if (memberTagCheck && !Soldier.isEmpty(memberTag)) {
            dialog.cancel();
            inputLock = false;
            mTakeType.getText().toString().trim();
            String message = "此用户标签为：" + memberTag + "";
            message += ",是否继续入库?";
            playUrlSound(message);
            new SweetAlertDialog(PdaActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("提醒")
                    .setContentText(message)
                    .setConfirmText("确定")
                    .setCancelText("取消")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            resetView();
                            memberTagCheck = true;
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            memberTagCheck = false;
                            input();
                        }
                    })
                    .show();
        } else {
            memberTagCheck = false;

            // Types -1, 2 and 3 are the locker, phone-call and home-delivery requests named in the
            // success messages, and each needs one confirmation.
            if (noticeCheck && (Integer.parseInt(sTakeType) == -1 || Integer.parseInt(sTakeType) == 2 || Integer.parseInt(sTakeType) == 3)) {
                dialog.cancel();
                inputLock = false;
                String message = "此用户要求" + mTakeType.getText().toString().trim() + "";
                message += ",是否继续入库?";
                playUrlSound(message);
                new SweetAlertDialog(PdaActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("提醒")
                        .setContentText(message)
                        .setConfirmText("确定")
                        .setCancelText("取消")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                resetView();
                                noticeCheck = true;
                            }
                        })
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                noticeCheck = false;
                                input();
                            }
                        })
                        .show();
            } else {
                if (Integer.parseInt(sTakeType) == 0) {
                    sTakeType = "1";
                }

                map.put("takeType", sTakeType);


                Log.d("OkHttp", "入库数据：");
                Log.d("OkHttp", map.toString());

                //上传图片
                String url = "https://api.station.example/index.php/api_v1/api.app.station_v2/instockV1?v=115&token=" + intentUserToken;
                Log.d("OkHttp", "入库url：");
                // the token is kept out of the log
                Log.d("OkHttp", url.substring(0, url.indexOf("token=")) + "token=***");

                File photoFile = null;
                String fileType = "";
                // photoFile stays null unless photos are on and a waybill was scanned;
                // instockPhoto is sent only when that file exists.
                if (Soldier.instockPhoto > 0 && Soldier.scanedNo.length() > 0) {

                    final String fileName = Soldier.scanedNo + ".jpg";
                    photoFile = new File(getFilesDir(), fileName);
                    fileType = fileName;
                    if (photoFile.exists() && photoFile.isFile()) {
                        map.put("instockPhoto", "1");
                        Log.i("instockPhoto**=", "=file");
                    } else {
                        Log.i("instockPhoto**=", "=null");
                    }
                } else {
                    Log.i("instockPhoto**=", "<=0");
                }


                HttpUtil.getInstance().uploadImage(url, photoFile, "waybillImage", fileType, map, new HttpUtil.MyHttpCall() {
                    @Override
                    public void success(Call call, Response response) throws IOException {
                        dialog.cancel();

                        final String body = response.body().string();
                        Log.d("OkHttp", body);

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(body);
                                    String data = json.getString("data");
                                    String showMsg = "";
                                    String eMsg = "入库失败";
                                    // A true code means the record was stored: the cached number
                                    // is dropped and resetView starts loading the next one.
                                    if (json.getBoolean("code")) {

                                        spEditor.remove(numberKeyFinal);
                                        spEditor.remove(numberDataKeyFinal);
                                        spEditor.apply();

                                        resetView();

                                        showMsg = "入库成功";
                                        if (sTakeType.equals("1")) {

                                        } else if (sTakeType.equals("2")) {
                                            showMsg = "入库成功" + ",电话通知";
                                        } else if (sTakeType.equals("3")) {
                                            showMsg = "入库成功" + ",送货上门";
                                        } else if (sTakeType.equals("-1")) {
                                            showMsg = "入库成功" + ",送入柜子";
                                        }
                                        // ec 1 replaces the spoken message with the server's data
                                        // text.
                                        if (json.has("ec") && json.getInt("ec") == 1) {
                                            showMsg = json.getString("data");
                                        }
                                        playUrlSound(showMsg);

                                        Toast.makeText(PdaActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                        interceptCheck = true;
                                        interceptDesc = "";

                                        // data holds the pickup code to print.
                                        if (instockPrintTakecode.equals("on")) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    printTakeCode(data);
                                                }
                                            }).start();
                                        }

                                    } else {
                                        showMsg = "入库失败";
                                        // A duplicate-number reply fetches a fresh number and
                                        // leaves the form filled for another try.
                                        if (json.getString("msg").contains("编号重复")) {
                                            spEditor.remove(numberKeyFinal);
                                            spEditor.remove(numberDataKeyFinal);
                                            spEditor.apply();
                                            loadNumber();
                                            eMsg = "编号重复，已为您重新获取编号，请重新入库";
                                            showMsg = eMsg;
                                            playUrlSound(eMsg);
                                            Toast.makeText(PdaActivity.this, eMsg, Toast.LENGTH_LONG).show();

                                            inputLock = false;
                                            return;
                                        }
                                        // ec -2 and -9 are interceptions: the reason is spoken and
                                        // the interception check is armed again.
                                        if (json.has("ec") && json.getInt("ec") == -2) {
                                            //入库拦截
                                            showMsg += json.getString("msg");
                                            interceptCheck = true;
                                            interceptDesc = "";
                                        } else if (json.optInt("ec") == -9) {
                                            //入库拦截
                                            showMsg += json.getString("msg");
                                            interceptCheck = true;
                                            interceptDesc = "";
                                        } else if (json.optInt("ec") == -101) {
                                            String msg = json.getString("msg");
                                            String ecData = json.getString("data");
                                            if (ecData.contains("isNotice")) {
                                                String wMessage = msg + "是否继续入库?";
                                                new SweetAlertDialog(PdaActivity.this, SweetAlertDialog.WARNING_TYPE)
                                                        .setTitleText("提醒")
                                                        .setContentText(wMessage)
                                                        .setConfirmText("确定")
                                                        .setCancelText("取消")
                                                        .showCancelButton(true)
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sDialog) {
                                                                sDialog.dismissWithAnimation();
                                                                interceptCheck = false;
                                                                notice_desc = msg;
                                                                input();
                                                            }
                                                        })
                                                        .show();
                                                inputLock = false;
                                                return;
                                            } else {
                                                String wMessage = msg + ",是否继续入库?";
                                                new SweetAlertDialog(PdaActivity.this, SweetAlertDialog.WARNING_TYPE)
                                                        .setTitleText("提醒")
                                                        .setContentText(wMessage)
                                                        .setConfirmText("确定")
                                                        .setCancelText("取消")
                                                        .showCancelButton(true)
                                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                            @Override
                                                            public void onClick(SweetAlertDialog sDialog) {
                                                                sDialog.dismissWithAnimation();
                                                                interceptCheck = false;
                                                                interceptDesc = msg;
                                                                input();
                                                            }
                                                        })
                                                        .show();
                                                inputLock = false;
                                                return;
                                            }

                                        } else if (sTakeType.equals("4")) {
                                            showMsg += ",此用户是黑名单";
                                            interceptCheck = true;
                                            interceptDesc = "";
                                        }


                                        // 语音提示
                                        playUrlSound(showMsg);

                                        if (!Soldier.isEmpty(json.getString("msg"))) {
                                            eMsg = json.getString("msg");
                                            Toast.makeText(PdaActivity.this, eMsg, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(PdaActivity.this, "入库失败，请稍后再试", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                } catch (Exception e) {

                                    // An unreadable reply is handled as if the number may have
                                    // been used: the cache is dropped and a new number fetched.
                                    spEditor.remove(numberKeyFinal);
                                    spEditor.remove(numberDataKeyFinal);
                                    spEditor.apply();
                                    loadNumber();
                                    Log.d("OkHttp", e.getMessage());
                                }
                                inputLock = false;
                            }
                        });
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        // On a network failure the record is discarded, with the cached number
                        // cleared and the form reset.
                        dialog.cancel();

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                spEditor.remove(numberKeyFinal);
                                spEditor.remove(numberDataKeyFinal);
                                spEditor.apply();
                                resetView();
                                inputLock = false;
                                Toast.makeText(PdaActivity.this, "入库失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                                playUrlSound("入库失败，请检查网络后重试");
                            }
                        });
                    }
                });
            }
        }

    }

    private void resetView() {
        // Clears the form and per-record state for the next parcel. The carrier is kept only when
        // delivery_switch is off, the fixed-carrier mode that getConfig restores. The method ends
        // by getting the next sequence number, through getRandom when msgCodeType is 0 (which then
        // calls loadNumber) and otherwise through loadNumber directly.
        _netMobileExists.clear();
        lockedGetUserInfo = false;
        markMiddleNumber = "";
        spEditor.remove(numberKeyFinal);
        spEditor.remove(numberDataKeyFinal);
        spEditor.apply();
        if (Soldier.isEmpty(versionName)) {
            try {
                getPhoneInfo();
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "3.3.1";
                e.printStackTrace();
            }
        }
        cbSmsAgent.setEnabled(true);
        memberList.clear();
        _selectMember = null;
        getDateInfo();
        mOCRmRecName = "";
        mNumber.setText("");
        mNumber.setTag("");
        mConNumber.setTag("");
        randomNumber = "";
        noticeCheck = true;
        memberTagCheck = true;
        memberTag = "";
        takePrice = "";
        hebing = "0";
        scanMobileLock = false;
        crediblePhoneNum = "";
        notice_desc = "";
        ocrMobiles.clear();
        Soldier.scanedNo = "";
        mRecipientNo.setText("");
        String delivery_switch = this.sp.getString("delivery_switch","on");
        if (!delivery_switch.equals("off")) {
            mCompanyCode.setText("");
            mCompanyCode.setTag("");
        }
        cbCod.setChecked(false);
        cbSmsAgent.setChecked(false);
        mRecMobile.setText("");
        mRecMobile.setTag("");
        mRecName.setText("");
        mTakeType.setText("");
        // The take-type tag goes back to the integer 0, which input() reads back as type 0.
        mTakeType.setTag(0);
        mCourier.setText("");
        mCourier.setTag("");
        Soldier.isSetBlack = 0;
        if( lMemberList.getVisibility() == View.VISIBLE)
            lMemberList.setVisibility(View.INVISIBLE);

        if( mNewMobile.getVisibility() == View.VISIBLE)
            mNewMobile.setVisibility(View.INVISIBLE);

        //根据接口获取数据
        if(!Soldier.isEmpty(msgCodeType) && Integer.parseInt(msgCodeType) == 0){
            getRandom();
        }else
        {
            loadNumber();
        }

    }

    /**
     * 生成取件码
     */
    private void createNumber() {
        // Rebuilds the pickup code from the sequence number and the form, and does nothing until
        // all three code settings and a number are present. The settings are copied into Soldier's
        // static fields, and floor, shelf code, number, waybill tail, mobile, day, week and random
        // code go to Soldier.getTakeCodeFinal. The tag keeps the bare code that input() sends,
        // while the label adds shelf and floor: shelf A, floor 2 and code 0123 show as
        // 取件码:A-2-0123.
        if (!Soldier.isEmpty(msgCodeType) && !Soldier.isEmpty(selected_number_month) && !Soldier.isEmpty(selected_number_length)) {
            String conNo = mNumber.getText().toString().trim();
            String mobile = mRecMobile.getText().toString().trim();
            if (Soldier.isEmpty(conNo)) return;
            Soldier.msgCodeType = Integer.parseInt(msgCodeType);
            Soldier.numberMethod = Integer.parseInt(selected_number_month);
            Soldier.numberLength = Integer.parseInt(selected_number_length);
            String frameCode = "", floor = "";
            if (mFrameCode.getTag() != null) frameCode = mFrameCode.getTag().toString().trim();
            if (mFloor.getTag(R.id.tag_floor_select) != null) floor = mFloor.getTag(R.id.tag_floor_select).toString();
            // Restores the day if it is empty, since the day is part of the code.
            if(Soldier.isEmpty(mDay)){
                getDateInfo();
            }
            String tail_no = mRecipientNo.getText().toString().trim();
            HashMap<String, String> dataInfo = new HashMap<>();
            dataInfo.put("floor", floor);
            dataInfo.put("frame_code", frameCode);
            dataInfo.put("number", conNo);
            dataInfo.put("tail_no", tail_no);
            dataInfo.put("rec_mobile", mobile);
            dataInfo.put("day", mDay);
            dataInfo.put("week", mWeek);
            dataInfo.put("take_code", randomNumber);
            Log.d("dataInfo==", String.valueOf(dataInfo));
            String takeCodeFinal = Soldier.getTakeCodeFinal(dataInfo);
            mConNumber.setTag(takeCodeFinal);
            String codeStr = (!Soldier.isEmpty(frameCode) ? frameCode + "-" : "");
            if (Integer.parseInt(msgCodeType) == 0) {
                codeStr += (!Soldier.isEmpty(floor) ? floor + "-" : "") + takeCodeFinal;
            } else {
                codeStr += (!Soldier.isEmpty(floor) ? floor + "-" : "") + takeCodeFinal;
            }
            mConNumber.setText("取件码:" + codeStr);
            Log.d("code==", codeStr);
        }
    }

    /**
     *初始化数据
     */
    private void loadNumber() {
        // Finds the sequence number for the current shelf and floor in the cache or from the
        // server. The key is numberKey plus the shelf code, plus the floor when floorCode is on; a
        // shelf whose start-number tag is 0 adds its code only when a floor applies. For user 42,
        // shelf A and floor 2 the keys are number_42A2 and number_42A2data. A missing number is
        // fetched with getNumber, and a cached one goes to numberExist.
        mNumber.setText("");
        mNumber.setTag("");
        mConNumber.setTag("");


        String frame_code = "", floor = "";
        Object tagFrameCode = mFrameCode.getTag(R.id.tag_frame_start_num);
        if (mFrameCode.getTag() != null && (tagFrameCode != null && !tagFrameCode.toString().equals("0"))) {
            frame_code = mFrameCode.getTag().toString().trim();
        } else {
            frame_code = "";
        }
        if (mFloor.getTag(R.id.tag_floor_select) != null) {
            floor = mFloor.getTag(R.id.tag_floor_select).toString();
        }
        numberKeyFinal = numberKey + frame_code;
        if (floorCode > 0 && !Soldier.isEmpty(floor)) {
            if (mFrameCode.getTag() != null && frame_code.equals("")) {
                frame_code = mFrameCode.getTag().toString().trim();
                numberKeyFinal = numberKey + frame_code;
            }
            numberKeyFinal += floor;
        }
        numberDataKeyFinal = numberKeyFinal + "data";

        String numberDate = sp.getString(numberDataKeyFinal, "");
        String number = sp.getString(numberKeyFinal, "");
        Log.d("OkHttp--1", numberKeyFinal);
        Log.d("OkHttp--2", number);
        if (Soldier.isEmpty(number)) {
            getNumber(frame_code, floor);
        } else {
            // A number cached on another day is discarded, so numbering restarts daily.
            if (!Soldier.isEmpty(numberDate)) {
                if (!numberDate.equals(mDay)) {
                    getNumber(frame_code, floor);
                    return;
                }
            }
            // An entry with no stored day, at least three characters and a number method other
            // than 4 is read as day prefix plus number. With mDay "05", "05123" becomes "123" and
            // is saved again with its day; any other prefix fetches a new number.
            if (number.length() >= 3 && Soldier.isEmpty(numberDate) && Integer.parseInt(selected_number_month) != 4) {
                String str = number.substring(0, 2);
                if (str.equals(mDay)) {
                    number = number.substring(2);
                    mNumber.setText(number);
                    mNumber.setTag(number);
                    createNumber();
                    spEditor.putString(numberKeyFinal, number);
                    spEditor.putString(numberDataKeyFinal, mDay);
                    spEditor.apply();
                } else {
                    getNumber(frame_code, floor);
                }
            } else {
                numberExist(numberKeyFinal, number, frame_code, floor);
            }
        }
    }

    /**
     *获取编号
     */
    private void getNumber(final String frame_code, final String floor) {
        // Drops the cached number, then fetches the next one for a shelf and floor. The third
        // dash-separated part of the server's time becomes the day used for caching and codes. The
        // user's number method, fixed length and code type from the reply overwrite both
        // preferences and fields. The number is shown and cached on the UI thread before the code
        // is rebuilt; errors and false codes leave it empty.
        spEditor.remove(numberKeyFinal);
        spEditor.remove(numberDataKeyFinal);
        spEditor.apply();
        versionName = Soldier.verifyVersion(versionName);

        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getNumber?token=" + intentUserToken;
        Map<String, String> params = new HashMap<>();
        params.put("frame", frame_code);
        params.put("floor", floor);
        params.put("version", versionName);

        requestPost(url, params, new HttpCallBack() {

            @Override
            public void onSuccess(Response response) throws IOException {
                String json = response.body().string();
                Log.d("OkHttp_Get_number_url", json);
                try {
                    JSONObject obj = new JSONObject(json);
                    Boolean status = obj.getBoolean("code");
                    if (status) {
                        obj = obj.getJSONObject("data");
                        final String number = obj.getString("number");
                        String time = obj.getString("time");
                        //用来判断是否隔夜了
                        String dateList[] = time.split("-");
                        if (dateList.length >= 3) {
                            // With fewer than three parts, webMDay keeps its earlier value.
                            webMDay = dateList[2];
                        }
                        mDay = webMDay;
                        obj = obj.getJSONObject("user_info");
                        Log.d("OkHttp-user_info:", obj.toString());
                        final String temp_number_method = obj.getString("number_method");
                        final String temp_number_length_fixed = obj.getString("number_length_fixed");
                        final String temp_msg_code_type = obj.getString("msg_code_type");
                        final String number_method_key = intentUserId + "_instock_number_method";
                        final String number_length_fixed_key = intentUserId + "_instock_number_length_fixed";
                        final String msg_code_type_key = intentUserId + "_instock_msg_code_type";
                        Log.d("OkHttp", "temp_number_method=" + temp_number_method + "|temp_number_length_fixed=" + temp_number_length_fixed);
                        if (!Soldier.isEmpty(temp_number_method)) {
                            spEditor.putString(number_method_key, temp_number_method);
                            spEditor.apply();
                            selected_number_month = temp_number_method;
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
                        uiHandler.post(new Runnable() {
                            @Override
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
                } catch (JSONException jsonException) {
                    Log.d("OkHttp", jsonException.getMessage());
                } catch (NullPointerException e1) {
                    Log.d("OkHttp", e1.getMessage());
                }catch (Exception ex){
                    Log.d("OkHttp", ex.getMessage());
                }
            }

            @Override
            public void onError(IOException e) {
                Log.d("OkHttp",e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    private void getRandom() {
        // Fetches a random pickup code for code type 0 into randomNumber, which createNumber
        // passes on as take_code. Any reply, even an unreadable one, continues with loadNumber; a
        // network failure stops here.
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getRandTakeCode?token=" + intentUserToken;
        Map<String, String> params = new HashMap<>();
        requestPost(url, params, new HttpCallBack() {

            @Override
            public void onSuccess(Response response) throws IOException {
                String json = response.body().string();
                Log.d("OkHttp-json", json);
                try {
                    JSONObject obj = new JSONObject(json);
                    Boolean status = obj.getBoolean("code");
                    if (status) {
                        obj = obj.getJSONObject("data");
                        randomNumber = obj.getString("take_code");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadNumber();
                            }
                        });
                    }
                } catch (JSONException jsonException) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNumber();
                        }
                    });
                } catch (NullPointerException e1) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadNumber();
                        }
                    });
                }catch (Exception ex){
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
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }


    /**
     * 查看编号是否存在
     */
    public void numberExist(final String key, final String number, final String frame_code, final String floor) {
        // Checks a cached number with the server. If the server reports it exists, its replacement
        // is shown and cached with the server's day; otherwise the cached number is shown
        // unchanged. Either way the code is rebuilt on the UI thread.
        versionName = Soldier.verifyVersion(versionName);

        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/numberExist?token=" + intentUserToken;
        Map<String, String> params = new HashMap<>();
        params.put("number", number);
        params.put("frame", frame_code);
        params.put("floor", floor);
        params.put("version", versionName);
        Log.d("OkHttp**", params.toString());
        requestPost(url, params, new HttpCallBack() {

            @Override
            public void onSuccess(Response response) throws IOException {
                String json = response.body().string();
                Log.d("OkHttp-url", json);
                try {
                    JSONObject obj = new JSONObject(json);
                    Boolean status = obj.getBoolean("code");
                    if (status) {
                        final String numberNew = obj.getJSONObject("data").getString("number");
                        final boolean isExist = obj.getJSONObject("data").optBoolean("exist", false);
                        String time = obj.getJSONObject("data").getString("time");
                        String dateList[] = time.split("-");
                        if (dateList.length >= 3) {
                            webMDay = dateList[2];
                        }
                        mDay = webMDay;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isExist) {
                                    mNumber.setText(numberNew);
                                    mNumber.setTag(numberNew);
                                    spEditor.putString(key, numberNew);
                                    spEditor.putString(key + "data", mDay);
                                    spEditor.apply();
                                    createNumber();
                                } else {
                                    mNumber.setText(number);
                                    mNumber.setTag(number);
                                    createNumber();
                                }
                            }
                        });
                    }
                } catch (JSONException jsonException) {
                    Log.d("OkHttp", jsonException.getMessage());
                } catch (NullPointerException e1) {
                    Log.d("OkHttp", e1.getMessage());
                }catch (Exception ex){
                    Log.d("OkHttp", ex.getMessage());
                }
            }

            @Override
            public void onError(IOException e) {
                Log.d("OkHttp", e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * 获取配置
     */
    public void getConfig() {
        // In fixed-carrier mode (delivery_switch off) restores the last chosen carrier from
        // cp_code and cp_name, showing the choose-carrier prompt when none was saved.
        String delivery_switch = sp.getString("delivery_switch", "on");
        if (delivery_switch.equals("off")) {
            String cp_name = "";
            String cp_code = "";
            cp_code = sp.getString("cp_code", cp_code);
            cp_name = sp.getString("cp_name", "请选择快递公司");
            mCompanyCode.setText(cp_name);
            mCompanyCode.setTag(cp_code);
        }
    }

    private void getUserInfo() {
        // Loads station settings and then, when shelves are enabled, the shelf list. Every path
        // except a network failure of either request ends in loadNumber on the UI thread, so the
        // first number is keyed by the right shelf and floor. The station reply supplies
        // floorCode, datePrefix and instockPhoto, and showContainerNo "1" reveals the vehicle tag
        // control.
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getStationInfo?token=" + intentUserToken;
        String getFrameUrl = "https://api.station.example/index.php/api_v1/api.app.station_v1/frames?token=" + intentUserToken;

        requestPost(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                String result = response.body().string();
                Log.d("OkHttp_Station_info_url", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int optionSwitch = jsonObject.getJSONObject("data").getInt("switch");
                    floorCode = jsonObject.getJSONObject("data").getInt("floorCode");
                    datePrefix = jsonObject.getJSONObject("data").getInt("datePrefix");
                    Soldier.instockPhoto = jsonObject.getJSONObject("data").getInt("instockPhoto");
                    String showCNo = jsonObject.getJSONObject("data").getString("showContainerNo");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Soldier.isEmpty(showCNo)) {
                                cbLockContainerNo.setVisibility(View.GONE);
                            } else {
                                if (showCNo.equals("1")) {
                                    needContainerNo = true;
                                    cbLockContainerNo.setVisibility(View.VISIBLE);
                                } else {
                                    cbLockContainerNo.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    boolean stationStatus = jsonObject.getBoolean("code");
                    if (stationStatus) {
                        // switch 1 turns shelves on; otherwise the number is loaded without shelf
                        // data.
                        if (optionSwitch == 1) {
                            requestPost(getFrameUrl, null, new HttpCallBack() {
                                @Override
                                public void onSuccess(Response response) throws IOException {

                                    final String frameDetailResult = response.body().string();

                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("OkHttp", frameDetailResult);
                                            try {
                                                JSONObject jsonObject = new JSONObject(frameDetailResult);
                                                JSONArray data = jsonObject.getJSONArray("data");
                                                frameArray = data;
                                                boolean frameStatus = jsonObject.getBoolean("code");
                                                if (frameStatus) {
                                                    mFrameCode.setVisibility(View.VISIBLE);
                                                    goFrame.setVisibility(View.VISIBLE);
                                                    // A choice cached in frameInfo is restored; without
                                                    // one, the first shelf is chosen and cached. A floor
                                                    // total of "" or "0" leaves the floor blank for
                                                    // picking, otherwise the saved or first floor is
                                                    // shown, so floor 1 named Top appears as "1-Top".
                                                    String frameInfo = sp.getString("frameInfo", "");
                                                    if (!Soldier.isEmpty(frameInfo)) {
                                                        JSONObject select_jsonObject = new JSONObject(frameInfo);
                                                        mFrameCode.setText(select_jsonObject.getString("code") + "-" + select_jsonObject.getString("name"));
                                                        mFrameCode.setTag(select_jsonObject.getString("code"));
                                                        mFrameCode.setTag(R.id.tag_frame_start_num, select_jsonObject.getString("frame_start_num"));
                                                        if (select_jsonObject.getString("floor").equals("") || select_jsonObject.getString("floor").equals("0")) {
                                                            mFloor.setVisibility(View.VISIBLE);
                                                            goFloor.setVisibility(View.VISIBLE);
                                                            mFloor.setText("");
                                                            mFloor.setTag(R.id.tag_floor_total, "");
                                                            mFloor.setTag(R.id.tag_floor_select, "");
                                                        } else {
                                                            mFloor.setVisibility(View.VISIBLE);
                                                            goFloor.setVisibility(View.VISIBLE);
                                                            String select_floor_temp = "1";
                                                            if (select_jsonObject.has("select_floor")) {
                                                                select_floor_temp = select_jsonObject.getString("select_floor");
                                                            }
                                                            String select_name = "";
                                                            if (select_jsonObject.has("select_floor_name")) {
                                                                select_name = select_jsonObject.getString("select_floor_name");
                                                            }
                                                            if (!select_name.equals("")) {
                                                                select_floor_temp = select_floor_temp + "-" + select_name;
                                                            }
                                                            mFloor.setText(select_floor_temp);
                                                            String floor_total = select_jsonObject.getString("floor");
                                                            String floor_select = "1";
                                                            if (select_jsonObject.has("select_floor")) {
                                                                floor_select = select_jsonObject.getString("select_floor");
                                                            }
                                                            mFloor.setTag(R.id.tag_floor_total, floor_total);
                                                            mFloor.setTag(R.id.tag_floor_select, floor_select);

                                                        }
                                                    } else {
                                                        JSONObject new_jsonObject = new JSONObject();
                                                        new_jsonObject.put("code", frameArray.getJSONObject(0).getString("code"));
                                                        new_jsonObject.put("name", frameArray.getJSONObject(0).getString("name"));
                                                        new_jsonObject.put("frame_start_num", frameArray.getJSONObject(0).getString("frame_start_num"));
                                                        String tagTemp;
                                                        // floor is the shelf's number of levels; 0 stores an
                                                        // empty total, so the floor picker reports that none
                                                        // exist.
                                                        if (frameArray.getJSONObject(0).getInt("floor") > 0) {
                                                            tagTemp = String.valueOf(frameArray.getJSONObject(0).getInt("floor"));
                                                        } else {
                                                            tagTemp = "";
                                                        }
                                                        new_jsonObject.put("floor", tagTemp);
                                                        mFrameCode.setText(frameArray.getJSONObject(0).getString("code") + "-" + frameArray.getJSONObject(0).getString("name"));
                                                        mFrameCode.setTag(frameArray.getJSONObject(0).getString("code"));
                                                        mFrameCode.setTag(R.id.tag_frame_start_num, frameArray.getJSONObject(0).getString("frame_start_num"));
                                                        if (frameArray.getJSONObject(0).getInt("floor") == 0) {
                                                            mFloor.setVisibility(View.VISIBLE);
                                                            goFloor.setVisibility(View.VISIBLE);
                                                            mFloor.setText("");
                                                            mFloor.setTag(R.id.tag_floor_total, "");
                                                            mFloor.setTag(R.id.tag_floor_select, "");
                                                        } else {

                                                            mFloor.setVisibility(View.VISIBLE);
                                                            goFloor.setVisibility(View.VISIBLE);
                                                            String floor_name = frameArray.getJSONObject(0).getString("floor_name");
                                                            String select_floor = "1";
                                                            if (!floor_name.equals("")) {
                                                                select_floor = select_floor + "-" + floor_name;
                                                            }
                                                            mFloor.setText(select_floor);
                                                            mFloor.setTag(R.id.tag_floor_total, tagTemp);
                                                            mFloor.setTag(R.id.tag_floor_select, "1");
                                                            new_jsonObject.put("select_floor", "1");
                                                            new_jsonObject.put("select_floor_name", floor_name);
                                                        }
                                                        spEditor.putString("frameInfo", new_jsonObject.toString());
                                                        spEditor.apply();
                                                    }
                                                    loadNumber();
                                                } else {
                                                    loadNumber();
                                                }
                                            } catch (Exception e){
                                                loadNumber();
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
                                        public void run() {

                                        }
                                    });
                                }
                            });
                        } else {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadNumber();
                                }
                            });
                        }
                    } else {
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
                Log.d("OkHttp", e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

    }

    public void selectMobiles(String mobile, List<JSONObject> jsonObjects, Bitmap mobileBmp) throws JSONException {
        // Lets the operator choose among several mobiles found for the parcel, each labelled
        // "mobile - name". Nothing happens while a popup is already open, so repeated lookups do
        // not stack popups. JSONException is thrown when a record lacks mobile or user_name.
        if (basePopupView != null) {
            if (basePopupView.isShow()) {
                return;
            }
        }

        playUrlSound("请选择手机号");
        List<String> mobileList = new ArrayList<>();
        for (int i = 0; i < jsonObjects.size(); i++) {
            mobileList.add(jsonObjects.get(i).getString("mobile") + " - " + jsonObjects.get(i).getString("user_name"));
        }
        SelectMobile selectMobile = new SelectMobile(this, mobileList, mobileBmp, jsonObjects);
        basePopupView = new XPopup.Builder(this).dismissOnTouchOutside(false).asCustom(selectMobile).show();
    }


    public void inputManual() {
        // Clears the mobile, its tag and the name, and focuses the mobile field for typing.
        mRecMobile.setText("");
        mRecMobile.setTag("");
        mRecName.setText("");
        crediblePhoneNum = "";
        mRecMobile.requestFocus();
    }

    public void selectMobileDo(String mobile, List<JSONObject> jsonObjects) {
        // Fills the form from package-lookup records. One record is used as it is. With several,
        // the first whose mobile equals the first 11 characters of mobile wins, so a tag of
        // "13800001111,13900002222" selects the first number. If mobile is shorter than 11
        // characters the substring throws, the catch ends the search, and the defaults mark a new
        // user. The take type is then set, the code rebuilt, and fast input may submit.
        mRecMobile.requestFocus();
        //初始化变量
        int memberId = 0;
        int takeType = 0;
        String userName = "";
        String noticeType = "默认通知";
        mobileInput = 0;
        // Clearing focus before the field is written keeps the text watcher from starting another
        // search.
        mRecMobile.clearFocus();
        hintKeyboard();
        mobileGetType = "6";
        String momTel1 = "";
        String momTel2 = "";
        mobileInput = 1;
        try {
            if (jsonObjects != null) {
                int rl = jsonObjects.size();
                if (rl == 1) {
                    momTel1 = jsonObjects.get(0).getString("mobile");
                    memberId = jsonObjects.get(0).getInt("id");
                    // Only real members (id above 0) carry take type, notice type and tag; id 0
                    // keeps the defaults.
                    if (memberId > 0) {
                        takeType = jsonObjects.get(0).getInt("take_type");
                        noticeType = jsonObjects.get(0).getString("notice_type");
                        memberTag = jsonObjects.get(0).getString("member_tag");
                    }
                    userName = jsonObjects.get(0).getString("user_name");
                    mRecMobile.setText(momTel1);
                    mRecName.setText(userName);
                    try {
                        markMiddleNumber = jsonObjects.get(0).getString("markMiddleNumber");
                    } catch (Exception e) {

                    }

                    if (markMiddleNumber != null && markMiddleNumber.equals("1")) {
                        SpannableString spannableString = new SpannableString(momTel1);
                        //手机号第四到第七位标红
                        spannableString.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#FF0000")), 3, 7,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mRecMobile.setText(spannableString);
                        mobileGetType = "22";
                    } else {
                        mRecMobile.setText(momTel1);
                        mobileGetType = "2";
                    }

                } else {
                    for (int i = 0; i < rl; i++) {
                        momTel2 = jsonObjects.get(i).getString("mobile");
                        //只比较前11位
                        if (momTel2.equals(mobile.substring(0, 11))) {
                            memberId = jsonObjects.get(i).getInt("id");
                            if (memberId > 0) {
                                takeType = jsonObjects.get(i).getInt("take_type");
                                noticeType = jsonObjects.get(i).getString("notice_type");
                                memberTag = jsonObjects.get(i).getString("member_tag");
                            }
                            userName = jsonObjects.get(i).getString("user_name");
                            mRecMobile.setText(momTel2);
                            mRecName.setText(userName);
                            try {
                                markMiddleNumber = jsonObjects.get(i).getString("markMiddleNumber");
                            } catch (Exception e) {

                            }
                            if (markMiddleNumber != null && markMiddleNumber.equals("1")) {
                                SpannableString spannableString = new SpannableString(momTel2);
                                //手机号第四到第七位标红
                                spannableString.setSpan(
                                        new ForegroundColorSpan(Color.parseColor("#FF0000")), 3, 7,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                mRecMobile.setText(spannableString);
                                mobileGetType = "22";
                            } else {
                                mRecMobile.setText(momTel2);
                                mobileGetType = "2";
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        //根据取件类型和通知方式设置
        setTakeType(takeType, noticeType);
        //非会员是否显示新用户
        if (memberId == 0) {
            mNewMobile.setVisibility(View.VISIBLE);
            playUrlSound("新用户，请核对手机号");
        } else {
            mNewMobile.setVisibility(View.INVISIBLE);
        }
        createNumber();

        if (fastInput.isChecked()) {
            boolean isCanCommint = false;
            if (mRecMobile.getText().toString().trim().length() == 11
                    && !mRecMobile.getText().toString().trim().contains("*")) {
                isCanCommint = true;
            } else {
                isCanCommint = false;
            }

            if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim()) && !Soldier.isEmpty(mCompanyCode.getText().toString().trim()) && isCanCommint && mNewMobile.getVisibility() == View.INVISIBLE) {
                input();
            }
        }

    }

    /**
     * 更新手机号UI
     *
     * @param jsonObjects 匹配到的会员信息
     */
    private void updateMobileUiInfo(List<JSONObject> jsonObjects) {
        //获取手机号UI赋值
        try {
            // Fills the form from member records, and any error is swallowed. For several records,
            // a mobile that appears anywhere with type 4 makes every record with that mobile a
            // blacklist entry before all are offered for choice: two records for one number, one
            // of them blacklisted, both become blacklisted. One record fills the mobile. A
            // highlighted one sets the name only when no OCR name was read; otherwise placeholder
            // names like 先生女士 are not copied.
            int memberId = 0;
            String momTel1 = "";
            int takeType = 0;
            String noticeType = "";
            String userName = "";

            if (jsonObjects.size() > 1) {
                memberList.clear();
                //获取黑名单列表
                List<String> blackList = new ArrayList<>();
                for (int i = 0; i < jsonObjects.size(); i++) {
                    int take_type = jsonObjects.get(i).getInt("take_type");
                    String mobile = jsonObjects.get(i).getString("mobile");
                    if (take_type == 4) {
                        blackList.add(mobile);
                    }
                }
                for (int i = 0; i < jsonObjects.size(); i++) {
                    userName = jsonObjects.get(i).getString("user_name");
                    momTel1 = jsonObjects.get(i).getString("mobile");
                    noticeType = jsonObjects.get(i).getString("notice_type");
                    memberId = jsonObjects.get(i).getInt("id");
                    takeType = jsonObjects.get(i).getInt("take_type");
                    for (int j = 0; j < blackList.size(); j++) {
                        String list = blackList.get(j);
                        if (list.equals(momTel1)) {
                            noticeType = "黑名单";
                            takeType = 4;
                            break;
                        }
                    }
                    if (takeType == 4) {
                        noticeType = "黑名单";
                        takeType = 4;
                    }
                    Member member = new Member(userName, momTel1, memberId, takeType, "", noticeType, "");
                    memberList.add(member);
                }
                showSingleAlertDialog();
                //隐藏键盘
                hintKeyboard();
            } else if (jsonObjects.size() == 1) {
                momTel1 = jsonObjects.get(0).getString("mobile");
                memberId = jsonObjects.get(0).getInt("id");
                noticeType = "默认通知";
                if (memberId > 0) {
                    takeType = jsonObjects.get(0).getInt("take_type");
                    noticeType = jsonObjects.get(0).getString("notice_type");
                    memberTag = jsonObjects.get(0).getString("member_tag");
                }
                userName = jsonObjects.get(0).getString("user_name");
                mRecMobile.setText(momTel1);
                markMiddleNumber = "";
                try {
                    markMiddleNumber = jsonObjects.get(0).getString("markMiddleNumber");
                } catch (Exception e) {

                }
                if (markMiddleNumber != null && markMiddleNumber.equals("1")) {
                    SpannableString spannableString = new SpannableString(momTel1);
                    //手机号第四到第七位标红
                    spannableString.setSpan(
                            new ForegroundColorSpan(Color.parseColor("#FF0000")), 3, 7,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mRecMobile.setText(spannableString);
                    mobileGetType = "22";
                    if (mOCRmRecName.length() == 0) {
                        mRecName.setText(userName);
                    }
                } else {
                    mRecMobile.setText(momTel1);
                    mobileGetType = "2";
                    if (!userName.equals("先生女士") && !userName.equals("先生/女士")) {
                        mRecName.setText(userName);
                    }
                }
                setTakeType(takeType, noticeType);
            }
        } catch (Exception ec) {
        }

    }

    /**
     * 根据手机号、尾号或姓名查询会员信息列表
     */
    public void searchMobile(final String obj, final String type) {

        // Looks up members by mobile, tail digits or name. A mobile query runs only at 4 or 11
        // characters, while name, scan and scan_pda queries always run with type 1, 2 or 3 added.
        // No match clears the list and, for an 11-character mobile, marks a new user. One match
        // fills the form for a full number, a 4-character query not starting with 1, or a scanner
        // query, and may submit; otherwise it goes to the choice dialog. Several matches go to the
        // dialog with blacklisted mobiles marked, except scanner queries, which show nothing.
        memberList.clear();

        if( (
            (obj.length() == 4 || obj.length() == 11) && type.equals("mobile")
            ) || ( type.equals("rec_name") ) ||
                type.equals("scan") || type.equals("scan_pda")
                ) {

            String baseUrl = "https://api.station.example/index.php/api_v1/api.app.station_v1/getMemberByNameOrMobile?info={info}&token=";
            String typeParam = "";

            if(type.equals("rec_name")) {
                typeParam = "&type=1";
            }else if(type.equals("scan")) {
                typeParam = "&type=2";
            }else if(type.equals("scan_pda")) {
                typeParam = "&type=3";
            }
            String logUrl = baseUrl + typeParam;
            // The logged URL keeps the placeholder and leaves out the token.
            baseUrl = baseUrl.replace("{info}", obj) + intentUserToken + typeParam;

            // A full mobile drops focus now so the focus listener does not search again.
            if(obj.length() == 11 && type.equals("mobile")) {
                mobileInput = 0;
                mRecMobile.clearFocus();
                mobileInput = 1;
            }
            Log.d("OkHttp_Mobile_info_url", logUrl );

            requestPost(baseUrl, null,new HttpCallBack() {
                @Override
                public void onSuccess(Response response) throws IOException {
                    final String result = response.body().string();

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObj = new JSONObject(result);

                                JSONArray data = jsonObj.getJSONArray("data");
                                int len = data.length();

                                if (jsonObj.getBoolean("code")) {
                                    if(len == 0) { //没找到用户
                                        memberList.clear();
                                        lMemberList.setVisibility(View.GONE);
                                        setTakeType(0, "");

                                        if (type.equals("mobile")) {
                                            if( obj.length() == 11 ) {
                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound( "新用户，请核对手机号");
                                                mRecName.setText("");
                                            }else{
                                                mNewMobile.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                        cbSmsAgent.setChecked(false);
                                    }else if( len == 1  ){
                                        mNewMobile.setVisibility(View.INVISIBLE);
                                        // A 4-character query starting with 1 is the start of a
                                        // full number rather than a tail, so its single match is
                                        // only offered in the dialog.
                                        if( (obj.length() == 11 ) || (obj.length() == 4 && obj.charAt(0) != '1') || type.equals("scan_pda")) {
                                            mobileInput = 0;
                                            mRecMobile.clearFocus();
                                            hintKeyboard();

                                            mRecMobile.setText( data.getJSONObject(0).getString("mobile"));
                                            mobileGetType = "1";
                                            if(type.equals("scan")) {
                                                mobileGetType = "3";
                                            }
                                            if(type.equals("scan_pda")) {
                                                mobileGetType = "6";
                                            }

                                            mobileInput = 1;
                                            mRecName.setText( data.getJSONObject(0).getString("user_name"));
                                            lMemberList.setVisibility(View.GONE);

                                            int id = data.getJSONObject(0).getInt("id");
                                            int take_type = data.getJSONObject(0).getInt("take_type");
                                            String notice_type = data.getJSONObject(0).getString("notice_type");
                                            setTakeType(take_type, notice_type);
                                            memberTag = data.getJSONObject(0).getString("member_tag");

                                            if(id == 0 ) {
                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound("新用户，请核对手机号");
                                            }else{
                                                mNewMobile.setVisibility(View.INVISIBLE);
                                            }
                                            if( type.equals("rec_mobile") && obj.length() == 11 ) {
                                                mNewMobile.setVisibility(View.VISIBLE);
                                                playUrlSound( "新用户，请核对手机号");
                                            }

                                            if( fastInput.isChecked() ) {
                                                boolean _canOK = false;
                                                if( mRecMobile.getText().toString().trim().length() == 11 &&
                                                        !mRecMobile.getText().toString().trim().contains("*") &&
                                                        obj.length() == 11) {
                                                    _canOK = true;
                                                }
                                                //快速录入
                                                if(Soldier.isEmpty( mRecipientNo.getText().toString().trim() ) ||
                                                        Soldier.isEmpty( mCompanyCode.getText().toString().trim() ) ||
                                                        (!_canOK && !type.equals("scan_pda")) ||
                                                        mNewMobile.getVisibility() != View.INVISIBLE
                                                ) {
                                                    //快速录入条件不足，需要手动填写

                                                }else{
                                                    input();        //确定登记
                                                }
                                            }

                                        }else{
                                            mNewMobile.setVisibility(View.INVISIBLE);

                                            String user_name = data.getJSONObject(0).getString("user_name");
                                            if( !user_name.isEmpty() ) {
                                                user_name = user_name.replaceAll(" ", "").replaceAll("\n", "");
                                            }
                                            String mobile = data.getJSONObject(0).getString("mobile");
                                            String notice_type = data.getJSONObject(0).getString("notice_type");
                                            int id = data.getJSONObject(0).getInt("id");
                                            int take_type = data.getJSONObject(0).getInt("take_type");
                                            String count = data.getJSONObject(0).getString("count");
                                            String member_tag = data.getJSONObject(0).getString("member_tag");

                                            Member member = new Member(user_name, mobile, id, take_type, count, notice_type, member_tag);
                                            memberList.clear();
                                            memberList.add( member );
                                            showSingleAlertDialog();

                                            hintKeyboard();
                                        }

                                        cbSmsAgent.setChecked(false);

                                    }else if( len > 1) {
                                        mNewMobile.setVisibility(View.INVISIBLE);
                                        hintKeyboard();

                                        if(type.equals("scan_pda")) {    //PDA扫描
                                            String _postid = (mRecipientNo.getText().toString());
                                        }else{
                                            memberList.clear();

                                            List<String> blackList = new ArrayList<>();
                                            for(int i = 0; i < len; i ++) {
                                                int take_type = data.getJSONObject(i).getInt("take_type");
                                                String mobile = data.getJSONObject(i).getString("mobile");
                                                if( take_type == 4 ) {
                                                    blackList.add( mobile );
                                                }
                                            }

                                            for(int i = 0; i < len; i++) {
                                                String user_name = data.getJSONObject(i).getString("user_name");
                                                if( !user_name.isEmpty() ) {
                                                    user_name = user_name.replaceAll(" ", "").replaceAll("\n", "");
                                                }
                                                String mobile = data.getJSONObject(i).getString("mobile");
                                                String notice_type = data.getJSONObject(i).getString("notice_type");
                                                int id = data.getJSONObject(i).getInt("id");
                                                int take_type = data.getJSONObject(i).getInt("take_type");
                                                String count = data.getJSONObject(i).getString("count");
                                                String member_tag = data.getJSONObject(i).getString("member_tag");

                                                Member member = null;
                                                for(int j = 0; j < blackList.size(); j++) {
                                                    if(blackList.get(j).equals(mobile)) {
                                                        notice_type = "黑名单";
                                                        take_type = 4;
                                                        break;
                                                    }
                                                }
                                                if( take_type == 4 ) {
                                                    notice_type = "黑名单";
                                                    take_type = 4;
                                                }

                                                member = new Member(user_name, mobile, id, take_type, count, notice_type, member_tag);
                                                memberList.add( member );
                                            }
                                            showSingleAlertDialog();

                                            hintKeyboard();
                                        }
                                        cbSmsAgent.setChecked(false);

                                    }
                                    Log.d("调用createNumber","4");

                                    createNumber();
                                }
                            } catch (Exception e) {
                                Log.d("OkHttp", e.getMessage() );
                            }
                        }
                    });
                }

                @Override
                public void onError(IOException ex) {
                    Log.d("OkHttp", ex.getMessage() );
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            });
        }else {
            lMemberList.setAdapter(null);
            lMemberList.setVisibility(View.GONE);
        }
    }


    /**
     * 获取快递公司的默认快递员
     * @param cp_code 快递公司代码
     */
    public void getCourier(final String cp_code) {
        // Fetches the carrier's default courier; an empty code clears the courier field. A JSON
        // object reply fills name and id, an empty string reply clears the field, and a non-empty
        // string leaves it unchanged. A false code shows the server's message.
        if( "".equals(cp_code)) {
            mCourier.setText("");
            mCourier.setTag("");
            goCourier.setVisibility(View.VISIBLE);

            return;
        }

        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getDefaultCourier?token=";
        url += intentUserToken;

        Map<String, String> param = new HashMap<>();
        param.put("deliveryId", cp_code);

        requestPost(url, param, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String result = response.body().string();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if(jsonObject.getBoolean("code")) {
                                String _dataType = Soldier.getType(jsonObject.get("data"));
                                if( _dataType.equals("String") ) {
                                    if( !Soldier.isEmpty( jsonObject.getString("data")) )
                                    {

                                    }else{
                                        mCourier.setText("");
                                        mCourier.setTag("");
                                    }
                                }else if( _dataType.equals("JSONObject") ) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    mCourier.setText(data.getString("name"));
                                    mCourier.setTag( data.getString("id"));

                                    goCourier.setVisibility(View.VISIBLE);
                                }
                            }else {
                                Toast.makeText(PdaActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Log.d("OkHttp", e.getMessage() );
                        }
                    }
                });
            }

            @Override
            public void onError(IOException ex) {
                Log.d("OkHttp", ex.getMessage() );
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * 查询多个快递公司，供用户选择
     */
    private void showListDialog(final JSONArray data){
        // Lets the operator choose among several carriers guessed for the waybill. A record
        // without a name stops the label loop, leaving the remaining labels null. The choice sets
        // the carrier name and code and fetches courier and package info; unlike a pick from the
        // carrier screen, it is not saved to preferences.
        int len = data.length();
        final String[] items = new String[len];

        for(int i = 0; i < len; i ++){
            try {
                items[i] = data.getJSONObject(i).getString("name");
            } catch (JSONException e) {
                break;
            }
        }

        AlertDialog.Builder listDialog =
                new AlertDialog.Builder(this);
        listDialog.setCancelable(false);
        listDialog.setTitle("选择快递公司");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String code = data.getJSONObject(which).getString("taobao_code");

                    String cp_select_name = data.getJSONObject(which).getString("name");
                    mCompanyCode.setText(cp_select_name);
                    mCompanyCode.setTag(code);

                    getCourier(code);

                    getPackage_info();

                } catch (JSONException e) {

                }
            }
        });
        listDialog.show();
    }

    /**
     * 从本地缓存中获取上一次登记的快递公司
     */
    private void localHasDelivery() {
        // Restores the last carrier from preferences and fetches its courier when a code was
        // saved.
        String cp_code = sp.getString("cp_code", "");
        String cp_name = sp.getString("cp_name", "请选择快递公司");

        mCompanyCode.setText(cp_name);
        mCompanyCode.setTag(cp_code);
        if(!Soldier.isEmpty(cp_code)) {
            getCourier(cp_code);
        }
    }

    /**
     * 设置收货人状态
     * @param take_type 投递状态
     */
    private void setTakeType(int take_type, String notice_type) {
        // Shows the recipient's notice type and stores the take type in the tag that input()
        // reads. Empty notice text becomes 默认通知, the default notice. Type 1 is black, -1, 2 and 3
        // are blue and 4 (blacklist) is red; other values keep the current colour.
        if(Soldier.isEmpty(notice_type)){
            notice_type = "默认通知";
        }
        if(take_type == 1) {
            mTakeType.setTextColor(Color.BLACK);
        }else if(take_type == 2 || take_type == 3 || take_type == -1) {
            mTakeType.setTextColor(Color.BLUE);
        }else if(take_type == 4) {  //黑名单
            mTakeType.setTextColor(Color.RED);
        }
        mTakeType.setText(notice_type);
        mTakeType.setTag(take_type);
    }

    /**
     * 根据入库单号, 查询快递公司
     */
    public void getCompanyInfo() {
        // Guesses the carrier from the waybill number. A positive code returns several candidates
        // for showListDialog. Otherwise the single carrier is filled, announced and its courier
        // fetched, falling back to the last saved carrier when the guess has no code; a false
        // status falls back the same way. Either path then requests package info.
        String takeType = "http://api.parcel.example/index.php?m=Soldier&c=clink&a=guessCp&detail=1&mailNo="+ mRecipientNo.getText().toString().trim() + "&multi=1";
        requestPost(takeType, null,new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String result = response.body().string();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("OkHttp_getCompanyInfo", result );
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            if (jsonObj.getBoolean("status")) {

                                if(jsonObj.getInt("code") > 0) {
                                    JSONArray data = jsonObj.getJSONArray("data");

                                    showListDialog(data);
                                } else {
                                    String taobao_code = jsonObj.getJSONObject("data").getString("taobao_code");
                                    String name = jsonObj.getJSONObject("data").getString("name");
                                    if(!Soldier.isEmpty(taobao_code)) {
                                        mCompanyCode.setText(name);
                                        mCompanyCode.setTag(taobao_code);

                                        playUrlSound( jsonObj.getJSONObject("data").getString("voice_name") );  //开始播报

                                        getCourier(taobao_code);

                                    }else{  //接口无法找到登记的快递公司
                                        //使用最后一次登记的快递公司填充

                                        String _cp_code = sp.getString("cp_code", "");
                                        String _cp_name = sp.getString("cp_name", "");

                                        if( Soldier.isEmpty(_cp_code) || Soldier.isEmpty(_cp_name) ) {
                                            _cp_code = "";
                                            _cp_name = "请选择快递公司";
                                        }
                                        mCompanyCode.setText(_cp_name);
                                        mCompanyCode.setTag(_cp_code);

                                        getCourier(_cp_code);
                                    }

                                    try {
                                        String tag = mRecMobile.getTag().toString().trim();
                                    }catch (Exception e) {

                                    }
                                    getPackage_info();
                                }
                            }else {
                                String _cp_code = sp.getString("cp_code", "");
                                String _cp_name = sp.getString("cp_name", "");

                                if( Soldier.isEmpty(_cp_code) || Soldier.isEmpty(_cp_name) ) {
                                    _cp_code = "";
                                    _cp_name = "请选择快递公司";
                                }
                                mCompanyCode.setText(_cp_name);
                                mCompanyCode.setTag(_cp_code);

                                getCourier(_cp_code);

                                try {
                                    String tag = mRecMobile.getTag().toString().trim();
                                }catch (Exception e) {

                                }
                                getPackage_info();
                            }
                        } catch (Exception e) {
                            Log.d("OkHttp", e.getMessage() );
                        }
                    }
                });
            }

            @Override
            public void onError(IOException ex) {
                Log.d("OkHttp", ex.getMessage() );
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    public void getPackage_info() {

        // Looks up the parcel by waybill, carrier and mobile tag (possibly several comma-joined
        // OCR numbers) and needs both carrier name and code. lockedGetUserInfo blocks a second
        // lookup until a reset, a new scan, a carrier pick, an error or a branch below releases
        // it; under agent SMS with a mobile already shown it stays set. The reply's cod flag sets
        // the COD box, and smsAgentType chooses between agent SMS and picking from the returned
        // mobiles.
        memberList.clear();/*手机号对应关系*/

        String rcpMobileTag = "";
        try {
            rcpMobileTag = mRecMobile.getTag().toString().trim();
        } catch (Exception ex) {
        }
        if (Soldier.isEmpty(rcpMobileTag)) {
            rcpMobileTag = "";
        }

        final String rcpMobile = rcpMobileTag;//手机号tag，可能为空
        final String rcpNo = mRecipientNo.getText().toString().trim();
        final String companyCode_name = mCompanyCode.getText().toString().trim();

        if (Soldier.isEmpty(companyCode_name)) {
            return;
        }


        String companyCode_code = "";
        if (mCompanyCode.getTag() == null) {
            companyCode_code = "";
        } else {
            companyCode_code = mCompanyCode.getTag().toString().trim();
        }
        if (Soldier.isEmpty(companyCode_code)) {
            return;
        }

        markMiddleNumber = "";//中间数字替换*号，重置掉

        /*防止多次搜索*/
        if (lockedGetUserInfo) {
            return;
        }
        lockedGetUserInfo = true;

        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getExpressInfoByNo?recipientNo={no}&companyName={companyName}&companyCode={companyCode}&mobile={info}&token=";
        url = url.replace("{no}", rcpNo).replace("{info}", rcpMobile).replace("{companyCode}", companyCode_code).replace("{companyName}", companyCode_name);
        url += intentUserToken;
        Log.d("getPackage_info_url=", url.replace("token=" + intentUserToken, "token=***"));
        final String mobiles = rcpMobile;
        requestPost(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                final String json = response.body().string();

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("OkHttp_getPackage_info=", json);

                        try {
                            JSONObject jsonObtain = new JSONObject(json);
                            boolean code = jsonObtain.getBoolean("code");
                            if (code) {
                                JSONObject data = jsonObtain.getJSONObject("data");
                                JSONArray mobilesExist = new JSONArray();
                                mobilesExist = data.getJSONArray("user");

                                List<JSONObject> list = new ArrayList<>();
                                if (mobilesExist.length() > 0) {
                                    for (int i = 0; i < mobilesExist.length(); i++) {
                                        list.add(mobilesExist.getJSONObject(i));
                                    }
                                    Log.d("mobilesExist.size=", list.size() + "");
                                }

                                /***********处理CoD（cash on delivery)*******/
                                if (data.has("cod")) {
                                    boolean iscod = data.getBoolean("cod");
                                    if (iscod) {
                                        cbCod.setChecked(true);
                                    } else {
                                        cbCod.setChecked(false);
                                    }
                                }
                                final String type_json = data.getString("smsAgentType");
                                cbSmsAgent.setTag(type_json);
                                // A non-empty agent type keeps only full, unmasked mobiles for
                                // later. With privacy calling on, the parcel switches to agent SMS
                                // and the mobile is cleared; otherwise the lock is released only
                                // if no usable mobile is shown.
                                if (!type_json.equals("")) {
                                    _netMobileExists.clear();
                                    if (list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            String mobileType = list.get(i).getString("mobile");
                                            if (mobileType == null || mobileType.length() != 11 || mobileType.contains("*")) {
                                            } else {
                                                _netMobileExists.add(list.get(i));
                                            }
                                        }
                                    }
                                    if (Soldier.isSmsPriacyOpen(PdaActivity.this)) {/*开启隐私电话*/
                                        Soldier.isSystemDaiSms = 1;
                                        cbSmsAgent.setChecked(true);
                                        mTakeType.setText("代发");
                                        playUrlSound("代发短信");
                                        Soldier.iScanTip = 1;
                                        mRecMobile.setText("");
                                        mRecName.setText("");
                                        /*防止多次搜索*/
                                        lockedGetUserInfo = false;
                                    } else {/*未开启隐私电话*/
                                        if (Soldier.isEmpty(mRecMobile.getText().toString().trim())
                                                || mRecMobile.getText().toString().trim().contains("*")) {
                                            /*防止多次搜索*/
                                            lockedGetUserInfo = false;
                                        }
                                    }

                                    createNumber();/*网络获取后重新生成一次号码*/

                                    //使用定长模式的时候，当手机号和快递单号达到一定长度时就自动入库
                                    if (fastInput.isChecked()) {
                                        boolean mobilerightLenth = false;
                                        if (mRecMobile.getText().toString().trim().length() == 11
                                                && !mRecMobile.getText().toString().trim().contains("*")) {
                                            mobilerightLenth = true;
                                        }
                                        if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())
                                                && !Soldier.isEmpty(mCompanyCode.getText().toString().trim())
                                                && mobilerightLenth && mNewMobile.getVisibility() == View.INVISIBLE) {
                                            input();
                                        }
                                    }

                                } else {
                                    // Without agent SMS the box is disabled; several mobiles open
                                    // the picker and a single one fills directly.
                                    lockedGetUserInfo = false;
                                    cbSmsAgent.setChecked(false);
                                    cbSmsAgent.setEnabled(false);/*不支持代发短信的时候，不能点击勾选*/
                                    if (list.size() > 1) {/*若是存在2个以及2个以上，弹出框*/
                                        selectMobiles(mobiles, list, resultImage);
                                        return;
                                    }
                                    if (list.size() == 1) {/*若是存在1个号码，复制即可*/
                                        selectMobileDo(mobiles, list);
                                        return;
                                    }
                                }
                            } else {
                                // A false code keeps only the first 11 characters of the tag,
                                // which is the first of several joined numbers.
                                if (mobiles.length() >= 11) {
                                    String rcpMobile_11 = mobiles.substring(0, 11);
                                    mRecMobile.setText(rcpMobile_11);
                                    mRecName.setText("");
                                }
                            }

                        } catch (Exception ex) {

                            lockedGetUserInfo = false;
                        }

                    }
                });
            }

            @Override
            public void onError(IOException e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lockedGetUserInfo = false;
                    }
                });
            }
        });
    }

    public void showSmsAgentTypeSingleAlertDialog(Bitmap bitmap) {
        // Offers a choice between agent SMS and one of the saved mobiles, showing the given image.
        // Members with id 0 get empty notice and tag and take type 0. Cancelling searches the
        // typed mobile when it has at least 4 characters; OK passes the selection to DialogInsert.
        // Both buttons clear the saved mobiles.
        if (_netMobileExists.size() == 0) {
            return;
        }
        final List<Member> smsAgentList = new ArrayList<>();
        for (int i = 0; i < _netMobileExists.size(); i++) {
            try {
                String userName = _netMobileExists.get(i).getString("user_name");
                if (!userName.isEmpty()) {
                    userName = userName.replaceAll(" ", "").replaceAll("\n", "");
                }
                String mobile = _netMobileExists.get(i).getString("mobile");
                int id = _netMobileExists.get(i).getInt("id");
                String noticeType;
                String memberTagValue;
                int takeType;
                if (id > 0) {
                    takeType = _netMobileExists.get(i).getInt("take_type");
                    noticeType = _netMobileExists.get(i).getString("notice_type");
                    memberTagValue = _netMobileExists.get(i).getString("member_tag");
                } else {
                    noticeType = "";
                    memberTagValue = "";
                    takeType = 0;
                }
                smsAgentList.add(new Member(userName, mobile, id, takeType, "", noticeType, memberTagValue));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mSmsSingleChoiceDialog = new SmsAgentSingleChoiceDialog(this, smsAgentList);
        mSmsSingleChoiceDialog.setTitle("当前包裹支持代发短信");
        mSmsSingleChoiceDialog.setmTVDesc("请选择是以代发短信方式入库还是以具体手机号入库");
        mSmsSingleChoiceDialog.setImageBitmap(bitmap);
        mSmsSingleChoiceDialog.setOnCancelButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mRecMobile.getText().toString().trim().length() >= 4) {
                    searchMobile(mRecMobile.getText().toString(), "mobile");
                }
                _netMobileExists.clear();
            }
        });
        mSmsSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectIndex = mSmsSingleChoiceDialog.getSelectItem();
                DialogInsert(smsAgentList);
                _netMobileExists.clear();
            }
        });
        mSmsSingleChoiceDialog.show();
    }

    private void DialogInsert(List<Member> list) {
        // Applies the agent-SMS dialog choice. With an empty list, agent SMS is chosen only when
        // privacy calling is on. A negative selection chooses agent SMS and clears mobile and
        // name; otherwise the member fills the form and id 0 is flagged as new. The selection goes
        // back to -1 before fast input may submit.
        if (list.size() == 0) {
            if (Soldier.isSmsPriacyOpen(this)) {/*开启隐私电话*/
                Soldier.isSystemDaiSms = 1;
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
        int selectIndex = this.selectIndex;
        if (selectIndex < 0) {/*未选中具体号码，以代发短信方式入库*/
            Soldier.isSystemDaiSms = 1;
            cbSmsAgent.setChecked(true);
            mTakeType.setText("代发");
            playUrlSound("代发短信");
            Soldier.iScanTip = 1;
            mRecMobile.setText("");
            mRecName.setText("");
        } else {
            Member member = list.get(selectIndex);
            mobileInput = 0;
            mRecMobile.setText(member.getMobile());
            mobileGetType = "1";
            mobileInput = 1;
            mRecName.setText(member.getName());
            setTakeType(member.getTakeType(), member.getNoticeType());
            memberTag = member.getMember_tag();
            if (member.getId() == 0) {
                mNewMobile.setVisibility(View.VISIBLE);
                playUrlSound("新用户，请核对手机号");
            } else {
                mNewMobile.setVisibility(View.INVISIBLE);
            }
        }
        this.selectIndex = -1;
        if (fastInput.isChecked()) {
            boolean mobilerightLenth = true;
            if (mRecMobile.getText().toString().trim().length() != 11
                    || mRecMobile.getText().toString().trim().contains("*")) {
                mobilerightLenth = false;
            }
            if (!Soldier.isEmpty(mRecipientNo.getText().toString().trim())
                    && !Soldier.isEmpty(mCompanyCode.getText().toString().trim())
                    && mobilerightLenth && mNewMobile.getVisibility() == View.INVISIBLE) {
                input();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by view id. Both speech buttons flip the shared mNeedSpeechOpen flag and
        // icon, then start recognition with 2 or 3 as the permission request code. The notice tip
        // opens the take-type picker with the current type (request 5), and speed input opens
        // another screen with the user's token and id (request 101).
        Log.d("PdaActivity", String.valueOf(fastInput.isChecked()));
        Log.d("PdaActivity", "id="+view.getId());
        if (view.getId() == R.id.capture_back) {
            finish();
        } else if (view.getId() == R.id.lock_container_no) {
            showEditContainerNoAlertDialog();
        } else if (view.getId() == R.id.speech_rec) {
            if (mNeedSpeechOpen) {
                mNeedSpeechOpen = false;
                imageViewSpeech.setImageResource(R.drawable.audio_on);
            } else {
                mNeedSpeechOpen = true;
                imageViewSpeech.setImageResource(R.drawable.audio);
            }
            startSpeechRec(imageViewSpeech, 2);
        } else if (view.getId() == R.id.speech_rec_mobile) {
            if (mNeedSpeechOpen) {
                mNeedSpeechOpen = false;
                imageViewSpeechMobile.setImageResource(R.drawable.audio_on);
            } else {
                mNeedSpeechOpen = true;
                imageViewSpeechMobile.setImageResource(R.drawable.audio);
            }
            startSpeechRec(imageViewSpeechMobile, 3);
        } else if (view.getId() == R.id.input) {
            input();
        } else if (view.getId() == R.id.reset) {
            resetView();
        } else if (view.getId() == R.id.cancel_recipient_no) {
            mRecipientNo.setText("");
            cancelRecipientNo.setVisibility(View.INVISIBLE);
            imageViewSpeech.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.cancel_rec_mobile) {
            mRecMobile.setText("");
            mRecMobile.setTag("");
            cancelRecMobile.setVisibility(View.INVISIBLE);
            imageViewSpeechMobile.setVisibility(View.VISIBLE);
            mNewMobile.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.cancel_rec_name) {
            mRecName.setText("");
            cancelRecName.setVisibility(View.INVISIBLE);
            mTakeType.setVisibility(View.VISIBLE);
            mFlag.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.flag_tip) {
            Intent intent = new Intent(this, NoticeActivity.class);
            int selectType = 1;
            if (mTakeType.getTag() != null) {
                selectType = Integer.parseInt(mTakeType.getTag().toString().toString());
            }
            intent.putExtra("selectType", selectType);
            startActivityForResult(intent, 5);
        } else if (view.getId() == R.id.speed_input) {
            Intent intent = new Intent(this, SpeedActivity.class);
            intent.putExtra("userToken", intentUserToken);
            intent.putExtra("userId", intentUserId);
            intent.putExtra("from", "pda_activity");
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 101);
        }
    }

    public void startSpeechRec(ImageView speechImg, int flag) {
        // Requests microphone permission with flag as the request code when it is missing, whether
        // or not a rationale should be shown; with permission it checks the voice fee first.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        flag);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        flag);
            }
        }
        else {
            getVoiceFee(speechImg);
        }
    }

    private void voiceCharge(final ImageView imgView) {
        // Asks the server to charge for voice input. voice_type 1 starts the MySpeech recogniser,
        // and 2 gets a token for MySpeechAli first. A false code shows and speaks the message.
        Log.d("OkHttp", "number_method--" );
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v2/voiceCharge?token=";
        url = url + intentUserToken;
        HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String json = response.body().string();
                Log.d("OkHttp", "voiceCharge_url:" + json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObtain = new JSONObject(json);
                            boolean code = jsonObtain.getBoolean("code");
                            if (code) {
                                JSONObject data = jsonObtain.getJSONObject("data");
                                String type = data.getString("voice_type");
                                voiceType = type;
                                if (type.equals("1")) {
                                    MySpeech speech = new MySpeech();
                                    speech.setmSpeechImg(imgView);
                                    speech.init(PdaActivity.this, PdaActivity.this, "Pda");
                                }
                                if (type.equals("2")) getAliToken(imgView);
                            } else {
                                final String msg = jsonObtain.getString("msg");
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(PdaActivity.this, msg, Toast.LENGTH_LONG).show();
                                        playUrlSound(msg);
                                    }
                                });

                            }
                        } catch (Exception ex) {
                            Log.d("OkHttp", ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    private void getVoiceFee(final ImageView imgView) {
        // Reads the fee for one voice transcription. A fee of 0 or an empty fee charges without
        // asking; any other value must be confirmed first.
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v2/getVoiceFee?token=";
        url = url + intentUserToken;
        HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String json = response.body().string();
                Log.d("OkHttp", "getVoiceFee_url:" + json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObtain = new JSONObject(json);
                            boolean code = jsonObtain.getBoolean("code");
                            if (code) {
                                JSONObject data = jsonObtain.getJSONObject("data");
                                final String voice_fee = data.getString("voice_fee");
                                if (Soldier.isEmpty(voice_fee) || voice_fee.equals("0")) {
                                    voiceCharge(imgView);
                                } else {
                                    SweetAlertDialog pDialog = new SweetAlertDialog(PdaActivity.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("提醒")
                                            .setContentText("本次语音转写将扣费" + voice_fee + "元,确定要继续使用吗？")
                                            .setConfirmText("确定")
                                            .setCancelText("取消")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismissWithAnimation();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismissWithAnimation();
                                                    voiceCharge(imgView);
                                                }
                                            });
                                    pDialog.show();
                                }

                            } else {
                                final String msg = jsonObtain.getString("msg");
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PdaActivity.this, msg, Toast.LENGTH_LONG).show();
                                        playUrlSound(msg);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            Log.d("OkHttp", ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failed(Call call, IOException e) {

            }
        });
    }

    private void getAliToken(final ImageView imgView) {

        // Starts MySpeechAli with the cached token while the current time in seconds is before
        // ali_expire_time. Otherwise a new token and expiry are fetched, cached and used. The
        // loading dialog is closed on every path.
        final LoadingDailog dialog = new LoadingDailog.Builder(this)
                .setMessage("加载中...")
                .setCancelable(true)
                .setCancelOutside(false).create();
        dialog.show();

        sp = getSharedPreferences("soldier", 0);
        spEditor = sp.edit();
        String token = sp.getString("ali_token", "");
        String expireTime = sp.getString("ali_expire_time", "");
        Log.d("OkHttp", "number_method--");
        if (!Soldier.isEmpty(token) && (new Date().getTime() / 1000) < Integer.parseInt(expireTime)) {
            dialog.cancel();
            MySpeechAli speech = new MySpeechAli();
            speech.setmSpeechImg(imgView, token);
            speech.init(this, this, "Pda");
        } else {
            String url = "https://api.station.example/AliyunToken.php";
            HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
                @Override
                public void success(Call call, Response response) throws IOException {
                    dialog.cancel();
                    String json = response.body().string();
                    Log.d("OkHttp", "number_method: response received");
                    try {
                        JSONObject jsonObtain = new JSONObject(json);
                        boolean code = jsonObtain.getBoolean("code");
                        if (code) {
                            JSONObject data = jsonObtain.getJSONObject("data");
                            String token = data.getString("Token");
                            String expireTime = data.getString("ExpireTime");
                            spEditor.putString("ali_token", token);
                            spEditor.putString("ali_expire_time", expireTime);
                            spEditor.apply();
                            MySpeechAli speech = new MySpeechAli();
                            speech.setmSpeechImg(imgView, token);
                            speech.init(PdaActivity.this, PdaActivity.this, "Pda");
                        } else {
                            final String msg = jsonObtain.getString("msg");
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(PdaActivity.this, msg, Toast.LENGTH_LONG).show();
                                    playUrlSound(msg);
                                }
                            });

                        }
                    } catch (Exception ex) {
                        Log.d("OkHttp", ex.getMessage());
                    }
                }

                @Override
                public void failed(Call call, IOException e) {
                    dialog.cancel();
                }
            });
        }
    }

    protected boolean isClickable() {
        return clickable;
    }

    protected void lockClick() {
        clickable = false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Picker launches through the two-argument startActivityForResult also land here, so only
        // the first launch proceeds until onResume sets clickable again; a second tap while a
        // screen is opening is dropped.
        if (this.isClickable()) {
            this.lockClick();
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Opens pickers when a touch ends on the carrier, courier, shelf or floor field. The
        // courier picker needs a carrier and an existing courier id, shelf and floor are refused
        // while locked, and floor needs a shelf with a level total. Returns false so the field
        // still handles the touch.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.company_code) {
                Intent intent = new Intent(this, CompanySelectActivity.class);
                intent.putExtra("activity", "pdaCapture");
                startActivityForResult(intent, 1);
            } else if (view.getId() == R.id.courier) {
                Intent intent = new Intent(this, CourierActivity.class);
                if (mCompanyCode.getTag() == null || Soldier.isEmpty(mCompanyCode.getText().toString())) {
                    Toast.makeText(this, "请先选择快递公司", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (mCourier.getTag() == null || Soldier.isEmpty(mCourier.getTag().toString().trim())) {
                    Toast.makeText(this, "无快递员可选", Toast.LENGTH_LONG).show();
                    return false;
                }
                String deliveryIdInput = mCompanyCode.getTag().toString().trim();
                String courierIdInput = mCourier.getTag().toString().trim();
                intent.putExtra("deliveryIdInput", deliveryIdInput);
                intent.putExtra("courierIdInput", courierIdInput);
                startActivityForResult(intent, 2);
            } else if (view.getId() == R.id.frame_code) {
                if (lockedFrameFloor) {
                    Toast.makeText(this, "该货架已被锁定", Toast.LENGTH_LONG).show();
                    return false;
                }
                Intent intent = new Intent(this, FrameActivity.class);
                intent.putExtra("frame", frameArray != null ? frameArray.toString() : "");
                startActivityForResult(intent, 3);
            } else if (view.getId() == R.id.floor) {
                if (lockedFrameFloor) {
                    Toast.makeText(this, "该货架层数已被锁定", Toast.LENGTH_LONG).show();
                    return false;
                }
                if (mFrameCode.getTag() == null || Soldier.isEmpty(mFrameCode.getText().toString())) {
                    Toast.makeText(this, "请先选择货架", Toast.LENGTH_LONG).show();
                } else if (mFloor.getTag(R.id.tag_floor_total) == null || Soldier.isEmpty(mFloor.getTag(R.id.tag_floor_total).toString().trim())) {
                    Toast.makeText(this, "该货架无层数可选", Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    Intent intent = new Intent(this, FloorActivity.class);
                    String select_floor = "";
                    if (mFloor.getTag(R.id.tag_floor_select) != null) {
                        select_floor = mFloor.getTag(R.id.tag_floor_select).toString().trim();
                    }
                    intent.putExtra("frameCode", mFrameCode.getTag().toString());
                    intent.putExtra("floor", select_floor);
                    startActivityForResult(intent, 4);
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only positive result codes are processed, so RESULT_OK (-1) and RESULT_CANCELED (0) are
        // ignored. A carrier choice is saved and triggers courier and package lookups. Shelf and
        // floor choices are cached in frameInfo and reload the number only when they change, and a
        // take-type choice sets isSetBlack for type 4.
        if (resultCode > 0) {
            switch (requestCode) {
                case 1:   // 选择快递公司
                    String companyCode = data.getStringExtra("companyCode");
                    String companyName = data.getStringExtra("companyName");
                    mCompanyCode.setText(companyName);
                    mCompanyCode.setTag(companyCode);
                    getCourier(companyCode);
                    spEditor.putString("cp_code", companyCode);
                    spEditor.putString("cp_name", companyName);
                    spEditor.apply();
                    // Releasing the lock lets the package lookup run again for the new carrier.
                    lockedGetUserInfo = false;
                    getPackage_info();
                    break;
                case 2:   // 选择快递员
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
                case 3:   // 选择货架
                    needGetUserInfo = false;
                    String shelvesName = data.getStringExtra("shelves_name");
                    String shelvesCode = data.getStringExtra("shelves_code");
                    String shelvesStartNum = data.getStringExtra("shelves_start_num");
                    String shelvesFloor = data.getStringExtra("shelves_floor");
                    String shelvesFloorName = data.getStringExtra("shelves_floor_name");
                    // 缓存选定的货架信息
                    try {
                        JSONObject jo = new JSONObject();
                        jo.put("name", shelvesName);
                        jo.put("code", shelvesCode);
                        jo.put("frame_start_num", shelvesStartNum);
                        jo.put("floor", shelvesFloor);
                        jo.put("select_floor", "1");
                        jo.put("select_floor_name", shelvesFloorName);
                        spEditor.putString("frameInfo", jo.toString());
                        spEditor.apply();
                    } catch (JSONException e) {
                        // 缓存失败时忽略
                    }
                    mFrameCode.setText(shelvesCode + "-" + shelvesName);
                    String oldCode = mFrameCode.getTag().toString().trim();
                    // A shelf with 0 levels leaves the floor blank; otherwise floor 1 is
                    // preselected and shown as "1-Top" when the level is named Top.
                    if (shelvesFloor.equals("0")) {
                        mFloor.setVisibility(View.VISIBLE);
                        goFloor.setVisibility(View.VISIBLE);
                        mFloor.setText("");
                        mFloor.setTag(R.id.tag_floor_total, "");
                        mFloor.setTag(R.id.tag_floor_select, "");
                    } else {
                        mFloor.setVisibility(View.VISIBLE);
                        goFloor.setVisibility(View.VISIBLE);
                        String floorName = "1";
                        if (!shelvesFloorName.equals("")) {
                            floorName = "1" + "-" + shelvesFloorName;
                        }
                        mFloor.setText(floorName);
                        mFloor.setTag(R.id.tag_floor_total, shelvesFloor);
                        mFloor.setTag(R.id.tag_floor_select, "1");
                    }
                    // The number is reloaded only for a different shelf, because its cache key
                    // contains the shelf code.
                    if (!oldCode.equals(shelvesCode)) {
                        mFrameCode.setTag(shelvesCode);
                        mFrameCode.setTag(R.id.tag_frame_start_num, shelvesStartNum);
                        loadNumber();
                    }
                    break;
                case 4:   // 选择层数
                    needGetUserInfo = false;
                    String selectFloor = data.getStringExtra("select_floor");
                    String selectFloorName = data.getStringExtra("select_floor_name");
                    try {
                        String frameInfoStr = sp.getString("frameInfo", "");
                        JSONObject frameInfo = new JSONObject(frameInfoStr);
                        frameInfo.put("select_floor", selectFloor);
                        frameInfo.put("select_floor_name", selectFloorName);
                        spEditor.putString("frameInfo", frameInfo.toString());
                        spEditor.apply();
                    } catch (JSONException e) {
                        // 缓存失败时忽略
                    }
                    // Picking the floor already shown changes nothing.
                    if (mFloor.getTag(R.id.tag_floor_select).toString().trim().equals(selectFloor)) {
                        break;
                    }
                    String floorName = selectFloor;
                    if (!selectFloorName.equals("")) {
                        floorName = selectFloor + "-" + selectFloorName;
                    }
                    mFloor.setText(floorName);
                    mFloor.setTag(R.id.tag_floor_select, selectFloor);
                    loadNumber();
                    break;
                case 5:
                    String mobile = data.getStringExtra("notice_name");
                    int takeType = data.getIntExtra("notice_type", 1);
                    setTakeType(takeType, mobile);
                    if (takeType == 4) {
                        Soldier.isSetBlack = 1;
                    } else {
                        Soldier.isSetBlack = 0;
                    }
                    break;
            }
        }

    }

    public void setRecipientNo(String mobile) {
        // Accepts a code from elsewhere. A code containing XBHJ is a shelf code split on '-':
        // "XBHJ-A01" selects shelf A01, "XBHJ-A01-2" also selects floor 2, and other part counts
        // are ignored. Other codes under 8 characters are dropped, and longer ones become the
        // waybill. The code is rebuilt unless the shelf is locked or the value is too short.
        if (mobile.contains("XBHJ")) {
            if (lockedFrameFloor) {
                Toast.makeText(this, "货架与层数已被锁定", Toast.LENGTH_LONG).show();
                return;
            }
            String[] arr = mobile.split("-");
            if (arr.length == 2) {
                setFrameNum(arr[1], "");
            } else if (arr.length == 3) {
                setFrameNum(arr[1], arr[2]);
            }
        } else {
            if (mobile.length() < 8) {
                return;
            }
            mRecipientNo.setText(mobile);
        }
        Log.d("调用createNumber", "6");
        createNumber();
    }

    public void setRecMobile(String mobile) {
        // Sets the mobile from elsewhere, marks its source as type 5 and rebuilds the code.
        mRecMobile.setText(mobile);
        mobileGetType = "5";
        Log.d("调用createNumber", "7");
        createNumber();
    }

    public void setmNeedSpeechOpen(boolean mNeedSpeechOpen) {
        this.mNeedSpeechOpen = mNeedSpeechOpen;
    }

    @Override
    protected void onResume() {
        // Reconnects the scanner released in onPause and re-enables picker launches. The display
        // rotation is read, with 0 used when the property is missing or not a number.
        if (mScanTool != null && !mScanTool.IsConnect()) {
            mScanTool.Connect(1280, 800);
        }
        super.onResume();
        clickable = true;
        String pdaRotate = getSystemProp("persist.sys.nls.rotatedegrees", "0");
        try {
            mRotateDegrees = Integer.parseInt(pdaRotate);
        } catch (Exception e) {
            mRotateDegrees = 0;
        }
    }

    @Override
    protected void onRestart() {
        // On return, refreshes the date and the fixed carrier, and reloads station info unless the
        // return came from the shelf or floor picker, which skips one refresh.
        super.onRestart();
        if (TextUtils.isEmpty(mDay) || Soldier.isEmpty(mDay)) {
            getDateInfo();
        }
        getConfig();
        if (needGetUserInfo) {
            getUserInfo();
        } else {
            needGetUserInfo = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // Releases the scanner while the screen is in the background; onResume reconnects it.
        if (mScanTool.IsConnect()) {
            mScanTool.Disconnect();
        }
        super.onPause();
    }

    protected String getSystemProp(String propName, String defaultVal) {
        // Reads a system property through the hidden SystemProperties class by reflection and
        // returns defaultVal if the call fails.
        String ps = defaultVal;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class, String.class);
            ps = (String) m.invoke(null, propName, defaultVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ps;
    }

    @Override
    protected void onDestroy() {
        // Stops scanning and releases what onCreate took: the scanner, the receiver (only if
        // registered) and the beepers. Nulling client makes any later requestPost finish instead
        // of sending, and closeView deletes saved photos.
        Intent nlscan = new Intent("com.android.zto.pda.action.stop_scan");
        sendBroadcast(nlscan);
        if (mScanTool != null && mScanTool.IsConnect()) {
            mScanTool.Disconnect();
        }
        if (mRegistered) {
            unregisterReceiver(scanResultReceiver);
        }

        mRegistered = false;
        if (Soldier.beepManager != null) {
            Soldier.beepManager.close();
        }
        beepManager.close();
        mobileBeepManager.close();
        client = null;
        closeView();
        finish();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Returns result code 101 to the launching screen.
        SDK.requestAllFeature();
        setResult(101); // 回调标识
        finish();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                mScanTool.GetSenorInfo();
                break;
            case 2:
                mScanTool.GetSenorInfo();
                break;
        }
        return false;
    }

    public void handleDecode(Result rawResult, Bundle bundle) {
        // Handles a zxing decode like setRecipientNo, except that a waybill starts the carrier
        // guess instead of only rebuilding the code. Any open mobile popup is dismissed on the UI
        // thread first.
        String auto_ret = rawResult.getText();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (basePopupView != null && basePopupView.isShow()) {
                    basePopupView.dismiss();
                }
            }
        });
        if (auto_ret.contains("XBHJ")) {
            if (lockedFrameFloor) {
                Toast.makeText(this, "货架与层数已被锁定", Toast.LENGTH_LONG).show();
                return;
            }
            String[] arr = auto_ret.split("-");
            if (arr.length == 2) {
                setFrameNum(arr[1], "");
            } else if (arr.length == 3) {
                setFrameNum(arr[1], arr[2]);
            }
        } else {
            if (auto_ret.length() < 8) {
                return;
            }
            mRecipientNo.setText(auto_ret);
            Log.i("scan_log:", "getCompanyInfo——handleDecode");
            getCompanyInfo();
        }
    }

    @Override
    public void handleHwOcrResult(List<OcrResult> resultList) {
        // Handles mobiles from the second OCR engine; non-empty results are ignored in agent-SMS
        // mode or while scanMobileLock is set. Otherwise it beeps, stores the numbers comma-joined
        // in the mobile tag and starts the carrier guess, which leads to the package lookup that
        // reads the tag. With no results, a waybill beside an empty mobile still starts the guess.
        String scaner_ret = "";
        Log.d("处理手机号识别结果", "");
        if (null != resultList && resultList.size() > 0) {
            if (!cbSmsAgent.isChecked()) {
                List<String> ret_list = new ArrayList<>();
                for (OcrResult rst : resultList) {
                    ret_list.add(rst.getMobile());
                }
                if (ret_list.size() > 0) {
                    if (scanMobileLock) {
                        return;
                    }
                    scanMobileLock = true;
                    mobileBeepManager.playBeepSoundAndVibrate();
                    for (String s : ret_list) {
                        scaner_ret = scaner_ret + s + ",";
                    }
                    scaner_ret = scaner_ret.substring(0, scaner_ret.length() - 1);
                    System.out.println("结果2 " + scaner_ret);
                    mRecMobile.setTag(scaner_ret);
                    getCompanyInfo();
                } else {
                    String code = mRecipientNo.getText().toString();
                    if (!code.equals("")) {
                        getCompanyInfo();
                    }
                }
            }
        } else {
            String code = mRecipientNo.getText().toString();
            String mobile = mRecMobile.getText().toString();
            if (!code.equals("") && mobile.equals("")) {
                getCompanyInfo();
            }
        }
    }

    @Override
    public void handleOcrResult(List<OCR.Result> resultList) {
        // Handles labels from the on-device OCR. Only 11-character labels starting with 1 and not
        // containing eight '*' are kept, such as 13800001111. Several are stored comma-joined in
        // the tag only; a single unmasked one is also written to the field. The package lookup
        // then runs 300 ms later.
        String scaner_ret = "";
        if (null != resultList && resultList.size() > 0) {
            List<String> ret_list = new ArrayList<>();
            for (OCR.Result rst : resultList) {
                String label = rst.label;
                if (label.length() == 11 && label.startsWith("1") && !label.contains("********")) {
                    ret_list.add(label);
                }
            }
            if (ret_list.size() > 0) {
                for (String s : ret_list) {
                    scaner_ret = scaner_ret + s + ",";
                }
                scaner_ret = scaner_ret.substring(0, scaner_ret.length() - 1);
                mobileBeepManager.playBeepSoundAndVibrate();
                if (scaner_ret.contains(",")) {
                    mRecMobile.setTag(scaner_ret);
                } else if (!scaner_ret.contains("*")) {
                    mRecMobile.setText(scaner_ret);
                    mRecMobile.setTag(scaner_ret);
                } else {
                    mRecMobile.setTag(scaner_ret);
                }
                System.out.println("结果1 " + scaner_ret);
                delayGetPackagInfo();
            }
        } else {
            String code = mRecipientNo.getText().toString();
            String mobile = mRecMobile.getText().toString();
            if (!code.equals("") && mobile.equals("")) {
                ;
            }
        }
    }

    private void delayGetPackagInfo() {
        // Runs getPackage_info once after 300 ms; the task cancels its own timer.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                getPackage_info();
            }
        }, 300);
    }

    @Override
    public void onScanSucceed(ScanResult result) {
        // Handles a hardware scan: it releases the lookup lock and closes any mobile popup. The
        // text is result A formatted with result B, and only texts under 30 characters are used.
        // Shelf codes are handled as in setRecipientNo. A waybill of at least 8 characters clears
        // the mobile, becomes currentNo for photo capture and starts the carrier guess; a shorter
        // one clears currentNo so no photo is taken.
        Log.d("test*_onScanSucceed:", result.toString());
        lockedGetUserInfo = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (basePopupView != null && basePopupView.isShow()) {
                    basePopupView.dismiss();
                }
            }
        });
        if (result != null) {
            String auto_ret = String.format(result.getResultA(), result.getResultB());
            if (auto_ret.length() < 30) {
                beepManager.playBeepSoundAndVibrate();
                if (auto_ret.contains("XBHJ")) {
                    if (lockedFrameFloor) {
                        Toast.makeText(this, "货架与层数已被锁定", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String[] arr = auto_ret.split("-");
                    if (arr.length == 2) {
                        setFrameNum(arr[1], "");
                    } else if (arr.length == 3) {
                        setFrameNum(arr[1], arr[2]);
                    }
                } else {
                    currentNo = "";
                    if (auto_ret.length() < 8) {
                        return;
                    }
                    currentNo = auto_ret;
                    mRecMobile.setText("");
                    mRecipientNo.setText(auto_ret);
                    currentNoTimestamp = System.currentTimeMillis();
                    getCompanyInfo();
                }
            }
        }
    }

    private void setFrameNum(String frameNum, String floorNum) {
        // Selects a shelf, and optionally a floor, from a scanned code. Each shelf whose code is
        // contained in frameNum is applied in list order, so "A12" matches codes A1 and A12, the
        // last one wins, and the number reloads for each match. A floor is shown only within a
        // positive level total: with 5 levels, floor 3 named Top appears as "3-Top". Errors are
        // swallowed, including a null list.
        boolean b = false;
        try {
            int len = frameArray.length();
            Log.d("frameArray:", frameArray.toString());
            for (int i = 0; i < len; i++) {
                String name = frameArray.getJSONObject(i).getString("name");
                String code = frameArray.getJSONObject(i).getString("code");
                String frame_start_num = frameArray.getJSONObject(i).getString("frame_start_num");
                String floor = frameArray.getJSONObject(i).getString("floor");
                String floor_name = frameArray.getJSONObject(i).getString("floor_name");
                if (frameNum.contains(code)) {
                    String frame_name = code + "-" + name;
                    mFrameCode.setText(frame_name);
                    mFrameCode.setTag(code);
                    mFrameCode.setTag(R.id.tag_frame_start_num, frame_start_num);
                    if (floorNum.length() == 0) {
                        // 如果层数传入为空则文本框清空 等待手动选择
                        mFloor.setText("");
                        mFloor.setTag(R.id.tag_floor_total, "");
                        mFloor.setTag(R.id.tag_floor_select, "");
                    } else {
                        Log.d("setFrameNum-fl", floorNum + "floor=" + floor);
                        if (Integer.parseInt(floorNum) <= Integer.parseInt(floor) && Integer.parseInt(floor) > 0) {
                            mFloor.setVisibility(View.VISIBLE);
                            goFloor.setVisibility(View.VISIBLE);
                            String floor_text = floorNum;
                            if (!floor_name.equals("")) {
                                floor_text = floorNum + "-" + floor_name;
                            }
                            mFloor.setText(floor_text);
                            mFloor.setTag(R.id.tag_floor_total, floor);
                            mFloor.setTag(R.id.tag_floor_select, floorNum);
                        } else {
                            // 该层数不存在 则文本框清空 等待手动选择
                            mFloor.setText("");
                            mFloor.setTag(R.id.tag_floor_total, "");
                            mFloor.setTag(R.id.tag_floor_select, "");
                        }
                    }
                    b = true;
                    loadNumber();
                    // 缓存选定的货架信息
                    String frameInfoStr = sp.getString("frameInfo", "");
                    // With nothing cached in frameInfo, parsing the empty string throws here and
                    // the catch ends the loop without saving the choice.
                    JSONObject frameInfo = new JSONObject(frameInfoStr);
                    frameInfo.put("code", code);
                    frameInfo.put("name", name);
                    frameInfo.put("frame_start_num", frame_start_num);
                    frameInfo.put("select_floor", mFloor.getTag(R.id.tag_floor_select).toString());
                    frameInfo.put("select_floor_name", floor_name);
                    spEditor.putString("frameInfo", frameInfo.toString());
                    spEditor.apply();
                }
            }
            if (!b) {
                Toast.makeText(this, "扫描的货架不存在", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // 货架数据异常时忽略
        }
    }

    private Bitmap yuv2Bitmap(byte[] data, int w, int h) {
        // Turns an NV21 frame into a bitmap through a JPEG round trip at quality 100, then scales
        // it to fit the preview. ratio is the smaller of view-to-frame width and height, with the
        // sides swapped at 90 or 270 degrees. A 1280x800 frame in a 640x400 view gives 0.5, and at
        // 90 degrees gives 400/1280 = 0.3125. Values above 1 or not positive leave the frame
        // unscaled, so frames are never enlarged.
        YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, w, h), 100, baos);
        byte[] rawImage = baos.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        float a = surfeceView.getWidth() / (float) w;
        float b = surfeceView.getHeight() / (float) h;

        if (mRotateDegrees == 90 || mRotateDegrees == 270) {
            a = surfeceView.getHeight() / (float) w;
            b = surfeceView.getWidth() / (float) h;
        }

        if (b > a) {
            ratio = a;
        } else {
            ratio = b;
        }

        Log.d(TAG, "ratio :" + ratio);
        if (ratio <= 0 || ratio > 1) {
            Log.d(TAG, "no scale");
            return bitmap;
        }
        Bitmap bm1 = scaleBitMap(bitmap, ratio);

        if (bitmap != null && bm1 != bitmap) {
            bitmap.recycle();
        }

        return bm1;
    }

	private Bitmap scaleBitMap(Bitmap bitmap, float sc) {
		// Returns bitmap scaled by sc, recycling the source when a new bitmap was created; null
		// input gives null.
		Bitmap newBitmap;
		if(bitmap == null) {
			return null;
		} else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.preScale(sc, sc);
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
			if(newBitmap.equals(bitmap)) {
				return newBitmap;
			} else {
				bitmap.recycle();
				return newBitmap;
			}
		}
	}
	private byte[] yv12Tonv21(byte[] data, int w, int h){
		// Reorders YV12 (Y plane, then V plane, then U plane) into NV21 (Y plane, then V and U
		// interleaved). Y is copied unchanged, and each chroma pair takes V[index] then U[index].
		// For a 4x2 frame there are 8 Y bytes, V at 8 and 9 and U at 10 and 11, and the output
		// ends V0 U0 V1 U1, 12 bytes in all. The input must hold at least w*h*3/2 bytes.
		byte[] converted = new byte[w * h *3/2];
		System.arraycopy(data,0,converted,0,w*h);//Y
		int index=0;
		for (int i=0;i<w*h/2;){
			//V (Cr)
			converted[w*h+i] = data[w*h+index];
			i++;
			//U (Cb)
			converted[w*h+i] = data[w*h+w*h/4+index];
			i++;
			index++;
		}

		return converted;
	}
	private void drawBitmap(final Bitmap bitmap, int offsetX, int offsetY, CodeCoordinate result, int iDecodeState) {
		// Paints the preview frame at the given offset, then white corner brackets and, after a
		// successful decode, green marks at the code's corners. The canvas rotates about the view
		// centre when the display is rotated, and a centre cross is added when
		// persist.sys.nls.crossshow is true. The canvas is posted back in finally whenever it was
		// locked, even after an exception.
		if (surfeceView == null || surfeceView.getHolder() == null) return;
		Canvas mCanvas = surfeceView.getHolder().lockCanvas();
		float fx1 = 0f;
		float fx2 = 0f;
		float fx3 = 0f;
		float fx4 = 0f;

		float fy1 = 0f;
		float fy2 = 0f;
		float fy3 = 0f;
		float fy4 = 0;

		try {
			if (bitmap != null) {
				int mBitWidth = bitmap.getWidth();
				int mBitHeigth = bitmap.getHeight();

				if (mRotateDegrees != 0) {
					Matrix mMatrix = new Matrix();
					mMatrix.postRotate(mRotateDegrees, surfeceView.getWidth() / 2f, surfeceView.getHeight() / 2f);
					mCanvas.setMatrix(mMatrix);
				}

				mCanvas.drawBitmap(bitmap, offsetX, offsetY, mPaint);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.WHITE);
				mPaint.setStrokeWidth(4);

				if ("true".equals(getSystemProp("persist.sys.nls.crossshow", "false"))) {
					mCanvas.drawLine(surfeceView.getWidth() / 2f - 16, surfeceView.getHeight() / 2f, surfeceView.getWidth() / 2f + 16, surfeceView.getHeight() / 2f, mPaint);
					mCanvas.drawLine(surfeceView.getWidth() / 2f, surfeceView.getHeight() / 2f - 16, surfeceView.getWidth() / 2f, surfeceView.getHeight() / 2f + 16, mPaint);
				}

				// corner brackets, inset by 1/18 of the bitmap size
				Path mPath = new Path();
				float w = .05555555555555555555555555555556f;
				float h = .05555555555555555555555555555556f;
				// For a 720x1080 bitmap cornerW is 40 and cornerH 60, so before the offset the
				// top-left bracket runs from (40,120) to (40,60) to (80,60).
				float cornerW = mBitWidth * w;
				float cornerH = mBitHeigth * h;

				float leftX = cornerW + offsetX;
				float innerLeftX = cornerW + cornerW + offsetX;
				float innerRightX = mBitWidth - (cornerW + cornerW) + offsetX;
				float rightX = mBitWidth - cornerW + offsetX;

				float topY = cornerH + offsetY;
				float innerTopY = cornerH + cornerH + offsetY;
				float innerBottomY = mBitHeigth - (cornerH + cornerH) + offsetY;
				float bottomY = mBitHeigth - cornerH + offsetY;

				mPath.moveTo(leftX, innerTopY);
				mPath.lineTo(leftX, topY);
				mPath.lineTo(innerLeftX, topY);

				mPath.moveTo(innerRightX, topY);
				mPath.lineTo(rightX, topY);
				mPath.lineTo(rightX, innerTopY);

				mPath.moveTo(rightX, innerBottomY);
				mPath.lineTo(rightX, bottomY);
				mPath.lineTo(innerRightX, bottomY);

				mPath.moveTo(innerLeftX, bottomY);
				mPath.lineTo(leftX, bottomY);
				mPath.lineTo(leftX, innerBottomY);

				mCanvas.drawPath(mPath, mPaint);
				mPaint.setColor(Color.GREEN);
				if (iDecodeState == 1 && result != null) {
					Log.d(TAG, result.toString());
					// Decoder corners are scaled and shifted the same way as the
					// frame. Points 1 to 4 are taken as neighbours in that order.
					float scale = (ratio > 0 && ratio <= 1) ? ratio : 1;
					fx1 = offsetX + result.getX1() * scale;
					fx2 = offsetX + result.getX2() * scale;
					fx3 = offsetX + result.getX3() * scale;
					fx4 = offsetX + result.getX4() * scale;

					fy1 = offsetY + result.getY1() * scale;
					fy2 = offsetY + result.getY2() * scale;
					fy3 = offsetY + result.getY3() * scale;
					fy4 = offsetY + result.getY4() * scale;

					// at each corner, short strokes reaching 1/8 of the way to both neighbours
					Path mPath2 = new Path();

					// With fx1 at 0 and fx2 at 80, the stroke from corner 1 toward corner 2 ends
					// at (7*0+80)/8 = 10.
					mPath2.moveTo((7 * fx1 + fx4) / 8, (7 * fy1 + fy4) / 8);
					mPath2.lineTo(fx1, fy1);
					mPath2.lineTo((7 * fx1 + fx2) / 8, (7 * fy1 + fy2) / 8);
					mPath2.moveTo((7 * fx2 + fx1) / 8, (7 * fy2 + fy1) / 8);
					mPath2.lineTo(fx2, fy2);
					mPath2.lineTo((7 * fx2 + fx3) / 8, (7 * fy2 + fy3) / 8);
					mPath2.moveTo((7 * fx3 + fx2) / 8, (7 * fy3 + fy2) / 8);
					mPath2.lineTo(fx3, fy3);
					mPath2.lineTo((7 * fx3 + fx4) / 8, (7 * fy3 + fy4) / 8);
					mPath2.moveTo((7 * fx4 + fx3) / 8, (7 * fy4 + fy3) / 8);
					mPath2.lineTo(fx4, fy4);
					mPath2.lineTo((7 * fx4 + fx1) / 8, (7 * fy4 + fy1) / 8);
					mCanvas.drawPath(mPath2, mPaint);
				}
			}
		} catch (Exception mE) {
			mE.printStackTrace();
		} finally {
			if (mCanvas != null) {
				surfeceView.getHolder().unlockCanvasAndPost(mCanvas);
			}
		}
	}

	public File saveFile(Bitmap bm, String fileName, int quality) throws IOException
	{
		FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		bm.compress(Bitmap.CompressFormat.JPEG, quality, bos);
		bos.flush();
		bos.close();
		File mFiles = new File(getFilesDir(), fileName);
		Log.e("myCaptureFile", mFiles.getPath());
		return mFiles;
	}

	@Override
	public void OnPreViewCallBack(final byte[] data, final int width, final int height, final int iDecodeState, final CodeCoordinate result) {
		if(this.scanMobileLock) {
			return;
		} else {
			this.scanMobileLock = true;
		}
		(new Thread() {
			public void run() {
				super.run();
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				PdaActivity.this.scanMobileLock = false;
			}
		}).start();

		final byte[] nv21 = yv12Tonv21(data,width,height);
		mBitmap = yuv2Bitmap(nv21, width, height);
		new Thread(new Runnable() {
			public void run() {
				if (PdaActivity.this.mBitmap != null) {
					int offX = 0;
					int offY = 0;
					if(PdaActivity.this.ratio > 0.0F && PdaActivity.this.ratio <= 1.0F) {
						// Offsets centre the scaled frame: a 1280-wide frame at 0.5 in a 600-wide
						// view gives (640 - 600) / 2 = 20, so it is drawn at -20.
						offX = (int)(((float)width * PdaActivity.this.ratio - (float)PdaActivity.this.surfeceView.getWidth()) / 2.0F);
						offY = (int)(((float)height * PdaActivity.this.ratio - (float)PdaActivity.this.surfeceView.getHeight()) / 2.0F);
					} else if(PdaActivity.this.ratio > 0.0F) {
						offX = (width - PdaActivity.this.surfeceView.getWidth()) / 2;
						offY = (height - PdaActivity.this.surfeceView.getHeight()) / 2;
					}

					PdaActivity.this.drawBitmap(PdaActivity.this.mBitmap, -offX, -offY, result, iDecodeState);

					try {
						if (Soldier.instockPhoto > 0 && !PdaActivity.this.currentNo.equals("")) {
							// scanedNo names the photo file that input() attaches.
							Soldier.scanedNo = PdaActivity.this.currentNo;
							String e = Soldier.scanedNo + ".jpg";
							PdaActivity.this.saveFile(PdaActivity.this.mBitmap, e, 80);
						}
					} catch (Exception ex) {
						Log.e(TAG, ex.toString(), ex);
					}

				}
			}
		}).start();

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if(regEngine == "cn") {
						ocrController.onFrame(new NV21Frame(nv21,width,height,0,1));
					} else {
						hwOcr.ocrMobileHw(mBitmap);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
				}

			}
		});
	}

	public Rect getCropRect() {
		return this.mCropRect;
	}

	private int getStatusBarHeight() {
		// Reads the status bar height through the internal dimen resource by reflection; returns 0
		// if that fails.
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object o = dimenClass.newInstance();
			int height = Integer.parseInt(dimenClass.getField("status_bar_height").get(o).toString());
			return this.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public int getTitleHeight() {
		// Title height is the content view's top minus the status bar height, or 0 on error.
		try {
			return this.getWindow().findViewById(android.R.id.content).getTop() - this.getStatusBarHeight();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Failed scans are ignored; the next frame or scan simply tries again.
	 */
	@Override
	public void onScanFailed() {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
