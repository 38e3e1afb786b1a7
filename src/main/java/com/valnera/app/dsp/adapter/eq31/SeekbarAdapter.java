/*
 * Binds one vertical seek bar per filter item to that item's gain. Each bar movement is written
 * back into the item before it is forwarded to the OnInnerItemListener. Items are changed in
 * place, so any other adapter holding the same objects shows the new gain once it is redrawn.
 */
package com.valnera.app.dsp.adapter.eq31;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.R;
import com.valnera.app.dsp.dsp.Wave31FilterItem;
import com.valnera.widget.VerticalSeekBar;

import java.util.ArrayList;

public class SeekbarAdapter extends RecyclerView.Adapter<SeekbarAdapter.SeekbarViewHolder>{

    private ArrayList<Wave31FilterItem> dataList = new ArrayList<>();

    public void reset(){
        for (Wave31FilterItem item: dataList) {
            // The numeric Q value and its display string are set as a pair, so QAdapter's text
            // matches the stored value. A gain of 12 is half the bar's maximum of 24 and shows as
            // 0 in GainAdapter.
            item.setqValue(1200);
            item.setqValueStr("1.2");
            item.setGain(12);
        }
        // Only this adapter redraws. Other adapters showing these items need their own notify
        // call.
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SeekbarViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_31eq_seekbar, parent, false);
        return new SeekbarViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SeekbarViewHolder holder, int position) {
        final Wave31FilterItem item = dataList.get(position);
        holder.setIsRecyclable(false);

        // The starting progress is set before this binding's listener is attached, so that
        // listener does not receive it.
        holder.vsb_gain.setProgress(item.getGain());
        holder.vsb_gain.setOnChangeListener(new VerticalSeekBar.OnChangeListener() {
            @Override
            public void onChanged(VerticalSeekBar seekBar, boolean fromUser) {
                // Each callback copies the bar's progress into the item first, so the listener
                // reads the current gain. mListener must be set beforehand, or the callback throws
                // NullPointerException.
                item.setGain(seekBar.getProgress());
                mListener.onProgressChanged(item, fromUser);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                item.setGain(seekBar.getProgress());
                mListener.onStartTrackingTouch(item);
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                item.setGain(seekBar.getProgress());
                mListener.onStopTrackingTouch(item);
            }
        });
    }

    public ArrayList<Wave31FilterItem> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<Wave31FilterItem> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void addItem(Wave31FilterItem dataItem){
        dataList.add(dataItem);
    }

    public Wave31FilterItem getItem(int position){
        if (position < dataList.size()){
            return dataList.get(position);
        }else {
            return null;
        }
    }


    private OnInnerItemListener mListener;

    public void setListener(OnInnerItemListener mListener) {
        this.mListener = mListener;
    }
    public interface OnInnerItemListener{
        void onProgressChanged(Wave31FilterItem wavFilterItem, boolean fromUser);
        void onStartTrackingTouch(Wave31FilterItem wavFilterItem);
        void onStopTrackingTouch(Wave31FilterItem wavFilterItem);
    }


    public class SeekbarViewHolder extends RecyclerView.ViewHolder{

        public VerticalSeekBar vsb_gain;

        public SeekbarViewHolder(View itemView) {
            super(itemView);
            vsb_gain = itemView.findViewById(R.id.sb_item31eq_gain);
            // Caps the bar at 24, which bounds the gain every row can write.
            vsb_gain.setMax(24);

        }
    }
}
