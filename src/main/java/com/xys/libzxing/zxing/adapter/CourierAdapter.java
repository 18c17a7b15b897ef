/*
 * Renders Courier rows for a ListView with a selection mark, logo, name, mobile and a status
 * label. The caller sets the current courier id through setCurrentCourierId, and getView shows the
 * mark only on rows whose courier id matches it, so the list must be redrawn after a change. A
 * CourierViewHolder stored as the view tag caches the five child views, so the lookups run only
 * when a row is first inflated.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.xtgyl.soldier.R;

import com.zenvitor.Soldier;
import com.xys.libzxing.zxing.entity.Courier;
import com.xys.libzxing.zxing.entity.CourierViewHolder;

import java.util.List;

public class CourierAdapter extends ArrayAdapter<Courier> {

    private int resourceId;
    /**
     * Id of the selected courier; it stays 0 until setCurrentCourierId is called, so until then a
     * courier with id 0 counts as selected.
     */
    private int courierId;

    public CourierAdapter(@NonNull Context context, int resource, @NonNull List<Courier> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
    }

    public void setCurrentCourierId(int courierId) {
        this.courierId = courierId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        Courier courier = getItem(position);
        CourierViewHolder holder;
        View view;

        if(convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new CourierViewHolder();
            holder.mSelect = (ImageView) view.findViewById(R.id.select);
            holder.mLogo = (ImageView) view.findViewById(R.id.iv_delivery_logo);
            holder.mName = (TextView) view.findViewById(R.id.name_c);
            holder.mMobile = (TextView) view.findViewById(R.id.mobile_c);
            holder.mStatus = (TextView) view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CourierViewHolder) view.getTag();
        }

        if(courier.getCourierId() == courierId) {
            holder.mSelect.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows
            // keep the same layout.
            holder.mSelect.setVisibility(View.INVISIBLE);
        }

        // The logo bitmap is obtained through Soldier.getURLimage on every bind, recycled rows
        // included.
        Bitmap logoImage = Soldier.getURLimage(courier.getLogo());
        holder.mLogo.setImageBitmap(logoImage);
        holder.mName.setText(courier.getNanme());
        holder.mMobile.setText(courier.getMobile());
        // Status 1 shows a fixed label; any other value writes empty text, which also clears a
        // label left on a recycled row.
        String status1 = "";
        if(courier.getStatus() == 1) {
            status1 = "默认";
        }
        holder.mStatus.setText(status1);

        return view;


    }
}
