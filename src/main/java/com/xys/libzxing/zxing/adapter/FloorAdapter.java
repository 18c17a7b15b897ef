/*
 * Renders Floor items for a ListView as two text fields, a floor value and a floor name. The
 * layout id passed to the constructor is inflated for new rows. A FloorViewHolder stored in the
 * view tag lets recycled rows skip the view lookups.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.entity.Floor;
import com.xys.libzxing.zxing.entity.FloorViewHolder;

import java.util.List;

public class FloorAdapter extends ArrayAdapter<Floor> {

    /**
     * Layout inflated for each new row; the same id is handed to ArrayAdapter.
     */
    private int resourceId;

    public FloorAdapter(Context context, int textViewResourceId, List<Floor> objects){
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Floor floor = getItem(position);
        View view;
        FloorViewHolder holder = null;
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent,false);
            holder = new FloorViewHolder();
            holder.mFloor = (TextView) view.findViewById(R.id.floor);
            holder.mName = (TextView) view.findViewById(R.id.floor_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FloorViewHolder) view.getTag();
        }

        // Both fields are rewritten on each call, so a recycled row shows only the current item.
        holder.mFloor.setText(floor.getFloor());
        holder.mName.setText(floor.getFloorName());
        return view;
    }
}
