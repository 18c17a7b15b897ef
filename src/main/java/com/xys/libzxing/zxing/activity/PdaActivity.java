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

public class PdaActivity   extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, ScanResultCallback, Handler.Callback, IntentDef.OnImageListener, OcrHandler, OCRController.OcrHandler
{
	private static final int DE3_HEIGHT = 800;
	private static final int DE3_WIDTH = 1280;
	private static final int ECHO_OK = 0;
	private static final int MSG_GET_SENSOR_INFO = 1;
	private static final int MSG_GET_SPEED_INFO = 2;
    private static final String TAG = "PdaActivity";
	private static String mDay = "";
	private static String mWeek = "";
	private static String msgCodeType = "1";
	private static String selected_number_length = "";
	private static String selected_number_month = "";
	private static String waybillNo = "";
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
	
	List<Member> memberList = new ArrayList<>();
	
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
	private OkHttpClient client;
	private JSONArray frameArray;
	private HwOcr hwOcr;
	private String intentUserId;
	private String intentUserToken;
	private Handler mHandler;
	private Paint mPaint;
	private SingleChoiceDialog mSingleChoiceDialog;
	private SmsAgentSingleChoiceDialog mSmsSingleChoiceDialog;
	private boolean needGetUserInfo;
	private OCRController ocrController;
	private ScanResultReceiver scanResultReceiver;
	private String voiceType;

	private String numberKey = "number_";
	private String randomNumber = "";
	private String numberKeyFinal = "";
	private String numberDataKeyFinal = "";
	private String mobileGetType = "1";
	private int floorCode = 0;
	private int datePrefix = 1;
	private String instockPrintTakecode = "off";
	private String pageId = "";
	private String templateId = "";
	private String adsId = "";
	private String printerName = "";
	private String printerAddress = "";
	private String crediblePhoneNum = "";
	private String markMiddleNumber = "";
	private Handler uiHandler = new Handler();
	List<String> ocrMobiles = new ArrayList<>();
	Bitmap resultImage = null;
	private String sframeCode = "";
	private String sTakeType = "0";
	private String memberTag = "";
	private boolean memberTagCheck = true;
	private int touch_flag = 0;
	private int mobileInput = 1;
	private boolean inputLock = false;
	private boolean scanMobileLock = false;
	private boolean clickable = true;
	private boolean interceptCheck = true;
	private boolean noticeCheck = true;
	private String takePrice = "";
	private String interceptDesc = "";
	private String notice_desc = "";
	private boolean mRegistered = false;
	public ScanTool mScanTool = null;
	private int mRotateDegrees = 0;
	private String regEngine = "cn";
	private String currentNo = "";
	private long currentNoTimestamp = 0L;
	private String mOCRmRecName = "";
	private String versionName = "3.3.1";
	private int selectIndex = -1;
	private Member _selectMember = null;
	private String hebing = "0";
	private boolean needContainerNo = false;
	private boolean lockedGetUserInfo = false;
	private float ratio = 1.0F;

	private ImageView mFlag;
	private RelativeLayout mFlagTip;
	private RelativeLayout mLineMobile;
	private RelativeLayout mLineName;
	private boolean lockedFrameFloor;
	private RelativeLayout cbLockContainerNo;
	private TextView cbLockContainerNoText;
	private String lockedContainerNo = "";
	private SharedPreferences.Editor spEditor;
	private SharedPreferences sp;

