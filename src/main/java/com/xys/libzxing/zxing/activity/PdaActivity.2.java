package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;
import com.cytarex.print.PrintUtil;
import com.zenvitor.HttpUtil;
import com.zenvitor.Printer;
import com.zenvitor.Soldier;
import com.kyleduo.switchbutton.SwitchButton;
import com.newland.pdalibrary.IntentDef;
import com.vellaVo.OCRController;
import com.vellaVo.hwocr.OcrHandler;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.dialog.Multi3InputDialog;
import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.utils.SoundManage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class PdaActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, ScanResultCallback, Handler.Callback, IntentDef.OnImageListener, OcrHandler, OCRController.OcrHandler {

	private ListView lMemberList;
	private SharedPreferences sp;
	private SharedPreferences.Editor spEditor;
	private CheckBox cbCod,cbSmsAgent;
	private CheckBox cbLockFrameFloor;
	private boolean lockedFrameFloor;

	private EditText mRecipientNo,mCompanyCode,mRecMobile,mRecName,mFrameCode,mFloor,mNumber;

	List<Member> memberList = new ArrayList<Member>();
	List<JSONObject> _netMobileExists = new ArrayList<JSONObject>();


	SoundManage soundManage;
	private RelativeLayout mLineMobile,mLineName;
	private ImageView mNewMobile,goFrame,goFloor,imageViewSpeech,imageViewSpeechMobile;

	private ImageView cancelRecipientNo;
	private ImageView cancelRecMobile;

	private String intentUserId;
	private String intentUserToken;
	private String numberKey = "number_";
	private String mobileGetType = "1";

	private String instockPrintTakecode = "off";
	private String pageId = "";
	private String templateId = "";
	private String adsId = "";
	private String printerName = "";
	private String printerAddress = "";
	private SwitchButton fastInput;
	private Handler uiHandler = new Handler();

	Bitmap resultImage = null;
	private String memberTag = "";
    private static String msgCodeType;
	private int mobileInput = 1;
	private static String selected_number_month;
	private static String selected_number_length;
	private static String waybillNo;

	private String takePrice = "";

	private String versionName = "3.3.1";
	private void initView() {

		mFrameCode.setVisibility(View.INVISIBLE);
		mFloor.setVisibility(View.INVISIBLE);
		goFrame.setVisibility( View.INVISIBLE );
		goFloor.setVisibility( View.INVISIBLE );

		sp = getSharedPreferences("soldier", 0);
		spEditor = sp.edit();

		intentUserToken = getIntent().getStringExtra("userToken");
		Soldier.userToken = intentUserToken;
		intentUserId = getIntent().getStringExtra("userId");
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
            if(selected_number_length==null || selected_number_length.length()==0) {
				selected_number_length = "0";
			}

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

		Soldier.instockPhoto = 1;

		getUserInfo();

		lMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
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
				createNumber();
			}
		});

		mRecMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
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
						if(mobileInput == 1){
							if(mobile_code.length() == 4 || mobile_code.length() == 11){
								searchMobile(mobile_code, "mobile");
							}
						}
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
					mRecMobile.setEnabled(true);
					mRecName.setEnabled(true);
					mLineMobile.setBackground(getResources().getDrawable(R.drawable.edit_bg));
					mLineName.setBackground(getResources().getDrawable(R.drawable.edit_bg));
					String value="";
					if(_netMobileExists.size()>0) {

						try {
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
		InputMethodManager imm = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private void printTakeCode(String takecode){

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

		String showSmsTag = intentUserId + "_instock_print_tag";
		if(sp.getString(showSmsTag,"off").equals("on")){
			map.put("showSmsTag", "1");
		}

		Log.d("OkHttp--1打印：", map.toString());
		String printUrl = "http://api.courier.example/index.php/api_v1/api.app.send/printTakeCode?token=" + intentUserToken;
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

			}
		});
	}

	public void showEditPriceAlertDialog() {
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

}
