/*
 * A list-choice dialog with a title, a description, a ListView and OK/Cancel buttons, all built
 * from one layout in the constructor. Both buttons route through onClick to onButtonOK or
 * onButtonCancel. Each of these dismisses the dialog first and then calls its listener, if one is
 * set. The member list is kept in mList for subclasses to use.
 */
package com.xys.libzxing.zxing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.entity.Member;

import java.util.List;

public class AbstractChoickDialog extends Dialog implements View.OnClickListener
{
	protected ScrollView mScrollView;
	
	protected TextView mTVTitle;
	protected TextView mTVDesc;
	protected Button mButtonOK;
	protected Button mButtonCancel;
	protected DialogInterface.OnClickListener mOkClickListener;
	protected DialogInterface.OnClickListener mCancelClickListener;
	
	protected ListView mListView;
	
	protected View mRootView;
	protected View mParentView;
	protected Context mContext;
	
	protected List<Member> mList;
	
	
	public AbstractChoickDialog(Context context,List<Member> members)
	{
		super(context);
		this.mContext = context;
		this.mList = members;
		// initView runs from the constructor. An override in a subclass therefore runs before that
		// subclass's own field initialisers.
		initView(context);
	}

	protected void initView(Context context)
	{
		// The no-title feature must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popwindow_listview_layout);
		mRootView = findViewById(R.id.rootView);
		// The 0x00FF00 colour has alpha 0, so both this background and the window background are
		// fully transparent.
		mRootView.setBackgroundDrawable(new ColorDrawable(0x00FF00));
		mScrollView = (ScrollView) findViewById(com.hjq.shape.R.id.scrollView);
		mTVTitle = (TextView) findViewById(R.id.tvTitle);
		mTVDesc = (TextView) findViewById(R.id.tvDesc);
		mButtonOK = (Button) findViewById(R.id.btnOK);
		mButtonOK.setOnClickListener(this);
		mButtonCancel = (Button) findViewById(R.id.btnCancel);
		mButtonCancel.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView);
		
		Window window = getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		// The dialog is 90% of the display width. For example, a 1080-pixel display gives
		// (int)(1080 * 0.9) = 972.
		attrs.width = (int) (window.getWindowManager().getDefaultDisplay()
				.getWidth() * 0.9);
		window.setAttributes(attrs);
		window.setBackgroundDrawable(new ColorDrawable(0x00FF00));
	}

	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title)
	{
		mTVTitle.setText(title);
	}

	/**
	 * Sets the description line under the title.
	 */
	public void setmTVDesc(String desc){
		mTVDesc.setText(desc);
	}
	public void hiddenCancelButton(){
		mButtonCancel.setVisibility(View.GONE);
	}
	/**
	 * 设置“正面”按钮的监听
	 * @param listener
	 */
	public void setOnOKButtonListener(DialogInterface.OnClickListener listener)
	{
		mOkClickListener = listener;
	}
	/**
	 * 设置“反面”按钮的监听
	 * @param listener
	 */
	public void setOnCancelButtonListener(DialogInterface.OnClickListener listener)
	{
		mCancelClickListener = listener;
	}

	@Override
	public void onClick(View v)
	{
		// Only the two buttons are dispatched. Clicks from any other view are ignored.
		switch (v.getId())
		{
			case R.id.btnCancel:
				onButtonCancel();
				break;
			case R.id.btnOK:
				onButtonOK();
				break;
		}
	}

	protected void onButtonOK()
	{
		dismiss();
		//调用确定按钮的监听方法，要在调用dismiss方法后
		if(mOkClickListener != null)
		{
			// The which argument is 0 for both buttons, so a listener shared by OK and Cancel
			// cannot tell them apart by it.
			mOkClickListener.onClick(this, 0);
		}
	}

	protected void onButtonCancel()
	{
		dismiss();
		//调用取消按钮的监听方法，要在调用dismiss方法后
		if(mCancelClickListener != null)
		{
			mCancelClickListener.onClick(this, 0);
		}
	}
	
}
