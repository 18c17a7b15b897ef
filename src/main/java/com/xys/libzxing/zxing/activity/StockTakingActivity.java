package com.xys.libzxing.zxing.activity;

import android.Manifest;
import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.zenvitor.Soldier;
import com.google.zxing.Result;
import com.xys.libzxing.zxing.adapter.StockAdapter;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.entity.Package;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.MobileBeepManager;
import com.xys.libzxing.zxing.utils.SoundManage;
import com.xys.libzxing.zxing.utils.StockTakingActivityHandler;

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
import java.util.Timer;
import java.util.TimerTask;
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
 * Implements SurfaceHolder.Callback to learn when the preview surface exists, the click and touch
 * listeners for its own widgets, and StockAdapter.ActCallback so a list row can report a deletion
 * through click(v, position).
 */
public final class StockTakingActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, StockAdapter.ActCallback {

	private static final String TAG = StockTakingActivity.class.getSimpleName();

	// UI
	private RelativeLayout scanContainer;
	/**
	 * The on-screen scan box; initCrop turns its position and size, measured against
	 * scanContainer, into camera coordinates.
	 */
	private RelativeLayout scanCropView;
	private ImageView scanLine;
	private ImageView imageViewFlash;
	private ImageView imageViewEditNo;
	private ImageView imageViewBack;
	private ImageView ocrPreview;
	private SurfaceView scanPreview = null;
	/**
	 * Plays the beep and vibration on every decode in handleDecode and is closed in onDestroy.
	 */
	private BeepManager beepManager;

	/**
	 * Recreated in every onResume and closed in onPause, so it must not be cached across a pause.
	 */
	private CameraManager cameraManager; // 照相机管理器
	/**
	 * Null until initCamera1 builds it, and nulled again in onResume and onPause, so every
	 * restart_preview send in this class checks for null first.
	 */
	private StockTakingActivityHandler handler;

	/**
	 * Notified of activity on each decode, paused and resumed with the activity, and shut down in
	 * onDestroy.
	 */
	private InactivityTimer inactivityTimer; // 不活动定时器

	/**
	 * True means the next tap on the flash icon turns the light on; turnFlashlightOn and
	 * turnFlashLightOff flip it.
	 */
	private boolean mNeedFlashLightOpen = true;
	/**
	 * Cleared when the manual-entry dialog opens while the flash is off, and set back to true when
	 * that dialog's listener runs.
	 */
	private boolean mNeedInputOpen = true;
	private boolean mNeedSpeechOpen = true;
	/**
	 * Crop rectangle in camera-preview coordinates, computed by initCrop and handed out by
	 * getCropRect; it stays null until the camera has been opened once.
	 */
	private Rect mCropRect = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
	 * the camera at once or wait for the surface callback.
	 */
	private boolean isHasSurface = false;

	private RecycledImageView imageViewCapture;
	private Button btnInput;

	/**
	 * Saved by initCamera so initCamera1 can open the driver on this holder after the permission
	 * check passes.
	 */
	private SurfaceHolder surfaceHolder = null;

	/**
	 * The text shows "code-name" of the chosen shelf, while the tag holds only the shelf code that
	 * is sent to the server.
	 */
	private EditText mFrameCode = null;
	/**
	 * The text is the selected floor; the tag is the shelf's floor total, an empty string when the
	 * shelf has no floors, which blocks the floor picker.
	 */
	private EditText mFloor = null;
	/**
	 * Shows the unshipped count, or is empty when there is none; tapping it returns the shelf and
	 * floor to the caller.
	 */
	private TextView tvNumber = null;
	private ListView lPackageList;

	/**
	 * Plays the audio URLs that playUrlSound gets back from the speech endpoint.
	 */
	SoundManage soundManage;

	private MobileBeepManager mobileBeepManager;

	/**
	 * Opened in initView from the "soldier" preferences; onDestroy writes the screen state through
	 * spEditor, so initView must have run before then.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor spEditor;

	/**
	 * Added as the token query parameter to every station endpoint in this class.
	 */
	private String intentUserToken;

	/**
	 * Shelf list from the server, set only when the frame switch is on; onTouch passes it to
	 * FrameActivity as a JSON string, or as "" while it is still null.
	 */
	private JSONArray frameArray;

	/**
	 * Returns the decode handler, which is null before the camera opens and while the activity is
	 * paused.
	 */
	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Returns the ocr_preview image view found in onCreate.
	 */
	public ImageView getOcrPreviewe() {
		return ocrPreview;
	}

	/**
	 * Scanned packages with the newest at index 0; this order is the order of the ids that input
	 * sends, and of the entries onDestroy saves.
	 */
	List<Package> packageList = new ArrayList<Package>();

	/**
	 * Built in onCreate with a 3 s connect and 30 s read timeout, and set to null in onDestroy so
	 * requestForm drops any later request.
	 */
	private OkHttpClient client;
	
	/**
	 * Created while the activity is constructed on the main thread, so the Runnables posted to it
	 * from OkHttp callbacks run on the UI thread.
	 */
	private Handler uiHandler = new Handler();

