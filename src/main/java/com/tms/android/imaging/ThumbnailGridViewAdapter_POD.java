/*
 * A RecyclerView adapter that shows ThumbnailViewItem thumbnails in a grid. A long press confirms
 * and deletes an item, and a tap passes both the item and its position to ListAdapterListener.
 * Every mutator calls notifyDataSetChanged, which rebinds all visible cells. getItems returns the
 * live list, so changes made through it are not announced. The public item field is overwritten on
 * every bind, so it holds whichever item was bound last.
 */
package com.tms.android.imaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailGridViewAdapter_POD extends RecyclerView.Adapter<ThumbnailGridViewAdapter_POD.ViewHolder> {
    private List<ThumbnailViewItem> mItems;
    private Context mContext;
    private ListAdapterListener mListener;
    private String imgPath;
    private String mAbsPath;
    /**
     * Set in onBindViewHolder to the item most recently bound, which need not be the one tapped.
     */
    public ThumbnailViewItem item;

    public ThumbnailGridViewAdapter_POD(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    /**
     * Only this constructor sets mListener, which the tap handler calls.
     */
    public ThumbnailGridViewAdapter_POD(Context context, ListAdapterListener listener) {
        mContext = context;
        mItems = new ArrayList<>();
        mListener = listener;
    }

    public void addItem(ThumbnailViewItem item) {
        Log.d(Util.getTag(), "addItem() called with: item = [" + item + "]");
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void clearList() {
        mItems.clear();
        notifyDataSetChanged();
    }


    public void removeItem(int itemIndex) {
        mItems.remove(itemIndex);
        notifyDataSetChanged();
    }


    public List<ThumbnailViewItem> getItems() {
        return mItems;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public ThumbnailViewItem getItem(int index) {
        return mItems.get(index);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.thumbnail_grid_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        item = mItems.get(position);
        // A local copy is captured by the tap lambda, so each cell reports its own item even after
        // the shared item field changes.
        ThumbnailViewItem boundItem = item;
        viewHolder.ivIcon.setImageBitmap(item.getThumbnail());

        viewHolder.itemView.setOnLongClickListener(view -> {
            new AlertDialog.Builder(mContext, R.style.McLeod_Dialogs).setMessage("Delete image?")
                    .setPositiveButton("Yes", (dialogInterface, i) -> removeItem(viewHolder.getAdapterPosition()))
                    .setNegativeButton("No", null)
                    .show();
            return true;
        });

        viewHolder.itemView.setOnClickListener(view -> {
            // Passes the item and the position captured at bind time; rebinding after each change
            // keeps them matched.
            mListener.onClickPodInRecyclerView(boundItem, position);

        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        @BindView(R.id.ivIcon)
        ImageView ivIcon;

        public ViewHolder(View view) {
            super(view);

            // Fills ivIcon through ThumbnailGridViewAdapter_POD$ViewHolder_ViewBinding.
            ButterKnife.bind(this, view);
        }

    }

    public interface ListAdapterListener {
        void onClickPodInRecyclerView(ThumbnailViewItem item, int position);
    }
}
