/*
 * Shows a switchable list of handling requirements that come from two sources, rows an API
 * supplies and rows already on an order, each keyed by unique id. addList stores rows in one of
 * two sparse maps. processRowList then rebuilds the displayed list from the API keys, preferring
 * the order's row when both share an id, and resets the per-position switch state and the caption
 * list. Binding a row sets its switch from that state. Each later switch change updates the state
 * and the caption list, shows or hides the row's extra inputs, and reports to the click handler.
 */
package com.tms.android.ltldrivers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.RowHandlingRequirement;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

import java.util.ArrayList;
import java.util.List;

/**
 * List Adapter for accessorial handling requirements
 */

public class AccessorialAdapter extends RecyclerView.Adapter<AccessorialAdapter.ViewHolder> {

    /*
    The interface that receives checkbox clicks
     */
    public interface AccessorialAdapterOnClickHandler {
        /**
         * Receives the captions of API rows switched on, in the order they were added, and whether
         * any position in the switch state is on.
         */
        void onClick(List<String> checkedCaptions, boolean isCheckedAtLeastOneBool);
    }

    /**
     * Order rows keyed by unique id. One appears in the list only when the API map holds the same
     * id, and a later row with the same id replaces the earlier one.
     */
    private SparseArrayCompat<RowHandlingRequirement> mFromOrdersMap = new SparseArrayCompat<>();
    /**
     * API rows keyed by unique id. Its keys alone decide which rows are listed, in ascending id
     * order because SparseArrayCompat keeps its keys sorted.
     */
    private SparseArrayCompat<RowHandlingRequirement> mApiMap = new SparseArrayCompat<>();

    /**
     * Rebuilt by processRowList, so index i matches the API map's i-th key and index i of
     * mHasChangedArray.
     */
    private List<RowHandlingRequirement> mRowList = new ArrayList<>();

    /**
     * Switch state for each list position, all false after every rebuild; its length equals the
     * number of listed rows.
     */
    private boolean mHasChangedArray[];
    /**
     * Captions are added and removed by their text, so removing one takes out the first equal
     * string even when two rows share a title.
     */
    private List<String> mAccessorialList;

    // Who receives clicks
    private final AccessorialAdapterOnClickHandler mClickHandler;

    /**
     * Constructor
     *
     * @param clickHandler The on-click handler for this adapter.
     */
    public AccessorialAdapter(AccessorialAdapter.AccessorialAdapterOnClickHandler clickHandler) {
        mClickHandler = clickHandler;
    }

