/*
 * Shows map-error rows in a RecyclerView, one text line per row, taken from its error_descr
 * column. Each row view is inflated from a shared one-line layout. Its TextView is found once in
 * the ViewHolder and reused as rows are recycled.
 */
package com.tms.android.edi;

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
 * Lists the map errors of an EDI record, one row per edi_map_error showing its error_descr.
 */
public class EdiMapErrorAdapter extends RecyclerView.Adapter<EdiMapErrorAdapter.ViewHolder> {

    Context mContext;
    /**
     * May be null when the record has no map errors; getItemCount then reports 0.
     */
    List<TableRow> mMapErrors;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvText;

        public ViewHolder(View v) {
            super(v);
            // Found once per inflated row, so binding a recycled row does not search the view tree
            // again.
            tvText = (TextView)v.findViewById(R.id.listText);
        }
    }

    public EdiMapErrorAdapter(Context context, List<TableRow> mapErrors) {
        this.mContext = context;
        this.mMapErrors = mapErrors;
    }

    @Override
    public EdiMapErrorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent still
        // supplies the layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.generic_listrow, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int pos) {
        // A null list gives getItemCount 0, so this is never reached with no list.
        vh.tvText.setText(mMapErrors.get(pos).getString("error_descr"));
    }

    @Override
    public int getItemCount() {
        if (mMapErrors != null) {
            return mMapErrors.size();
        }
        return 0;
    }
}
