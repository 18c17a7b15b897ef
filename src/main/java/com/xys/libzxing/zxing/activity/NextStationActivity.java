/*
 * Fetches lower-level stations from a remote API and lets the user pick one, returning it with
 * result code 2. onCreate normalizes the intent extras and then calls initView, which builds the
 * request URL from the shared Soldier.userToken and an optional town code. requestPost sends an
 * asynchronous OkHttp POST and forwards the outcome to an HttpCallBack. The reply body is read on
 * the network thread, then parsed and turned into list rows on the main thread through uiHandler.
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
import com.xys.libzxing.zxing.adapter.NextStationAdapter;
import com.xys.libzxing.zxing.entity.NextStation;
import com.xys.libzxing.zxing.http.HttpCallBack;

import java.io.IOException;
import java.util.ArrayList;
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

public class NextStationActivity extends Activity 
{
	/**
	 * Created in onCreate before initView runs; requestPost depends on it being set.
	 */
	private OkHttpClient client;
	private ListView lStationList;
	List<NextStation> list = new ArrayList<NextStation>();
	private String userIdInput= "";
	private String townCode= "";

	/**
	 * Built during field initialization on the main thread, so posted runnables run where views
	 * can be touched.
	 */
	private Handler uiHandler = new Handler();//页面
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// set no title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set layout
		setContentView(R.layout.activity_next_station);
		//set common title
		TextView commonTitle = (TextView)this.findViewById(R.id.commmon_title);
		commonTitle.setText("选择下级站点");
		client = new OkHttpClient();
		//define view
		Intent intent = getIntent();
		userIdInput =  intent.getStringExtra("userIdInput");
		// When Soldier.isEmpty reports the extra empty, "0" is used so the later Integer.parseInt
		// has a number to read.
		if (Soldier.isEmpty(userIdInput))
		{
			userIdInput = "0";
		}
		townCode =  intent.getStringExtra("townCode");
		// A null town code becomes "" so initView leaves the parameter out of the URL.
		if (townCode == null)
		{
			townCode = "";
		}
		lStationList = (ListView) findViewById(R.id.next_station_list);
		initView();
	    
		lStationList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{		    
			public void onItemClick(AdapterView<?> arg0, View arg1, 
					                        int arg2, long arg3) 
			{
			    // Positions include the placeholder at index 0, matching the order rows were
			    // added.
			    NextStation item = list.get(arg2);
			    Intent intent = new Intent();
			    // user_id and town_code are sent as strings, so the placeholder returns "0" and
			    // "".
			    intent.putExtra("user_id", String.valueOf(item.getUserId()));
			    intent.putExtra("town_code", String.valueOf(item.getTownCode()));
			    intent.putExtra("shop_name",item.getShopName());
			    NextStationActivity.this.setResult(2,intent);
			    NextStationActivity.this.finish();
			}    
       
		});

	}
	
	private void initView() 
	{
		//请求内容
		String requestURL = "https://api.logistics.example/index.php/api_v1/api.app.station_p2/nextStations?token=" + Soldier.userToken;
		// Appended only when non-empty, e.g. townCode "12" adds "&townCode=12" after the token.
		if ((this.townCode != null) && (!this.townCode.equals("")))
		{
			requestURL = requestURL + "&townCode=" + this.townCode;
		}
		// the token is masked before logging
		Log.i("OkHttp", requestURL.replaceAll("token=[^&]*", "token=***"));
		requestPost(requestURL,null, new HttpCallBack() 
		{
			@Override
			public void onSuccess(Response response) throws IOException 
			{
				// The body is read here, off the main thread, and only the resulting string is
				// handed to uiHandler.
				String json = response.body().string();//获取内容
				Log.i("OkHttp",json);
				uiHandler.post(new Runnable() 
				{//切换到主线程处理
					public void run() 
					{
						try
						{
					        JSONObject jsonObject = new JSONObject(json);
					        JSONArray jsonArray = jsonObject.getJSONArray("data");
					        int jsonLength = jsonArray.length();
					        // "data" is read before the status check, so a reply without "data"
					        // throws and shows an error message, even when status is false.
					        Boolean status = jsonObject.getBoolean("status");
					        if (status)
					        {
					        	// A placeholder row with user id 0 and empty town code is put
					        	// first only when stations came back, so one returned station
					        	// gives two rows; its id 0 equals the default userIdInput.
					        	if (jsonLength > 0)
					        	{
						        	NextStation first = new NextStation(0, "无", "");
									list.add(first);
					        	}
						        for(int i = 0; i < jsonLength; i++)
						        {
						        	int userId = jsonArray.getJSONObject(i).getInt("user_id");
						        	String shopName = jsonArray.getJSONObject(i).getString("shop_name");
						        	String townCode = jsonArray.getJSONObject(i).getString("code");
						        	NextStation type = new NextStation(userId,shopName,townCode);
									list.add(type);
						        }
								NextStationAdapter adapter = new NextStationAdapter(NextStationActivity.this,R.layout.station_item,list);
								// A non-numeric userIdInput throws here and ends in the failure
								// toast without setting an adapter.
								adapter.setCurrentUserId(Integer.parseInt(userIdInput));
								lStationList.setAdapter(adapter);
					        }
						}
						catch (Exception e) 
					    {//需要捕获
							Toast.makeText(NextStationActivity.this, "获取下级站点信息失败", Toast.LENGTH_LONG).show();
							Log.i("OkHttp",e.getMessage());
					    }
					}
			    });
		   }//end onSuccess

		   @Override//请求失败
		   public void onError(IOException e) 
		   {
		      Log.i("OkHttp",e.getMessage());
		      uiHandler.post(new Runnable() 
		      {
			      public void run() 
			      {
				      Toast.makeText(NextStationActivity.this, "获取下级站点信息失败，请检查网络", Toast.LENGTH_LONG).show();
			      }
		      });
		   }// end onError
	    });//end 异步 okhttp3
	}//end initView

	//自定义异步post方法
	public void requestPost(String url, Map<String, String> bodyParams,final HttpCallBack callBack) 
	{
        // A null bodyParams still yields an empty form body, so the request stays a POST.
        FormBody.Builder formBody = new FormBody.Builder();
        if (bodyParams != null) 
        {
            for (Object o : bodyParams.keySet()) 
            {
                String name = o.toString();//键
                formBody.add(name, bodyParams.get(name));//参数的内容
            }
        }
        FormBody body = formBody.build();
        Request request = new Request.Builder().url(url).post(body).build();
        // enqueue runs the callbacks on an OkHttp worker thread; onResponse fires for any HTTP
        // status, so error replies reach onSuccess and fail at JSON parsing.
        client.newCall(request).enqueue(new Callback()
        {//异步 okhttp3
            @Override
            public void onFailure(Call call, IOException e) 
            {
            	 callBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException 
            {
            	 callBack.onSuccess(response);
			}
        });
    }//end requestPost
	
}
