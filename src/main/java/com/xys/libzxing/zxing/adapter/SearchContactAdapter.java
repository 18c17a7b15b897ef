/*
 * Renders Contact items as a plain list of names, without the section labels the indexed contact
 * list uses. Each call looks up the name view and sets it, whether the row is new or recycled.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.entity.Contact;

import java.util.List;

public class SearchContactAdapter extends ArrayAdapter<Contact> {

    private int resource;

    public SearchContactAdapter(@NonNull Context context, int resource, @NonNull List<Contact> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Contact contact = getItem(position);

        View view;
        if(convertView == null) {
            // With a null parent, the layout params declared on the row's root in XML are not
            // applied.
            view = LayoutInflater.from(getContext()).inflate(resource, null);
        } else {
            view = convertView;
        }

        TextView tvContactName = (TextView) view.findViewById(R.id.tv_contact_name);
        tvContactName.setText(contact.getName());
        return view;
    }


}
