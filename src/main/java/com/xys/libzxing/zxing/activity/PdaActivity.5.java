package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import cn.xtgyl.soldier.R;
import com.zenvitor.Soldier;
import com.kyleduo.switchbutton.SwitchButton;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.newland.pdalibrary.IntentDef;
import com.vellaVo.OCRController;
import com.vellaVo.hwocr.OcrHandler;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.dialog.SelectMobile;
import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.http.HttpCallBack;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdaActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener, ScanResultCallback, Handler.Callback, IntentDef.OnImageListener, com.vellaVo.hwocr.OcrHandler, OCRController.OcrHandler {

    List<Member> memberList = new ArrayList<>();
    private EditText mRecipientNo = null, mCompanyCode = null;

    private EditText mRecMobile = null;
    private EditText mRecName = null;
    private EditText mFrameCode = null;
    private EditText mFloor = null;
    private String intentUserToken;
    private JSONArray frameArray;
    private String mobileGetType = "1";
    private ImageView goFrame;
    private ImageView goFloor;

    private int floorCode = 0;
    private int datePrefix = 1;

    private SwitchButton fastInput;

    private String crediblePhoneNum = "";
    private String markMiddleNumber = "";
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private ImageView mNewMobile;
    private Handler uiHandler = new Handler();
    private String memberTag = "";

    private int mobileInput = 1;

    private RelativeLayout cbLockContainerNo;

    private String mOCRmRecName = "";

    private boolean needContainerNo = false;

    /**
     * Fetches station info first and fetches frames only when "code" is true and switch is 1.
     * Every success path ends in loadNumber on the UI thread, but neither onError calls it.
     */
    private void getUserInfo() {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getStationInfo?token=" + intentUserToken;
        String getFrameUrl = "https://api.station.example/index.php/api_v1/api.app.station_v1/frames?token=" + intentUserToken;

        requestPost(url, null, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                String result = response.body().string();
                Log.d("OkHttp_Station_info_url", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Every getInt/getString here throws if its key is missing, and that skips the
                    // rest of this block, including the visibility post below. The catch still
                    // calls loadNumber, but cbLockContainerNo keeps its previous visibility.
                    int optionSwitch = jsonObject.getJSONObject("data").getInt("switch");
                    floorCode = jsonObject.getJSONObject("data").getInt("floorCode");
                    datePrefix = jsonObject.getJSONObject("data").getInt("datePrefix");
                    Soldier.instockPhoto = jsonObject.getJSONObject("data").getInt("instockPhoto");
                    String showCNo = jsonObject.getJSONObject("data").getString("showContainerNo");
                    // Views are touched only through uiHandler. It was created along with the
                    // activity, so the posted work runs on the activity's thread, not the HTTP
                    // callback thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (Soldier.isEmpty(showCNo)) {
                                cbLockContainerNo.setVisibility(View.GONE);
                            } else {
                                if (showCNo.equals("1")) {
                                    // needContainerNo is only ever set to true here. A later
                                    // response with another value hides the view but leaves the
                                    // flag set.
                                    needContainerNo = true;
                                    cbLockContainerNo.setVisibility(View.VISIBLE);
                                } else {
                                    cbLockContainerNo.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                    // The "data" fields are parsed before the status is checked. A failure
                    // response without "data" therefore lands in the catch, which still calls
                    // loadNumber.
                    boolean stationStatus = jsonObject.getBoolean("code");
                    if (stationStatus) {
                        if (optionSwitch == 1) {
                            requestPost(getFrameUrl, null, new HttpCallBack() {
                                @Override
                                public void onSuccess(Response response) throws IOException {

                                    // The body can be read only once, so it is read here, off the
                                    // UI thread, and the string is handed to the posted runnable.
                                    final String frameDetailResult = response.body().string();

                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("OkHttp", frameDetailResult);
                                            try {
                                                JSONObject jsonObject = new JSONObject(frameDetailResult);
                                                JSONArray data = jsonObject.getJSONArray("data");
                                                // frameArray is stored even when "code" is false, so
                                                // it may hold data from a failed response.
                                                frameArray = data;
                                                boolean frameStatus = jsonObject.getBoolean("code");
                                                if (frameStatus) {
                                                    mFrameCode.setVisibility(View.VISIBLE);
                                                    goFrame.setVisibility(View.VISIBLE);
                                                    // The saved frame selection is a JSON string with
                                                    // code, name, frame_start_num and floor, plus
                                                    // optional select_floor and select_floor_name. It
                                                    // takes priority over the server's first frame.
                                                    String frameInfo = sp.getString("frameInfo", "");
                                                    if (!Soldier.isEmpty(frameInfo)) {
                                                        JSONObject select_jsonObject = new JSONObject(frameInfo);
                                                        mFrameCode.setText(select_jsonObject.getString("code") + "-" + select_jsonObject.getString("name"));
                                                        mFrameCode.setTag(select_jsonObject.getString("code"));
                                                        mFrameCode.setTag(R.id.tag_frame_start_num, select_jsonObject.getString("frame_start_num"));
                                                        // An empty or "0" floor means the frame has no
                                                        // floors. The floor field stays visible but is
                                                        // cleared, along with both of its tags.
                                                        if (select_jsonObject.getString("floor").equals("") || select_jsonObject.getString("floor").equals("0")) {
                                                            mFloor.setVisibility(View.VISIBLE);
                                                            goFloor.setVisibility(View.VISIBLE);
                                                            mFloor.setText("");
                                                            mFloor.setTag(R.id.tag_floor_total, "");
                                                            mFloor.setTag(R.id.tag_floor_select, "");
                                                        } else {
                                                            mFloor.setVisibility(View.VISIBLE);
                                                            goFloor.setVisibility(View.VISIBLE);
                                                            // Without a saved floor, floor 1 is assumed. With
                                                            // select_floor "3" and select_floor_name "A", the
                                                            // text becomes "3-A".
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
                                                        // With no saved selection, the first frame from the
                                                        // server is used and persisted. An empty array
                                                        // throws here and falls into the catch, which calls
                                                        // loadNumber.
                                                        JSONObject new_jsonObject = new JSONObject();
                                                        new_jsonObject.put("code", frameArray.getJSONObject(0).getString("code"));
                                                        new_jsonObject.put("name", frameArray.getJSONObject(0).getString("name"));
                                                        new_jsonObject.put("frame_start_num", frameArray.getJSONObject(0).getString("frame_start_num"));
                                                        String tagTemp;
                                                        // A floor of 0 or less is stored as "", so the
                                                        // saved-selection branch above reads it as "no
                                                        // floors".
                                                        if (frameArray.getJSONObject(0).getInt("floor") > 0) {
                                                            tagTemp = String.valueOf(frameArray.getJSONObject(0).getInt("floor"));
                                                        } else {
                                                            tagTemp = "";
                                                        }
                                                        new_jsonObject.put("floor", tagTemp);
                                                        mFrameCode.setText(frameArray.getJSONObject(0).getString("code") + "-" + frameArray.getJSONObject(0).getString("name"));
                                                        mFrameCode.setTag(frameArray.getJSONObject(0).getString("code"));
                                                        mFrameCode.setTag(R.id.tag_frame_start_num, frameArray.getJSONObject(0).getString("frame_start_num"));
                                                        // A negative floor fails this check and takes the
                                                        // else branch, while tagTemp is "".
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
                                                        // apply() writes asynchronously, so the saved
                                                        // selection is visible through sp at once but
                                                        // reaches disk later.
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

    private BasePopupView basePopupView;

    /**
     * Returns without doing anything while a selection popup is still showing, so repeated scans
     * cannot stack dialogs. A record without "mobile" or "user_name" throws before any popup is
     * built.
     */
    public void selectMobiles(String mobile, List<JSONObject> jsonObjects, Bitmap mobileBmp) throws JSONException {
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
        // Tapping outside does not close the popup, so it closes only through the popup's own
        // handling.
        basePopupView = new XPopup.Builder(this).dismissOnTouchOutside(false).asCustom(selectMobile).show();
    }


    /**
     * Resets the mobile text and tag, the name and crediblePhoneNum, so the next entry starts from
     * nothing.
     */
    public void inputManual() {
        mRecMobile.setText("");
        mRecMobile.setTag("");
        mRecName.setText("");
        crediblePhoneNum = "";
        mRecMobile.requestFocus();
    }

    public void selectMobileDo(String mobile, List<JSONObject> jsonObjects) {
        mRecMobile.requestFocus();
        //初始化变量
        int memberId = 0;
        int takeType = 0;
        String userName = "";
        String noticeType = "默认通知";
        // mobileInput is 0 only while focus is cleared and the keyboard hidden. It is back to 1
        // before any text is set below.
        mobileInput = 0;
        mRecMobile.clearFocus();
        hintKeyboard();
        // This value is kept only when no record matches. A match sets "2", or "22" when the
        // middle digits are marked.
        mobileGetType = "6";
        String momTel1 = "";
        String momTel2 = "";
        mobileInput = 1;
        try {
            if (jsonObjects != null) {
                int rl = jsonObjects.size();
                // A single record is taken regardless of the mobile argument. With several
                // records, only the one whose mobile equals the first 11 characters of the
                // argument is used.
                if (rl == 1) {
                    momTel1 = jsonObjects.get(0).getString("mobile");
                    memberId = jsonObjects.get(0).getInt("id");
                    // take_type, notice_type and member_tag are read only for members (id > 0).
                    // Non-members keep 0 and "默认通知", and memberTag keeps its previous value.
                    if (memberId > 0) {
                        takeType = jsonObjects.get(0).getInt("take_type");
                        noticeType = jsonObjects.get(0).getString("notice_type");
                        memberTag = jsonObjects.get(0).getString("member_tag");
                    }
                    userName = jsonObjects.get(0).getString("user_name");
                    mRecMobile.setText(momTel1);
                    mRecName.setText(userName);
                    try {
                        // If the record has no markMiddleNumber key, the field keeps its value
                        // from an earlier selection, because it is not reset first as it is in
                        // updateMobileUiInfo.
                        markMiddleNumber = jsonObjects.get(0).getString("markMiddleNumber");
                    } catch (Exception e) {

                    }

                    if (markMiddleNumber != null && markMiddleNumber.equals("1")) {
                        // The span covers indexes 3 to 6, the fourth to seventh characters. For
                        // "13812345678" the red part is "1234". A number shorter than 7 characters
                        // throws, and the outer catch swallows it.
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
            // A new user leaves mNewMobile visible, and that blocks the fast-input auto-submit
            // below.
            mNewMobile.setVisibility(View.VISIBLE);
            playUrlSound("新用户，请核对手机号");
        } else {
            mNewMobile.setVisibility(View.INVISIBLE);
        }
        createNumber();

        if (fastInput.isChecked()) {
            boolean isCanCommint = false;
            // Auto-submit needs exactly 11 characters with no '*', a non-empty recipient number
            // and company code, and a known member.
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
            int memberId = 0;
            String momTel1 = "";
            int takeType = 0;
            String noticeType = "";
            String userName = "";

            // If any record with a given mobile has take_type 4, every record with that same
            // mobile is shown as blacklisted, even when its own take_type differs.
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
                // With several matches, setTakeType is not called here. Only the single-match
                // branch sets it.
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
                // Reset first, so a record without markMiddleNumber is not coloured by an earlier
                // value.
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
                    // For masked numbers, the name is filled only when OCR produced no name.
                    if (mOCRmRecName.length() == 0) {
                        mRecName.setText(userName);
                    }
                } else {
                    mRecMobile.setText(momTel1);
                    mobileGetType = "2";
                    // Placeholder names are skipped, so an existing name in the field is kept.
                    if (!userName.equals("先生女士") && !userName.equals("先生/女士")) {
                        mRecName.setText(userName);
                    }
                }
                setTakeType(takeType, noticeType);
            }
        } catch (Exception ec) {
        }

    }

}