    /**
     * Create a new ViewHolder when there are not enough, passing back a ViewHolder with ltl_accessorial_list_item layout.
     */
    @Override
    public AccessorialAdapter.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int viewType) {

        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutIdForListItem = R.layout.ltl_accessorial_list_item;

        View view = inflater.inflate(layoutIdForListItem, viewGroup, false);
        return new AccessorialAdapter.ViewHolder(view);
    }

    /**
     * The ViewHolder class for this adapter
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvCaption)
        TextView mCaption;

        @BindView(R.id.isActive)
        public SwitchCompat mIsActive;

        @BindView(R.id.tvTextCaption)
        TextView mTextCaption;
        @BindView(R.id.tvTextEdit)
        public CustomEdit mTextEdit;

        @BindView(R.id.tvIntCaption)
        TextView mIntCaption;
        @BindView(R.id.tvIntEdit)
        public CustomEdit mIntEdit;

        @BindView(R.id.tvFloatCaption)
        TextView mFloatCaption;
        @BindView(R.id.tvFloatEdit)
        public CustomEdit mFloatEdit;

        @BindView(R.id.tvDateCaption)
        TextView mDateCaption;
        @BindView(R.id.tvDateEdit)
        public CustomDateEdit mDateEdit;

        @BindView(R.id.tvTimeCaption)
        TextView mTimeCaption;
        @BindView(R.id.tvTimeEdit)
        public CustomDateEdit mTimeEdit;

        @BindView(R.id.tvTimeStampCaption)
        TextView mTimeStampCaption;
        @BindView(R.id.tvTimeStampEdit)
        public CustomDateEdit mTimeStampEdit;

        /**
         * Construct the holder and bind its views
         *
         * @param itemView The view in which to hold the data
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Bind the view and return it
     */
    @Override
    public void onBindViewHolder(final AccessorialAdapter.ViewHolder holder, int position) {

        final RowHandlingRequirement row = mRowList.get(position);

        holder.mCaption.setText(row.getTitle());

        // Rows flagged as from the API can be switched and show their stored state. Other rows show
        // as on and cannot be toggled.
        holder.mIsActive.setOnCheckedChangeListener(null);
        // The listener left from the holder's previous row was removed just before this, so the
        // setChecked below changes the switch without touching the stored state, the caption list
        // or the handler.
        holder.mIsActive.setEnabled(row.isCalledFromAPI());
        holder.mIsActive.setChecked(!row.isCalledFromAPI() || mHasChangedArray[position]);

        holder.mTextEdit.setEnabledMode(row.isCalledFromAPI());
        holder.mIntEdit.setEnabledMode(row.isCalledFromAPI());
        holder.mFloatEdit.setEnabledMode(row.isCalledFromAPI());
        holder.mDateEdit.setEnabledMode(row.isCalledFromAPI());
        holder.mTimeEdit.setEnabledMode(row.isCalledFromAPI());
        holder.mTimeStampEdit.setEnabledMode(row.isCalledFromAPI());

        // Extras follow the switch as it is now displayed, so a row that is not from the API
        // always shows its required inputs.
        setupExtras(holder, row, holder.mIsActive.isChecked());

        // The listener is attached only after the setup above, so that setup cannot fire it; it
        // captures this row and this holder.
        holder.mIsActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setupExtras(holder, row, holder.mIsActive.isChecked());
                if (row.isCalledFromAPI()) {
                    // Uses the holder's current adapter position rather than the position it was
                    // bound at, because the holder may have moved since binding.
                    mHasChangedArray[holder.getAdapterPosition()] = isChecked;
                }

                // The caption text, which equals the row's title, is what enters or leaves the
                // reported list; rows not from the API never change that list.
                if (row.isCalledFromAPI() && isChecked) {
                    mAccessorialList.add(holder.mCaption.getText().toString());
                } else if (row.isCalledFromAPI() && !isChecked) {
                    mAccessorialList.remove(holder.mCaption.getText().toString());
                }

                // Scans every position, not only this row. Example: states false, true, false stop
                // the loop at index 1 with the flag set to true, while an all-false array leaves
                // the flag false.
                boolean isCheckedAtLeastOneBool = false;
                check:
                for(boolean rowChecked: mHasChangedArray)
                {
                    if(rowChecked)
                    {
                        isCheckedAtLeastOneBool = true;
                        break check;
                    }
                }

                // The handler gets the same list object that the adapter keeps changing, and it is
                // called on every switch change, whether the switch turns on or off.
                if (isCheckedAtLeastOneBool) {
                    mClickHandler.onClick(mAccessorialList, true);
                } else {
                    mClickHandler.onClick(mAccessorialList, false);
                }
            }
        });
    }

    /**
     * Hides every extra input, then shows each one the row requires when active.
     */
    private void setupExtras(ViewHolder holder, RowHandlingRequirement row, boolean isActive) {
        // Every input is hidden first because holders are reused; without this a row would keep
        // inputs that an earlier row made visible.
        holder.mTextCaption.setVisibility(View.GONE);
        holder.mTextEdit.setVisibility(View.GONE);
        holder.mIntCaption.setVisibility(View.GONE);
        holder.mIntEdit.setVisibility(View.GONE);
        holder.mFloatCaption.setVisibility(View.GONE);
        holder.mFloatEdit.setVisibility(View.GONE);
        holder.mDateCaption.setVisibility(View.GONE);
        holder.mDateEdit.setVisibility(View.GONE);
        holder.mTimeCaption.setVisibility(View.GONE);
        holder.mTimeEdit.setVisibility(View.GONE);
        holder.mTimeStampCaption.setVisibility(View.GONE);
        holder.mTimeStampEdit.setVisibility(View.GONE);

        // Inputs appear only when the switch is on and the row needs extras. Each kind is checked
        // on its own, so one row can show several inputs.
        if (isActive && row.isExtraRequired()) {

            if (row.isTextRequired()) {
                holder.mTextCaption.setVisibility(View.VISIBLE);
                holder.mTextCaption.setText(row.getTextTitle());
                holder.mTextEdit.setVisibility(View.VISIBLE);
                holder.mTextEdit.setText(row.getTextValue());
            }

            if (row.isIntRequired()) {
                holder.mIntCaption.setVisibility(View.VISIBLE);
                holder.mIntCaption.setText(row.getIntTitle());
                holder.mIntEdit.setVisibility(View.VISIBLE);
                // A value of zero shows as an empty field, so 0 gives an empty string and 12 gives
                // 12, and zero cannot be told apart from no value.
                holder.mIntEdit.setText(row.getIntValue() != 0 ? String.valueOf(row.getIntValue()) : "");
            }

            if (row.isFloatRequired()) {
                holder.mFloatCaption.setVisibility(View.VISIBLE);
                holder.mFloatCaption.setText(row.getFloatTitle());
                holder.mFloatEdit.setVisibility(View.VISIBLE);
                // A null float, date, time or timestamp value shows as an empty field; any other
                // value is shown in its toString form.
                holder.mFloatEdit.setText(row.getFloatValue() != null ? String.valueOf(row.getFloatValue()) : "");
            }

            if (row.isDateRequired()) {
                holder.mDateCaption.setVisibility(View.VISIBLE);
                holder.mDateCaption.setText(row.getDateTitle());
                holder.mDateEdit.setVisibility(View.VISIBLE);
                holder.mDateEdit.setText(row.getDateValue() != null ? row.getDateValue().toString() : "");
            }

            if (row.isTimeRequired()) {
                holder.mTimeCaption.setVisibility(View.VISIBLE);
                holder.mTimeCaption.setText(row.getTimeTitle());
                holder.mTimeEdit.setVisibility(View.VISIBLE);
                holder.mTimeEdit.setText(row.getTimeValue() != null ? row.getTimeValue().toString() : "");
            }

            if (row.isTimeStampRequired()) {
                holder.mTimeStampCaption.setVisibility(View.VISIBLE);
                holder.mTimeStampCaption.setText(row.getTimeStampTitle());
                holder.mTimeStampEdit.setVisibility(View.VISIBLE);
                holder.mTimeStampEdit.setText(row.getTimestampValue() != null ? row.getTimestampValue().toString() : "");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mRowList.size();
    }

    public RowHandlingRequirement getItemAt(int position) {
        return mRowList.get(position);
    }

    private void processRowList() {
        // Switch state, the caption list and the rows all start over on each rebuild, so any
        // switch turned on is lost when addList is called again.
        mHasChangedArray = new boolean[mApiMap.size()];
        mAccessorialList = new ArrayList<>();
        mRowList.clear();

        // Prefer the order's own requirement over the API one with the same id
        for(int i = 0; i < mApiMap.size(); i++)
        {
            // Example: API ids 3 and 7 with order ids 7 and 9 list the API row for 3 and then the
            // order row for 7, while id 9 is not listed.
            if(mFromOrdersMap.get(mApiMap.keyAt(i)) != null)
            {
                mRowList.add(mFromOrdersMap.get(mApiMap.keyAt(i)));
            }
            else
            {
                mRowList.add(mApiMap.valueAt(i));
            }
        }
    }

    /**
     * Merges rows into one map without clearing it, so repeated calls accumulate. It then rebuilds
     * the list and redraws every row.
     */
    public void addList(List<RowHandlingRequirement> list, boolean calledFromAPI) {

        if(calledFromAPI) {
            for (RowHandlingRequirement row : list) {
                // Only API rows get the flag set here. An order row keeps whatever flag it already
                // carries, and because it replaces the API row with the same id, the listed row
                // takes its flag from the order row.
                row.setIsCalledFromAPI(calledFromAPI);
                mApiMap.put(row.getUniqueId(), row);
            }
        } else{
            for (RowHandlingRequirement row : list) {
                mFromOrdersMap.put(row.getUniqueId(), row);
            }
        }

        // Rebuilding after every call keeps mHasChangedArray sized to the current API map, which
        // onBindViewHolder indexes by position.
        processRowList();

        notifyDataSetChanged();
    }
}
