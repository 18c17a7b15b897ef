/*
 * Feeds Delivery items to a RecyclerView, showing each item's logo loaded through Glide and its
 * name. A click listener is attached once per holder in onCreateViewHolder and forwards taps to
 * the ActCallback given at construction, with the tapped view and the holder's adapter position.
 * The list is stored by reference, so changes to it appear only after the caller notifies the
 * adapter.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.xtgyl.soldier.R;

import com.bumptech.glide.Glide;
import com.xys.libzxing.zxing.entity.Delivery;

import java.util.List;

public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.ViewHolder> {

    private Context mContext;

    private ActCallback mCallback;

    private List<Delivery> mDeliveryList;

    public DeliveryAdapter(Context context, List<Delivery> deliveryList, ActCallback mCallback) {
        this.mContext = context;
        this.mDeliveryList = deliveryList;
        this.mCallback = mCallback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_item,parent,false);
        final ViewHolder holder = new ViewHolder(view);
        holder.deliveryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured at creation, because a holder is rebound
                // to other items as it is recycled; it can be RecyclerView.NO_POSITION if the item
                // was removed before the next layout.
                int position = holder.getAdapterPosition();
                mCallback.click(v, position);

            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(DeliveryAdapter.ViewHolder holder, int position) {

        Delivery delivery = mDeliveryList.get(position);
        Glide.with(mContext).load(delivery.getLogoUrl()).into(holder.deliveryImage);
        holder.deliveryName.setText(delivery.getName());

    }

    @Override
    public int getItemCount() {
        return mDeliveryList.size();
    }

    /**
     * Caches the row root, which takes the clicks, plus its logo and name views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        View deliveryView;
        ImageView deliveryImage;
        TextView deliveryName;
        public ViewHolder(View view) {

            super(view);
            deliveryView = view;
            deliveryImage = (ImageView) view.findViewById(R.id.iv_delivery_logo);
            deliveryName = (TextView) view.findViewById(R.id.tv_delivery_name);

        }
    }
    /**
     * Implemented by the host to react to row taps.
     */
    public interface ActCallback {
        void click(View view, int position);
    }
}
