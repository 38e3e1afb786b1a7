/*
 * Shows each filter item's Q value text and reports taps on it. A tap passes the item to the
 * OnInnerItemListener given through setListener, which must be set before any row is tapped. The
 * text is the item's string field, which SeekbarAdapter.reset rewrites together with the numeric Q
 * value.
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

public class QAdapter extends RecyclerView.Adapter<QAdapter.QViewHolder>{

    private ArrayList<Wave31FilterItem> dataList = new ArrayList<>();

    @NonNull
    @Override
    public QViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_31eq, parent, false);
        return new QViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QViewHolder holder, final int position) {
        final Wave31FilterItem item = dataList.get(position);
        holder.setIsRecyclable(false);
        holder.tv_1.setText(item.getqValueStr());

        // Only the text view gets the click listener, not itemView.
        holder.tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads dataList at click time using the bind-time position. If setDataList swaps
                // lists without a redraw, the tap reports the new list's item at that index. With
                // no listener set, this throws NullPointerException.
                mListener.clickQV(dataList.get(position));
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

    /**
     * Returns null once the position reaches the list size.
     */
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
        void clickQV(Wave31FilterItem item);
    }

    public class QViewHolder extends RecyclerView.ViewHolder{

        TextView tv_1;

        public QViewHolder(View itemView) {
            super(itemView);
            tv_1 = itemView.findViewById(R.id.tv_1);
        }
    }
}
