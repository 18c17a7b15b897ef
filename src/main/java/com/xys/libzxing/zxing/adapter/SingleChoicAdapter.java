/*
 * Shows Member rows (name, phone, notice type, count and a checkbox) and marks at most one of them
 * as selected. mSelectItem holds that index. refreshData, setSelectItem and onItemClick change it
 * and then ask the list to redraw, and getView checks only the row at that index. onItemClick
 * works only once the adapter is set as the list's item click listener.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.entity.Member;

import java.util.ArrayList;
import java.util.List;

public class SingleChoicAdapter<T> extends BaseAdapter implements AdapterView.OnItemClickListener{
	private List<Member> mObjects = new ArrayList<Member>();
	private LayoutInflater mInflater;
	private Context mContext;
	private int mCheckBoxResourceID = 0;
	/**
	 * Starts at 0, so the first row is checked before any click.
	 */
	private int mSelectItem = 0;

	public SingleChoicAdapter(Context context, int checkboxResourceID) {
		init(context, checkboxResourceID);
	}
	public SingleChoicAdapter(Context context, List<Member> objects, int checkboxResourceID) {
		init(context, checkboxResourceID);
		// With a null list the empty ArrayList stays, so getCount returns 0 instead of failing.
		if (objects != null) {
			this.mObjects = objects;
		}
	}

	private void init(Context context, int checkboxResourceID) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mCheckBoxResourceID = checkboxResourceID;
	}

	public void refreshData(List<Member> objects) {
		if (objects != null) {
			mObjects = objects;
			// Selection goes back to the first row, and a redraw is requested even for an empty list.
			mSelectItem = 0;
			notifyDataSetChanged();
		}
	}

	public void setSelectItem(int position) {
		// Positions outside the list are ignored and leave the selection and the view unchanged.
		// On an empty list every position is outside it.
		if (position >= 0 && position < mObjects.size()) {
			mSelectItem = position;
			notifyDataSetChanged();
		}
	}

	public int getSelectItem() {
		return mSelectItem;
	}

	/**
	 * Empties the list object held by reference, which is the caller's own list when one was
	 * passed in. mSelectItem is left as it was.
	 */
	public void clear(){
		mObjects.clear();
		notifyDataSetChanged();
	}



	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Member getItem(int position) {
		return mObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPosition(Member item) {
		// Returns -1 for a member not in the list, as List.indexOf does.
		return mObjects.indexOf(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered. The holder stored as its
			// tag saves repeat lookups, and the custom checkbox drawable is applied once, here.
			convertView = mInflater.inflate(R.layout.choice_list_item_layout, null);
			holder = new ViewHolder();
			holder.mTitleView = (TextView) convertView.findViewById(R.id.nameView);
			holder.mPhoneView = (TextView) convertView.findViewById(R.id.phoneView);
			holder.mTpyeView = (TextView) convertView.findViewById(R.id.typeView);
			holder.mCountView=(TextView) convertView.findViewById(R.id.countView);
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
			if(mCheckBoxResourceID != 0){
				holder.mCheckBox.setButtonDrawable(mCheckBoxResourceID);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled row may still show the checked state of the row it
		// held before.
		holder.mCheckBox.setChecked((mSelectItem == position));
		Member item = getItem(position);
		holder.mTitleView.setText(item.getName());
		holder.mPhoneView.setText(item.getMobile());
		holder.mTpyeView.setText(item.getNoticeType());
		// A count of 3 shows as 3件.
		holder.mCountView.setText(item.getCount()+"件");
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicking the row that is already checked neither changes anything nor redraws.
		if (position != mSelectItem){
			mSelectItem = position;
			notifyDataSetChanged();
		}
	}

	public static class ViewHolder {
		public TextView mTitleView;
		public TextView mPhoneView;
		public TextView mTpyeView;
		public TextView mCountView;
		public CheckBox mCheckBox;
	}
}
