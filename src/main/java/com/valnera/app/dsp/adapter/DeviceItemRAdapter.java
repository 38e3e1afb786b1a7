/*
 * Backs a RecyclerView list of scanned devices, one row per DeviceItem, showing its name and a
 * connection-state label. Callers fill the list with setList or grow it through
 * updateItem(DeviceItem), which merges by address, while updateItem(String, int) only changes the
 * state of a row already present. Each change sends the narrowest matching RecyclerView
 * notification, and row taps go to the registered OnItemClickListener with the position that row
 * was bound at.
 */
package com.valnera.app.dsp.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.R;
import com.valnera.bt.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描到设备的Adapter
 */
public class DeviceItemRAdapter extends RecyclerView.Adapter<DeviceItemRAdapter.DeviceItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * No-op default so a tap before setOnItemClickListener is called does nothing instead of
     * needing a null check.
     */
    private OnItemClickListener mListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }
    };

    private List<DeviceItem> mList = new ArrayList<>();

    /**
     * 设置列表
     */
    public void setList(List<DeviceItem> list) {
        // Keeps the caller's list object, not a copy, so later clear and updateItem calls change
        // that same list.
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * 根据下标获取设备
     */
    public DeviceItem getItem(int index) {
        // Indexes at or past the end give null; a negative index reaches List.get, which throws.
        if (index < mList.size()) {
            return mList.get(index);
        }
        return null;
    }

    /**
     * 清空列表
     */
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * 更新设备状态
     */
    public void updateItem(DeviceItem item) {
        if (item == null) return;
        for (int i = 0; i < mList.size(); i++) {
            DeviceItem deviceItem = mList.get(i);
            // Rows are matched by address, so every stored item needs a non-null mAddress. A known
            // device always gets the new state, but its name only when the new name is non-empty,
            // so a nameless scan result keeps an earlier name.
            if (deviceItem.mAddress.equals(item.mAddress)) {
                if (!TextUtils.isEmpty(item.mName)) {
                    deviceItem.mName = item.mName;
                }
                deviceItem.mState = item.mState;
                notifyItemChanged(i);
                return;
            }
        }
        // An unseen address is appended, and only the new last row is announced as inserted.
        mList.add(item);
        notifyItemInserted(mList.size() - 1);
    }

    /**
     * 更新设备连接状态
     */
    public DeviceItem updateItem(String bleMac, int state) {
        // Only changes a device already listed and never inserts; it returns the updated item, or
        // null when no address matches, so the caller can tell the two cases apart.
        for (int i = 0; i < mList.size(); i++) {
            DeviceItem deviceItem = mList.get(i);
            if (deviceItem.mAddress.equals(bleMac)) {
                deviceItem.mState = state;
                notifyItemChanged(i);
                return deviceItem;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public DeviceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new DeviceItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DeviceItemViewHolder holder, final int position) {
        DeviceItem item = mList.get(position);
        // Rows without a name show a placeholder string instead of blank text.
        if (!TextUtils.isEmpty(item.mName)) {
            holder.ctv_name.setText(item.mName);
        } else {
            holder.ctv_name.setText(R.string.device_name_not_found);
        }
        // 2: 已连接, 1: 连接中
        if (item.mState == 2) {
            holder.ctv_state.setVisibility(View.VISIBLE);
            holder.ctv_state.setText(R.string.device_connected);
            holder.ctv_name.setChecked(true);
            holder.ctv_state.setChecked(true);
        } else {
            holder.ctv_name.setChecked(false);
            holder.ctv_state.setChecked(false);
            if (item.mState == 1) {
                holder.ctv_state.setVisibility(View.VISIBLE);
                holder.ctv_state.setText(R.string.device_connecting);
            } else {
                holder.ctv_state.setVisibility(View.GONE);
            }
        }
        // A new click listener replaces the old one on every bind, so the position reported is the
        // one this holder was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(holder.itemView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public static class DeviceItemViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView ctv_name;
        public CheckedTextView ctv_state;

        public DeviceItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ctv_name = itemView.findViewById(R.id.ctv_name);
            ctv_state = itemView.findViewById(R.id.ctv_state);
        }
    }
}
