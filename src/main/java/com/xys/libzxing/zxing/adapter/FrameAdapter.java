/*
 * Renders Frame items for a ListView as one line of text that joins the frame code and name with a
 * hyphen. New rows are inflated from the constructor's layout id and carry a FrameViewHolder in
 * their tag, so recycled rows reuse the cached TextView.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.entity.Frame;
import com.xys.libzxing.zxing.entity.FrameViewHolder;

import java.util.List;

public class FrameAdapter extends ArrayAdapter<Frame> {

    private int resourceId;
    private int courierId;

    public FrameAdapter(Context context, int textViewResourceId, List<Frame> objects){
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    public void setCurrentCourierId(int courierId) {
        this.courierId = courierId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Frame frame = getItem(position);
        View view;
        FrameViewHolder holder = null;
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent,false);
            holder = new FrameViewHolder();
            holder.mName = (TextView) view.findViewById(R.id.frame_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FrameViewHolder) view.getTag();
        }

        // Example: code A3 and name Shelf give A3-Shelf. A null part appears as the text null,
        // because of string concatenation.
        holder.mName.setText(frame.getCode()+"-"+frame.getName());
        return view;
    }
}
