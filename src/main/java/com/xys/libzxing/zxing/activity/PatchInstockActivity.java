/*
 * Registers an inbound parcel for a recipient number passed in the launching intent, together with
 * a waybill photo stored beforehand in the app's files directory. On creation it looks up the
 * recipient's courier and, in parallel, loads a list of frequent couriers that the user can pick
 * from in a bottom sheet opened by tapping the icon area. The chosen courier's name is held in the
 * name view's text and its code in that view's tag; the lookup, the picker click and the upload
 * all share these two values. Submitting uploads the photo with these values and a remark, toasts
 * and speaks the server message, and on success finishes with result code 101 and a true status
 * extra. Every network callback hands its parsed work to the main thread through uiHandler.
 */
package com.xys.libzxing.zxing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.xtgyl.soldier.R;

import com.bumptech.glide.Glide;
import com.zenvitor.HttpUtil;
import com.zenvitor.Soldier;
import com.xys.libzxing.zxing.adapter.DeliveryAdapter;
import com.xys.libzxing.zxing.entity.Delivery;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.PhotoActivityHandler;
import com.xys.libzxing.zxing.utils.PhotoBeepManager;
import com.xys.libzxing.zxing.utils.SoundManage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.shaohui.bottomdialog.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

//多包入库
public class PatchInstockActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, DeliveryAdapter.ActCallback {
    private static final String TAG = PatchInstockActivity.class.getSimpleName();
    private PhotoActivityHandler handler;
    private BeepManager beepManager;
    private PhotoBeepManager photoBeepManager;
    private ImageView imageViewBack;
    private ImageView imageViewClose;
    private Button buttonOk;
    private TextView textViewDeliveryName,textViewRecipientNo;
    private EditText editTextRemark;
    private ConstraintLayout layoutIcon;
    private ImageView imageViewIcon;
    /**
     * Filled only by getDeliveryList, one Delivery per entry in the frequent-courier response, and
     * indexed by row position in click; entries are only appended, so each call adds to what is
     * already there.
     */
    private List<Delivery> deliveryList = new ArrayList<Delivery>();
    /**
     * Built while the activity is constructed on the main thread, so runnables posted here run on
     * the main looper; every callback below uses it before touching views.
     */
    private Handler uiHandler = new Handler();

