/*
 * Runs a speech dictation dialog and hands the recognized text to whichever screen opened it. init
 * registers the speech utility with the app id, builds and shows the dialog, and blanks its link
 * text. The dialog listener collects parsed fragments in a shared buffer and sends the whole text
 * to printText when the last one arrives. printText resets the microphone icon, then picks a
 * branch from the type string and from which image started the session. Depending on the branch it
 * fills a number or a mobile field and queries it, or returns the text as an activity result and
 * closes the screen. setmSpeechImg must be called before any result arrives.
 */
package com.xys.libzxing.zxing.speech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.xtgyl.soldier.R;

import com.zenvitor.Soldier;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.xys.libzxing.zxing.activity.CaptureActivity;
import com.xys.libzxing.zxing.activity.CaptureMixActivity;
import com.xys.libzxing.zxing.activity.CaptureMixCourierActivity;
import com.xys.libzxing.zxing.activity.CaptureStreamActivity;
import com.xys.libzxing.zxing.activity.ErrorArrivalScanPageActivity;
import com.xys.libzxing.zxing.activity.PdaActivity;
import com.xys.libzxing.zxing.activity.PdaScanActivity;
import com.xys.libzxing.zxing.activity.PdaTcTakeAgreeActivity;
import com.xys.libzxing.zxing.activity.ScanActivity;
import com.xys.libzxing.zxing.activity.SpeedMixActivity;
import com.xys.libzxing.zxing.utils.JsonParser;

import io.dcloud.common.adapter.util.AndroidResources;

public class MySpeech {

    // 语音识别对象
    private RecognizerDialog mIatDialog;
    /**
     * Each branch in printText casts this to one concrete screen class, so it must be the class
     * that matches actType.
     */
    private Activity currentAct;
    /**
     * Chooses the branch in printText; a value that matches no case leaves the text unused.
     */
    private String actType;
    /**
     * Serves two purposes: the icon that is reset after a result, and, through its view id, the
     * choice between the number and mobile branches.
     */
    private ImageView mSpeechImg;

    private SharedPreferences mSharedPreferences;
    int ret = 0;
    /**
     * Holds partial dictation text between fragments. It is cleared in init, after the last
     * fragment and on error, so a new session never starts with old text.
     */
    private final StringBuilder mResultBuffer = new StringBuilder();

