/*
 * Renders Contact rows for an indexed ListView. The SectionIndexer passed in maps each position to
 * a section and back, and a row shows its section label only at that section's first position.
 * Rows reuse the view the list hands back, and each call sets both the label's visibility and the
 * name, so a recycled row keeps no stale text or visibility.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.xtgyl.soldier.R;

import com.xys.libzxing.zxing.entity.Contact;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contact> {

    private int resource;
    /**
     * Must be non-null and built over the same item order as this adapter's list, or labels land
     * on the wrong rows.
     */
    private SectionIndexer mIndexer;

    public ContactAdapter(@NonNull Context context, int resource, @NonNull List<Contact> objects, SectionIndexer indexer) {
        super(context, resource, objects);
        this.resource  = resource;
        this.mIndexer = indexer;
    }

    @NonNull
    @Override
    public View getView(int position,  View convertView, @NonNull ViewGroup parent) {
        Contact contact = getItem(position);
        View view;
        if(convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(resource, null);
        } else {
            view = convertView;
        }

        // Only the first item of each section shows the index label
        TextView tvIndex = (TextView) view.findViewById(R.id.tv_index);
        // Example: if section 2 starts at position 5, position 5 shows the label and position 6
        // hides it.
        int section = mIndexer.getSectionForPosition(position);
        if(position == mIndexer.getPositionForSection(section)) {
            tvIndex.setVisibility(View.VISIBLE);
            tvIndex.setText(contact.getPhonebookLabel());

        } else {
            tvIndex.setVisibility(View.GONE);
        }

        TextView tvContactName = (TextView) view.findViewById(R.id.tv_contact_name);
        tvContactName.setText(contact.getName());

        return view;
    }


}
