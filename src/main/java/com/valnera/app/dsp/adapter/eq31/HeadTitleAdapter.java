/*
 * Renders a row of clickable titles and shows an underline view under those marked selected. A
 * click goes to the registered OnItemClickListener with the row's position. updateItem marks every
 * title whose name matches the given one as selected, clears the rest, and then redraws all rows.
 */
package com.valnera.app.dsp.adapter.eq31;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valnera.app.dsp.R;
import com.valnera.app.dsp.adapter.eq31.bean.Title;

import java.util.ArrayList;

public class HeadTitleAdapter extends RecyclerView.Adapter<HeadTitleAdapter.IndexViewHolder>{

    /**
     * Starts as a no-op, so a click before setOnItemClickListener does nothing. Passing null later
     * makes any click throw NullPointerException.
     */
    private OnItemClickListener mListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }
    };

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mListener = onItemClickListener;
    }

    private ArrayList<Title> dataList = new ArrayList<>();

    @NonNull
    @Override
    public IndexViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_31eq_head_title, parent, false);
        return new IndexViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final IndexViewHolder holder, final int position) {
        final Title title = dataList.get(position);
        holder.setIsRecyclable(false);
        holder.tv_1.setText(title.getName());
        // INVISIBLE rather than GONE keeps the underline's space, so the row's layout does not
        // shift when selection changes.
        holder.view_nor_bottom.setVisibility(title.getSelect()? View.VISIBLE: View.INVISIBLE);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the position captured when this row was bound, not one looked up at click
                // time.
                mListener.onItemClick(holder.itemView, position);
            }
        });

    }

    public ArrayList<Title> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<Title> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void addItem(Title dataItem){
        dataList.add(dataItem);
    }

    public Title getItem(int position){
        if (position < dataList.size()){
            return dataList.get(position);
        }else {
            return null;
        }
    }
    /**
     * Selection goes by name equality. Given titles A, B and C and a Title named B, B becomes
     * selected and A and C are cleared. Titles with duplicate names would all be selected. A null
     * argument changes nothing, while a list title with a null name throws NullPointerException.
     */
    public void updateItem(Title dataItem){
        if (dataItem==null){
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            Title title = dataList.get(i);
            if (title.getName().equals(dataItem.getName())){
                title.setSelect(true);
            }else {
                title.setSelect(false);
            }
        }
        notifyDataSetChanged();
    }



    public class IndexViewHolder extends RecyclerView.ViewHolder{

        TextView tv_1;
        View view_nor_bottom;

        public IndexViewHolder(View itemView) {
            super(itemView);
            tv_1 = itemView.findViewById(R.id.tv_1);
            view_nor_bottom = itemView.findViewById(R.id.view_nor_bottom);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
