package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.zenvitor.Soldier;
import com.kyleduo.switchbutton.SwitchButton;
import com.newland.pdalibrary.IntentDef;
import com.vellaVo.OCRController;
import com.vellaVo.hwocr.OcrHandler;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.http.HttpCallBack;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PDA手持机扫码登记
 */
public class PdaActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, ScanResultCallback, Handler.Callback, IntentDef.OnImageListener, OcrHandler, OCRController.OcrHandler {
    private CheckBox cbSmsAgent = null;

    private EditText mRecipientNo = null;
    private EditText mCompanyCode = null;

    private EditText mCourier = null;
    private EditText mRecMobile = null;
    private EditText mRecName = null;

    List<Member> memberList = new ArrayList<>();
    private String mobileGetType = "1"; //手机号获取方式

    private SwitchButton fastInput;

    private ImageView goCourier;

    private Handler uiHandler = new Handler();

    private SharedPreferences sp;

    private ImageView mNewMobile;

    private TextView mTakeType;
    private String memberTag = "";

    private String intentUserToken;


    private ListView lMemberList;

    private int mobileInput = 1;

    /**
     * 根据手机号、尾号或姓名查询会员信息列表
     */
    public void searchMobile(final String obj, final String type) {

        memberList.clear();

        if( (
            (obj.length() == 4 || obj.length() == 11) && type.equals("mobile")
            ) || ( type.equals("rec_name") ) ||
                type.equals("scan") || type.equals("scan_pda")
                ) {

            String baseUrl = "http://api.station.example/index.php/api_v1/api.app.station_v1/getMemberByNameOrMobile?info={info}&token=";
            String typeParam = "";

            if(type.equals("rec_name")) {
                typeParam = "&type=1";
            }else if(type.equals("scan")) {
                typeParam = "&type=2";
            }else if(type.equals("scan_pda")) {
                typeParam = "&type=3";
            }
            String logUrl = baseUrl + typeParam;
            baseUrl = baseUrl.replace("{info}", obj) + intentUserToken + typeParam;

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
        if( "".equals(cp_code)) {
            mCourier.setText("");
            mCourier.setTag("");
            goCourier.setVisibility(View.VISIBLE);

            return;
        }

        String url = "http://api.station.example/index.php/api_v1/api.app.station_v1/getDefaultCourier?token=";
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
}
