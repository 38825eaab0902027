/*
 * Shows each TableRow of a list as one line of text, using the row's toString as the displayed
 * text. A null list gives zero items. getList returns the same list so that subclasses can map a
 * clicked position back to its row.
 */
package com.tms.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.models.TableRow;

import java.util.List;

/**
 * RecyclerView adapter for displaying a list of search result rows
 */

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {

    /**
     * The wildcard type lets callers pass a list of any TableRow subtype without copying it; only
     * reading is possible through this type.
     */
    List<? extends TableRow> mTableRows;
    Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvText;

        public ViewHolder(View v) {
            super(v);
            tvText = (TextView)v.findViewById(R.id.listText);
        }
    }

    public SearchListAdapter(Context c, List<? extends TableRow> tableRows) {
        this.mContext = c;
        this.mTableRows = tableRows;
    }

    public List<? extends TableRow> getList() {
        return this.mTableRows;
    }

    @Override
    public SearchListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.generic_listrow, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int pos) {
        // No null check is needed here because RecyclerView binds only positions below
        // getItemCount, and that count is 0 when the list is null.
        final TableRow tableRow = mTableRows.get(pos);
        vh.tvText.setText(tableRow.toString());
    }

    @Override
    public int getItemCount() {
        if (mTableRows != null) {
            return mTableRows.size();
        }
        return 0;
    }

}
