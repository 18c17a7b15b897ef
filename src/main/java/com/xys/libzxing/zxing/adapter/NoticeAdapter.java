/*
 * Renders Notice items for a ListView, showing only each notice's name. The constructor's layout
 * is inflated for new rows, and a NoticeViewHolder in the view tag caches the name view for
 * recycled ones.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.entity.Notice;
import com.xys.libzxing.zxing.entity.NoticeViewHolder;

import java.util.List;

public class NoticeAdapter extends ArrayAdapter<Notice> {

    private int type;
    private int resourceId;

    public NoticeAdapter(Context context, int resource, List<Notice> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
    }

    public void setType(int type) {
        this.type = type;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        Notice notice = getItem(position);
        NoticeViewHolder holder;
        View view;

        // A null convertView means a new row: it is inflated against parent for layout params but
        // not attached, because the list attaches it itself.
        if(convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new NoticeViewHolder();
            holder.mName = (TextView) view.findViewById(R.id.notice_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NoticeViewHolder) view.getTag();
        }

        // Set on each call, so a recycled row never keeps the previous notice's text.
        holder.mName.setText(notice.getName());

        return view;

    }
}