    public void init(Context context,Activity currentClass,String type) {
        // The utility is registered before the dialog is built because the dialog depends on it.
        SpeechUtility.createUtility(context, "appid=" + AndroidResources.getString(R.string.app_id));

        this.currentAct = currentClass;
        this.actType = type;
        // Clears text left over from a session that ended without a final fragment or an error.
        mResultBuffer.setLength(0);

        // 使用UI听写功能
        mIatDialog = new RecognizerDialog(this.currentAct, mInitListener);
        mIatDialog.setListener(mRecognizerDialogListener);
        mIatDialog.show();

        TextView txt = (TextView) mIatDialog.getWindow().getDecorView()
                .findViewWithTag("textlink");
        txt.setText("");
        // setFlags replaces every paint flag with this single one, so any underline or other flag
        // on the link text is removed.
        txt.getPaint().setFlags(Paint.SUBPIXEL_TEXT_FLAG);
        txt.setEnabled(false);//设置不可触控
    }

    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {

        }
    };

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            Toast.makeText(currentAct, error.getPlainDescription(true), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // This listener parses each fragment and sends it on immediately, without the
            // buffering used by the dialog listener.
            printResult(results);
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            Toast.makeText(currentAct, "当前正在说话，音量大小：" + volume, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * 识别结果
     */
    private void printResult(RecognizerResult results) {
        // JsonParser converts the recognizer's JSON result into plain text before dispatch.
        printText(JsonParser.parseIatResult(results.getResultString()));
    }

    private void printText(String text) {

        // Empty text does nothing at all, and the icon is not reset either.
        if (text.length() > 0) {
            mSpeechImg.setImageResource(R.drawable.audio);
            switch (actType) {
                //收寄解析
                case "Capture":
                    CaptureActivity capture = (CaptureActivity) currentAct;
                    capture.setmNeedSpeechOpen(true);
                    // The speech_rec image means a number (单号) was dictated; any other image means
                    // a mobile number.
                    if (mSpeechImg.getId() == R.id.speech_rec) {
                        capture.setRecipientNo(Soldier.filterString(text, 3));//填充单号
                        capture.getCompanyInfo();//查单号
                    } else {
                        String rec_mobile = Soldier.filterString(text, 1);
                        capture.setRecMobile(rec_mobile);
                        capture.searchMobile(rec_mobile, "mobile");
                    }
                    break;
                //混合收寄解析
                case "CaptureMix":
                    CaptureMixActivity mix = (CaptureMixActivity) currentAct;
                    mix.setmNeedSpeechOpen(true);
                    if (mSpeechImg.getId() == R.id.speech_rec) {
                        mix.setRecipientNo(Soldier.filterString(text, 3));//填充单号
                        mix.getCompanyInfo();//查单号
                    } else {
                        String rec_mobile = Soldier.filterString(text, 1);
                        mix.setRecMobile(rec_mobile);
                        mix.searchMobile(rec_mobile, "mobile");
                    }
                    break;
                //双码混合收寄解析
                case "CaptureMixCourier":
                    // This case and CaptureStream look up the number with getExpressInfo and call
                    // the three-argument searchMobile with an empty last argument, unlike Capture
                    // and CaptureMix.
                    CaptureMixCourierActivity mixcourier = (CaptureMixCourierActivity) currentAct;
                    mixcourier.setmNeedSpeechOpen(true);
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
                //单扫
                case "Scan":
                    // Returns the raw, unfiltered text under the key "result" with RESULT_OK, then
                    // closes the screen so the caller receives it in its activity result.
                    ScanActivity ScanActivity = (ScanActivity) currentAct;
                    ScanActivity.setmNeedSpeechOpen(true);
                    Bundle bundle = new Bundle();
                    Intent resultIntent = new Intent();
                    bundle.putString("result", text);
                    resultIntent.putExtras(bundle);
                    ScanActivity.setResult(
                            currentAct.RESULT_OK,
                            resultIntent
                    );
                    ScanActivity.finish();
                    break;
                //单扫pda
                case "PdaScan":
                    // Same return path as Scan, for the PDA single-scan screen.
                    PdaScanActivity pdaScanActivity = (PdaScanActivity) currentAct;
                    pdaScanActivity.setmNeedSpeechOpen(true);
                    Bundle pdaBundle = new Bundle();
                    Intent pdaResultIntent = new Intent();
                    pdaBundle.putString("result", text);
                    pdaResultIntent.putExtras(pdaBundle);
                    pdaScanActivity.setResult(
                            currentAct.RESULT_OK,
                            pdaResultIntent
                    );
                    pdaScanActivity.finish();
                    break;
                //极速双码混合收寄解析
                case "SpeedMix":
                    SpeedMixActivity mixSpeed = (SpeedMixActivity) currentAct;
                    mixSpeed.setmNeedSpeechOpen(true);
                    if (mSpeechImg.getId() == R.id.speech_rec) {
                        mixSpeed.setRecipientNo(Soldier.filterString(text, 3));//填充单号
                        mixSpeed.getCompanyInfo();//查单号
                    } else {
                        String rec_mobile = Soldier.filterString(text, 1);
                        mixSpeed.setRecMobile(rec_mobile);
                        mixSpeed.searchMobile(rec_mobile, "mobile");
                    }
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
                        pda.searchMobile(rec_mobile, "mobile");
                    }
                    break;
                //收件
                case "PdaTcTakeAgree":
                    PdaTcTakeAgreeActivity takeAgree = (PdaTcTakeAgreeActivity) currentAct;
                    takeAgree.setmNeedSpeechOpen(true);
                    // The raw text goes straight to takeAgree whichever image started the session;
                    // no filtering happens here.
                    takeAgree.takeAgree(text);
                    break;
                case "ErrorArrivalScan":
                    ErrorArrivalScanPageActivity errorArrivalScan = (ErrorArrivalScanPageActivity) currentAct;
                    errorArrivalScan.setmNeedSpeechOpen(true);
                    // Only the speech_rec image has an effect; any other image only sets the
                    // speech-open flag.
                    if (mSpeechImg.getId() == R.id.speech_rec) {
                        errorArrivalScan.setRecipientNo(Soldier.filterString(text, 3));//填充单号
                    }
                    break;
            }
        }
    }

    /**
     * Must be set before a result arrives, because printText and the error handler both
     * dereference this image.
     */
    public void setmSpeechImg(ImageView e) {
        mSpeechImg = e;
    }

    /**
     * 听写对话框监听器。
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {

        // Fragments are collected until isLast, then the whole text is dispatched once.
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // For example, the fragments "123" and "456" make the buffer "123456", and printText
            // is called once with that text.
            mResultBuffer.append(JsonParser.parseIatResult(results.getResultString()));
            if (isLast) {
                String text = mResultBuffer.toString();
                // The buffer is cleared before dispatch, so the next session starts empty.
                mResultBuffer.setLength(0);
                printText(text);
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Partial fragments are dropped and the icon is reset, so the next session does not
            // join text across a failed one.
            mResultBuffer.setLength(0);
            mSpeechImg.setImageResource(R.drawable.audio);
            Toast.makeText(currentAct, error.getPlainDescription(true), Toast.LENGTH_LONG).show();
        }
    };
}
