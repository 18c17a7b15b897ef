/*
 * Renders Member items for a ListView, with mobile, name and notice type in three TextViews. The
 * first getView for a new row inflates the constructor's layout and caches the three views in a
 * ViewHolder tag; later calls with a recycled view read them back from that tag.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.entity.Member;
import com.xys.libzxing.zxing.entity.ViewHolder;

import java.util.List;

public class MemberAdapter extends ArrayAdapter<Member> {

    private int resourceId;

    public MemberAdapter(Context context, int textViewResourceId, List<Member> objects){
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Member member = getItem(position);
        View view;
        ViewHolder holder = null;
        // A recycled view is expected to carry the ViewHolder tag set here; a view from another
        // adapter would fail the cast.
        if(convertView == null){
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent,false);
            holder = new ViewHolder();
            holder.mMobile = (TextView) view.findViewById(R.id.mobile_i);
            holder.mName = (TextView) view.findViewById(R.id.name_i);
            holder.mType = (TextView) view.findViewById(R.id.type_i);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // All three fields are reset on each call, which keeps recycled rows from showing the
        // previous member.
        holder.mMobile.setText(member.getMobile());
        holder.mName.setText(member.getName());
        holder.mType.setText(member.getNoticeType());
        return view;
    }
}
