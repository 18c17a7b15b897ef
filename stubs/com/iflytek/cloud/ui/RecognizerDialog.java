package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek MSC speech SDK's dictation dialog (com.iflytek.cloud.ui), which is
 * not served here. There is no microphone: the words said are typed into the dialog's field
 * (tag "words") and "说完了" (tag "done") ends the dictation. The listener then gets them as one
 * IAT JSON result, a word a "ws" entry (the text split after white space, so joining the "w"
 * values gives the typed text back); an empty field gives error 10118, and a dialog made before
 * SpeechUtility was set up with an appid gives error 21001. Like the SDK's dialog it carries a
 * link line tagged "textlink".
 */
public class RecognizerDialog extends Dialog {

    private final int initCode;
    private final EditText words;
    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, final InitListener initListener) {
        super(context);
        initCode = SpeechUtility.getUtility() != null ? 0 : 21001;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView title = new TextView(context);
        title.setText("请说话");
        layout.addView(title);
        words = new EditText(context);
        words.setTag("words");
        words.setHint("说出的话");
        layout.addView(words);
        Button done = new Button(context);
        done.setTag("done");
        done.setText("说完了");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDictation();
            }
        });
        layout.addView(done);
        TextView link = new TextView(context);
        link.setTag("textlink");
        link.setText("语音识别能力由讯飞提供");
        layout.addView(link);
        setContentView(layout);

        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(initCode);
                }
            });
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    private void endDictation() {
        dismiss();
        if (listener == null) {
            return;
        }
        String said = words.getText().toString();
        if (initCode != 0) {
            listener.onError(new SpeechError(initCode, "语音组件未初始化"));
        } else if (said.trim().isEmpty()) {
            listener.onError(new SpeechError(10118, "您好像没有说话哦"));
        } else {
            listener.onResult(new RecognizerResult(iatJson(said)), true);
        }
    }

    private static String iatJson(String said) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : said.split("(?<=\\s)(?=\\S)")) {
                JSONObject cw = new JSONObject().put("w", word).put("sc", 0);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(cw)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0)
                    .put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
