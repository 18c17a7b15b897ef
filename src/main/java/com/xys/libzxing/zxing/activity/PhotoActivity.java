/*
 * Runs a camera scan screen that reads a waybill barcode and uploads the image file bitmap.jpg
 * from app storage to a remote endpoint, together with the scanned number and the user token from
 * the launching Intent. Camera setup follows the surface lifecycle. onResume builds a
 * CameraManager and waits for surfaceCreated if no surface exists yet. initCamera checks the
 * camera permission, and initCamera1 opens the driver and creates the PhotoActivityHandler whose
 * results arrive in handleDecode. handleDecode rejects repeated numbers and numbers other than the
 * expected one, then either uploads at once or shows a manual photo button, depending on a saved
 * auto-photo switch. After upload failures, and after upload results other than ec -1, the number
 * panel is reset, Soldier.photoType goes back to 1 and restart_preview is sent to resume scanning.
 */
package com.xys.libzxing.zxing.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.zenvitor.HttpUtil;
import com.zenvitor.Soldier;
import com.kyleduo.switchbutton.SwitchButton;
import com.xys.libzxing.zxing.adapter.RecipientAdapter;
import com.xys.libzxing.zxing.camera.CameraManager;
import com.xys.libzxing.zxing.dialog.CommomDialog;
import com.xys.libzxing.zxing.entity.Recipient;
import com.xys.libzxing.zxing.utils.BeepManager;
import com.xys.libzxing.zxing.utils.InactivityTimer;
import com.xys.libzxing.zxing.utils.PhotoActivityHandler;
import com.xys.libzxing.zxing.utils.PhotoBeepManager;
import com.xys.libzxing.zxing.utils.SoundManage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the SurfaceHolder callback in onResume and as the click listener for the back,
 * flash, input, number panel and photo views in initView.
 */
public class PhotoActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener {
    private static final String TAG = PhotoActivity.class.getSimpleName();

    private CameraManager cameraManager;
    /**
     * Null whenever the camera is not running: onResume clears it, initCamera1 creates it and
     * onPause quits and clears it, so every message send below checks it for null first.
     */
    private PhotoActivityHandler handler;

    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private PhotoBeepManager photoBeepManager;
    //相机预览的SurfaceView
    private SurfaceView scanPreview = null;
    /**
     * Set only by initCrop and expressed in camera-resolution coordinates, with the axes swapped
     * (resolution y is used as the width and x as the height).
     */
    private Rect mCropRect = null;
    private TextView scanCropView;

