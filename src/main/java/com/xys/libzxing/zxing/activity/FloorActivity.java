/*
 * Shows the floors of a shelf frame and returns the one the user taps. onCreate binds FloorAdapter
 * to the still-empty list, then posts the frameCode extra with the user token through HttpUtil.
 * The callback reads the body and posts parsing to uiHandler, which fills list and notifies the
 * adapter. Tapping a row ends the activity with result code 4 and the floor's value and name.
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

import com.zenvitor.HttpUtil;
import com.zenvitor.Soldier;
import com.xys.libzxing.zxing.adapter.FloorAdapter;
import com.xys.libzxing.zxing.entity.Floor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloorActivity extends Activity {

    FloorAdapter floorAdapter;
    private ListView lFloorList;
    private Handler uiHandler = new Handler();
    List<Floor> list = new ArrayList<Floor>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_floor);

        TextView tv_title = (TextView) this.findViewById(R.id.commmon_title);
        tv_title.setText("选择货架层数");

        lFloorList = (ListView) findViewById(R.id.floor_list);
        // The adapter shares list, so rows appear once the response adds to it and
        // notifyDataSetChanged runs.
        floorAdapter = new FloorAdapter(this, R.layout.floor_item, list);
        lFloorList.setAdapter(floorAdapter);

        lFloorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // list backs the adapter, so position maps directly to the tapped Floor.
                Floor floor = list.get(position);

                Intent i = new Intent();
                i.putExtra("select_floor", floor.getFloor());
                i.putExtra("select_floor_name", floor.getFloorName());
                setResult(4, i);
                finish();
            }
        });

        Intent it = getIntent();
        String frameCode = it.getStringExtra("frameCode");

        String url = "";
        Map<String, String> params = new HashMap<>();
        params.put("frameCode", frameCode);

        url = "https://api.courier-station.example/index.php/api_v1/api.app.station_p2/frameFloorInfo?token=" + Soldier.userToken;

        HttpUtil.getInstance().requestPost(url, params, new HttpUtil.MyHttpCall() {
            @Override
            public void success(Call call, Response response) throws IOException {
                // Only the body string crosses into the Runnable, which runs on the main thread
                // where uiHandler was created.
                final String src = response.body().string();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("OkHttp", src);

                        try {
                            JSONObject srcObj = new JSONObject(src);
                            // A false "code" shows the server's "msg" text; a malformed body or
                            // missing field throws into the catch and shows the generic failure
                            // toast.
                            if (srcObj.getBoolean("code")) {
                                JSONArray data = srcObj.getJSONArray("data");
                                int total = data.length();

                                for (int i=0; i<total; i++) {
                                    String floor = data.getJSONObject(i).getString("floor");
                                    String floorName = data.getJSONObject(i).getString("floor_name");

                                    Floor f = new Floor(floor, floorName);
                                    list.add(f);
                                }

                                // Without this the ListView keeps showing the empty list it was
                                // given in onCreate.
                                floorAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(FloorActivity.this, srcObj.getString("msg"), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception ex) {
                            Toast.makeText(FloorActivity.this, "获取楼层信息失败", Toast.LENGTH_LONG).show();
                            Log.i("OkHttp", ex.getMessage());
                        }
                    }

                });

            }

            @Override
            public void failed(Call call, IOException e) {
                // Network failures are logged with the exception and reported by a toast posted to
                // the main thread.
                Log.i("OkHttp", "request failed", e);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FloorActivity.this, "网络请求失败", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });


    }

}
