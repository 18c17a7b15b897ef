/*
 * Renders Package rows for a ListView with company name, number, optional recipient mobile and
 * take price, a running number, and tap targets for delete and edit. Taps on the delete image go
 * to the callback's click method, and taps on the edit image, where the layout has one, go to
 * clickEdit, each with the row's position. The running number comes from the list size captured in
 * the constructor, so it reflects the list as it was when the adapter was built. A
 * PackageViewHolder in the view tag caches the child views across recycling.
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

import com.xys.libzxing.zxing.entity.Package;
import com.xys.libzxing.zxing.entity.PackageViewHolder;

import java.util.List;

public class PackageAdapter extends ArrayAdapter<Package> {

    private int resourceId;

    private ActCallback mCallback;

    /**
     * Snapshot of the list size at construction; it is not updated if the list later grows or
     * shrinks.
     */
    private int size;

    public PackageAdapter(Context context, int textViewResourceId, List<Package> objects, ActCallback callback){
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        mCallback = callback;
        size = objects.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Package pkg = getItem(position);
        View view;
        PackageViewHolder holder = null;
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent,false);
            holder = new PackageViewHolder();
            holder.mComanyName = (TextView) view.findViewById(R.id.company_i);
            holder.mNo = (TextView) view.findViewById(R.id.no_i);
            holder.mRecMobile = (TextView) view.findViewById(R.id.rec_mobile_i);
            holder.mSn = (TextView) view.findViewById(R.id.tv_delivery_name);
            holder.mDel = (ImageView) view.findViewById(R.id.iv_delivery_logo);
            holder.mTakePrice = (TextView) view.findViewById(R.id.take_price);
            holder.mEdit = (ImageView) view.findViewById(R.id.edit_logo);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PackageViewHolder) view.getTag();
        }

        // Bound on every call so recycled rows report their current position
        holder.mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.click(v, position);
            }
        });

        // findViewById returns null when the layout has no edit image, so the edit listener is
        // bound only where that view exists.
        if(holder.mEdit != null) {
            holder.mEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.clickEdit(v, position);
                }
            });
        }

        holder.mComanyName.setText(pkg.getCompanyName());
        holder.mNo.setText(pkg.getNo());
        // Null values clear the view.
        if(holder.mRecMobile != null && pkg.getRecMobile() != null) {
            holder.mRecMobile.setText(pkg.getRecMobile());
        } else if(holder.mRecMobile != null) {
            holder.mRecMobile.setText("");
        }

        // The take price follows the same rule: a missing view is skipped, and a null price blanks
        // the text.
        if(holder.mTakePrice != null && pkg.getTakePrice() != null) {
            holder.mTakePrice.setText(pkg.getTakePrice());
        } else if(holder.mTakePrice != null) {
            holder.mTakePrice.setText("");
        }


        // Rows are numbered in descending order
        String count = String.valueOf(size - position);
        holder.mSn.setText(count);
        return view;
    }

    /**
     * Implemented by the host; the positions it receives are the ones getView was called with.
     */
    public interface ActCallback {
        void click(View view, int position);
        void clickEdit(View view, int postion);
    }
}
