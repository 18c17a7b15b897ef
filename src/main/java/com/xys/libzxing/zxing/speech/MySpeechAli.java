/*
 * Dictation runs as a chain of hand-offs. setmSpeechImg stores the icon and token, and init stores
 * the screen and its type, then posts the recogniser's creation to the main thread. When the
 * recogniser calls back, the result is parsed and the client is released on the main thread. A
 * completed result goes to printResult, which fills fields or returns a result depending on the
 * screen type. A failure resets the icon and shows the failure text.
 */
package com.xys.libzxing.zxing.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import cn.xtgyl.soldier.R;

import com.alibaba.idst.util.NlsClient;
import com.alibaba.idst.util.SpeechRecognizerWithRecorder;
import com.alibaba.idst.util.SpeechRecognizerWithRecorderCallback;
import com.zenvitor.Soldier;
import com.xys.libzxing.zxing.activity.CaptureMixCourierActivity;
import com.xys.libzxing.zxing.activity.CaptureStreamActivity;
import com.xys.libzxing.zxing.activity.PdaActivity;
import com.xys.libzxing.zxing.activity.PdaScanActivity;
import com.xys.libzxing.zxing.activity.PdaTcTakeAgreeActivity;

import org.json.JSONObject;

/**
 * Dictation through the Aliyun short-sentence recogniser, with the token from AliyunToken.php,
 * sending the recognized text to the screen that opened it as MySpeech does. Call setmSpeechImg
 * before init. init may be called off the main thread (the token reply arrives on an HTTP
 * thread): the recogniser and all UI work run on the main thread.
 */
public class MySpeechAli {

    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread whatever thread
     * init or the callbacks run on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by each init; each callback releases whichever client is current when its runnable
     * runs.
     */
    private NlsClient client;
    private Activity currentAct;
    private String actType;
    private ImageView mSpeechImg;
    private String token;

    /**
     * The type string picks the branch in printResult and must match the class of currentClass.
     */
    public void init(Context context, Activity currentClass, String type) {
        this.currentAct = currentClass;
        this.actType = type;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                client = new NlsClient();
                SpeechRecognizerWithRecorder recognizer = client.createRecognizerWithRecorder(currentAct, mRecognizerCallback);
                // The token is read when this runnable runs on the main thread, not when init is
                // called.
                recognizer.setToken(token);
                recognizer.start();
            }
        });
    }

    /**
     * Sets which icon started dictation (its id decides the field filled) and the Aliyun token.
     */
    public void setmSpeechImg(ImageView e, String token) {
        mSpeechImg = e;
        this.token = token;
    }

    /**
     * 识别监听器，回调可能在识别线程上
     */
    private SpeechRecognizerWithRecorderCallback mRecognizerCallback = new SpeechRecognizerWithRecorderCallback() {

        @Override
        public void onRecognizedCompleted(String msg, int code) {
            // Parsing happens on the callback thread, so only the finished string is handed to the
            // main thread.
            final String text = parseResult(msg);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The client is released before printResult, because some branches of
                    // printResult finish the screen.
                    client.release();
                    printResult(text);
                }
            });
        }

        @Override
        public void onTaskFailed(final String msg, int code) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    client.release();
                    // The icon goes back to the idle audio drawable, and the toast shows
                    // header.status_text, or the raw message when that cannot be read.
                    mSpeechImg.setImageResource(R.drawable.audio);
                    Toast.makeText(currentAct, statusText(msg), Toast.LENGTH_LONG).show();
                }
            });
        }
    };

    /**
     * payload.result of the RecognitionCompleted message; "" when there is none.
     */
    private static String parseResult(String msg) {
        try {
            // For example, {"payload":{"result":"abc"}} gives "abc"; a missing key or text that is
            // not JSON throws, and the exception is caught to give "".
            return new JSONObject(msg).getJSONObject("payload").getString("result");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * header.status_text of a failure message, or the message itself.
     */
    private static String statusText(String msg) {
        try {
            return new JSONObject(msg).getJSONObject("header").getString("status_text");
        } catch (Exception e) {
            return msg;
        }
    }

    /**
     * 识别结果，按界面分发（同MySpeech）
     */
    private void printResult(String text) {
        // Empty recognized text does nothing, and the icon is not reset.
        if (text.length() > 0) {
            mSpeechImg.setImageResource(R.drawable.audio);
            // A type that matches no case only resets the icon.
            switch (actType) {
                //双码混合收寄解析
                case "CaptureMixCourier":
                    CaptureMixCourierActivity mixcourier = (CaptureMixCourierActivity) currentAct;
                    mixcourier.setmNeedSpeechOpen(true);
                    // The speech_rec icon fills the waybill number (filterString mode 3) and looks
                    // it up; any other icon fills the mobile (mode 1) and searches by it.
                    if (mSpeechImg.getId() == R.id.speech_rec) {
                        mixcourier.setRecipientNo(Soldier.filterString(text, 3));//填充单号
                        mixcourier.getExpressInfo();//查单号
                    } else {
                        String rec_mobile = Soldier.filterString(text, 1);
                        mixcourier.setRecMobile(rec_mobile);
                        mixcourier.searchMobile(rec_mobile, "mobile", "");
                    }
                    break;
                //流向收寄解析
                case "CaptureStream":
                    CaptureStreamActivity stream = (CaptureStreamActivity) currentAct;
                    stream.setmNeedSpeechOpen(true);
                    if (mSpeechImg.getId() == R.id.speech_rec) {
                        stream.setRecipientNo(Soldier.filterString(text, 3));//填充单号
                        stream.getExpressInfo();//查单号
                    } else {
                        String rec_mobile = Soldier.filterString(text, 1);
                        stream.setRecMobile(rec_mobile);
                        stream.searchMobile(rec_mobile, "mobile", "");
                    }
                    break;
                //单扫pda
                case "PdaScan":
                    PdaScanActivity pdaScanActivity = (PdaScanActivity) currentAct;
                    pdaScanActivity.setmNeedSpeechOpen(true);
                    Bundle pdaBundle = new Bundle();
                    Intent pdaResultIntent = new Intent();
                    // This screen gets the unfiltered text under "result" and closes with
                    // RESULT_OK, passing it back to its caller.
                    pdaBundle.putString("result", text);
                    pdaResultIntent.putExtras(pdaBundle);
                    pdaScanActivity.setResult(
                            currentAct.RESULT_OK,
                            pdaResultIntent
                    );
                    pdaScanActivity.finish();
                    break;
                //取件
                case "Pda":
                    PdaActivity pda = (PdaActivity) currentAct;
                    pda.setmNeedSpeechOpen(true);
                    if (mSpeechImg.getId() == R.id.speech_rec) {
                        pda.setRecipientNo(Soldier.filterString(text, 3));//填充单号
                        pda.getCompanyInfo();//查单号
                    } else {
                        String rec_mobile = Soldier.filterString(text, 1);
                        pda.setRecMobile(rec_mobile);
                        // Same as the other screens, except that this searchMobile takes no third
                        // argument.
                        pda.searchMobile(rec_mobile, "mobile");
                    }
                    break;
                //收件
                case "PdaTcTakeAgree":
                    PdaTcTakeAgreeActivity takeAgree = (PdaTcTakeAgreeActivity) currentAct;
                    takeAgree.setmNeedSpeechOpen(true);
                    // Here the icon id is not checked, and the unfiltered text goes straight to
                    // takeAgree.
                    takeAgree.takeAgree(text);
                    break;
            }
        }
    }
}
