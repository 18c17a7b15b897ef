/*
 * Loads the available notice types from the server and lets the user pick one, returning it with
 * result code 5. getNoticeInfo posts the request, and parsing runs on the main thread through
 * uiHandler. When the server's code flag is false, parsing throws, or the request fails,
 * loadLocalNoticeInfo fills the list with five built-in types instead. The intent's selectType,
 * default 1, is passed to the adapter in both paths.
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

import cn.xtgyl.soldier.R;

import com.zenvitor.HttpUtil;
import com.xys.libzxing.zxing.adapter.NoticeAdapter;
import com.xys.libzxing.zxing.entity.Notice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeActivity extends Activity {

	private ListView lNoticeList;
	/**
	 * Shared by the server and fallback paths; the click listeners index into it by row position.
	 */
	List<Notice> list = new ArrayList<Notice>();
    private Handler uiHandler = new Handler();//页面


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set no title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set layout
		setContentView(R.layout.activity_notice);
		//set common title
		TextView commonTitle = (TextView)this.findViewById(R.id.commmon_title);
		commonTitle.setText("选择通知方式");
		//define view
		lNoticeList = (ListView) findViewById(R.id.notice_list);
		getNoticeInfo();
	}
	
	 /************************************************************
     * 默认函数加载
     * ****************************************************************/
    private void loadLocalNoticeInfo() {
		int selectType = 1;
		Intent intent = this.getIntent();
		// Missing extra yields 1, the id of the first built-in entry.
		selectType = intent.getIntExtra("selectType", 1);

		try
		{
			// Built-in types use ids 1 to 4 plus -1; the id is what the caller receives as
			// notice_type.
			Notice nDefult = new Notice(1,"默认通知");
			list.add(nDefult);
			Notice noticePhone = new Notice(2,"电话通知");
			list.add(noticePhone);
    		Notice noticeSend = new Notice(3,"送货上门");
    		list.add(noticeSend);
    		Notice noticeField = new Notice(4,"黑名单");
    		list.add(noticeField);
    		Notice sendBox = new Notice(-1, "送入柜子");
    		list.add(sendBox);
			NoticeAdapter adapter = new NoticeAdapter(
			NoticeActivity.this,R.layout.notice_item, list);
			adapter.setType(selectType);
			lNoticeList.setAdapter(adapter);
		}
		catch (Exception e)
		{

		}
		// Needed here because the fallback path never reaches the listener set in the server path.
		lNoticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			    Notice item = list.get(arg2);
			    Intent intent = new Intent();
			    intent.putExtra("notice_name", item.getName());
			    intent.putExtra("notice_type", item.getType());
			    // Result code 5 with notice_type as an int extra and notice_name as text.
			    setResult(5, intent);
			    NoticeActivity.this.finish();
			}    
		});
    }
	/**************************************************************
	 * 获取通知信息
	 * ****************************************************************/	
	private void getNoticeInfo()
	{	
		String requestURL = "https://api.logistics.example/index.php/api_v1/api.app.login/noticeType";
		HttpUtil.getInstance().requestPost(requestURL, null, new HttpUtil.MyHttpCall(){
	    	@Override
			public void success(Call call, Response response) throws IOException
			{
				// The body is read where the callback is delivered; only the string crosses to the
				// main thread.
				final String json = response.body().string();
				Log.d("OkHttp", json);
				uiHandler.post(new Runnable()
				{//切换到主线程处理
						@Override
						public void run()
						{
						try
						{
							JSONObject jsonObject = new JSONObject(json);
							JSONArray jsonArray=jsonObject.getJSONArray("data");//获取内容
							int nLen=jsonArray.length();
							// Checked after "data" is read, so a reply without "data" goes to the
							// catch; when false, nothing has been added yet, so the fallback
							// starts from an empty list.
							Boolean code = jsonObject.getBoolean("code");
							if (code)
							{
								int selectType = 1;
								Intent intent = getIntent();
								selectType = intent.getIntExtra("selectType", 1);
								for(int i=0;i<nLen;i++){
									String key = jsonArray.getJSONObject(i).getString("key");
									String value = jsonArray.getJSONObject(i).getString("value");
									// Keys arrive as text and must parse as integers, e.g. key "2"
									// becomes Notice(2, value); a non-numeric key throws and
									// triggers the fallback.
									Notice notice = new Notice(Integer.parseInt(key),value);
									list.add(notice);
								}
								NoticeAdapter adapter = new NoticeAdapter(
								NoticeActivity.this,R.layout.notice_item, list);
								adapter.setType(selectType);
								lNoticeList.setAdapter(adapter);

								lNoticeList.setOnItemClickListener(new AdapterView.OnItemClickListener()
								{
									public void onItemClick(AdapterView<?> arg0, View arg1,
															int arg2, long arg3) {
										Notice item = list.get(arg2);
										Intent intent = new Intent();
										intent.putExtra("notice_name", item.getName());
										intent.putExtra("notice_type", item.getType());
										setResult(5, intent);
										NoticeActivity.this.finish();
									}
								});
							}
							else
							{
								loadLocalNoticeInfo();
							}
					}
					catch (Exception e)
					{
							// Discards rows already added from a partly parsed reply, e.g. two
							// good entries before a bad third, so the fallback list is not mixed
							// with them.
							list.clear();
							loadLocalNoticeInfo();
					}
				}
			});
		}

			@Override
			public void failed(Call call,IOException e)
			{
				// Network errors also fall back to the built-in list, so the screen always has
				// choices to show; the list is built on the main thread.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						loadLocalNoticeInfo();
					}
				});
			}
		});
	}
}