	public String getAndroidId(){
		// This is the device's ANDROID_ID setting, read as stored.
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
        sp = getSharedPreferences("soldier", Context.MODE_PRIVATE);
        spEditor = sp.edit();
		// The locked container number is kept in the "soldier" preferences, so it lasts between
		// launches. Its title is white when nothing is locked and green when a value is stored.
		lockedContainerNo = sp.getString("lock_container_no", "");
		if (Soldier.isEmpty(lockedContainerNo) || lockedContainerNo.length() == 0){
			cbLockContainerNoText.setTextColor(Color.WHITE);
		} else {
			cbLockContainerNoText.setTextColor(Color.GREEN);
		}
		cbLockContainerNo.setOnClickListener(this);
		mConNumber = (TextView) findViewById(R.id.com_number);
		// Soldier.iScanTip picks the first prompt. A value of 1 asks for the waybill number, and
		// any other value asks for the phone number.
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
		// Unlike the container number, the frame and floor lock is not stored. It starts unlocked
		// each time the activity is created.
		lockedFrameFloor = false;
		cbLockFrameFloor.setChecked(false);
        // Connect and read each give up after 3 seconds, and requestPost then reports the failure
        // through onFailure.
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
		// The shared BeepManager in Soldier is created only once. Later instances reuse it instead
		// of the local beepManager.
		if(Soldier.beepManager == null){
			Soldier.beepManager = new BeepManager(this);
		}
		soundManage = new SoundManage();
		initView();
		
		mScanTool = new ScanTool(this);
        mScanTool.SetOnImageListener(this);
        // The scanner is opened at DE3_WIDTH by DE3_HEIGHT, 1280 by 800. The handler is attached
        // after the connect call.
        mScanTool.Connect(DE3_WIDTH, DE3_HEIGHT);
        mHandler = new Handler(this);
        mScanTool.setHandler(mHandler);
        
        // The first sensor-info message is sent 200 ms later, through the handler set on mScanTool
        // just above.
        mHandler.sendEmptyMessageDelayed(MSG_GET_SENSOR_INFO, 200);
        scanResultReceiver = new ScanResultReceiver();
        // The receiver and its callback must exist before this call, because registration uses
        // scanResultReceiver.
        registerBroadcast();
        
        mPaint = new Paint();
		ocrController = new OCRController(this, DeviceType.PDA);

        // Popups appear with no animation and a fully transparent backdrop.
        XPopup.setAnimationDuration(0);
        XPopup.setShadowBgColor(Color.argb(0,0,0,0));

		getDateInfo();

		//获取应用版本
		try {
			getPhoneInfo();
		} catch (PackageManager.NameNotFoundException e) {
			// The fallback matches the field's starting value, so versionName is never left unset.
			versionName = "3.3.1";
			e.printStackTrace();
		}
    }

	/**
	 * mDay is the day of the month as two digits unless webMDay holds a value, in which case that
	 * value is used as given. Both mDay and mWeek are static, so every instance of this activity
	 * shares them.
	 */
	private void getDateInfo() {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		if (webMDay != null && webMDay.length() != 0){
			mDay = webMDay;
		} else {
			// Days 1 to 9 gain a leading zero, so the 5th becomes "05".
			mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
			if (mDay.length() == 1){
				mDay = "0" + mDay;
			}
		}

		//1 2 3 4 5 6 7   -> 7 1 2 3 4 5 6
		mWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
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

	private void getPhoneInfo() throws PackageManager.NameNotFoundException {
		// The package's own name is always installed, so this lookup is expected to succeed. The
		// result is then passed through Soldier.verifyVersion.
		versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
		versionName = Soldier.verifyVersion(versionName);
		Log.d("versionName", versionName);
	}

    
    /**
     * Does nothing when memberList is empty. The cancel button merges (hebing "1") and the OK
     * button does not (hebing "0"). Both then copy the chosen member into the mobile and name
     * fields.
     */
    public void showSingleAlertDialog() {
		if(memberList.size() == 0){
    		return;
    	}
		if(mSingleChoiceDialog != null){
			mSingleChoiceDialog.dismiss();
		}
    	// The dialog and both listeners index into this copy, so later changes to memberList
    	// cannot shift the selected position.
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
		    	// setText fires any text listeners on the same call, so those listeners see
		    	// mobileInput as 0 for this write only. It goes back to 1 straight after.
		    	mobileInput = 0;
		    	mRecMobile.setText(_selectMember.getMobile());
            	mobileGetType = "1";
		    	mobileInput = 1;
		    	mRecName.setText(_selectMember.getName());
		    	setTakeType(_selectMember.getTakeType(), _selectMember.getNoticeType());
				memberTag = _selectMember.getMember_tag();
				// Fast input submits on its own only when all of these hold: the mobile has
				// exactly 11 characters with no '*', the recipient number and company code are
				// filled, and the new-mobile marker is hidden. This branch leaves that marker as
				// it was.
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
				// A member id of 0 is treated as a new user. The marker shows and a prompt plays,
				// which also stops the fast-input submit below.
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
        // Only the nlscan scanner result action is received here.
        IntentFilter intentFilter = new IntentFilter();
        String SCANNER_RESULT_ACTION = "nlscan.action.SCANNER_RESULT";
        intentFilter.addAction(SCANNER_RESULT_ACTION);
        registerReceiver(scanResultReceiver, intentFilter);
        scanResultReceiver.setCallback(this);
        // Set only after registerReceiver has returned, so the flag tells whether the receiver is
        // currently registered.
        mRegistered = true;
    }

	/**
	 * A null params map sends an empty form body. If the client is null, the activity finishes and
	 * the callback is never called.
	 */
	public void requestPost(String url, Map<String,String> params, final HttpCallBack callBack) {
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
					ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info = cm.getActiveNetworkInfo();
					// With a network present, only connect failures and timeouts show a toast. Any
					// other IOException reaches the callback without a message. Without a network,
					// every failure shows the same toast.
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
}
