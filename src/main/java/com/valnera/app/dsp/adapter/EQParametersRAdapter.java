/*
 * Shows a row of equalizer bands, one EQParameters per item, each with a vertical gain slider, a
 * frequency title and a gain number. Gain is mapped onto the slider with an offset of 7. Slider
 * movement writes the new gain straight into the bound EQParameters before the OnInnerItemListener
 * callback fires, so getList already holds user edits. addItem and updateItemFrequency find a band
 * by its mNumber, not by its list position.
 */
package com.valnera.app.dsp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.R;
import com.valnera.app.dsp.equtils.EQParameters;
import com.valnera.widget.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 均衡参数调节Adapter
 */
public class EQParametersRAdapter extends RecyclerView.Adapter<EQParametersRAdapter.EQParametersViewHolder> {

    public interface OnInnerItemListener {
        void onStartTrackingTouch(EQParameters parameters);
        void onProgressChanged(EQParameters parameters, boolean fromUser);
        void onStopTrackingTouch(EQParameters parameters);
    }

    /**
     * No-op default so slider callbacks can be forwarded before setListener is called.
     */
    private OnInnerItemListener mListener = new OnInnerItemListener() {
        @Override
        public void onStartTrackingTouch(EQParameters parameters) {

        }

        @Override
        public void onProgressChanged(EQParameters parameters, boolean fromUser) {

        }

        @Override
        public void onStopTrackingTouch(EQParameters parameters) {

        }
    };

    private List<EQParameters> mList = new ArrayList<>();

    @NonNull
    @Override
    public EQParametersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gain, parent, false);
        int width = parent.getMeasuredWidth();
        EQParametersViewHolder holder = new EQParametersViewHolder(view);
        // Each band gets a fifth of the parent's measured width, so five bands fill it; for
        // example a 1000 px parent gives 200 px bands.
        holder.itemView.getLayoutParams().width = (width / 5) ;

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final EQParametersViewHolder holder, final int position) {
        final EQParameters item = mList.get(position);
        // 进度条以7为0增益
        holder.vsb_gain.setProgress((int) item.mGain + 7);
        holder.tv_frequency.setText(EQParameters.frequencyToEqTitle(item.mFrequency));
        holder.tv_gain.setText(String.valueOf((int) item.mGain));

        holder.vsb_gain.setOnChangeListener(new VerticalSeekBar.OnChangeListener() {
            @Override
            public void onChanged(VerticalSeekBar verticalSeekBar, boolean fromUser) {
                // Reverses the offset, so progress 0 stores -7 and progress 10 stores 3. The item
                // is updated before the listener runs, so the listener sees the new gain.
                item.mGain = (verticalSeekBar.getProgress() - 7);
                holder.tv_gain.setText(String.valueOf(verticalSeekBar.getProgress() - 7));
                mListener.onProgressChanged(item, fromUser);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
                mListener.onStartTrackingTouch(item);
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
                mListener.onStopTrackingTouch(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public List<EQParameters> getList() {
        return mList;
    }

    /**
     * Works as insert-or-update keyed on mNumber. A match copies frequency, gain and Q into the
     * existing object and refreshes that row; otherwise the item is appended.
     */
    public void addItem(EQParameters item) {
        for (int i = 0; i < mList.size(); i++) {
            EQParameters parameters = mList.get(i);
            if (parameters.mNumber == item.mNumber) {
                parameters.mFrequency = item.mFrequency;
                parameters.mGain = item.mGain;
                parameters.mQValue = item.mQValue;
                notifyItemChanged(i);
                return;
            }
        }
        mList.add(item);
        notifyItemInserted(mList.size() - 1);
    }

    /**
     * 清空列表
     */
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    /**
     * 根据下标获取参数
     */
    public EQParameters getItem(int index) {
        // Indexes at or past the end give null; a negative index reaches List.get, which throws.
        if (index < mList.size()) {
            return mList.get(index);
        }
        return null;
    }

    /**
     * 更新频率
     */
    public void updateItemFrequency(int index, int frequency) {
        // The index argument is compared with mNumber and is not used as a list position. Only the
        // first match changes, and nothing happens when none matches.
        for (int i = 0; i < mList.size(); i++) {
            EQParameters parameters = mList.get(i);
            if (parameters.mNumber == index) {
                parameters.mFrequency = frequency;
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setListener(OnInnerItemListener listener) {
        this.mListener = listener;
    }

    public void setList(List<EQParameters> list) {
        // Swaps the backing list without notifying RecyclerView, so a refresh is left to the
        // caller.
        this.mList = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type stops RecyclerView from reusing one band's holder
        // at another position.
        return position;
    }

    public class EQParametersViewHolder extends RecyclerView.ViewHolder {
        public VerticalSeekBar vsb_gain;
        TextView tv_frequency;
        TextView tv_gain;

        public EQParametersViewHolder(@NonNull View itemView) {
            super(itemView);
            vsb_gain = itemView.findViewById(R.id.vsb_gain);
            tv_frequency = itemView.findViewById(R.id.tv_frequency);
            tv_gain = itemView.findViewById(R.id.tv_gain);
        }

        /**
         * 点击位置是否在滑动条上
         *
         * @param x 触摸X坐标
         * @param y 触摸Y坐标
         */
        public boolean isTouchNsv(float x, float y) {
            // Needs raw screen coordinates, because the slider bounds come from
            // getLocationOnScreen; points on the edges count as inside.
            int[] location = new int[2];
            vsb_gain.getLocationOnScreen(location);
            int width = vsb_gain.getMeasuredWidth();
            int height = vsb_gain.getMeasuredHeight();

            return x >= location[0] && x <= (location[0] + width) && y >= location[1] && y <= (location[1] + height);
        }
    }
}
