package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.zenvitor.HttpUtil;
import com.zenvitor.Soldier;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import cn.xtgyl.soldier.R;
import okhttp3.Call;
import okhttp3.Response;

/**
 * 收寄: a partial screen. MySpeech and SelectMobile still dispatch on this name; nothing starts it
 * (SpeedActivity returns to CaptureStreamActivity). It holds only the members they call, each doing
 * what CaptureStreamActivity does with the same fields and endpoints.
 */
public class CaptureActivity extends Activity {
    private boolean mNeedSpeechOpen = true;
    protected EditText mRecipientNo, mCompanyCode, mRecMobile, mRecName;
    private final Handler uiHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_stream);
        mRecipientNo = findViewById(R.id.text_recipient_no);
        mCompanyCode = findViewById(R.id.company_code);
        mRecMobile = findViewById(R.id.rec_mobile);
        mRecName = findViewById(R.id.rec_name);
    }

    public void setmNeedSpeechOpen(boolean mNeedSpeechOpen) {
        this.mNeedSpeechOpen = mNeedSpeechOpen;
    }

    public void setRecipientNo(String recipientNo) {
        mRecipientNo.setText(recipientNo);
    }

    public void setRecMobile(String recMobile) {
        mRecMobile.setText(recMobile);
    }

    public void getCompanyInfo() {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getExpressInfoByCainiaoV1?v=2&recipientNo="
                + Uri.encode(mRecipientNo.getText().toString().trim()) + "&token=" + Soldier.userToken;
        HttpUtil.getInstance().requestPost(url, null, new Reply() {
            void data(Object data) {
                JSONObject d = (JSONObject) data;
                mCompanyCode.setText(d.optString("companyName"));
                mCompanyCode.setTag(d.optString("companyId"));
                if (!d.optString("mobile").contains("*")) mRecMobile.setText(d.optString("mobile"));
                mRecName.setText(d.optString("recName"));
            }
        });
    }

    public void searchMobile(String mobile, String type) {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getMemberByNameOrMobile?info="
                + Uri.encode(mobile) + "&token=" + Soldier.userToken;
        HttpUtil.getInstance().requestPost(url, null, new Reply() {
            void data(Object data) {
                JSONArray members = (JSONArray) data;
                if (members.length() == 1) {
                    mRecMobile.setText(members.optJSONObject(0).optString("mobile"));
                    mRecName.setText(members.optJSONObject(0).optString("user_name"));
                }
            }
        });
    }

    public void selectMobileDo(String mobile, List<JSONObject> tempList) {
        mRecMobile.setText(mobile);
        if (tempList != null && tempList.size() == 1) {
            mRecName.setText(tempList.get(0).optString("user_name"));
        }
    }

    public void inputManual() {
        mRecMobile.setText("");
        mRecName.setText("");
        mRecMobile.requestFocus();
    }

    /** A reply whose code is true hands its data to the screen on the UI thread. */
    private abstract class Reply implements HttpUtil.MyHttpCall {
        abstract void data(Object data);

        @Override
        public void success(Call call, Response response) throws IOException {
            final String body = response.body().string();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(body);
                        if (result.getBoolean("code")) data(result.get("data"));
                        else Soldier.showToast(CaptureActivity.this, result.optString("msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void failed(Call call, IOException e) {
        }
    }
}
