/*
 * Lists Member rows with a name, phone and checkbox for a single-choice pick, with no row checked
 * at first. mSelectItem holds the checked index, and getView checks only the row at that index.
 * setSelectItem and refreshData set the index without any callback. A user click in onItemClick
 * also reports the new index to the dialog's AllCheckListener before the list redraws.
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

import com.xys.libzxing.zxing.dialog.SmsAgentSingleChoiceDialog;
import com.xys.libzxing.zxing.entity.Member;

import java.util.ArrayList;
import java.util.List;

public class SmsAgentSingleChoicAdapter<T> extends BaseAdapter  implements AdapterView.OnItemClickListener{
    private List<Member> mObjects = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    private int mCheckBoxResourceID = 0;
    /**
     * -1 matches no position, so nothing is checked until a click or a call to setSelectItem.
     */
    private int mSelectItem = -1;
    private SmsAgentSingleChoiceDialog.AllCheckListener checkListener;
    public SmsAgentSingleChoicAdapter(Context context, int checkboxResourceID) {
        init(context, checkboxResourceID);
    }

    /**
     * Only this constructor stores checkListener, which onItemClick calls on each change of
     * selection.
     */
    public SmsAgentSingleChoicAdapter(Context context, List<Member> objects, SmsAgentSingleChoiceDialog.AllCheckListener listener, int checkboxResourceId) {
        init(context, checkboxResourceId);
        if (objects != null) {
            this.mObjects = objects;
        }
        this.checkListener=listener;

    }

    private void init(Context context, int checkboxResourceID) {
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCheckBoxResourceID = checkboxResourceID;
    }

    public void refreshData(List<Member> objects) {
        if (objects != null) {
            mObjects = objects;
            // Resets the checked row to the first one and redraws. For an empty list, 0 matches no
            // row, so nothing shows as checked.
            setSelectItem(0);
        }
    }

    /**
     * Both branches store the position whether or not it lies inside the list. A value such as -1,
     * or one past the end, checks no row.
     */
    public void setSelectItem(int position) {
        if (position >= 0 && position < mObjects.size()) {
            mSelectItem = position;
            notifyDataSetChanged();
        }else {
            mSelectItem = position;
            notifyDataSetChanged();
        }
    }

    public int getSelectItem() {
        return mSelectItem;
    }

    /**
     * Empties the held list object itself, which is the caller's list when one was passed in.
     * mSelectItem keeps its value.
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
        return mObjects.indexOf(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered. The tagged holder avoids
            // repeat lookups, and the checkbox drawable is set once, at inflation.
            convertView = mInflater.inflate(R.layout.smsagent_list_item_layout, null);
            holder = new ViewHolder();
            holder.mTitleView = (TextView) convertView.findViewById(R.id.nameView);
            holder.mPhoneView = (TextView) convertView.findViewById(R.id.phoneView);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            convertView.setTag(holder);
            if(mCheckBoxResourceID != 0){
                holder.mCheckBox.setButtonDrawable(mCheckBoxResourceID);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row may carry the checked state of the row it
        // showed before.
        holder.mCheckBox.setChecked((mSelectItem == position));
        Member item = getItem(position);
        holder.mTitleView.setText(item.getName());
        holder.mPhoneView.setText(item.getMobile());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the already checked row neither calls the listener nor redraws.
        if (position != mSelectItem ){
            //因为在选择的状态下由用户设置的，用户设置后进行回调
            mSelectItem = position;
            checkListener.onCheckedChanged(position);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder{

        public TextView mTitleView;
        public TextView mPhoneView;

        public CheckBox mCheckBox;

    }

}
