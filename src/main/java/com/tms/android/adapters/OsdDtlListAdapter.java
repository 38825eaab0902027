/*
 * Shows TableRow records as RecyclerView rows, one row per record, with five text views filled
 * from named columns. ButterKnife fills the holder's fields when each holder is created.
 * onBindViewHolder then reads the columns "upc", "__reason_desc", "descr", "cases" and "weight" of
 * the record at the bound position.
 */
package com.tms.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.TableRow;

import java.util.List;

public class OsdDtlListAdapter extends RecyclerView.Adapter<OsdDtlListAdapter.ViewHolder> {
    /**
     * This is the caller's list itself, not a copy, and the reference is final; the adapter shows
     * whatever the list holds when RecyclerView next asks for the count or binds a row.
     */
    private final List<TableRow> mOsdDtlRows;

    public OsdDtlListAdapter(List<TableRow> osdDtlRows) {
        this.mOsdDtlRows = osdDtlRows;
    }

    @Override
    public int getItemCount() {
        return this.mOsdDtlRows.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                      .inflate(R.layout.osd_dtl_listrow, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int pos) {
        final TableRow tableRow = mOsdDtlRows.get(pos);
        vh.upc.setText(tableRow.getString("upc"));
        vh.reason.setText(tableRow.getString("__reason_desc"));
        vh.description.setText(tableRow.getString("descr"));
        vh.cases.setText(tableRow.getString("cases"));
        vh.weight.setText(tableRow.getString("weight"));
    }

    /**
     * The fields are package-private rather than private because the binding class in the same
     * package assigns them directly; two ids come from the com.tms.android.mcleod2015 R class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.upc)
        TextView upc;

        @BindView(R.id.reason)
        TextView reason;

        @BindView(com.tms.android.mcleod2015.R.id.description)
        TextView description;

        @BindView(R.id.cases)
        TextView cases;

        @BindView(com.tms.android.mcleod2015.R.id.weight)
        TextView weight;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