    /**
     * May return null while the activity is paused or before the camera has opened.
     */
    public Handler getHandler(){
        return  handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    public ConstraintLayout getScanArea() { return  scanArea; }


    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean isHasSurface = false;
    private SurfaceHolder surfaceHolder = null;
    /**
     * 需要打开闪光灯，默认打开
     */
    private boolean mNeedFlashLightOpen = true;
    private ImageView imageViewBack;
    private ImageView imageViewFlash;
    private ImageView imagePhoto;
    private ConstraintLayout scanArea;
    private ConstraintLayout scanContainer;
    private ImageView imageInput;
    private SwitchButton switchAutoPhoto;
    private TextView textAutoPhoto;
    private ConstraintLayout layoutReicpientNo;
    private TextView textRecipientNo;
    private ConstraintLayout layoutTop ;
    private ListView lRecipientList;
    private SharedPreferences sp;
    private SharedPreferences.Editor spEditor;
    private OkHttpClient client;
    private String intentUserToken;
    private String intentUserId;
    /**
     * Reused across uploads: it is cleared at the start of each successful response and refilled
     * from the data array before being handed to a new adapter.
     */
    List<Recipient> recipientList=new ArrayList<>();
    /**
     * Expected waybill number from the Intent extra no. While it is non-empty, handleDecode
     * rejects other numbers. It becomes empty once an upload for that same number returns code
     * true.
     */
    private String oldNo;
    private ConstraintLayout layoutitle = null;

    /**
     * Becomes number_ plus the user id when one is passed, e.g. user id 42 gives number_42.
     */
    private String numberKey = "number_";
    private boolean patchStatus = false;

    // 获取android id
    public String getAndroidId() {
        String id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because the platform refuses window features requested
        // after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.activity_photo);

        initView();
    }

    private void initView() {
        // The photo preferences file holds the auto_photo flag. The editor is kept in a field so
        // the switch listener can write to it.
        sp =getSharedPreferences("photo",MODE_PRIVATE);
        spEditor = sp.edit();

        scanPreview = (SurfaceView) findViewById(R.id.capture_preview);
        scanContainer = (ConstraintLayout) findViewById(R.id.layout_container);
        layoutitle = (ConstraintLayout) findViewById(R.id.layout_title);
        imageViewBack = (ImageView) findViewById(R.id.image_back);
        imageViewBack.setOnClickListener(this);
        imageViewFlash= (ImageView) findViewById(R.id.image_splash);
        imageViewFlash.setOnClickListener(this);
        scanArea= (ConstraintLayout) findViewById(R.id.layout_content);
        imageInput= (ImageView) findViewById(R.id.image_input);
        imageInput.setOnClickListener(this);
        switchAutoPhoto= (SwitchButton) findViewById(R.id.switch_auto_photo);
        textAutoPhoto = (TextView) findViewById(R.id.textView3);
        layoutReicpientNo= (ConstraintLayout) findViewById(R.id.layout_recipient_no);
        layoutReicpientNo.setOnClickListener(this);
        textRecipientNo= (TextView) findViewById(R.id.text_recipient_no);
        imagePhoto= (ImageView) findViewById(R.id.image_photo);
        imagePhoto.setOnClickListener(this);
        layoutTop = (ConstraintLayout) findViewById(R.id.layout_top) ;
        lRecipientList = (ListView) findViewById(R.id.recipient_list);
        beepManager = new BeepManager(this);
        photoBeepManager = new PhotoBeepManager(this);
        // The token is stored both in the static Soldier.userToken and in intentUserToken, which
        // uploadWaybill appends to its URL.
        Soldier.userToken = intentUserToken = getIntent().getStringExtra("userToken");
        intentUserId = getIntent().getStringExtra("userId");
        if(!Soldier.isEmpty(intentUserId)) numberKey = numberKey + intentUserId;
        oldNo = getIntent().getStringExtra("no");
        soundManage =new SoundManage();
        // Shared static state that starts each screen at 1; the manual photo and input paths set
        // it to 2 before restarting preview.
        Soldier.photoType = 1;


        // Persists each toggle with apply(). Turning it on also hides the photo button, while
        // turning it off leaves the button as it is until the next scan shows it.
        switchAutoPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                spEditor.putBoolean("auto_photo", isChecked);
                spEditor.apply();

                if (isChecked) {
                    imagePhoto.setVisibility(View.GONE);
                    textAutoPhoto.setText("扫单后自动拍照");
                } else {
                    textAutoPhoto.setText("扫单后手动拍照");
                }
            }
        });

        // Defaults to manual mode when nothing has been saved; only the true case calls
        // setChecked.
        Boolean isAutoPhoto = sp.getBoolean("auto_photo", false);

        if (isAutoPhoto) {
            switchAutoPhoto.setChecked(isAutoPhoto);
            textAutoPhoto.setText("扫单后自动拍照");
        } else {
            textAutoPhoto.setText("扫单后手动拍照");
        }
        // The manual photo button starts hidden in both modes; a manual-mode scan or manual input
        // shows it.
        imagePhoto.setVisibility(View.GONE);
    }

    SoundManage soundManage;
    /**
     * 处理扫描结果
     * @param result
     * @param barcode
     */
    public void handleDecode(String result, Bundle barcode) {
        // A Bundle type of barcode means a decoded waybill number. Any other type uploads whatever
        // number is currently shown in textRecipientNo.
        if (barcode.getString("type") == "barcode") {
            // If the same number is already on screen, the code warns and restarts the preview
            // after 500 ms instead of processing it again.
            if(textRecipientNo.getText().toString().equals(result)) {
                Toast.makeText(this, "请不要重复扫描", Toast.LENGTH_SHORT).show();

                // The Timer cancels itself on its first run so its thread ends. The handler is
                // checked only when the task fires, because onPause may have cleared it during the
                // delay.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if (handler != null){
                            Message message= Message.obtain(handler, R.id.restart_preview);
                            message.sendToTarget();
                        }
                    }

                }, 500);
                return ;
            } else if (oldNo.length() > 0 && result.length() > 0 && oldNo.equals(result) == false) {
                Toast.makeText(this, "当前扫码包裹不是您要操作的包裹", Toast.LENGTH_SHORT).show();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if (handler != null){
                            Message message= Message.obtain(handler, R.id.restart_preview);
                            message.sendToTarget();
                        }
                    }

                }, 500);
                return ;
            }
            textRecipientNo.setText(result);
            layoutReicpientNo.setVisibility(View.VISIBLE);

            // Auto mode plays the photo beep and uploads right away. Manual mode shows the photo
            // button and hides the top layout until the user acts.
            if (switchAutoPhoto.isChecked()) {
                photoBeepManager.playBeepSoundAndVibrate();

                uploadWaybill(result);
            } else {
                beepManager.playBeepSoundAndVibrate();
                imagePhoto.setVisibility(View.VISIBLE);
                layoutTop.setVisibility(View.INVISIBLE);
            }


        } else {
            // Uploads the number still shown in the panel, so that panel must hold a number set by
            // a prior scan or by manual input.
            photoBeepManager.playBeepSoundAndVibrate();
            uploadWaybill(textRecipientNo.getText().toString());
        }
    }

    public void uploadWaybill(String recipient_no) {
        // {no} is replaced by the URL-encoded number and the token is appended after token=, e.g.
        // the number A 1 is sent as A+1.
        String url = "https://api.parcel-station.example/index.php/api_v1/api.app.station_p2/uploadWaybill?recipientNo={no}&token=";
        String encodedNo = recipient_no;
        // The raw number is kept if encoding fails; UTF-8 is a charset every Java platform must
        // support.
        try {
            encodedNo = URLEncoder.encode(recipient_no, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        url = url.replace("{no}", encodedNo);
        url = url + intentUserToken;

        // The image is read from bitmap.jpg in the app's files directory; this method only sends
        // that file and does not write it.
        File file = new File(getFilesDir(), "bitmap.jpg");
        HttpUtil.getInstance().uploadImage(url, file, "waybillImage", "bitmap.jpg", null, new HttpUtil.MyHttpCall() {

            @Override
            public void success(Call call, Response response) throws IOException {
                // The body is read in the callback, and all parsing and view work is posted to
                // uiHandler because views may only be changed on the main thread.
                final String json = response.body().string();
                Log.i("OkHttp", json);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject dataJson = new JSONObject(json);

                            // getString throws when msg is absent, which sends control to the
                            // catch block that resets the screen.
                            String msg = dataJson.getString("msg");

                            // The server message is always spoken, and outside the ec -1 case it
                            // is also shown as a toast.
                            playUrlSound(msg);
                            recipientList.clear();

                            // A missing ec counts as 0, which takes the normal result branch.
                            int ec = dataJson.optInt("ec", 0);

                            // ec -1 offers to open PatchInstockActivity with request code 1. In
                            // this branch the number panel stays as it is and preview is not
                            // restarted here; onActivityResult clears the panel when that activity
                            // returns a positive result code.
                            if (ec == -1) {
                                SweetAlertDialog mDialog = new SweetAlertDialog(PhotoActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("提醒")
                                        .setContentText("该快件未入库，是否补入库并取件出库？")
                                        .setConfirmText("补入库并出库")
                                        .setCancelText("取消")
                                        .showCancelButton(true);

                                mDialog.setConfirmClickListener( new SweetAlertDialog.OnSweetClickListener(){

                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();

                                        int requestCode = 1;
                                        Intent intent = new Intent(PhotoActivity.this, PatchInstockActivity.class);
                                        intent.putExtra("recipient_no", recipient_no);
                                        startActivityForResult(intent, requestCode);
                                        sweetAlertDialog.cancel();
                                    }
                                }).show();

                                lRecipientList.setAdapter(null);
                                lRecipientList.setVisibility(View.GONE);
                            } else {
                                Toast.makeText(PhotoActivity.this, msg, Toast.LENGTH_LONG).show();

                                // The number panel is reset below whether code is true or false;
                                // only a true code replaces the list contents.
                                if(dataJson.getBoolean("code"))
                                {
                                    // Once the expected number has been uploaded, oldNo is cleared
                                    // so that later scans of any number are accepted.
                                    if(oldNo.equals(recipient_no))
                                        oldNo = "";

                                    JSONArray dataList = dataJson.getJSONArray("data");
                                    int listSize = dataList.length();

                                    if(listSize > 0)
                                    {
                                        // Each entry needs recipient_no and take_code_final. A
                                        // missing key throws and falls to the catch block, leaving
                                        // any entries added before it in recipientList.
                                        for(int i = 0; i < listSize ; i++) {
                                            String recipientNo = dataList.getJSONObject(i).getString("recipient_no");
                                            String take_code = dataList.getJSONObject(i).getString("take_code_final");
                                            Recipient recipient = new Recipient(recipientNo, take_code);
                                            recipientList.add(recipient);
                                        }

                                        RecipientAdapter adapter = new RecipientAdapter(PhotoActivity.this, R.layout.recipient_item, recipientList);
                                        lRecipientList.setAdapter(adapter);
                                        lRecipientList.setVisibility(View.VISIBLE);
                                    }  else {
                                        lRecipientList.setAdapter(null);
                                        lRecipientList.setVisibility(View.GONE);
                                    }
                                }

                                textRecipientNo.setText("");
                                layoutReicpientNo.setVisibility(View.INVISIBLE);

                                imagePhoto.setVisibility(View.GONE);

                                Soldier.photoType = 1;
                                layoutTop.setVisibility(View.VISIBLE);

                                // Resumes scanning after 700 ms, a longer delay than the 500 ms
                                // used for rejected scans.
                                final Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        if (handler != null){
                                            Message message= Message.obtain(handler, R.id.restart_preview);
                                            message.sendToTarget();
                                        }
                                    }

                                }, 700);
                            }

                        } catch (Exception e) {
                            // A parse or UI error gets the same reset as a normal result, but the
                            // preview restarts at once with no delay.
                            Log.i("OkHttp", String.valueOf(e.getMessage()));

                            textRecipientNo.setText("");
                            layoutReicpientNo.setVisibility(View.INVISIBLE);
                            imagePhoto.setVisibility(View.GONE);
                            Soldier.photoType = 1;
                            layoutTop.setVisibility(View.VISIBLE);

                            if (handler != null) {
                                Message message= Message.obtain(handler, R.id.restart_preview);
                                message.sendToTarget();
                            }
                        }
                    }
                });

            }

            @Override
            public void failed(Call call, IOException e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure leaves oldNo and the list untouched, and resets only
                        // the number panel and the photo state.
                        Toast.makeText(PhotoActivity.this, "获取用户信息失败，请稍后再试", Toast.LENGTH_LONG).show();

                        textRecipientNo.setText("");
                        layoutReicpientNo.setVisibility(View.INVISIBLE);

                        imagePhoto.setVisibility(View.GONE);
                        Soldier.photoType = 1;
                        layoutTop.setVisibility(View.VISIBLE);

                        if (handler != null) {
                            Message message= Message.obtain(handler, R.id.restart_preview);
                            message.sendToTarget();
                        }
                    }
                });
            }
        });
    }

    /**
     * 播放声音
     *
     */
    public void playUrlSound(String soundText) {
        // Converts the text to speech through a remote endpoint: the text is URL-encoded into the
        // query, and data.url from the response is passed to SoundManage.playUrl. Network failures
        // post an empty task, and parse errors are only logged.
        try {
            soundText = URLEncoder.encode(soundText, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        String url = "http://api.parcel-station.example/index.php/api_v1/api.plugin.speech/text2audio?text=" + soundText;

        HttpUtil.getInstance().requestPost(url, null, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                final String json = response.body().string();
                Log.i("OkHttp", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            final JSONObject dataJson = new JSONObject(json);
                            Log.i("OkHttp", dataJson.getJSONObject("data").getString("url"));
                            soundManage.playUrl(dataJson.getJSONObject("data").getString("url"));
                        }catch (Exception e){
                            Log.i("OkHttp", e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void failed(Call call, IOException e) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * Created while the activity is being constructed on the main thread, so it posts to the main
     * looper; every network callback here routes its UI work through it.
     */
    private Handler uiHandler =new Handler();


    /**
     * Hides the soft keyboard only when an input method is active and a focused view with a window
     * token exists.
     */
    private void hintKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if(imm.isActive() && getCurrentFocus() != null){
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.image_back) {
            finish();
        } else if (v.getId() == R.id.image_splash) {
            Log.i("zww", "开关");
            // The flag alternates: true means the next tap turns the light on, and
            // turnFlashlightOn then sets it to false.
            if (mNeedFlashLightOpen) {
                turnFlashlightOn();
            } else {
                turnFlashLightOff();
            }
        } else if (v.getId() == R.id.image_input) {
            // Opens a manual number entry dialog whose single callback handles both confirm and
            // cancel.
            new CommomDialog(this, R.style.dialog, "快递单号", new CommomDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String content) {
                    if(confirm){

                        // Empty input shows a toast and clears the dialog superclass field
                        // mShowing through reflection. The dismiss() below then finds the dialog
                        // not showing and returns, so the dialog stays open for another try.
                        if(content.equals("") || content == null || content.isEmpty()) {
                            Toast.makeText(PhotoActivity.this, "运单号不能为空", Toast.LENGTH_SHORT).show();
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Sets mShowing back to true so dismiss() really closes the
                                // dialog, undoing an earlier empty attempt.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            textRecipientNo.setText(content);
                            layoutReicpientNo.setVisibility(View.VISIBLE);
                            layoutTop.setVisibility(View.INVISIBLE);
                            // In auto mode, photoType 2 is set and the preview restarted right
                            // away. In manual mode the photo button is shown, and pressing it
                            // takes the same step.
                            if (switchAutoPhoto.isChecked()) {
                                Soldier.photoType = 2;
                                if (handler != null) {
                                    Message message= Message.obtain(handler, R.id.restart_preview);
                                    message.sendToTarget();
                                }
                            } else {
                                imagePhoto.setVisibility(View.VISIBLE);
                            }
                        }

                        dialog.dismiss();
                    }else{
                        // On cancel, mShowing is also restored before dismiss, so the dialog
                        // closes even after an empty attempt.
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setTitle("手动输入").show();

        } else if (v.getId() == R.id.layout_recipient_no) {
            // Tapping the number panel discards the number and resumes scanning with photoType
            // back at 1.
            textRecipientNo.setText("");
            layoutReicpientNo.setVisibility(View.INVISIBLE);

            layoutTop.setVisibility(View.VISIBLE);
            imagePhoto.setVisibility(View.GONE);
            Soldier.photoType = 1;

            if (handler != null) {
                Message message= Message.obtain(handler, R.id.restart_preview);
                message.sendToTarget();
            }
        } else if(v.getId() == R.id.image_photo) {
            // Sets the shared photoType to 2 before restarting the preview; it returns to 1 once
            // the upload finishes or fails.
            Soldier.photoType = 2;

            if (handler != null) {
                Message message= Message.obtain(handler, R.id.restart_preview);
                message.sendToTarget();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the PatchInstockActivity launch; only positive result codes clear the
        // panel, and RESULT_CANCELED (0) leaves it as it is.
        if(resultCode>0&&requestCode==1){
            textRecipientNo.setText("");
            layoutReicpientNo.setVisibility(View.INVISIBLE);
            imagePhoto.setVisibility(View.GONE);
            Soldier.photoType = 1;
            layoutTop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch event still reaches the view's other handlers.
        if (event.getAction()== MotionEvent.ACTION_DOWN && v.getId() == R.id.layout_content){
            hintKeyboard();
            scanArea.requestFocus();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager is built on each resume because onPause closes the driver. Clearing
        // handler makes initCamera1 create a new one bound to this manager.
        cameraManager = new CameraManager(this.getApplication());
        handler=null;

        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it later.
        if (isHasSurface) {
            initCamera(scanPreview.getHolder());
        } else {
            scanPreview.getHolder().addCallback(this);
        }
    }

    @Override
    protected  void  onPause(){
        // The handler is stopped before closeDriver, so it is not left driving a closed camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        cameraManager.closeDriver();

        if (!isHasSurface) {
            // 如果SurfaceView已经渲染完毕，会回调surfaceCreated，在surfaceCreated中调用initCamera()
            // 如果SurfaceView已经被销毁，并且方法不会再被回调，因此需要移除SurfaceHolder.Callback
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged; initCamera ignores the argument and reads scanPreview's
        // holder itself.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The guard keeps a repeated callback from opening the camera twice.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }
    @Override
    protected void onDestroy() {
        // Releases the scan beep resources before the activity is torn down.
        beepManager.close();
        this.finish();
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback and wait for a new
        // surface.
        isHasSurface = false;
    }


    /**
     * 初始化相机，并开启预览
     *
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        // 先看看相机是否可以使用
        surfaceHolder = scanPreview.getHolder();
        // Checks the holder taken from scanPreview, which has replaced the parameter on the line
        // above.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns early if the camera is already open, so a late surface callback cannot open the
        // driver twice.
        if (cameraManager.isOpen()) {
            Log.w(TAG,
                    "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        // Stored in the field because initCamera1 takes no argument and reads the holder from
        // there.
        this.surfaceHolder = surfaceHolder;
        // Open camera
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When permission is missing, only a request with code 1 is made, and the camera is
            // not opened in this call.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            initCamera1();
        }
    }

    private void initCamera1() {
        try {
            // The handler is created only when none exists, so a repeat call within one resume
            // reuses it.
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                handler = new PhotoActivityHandler(this, cameraManager,
                        1024);
            }
            // 生成裁切所需的矩形图片
            initCrop();
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            // Both I/O and runtime failures show the same dialog, which finishes the activity on
            // OK or cancel.
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }


    /**
     * Both the positive button and cancelling the dialog call finish(), so the screen never stays
     * open without a camera.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("无法获取摄像头数据，请检查是否已经打开摄像头权限。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * 打开闪光灯
     */

    private void turnFlashlightOn() {
        // Updates the flag and the icon before switching the light on, so the next tap turns it
        // off.
        mNeedFlashLightOpen = false;
        imageViewFlash.setImageResource(R.drawable.photo_flash_on);
        getCameraManager().setFlashLight(true);
    }

    /**
     * 关闭闪光灯
     */

    private void turnFlashLightOff() {
        // Restores the flag and icon so the next tap turns the light on again.
        mNeedFlashLightOpen = true;
        imageViewFlash.setImageResource(R.drawable.photo_flash_off);
        getCameraManager().setFlashLight(false);
    }

    private  void initCrop(){
        // Takes the width from resolution y and the height from x, swapping the camera's axes to
        // match the layout.
        int cameraWidth=cameraManager.getCameraResolution().y;
        int cameraHeight=cameraManager.getCameraResolution().x;

        Log.i("zww","camera的信息:"+cameraWidth+"-"+cameraHeight);

        /**获取扫描框的位置*/
        int[] location=new int[2];
        // The window position, minus the status bar and title heights, gives the scan area's top
        // relative to the content view.
        scanArea.getLocationInWindow(location);

        Log.i("zww","扫描框的位置:"+location[0]+"-"+location[1]);

        int cropLeft=location[0];
        int cropTop=location[1] - getStatusBarHeight() - getTitleHeight();

        Log.i("zww","状态栏高度:"+getStatusBarHeight());

        int cropWidth=scanArea.getWidth();
        int cropHeight=scanArea.getHeight();

        Log.i("zww","扫描框的宽高:"+cropWidth+"-"+cropHeight);

        /***获取布局容器的宽高*/
        int containerWidth=scanContainer.getWidth();
        // The container size is the divisor in the scaling below. For example, cropLeft 60,
        // cameraWidth 1080 and containerWidth 720 give x = 60*1080/720 = 90, and integer division
        // rounds down. A zero-sized container would throw ArithmeticException.
        int containerHeight=scanContainer.getHeight();

        Log.i("zww","布局容器的宽高:"+containerWidth+"-"+containerHeight);

        /**计算最终截取的矩形的左上角顶点x坐标*/
        int x=cropLeft*cameraWidth/containerWidth;
        /**计算最终截取的矩形的左上角顶点y坐标*/
        int y=cropTop*cameraHeight/containerHeight;
        /**计算最终截取的矩形的宽度*/
        int width=cropWidth*cameraWidth/containerWidth;
        /**计算最终截取的矩形的高度*/
        int height=cropHeight*cameraHeight/containerHeight;

        int right = x + width;
        int left = y + height;

        // 使用整个相机画面作为截取矩形
        mCropRect=new Rect(0,0,cameraWidth,cameraHeight);

        // The rect set above, which getCropRect returns, spans the full frame, e.g. 0,0 to
        // 1080,1920 for a 1920x1080 resolution.
        Log.i("zww",mCropRect.toString());
    }


    /**
     *
     * 获取状态栏的高度
     *
     * @return
     */

    private int getStatusBarHeight() {

        try {

            // Looks up the resource id of status_bar_height in the platform's internal dimen class
            // through reflection, then resolves it to pixels. Any failure is printed and gives 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");

            Object obj = c.newInstance();

            Field field = c.getField("status_bar_height");

            int x = Integer.parseInt(field.get(obj).toString());

            return getResources().getDimensionPixelSize(x);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return 0;

    }

    /**
     *
     * 获取标题栏高度
     *
     * @return
     *
     */

    public int getTitleHeight() {

        try {

            // The content view's top offset minus the status bar height; any exception is printed
            // and gives 0.
            return getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - getStatusBarHeight();

        } catch (Exception e) {

            e.printStackTrace();

            return 0;

        }

    }
}
