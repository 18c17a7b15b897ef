/*
 * Renders NextStation rows for a ListView with a selection mark and a shop name. The caller sets
 * the current user id through setCurrentUserId, and getView shows the mark only on rows whose user
 * id matches it; a change takes effect on the next redraw. Row views are reused through a
 * NextStationViewHolder stored as the view tag.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.entity.NextStation;
import com.xys.libzxing.zxing.entity.NextStationViewHolder;

import java.util.List;

public class NextStationAdapter extends ArrayAdapter<NextStation> {

    private int resourceId;
    /**
     * Compared against each row's user id; stays 0 until set.
     */
    private int userId;

    public NextStationAdapter(Context context, int resource, List<NextStation> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
    }

    public void setCurrentUserId(int userId) {
        this.userId = userId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        NextStation nextStation = getItem(position);
        NextStationViewHolder holder;
        View view;

        if(convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new NextStationViewHolder();
            holder.mSelect = (ImageView) view.findViewById(R.id.station_select);
            holder.mShopName = (TextView) view.findViewById(R.id.station_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NextStationViewHolder) view.getTag();
        }

        if(nextStation.getUserId() == userId) {
            holder.mSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the mark's space, so the shop name sits in the same place on every
            // row.
            holder.mSelect.setVisibility(View.INVISIBLE);
        }
        holder.mShopName.setText(nextStation.getShopName());

        return view;

    }
}
