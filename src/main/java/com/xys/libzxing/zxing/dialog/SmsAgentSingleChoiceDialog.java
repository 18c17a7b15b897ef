/*
 * Shows the given members in a single-choice list beside a checkbox and keeps the two mutually
 * exclusive: checking the box clears the list selection, and an adapter report of a row index of 0
 * or more unchecks the box. The constructor stores the list and then builds everything in
 * initView. OK and Cancel each dismiss the dialog before calling their optional listener, and
 * callers read the final choice through getSelectItem.
 */
package com.xys.libzxing.zxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.adapter.SmsAgentSingleChoicAdapter;
import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.utils.Utils;

import java.util.List;

public class SmsAgentSingleChoiceDialog extends Dialog implements View.OnClickListener{
	/**
	 * 点了OK后的回调
	 **/
	protected DialogInterface.OnClickListener mOkClickListener;
	/**
	 * 点了Cancel后的回调
	 **/
	protected DialogInterface.OnClickListener mCancelClickListener;

	protected View mRootView;
	protected View mParentView;
	protected ScrollView mScrollView;
	protected TextView mTVTitle;
	protected ImageView imageView;
	protected TextView mTVDesc;
	protected Button mButtonOK; //确定按钮
	protected Button mButtonCancel; //取消按钮
	protected ListView mListView;
	protected  CheckBox cbSmsAgent=null;
	protected Context mContext;
	protected List<Member> mList;
	//构造方法
	public SmsAgentSingleChoiceDialog(Context context,List<Member> list) {
		super(context);
		mContext = context;
		// Must be set before initView, which passes mList to the adapter.
		mList=list;
		initView(context);
	}
	
	protected void initView(Context context) {
		// Must precede setContentView, because Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popwindow_smsagent_listview_layout);
		mRootView=(View) findViewById(R.id.rootView);
		// ColorDrawable reads the int as ARGB, and the alpha byte here is zero, so the background
		// is transparent.
		mRootView.setBackgroundDrawable(new ColorDrawable(0x00FF00));
		mScrollView=(ScrollView)findViewById(com.hjq.shape.R.id.scrollView);
		mTVTitle=(TextView)findViewById(R.id.tvTitle);
		imageView=(ImageView)findViewById(R.id.ocr_image);
		cbSmsAgent=(CheckBox)findViewById(R.id.sms_agent);
		mTVDesc=(TextView)findViewById(R.id.tvDesc);
		mButtonOK=(Button)findViewById(R.id.btnOK);
		mButtonOK.setOnClickListener(this);
		mButtonCancel=(Button)findViewById(R.id.btnCancel);
		mButtonCancel.setOnClickListener(this);
		
		mListView=(ListView)findViewById(R.id.listView);
		
		//修改对话框大小适应屏幕
		Window mWindow = getWindow();
		WindowManager.LayoutParams lp = mWindow.getAttributes();
		WindowManager wm = mWindow.getWindowManager();
		Display display = wm.getDefaultDisplay();

		// The cast truncates, so a 1080-pixel-wide display gives 972.
		lp.width = (int) (display.getWidth() * 0.90); // 宽度为屏幕的90%
		mWindow.setAttributes(lp);
		
		//设置对话框内的控件
		//修改对话框窗口的背景
		mWindow.setBackgroundDrawable(new ColorDrawable(0x00FF00));
		mSingleChoicAdapter = new SmsAgentSingleChoicAdapter<String>(context,mList, new AllCheckListener() {
				@Override
				public void onCheckedChanged(int ischecked) {
					Log.i("lswcc","dddd+"+ischecked);
					// A row index of 0 or more unchecks the box and a negative one checks it;
					// setChecked fires the checkbox listener below only when the state really
					// changes.
					if(ischecked>=0){
						cbSmsAgent.setChecked(false);
					}else{
						cbSmsAgent.setChecked(true);
					}
				}
				
		},R.drawable.selector_checkbox2);
		mListView.setAdapter(mSingleChoicAdapter);
		// The adapter is also the item-click listener, so row taps go straight to it.
		mListView.setOnItemClickListener(mSingleChoicAdapter);
		Utils.setListViewHeightBasedOnChildren(mListView);
		cbSmsAgent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Checking means no row (-1); unchecking picks the first row only when nothing is
				// selected, so an index the adapter just reported is kept.
				if(isChecked){
					Log.i("标记====","01");
					mSingleChoicAdapter.setSelectItem(-1);
				}else{
					Log.i("标记====","05");
					if(mSingleChoicAdapter.getSelectItem()<0){
						mSingleChoicAdapter.setSelectItem(0);
					}
				}
			}
		});
		// Runs after both listeners are attached so that, if this flips the box, the adapter
		// selection is cleared to -1 and no row starts chosen.
		cbSmsAgent.setChecked(true);


	}

	//设置条形码图像
	public void setImageBitmap(Bitmap bitMap) {
		imageView.setImageBitmap(bitMap);
	}
	//设置标题
	public void setTitle(String text) {
		// This String overload does not override Dialog.setTitle(CharSequence); it only writes the
		// layout's title view.
		mTVTitle.setText(text);
	}
	//设置描述信息

	public void setmTVDesc(String text) {
		mTVDesc.setText(text);
	}

	//隐藏取消按钮
	public void hiddenCancelButton() {
		mButtonCancel.setVisibility(View.GONE);
	}
	//设置监听器
	/**
	 * 设置OK按钮的触发事件
	 *
	 * @param click
	 *            OK的事件触发
	 */
	public void setOnOKButtonListener(DialogInterface.OnClickListener click) {
		mOkClickListener = click;
	}
	
	/**
	 * 设置Cancel按钮的触发事件
	 *
	 * @param click
	 *            Cancel的事件触发
	 */
	public void setOnCancelButtonListener(DialogInterface.OnClickListener click) {
		mCancelClickListener = click;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnCancel: {
			onButtonCancel();
		}
			break;

			case R.id.btnOK:{
			onButtonOK();
		}
			break;
		default:
			break;
		}
		
	}

	protected void onButtonOK() {//点击OK按钮

		// Dismisses first, then notifies; both buttons pass which as 0, so a shared listener can't
		// tell them apart by that argument.
		dismiss();
		if (mOkClickListener != null) {
			mOkClickListener.onClick(this, 0);
		}
	}
	protected void onButtonCancel() {//点击取消按钮

		dismiss();
		if (mCancelClickListener != null) {
			mCancelClickListener.onClick(this, 0);
		}
	}

	public interface AllCheckListener{
		void onCheckedChanged(int checkIndex);
	}
	private SmsAgentSingleChoicAdapter<String> mSingleChoicAdapter;
	public int getSelectItem(){
		return mSingleChoicAdapter.getSelectItem();
	}


}