	@Override
	public void onCreate(Bundle icicle) {
		// Binds the views, builds the HTTP client and sound helpers, starts the scan-line
		// animation and wires the listeners, then calls initView to restore saved state; the
		// camera is opened later, in onResume.
		super.onCreate(icicle);

		// Must run before setContentView, because Android rejects a window feature requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_stock_taking);

		scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
		scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
		scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		ocrPreview = (ImageView) findViewById(R.id.ocr_preview);


		mFrameCode = (EditText) findViewById(R.id.frame_code);
		mFloor = (EditText) findViewById(R.id.floor);
		tvNumber = (TextView) findViewById(R.id.number_in);

		lPackageList = (ListView) findViewById(R.id.package_list);
		
		btnInput = (Button) findViewById(R.id.input);


		// A server that accepts the connection but takes longer than 30000 ms to answer fails with
		// SocketTimeoutException, which requestForm maps to its own toast.
		client = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS).readTimeout(30000, TimeUnit.MILLISECONDS).build();

		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		mobileBeepManager = new MobileBeepManager(this);

		// 加载动画
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.10f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// The animation grows the scan line vertically from 10% to full height around its centre,
		// once a second, restarting forever.
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE); // 设置动画重复次数
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);

		// Touch listeners rather than click listeners, so onTouch can open the pickers on
		// ACTION_UP; it returns false, so the fields still handle the touch themselves.
		mFrameCode.setOnTouchListener(this);
		mFloor.setOnTouchListener(this);
		tvNumber.setOnTouchListener(this);

		imageViewFlash = (ImageView) findViewById(R.id.capture_flash);
		imageViewEditNo = (ImageView) findViewById(R.id.no_edit);
		imageViewBack = (ImageView) findViewById(R.id.capture_back);

		imageViewFlash.setOnClickListener(this);
		imageViewEditNo.setOnClickListener(this);
		imageViewBack.setOnClickListener(this);
		scanPreview.setOnClickListener(this);
		btnInput.setOnClickListener(this);
		
	    // The static shared beep manager is created only if absent, and onDestroy closes it.
	    if(Soldier.beepManager == null){
			Soldier.beepManager =new BeepManager(this);
		}

		soundManage = new SoundManage();

		initView();
	}


	/**
	 * POSTs params as a form body, or an empty body when params is null, and enqueues the call;
	 * OkHttp delivers any HTTP response, whatever its status code, to callBack.onSuccess on a
	 * background thread, so callers must post UI work to uiHandler.
	 */
	public void requestForm(String url, Map<String,String> params, final HttpCallBack callBack){
		FormBody.Builder builder = new FormBody.Builder();
		if(params != null){
			for(Object key:params.keySet()){
				builder.add(key.toString(), params.get(key.toString()));
			}
		}
		RequestBody formBody = builder.build();
		Request request = new Request.Builder().url(url).post(formBody).build();
		// The field is read into a local because onDestroy sets it to null; in that case the
		// request is dropped and neither callback method ever runs.
		OkHttpClient currentClient = client;
		if(currentClient == null){
			return;
		}
		currentClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// With no active network a single toast is shown; otherwise only ConnectException
				// and SocketTimeoutException get a toast, and any other IOException just reaches
				// onError.
				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if(networkInfo == null || !networkInfo.isAvailable()){
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(StockTakingActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
						}
					});
				}else{
					if(e instanceof ConnectException){
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(StockTakingActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
							}
						});
					}
					if(e instanceof SocketTimeoutException){
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(StockTakingActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
				// Runs on the OkHttp thread after the toast has been posted, whichever branch was
				// taken.
				callBack.onError(e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				callBack.onSuccess(response);
			}
		});
	}


	/**
	 * Same flow as requestForm, but it sends jsonData as an application/json body; the failure
	 * toasts and the onError call match requestForm's.
	 */
	public void requestJson(String url, String jsonData, final HttpCallBack callBack){
		MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
		RequestBody jsonBody = FormBody.create(MEDIA_TYPE_JSON, jsonData);
		Request request = new Request.Builder().url(url).post(jsonBody).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if(networkInfo == null || !networkInfo.isAvailable()){
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(StockTakingActivity.this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
						}
					});
				}else{
					if(e instanceof ConnectException){
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(StockTakingActivity.this, "连接异常，请检查网络", Toast.LENGTH_LONG).show();
							}
						});
					}
					if(e instanceof SocketTimeoutException){
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(StockTakingActivity.this, "服务器响应异常，请检查网络", Toast.LENGTH_LONG).show();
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
	}


	// 恢复上次保存的货架、层数和已扫描列表
	private void initView() {
		// 获取SharedPreferences对象
		sp = this.getSharedPreferences("soldier", Context.MODE_PRIVATE);
		
		// 获取Editor对象
		spEditor = sp.edit();
		
		// The token comes from the launching intent and is also copied into Soldier.userToken.
		Intent intent = getIntent();
		intentUserToken = intent.getStringExtra("userToken");
		
		Soldier.userToken = intentUserToken;

		// Asynchronous; it only fills frameArray later and does not touch the fields restored
		// below.
		getFrameConfig();


		// The code goes into the tag and the display text into the field, matching the keys
		// onDestroy writes; on a first run both are empty strings.
		String frameCode = sp.getString("stock_frame_code","");
		String frameText = sp.getString("stock_frame_text","");
		mFrameCode.setText(frameText);
		mFrameCode.setTag(frameCode);

		String floor = sp.getString("stock_floor","");
		String floorTag = sp.getString("stock_floor_total","");
		mFloor.setText(floor);
		mFloor.setTag(floorTag);

		// Asks for the count with the restored shelf and floor, which may be empty strings.
		getStockTakingNum(frameCode,floor);
		
		
		
		// stock_orders is the JSON array onDestroy writes, so the keys read below must match the
		// ones it puts.
		String orders = sp.getString("stock_orders", "");
		if(Soldier.isEmpty(orders) == false){
			
			try {
				JSONArray array = new JSONArray(orders);
				int countList = array.length();
				
				for(int j = 0; j < countList; j++){
					
					JSONObject obj = array.getJSONObject(j);
					
					String strMailCode = obj.getString("no");
					String strCpCode = obj.getString("companyCode");
					String strCpName = obj.getString("companyName");
					String id = obj.getString("id");
					String frame = obj.getString("frame");
					String floor2 = obj.getString("floor");
				
					Package p = new Package(strMailCode, strCpCode, strCpName,"");
					p.setId(id);
					p.setFrame(frame);
					p.setFloor(floor2);
					packageList.add(p);
					
				}
				
				
				// Restored rows are bound with package_item, while addNoToListDo binds new scans
				// with stock_item.
				StockAdapter adapter = new StockAdapter(this, R.layout.package_item, packageList, this);
				lPackageList.setAdapter(adapter);
				
			
			} catch (JSONException e) {
				
			}
			
			
		}
		
	}


	/**
	 * Two chained requests: the switch endpoint is asked first, and only when code is true and
	 * data equals 1 is the shelf list fetched into frameArray; every failure is only logged.
	 */
	private void getFrameConfig(){
		String key = "https://api.station.example/index.php/api_v1/api.app.station_v1/getFrameSwitch?token=" + intentUserToken;
		String frameUrl = "https://api.station.example/index.php/api_v1/api.app.station_v1/frames?token=" + intentUserToken;
		requestForm(key, null, new HttpCallBack() {
			@Override
			public void onSuccess(Response response) throws IOException {
				final String jsonData = response.body().string();
				Log.i("OkHttp", jsonData);
				try{
					JSONObject jsonObject = new JSONObject(jsonData);
					// getInt runs before code is checked, so a non-numeric data value throws and
					// lands in the outer catch.
					int frameSwitch = jsonObject.getInt("data");
					if(jsonObject.getBoolean("code") && frameSwitch == 1){
						requestForm(frameUrl, null, new HttpCallBack() {
							@Override
							public void onSuccess(Response response) throws IOException {
								final String urlData2 = response.body().string();
								uiHandler.post(new Runnable() {
									@Override
									public void run() {
										Log.i("OkHttp", urlData2);
										try{
											JSONObject jsonObject2 = new JSONObject(urlData2);
											JSONArray jsonArray = jsonObject2.getJSONArray("data");
											// Assigned inside the posted Runnable, so onTouch
											// reads it on the same thread that wrote it.
											frameArray = jsonArray;
										}catch(Exception e2){
											Log.i("OkHttp", e2.getMessage());
										}
									}
								});
							}
							@Override
							public void onError(final IOException e) {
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

				}catch(Exception e){
					uiHandler.post(new Runnable() {
						@Override
						public void run() {

						}
					});
				}
			}
			@Override
			public void onError(final IOException e) {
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
	 * Posts frameCode and floor and shows the returned count; for example count 3 gives "未出库3个",
	 * while 0 clears the text, which then makes a tap on tvNumber only toast.
	 */
	private void getStockTakingNum(String frameCode,String floor){

		String key = "https://api.station.example/index.php/api_v1/api.app.station_p2/stockTaking?token=" + intentUserToken;
		Map<String, String> params = new HashMap<>();
		params.put("frameCode", frameCode);
		params.put("floor", floor);

		requestForm(key, params, new HttpCallBack() {
			@Override
			public void onSuccess(Response response) throws IOException {
				final String jsonData = response.body().string();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						Log.i("OkHttp", jsonData);
						try{
							JSONObject jsonObject = new JSONObject(jsonData);
							JSONObject jsonObject2 = jsonObject.getJSONObject("data");
							final int count = jsonObject2.getInt("count");
							if(count > 0){
								tvNumber.setText("未出库"+String.valueOf(count)+"个");
							}else{
								tvNumber.setText("");
							}
						}catch(Exception e){
							Log.i("OkHttp", e.getMessage());
						}
					}
				});
			}
			@Override
			public void onError(final IOException e) {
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
	 * URL-encodes the text as UTF-8 (on failure it stays raw), asks the speech endpoint for an
	 * audio URL, then plays data.url through soundManage on the UI thread.
	 */
	public void playUrlSound(String word){
		
		try {
			word = URLEncoder.encode(word, "utf-8");
		} catch (UnsupportedEncodingException e) {
			
		}
		
		String key = "http://api.station.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + word;
		
		requestForm(key, null, new HttpCallBack() {
			@Override
			public void onSuccess(Response response) throws IOException {
				final String jsonData = response.body().string();
				Log.i("OkHttp", jsonData);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						try{
							JSONObject jsonObject = new JSONObject(jsonData);
							Log.i("OkHttp", jsonObject.getJSONObject("data").getString("url"));
							soundManage.playUrl(jsonObject.getJSONObject("data").getString("url"));
						}catch(Exception e){
							Log.i("OkHttp", e.getMessage());
						}
					}
				});
			}

			@Override
			public void onError(final IOException e) {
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
	 * Hides the soft keyboard only when the input method is active and the focused view has a
	 * window token.
	 */
	private void hintKeyboard(){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()&&getCurrentFocus()!=null){
			if(getCurrentFocus().getWindowToken()!=null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	
	/**
	 * First check-out step: sends check=1 with the collected ids, and when the server replies code
	 * true, shows its msg in a confirm dialog whose confirm button calls inputDo with the same
	 * values.
	 */
	public void input(){
		
		// Final so the anonymous callbacks below can capture them and hand them unchanged to
		// inputDo.
		final String frameCode,floor,ids;
		
		if(mFrameCode.getTag() != null){
			frameCode = mFrameCode.getTag().toString().trim();
		}else{
			frameCode = "";
		}
		
		if(mFloor.getText() != null){
			floor = mFloor.getText().toString().trim();
		}else{
			floor = "";
		}
		
		int countPackage = packageList.size();
		String recipientNos = "";
		// Joins ids with a trailing comma; ids "12" and "15" give "12,15,".
		for(int i=0;i<countPackage;i++){
			recipientNos += packageList.get(i).getId() + ",";
		}
		
		// For an empty list recipientNos is still the starting literal, so the reference check
		// skips the trim; after any concatenation it is a new string, and "12,15," becomes
		// "12,15".
		if(recipientNos != ""){
			recipientNos = recipientNos.substring(0, recipientNos.length()-1);
		}

		ids = recipientNos;
		
		String key = "https://api.station.example/index.php/api_v1/api.app.station_v1/takeOrder?token="+intentUserToken;

		Map<String, String> params = new HashMap<>();
		params.put("ids", recipientNos);
		params.put("frameCode", frameCode);
		params.put("floor", floor);
		params.put("action", "StockTaking");
		params.put("check", "1");
		
		requestForm(key, params, new HttpCallBack() {
			@Override
			public void onSuccess(Response response) throws IOException {
				final String jsonData = response.body().string();
				Log.i("OkHttp", jsonData);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						try{
							JSONObject jsonObject = new JSONObject(jsonData);
							// On code false the msg is shown as a toast and also spoken.
							if (jsonObject.getBoolean("code")) {
								String mag = jsonObject.getString("msg");
								new SweetAlertDialog(StockTakingActivity.this, SweetAlertDialog.WARNING_TYPE)
										.setTitleText("提醒")
										.setContentText(mag)
										.setConfirmText("确定")
										.setCancelText("取消")
										.showCancelButton(true)
										.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
											@Override
											public void onClick(SweetAlertDialog sDialog) {
												sDialog.dismissWithAnimation();
												inputDo(frameCode,floor,ids);
											}
										}).show();
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(StockTakingActivity.this, msg, Toast.LENGTH_LONG).show();
								playUrlSound(msg);
							
							}
						}catch(Exception e){
							Log.i("OkHttp", e.getMessage());
						}
					}
				});
			}

			@Override
			public void onError(final IOException e) {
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
	 * Commit step: the same endpoint and parameters as input, but with check=2 and a loading
	 * dialog that is cancelled as soon as either callback arrives.
	 */
	public void inputDo(String frameCode,String floor,String ids){
		
		final LoadingDailog dialog=new LoadingDailog.Builder(StockTakingActivity.this)
				.setMessage("加载中...")
				.setCancelable(true)
				.setCancelOutside(false)
				.create();
		dialog.show();
		
		String key = "https://api.station.example/index.php/api_v1/api.app.station_v1/takeOrder?token="+intentUserToken;

		Map<String, String> params = new HashMap<>();
		params.put("ids", ids);
		params.put("frameCode", frameCode);
		params.put("floor", floor);
		params.put("action", "StockTaking");
		params.put("check", "2");

		requestForm(key, params, new HttpCallBack() {
			@Override
			public void onSuccess(Response response) throws IOException {
				dialog.cancel();
				final String jsonData = response.body().string();
				Log.i("OkHttp", jsonData);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						try{
							JSONObject jsonObject = new JSONObject(jsonData);
							// Throws when data is missing, which skips the toast below and lands
							// in the catch.
							jsonObject.getString("data");
							if (jsonObject.getBoolean("code")) {
								
								// Only on success: the list is emptied, the adapter rebound, the
								// button label reset and the count refreshed with the fields'
								// current values.
								packageList.clear();
								
								StockAdapter adapter = new StockAdapter(StockTakingActivity.this, R.layout.package_item, packageList, StockTakingActivity.this);
								lPackageList.setAdapter(adapter);
								
								
								btnInput.setText("出库剩余快递");

								String frameCode2,floor2;
								if(mFrameCode.getTag() != null){
									frameCode2 = mFrameCode.getTag().toString().trim();
								}else{
									frameCode2 = "";
								}
								if(mFloor.getText() != null){
									floor2 = mFloor.getText().toString().trim();
								}else{
									floor2 = "";
								}
								getStockTakingNum(frameCode2,floor2);
								
								// Drops the saved copy of the list; onDestroy writes stock_orders
								// again when it runs.
								spEditor.remove("stock_orders").apply();
							}
								// Runs whether code was true or false, so the server message is
								// always shown and spoken.
								String msg = jsonObject.getString("msg");
								Toast.makeText(StockTakingActivity.this, msg, Toast.LENGTH_LONG).show();
								playUrlSound(msg);

						}catch(Exception e){
							Log.i("OkHttp", e.getMessage());
						}
					}
				});
			}

			@Override
			public void onError(final IOException e) {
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

	
	
	/**
	 * Called by a StockAdapter row: it removes that entry, rebinds a new adapter, and relabels the
	 * button with the remaining count, for example 2 gives "出库剩余快递（2）".
	 */
	@Override
	public void click(View v, int position) {
		
		packageList.remove(position);
		
		StockAdapter adapter = new StockAdapter(StockTakingActivity.this, R.layout.package_item, packageList, StockTakingActivity.this);
		lPackageList.setAdapter(adapter);
		
		int countPackage = packageList.size();
		
		if(countPackage > 0){
			btnInput.setText("出库剩余快递"+"（"+String.valueOf(countPackage)+"）");
		}else{
			btnInput.setText("出库剩余快递");
		}
		
	}
	
	
	/**
	 * Reads the two selection keys without keeping the values.
	 */
	public void getConfig(){
		sp.getString("cp_code_select", "");
		sp.getString("cp_name_select", "");
	}
	
	/**
	 * Asks the carrier-lookup endpoint which carrier matches the tracking number, then passes the
	 * number, carrier code and name to addNoToListDo; when the carrier isn't recognised it uses
	 * "-1" and "其他" after restarting the preview.
	 */
	public void addNoToList(final String strTrackNo){

		// 运单号作为查询参数需要编码
		String encodedTrackNo = strTrackNo;
		// The number is a query parameter, so it is encoded; a null number is concatenated as the
		// text "null".
		if(strTrackNo != null){
			try {
				encodedTrackNo = URLEncoder.encode(strTrackNo, "utf-8");
			} catch (UnsupportedEncodingException e) {

			}
		}

		String key = "http://api.courier.example/index.php?m=Soldier&c=clink&a=guessCp&detail=1&mailNo="+encodedTrackNo;
		requestForm(key, null, new HttpCallBack() {
			@Override
			public void onSuccess(Response response) throws IOException {
				final String jsonData = response.body().string();
				Log.i("OkHttp", jsonData);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						try{
							JSONObject jsonObject = new JSONObject(jsonData);
							Log.i("OkHttp", jsonObject.toString());
							if(jsonObject.getBoolean("status")){
								String cpCode = jsonObject.getJSONObject("data").getString("taobao_code");
								String cpName =  jsonObject.getJSONObject("data").getString("name");
								
								addNoToListDo(strTrackNo,cpCode,cpName);
							}else{
								Soldier.showToast(StockTakingActivity.this, "未能识别快递公司，请手动修改");
								if (handler != null) {
									Message message = Message.obtain(handler, R.id.restart_preview);
									message.sendToTarget();
								}
								addNoToListDo(strTrackNo,"-1","其他");
							}
						}catch(Exception e){
							Log.i("OkHttp", e.getMessage());
						}
					}
				});
			}

			@Override
			public void onError(final IOException e) {
				// On a network failure nothing is added and only the preview restarts, so scanning
				// can continue.
				Log.i("OkHttp", e.getMessage());
				uiHandler.post(new Runnable() {
					@Override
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

	public void addNoToListDo(final String mailNo,final String cpCode,final String cpName){
         // Computed from the size before the insert, so it equals the count after it: with 4
         // packages listed, no is "5".
         final String no = String.valueOf(packageList.size()+1) ;

		final Package aPackage = new Package(mailNo,cpCode,cpName,"");

		// Duplicate detection relies on Package equality for a fresh instance that has no id,
		// frame or floor set yet.
		if(packageList.contains(aPackage)){
			Soldier.showToast(StockTakingActivity.this, "该运单号已扫描");
			if (handler != null) {
				Message message = Message.obtain(handler, R.id.restart_preview);
				message.sendToTarget();
			}
			return;
        }
		
		String key = "https://api.station.example/index.php/api_v1/api.app.station_p2/stockTakingCheck?token=" + intentUserToken;
		
		Map<String, String> params = new HashMap<>();
		params.put("recipientNo", mailNo);
		
		// frameCode and floor are sent only when the shelf tag and floor text are present, so the
		// server sees only the filters that are set.
		if(mFrameCode.getTag() != null){
			params.put("frameCode", mFrameCode.getTag().toString().trim());
		}
		
		if(mFloor.getText() != null){
			params.put("floor", mFloor.getText().toString().trim());
		}

		requestForm(key, params, new HttpCallBack() {
			@Override
			public void onSuccess(Response response) throws IOException {
				final String jsonData = response.body().string();
				Log.i("OkHttp", jsonData);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						try{

							JSONObject jsonObject = new JSONObject(jsonData);
							Log.i("OkHttp", jsonObject.toString());
							if(jsonObject.getBoolean("status")){
								// The server's id, frame_code and floor are copied onto the
								// package; input later sends the id, and onDestroy saves all
								// three.
								final String id = jsonObject.getJSONObject("data").getJSONObject("info").getString("id");
								String frame = jsonObject.getJSONObject("data").getJSONObject("info").getString("frame_code");
								String floor2 = jsonObject.getJSONObject("data").getJSONObject("info").getString("floor");
								
								aPackage.setId(id);
								aPackage.setFrame(frame);
								aPackage.setFloor(floor2);
								
								boolean day7 = jsonObject.getJSONObject("data").getBoolean("day7");
								boolean day15 = jsonObject.getJSONObject("data").getBoolean("day15");
								
								final LoadingDailog dialog=new LoadingDailog.Builder(StockTakingActivity.this)
										.setMessage("添加中...")
										.setCancelable(true)
										.setCancelOutside(false)
										.create();
								dialog.show();
								
								// Newest first, so the list shows the latest scan at the top.
								packageList.add(0, aPackage);
								
								StockAdapter adapter = new StockAdapter(StockTakingActivity.this, R.layout.stock_item, packageList, StockTakingActivity.this);
								lPackageList.setAdapter(adapter);
								
								btnInput.setText("出库剩余快递"+"（"+no+"）");

								// After 300 ms the Timer thread closes the dialog and sends
								// restart_preview, which is delivered to the handler's own looper;
								// the timer cancels itself after this single run.
								final Timer timerLoading = new Timer();
								timerLoading.schedule(new TimerTask() {
									public void run() {
										timerLoading.cancel();
										dialog.cancel();
										if (handler != null) {
											Message message = Message.obtain(handler, R.id.restart_preview);
											message.sendToTarget();
										}
									}
								}, 300);
								
								// The 15-day warning takes precedence; the 7-day one is spoken
								// only when day15 is false.
								if(day15)
									playUrlSound("已入库超过15天");
								else if(day7)
									playUrlSound("已入库超过7天");
								
							}else{
								// On a rejected package the server msg is shown and spoken, and
								// the preview restarts without the package being added.
								Soldier.showToast(StockTakingActivity.this, jsonObject.getString("msg"));
								playUrlSound(jsonObject.getString("msg"));
								
								
								if (handler != null) {
									Message message = Message.obtain(handler, R.id.restart_preview);
									message.sendToTarget();
								}
								
							}
						}catch(Exception e){
							Log.i("OkHttp", e.getMessage());
						}
					}
				});
			}

			@Override
			public void onError(final IOException e) {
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
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		Log.i("zww", "id=" + v.getId());
		// Dispatches on the tapped view's id; views with other ids do nothing.
		int id = v.getId();
		if (id == R.id.capture_flash) { // 打开闪关灯
			Log.i("zww", "开关");
			if (mNeedFlashLightOpen) {
				turnFlashlightOn();
			} else {
				turnFlashLightOff();
			}
		} else if (id == R.id.capture_back) {
			finish();
		} else if (id == R.id.capture_preview) {
			// Tapping the preview sends restart_preview, which resumes decoding once a result has
			// stopped it.
			if (handler != null) {
				Message message = Message.obtain(handler, R.id.restart_preview);
				message.sendToTarget();
			}
		} else if (id == R.id.input) {
			input();
		} else if (id == R.id.no_edit) {
			// The flag is cleared only while the flash is off, that is while mNeedFlashLightOpen
			// is true.
			if (mNeedFlashLightOpen) {
				mNeedInputOpen = false;
			}
			Log.i("zww", "结束");

			new CommomDialog(StockTakingActivity.this, R.style.dialog, "快递单号", new CommomDialog.OnCloseListener() {
				@Override
				public void onClick(Dialog dialog, boolean confirm, String str) {
					if (confirm) {
						if (str == "" || str == null || str.isEmpty()) {
							Toast.makeText(StockTakingActivity.this, "运单号不能为空", Toast.LENGTH_SHORT).show();
							try {
								// mShowing is a private field read from the dialog's superclass,
								// assumed here to be android.app.Dialog; setting it false makes
								// the dismiss() below return without closing, so the dialog stays
								// up after an empty entry.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								// Setting mShowing back to true makes sure the dismiss() below
								// really closes the dialog.
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
							addNoToList(str);
						}

						dialog.dismiss();
					} else {
						try {
							Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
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
	public boolean onTouch(View v, MotionEvent event) {
		
		// Acts only on ACTION_UP, so each tap opens one picker; false is returned in every case.
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(v.getId() == R.id.frame_code){
				// Request code 1 picks a shelf; onActivityResult reads shelves_name, shelves_code
				// and shelves_floor from the result.
				Intent intent = new Intent(this, FrameActivity.class);
				intent.putExtra("frame", frameArray != null ? frameArray.toString() : "");
				intent.putExtra("from", "record");
				startActivityForResult(intent, 1);
			}else if(v.getId() == R.id.floor){
				
				// A floor can be chosen only after a shelf has been picked and only when that
				// shelf reports a floor total.
				if(mFrameCode.getTag() == null || Soldier.isEmpty(mFrameCode.getText().toString())){
					Toast.makeText(this, "请先选择货架", Toast.LENGTH_LONG).show();
					return false;
				}
				
				if(mFloor.getTag() == null || Soldier.isEmpty(mFloor.getTag().toString().trim())){
					Toast.makeText(this, "该货架无层数可选", Toast.LENGTH_LONG).show();
					return false;
				}
				
				Intent intent = new Intent(this, FloorActivity.class);
				String floorTotal = "";
				if(mFloor.getTag() != null){
					floorTotal = mFloor.getTag().toString().trim();
				}
				
				// The shelf code and floor total go to FloorActivity, whose choice comes back as
				// select_floor under request code 2.
				intent.putExtra("frameCode", mFrameCode.getTag().toString());
				intent.putExtra("floor", floorTotal);
				intent.putExtra("from", "record");
				startActivityForResult(intent, 2);
			}else if(v.getId() == R.id.number_in){
				if(Soldier.isEmpty(tvNumber.getText().toString().trim())){
					Toast.makeText(this, "无未出库包裹", Toast.LENGTH_LONG).show();
					return false;
				}
				String frameCode,floor;
				if(mFrameCode.getTag() != null){
					frameCode = mFrameCode.getTag().toString().trim();
				}else{
					frameCode = "";
				}
				if(mFloor.getText() != null){
					floor = mFloor.getText().toString().trim();
				}else{
					floor = "";
				}
				// Reuses the launching intent as the result data, so its original extras go back
				// with the shelf code and floor under result code 100.
				Intent intent = getIntent();
				intent.putExtra("frameCode", frameCode);
				intent.putExtra("floor", floor);
				setResult(100,intent);
				finish();
			}
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// RESULT_OK is -1 and RESULT_CANCELED is 0, so only positive custom result codes from the
		// pickers are accepted.
		if(resultCode > 0){
			switch(requestCode){
				case 1:
					String name = data.getStringExtra("shelves_name");
					String code = data.getStringExtra("shelves_code");
					String floor = data.getStringExtra("shelves_floor");
					mFrameCode.setText(code+"-"+name);
					// A floor total of "0" means the shelf has no floors, so the tag becomes empty
					// and blocks the floor picker; for example "4" stores "4" in the tag, and the
					// floor text stays empty until a floor is picked.
					if(floor.equals("0")){
						mFloor.setText("");
						mFloor.setTag("");
					}else{
						mFloor.setText("");
						mFloor.setTag(floor);
					}
					mFrameCode.setTag(code);
					// Counts for the new shelf with no floor filter, because the earlier floor was
					// just cleared.
					getStockTakingNum(code, "");
					break;
				case 2:
					String selectFloor = data.getStringExtra("select_floor");
					mFloor.setText(selectFloor);
					// The floor picker can be reached only once a shelf tag is set, so the tag is
					// present here.
					String frameTag = mFrameCode.getTag().toString().trim();
					getStockTakingNum(frameTag, selectFloor);
					break;
			}
		}
	}
	
	
	
	

	/**
	 * 打开闪关灯
	 */
	private void turnFlashlightOn() {
		// The flag is flipped first, so the next tap on the icon calls turnFlashLightOff.
		this.mNeedFlashLightOpen = false;
		imageViewFlash.setImageResource(R.drawable.on2);
		getCameraManager().setFlashLight(true);
	}

	/**
	 * 关闭闪光灯
	 */
	private void turnFlashLightOff() {
		this.mNeedFlashLightOpen = true;
		imageViewFlash.setImageResource(R.drawable.off2);
		getCameraManager().setFlashLight(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new CameraManager on every resume, paired with closeDriver in onPause; handler stays
		// null until initCamera1 builds one.
		cameraManager = new CameraManager(getApplication());
		handler = null;

		if (isHasSurface) { // activity运行时isHasSurface=false ，第一次执行
			initCamera(scanPreview.getHolder());
		} else {
			// Without a surface yet, surfaceCreated will call initCamera when the surface appears.
			scanPreview.getHolder().addCallback(this);
		}

		inactivityTimer.onResume();
	}

	@Override
	protected void onPause() {
		// Decoding is stopped before the camera driver is closed, so the handler never asks a
		// closed camera for frames.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();

		// 关闭摄像头
		cameraManager.closeDriver();
		// The callback is removed only when no surface exists; otherwise it stays registered so
		// surfaceDestroyed can still clear isHasSurface.
		if (!isHasSurface) {
			scanPreview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		
		// Releases the timer and beep helpers, then saves the shelf, floor and scanned list so
		// initView can restore them on the next create.
		inactivityTimer.shutdown();
		
		if(Soldier.beepManager != null){
			Soldier.beepManager.close();
		}
		
		beepManager.close();
		mobileBeepManager.close();

		// Any later requestForm call returns without sending, but requests already queued still
		// complete.
		client = null;
		
		String frameCode = "";
		String frameText = "";
		String floor = "";
		String floorTotal = "";
		
		// The shelf text is saved only together with a shelf code, so a label is never restored
		// without its code.
		if(mFrameCode.getTag() != null){
			frameCode = mFrameCode.getTag().toString().trim();
			frameText = mFrameCode.getText().toString();
		}
		
		if(mFloor.getText() != null){
			floor = mFloor.getText().toString().trim();
		}
		
		if(mFloor.getTag() != null){
			floorTotal = mFloor.getTag().toString().trim();
		}
		
		spEditor.putString("stock_frame_code", frameCode);
		spEditor.putString("stock_frame_text", frameText);
		spEditor.putString("stock_floor", floor);
		spEditor.putString("stock_floor_total", floorTotal);
		
		int countPackage = packageList.size();
		String orders = "";
		// The keys written here must match the ones initView reads back; an empty list saves an
		// empty string.
		if(countPackage > 0){
			try {
				JSONArray array = new JSONArray();
				for(int i=0;i<countPackage;i++){
					JSONObject object = new JSONObject();
					
					String no = packageList.get(i).getNo();
					String companyCode = packageList.get(i).getCompanyCode();
					String companyName = packageList.get(i).getCompanyName();
					String id = packageList.get(i).getId();
					String frame = packageList.get(i).getFrame();
					String floor2 = packageList.get(i).getFloor();
					
					object.put("no", no);
					object.put("companyCode", companyCode);
					object.put("companyName", companyName);
					object.put("id", id);
					object.put("frame", frame);
					object.put("floor", floor2);
					
					array.put(i,object);
				}
				orders = array.toString();
			} catch (JSONException e) {
				
			}
		}
		
		
		spEditor.putString("stock_orders", orders);
		
		spEditor.apply();
		
		this.finish();                             //退出此页面

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		
		SDK.requestAllFeature();
		// Result code 101 marks a back press, as distinct from the 100 that onTouch returns from
		// the count label.
		setResult(101);
		this.finish();                             //退出此页面
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// The guard makes sure the camera is set up only once per surface; a null holder still
		// reaches initCamera, which throws IllegalStateException.
		if (!isHasSurface) {
			isHasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume will wait for surfaceCreated instead of opening the camera at once.
		isHasSurface = false;
	}

	public void handleDecode(Result rawResult, Bundle bundle) {
		// Each decoded barcode resets the inactivity timer, beeps, and enters the lookup chain;
		// decoding resumes only when a later step sends restart_preview.
		inactivityTimer.onActivity();
		beepManager.playBeepSoundAndVibrate();
		addNoToList(rawResult.getText());
	}

	/**
	 * 初始化相机，判断是否开启了摄像头权限
	 *
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}
		// A late surface callback while the camera is already open returns without opening it
		// again.
		if (cameraManager.isOpen()) {
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		this.surfaceHolder = surfaceHolder;
		// Without camera permission it asks for it with request code 1 and returns without opening
		// the camera.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
		} else {
			initCamera1();
		}
	}

	private void initCamera1() {
		try {
			// The driver must be open before initCrop, which reads the camera resolution; any
			// IOException or RuntimeException shows the error dialog, which finishes the activity.
			cameraManager.openDriver(surfaceHolder);
			// The handler is built only once per open, so a repeated call does not start a second
			// decode loop.
			if (handler == null) {
				handler = new StockTakingActivityHandler(StockTakingActivity.this, cameraManager, 1024);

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

	private void displayFrameworkBugMessageAndExit() {

		// Both the confirm button and cancelling the dialog finish the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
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
	 * Does nothing while handler is null, that is while paused or before the camera opens.
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}

	public Rect getCropRect() {
		return mCropRect;
	}

	public RecycledImageView getImageViewCapture() {
		return imageViewCapture;
	}

	/**
	 * 初始化截方形取
	 */
	private void initCrop() {
		// The resolution's y is used as the width and its x as the height, which swaps the
		// camera's axes to match the layout.
		int cameraWidth = cameraManager.getCameraResolution().y;
		int cameraHeight = cameraManager.getCameraResolution().x;
		Log.i("zww", "camera的信息:" + cameraWidth + "-" + cameraHeight);
		/** 获取布局中扫描框的位置信息 */
		int[] location = new int[2];
		scanCropView.getLocationInWindow(location); // 取在窗口中的位置
		Log.i("zww", "扫描框的位置:" + location[0] + "-" + location[1]);
		int cropLeft = location[0];
		// getLocationInWindow counts from the window top, while the container starts below the
		// status bar and title, so both heights are subtracted.
		int cropTop = location[1] - getStatusBarHeight() - getTitleHeight();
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

		/** 生成最终的截取的矩形 */
		mCropRect = new Rect(x, y, width + x, height + y);
		Log.i("zww", mCropRect.toString());
	}

	/**
	 * 获取状态栏的高度
	 *
	 * @return
	 */
	private int getStatusBarHeight() {

		try {
			// Reads the resource id of status_bar_height from com.android.internal.R$dimen through
			// reflection, then turns it into pixels; any exception yields 0.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			return getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getTitleHeight() {
		int titleHeight = 0;
		try {
			// The content view's top minus the status bar height; on any exception it stays 0.
			titleHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return titleHeight;
	}
}
