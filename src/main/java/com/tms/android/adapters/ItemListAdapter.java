/*
 * Turns a list of Item pairs into two-line RecyclerView rows. onCreateViewHolder inflates the
 * two-line row layout, the ViewHolder looks up its two TextViews once, and onBindViewHolder copies
 * the text and subtext of the item at the given position into them.
 */
package com.tms.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tms.android.R;

import java.util.List;

/**
 * RecyclerView adapter for displaying a list of items,
 * each consisting of a primary and secondary line of text.
 */

public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {

    /**
     * This holds the caller's list itself, so getItemCount and binding always read its current
     * contents; the caller must notify the adapter after changing it.
     */
    private List<Item> mItemList;

    /**
     * Not static, so each holder also carries a reference to its adapter; the findViewById lookups
     * run once per holder rather than on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;
        private TextView mSubtextView;
        public ViewHolder(View v) {
            super(v);
            mTextView = (TextView)v.findViewById(R.id.listText);
            mSubtextView = (TextView)v.findViewById(R.id.listSubtext);
        }
    }

    public static class Item {
        private String text;
        private String subtext;

        public Item(String t, String st) {
            this.text = t;
            this.subtext = st;
        }
    }

    public ItemListAdapter(List<Item> items) {
        this.mItemList = items;
    }

    @Override
    public ItemListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.generic_listrow_2line, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemListAdapter.ViewHolder vh, int pos) {
        vh.mTextView.setText(mItemList.get(pos).text);
        vh.mSubtextView.setText(mItemList.get(pos).subtext);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }
}
