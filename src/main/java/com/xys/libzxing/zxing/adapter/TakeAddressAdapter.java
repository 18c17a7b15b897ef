/*
 * Binds TakeAddress entries to swipeable RecyclerView rows. Each row's select, edit, delete and
 * bind taps go back to the hosting TakeAddressActivity through ActCallback, with the row position.
 * A ViewBinderHelper keyed by item id remembers which rows are swiped open, keeps at most one
 * open, and saves and restores that state through a Bundle. Each bind sets the station type label,
 * the bind button text and whether dragging is locked. It also highlights the row whose id equals
 * currentId, falling back to the defaults the holder captured when it was created.
 */
package com.xys.libzxing.zxing.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.xtgyl.soldier.R;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.xys.libzxing.zxing.activity.TakeAddressActivity;
import com.xys.libzxing.zxing.entity.TakeAddress;

import java.util.ArrayList;
import java.util.List;

public class TakeAddressAdapter  extends RecyclerView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TakeAddress> mDataSet = new ArrayList<TakeAddress>();
    private ActCallback actCallback;
    /**
     * Keeps the swipe open or closed state per item id, so the state follows the data rather than
     * the recycled row views.
     */
    private final ViewBinderHelper binderHelper=new ViewBinderHelper();
    private Handler adapterHandler=new Handler();
    /**
     * setCurrentId does not redraw, so a new highlight appears only when the rows are bound again.
     */
    private String currentId;

    public TakeAddressAdapter(Context context, List<TakeAddress> data) {
        mContext = context;
        mDataSet = data;
        mInflater = LayoutInflater.from(mContext);
        // The context must be a TakeAddressActivity, which serves as the callback. Any other
        // context throws ClassCastException here.
        actCallback = (TakeAddressActivity) context;
        // Opening one row's swipe closes any other open row.
        binderHelper.setOpenOnlyOne(true);

    }
    public void setCurrentId(String currentId){
        this.currentId = currentId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.take_address_list, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // A null list or an index outside it skips binding, so the row keeps whatever it showed
        // before.
        if (mDataSet != null && position >= 0 && position < mDataSet.size()) {
            TakeAddress item = mDataSet.get(position);
            //恢复该项的滑动开关状态
            binderHelper.bind(viewHolder.swipeLayout, item.getId());
            viewHolder.bind(item, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, which the constructor accepts, counts as empty.
        if (mDataSet == null) {
            return 0;
        }
        return mDataSet.size();
    }
    public interface ActCallback {
        public void clickEdit(View view, int position);
        public void clickDelete(View view, int position);
        public void clickSelect(View view, int position);
        public void clickBind(View view, int position);
    }
    /**
     * Finds the row's views once and records their initial background, name colors and type
     * visibility, so bind can put a recycled row back to its defaults.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private View deleteLayout, frontLayout, deleteText, editText;
        private TextView takeAddressName, bindText, stationType;
        private SwipeRevealLayout swipeLayout;
        private Drawable defaultBackground;
        private ColorStateList defaultNameColors;
        private int defaultStationTypeVisibility;
        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            frontLayout = itemView.findViewById(R.id.front_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            deleteText = itemView.findViewById(R.id.delete_text);
            editText = itemView.findViewById(R.id.edit_text);
            bindText = itemView.findViewById(R.id.station_bind);
            takeAddressName = itemView.findViewById(R.id.take_address_name);
            stationType = itemView.findViewById(R.id.station_type);
            defaultBackground = swipeLayout.getBackground();
            defaultNameColors = takeAddressName.getTextColors();
            defaultStationTypeVisibility = stationType.getVisibility();
        }
        /**
         * Listeners are attached again on every bind and capture the position passed here. Each
         * tap therefore reports the index the row had when it was last bound.
         */
        public void bind(TakeAddress item, final int position) {
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actCallback.clickDelete(v, position);
                }
            });
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actCallback.clickEdit(v, position);
                }
            });
            bindText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actCallback.clickBind(v, position);
                }
            });
            takeAddressName.setText(item.getName());
            // 都有归属,若绑定快递员为代收点则显示 代收点,否则，显示驿站显示出来
            // 20代表，代收点绑定的快递员Id  ，如果是4代表驿站绑定的快递员Id
            if (item.getTakeUserRoleId().equals("20")){
                stationType.setText("代收点");
                stationType.setVisibility(View.VISIBLE);
            }else if (item.getTakeUserRoleId().equals("4")){
                stationType.setText("驿站");
                stationType.setVisibility(View.VISIBLE);
            }else {
                // Any other role id clears the label and restores the layout's own visibility, so
                // a recycled row does not keep an old type label.
                stationType.setText("");
                stationType.setVisibility(defaultStationTypeVisibility);
            }
            //绑定的用户id 不为空 并且值 不为 0 ，修改站点绑定
            if (!item.getTakeUserId().equals("") && !item.getTakeUserId().equals("0")) {
                bindText.setText("修改站点");
            //绑定的用户id 为空 或者值 为 0 ，绑定站点
            } else {
                bindText.setText("绑定站点");
            }
            // Locks dragging for rows without a user id and unlocks it for the others.
            if (item.getUserId().equals("") || item.getUserId().equals("0")){
                swipeLayout.setLockDrag(true);
            } else {
                swipeLayout.setLockDrag(false);
            }
            // Highlights the row whose id matches currentId. A null or empty currentId highlights
            // nothing, and other rows get their original colors back.
            if (currentId!= null && !currentId.equals("") && item.getId().equals(currentId)){
                swipeLayout.setBackground(new ColorDrawable(Color.parseColor("#CCCCCC")));
                takeAddressName.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                swipeLayout.setBackground(defaultBackground);
                takeAddressName.setTextColor(defaultNameColors);
            }
            frontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actCallback.clickSelect(v, position);
                }
            });
        }
    }
    /**
     * Writes the open and closed swipe states into the bundle. restoreStates reads them back,
     * keyed by item id, so rows bound afterwards reopen as they were.
     */
    public void saveStates(Bundle bundle){
        //用于活动/视图保存操作开关状态
        binderHelper.saveStates(bundle);
    }
    public void restoreStates(Bundle bundle){
        //如果在之前调用过，则用于恢复活动/视图开关状态
        binderHelper.restoreStates(bundle);
    }

}
