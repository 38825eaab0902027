/*
 * Renders lane preference rows in a RecyclerView, each showing a lane number, an equipment type,
 * and origin and destination lines with their type labels. The context given to the constructor
 * formats the number and labels from string resources, while the row holder binds its text fields
 * from the inflated row layout. Rows come from the list passed in, read by position when each row
 * is bound.
 */
package com.tms.android.carriers;

import android.content.Context;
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

public class LaneListAdapter extends RecyclerView.Adapter<LaneListAdapter.ViewHolder>
{

	/**
	 * Held by reference from the constructor; the adapter does not copy or change it.
	 */
	private List<TableRow> mLanes;
	/**
	 * Used only to format string resources when binding rows.
	 */
	private Context mContext;

	public LaneListAdapter(Context context, List<TableRow> laneList)
	{
		this.mContext = context;
		this.mLanes = laneList;
	}

	@Override
	public int getItemCount()
	{
		// Both branches return the list size.
		if(mLanes.size() > 0)
		{
			return mLanes.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lane_pref_listrow, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position)
	{
		final TableRow laneRow = mLanes.get(position);

		// Formats the lane number through a string resource rather than showing the raw value.
		viewHolder.laneNumber.setText(mContext.getString(R.string.lane_number, laneRow.getString("lane_number")));
		viewHolder.equipmentType.setText(laneRow.getString("__equipment_type_desc"));
		viewHolder.originTypeLabel.setText(mContext.getString(R.string.label_prefix, laneRow.getString("__origin_type_desc")));
		// Appends " (excluded)" when the exclude flag is set, so origin "TX" with origin_exclude
		// true shows "TX (excluded)".
		viewHolder.originList.setText(laneRow.getString("origin") + (laneRow.getBoolean("origin_exclude") ? " (excluded)" : ""));
		viewHolder.destinationTypeLabel.setText(mContext.getString(R.string.label_prefix, laneRow.getString("__destination_type_desc")));
		// Built the same way as the origin line, from the destination fields.
		viewHolder.destinationList.setText(laneRow.getString("destination") + (laneRow.getBoolean("destination_exclude") ? " (excluded)" : ""));

	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.laneNumber) TextView laneNumber;
		@BindView(R.id.equipmentType) TextView equipmentType;
		@BindView(R.id.originTypeLabel) TextView originTypeLabel;
		@BindView(R.id.originList) TextView originList;
		@BindView(R.id.destinationTypeLabel) TextView destinationTypeLabel;
		@BindView(R.id.destinationList) TextView destinationList;

		public ViewHolder(View view)
		{
			super(view);
			ButterKnife.bind(this, view);
		}
	}

}
