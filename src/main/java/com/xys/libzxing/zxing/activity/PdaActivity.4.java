package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.xtgyl.soldier.R;
import com.zenvitor.Soldier;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Intake screen that builds a pickup code from frame, floor and a sequence number cached per frame
 * and floor in SharedPreferences.
 */
public class PdaActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener,ScanResultCallback, Handler.Callback,IntentDef.OnImageListener,OcrHandler,OCRController.OcrHandler {

    private EditText mRecipientNo = null;
    //快递公司
    private EditText mCompanyCode = null;
    //快递员
    private EditText mCourier = null;
    //收件人手机号
    private EditText mRecMobile = null;
    //收件人姓名
    private EditText mRecName = null;
    //取件类型
    private TextView mTakeType;
    private EditText mFloor = null;
    private EditText mFrameCode = null;
    private ImageView mNewMobile;
    //编号
    private EditText mNumber = null;
    private TextView mConNumber;
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private String intentUserId;
    private String intentUserToken;
    /**
     * Static, so these values are shared by every instance and outlive the activity while the
     * process lives.
     */
    private static String msgCodeType;
    private static String mDay;
    private static String webMDay;
    private static String mWeek;
    /**
     * Holds the server's number_method value.
     */
    private static String selected_number_month;
    /**
     * Holds the server's number_length_fixed value.
     */
    private static String selected_number_length;
    private ListView lMemberList;
    private CheckBox cbCod = null;
    private CheckBox cbSmsAgent = null;
    List<Member> memberList = new ArrayList<>();
    List<JSONObject> _netMobileExists = new ArrayList<>();
    /**
     * Prefix of the preferences key that caches the current number.
     */
    private String numberKey = "number_";
    /**
     * The key in use for the current frame and floor, set by loadNumber.
     */
    private String numberKeyFinal = "";
    private String numberDataKeyFinal = "";
    private int floorCode = 0;
    /**
     * Take code from getRandom; empty when none was fetched.
     */
    private String randomNumber = "";
    private String crediblePhoneNum = "";
    private String markMiddleNumber = "";

    /**
     * Created with the activity on the main thread; network callbacks post view updates through
     * it.
     */
    private Handler uiHandler = new Handler();
    List<String> ocrMobiles = new ArrayList<>();
    private String memberTag = "";
    private boolean memberTagCheck = true;
    private boolean scanMobileLock = false;
    private boolean noticeCheck = true;
    private String takePrice = "";
    private String notice_desc = "";
    private String mOCRmRecName = "";
    private String versionName = "3.3.1";
    private Member _selectMember = null;
    private String hebing = "0";
    private boolean lockedGetUserInfo = false;

