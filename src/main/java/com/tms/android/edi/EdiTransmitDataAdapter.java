/*
 * Supplies the rows of the batch list, one per TableRow, each showing the batch id, record count
 * and customer id next to a checkbox. Check state lives in checkedPositions, a set of positions,
 * not in the row views: getView restores each recycled CheckBox from the set, and the CheckBox
 * listener adds or removes that position, so checks survive scrolling. TransmitDataAsyncTask reads
 * the set to decide which batches to send.
 */
package com.tms.android.edi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EdiTransmitDataAdapter extends BaseAdapter {

    List<TableRow> batches = new ArrayList<TableRow>();
    /**
     * Holds positions, not row ids, so it matches the right rows only while batches keeps its
     * order; a set holds each position at most once.
     */
    final Set<Integer> checkedPositions = new HashSet<Integer>();
    Context context;

    public EdiTransmitDataAdapter(Context context, Object[] entities) {
        // A null array gives an empty list; every element must be a TableRow, or the cast throws.
        if(entities != null) {
            for(int i=0; i<entities.length; i++) {
                batches.add((TableRow)entities[i]);
            }
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return batches.size();
    }

    @Override
    public Object getItem(int position) {
        return batches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TableRow batchRow = batches.get(position);
        ViewHolder holder = null;

        // Inflates a row and creates its holder only for a new view; recycled views reuse the
        // holder stored in their tag.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.edi_transmitdata_listrow, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.batch.setText(batchRow.getString("id"));

        holder.recordCount.setText(batchRow.getString("record_count"));
        holder.txtCustomer.setText(batchRow.getString("customer_id"));

        final int pos = position;
        // Clears the old listener before setChecked, so restoring a recycled view's state cannot
        // fire the previous row's listener and change the set for the wrong position.
        holder.checkSelected.setOnCheckedChangeListener(null);
        holder.checkSelected.setChecked(checkedPositions.contains(pos));
        holder.checkSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    checkedPositions.add(pos);
                }
                else {
                    checkedPositions.remove(pos);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so getView avoids repeated lookups.
     */
    static class ViewHolder {
        final TextView batchLabel;
        final CheckedTextView batch;
        final TextView recordCountLabel;
        final TextView recordCount;
        final CheckBox checkSelected;
        final TextView txtCustomer;

        public ViewHolder(View view) {
            this.batchLabel = (TextView) view.findViewById(R.id.txtTransmitBatchLabel);
            this.batch = (CheckedTextView) view.findViewById(R.id.txtEdiTransmitBatch);

            this.recordCountLabel = (TextView) view.findViewById(R.id.txtEdiTransmitRecCountLabel);
            this.recordCount = (TextView) view.findViewById(R.id.txtEdiTransmitRecordCount);
            this.checkSelected = (CheckBox) view.findViewById(R.id.checkTransmitEdiBatches);
            this.txtCustomer = view.findViewById(R.id.txtEdiTransmitCustomer);
        }
    }
}
