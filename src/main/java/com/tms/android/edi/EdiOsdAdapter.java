/*
 * Adapts a list of TableRow records to a ListView, giving one edi_osd_listview row per record that
 * shows its "code", "qualifier" and "quantity" strings. An item's position serves as its id.
 * getView reuses recycled row views and finds their TextViews through a ViewHolder kept in each
 * view's tag.
 */
package com.tms.android.edi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tms.android.R;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

public class EdiOsdAdapter extends BaseAdapter {

    Context context;
    /**
     * Starts empty, so getCount returns 0 when the constructor receives null.
     */
    List<TableRow> osdList = new ArrayList<TableRow>();

    public EdiOsdAdapter(Context context, List<TableRow> osdList) {
        this.context = context;

        // Copy results from param to member, keeping the empty list when none are given
        if (osdList != null) {
            // The caller's list is kept by reference, so the caller's later changes to it are what
            // the adapter shows.
            this.osdList = osdList;
        }
    }


    @Override
    public int getCount() {
        return osdList.size();
    }

    @Override
    public Object getItem(int position) {
        return osdList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the current row
        TableRow row = osdList.get(position);

        ViewHolder holder;
        // Only new views are inflated; passing parent with false gives the layout parameters from
        // the parent without attaching the view, which the ListView does itself.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.edi_osd_listview, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view always has a ViewHolder tag, because every view inflated above gets
            // one.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.code.setText(row.getString("code"));
        holder.qualifier.setText(row.getString("qualifier"));
        holder.quantity.setText(row.getString("quantity"));

        return convertView;
    }

    static class ViewHolder {
        final TextView code;
        final TextView qualifier;
        final TextView quantity;

        public ViewHolder(View view) {
            code = (TextView) view.findViewById(R.id.ediOsdCode);
            qualifier = (TextView) view.findViewById(R.id.ediOsdQualifier);
            quantity = (TextView) view.findViewById(R.id.ediOsdQuantity);
        }
    }
}
