/*
 * A BaseAdapter that shows ThumbnailViewItem thumbnails in a grid, backed by an ArrayList. Every
 * mutator calls notifyDataSetChanged so the grid redraws. replaceItem removes by index; if the
 * index is out of range, it instead removes the first item with the same path. It then inserts at
 * the index, or appends if the index is still out of range. getView reuses recycled cells through
 * a ViewHolder kept in the view's tag.
 */
package com.tms.android.imaging;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tms.android.R;
import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailGridViewAdapter extends BaseAdapter {
    private List<ThumbnailViewItem> mItems;
    private Context mContext;

    public ThumbnailGridViewAdapter(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    public void addItem(ThumbnailViewItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }


    /**
     * List.remove throws IndexOutOfBoundsException for an invalid index, before
     * notifyDataSetChanged is reached.
     */
    public void removeItem(int itemIndex) {
        mItems.remove(itemIndex);
        notifyDataSetChanged();
    }

    public void replaceItem(int itemIndex, ThumbnailViewItem newItem) {
        // A null item is rejected before the list is touched, so the list is left unchanged.
        if(newItem == null) {
            Log.e(Util.getTag(), "replaceItem: newItem is null, exiting.");
            return;
        }


        // Replace Item
        Log.d(Util.getTag(), "Original ArrayList: " + mItems.toString());
        try {
            // An out-of-range index makes remove throw, which switches to the path-based search
            // below.
            mItems.remove(itemIndex);
            Log.d(Util.getTag(), "Removed Item at: " + itemIndex);
        } catch (Exception e) {
            Log.e(Util.getTag(), "replaceItem: Searching for [" + newItem.getPath() + "] to remove before adding because original position [" + itemIndex + "] was out of bounds", e);
            boolean notFound = true;
            // remove only the first item with the same path
            for (int i = 0; mItems.size() > i; i++) {
                if(mItems.get(i).getPath().equals(newItem.getPath())) {
                    mItems.remove(i);
                    notFound = false;
                    break;
                }
            }

            if(notFound) {
                Log.e(Util.getTag(), "replaceItem: Found no match for ["+ newItem.getPath() + "] to remove");
            }
        }


        try {
            // Example with three items: replaceItem(1, x) removes index 1 and inserts x at index
            // 1, so the size stays 3. replaceItem(5, x) fails both index calls, so after a path
            // match is removed, x is appended at index 2.
            mItems.add(itemIndex, newItem);
        } catch (Exception e) {
            mItems.add(newItem);
            Log.e(Util.getTag(), "replaceItem: Added ["+ newItem.getPath() + "] to end of list due to exception", e);
        }
        Log.d(Util.getTag(), "Updated ArrayList: " + mItems.toString());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same item gets a different id after an insert or
        // removal before it.
        return position;
    }

    private static class ViewHolder {
        ImageView ivIcon;

        public ViewHolder(View view) {
            ivIcon = view.findViewById(R.id.ivIcon);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell is inflated only when no recycled view is offered; otherwise the holder saved
        // in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.thumbnail_grid_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ThumbnailViewItem item = mItems.get(position);
        // getThumbnail runs on every bind, on the UI thread; for file-backed items this decodes
        // the image each time.
        viewHolder.ivIcon.setImageBitmap(item.getThumbnail());
        return convertView;
    }
}
