/*
 * Renders Recipient items for a ListView, showing the recipient number and the final take code.
 * New rows are inflated from the constructor's layout with a RecipientViewHolder in the tag.
 * Recycled rows take the holder back from the tag and have both fields rewritten.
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

import com.xys.libzxing.zxing.entity.Recipient;
import com.xys.libzxing.zxing.entity.RecipientViewHolder;

import java.util.List;

public class RecipientAdapter extends ArrayAdapter<Recipient> {
    private int resourceId;
    public RecipientAdapter(@NonNull Context context, int resource, @NonNull List<Recipient> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        Recipient recipient = getItem(position);
        View view;
        RecipientViewHolder holder = null;

        // The tag read in the else branch is valid only for views created here, so a recycled view
        // is expected to come from this adapter.
        if(convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new RecipientViewHolder();
            holder.tvRecipientNo = (TextView) view.findViewById(R.id.recipient_no_i);
            holder.tvTakeCodeFinal = (TextView) view.findViewById(R.id.take_code_final_i);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (RecipientViewHolder) view.getTag();
        }

        // Both texts are set on each call, so a reused row never shows the previous recipient.
        holder.tvRecipientNo.setText(recipient.getRecipientNo());
        holder.tvTakeCodeFinal.setText(recipient.getTakeCodeFinal());

        return view;
    }


}