    SoundManage soundManage;

    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_patch_instock);
        initView();
    }
    private void initView(){
        imageViewBack = findViewById(R.id.image_back);
        layoutIcon = findViewById(R.id.layout_icon);
        imageViewIcon= findViewById(R.id.iv_delivery_icon);
        textViewDeliveryName = findViewById(R.id.tv_delivery_name);
        textViewRecipientNo = findViewById(R.id.tv_recipient_no);
        editTextRemark = findViewById(R.id.et_remark);
        buttonOk = findViewById(R.id.btn_patch_instock);
        layoutIcon.setOnTouchListener(this);
        imageViewBack.setOnClickListener(this);
        buttonOk.setOnClickListener(this);
        soundManage = new SoundManage();
        // The {no} placeholder is replaced with the recipient_no extra and the session token is
        // appended. That extra must be present, because String.replace throws on a null
        // replacement.
        String url = "https://api.station.example/index.php/api_v1/api.app.Pub/getDeliveryByNo?no={no}&token=";
        url = url.replace("{no}",getIntent().getStringExtra("recipient_no"));
        url = url + Soldier.userToken;
        HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read inside the callback so that only the finished string is passed
                // to the main thread for parsing.
                String json = response.body().string();
                Log.i("OkHttp",json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jb = new JSONObject(json);
                            String msg = jb.getString("msg");
                            Boolean status = jb.getBoolean("code");
                            // Success is signalled by a boolean code field. When it is false
                            // nothing is shown, not even msg.
                            if (status){
                                JSONObject data = jb.getJSONObject("data");
                                // When taobao_code is the string -1 the logo load is skipped; the
                                // name and the recipient number below are still filled in.
                                if (!data.getString("taobao_code").equals("-1")){
                                    String logo = data.getString("logo");
                                    Glide.with(PatchInstockActivity.this).load(logo).into(imageViewIcon);
                                }
                                String taobao_code = data.getString("taobao_code");
                                taobao_code = Soldier.isEmpty(taobao_code) ? "" : taobao_code;
                                textViewDeliveryName.setText(data.getString("name"));
                                // The courier code is kept in the name view's tag. patchInstock
                                // reads it back from there, and click overwrites it when the user
                                // picks a different courier.
                                textViewDeliveryName.setTag(taobao_code);
                                textViewRecipientNo.setText(data.getString("recipient_no"));

                            }
                        }catch (Exception ex){
                            Toast.makeText(PatchInstockActivity.this,"获取快递信息失败，请稍后再试",Toast.LENGTH_LONG).show();
                            Log.i("OkHttp",ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failed(Call call, IOException ex) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PatchInstockActivity.this,"获取快递信息失败，请稍后再试",Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        // Starts without waiting for the lookup. The two requests may finish in either order,
        // because they write different state.
        getDeliveryList();
    }



    /**
     * Reads the recipient number, courier name and code back from the views and trims the remark.
     * It sends them as form fields with files/bitmap.jpg as the waybillImage part. Nothing here
     * writes that file, so it must already exist. If the lookup has not finished yet, the
     * recipient number is whatever the view currently shows.
     */
    public void patchInstock(){
        String recipeintNo = this.textViewRecipientNo.getText().toString();
        String companyName = this.textViewDeliveryName.getText().toString();
        Object tag = this.textViewDeliveryName.getTag();
        // A null tag, as before any lookup or pick, is sent as an empty company code.
        String companyCode = tag == null ? "" : tag.toString();
        String remark = this.editTextRemark.getText().toString().trim();
        String url = "https://api.station.example/index.php/api_v1/api.app.station_p2/uploadWaybill?recipientNo={no}&token=";
        url = url.replace("{no}",recipeintNo);
        url = url + Soldier.userToken;
        File uploadFile = new File(getFilesDir(), "bitmap.jpg");
        Map<String, String> data = new HashMap<>();
        data.put("companyName",companyName);
        data.put("companyCode",companyCode);
        data.put("remark",remark);
        HttpUtil.getInstance().uploadImage(url, uploadFile, "waybillImage", "bitmap.jpg", data, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.i("OkHttp",json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jb = new JSONObject(json);
                            String msg = jb.getString("msg");
                            // The server message is both toasted and spoken, whether the upload
                            // succeeded or not.
                            Toast.makeText(PatchInstockActivity.this,msg,Toast.LENGTH_LONG).show();
                            playUrlSound(msg);
                            Boolean status = jb.getBoolean("code");
                            if (status){
                               // The launching intent itself is reused as the result, so the
                               // caller receives its own extras plus status.
                               Intent data = getIntent();
                               data.putExtra("status",true);
                                // Every exit path returns 101, so the caller can tell success
                                // apart only by the status extra.
                                setResult(101,data);
                                finish();
                            }
                        }catch (Exception ex){
                            Toast.makeText(PatchInstockActivity.this,"入库结果获取失败，请核实后再试",Toast.LENGTH_LONG).show();
                            Log.i("OkHttp",ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failed(Call call, IOException ex) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PatchInstockActivity.this,"获取用户信息失败，请稍后再试",Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }



    /**
     * Fetches the frequent couriers and appends one Delivery per array element. Unlike the other
     * responses, this one is checked through a status field rather than code. Network failures and
     * parse errors are both silent, which leaves the picker with whatever was added before.
     */
    public void getDeliveryList(){
        String url = "https://api.station.example/index.php/api_v1/api.app.station_p2/frequentDeliveries?token=";
        url = url + Soldier.userToken;
        HttpUtil.getInstance().requestGet(url, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.i("OkHttp",json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jb = new JSONObject(json);
                            String msg = jb.getString("msg");
                            Boolean status = jb.getBoolean("status");
                            if (status){
                                JSONArray jsonArray = jb.getJSONArray("data");
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++){
                                    String name = jsonArray.getJSONObject(i).getString("name");
                                    String taobaoCode = jsonArray.getJSONObject(i).getString("taobao_code");
                                    String expressLogo = jsonArray.getJSONObject(i).getString("expressLogo");
                                    // Codes that Soldier.isEmpty reports as empty are stored as an
                                    // empty string, matching the lookup path.
                                    taobaoCode = Soldier.isEmpty(taobaoCode) ? "" : taobaoCode;
                                    Delivery delivery = new Delivery(taobaoCode,name,expressLogo);
                                    // If a later element fails to parse, the elements already
                                    // added stay in the list.
                                    deliveryList.add(delivery);
                                }
                            }
                        }catch (Exception ex){
                            Log.i("OkHttp",ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failed(Call call, IOException ex) {

            }
        });
    }


    /**
     * Turns text into speech in two requests: the server converts the percent-encoded text into an
     * audio URL, then SoundManage plays that URL. For example, a message containing a space is
     * sent with a plus sign in its place.
     */
    public void playUrlSound(String sound){
        try {
             // UTF-8 is a charset that every Java platform must support, so the empty catch only
             // satisfies the checked exception.
             sound=  URLEncoder.encode(sound,"utf-8");
        }catch (UnsupportedEncodingException ex){

        }
        String url = "http://api.station.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + sound;
        // The map argument is null; the text travels only in the query string.
        HttpUtil.getInstance().requestPost(url,null, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.i("OkHttp",json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jo = new JSONObject(json);
                            Log.i("OkHttp",jo.getJSONObject("data").getString("url"));
                            // Playback starts from the main thread. A missing url or bad JSON is
                            // only logged, so a speech failure never interrupts the inbound flow.
                            soundManage.playUrl(jo.getJSONObject("data").getString("url"));
                        }catch (Exception ex){
                            Log.i("OkHttp",ex.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failed(Call call, IOException ex) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }


    /**
     * Hides the soft keyboard for the focused view, and does nothing when no view has focus or
     * that view has no window token.
     */
    private void hintKeyboard() {
        // 拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // 如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null) {
            // 拿到view的token 不为空
            if (getCurrentFocus().getWindowToken() != null) {
                // 表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Back is treated as a cancel, with result 101 and status false, the same as the back icon in
     * onClick.
     */
    @Override
    public void onBackPressed() {
        Intent data = getIntent();
        data.putExtra("status",false);
        setResult(101,data);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View v) {
        // Views are told apart by id because this activity is the single click listener for both
        // the back icon and the submit button.
        if (v.getId() == R.id.image_back){
            Intent data = getIntent();
            data.putExtra("status",false);
            setResult(101,data);
            finish();
        }else if (v.getId() == R.id.btn_patch_instock){
            patchInstock();
        }
    }

    @Override
    public void click(View v, int position) {
        String deliveryName = "",logoUrl = "",taobaoCode="";
        Delivery delivery = deliveryList.get(position);
        deliveryName = delivery.getName();
        logoUrl = delivery.getLogoUrl();
        taobaoCode = delivery.getTaobaoCode();
        textViewDeliveryName.setText(deliveryName);
        textViewDeliveryName.setTag(taobaoCode);
        Glide.with(PatchInstockActivity.this).load(logoUrl).into(imageViewIcon);
        //关闭BottomDialog
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("BottomDialog");
        if (dialog != null){
            ((BottomDialog)dialog).dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gives press feedback on the icon area. On down it dims the area to 0.6 alpha and returns
        // true to claim the gesture, which is what lets the matching up event arrive here. On up
        // it restores full alpha and opens the courier picker.
        boolean ret = false;
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.layout_icon){
                    ret = true;
                    layoutIcon.setAlpha(0.6f);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(v.getId() == R.id.layout_icon)
                {
                    layoutIcon.setAlpha(1.0f);
                    //弹出BottomDialog
                    BottomDialog.create(getSupportFragmentManager())
                            .setViewListener(new BottomDialog.ViewListener() {
                                @Override
                                public void bindView(View v) {
                                    imageViewClose = v.findViewById(R.id.iv_pop_bottom_close);
                                    imageViewClose.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Fragment dialog = getSupportFragmentManager().findFragmentByTag("BottomDialog");
                                            if (dialog != null){
                                                ((BottomDialog)dialog).dismiss();
                                            }
                                        }
                                    });
                                    RecyclerView rv = v.findViewById(R.id.rv_delivery_list);
                                    rv.setLayoutManager(new LinearLayoutManager(v.getContext()));
                                    DeliveryAdapter adapter = new DeliveryAdapter(v.getContext(),deliveryList,PatchInstockActivity.this);
                                    rv.setAdapter(adapter);
                                }
                            })
                            .setLayoutRes(R.layout.layout_express_pop)
                            .setDimAmount(0.3f)
                            .setCancelOutside(true)
                            .setTag("BottomDialog")
                            .show();
                }
                // Up returns false in every case, including after the sheet has been shown.
                ret = false;
                break;
        }
        return ret;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
