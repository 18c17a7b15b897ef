package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import cn.xtgyl.soldier.R;
import com.ant.phone.xmedia.algorithm.OCR;
import com.zenvitor.ScanResult;
import com.zenvitor.Soldier;
import com.google.zxing.Result;
import com.lxj.xpopup.core.BasePopupView;
import com.newland.pdalibrary.IntentDef;
import com.newland.pdalibrary.ScanTool;
import com.vellaVo.OCRController;
import com.vellaVo.hwocr.OcrHandler;
import com.vellaVo.hwocr.OcrResult;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultReceiver;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.MobileBeepManager;

import io.dcloud.feature.internal.sdk.SDK;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdaActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener,
        ScanResultCallback, Handler.Callback, IntentDef.OnImageListener, OcrHandler, OCRController.OcrHandler {
    private static final String TAG;

    private static String mDay;

    private BasePopupView basePopupView;
    private JSONArray frameArray;
    /**
     * When true, frame and floor pickers and scanned XBHJ codes are refused.
     */
    private boolean lockedFrameFloor;

    private BeepManager beepManager;
    private MobileBeepManager mobileBeepManager;
    private OkHttpClient client;

    private SurfaceView surfeceView = null;

    private CheckBox cbSmsAgent = null;

    private EditText
            mRecipientNo = null,
            mCompanyCode = null,
            mCourier = null,
            mRecMobile = null,
            mFrameCode = null,
            mFloor = null;

    private String mobileGetType = "1";
    private boolean scanMobileLock = false;

    private boolean clickable = true;

    private ScanResultReceiver scanResultReceiver;

    private float ratio = 1.0f;
    private int mRotateDegrees = 0;

    private ImageView goFloor;

    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private boolean needGetUserInfo;

    protected boolean isClickable() {
        return clickable;
    }

    protected void lockClick() {
        clickable = false;
    }

    /**
     * Only the first launch passes until onResume sets clickable back to true. This stops repeated
     * touches from stacking picker screens.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (this.isClickable()) {
            this.lockClick();
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * Only ACTION_UP opens a picker. Returning false leaves the touch to the EditText as well.
     * Request codes 1 to 4 map to the company, courier, frame and floor cases in onActivityResult.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.company_code) {
                Intent intent = new Intent(this, CompanyActivity.class);
                intent.putExtra("activity", "pdaCapture");
                startActivityForResult(intent, 1);
            } else if (view.getId() == R.id.courier) {
                Intent intent = new Intent(this, CourierActivity.class);
                // The courier picker needs both a selected company (the tag holds its code) and a
                // courier id list in mCourier's tag.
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
        // RESULT_OK (-1) and RESULT_CANCELED (0) are both ignored, so the picker screens must
        // return a positive result code for anything here to apply.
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
                    // Makes the next onRestart skip getUserInfo once, which it does when returning
                    // from this picker.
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
                        // A newly chosen frame always starts on floor 1 in the cache.
                        jo.put("select_floor", "1");
                        jo.put("select_floor_name", shelvesFloorName);
                        spEditor.putString("frameInfo", jo.toString());
                        spEditor.apply();
                    } catch (JSONException e) {
                        // 缓存失败时忽略
                    }
                    mFrameCode.setText(shelvesCode + "-" + shelvesName);
                    // Read before the tag is replaced, so loadNumber runs only when the frame code
                    // actually changes. mFrameCode must already carry a tag here.
                    String oldCode = mFrameCode.getTag().toString().trim();
                    // "0" means the frame has no floors, so both floor tags are cleared. Otherwise
                    // floor 1 is shown, for example "1-A" when the floor name is "A".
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
                        // With no cached frameInfo, parsing throws and the cache is left as it
                        // was, but the displayed floor below is still updated.
                        String frameInfoStr = sp.getString("frameInfo", "");
                        JSONObject frameInfo = new JSONObject(frameInfoStr);
                        frameInfo.put("select_floor", selectFloor);
                        frameInfo.put("select_floor_name", selectFloorName);
                        spEditor.putString("frameInfo", frameInfo.toString());
                        spEditor.apply();
                    } catch (JSONException e) {
                        // 缓存失败时忽略
                    }
                    // Choosing the floor that is already selected changes nothing and does not
                    // reload.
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
                // Only notice type 4 sets Soldier.isSetBlack to 1. Every other type resets it to
                // 0.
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

    /**
     * Codes containing "XBHJ" are frame labels split on '-'. "XBHJ-A03" selects frame A03 with no
     * floor, and "XBHJ-A03-2" also selects floor 2. Any other part count selects nothing. Other
     * input under 8 characters is dropped before createNumber.
     */
    public void setRecipientNo(String mobile) {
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
        mRecMobile.setText(mobile);
        mobileGetType = "5";
        Log.d("调用createNumber", "7");
        createNumber();
    }

    private boolean mNeedSpeechOpen = true;

    public void setmNeedSpeechOpen(boolean mNeedSpeechOpen) {
        this.mNeedSpeechOpen = mNeedSpeechOpen;
    }

    @Override
    protected void onResume() {
        // Reconnects the scanner at 1280x800 before super.onResume.
        if (mScanTool != null && !mScanTool.IsConnect()) {
            mScanTool.Connect(1280, 800);
        }
        super.onResume();
        clickable = true;
        // A missing or non-numeric property falls back to 0 degrees. yuv2Bitmap uses this value to
        // swap axes for 90 and 270.
        String pdaRotate = getSystemProp("persist.sys.nls.rotatedegrees", "0");
        try {
            mRotateDegrees = Integer.parseInt(pdaRotate);
        } catch (Exception e) {
            mRotateDegrees = 0;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // mDay is static, so it is shared across instances and fetched again only while empty.
        if (TextUtils.isEmpty(mDay) || Soldier.isEmpty(mDay)) {
            getDateInfo();
        }
        getConfig();
        // needGetUserInfo is a one-shot skip. It is cleared by the frame and floor pickers and
        // restored here.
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
        if (mScanTool.IsConnect()) {
            mScanTool.Disconnect();
        }
        super.onPause();
    }

    /**
     * SystemProperties is reached by reflection. Any failure returns defaultVal unchanged.
     */
    protected String getSystemProp(String propName, String defaultVal) {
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
        Intent nlscan = new Intent("com.android.zto.pda.action.stop_scan");
        sendBroadcast(nlscan);
        if (mScanTool != null && mScanTool.IsConnect()) {
            mScanTool.Disconnect();
        }
        // mRegistered guards the unregister so a receiver that was never registered is not
        // removed.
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

    private boolean mRegistered = false;
    public ScanTool mScanTool = null;

    @Override
    public void onBackPressed() {
        SDK.requestAllFeature();
        // 101 is the result code returned to the caller.
        setResult(101); // 回调标识
        finish();
    }

    /**
     * Returning false lets the Handler's own handleMessage run after this.
     */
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

    /**
     * Unlike setRecipientNo, a tracking number here goes to getCompanyInfo rather than
     * createNumber. Only the popup dismissal is posted to the UI thread.
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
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
                    // Strips the trailing comma, so "a,b," becomes "a,b".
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
        String scaner_ret = "";
        if (null != resultList && resultList.size() > 0) {
            List<String> ret_list = new ArrayList<>();
            for (OCR.Result rst : resultList) {
                String label = rst.label;
                // Keeps only 11-character labels starting with "1" that do not contain the masked
                // "********" run.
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
                // Several candidates are kept only in the tag. A single unmasked number is also
                // shown in the field.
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

    /**
     * Runs getPackage_info 300 ms later on a Timer thread, not the UI thread. Each call creates
     * its own Timer.
     */
    private void delayGetPackagInfo() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getPackage_info();
            }
        }, 300);
    }

    @Override
    public void onScanSucceed(ScanResult result) {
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
            // resultA is used as the format pattern and resultB as its only argument. Results of
            // 30 or more characters are dropped without a beep or any field change.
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
                    // Cleared first so that a code shorter than 8 characters leaves no current
                    // number.
                    currentNo = "";
                    if (auto_ret.length() < 8) {
                        return;
                    }
                    currentNo = auto_ret;
                    // The previous recipient mobile is cleared before the new tracking number is
                    // looked up.
                    mRecMobile.setText("");
                    mRecipientNo.setText(auto_ret);
                    currentNoTimestamp = System.currentTimeMillis();
                    getCompanyInfo();
                }
            }
        }
    }

    private String currentNo = "";

    private long currentNoTimestamp = 0;
    private boolean lockedGetUserInfo = false;

    /**
     * Matches by substring, so scanning "A03" also matches a frame whose code is "A0". Every
     * matching frame overwrites the fields and calls loadNumber, so the last match in frameArray
     * wins. A null frameArray, a missing key or a non-numeric floor throws into the catch below.
     * That leaves any fields already set and shows no toast.
     */
    private void setFrameNum(String frameNum, String floorNum) {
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
                        // A floor is accepted only when the frame has floors and the number does
                        // not exceed the total. For example, "2" against floor "5" is shown as "2"
                        // or "2-<floor_name>".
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

    /**
     * Converts an NV21 frame to JPEG at quality 100, decodes it, and scales it to fit the
     * SurfaceView. The scale is the smaller of the width and height ratios, with the view's axes
     * swapped at 90 or 270 degrees. For example, a 720x1280 view and a 1280x800 frame give
     * min(0.5625, 1.6) = 0.5625 at 0 degrees, and min(1.0, 0.9) = 0.9 at 90 degrees.
     */
    private Bitmap yuv2Bitmap(byte[] data, int w, int h) {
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
        // A zero-sized view gives a ratio of 0, and a frame smaller than the view gives more than
        // 1. Both return the decoded bitmap unscaled.
        if (ratio <= 0 || ratio > 1) {
            Log.d(TAG, "no scale");
            return bitmap;
        }
        Bitmap bm1 = scaleBitMap(bitmap, ratio);

        if (bitmap != null) {
            bitmap.recycle();
        }

        return bm1;
    }
}
