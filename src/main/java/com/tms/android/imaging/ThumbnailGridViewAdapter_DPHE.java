/*
 * A RecyclerView adapter that shows ThumbnailViewItem thumbnails in a grid. A long press asks for
 * confirmation and then deletes the item. A tap reports the bound position to ListAdapterListener.
 * Every mutator calls notifyDataSetChanged, which rebinds all visible cells. getItems returns the
 * live list, so changes made through it are not announced to the view.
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

public class ThumbnailGridViewAdapter_DPHE extends RecyclerView.Adapter<ThumbnailGridViewAdapter_DPHE.ViewHolder> {
    private List<ThumbnailViewItem> mItems;
    private Context mContext;
    private ListAdapterListener mListener;

    /**
     * This constructor leaves mListener null, so tap handling depends on the two-argument
     * constructor.
     */
    public ThumbnailGridViewAdapter_DPHE(Context context) {
        mContext = context;
        mItems = new ArrayList<>();
    }

    public ThumbnailGridViewAdapter_DPHE(Context context, ListAdapterListener listener) {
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


    /**
     * Returns the backing list itself, not a copy.
     */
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
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_grid_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        ThumbnailViewItem item = mItems.get(position);

        viewHolder.ivIcon.setImageBitmap(item.getThumbnail());

        // Both listeners are reset on each bind, so a recycled holder drops the handlers from its
        // earlier item.
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AlertDialog.Builder(mContext, R.style.McLeod_Dialogs).setMessage("Delete image?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reads the holder's position when "Yes" is pressed, not the
                                // position captured at bind time, so the cell's current slot is
                                // removed.
                                removeItem(viewHolder.getAdapterPosition());
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                return true;
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at bind time; notifyDataSetChanged rebinds after
                // each change, which keeps it current.
                mListener.onClickInRecyclerView(position);
            }
        });


    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ivIcon)
        ImageView ivIcon;

        public ViewHolder(View view) {
            super(view);

            // Fills ivIcon through ThumbnailGridViewAdapter_DPHE$ViewHolder_ViewBinding.
            ButterKnife.bind(this, view);
        }

    }

    public interface ListAdapterListener {
        void onClickInRecyclerView(int position);
    }
}
