/*
 * Lists MoveFramePackage items with a checkbox, company name, number, and a take code that notes
 * the previous frame and floor when there is one. Checked state lives in a SparseBooleanArray
 * keyed by position, which the caller supplies and keeps. getView only reads that map, so toggling
 * a row means updating the map and then notifying the adapter. Rows come from a fixed layout with
 * a MoveFramePackageViewHolder kept in the view tag.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import com.zenvitor.Soldier;
import com.xys.libzxing.zxing.entity.MoveFramePackage;
import com.xys.libzxing.zxing.entity.MoveFramePackageViewHolder;

import java.util.List;

public class MoveFrameAdapter extends BaseAdapter {

    private Context mContext;
    private List<MoveFramePackage> mObjects;
    /**
     * Replaced by the constructor argument, so the caller and the adapter share the same map.
     */
    private SparseBooleanArray stateCheckedMap =new SparseBooleanArray();




    public MoveFrameAdapter(Context context, List<MoveFramePackage> objects, SparseBooleanArray stateCheckedMap){

        if(objects != null)
            mObjects = objects;
        mContext = context;
        this.stateCheckedMap = stateCheckedMap;

    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        MoveFramePackageViewHolder holder;
        MoveFramePackage mfp = mObjects.get(position);
        if(convertView == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.move_frame_package_item, parent,false);
            holder = new MoveFramePackageViewHolder();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MoveFramePackageViewHolder) view.getTag();
        }
        // The child views are looked up again on each call, even for a recycled row whose holder
        // already has them.
        holder.mComanyName = (TextView) view.findViewById(R.id.company_i);
        holder.mNo = (TextView) view.findViewById(R.id.no_i);
        holder.mSn = (TextView) view.findViewById(R.id.tv_delivery_name);
        holder.mCheckBox = (CheckBox) view.findViewById(R.id.checkBox);

        // Positions never put in the map read as false, so rows start unchecked.
        boolean isChecked = stateCheckedMap.get(position);
        holder.mCheckBox.setChecked(isChecked);
        holder.mComanyName.setText(mfp.getCompanyName());
        holder.mNo.setText(mfp.getNo());
        // Append the previous frame and floor when the package was moved
        String tmpCode = mfp.getTakeCodeFinal();
        String previous = "";
        if(!Soldier.isEmpty(mfp.getFrameCodePrevious())) {
            // Example: previous frame code B2 and floor 3 with take code 105 give 105(B23); when
            // Soldier.isEmpty reports the previous code empty, the text is just 105.
            previous = "(" + mfp.getFrameCodePrevious() + mfp.getFloorPrevious() + ")";
        }
        holder.mSn.setText(tmpCode + previous);

        return view;
    }
}
