/*
 * Displays each filter item's PL string in a text row and shares its row layout with GainAdapter
 * and IndexAdapter. Data comes in through setDataList, which keeps the caller's list itself, or
 * through addItem. Neither one triggers a redraw, so the caller must notify the adapter
 * afterwards.
 */
package com.valnera.app.dsp.adapter.eq31;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.R;
import com.valnera.app.dsp.dsp.Wave31FilterItem;

import java.util.ArrayList;

public class PLAdapter extends RecyclerView.Adapter<PLAdapter.PLViewHolder>{

    private ArrayList<Wave31FilterItem> dataList = new ArrayList<>();

    @NonNull
    @Override
    public PLViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_31eq, parent, false);
        return new PLViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PLViewHolder holder, int position) {
        final Wave31FilterItem item = dataList.get(position);
        holder.setIsRecyclable(false);
        // The item supplies the text already formatted. Unlike GainAdapter's offset, no conversion
        // is applied here.
        holder.tv_1.setText(item.getPlString());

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

    /**
     * Positions at or past the end yield null rather than an exception.
     */
    public Wave31FilterItem getItem(int position){
        if (position < dataList.size()){
            return dataList.get(position);
        }else {
            return null;
        }
    }


    public class PLViewHolder extends RecyclerView.ViewHolder {

        TextView tv_1;

        public PLViewHolder(View itemView) {
            super(itemView);
            tv_1 = itemView.findViewById(R.id.tv_1);
        }
    }
}