    private void resetView() {
        _netMobileExists.clear();
        lockedGetUserInfo = false;
        markMiddleNumber = "";
        // numberKeyFinal still holds the key computed by the last loadNumber, so this clears that
        // slot before a new one is computed.
        spEditor.remove(numberKeyFinal);
        spEditor.remove(numberDataKeyFinal);
        spEditor.apply();
        if (Soldier.isEmpty(versionName)) {
            try {
                getPhoneInfo();
            } catch (PackageManager.NameNotFoundException e) {
                // If getPhoneInfo throws, the version falls back to this default.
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
        // With delivery_switch "off" the company is kept between parcels; getConfig fills it from
        // preferences.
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
        // Nothing is composed until all three settings are known and a number is present. Each is
        // parsed with parseInt, so non-numeric values throw.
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
            // The final code depends on all of dataInfo, including take_code, which is empty
            // unless getRandom succeeded.
            String takeCodeFinal = Soldier.getTakeCodeFinal(dataInfo);
            mConNumber.setTag(takeCodeFinal);
            // Example: frame code "A", floor "2" and a final code "0015" show "取件码:A-2-0015".
            // Empty parts and their dashes are dropped.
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
        mNumber.setText("");
        mNumber.setTag("");
        mConNumber.setTag("");


        String frame_code = "", floor = "";
        Object tagFrameCode = mFrameCode.getTag(R.id.tag_frame_start_num);
        // A start-number tag of "0" means the frame code is left out of the key unless a floor is
        // also in use.
        if (mFrameCode.getTag() != null && (tagFrameCode != null && !tagFrameCode.toString().equals("0"))) {
            frame_code = mFrameCode.getTag().toString().trim();
        } else {
            frame_code = "";
        }
        if (mFloor.getTag(R.id.tag_floor_select) != null) {
            floor = mFloor.getTag(R.id.tag_floor_select).toString();
        }
        // The cache key is "number_" plus the frame code, but only when the frame's start-number
        // tag is set and not "0". With floorCode > 0 and a floor selected, the frame code is used
        // anyway and the floor is appended. Frame "A", start "0", floor "3" gives "number_A3";
        // with floorCode 0 and start "5" it gives "number_A".
        numberKeyFinal = numberKey + frame_code;
        if (floorCode > 0 && !Soldier.isEmpty(floor)) {
            if (mFrameCode.getTag() != null && frame_code.equals("")) {
                frame_code = mFrameCode.getTag().toString().trim();
                numberKeyFinal = numberKey + frame_code;
            }
            numberKeyFinal += floor;
        }
        // The date of the cached number lives under the same key plus "data", e.g.
        // "number_A3data".
        numberDataKeyFinal = numberKeyFinal + "data";

        String numberDate = sp.getString(numberDataKeyFinal, "");
        String number = sp.getString(numberKeyFinal, "");
        Log.d("OkHttp--1", numberKeyFinal);
        Log.d("OkHttp--2", number);
        // A number is fetched fresh when none is cached or when its stored date differs from mDay.
        // Otherwise the server is asked whether the cached number is still free.
        if (Soldier.isEmpty(number)) {
            getNumber(frame_code, floor);
        } else {
            if (!Soldier.isEmpty(numberDate)) {
                if (!numberDate.equals(mDay)) {
                    getNumber(frame_code, floor);
                    return;
                }
            }
            // Old cache format: no date key, and the day is glued to the front of the number. With
            // mDay "07", a stored "0742" is shown as "42" and rewritten as number "42" plus date
            // "07". parseInt runs only when the first two tests pass, and number_method 4 never
            // takes this path.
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
                // The key is passed along and written back only when the server supplies a
                // replacement number.
                numberExist(numberKeyFinal, number, frame_code, floor);
            }
        }
    }

    /**
     *获取编号
     */
    private void getNumber(final String frame_code, final String floor) {
        // The cached entry is dropped before the request, so a failed or rejected call leaves no
        // stale number behind.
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
                            webMDay = dateList[2];
                        }
                        mDay = webMDay;
                        obj = obj.getJSONObject("user_info");
                        Log.d("OkHttp-user_info:", obj.toString());
                        final String temp_number_method = obj.getString("number_method");
                        final String temp_number_length_fixed = obj.getString("number_length_fixed");
                        final String temp_msg_code_type = obj.getString("msg_code_type");
                        // These settings are stored per user id and also replace the static fields
                        // that createNumber and loadNumber read.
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
                        // The number is cached and composed on uiHandler's thread, which touches
                        // views, after the settings above are applied, so createNumber uses them.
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
                        // The take code is kept for createNumber. On any parse failure loadNumber
                        // still runs with randomNumber left empty. When code is false, no number
                        // is loaded.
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
                                // When the server reports the number as existing, its replacement
                                // number is shown and cached under the same key with today's date.
                                // Otherwise the cached number is shown as is, and the preferences
                                // are left untouched.
                                if (isExist) {
                                    mNumber.setText(numberNew);
                                    mNumber.setTag(numberNew);
                                    spEditor.putString(key, numberNew);
                                    spEditor.putString(numberDataKeyFinal, mDay);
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
        // Only when delivery_switch is "off" is the company fixed from preferences. The code
        // defaults to empty, and the name to a prompt to choose a company.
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
}
