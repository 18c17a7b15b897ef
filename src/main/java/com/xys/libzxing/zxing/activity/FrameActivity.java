/*
 * Reads a JSON array string from the launching intent's "frame" extra, turns each element into a
 * Frame, and shows them in a list for the user to pick a shelf. The parsed list is shared between
 * the parsing step in onCreate and the row click listener. A tap sends the chosen Frame's fields
 * back to the caller and closes the screen.
 */
package com.xys.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.adapter.FrameAdapter;
import com.xys.libzxing.zxing.entity.Frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FrameActivity extends Activity {
	private ListView lFrameList;
	/**
	 * Filled once in onCreate and wrapped by the adapter as the same list, so a clicked row
	 * position indexes straight into it.
	 */
	List<Frame> list = new ArrayList<Frame>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set no title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set layout
		setContentView(R.layout.activity_frame);
		//set common title
		TextView commonTitle = (TextView)this.findViewById(R.id.commmon_title);
		commonTitle.setText("选择货架");
		//define view
		lFrameList = (ListView) findViewById(R.id.frame_list);
		Intent intent = getIntent();
		String frame = intent.getStringExtra("frame");
		try
		{		
			// If "frame" is missing or any entry lacks one of the five keys, the exception is
			// logged, the user is told, and no adapter is set, so the list shows empty.
			JSONArray jsonArray=new JSONArray(frame);	
			int nLen=jsonArray.length();
			for(int i=0;i<nLen;i++){
				// Each element must carry all five keys; getString coerces non-string JSON values,
				// so a numeric frame_start_num or floor arrives as text.
				String name = jsonArray.getJSONObject(i).getString("name");
				String code = jsonArray.getJSONObject(i).getString("code");
				String frameStartNum = jsonArray.getJSONObject(i).getString("frame_start_num");
				String floor = jsonArray.getJSONObject(i).getString("floor");
				String floorName = jsonArray.getJSONObject(i).getString("floor_name");
				Frame upload = new Frame(name,code,frameStartNum,floor,floorName);	
				list.add(upload);
			}
			FrameAdapter adapter = new FrameAdapter(FrameActivity.this ,
					R.layout.frame_item,list);
			lFrameList.setAdapter(adapter);	
		}
		catch (Exception e)
		{
			Log.e("FrameActivity", "Failed to parse frame extra", e);
			Toast.makeText(FrameActivity.this, "货架数据无效", Toast.LENGTH_SHORT).show();
			
		}
		// Attached even when parsing failed; with no adapter set the list has no rows, so the
		// handler cannot fire.
		lFrameList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{	    
			public void onItemClick(AdapterView<?> arg0, View arg1,
					                        int arg2, long arg3) {
			    Frame item = list.get(arg2);
			    Intent intent=new Intent();
			    intent.putExtra("shelves_name", item.getName());
			    intent.putExtra("shelves_code", item.getCode());
			    intent.putExtra("shelves_start_num", item.getFrameStartNum());
			    intent.putExtra("shelves_floor", item.getFloor());
			    intent.putExtra("shelves_floor_name", item.getFloorName());
			    // Result code 3 marks this screen's reply; the chosen Frame's fields travel under
			    // the shelves_* extra keys.
			    FrameActivity.this.setResult(3,intent);
			    FrameActivity.this.finish();
			}    
        
		});
	}
}
