package com.xys.libzxing.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenvitor.HttpUtil;
import com.zenvitor.Soldier;
import com.kyleduo.switchbutton.SwitchButton;
import com.newland.pdalibrary.IntentDef;
import com.vellaVo.OCRController;
import com.vellaVo.hwocr.OcrHandler;
import com.xys.libzxing.zxing.broadcastreceiver.ScanResultCallback;
import com.xys.libzxing.zxing.dialog.SmsAgentSingleChoiceDialog;
import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.http.HttpCallBack;
import com.xys.libzxing.zxing.speech.MySpeech;
import com.xys.libzxing.zxing.speech.MySpeechAli;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Station intake screen for a handheld scanner. It looks up a parcel by tracking number and
 * carrier, fills in the recipient, and can switch to the "代发" (agent SMS) mode. All network
 * replies are posted to uiHandler before they touch any view.
 */
public class PdaActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
        View.OnTouchListener, ScanResultCallback, Handler.Callback, IntentDef.OnImageListener, OcrHandler, OCRController.OcrHandler {

    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private String intentUserToken, intentUserId;
    private ImageView cancelRecipientNo, cancelRecMobile, cancelRecName, mNewMobile;
    private TextView mTakeType;
    private ImageView imageViewSpeech, imageViewSpeechMobile, mFlag;
    private SwitchButton fastInput;
    private String voiceType;
    private boolean mNeedSpeechOpen = true;
    private CheckBox cbCod = null;
    private CheckBox cbSmsAgent = null;
    private EditText mRecipientNo = null;
    private EditText mCompanyCode = null;
    private EditText mRecMobile = null;
    private EditText mRecName = null;

    List<Member> memberList = new ArrayList<>();
    private SmsAgentSingleChoiceDialog mSmsSingleChoiceDialog;
    List<JSONObject> _netMobileExists = new ArrayList<>();/*网络获取表中手机号列表*/

    private String mobileGetType = "1";

    private String markMiddleNumber = "";/*单号中间数字替换为*/
    private Handler uiHandler = new Handler();
    Bitmap resultImage = null;
    private String memberTag = "";
    private int mobileInput = 1;
    private int selectIndex = -1;
    /**
     * Lookup guard for getPackage_info. It is set before the request goes out and is cleared only
     * on the reply branches that reset it explicitly.
     */
    private boolean lockedGetUserInfo = false;

    public void getPackage_info() {

        memberList.clear();/*手机号对应关系*/

        String rcpMobileTag = "";
        try {
            // getTag() may be null. The resulting NullPointerException is swallowed and the tag
            // stays "", so the lookup then runs without a mobile.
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

        // Clears any digit masking from the previous parcel before the new lookup can set it.
        markMiddleNumber = "";//中间数字替换*号，重置掉

        /*防止多次搜索*/
        if (lockedGetUserInfo) {
            return;
        }
        // The early returns above happen before the guard is taken, so a blank carrier name or
        // code never leaves it set.
        lockedGetUserInfo = true;

        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getExpressInfoByNo?recipientNo={no}&companyName={companyName}&companyCode={companyCode}&mobile={info}&token=";
        // Values are substituted raw, without URL encoding, so a space or '&' in the carrier name
        // goes into the query string unchanged. The token goes on last so the log line below can
        // mask it.
        url = url.replace("{no}", rcpNo).replace("{info}", rcpMobile).replace("{companyCode}", companyCode_code).replace("{companyName}", companyCode_name);
        url += intentUserToken;
        // Only the exact "token=<value>" text is masked. With token "abc", "...&token=abc" is
        // logged as "...&token=***".
        Log.d("getPackage_info_url=", url.replace("token=" + intentUserToken, "token=***"));
        // A final copy so the callback can still use the mobile that was sent with this request.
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
                                // A non-empty smsAgentType means the parcel supports agent SMS. An
                                // empty one falls to the else branch, which disables the checkbox.
                                // getString throws if the key is absent, and the outer catch then
                                // drops the whole reply.
                                final String type_json = data.getString("smsAgentType");
                                cbSmsAgent.setTag(type_json);
                                if (!type_json.equals("")) {
                                    _netMobileExists.clear();
                                    if (list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            String mobileType = list.get(i).getString("mobile");
                                            // Only unmasked 11-character mobiles are kept as
                                            // choices for the agent-SMS dialog. Entries with '*'
                                            // or any other length are skipped.
                                            if (mobileType == null || mobileType.length() != 11 || mobileType.contains("*")) {
                                            } else {
                                                _netMobileExists.add(list.get(i));
                                            }
                                        }
                                    }
                                    // With the privacy setting on, agent mode is forced and the
                                    // recipient fields are emptied, whatever mobiles came back.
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
                                        // The guard is released here only when the mobile field is
                                        // still empty or masked. Otherwise it stays set.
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
                                    // No agent SMS for this parcel, so the guard is released
                                    // before the match handling below.
                                    lockedGetUserInfo = false;
                                    cbSmsAgent.setChecked(false);
                                    cbSmsAgent.setEnabled(false);/*不支持代发短信的时候，不能点击勾选*/
                                    // Two or more matches open a chooser. Exactly one is copied
                                    // directly. With none, nothing is filled.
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
                                // On code=false, the mobile sent in the request is reused as long
                                // as it has at least 11 characters. For example, a 13-character
                                // tag keeps only its first 11.
                                if (mobiles.length() >= 11) {
                                    String rcpMobile_11 = mobiles.substring(0, 11);
                                    mRecMobile.setText(rcpMobile_11);
                                    mRecName.setText("");
                                }
                            }

                        } catch (Exception ex) {


                        }

                    }
                });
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

    public void showSmsAgentTypeSingleAlertDialog(Bitmap bitmap) {
        // Nothing to choose from, so no dialog is shown. The list is filled only by
        // getPackage_info when agent SMS is supported.
        if (_netMobileExists.size() == 0) {
            return;
        }
        final List<Member> smsAgentList = new ArrayList<>();
        for (int i = 0; i < _netMobileExists.size(); i++) {
            try {
                String userName = _netMobileExists.get(i).getString("user_name");
                if (!userName.isEmpty()) {
                    // Spaces and newlines are removed from the name before it is shown. A name
                    // that is already empty is left as is.
                    userName = userName.replaceAll(" ", "").replaceAll("\n", "");
                }
                String mobile = _netMobileExists.get(i).getString("mobile");
                int id = _netMobileExists.get(i).getInt("id");
                String noticeType;
                String memberTagValue;
                int takeType;
                // id 0 marks a number not yet stored as a member. Such entries get empty
                // notice/tag values and take type 0 instead of reading those keys.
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
                // Cancel falls back to a normal mobile search, but only when at least 4 characters
                // have been typed.
                if (mRecMobile.getText().toString().trim().length() >= 4) {
                    searchMobile(mRecMobile.getText().toString(), "mobile");
                }
                // Both buttons clear the list, so each lookup's choices are offered once.
                _netMobileExists.clear();
            }
        });
        mSmsSingleChoiceDialog.setOnOKButtonListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getSelectItem() is read into the field that DialogInsert checks. A negative
                // value means no specific number was picked.
                selectIndex = mSmsSingleChoiceDialog.getSelectItem();
                DialogInsert(smsAgentList);
                _netMobileExists.clear();
            }
        });
        mSmsSingleChoiceDialog.show();
    }

    /**
     * Applies the dialog choice. An empty list switches to agent mode only when the privacy
     * setting is on. A negative index always switches to agent mode. Any other index fills the
     * member's details.
     */
    private void DialogInsert(List<Member> list) {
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
        // The local copy shadows the field, so the reset below cannot affect the branch taken
        // here.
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
            // mobileInput is 0 only while the chosen mobile is written into the field, and goes
            // back to 1 right after.
            mobileInput = 0;
            mRecMobile.setText(member.getMobile());
            mobileGetType = "1";
            mobileInput = 1;
            mRecName.setText(member.getName());
            setTakeType(member.getTakeType(), member.getNoticeType());
            memberTag = member.getMember_tag();
            // A member with id 0 is new. The marker shown here blocks the auto-submit below until
            // it is cleared.
            if (member.getId() == 0) {
                mNewMobile.setVisibility(View.VISIBLE);
                playUrlSound("新用户，请核对手机号");
            } else {
                mNewMobile.setVisibility(View.INVISIBLE);
            }
        }
        // Reset so the next dialog starts with no selection.
        this.selectIndex = -1;
        if (fastInput.isChecked()) {
            boolean mobilerightLenth = true;
            // This is the same auto-submit rule as in getPackage_info: 11 characters, no '*', and
            // no new-user marker.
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
        Log.d("PdaActivity", String.valueOf(fastInput.isChecked()));
        Log.d("PdaActivity", "id="+view.getId());
        if (view.getId() == R.id.capture_back) {
            finish();
        } else if (view.getId() == R.id.lock_container_no) {
            showEditContainerNoAlertDialog();
        } else if (view.getId() == R.id.speech_rec) {
            // The flag flips before recognition starts. false shows the "on" icon, and the next
            // tap flips it back. Both mic buttons share this one flag.
            if (mNeedSpeechOpen) {
                mNeedSpeechOpen = false;
                imageViewSpeech.setImageResource(R.drawable.audio_on);
            } else {
                mNeedSpeechOpen = true;
                imageViewSpeech.setImageResource(R.drawable.audio);
            }
            // 2 and 3 tell the two mic buttons apart. They are used as the permission request
            // codes.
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
            // The tag is cleared as well, because getPackage_info reads the mobile from the tag
            // rather than from the text.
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
                // The take-type tag must hold an integer string. parseInt throws otherwise. With
                // no tag, the default is 1.
                selectType = Integer.parseInt(mTakeType.getTag().toString().toString());
            }
            intent.putExtra("selectType", selectType);
            // Request codes 5 and 101 identify these results in onActivityResult.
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

    /**
     * Without RECORD_AUDIO, both branches make the same request, with flag as the request code.
     * Recognition starts here only when the permission is already granted.
     */
    public void startSpeechRec(ImageView speechImg, int flag) {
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

    /**
     * Starts recognition with the engine chosen by voice_type: "1" uses MySpeech and "2" fetches
     * an Aliyun token first. Any other value starts nothing.
     */
    private void voiceCharge(final ImageView imgView) {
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
                                // On failure the server message is both shown and spoken.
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
                                // A missing fee or exactly "0" skips confirmation. Any other
                                // string, "0.00" included, shows the charge and asks first, for
                                // example "扣费0.5元".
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

        // The loading dialog is shown before the cache check and is cancelled on every path,
        // including the network failure path.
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
        // The cached token is used while the current time in epoch seconds (milliseconds / 1000)
        // is below the stored expiry. An empty token short-circuits, so the expiry is parsed only
        // when a token exists.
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
                            // Token and expiry are stored together, so the next call can check the
                            // cached token against its own expiry.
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
}
