/*
 * Lists the user's pickup points from a remote API and lets the user pick one, add one, rename
 * one, delete one or bind a station to one. onCreate reads the caller's current id and starts
 * loading the list. getList clears and refills the shared list field and builds a fresh adapter,
 * whose row callbacks (clickSelect, clickEdit, clickDelete, clickBind) come back here with a
 * position into that list. Add, rename and bind reload the whole list when the server answers with
 * a true code; delete removes the row locally. Every network callback moves to the main thread
 * before touching views or the list, through uiHandler or runOnUiThread.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.xtgyl.soldier.R;

import com.zenvitor.HttpUtil;
import com.zenvitor.Soldier;
import com.xys.libzxing.zxing.adapter.TakeAddressAdapter;
import com.xys.libzxing.zxing.dialog.Multi3InputDialog;
import com.xys.libzxing.zxing.entity.TakeAddress;
import com.xys.libzxing.zxing.http.HttpCallBack;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two header images and as the adapter's ActCallback, so each
 * row action arrives as a view plus a position that indexes into list.
 */
public class TakeAddressActivity extends Activity implements View.OnClickListener, TakeAddressAdapter.ActCallback {
    private ImageView goBackImage, imTakeAddressAdd;
    private RecyclerView lCourierList;
    private TakeAddressAdapter takeAddressAdapter;
    private OkHttpClient client;
    /**
     * Created during construction on the main thread, so it is bound to the main Looper and
     * anything posted to it runs on the UI thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Overwritten in onCreate by the caller's extra, which is null when the extra is absent. It
     * marks the current entry in each new adapter and blocks deleting that entry.
     */
    private String takeAddressIdInput = "";

    public Handler getUiHandler() {
        return uiHandler;
    }

