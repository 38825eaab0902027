/*
 * Shows EDI stop rows in a RecyclerView, inflating one row layout per stop. Each bind reads fields
 * from the stop's TableRow by name and formats a location line and a city, state and zip line. The
 * ViewHolder binds its text views with ButterKnife. The adapter keeps the list reference it is
 * given, so later changes to that list appear only after the adapter is notified.
 */
package com.tms.android.edi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.RowEdiStop;
import com.tms.android.models.TableRow;

import java.util.List;

public class EdiStopAdapter extends RecyclerView.Adapter<EdiStopAdapter.ViewHolder>
{
	Context ctx;
	List<RowEdiStop> ediStops;
	
	public EdiStopAdapter(Context context, List<RowEdiStop> ediStops)
	{
		this.ediStops = ediStops;
		ctx = context;
	}

	@Override
	public EdiStopAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.edi_billing_edi_stop_list, parent, false);
		
		return new EdiStopAdapter.ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(EdiStopAdapter.ViewHolder holder, int pos) {
		TableRow stop = ediStops.get(pos);
		String location = "";
		// With no edi_loc_code only the name shows. Otherwise, e.g. "DAL1" and "Main Dock" give
		// "DAL1 - Main Dock".
		if(Util.isEmptyString(stop.getString("edi_loc_code", "")))
			location = stop.getString("location_name", "");
		else
			location = stop.getString("edi_loc_code", "") + " - " + stop.getString("location_name", "");
		holder.stopType.setText(stop.getString("__typeDescr"));
		holder.location.setText(location);
		// Only a comma separates city from state and nothing separates state from zip, e.g.
		// "Austin", "TX", "78701" give "Austin,TX78701".
		holder.csz.setText(stop.getString("city_name", "") + "," + stop.getString("state", "") + stop.getString("zip_code", ""));
		holder.stopStatus.setText(stop.getString("__statusDescr", ""));
	}

	@Override
	public int getItemCount()
	{
		return ediStops.size();
	}
	
	class ViewHolder extends RecyclerView.ViewHolder
	{
		@BindView(R.id.ediBillingStopType) TextView stopType;
		@BindView(R.id.ediBillingEdiStopLocation) TextView location;
		@BindView(R.id.ediBillingStopCSZ) TextView csz;
		@BindView(R.id.ediBillingStopStatus) TextView stopStatus;
		
		public ViewHolder(View itemView)
		{
			super(itemView);
			ButterKnife.bind(this, itemView);
		}
	}
}
