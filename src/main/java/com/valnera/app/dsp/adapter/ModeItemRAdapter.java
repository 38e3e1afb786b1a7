/*
 * Lists selectable mode icons. Each Integer in the list is used as the drawable level of its row's
 * image. Taps go to an OnItemClickListener with the bound position. Items are only appended
 * through addItem, each with a single-row insert notification.
 */
package com.valnera.app.dsp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 模式选择 Adapter
 */
public class ModeItemRAdapter extends RecyclerView.Adapter<ModeItemRAdapter.ModeItemViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * No-op default so taps before setOnItemClickListener simply do nothing.
     */
    private OnItemClickListener mListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }
    };

    private int mCurrentMode = 0;

    private List<Integer> mList = new ArrayList<>();

    @NonNull
    @Override
    public ModeItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mode, parent, false);
        return new ModeItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ModeItemViewHolder holder, final int position) {
        int level = mList.get(position);
        // Sets the level on the image's current drawable, which chooses the picture shown when
        // that drawable is level-aware.
        holder.iv_mode.getDrawable().setLevel(level);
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

    public void setCurrentMode() {

    }

    public void addItem(int item) {
        mList.add(item);
        // Only the new last row is announced, so rows already shown are not rebound.
        notifyItemInserted(mList.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position keeps each holder, and the drawable level set on it,
        // tied to one position.
        return position;
    }

    public class ModeItemViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_mode;

        public ModeItemViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_mode = itemView.findViewById(R.id.iv_mode);
        }
    }
}