    /**
     * The rows shown by the adapter, in server order. It is only mutated inside code already moved
     * to the main thread: the refill in getList and the removal in listDelete.
     */
    List<TakeAddress> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_take_address);
        goBackImage = findViewById(R.id.go_back);
        imTakeAddressAdd = findViewById(R.id.take_address_add);
        goBackImage.setOnClickListener(this);
        imTakeAddressAdd.setOnClickListener(this);
        client = new OkHttpClient();
        takeAddressIdInput = this.getIntent().getStringExtra("takeAddressIdInput");
        lCourierList = findViewById(R.id.take_address_list);
        lCourierList.setLayoutManager(new LinearLayoutManager(this));
        // The request is asynchronous, so the RecyclerView has no adapter until the first response
        // is parsed.
        getList();
    }

    private void getList() {
        // The token travels in the query string; params stays empty, so the POST carries an empty
        // form body.
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getTakeLocation?token=" + Soldier.userToken;
        Map<String, String> params = new HashMap<String, String>();
        requestPost(url, params, new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The body is read on OkHttp's background thread, and only the resulting String is
                // handed to the main thread. string() consumes the body, so it can be read only
                // once.
                final String json = response.body().string();
                Log.i("OkHttp", json);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // data is read before code is checked. A reply without a data array
                            // therefore throws, lands in the catch, and shows the same failure
                            // toast as a false code.
                            JSONArray jay = jsonObject.getJSONArray("data");
                            int jsonArrayLength = jay.length();
                            Boolean code = jsonObject.getBoolean("code");
                            if (code) {
                                // Clearing first makes a reload replace the rows rather than
                                // append to them. For example, if 3 rows exist and the server now
                                // returns 4, the list ends with 4.
                                list.clear();
                                for (int i = 0; i < jsonArrayLength; i++) {
                                    String id = jay.getJSONObject(i).getString("id");
                                    String name = jay.getJSONObject(i).getString("take_location");
                                    String role_id = jay.getJSONObject(i).getString("take_user_role_id");
                                    String user_id = jay.getJSONObject(i).getString("user_id");
                                    String take_user_id = jay.getJSONObject(i).getString("take_user_id");
                                    TakeAddress takeAddress = new TakeAddress(id, name, user_id, take_user_id,role_id);
                                    list.add(takeAddress);
                                }
                                // A new adapter is built on every load and handed the caller's id
                                // again. Reloads triggered by add, rename or bind therefore keep
                                // the current-entry marking.
                                takeAddressAdapter = new TakeAddressAdapter(TakeAddressActivity.this, list);
                                takeAddressAdapter.setCurrentId(takeAddressIdInput);
                                lCourierList.setAdapter(takeAddressAdapter);
                            } else {
                                Toast.makeText(TakeAddressActivity.this, "获取代收点列表失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Log.i("OkHttp", e.getMessage());
                            Toast.makeText(TakeAddressActivity.this, "获取代收点列表失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onError(IOException e) {
                Log.i("OkHttp", e.getMessage());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TakeAddressActivity.this, "获取快递员信息失败，请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Finishing without setResult returns RESULT_CANCELED to the caller.
        if (v.getId() == R.id.go_back) {
            finish();
        } else if (v.getId() == R.id.take_address_add) {
            // An empty id later routes the request to addTakeLocation. An empty text keeps the add
            // title and leaves the field blank.
            takeAddressAdd("", "");
        }
    }

    /**
     * Opens a one-field name dialog shared by add and rename. id selects add ("") or update (an
     * existing id). textNew prefills the field and switches the title to the rename title.
     */
    private void takeAddressAdd(final String id, String textNew) {
        final String[] textHint = {"代收点名称"};

        try {
            final Multi3InputDialog editDialog = new Multi3InputDialog(this, R.style.dialog, textHint, new Multi3InputDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String[] content) {
                    if (confirm) {
                        String content0 = content[0];
                        // An empty name leaves the dialog on screen with a toast. dismiss() still
                        // runs below, but by then mShowing has been set to false.
                        if (content0 == null || content0 == "" || content0.isEmpty()) {
                            Toast.makeText(TakeAddressActivity.this, "代收点名称不能为空",
                                    Toast.LENGTH_SHORT).show();
                            try {
                                // Writes the mShowing field declared in the dialog class's direct
                                // superclass. If that field is not found there, the exception is
                                // only printed and the dismiss below behaves as usual.
                                Field field = dialog.getClass()
                                        .getSuperclass().getDeclaredField(
                                                "mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);  // false,则不会被关闭
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                // The flag is set back to true because an earlier empty submit may
                                // have left it false; without this, the following dismiss() would
                                // not close the dialog.
                                Field field = dialog.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            TakeAddressAddRequest(id, content0);
                        }
                        // Shared by the empty and non-empty branches. Whether the dialog actually
                        // closes depends on the mShowing value written just above.
                        dialog.dismiss();
                    } else {
                        // Cancel also restores the flag before dismissing, so a cancel after an
                        // empty confirm still closes the dialog.
                        try {
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            String title = "新增代收点";
            if (!textNew.equals("")) {
                editDialog.setContent(new String[]{textNew});
                title = "修改代收点名称";
            }
            editDialog.setTitle(title);
            editDialog.show();
            // LengthFilter(20) stops input beyond 20 characters in the name field.
            editDialog.setEditTextAttribute(0, 0, new InputFilter[]{new InputFilter.LengthFilter(20)}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the endpoint from id. An id of "" or "0" posts only take_location to
     * addTakeLocation. Any other id, for example "17" from clickEdit, posts id=17 with the new
     * name to updateTakeLocation. A true code triggers a full getList reload, and msg is toasted
     * either way.
     */
    private void TakeAddressAddRequest(String id, String name) {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/updateTakeLocation?token=" + Soldier.userToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("take_location", name);
        if (id.equals("") || id.equals("0")) {
            url = "https://api.station.example/index.php/api_v1/api.app.station_v1/addTakeLocation?token=" + Soldier.userToken;
        } else{
            params.put("id", id);
        }
        HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.i("OkHttp", json);
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // msg is required. A reply without it throws here, and the exception text is
                    // toasted instead.
                    final String msg = jsonObj.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // optBoolean yields false when code is missing or not a boolean, so
                            // such replies show msg without reloading.
                            if (jsonObj.optBoolean("code")) {
                                getList();
                            }
                            Toast.makeText(TakeAddressActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TakeAddressActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TakeAddressActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Turns params into a form body, where null params give an empty body, and enqueues a POST on
     * this activity's own client. Both outcomes are forwarded unchanged to callBack on OkHttp's
     * background thread, so callers must move any UI work to the main thread themselves.
     */
    public void requestPost(String url, Map<String, String> params, final HttpCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Object key : params.keySet()) {
                String key2 = key.toString();
                builder.add(key2, params.get(key2));
            }
        }
        FormBody formBody = builder.build();// 构建formbody参数
        final Request request = new Request.Builder().url(url).post(formBody).build();
        Call call = client.newCall(request);
        // enqueue returns at once; exactly one of the two callbacks below fires later for this
        // call.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callBack.onSuccess(response);
            }
        });
    }

    /**
     * Returns the tapped row's name and id to the caller with result code 2, then closes.
     */
    @Override
    public void clickSelect(View v, int position) {
        TakeAddress takeAddress = list.get(position);
        Intent intent = new Intent();
        intent.putExtra("takeAddressName", takeAddress.getName());
        intent.putExtra("takeAddressId", takeAddress.getId());
        setResult(2, intent);
        finish();
    }

    /**
     * Fetches the station already bound to the row, if any, before opening the bind dialog. id is
     * captured so the later bindTakeUser request targets the same row.
     */
    @Override
    public void clickBind(View v, int position) {
        TakeAddress takeAddress = list.get(position);
        final String id = takeAddress.getId();
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/bindTakeUserInfo?token=" + Soldier.userToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("take_location_id", id);
        HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.i("OkHttp", json);
                try {
                    final JSONObject jsonObj = new JSONObject(json);
                    final String msg = jsonObj.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonObj.optBoolean("code")) {
                                // optJSONObject returns null when data is absent or not an object.
                                // Both fields then fall back to "", which makes the dialog open in
                                // its bind (not edit) mode.
                                JSONObject data = jsonObj.optJSONObject("data");
                                String mobile = data != null ? data.optString("take_user_mobile", "") : "";
                                String shopName = data != null ? data.optString("take_user_shop_name", "") : "";
                                bindStationDialog(id, mobile, shopName);
                            } else {
                                Toast.makeText(TakeAddressActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TakeAddressActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TakeAddressActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public void clickEdit(View v, int position) {
        TakeAddress takeAddress = list.get(position);
        takeAddressAdd(takeAddress.getId(), takeAddress.getName());
    }

    @Override
    public void clickDelete(View v, final int position) {
        final TakeAddress takeAddress = list.get(position);
        // The entry whose id matches the caller's current id cannot be deleted. A null or empty
        // caller id disables this guard, so every row becomes deletable.
        if (takeAddressIdInput != null && !takeAddressIdInput.equals("") && takeAddress.getId().equals(takeAddressIdInput)) {
            Toast.makeText(this, "选中的地址不能删除", Toast.LENGTH_SHORT).show();
        } else {
            String msg = "是否确认删除'" + takeAddress.getName() + "'?";

            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
            sweetAlertDialog.setTitleText("提醒")
                    .setContentText(msg)
                    .setConfirmText("确定")
                    .setCancelText("取消")
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                            listDelete(takeAddress, position);
                        }
                    }).show();
        }
    }

    /**
     * Shows a mobile field and a read-only shop-name field prefilled from the server. A non-empty
     * old mobile switches the title to the edit wording. Only id and the entered mobile are sent
     * on confirm; the shop name field is filled by getShopInfo lookups.
     */
    private void bindStationDialog(String id, String mobileOld, String shopNameOld) {
        String[] textHint = {"站点手机号", "店铺名称"};
        String[] textNew = {mobileOld, shopNameOld};
        String title = "绑定站点";
        if (!mobileOld.equals("")) {
            title = "修改站点";
        }
        try {
            Multi3InputDialog dialog = new Multi3InputDialog(this, R.style.dialog, textHint, new Multi3InputDialog.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm, String[] content) {
                    if (confirm) {
                        String mobile = content[0];
                        String shopName = content[1];
                        // Same keep-open handling as takeAddressAdd: mShowing false makes the
                        // dismiss below leave the dialog up, and the true branches restore it.
                        if (mobile == null || mobile == "" || mobile.isEmpty()) {
                            Toast.makeText(TakeAddressActivity.this, "手机号不能为空",
                                    Toast.LENGTH_SHORT).show();
                            //修改了默认的对话框不关闭
                            try {
                                Field field = dialog.getClass()
                                        .getSuperclass().getDeclaredField(
                                                "mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                Field field = dialog.getClass().getSuperclass()
                                        .getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            bindStationRequest(id, mobile);
                        }
                        dialog.dismiss();
                    } else {
                        try {
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            // Content is set before the TextWatcher is attached, so a prefilled mobile does not
            // trigger a shop lookup. The shop name shown at first comes from bindTakeUserInfo.
            dialog.setContent(textNew);
            dialog.setTitle(title);
            dialog.show();

            // Field 0 accepts only digits, up to 20 of them. Field 1 is disabled so the user
            // cannot type a shop name; it is only written by getShopInfo or cleared by the
            // watcher.
            dialog.setEditTextAttribute(0, 0, new InputFilter[]{new InputFilter.LengthFilter(20)}, DigitsKeyListener.getInstance("0123456789"))
                    .setEditTextEnable(1, false);
            final EditText editText = dialog.getEditText(0);
            final EditText editTextShopName = dialog.getEditText(1);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String mobile = s.toString();
                    // Fires on every change. Typing the 11th digit of a number starting with 1
                    // (e.g. 13800000000) triggers a lookup; deleting one digit leaves 10
                    // characters and clears the shop name.
                    if (mobile.length() == 11 && mobile.startsWith("1")) {
                        getShopInfo(mobile, editTextShopName);
                    } else {
                        editTextShopName.setText("");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the shop name for a mobile and writes it into the given EditText on the main
     * thread. On a false code, the field keeps its current text and msg is toasted.
     */
    private void getShopInfo(String mobile, final EditText editText) {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/getShopNameByMobile?token=" + Soldier.userToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.i("OkHttp", json);
                try {
                    final JSONObject jsonObj = new JSONObject(json);
                    final String msg = jsonObj.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonObj.optBoolean("code")) {
                                // data is expected to be the shop name itself. optString gives ""
                                // when it is absent, which empties the field.
                                String shopName = jsonObj.optString("data");
                                editText.setText(shopName);
                            } else {
                                Toast.makeText(TakeAddressActivity.this, msg, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TakeAddressActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TakeAddressActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Binds the given mobile to pickup point id via bindTakeUser. A true code reloads the list so
     * the row reflects the new binding.
     */
    private void bindStationRequest(String id, String mobile) {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/bindTakeUser?token=" + Soldier.userToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("take_location_id", id);
        params.put("mobile", mobile);
        HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.i("OkHttp", json);
                try {
                    final JSONObject jsonObj = new JSONObject(json);
                    final String msg = jsonObj.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonObj.optBoolean("code")) {
                                getList();
                            }
                            Toast.makeText(TakeAddressActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TakeAddressActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TakeAddressActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Deletes by id on the server, then removes the row at position locally instead of reloading.
     * position is the index captured when the delete was tapped.
     */
    private void listDelete(TakeAddress takeAddress, final int position) {
        String url = "https://api.station.example/index.php/api_v1/api.app.station_v1/deleteTakeLocation?token=" + Soldier.userToken;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", takeAddress.getId());
        HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.i("OkHttp", json);
                try {
                    final JSONObject jsonObj = new JSONObject(json);
                    final String msg = jsonObj.getString("msg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (jsonObj.optBoolean("code")) {
                                list.remove(position);
                                takeAddressAdapter.notifyItemRemoved(position);
                                // The range update refreshes rows that shifted up. With 5 rows and
                                // position 1 deleted, the size becomes 4, so items 1..3 (count 4 -
                                // 1 = 3) are rebound with their new positions.
                                takeAddressAdapter.notifyItemRangeChanged(position, list.size() - position);
                            }
                            Toast.makeText(TakeAddressActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TakeAddressActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void failed(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TakeAddressActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
