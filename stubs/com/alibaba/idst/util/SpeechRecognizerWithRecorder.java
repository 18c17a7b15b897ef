package com.alibaba.idst.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Aliyun's short-sentence speech recogniser with its own recorder (Intelligent
 * Speech Interaction, 一句话识别, Android SDK), which is not served here. There is no microphone
 * or cloud: start() opens a window where the words said are typed (field tag "words"); "说完了"
 * (tag "done") ends the sentence and the callback gets them unchanged as the RecognitionCompleted
 * message's payload.result; a cancelled window ends it with no result. Without a token the task
 * fails (status 40000001), as the service refuses it.
 */
public class SpeechRecognizerWithRecorder {

    private final Activity activity;
    private final SpeechRecognizerWithRecorderCallback callback;
    private String token;
    private Dialog window;

    SpeechRecognizerWithRecorder(Activity activity, SpeechRecognizerWithRecorderCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Starts listening (call on the main thread); 0. */
    public synchronized int start() {
        if (token == null || token.isEmpty()) {
            callback.onTaskFailed(message("TaskFailed", 40000001, "Gateway:ACCESS_DENIED:token is empty", null), 40000001);
            return 0;
        }
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        final EditText words = new EditText(activity);
        words.setTag("words");
        words.setHint("说出的话");
        layout.addView(words);
        Button done = new Button(activity);
        done.setTag("done");
        done.setText("说完了");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String said = words.getText().toString();
                stop();
                callback.onRecognizedCompleted(message("RecognitionCompleted", 20000000, "Gateway:SUCCESS:Success.", said), 0);
            }
        });
        layout.addView(done);
        dialog.setContentView(layout);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                stop();
            }
        });
        window = dialog;
        dialog.show();
        return 0;
    }

    /** Stops listening (closes the window); 0. */
    public synchronized int stop() {
        if (window != null) {
            window.dismiss();
            window = null;
        }
        return 0;
    }

    private static String message(String name, int status, String statusText, String result) {
        try {
            JSONObject header = new JSONObject().put("namespace", "SpeechRecognizer").put("name", name)
                    .put("status", status).put("status_text", statusText);
            JSONObject msg = new JSONObject().put("header", header);
            if (result != null) {
                msg.put("payload", new JSONObject().put("result", result));
            }
            return msg.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
