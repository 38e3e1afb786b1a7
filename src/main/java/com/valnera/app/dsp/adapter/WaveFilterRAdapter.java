/*
 * Drives a 31-band equalizer list in which each Wave31FilterItem row shows its index, a label, a
 * gain text and a Q text, plus a vertical gain slider. Gain is stored as slider progress from 0 to
 * 24 and displayed with 12 as zero. Each slider callback writes that progress into the item before
 * forwarding it to the OnInnerItemListener. Taps on the gain or Q text go to the listener, and
 * updateItem or reset write values back and redraw the whole list. addItem and setDataList do not
 * notify RecyclerView.
 */
package com.valnera.app.dsp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.R;
import com.valnera.app.dsp.dsp.Wave31FilterItem;
import com.valnera.widget.VerticalSeekBar;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 31段均衡调节Adapter
 */
public class WaveFilterRAdapter extends RecyclerView.Adapter<WaveFilterRAdapter.EQParametersViewHolder> {
    private final Drawable leftTvBg;
    private final Drawable rightTvBg;
    private Context mContext;
    private Timer mTimer;

    public interface OnInnerItemListener {
        void clickGain(Wave31FilterItem wave31FilterItem);

        void clickQV(Wave31FilterItem wave31FilterItem);

        void onStartTrackingTouch(Wave31FilterItem item);

        void onProgressChanged(Wave31FilterItem item, boolean fromUser);

        void onStopTrackingTouch(Wave31FilterItem item);

        void onGainChanged(Wave31FilterItem item);
    }

    /**
     * Starts null, so setListener must be called before any row is tapped or dragged.
     */
    private OnInnerItemListener mListener;
    private ArrayList<Wave31FilterItem> dataList;

    /**
     * Finds the first item whose index string equals indexNum, sets its gain (in the 0 to 24
     * slider scale) and Q, then redraws every row. An unknown indexNum changes nothing.
     */
    public void updateItem(String indexNum, int gain, int qValue) {
        if (dataList != null && dataList.size() > 0) {
            for (Wave31FilterItem item : dataList) {
                if (item.getIndexNum().equals(indexNum)) {
                    item.setGain(gain);
                    item.setqValue(qValue);
                    notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    public WaveFilterRAdapter(Context context) {
        this.mContext = context;
        leftTvBg = context.getDrawable(R.drawable.eq_31_item_tv_bg);
        rightTvBg = context.getDrawable(R.drawable.eq_31_item_tv_bg_right);
        dataList = new ArrayList<>();
        mTimer = new Timer();


    }

    @NonNull
    @Override
    public EQParametersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_31eq, parent, false);
        return new EQParametersViewHolder(view);
    }

    public void reset(){
        for (Wave31FilterItem wave31FilterItem: dataList){
            // Moves every band to the middle of the slider, which displays as 0. Q is set as both
            // the number and the text because rows show getqValueStr, not the number.
            wave31FilterItem.setqValue(1200);
            wave31FilterItem.setqValueStr("1.2");
            wave31FilterItem.setGain(12);

        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final EQParametersViewHolder holder, final int position) {
        Wave31FilterItem item = dataList.get(position);
        holder.vsb_gain.getProgress();

        // Holders are kept out of the recycle pool, so each keeps the listeners bound here to its
        // own item.
        holder.setIsRecyclable(false);

        holder.tv_1.setText(item.getIndexNum());
        holder.tv_2.setText(item.getPlString());

        // Progress 12 displays as 0; for example, a stored gain of 18 shows 6 and a gain of 3
        // shows -9.
        holder.tv_3.setText(String.valueOf(item.getGain() - 12));
        holder.tv_4.setText(item.getqValueStr());

        holder.vsb_gain.setProgress(item.getGain());
        holder.tv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clickGain(item);
            }
        });

        holder.tv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clickQV(item);

            }
        });

        // Every callback stores the raw progress, not the displayed value, before notifying, so
        // listeners read the 0 to 24 scale.
        holder.vsb_gain.setOnChangeListener(new VerticalSeekBar.OnChangeListener() {
            @Override
            public void onChanged(VerticalSeekBar verticalSeekBar, boolean fromUser) {
                    item.setGain(verticalSeekBar.getProgress());
                    mListener.onProgressChanged(item, fromUser);


            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar verticalSeekBar) {
                item.setGain(verticalSeekBar.getProgress());
                mListener.onStartTrackingTouch(item);
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar verticalSeekBar) {
                item.setGain(verticalSeekBar.getProgress());
                mListener.onStopTrackingTouch(item);
            }
        });
    }

    public ArrayList<Wave31FilterItem> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<Wave31FilterItem> dataList) {
        // Keeps the caller's list without notifying, so a refresh is left to the caller.
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    public void addItem(Wave31FilterItem item) {
        // Appends without notifying RecyclerView; the new row shows only after a later notify
        // call.
        dataList.add(item);
    }


    public void setListener(OnInnerItemListener listener) {
        this.mListener = listener;
    }

    /**
     * 根据下标获取项
     */
    public Wave31FilterItem getItem(int index) {
        // Indexes at or past the end give null; a negative index reaches List.get, which throws.
        if (index < dataList.size()) {
            return dataList.get(index);
        }
        return null;
    }


    public class EQParametersViewHolder extends RecyclerView.ViewHolder {
        public VerticalSeekBar vsb_gain;
        TextView tv_1;
        TextView tv_2;
        TextView tv_3;
        TextView tv_4;

        public EQParametersViewHolder(View itemView) {
            super(itemView);

            vsb_gain = itemView.findViewById(R.id.sb_item31eq_gain);
            // Caps progress at 24, so after the offset of 12 used when binding, the slider spans
            // -12 to +12.
            vsb_gain.setMax(24);

            tv_1 = itemView.findViewById(R.id.tv_1);
            tv_2 = itemView.findViewById(R.id.tv_2);
            tv_3 = itemView.findViewById(R.id.tv_3);
            tv_4 = itemView.findViewById(R.id.tv_4);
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
