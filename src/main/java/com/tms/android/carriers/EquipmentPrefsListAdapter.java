/*
 * Renders equipment preference rows in a RecyclerView, one inflated row layout per entry.
 * onCreateViewHolder inflates the row and the ViewHolder binds its text fields; onBindViewHolder
 * then fills them from the row at that position. The list activity subclasses this adapter to add
 * click handling after the base binding.
 */
package com.tms.android.carriers;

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

public class EquipmentPrefsListAdapter extends RecyclerView.Adapter<EquipmentPrefsListAdapter.ViewHolder>
{

	/**
	 * Stored as the reference passed in, so later changes to that list change what the adapter
	 * shows.
	 */
	private final List<TableRow> mEquipPrefs;

	public EquipmentPrefsListAdapter(List<TableRow> mEquipPrefs)
	{
		this.mEquipPrefs = mEquipPrefs;
	}

	@Override
	public int getItemCount()
	{
		// Both branches return the list size.
		if(mEquipPrefs.size() > 0)
		{
			return mEquipPrefs.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.equipment_pref_listrow, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position)
	{
		final TableRow equipPrefRow = mEquipPrefs.get(position);

		viewHolder.equipmentDescription.setText(equipPrefRow.getString("__equipment_type_desc"));
		// Shows "Primary" for the default trailer and blank text otherwise.
		viewHolder.isPrimary.setText(equipPrefRow.getBoolean("default_trailer") ? "Primary" : "");
		viewHolder.numTrailers.setText(equipPrefRow.getString("equipment_count"));
		// A count of 3 shows "3" with its label; a count of 0 or less hides both the number and
		// the label.
		viewHolder.numTrailers.setVisibility(equipPrefRow.getInt("equipment_count") > 0 ? View.VISIBLE : View.GONE);
		viewHolder.numTrailersLabel.setVisibility(equipPrefRow.getInt("equipment_count") > 0 ? View.VISIBLE: View.GONE);
	}

	/**
	 * This ViewHolder will bind all of our UI components to the list row layout
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{

		@BindView(R.id.equipmentDescription) TextView equipmentDescription;
		@BindView(R.id.isPrimary) TextView isPrimary;
		@BindView(R.id.numTrailers) TextView numTrailers;
		@BindView(R.id.numTrailersLabel) TextView numTrailersLabel;

		public ViewHolder(View view)
		{
			super(view);
			// Fills the @BindView fields above from views inside this row.
			ButterKnife.bind(this, view);
		}
	}

}
