/*
 * Fills an ArrayAdapter of Package rows with the company name, the number, a frame-floor label and
 * a countdown serial number. Taps on each row's delete icon go to the ActCallback given at
 * construction, together with the row position.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import com.zenvitor.Soldier;
import com.xys.libzxing.zxing.entity.Package;
import com.xys.libzxing.zxing.entity.PackageViewHolder;

import java.util.List;

public class StockAdapter extends ArrayAdapter<Package> {
    /**
     * size holds the list length read in the constructor, and the serial numbers are counted from
     * it.
     */
    private int resourceId, size;
    private ActCallback mCallback;

    public StockAdapter(Context context, int resource, List<Package> objects, ActCallback actCallback) {
        super(context, resource, objects);
        resourceId = resource;
        mCallback = actCallback;
        size = objects.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Package i = getItem(position);
        View view;
        PackageViewHolder viewHolder;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            viewHolder = new PackageViewHolder();
            viewHolder.mComanyName = (TextView) view.findViewById(R.id.company_i);
            viewHolder.mNo = (TextView) view.findViewById(R.id.no_i);
            viewHolder.mFrameFloor = (TextView) view.findViewById(R.id.frame_floor);
            viewHolder.mSn = (TextView) view.findViewById(R.id.tv_delivery_name);
            viewHolder.mDel = (ImageView) view.findViewById(R.id.iv_delivery_logo);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (PackageViewHolder) view.getTag();
        }
        // The listener is replaced on every bind, so a recycled row reports the position it shows
        // now, not the one it was inflated for.
        viewHolder.mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.click(v, position);
            }
        });
        viewHolder.mComanyName.setText(i.getCompanyName());
        viewHolder.mNo.setText(i.getNo());
        // Numbers the rows from the end. With size 5, position 0 shows 5 and position 4 shows 1.
        String sn = String.valueOf(size - position);
        viewHolder.mSn.setText(sn);
        // Frame A with floor 3 gives A-3. Floor 3 alone gives -3, frame A alone gives A, and
        // neither gives an empty label.
        String f = "";
        if (!Soldier.isEmpty(i.getFrame())) f = i.getFrame();
        if (!Soldier.isEmpty(i.getFloor())) f = f + "-" + i.getFloor();
        viewHolder.mFrameFloor.setText(f);
        return view;
    }

    public interface ActCallback {
        public void click(View v, int position);
    }
}
