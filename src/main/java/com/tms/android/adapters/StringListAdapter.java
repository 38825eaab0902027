package com.tms.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tms.android.R;

import java.util.List;

/**
 * RecyclerView adapter for displaying a list of strings, one line of text per row.
 */
public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ViewHolder> {

    /**
     * Holds the caller's list as given. May be null; getItemCount then reports 0.
     */
    private List<String> mStringList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView)v.findViewById(R.id.listText);
        }
    }

    public StringListAdapter(List<String> strings) {
        this.mStringList = strings;
    }

    @Override
    public StringListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.generic_listrow, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StringListAdapter.ViewHolder vh, int pos) {
        vh.mTextView.setText(mStringList.get(pos));
    }

    @Override
    public int getItemCount() {
        if (mStringList != null) {
            return mStringList.size();
        }
        return 0;
    }
}
