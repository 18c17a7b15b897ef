/*
 * Lets the user pick a cooperating courier for a delivery and returns the choice to the caller.
 * onCreate reads the deliveryIdInput and courierIdInput extras, binds the list's click handler,
 * and initView posts deliveryId with the user token to the server. The response is parsed on the
 * main thread through uiHandler into Courier objects, and a CourierAdapter over them marks the
 * incoming courier id as current. requestPost wraps OkHttp and calls the HttpCallBack on OkHttp's
 * background thread.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.xtgyl.soldier.R;

import com.zenvitor.Soldier;
import com.xys.libzxing.zxing.adapter.CourierAdapter;
import com.xys.libzxing.zxing.entity.Courier;
import com.xys.libzxing.zxing.http.HttpCallBack;

import java.io.IOException;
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

public class CourierActivity extends Activity {

    private Handler uiHandler = new Handler();
    private ListView lCourierList;
    private OkHttpClient client;
    /**
     * Either id stays null if the caller did not supply that extra.
     */
    private String deliveryIdInput = "";
    private String courierIdInput = "";
    /**
     * Filled by the response and handed to the adapter, so a tapped position indexes the same
     * Courier the row shows.
     */
    List<Courier> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_courier);

        TextView tv_title = (TextView) this.findViewById(R.id.commmon_title);
        tv_title.setText("请选择快递员");

        client = new OkHttpClient();

        Intent x = getIntent();
        deliveryIdInput = x.getStringExtra("deliveryIdInput");
        courierIdInput = x.getStringExtra("courierIdInput");

        lCourierList = (ListView) findViewById(R.id.courier_list);
        initView();

        lCourierList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Courier courier = list.get(position);

                Intent i = new Intent();
                i.putExtra("courierId", String.valueOf(courier.getCourierId()));
                i.putExtra("courierName", courier.getNanme());
                // Result code 2 with courierId as a string and courierName is what the caller
                // reads.
                setResult(2, i);
                finish();
            }
        });

    }




    private void initView() {

        String url;

        // The token travels in the query string while deliveryId goes in the form body.
        url = "https://api.courier-station.example/index.php/api_v1/api.app.station_v1/coopCourierList?token=" + Soldier.userToken;

        Map<String, String> params = new HashMap<>();
        params.put("deliveryId", deliveryIdInput);

        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void onSuccess(Response response) throws IOException {
                // The body is read on OkHttp's thread; parsing and view changes are posted to
                // uiHandler to run on the main thread.
                final String src = response.body().string();
                Log.i("OkHttp", src);

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject srcObj = new JSONObject(src);
                            JSONArray data = srcObj.getJSONArray("data");
                            int total = data.length();


                            // When "code" is false nothing is shown and no message appears; a
                            // missing array or field throws into the catch instead.
                            if (srcObj.getBoolean("code")) {
                                for (int i=0; i<total; i++) {
                                    int id = data.getJSONObject(i).getInt("id");
                                    int courierId = data.getJSONObject(i).getInt("courier_id");
                                    int status = data.getJSONObject(i).getInt("status");
                                    String nanme = data.getJSONObject(i).getString("name");
                                    String mobile = data.getJSONObject(i).getString("mobile");
                                    String expressLogo = data.getJSONObject(i).getString("express_logo");

                                    Courier f = new Courier(id, courierId, status, nanme, mobile, expressLogo);
                                    list.add(f);
                                }

                                CourierAdapter courierAdapter = new CourierAdapter(CourierActivity.this, R.layout.courier_item, list);
                                // Integer.parseInt throws for a null or non-numeric
                                // courierIdInput; the catch then shows the failure toast and no
                                // adapter is set.
                                courierAdapter.setCurrentCourierId(Integer.parseInt(courierIdInput));
                                lCourierList.setAdapter(courierAdapter);

                            }

                        } catch (Exception ex) {
                            Toast.makeText(CourierActivity.this, "获取快递员信息失败", Toast.LENGTH_LONG).show();
                            Log.i("OkHttp", ex.getMessage());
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
                        Toast.makeText(CourierActivity.this, "获取快递员信息失败，请检查网络", Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        requestPost(url, params, callBack);
    }

    /**
     * A null map sends an empty form; callBack runs on OkHttp's background thread, so callers post
     * UI work to uiHandler.
     */
    public void requestPost(final String url, Map<String, String> mapParams, final HttpCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        if (mapParams != null) {
            for (Object key : mapParams.keySet()) {
                String k = key.toString();
                builder.add(k, mapParams.get(k));
            }
        }

        FormBody requestBody = builder.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        client.newCall(request).enqueue(new Callback() {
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

}
