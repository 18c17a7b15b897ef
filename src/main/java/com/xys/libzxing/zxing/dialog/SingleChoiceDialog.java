package com.xys.libzxing.zxing.dialog;

import android.content.Context;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.adapter.SingleChoicAdapter;
import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.utils.Utils;

import java.util.List;

/**
 * AbstractChoickDialog whose list shows the members with one checked row. The first row is
 * checked until another is tapped, so getSelectItem() is always an index into the list.
 */
public class SingleChoiceDialog extends AbstractChoickDialog
{
	// No initializer: initView runs from the super constructor and sets it, and an initializer
	// would run afterwards and wipe it.
	protected SingleChoicAdapter<Member> mSingleChoicAdapter;

	public SingleChoiceDialog(Context context, List<Member> list)
	{
		super(context, list);
	}

	@Override
	protected void initView(Context context)
	{
		super.initView(context);
		mSingleChoicAdapter = new SingleChoicAdapter<Member>(context, mList, R.drawable.selector_checkbox2);
		mListView.setAdapter(mSingleChoicAdapter);
		mListView.setOnItemClickListener(mSingleChoicAdapter);
		// The list sits in a ScrollView, so it is given the full height of its rows.
		Utils.setListViewHeightBasedOnChildren(mListView);
	}

	public int getSelectItem()
	{
		return mSingleChoicAdapter.getSelectItem();
	}
}
