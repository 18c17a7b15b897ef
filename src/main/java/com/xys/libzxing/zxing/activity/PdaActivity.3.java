package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenvitor.HttpUtil;
import com.zenvitor.Soldier;
import com.newland.pdalibrary.IntentDef;
import com.vellaVo.OCRController;
import com.vellaVo.hwocr.OcrHandler;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.dialog.Multi3InputDialog;
import com.xys.libzxing.zxing.entity.Member;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONObject;

public class PdaActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,View.OnTouchListener,
        ScanResultCallback, Handler.Callback,
        IntentDef.OnImageListener, OcrHandler, OCRController.OcrHandler {


    private CheckBox cbCod = null;
    private CheckBox cbSmsAgent = null;
    private TextView mConNumber;
    private EditText mRecipientNo = null;
    private EditText mCompanyCode = null;
    private EditText mCourier = null;
    private EditText mRecMobile = null;
    private EditText mRecName = null;
    private EditText mFrameCode = null;
    private EditText mFloor = null;
    private EditText mNumber = null;
    private TextView mTakeType;
    private ImageView mNewMobile;
    private TextView cbLockContainerNoText;

    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private static String waybillNo;

    List<Member> memberList = new ArrayList<Member>();

    private String intentUserToken;
    private String numberKeyFinal = "";
    private String numberDataKeyFinal = "";
    private String mobileGetType = "1";
    private String instockPrintTakecode = "off";

    private Handler uiHandler = new Handler();
    private String sframeCode = "";
    private String sTakeType = "0";

    private String memberTag = "";
    private boolean memberTagCheck = true;

    private boolean inputLock = false;

    private boolean interceptCheck = true; //入库拦截标记
    private boolean noticeCheck = true;
    private String takePrice = "";
    private String interceptDesc = "";  //拦截原因
    private String notice_desc = "";  //提醒说明

    private String versionName = "3.3.1";
    private Member _selectMember = null;
    private String hebing = "0"; //是否合并入库
    private boolean needContainerNo = false;  //是否需要车签号
    private String lockedContainerNo = "";

    public void showEditContainerNoAlertDialog() {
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
        if (!Soldier.isEmpty(recMobile) && Soldier.isEmpty(recName)) {
            recName = mRecName.getHint().toString();
        }
        final String number = mNumber.getText().toString().trim();
        final String recipientNo = waybillNo = mRecipientNo.getText().toString().trim();
        if (null == mCompanyCode.getTag()) {
            dialog.cancel();
            Toast.makeText(PdaActivity.this, "请选择快递公司", Toast.LENGTH_LONG).show();
            inputLock = false;
            return;
        }
        if (null == mConNumber.getTag()) {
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

        if (cbSmsAgent.isChecked() && cbSmsAgent.getTag() != null && !cbSmsAgent.getTag().equals("")) {
            map.put("smsAgentType", (String) cbSmsAgent.getTag());
        }

        if (mNewMobile.getVisibility() == View.VISIBLE) {
            map.put("newMobile", "1");
        }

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

        if (null != mNumber.getTag() && !number.equals(mNumber.getTag().toString().trim())) {
            map.put("reset_number", "1");   // 重置编码
        }

        if (!Soldier.isEmpty(mCourier.getText().toString().trim())) {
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

        if (Soldier.isSetBlack != 1) {
            if (!cbSmsAgent.isChecked()) {
                if (recMobile.length() <= 10) {
                    dialog.cancel();
                    Toast.makeText(PdaActivity.this, "手机号格式错误", Toast.LENGTH_LONG).show();
                    inputLock = false;
                    playUrlSound("入库失败，手机号格式错误");
                    return;
                }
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
                String url = "http://api.station.example/index.php/api_v1/api.app.station_v2/instockV1?v=115&token=" + intentUserToken;
                Log.d("OkHttp", "入库url：");
                // the token is kept out of the log
                Log.d("OkHttp", url.substring(0, url.indexOf("token=")) + "token=***");

                File photoFile = null;
                String fileType = "";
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
                                        if (json.has("ec") && json.getInt("ec") == 1) {
                                            showMsg = json.getString("data");
                                        }
                                        playUrlSound(showMsg);

                                        Toast.makeText(PdaActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                        interceptCheck = true;
                                        interceptDesc = "";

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
                        dialog.cancel();

                        uiHandler.post(new Runnable() {
                            @Override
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
        }

    }
}
