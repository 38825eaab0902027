/*
 * Fills the six text fields of a lane row holder from views inside that row's layout, and unbind
 * resets them to null. Each lookup checks both the id and the TextView type. The target is dropped
 * on unbind, so a second call fails instead of clearing again.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class LaneListAdapter$ViewHolder_ViewBinding implements Unbinder
{
	private LaneListAdapter.ViewHolder target;

	public LaneListAdapter$ViewHolder_ViewBinding(LaneListAdapter.ViewHolder target, View sourceView)
	{
		this.target = target;

		// Each lookup fails if the row layout has no view with this id or it is not a TextView.
		target.laneNumber = Utils.findRequiredViewAsType(sourceView, R.id.laneNumber, "field 'laneNumber'", TextView.class);
		target.equipmentType = Utils.findRequiredViewAsType(sourceView, R.id.equipmentType, "field 'equipmentType'", TextView.class);
		target.originTypeLabel = Utils.findRequiredViewAsType(sourceView, R.id.originTypeLabel, "field 'originTypeLabel'", TextView.class);
		target.originList = Utils.findRequiredViewAsType(sourceView, R.id.originList, "field 'originList'", TextView.class);
		target.destinationTypeLabel = Utils.findRequiredViewAsType(sourceView, R.id.destinationTypeLabel, "field 'destinationTypeLabel'", TextView.class);
		target.destinationList = Utils.findRequiredViewAsType(sourceView, R.id.destinationList, "field 'destinationList'", TextView.class);
	}

	@Override
	public void unbind()
	{
		LaneListAdapter.ViewHolder target = this.target;
		// Throws when unbind has already run on this binding.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.laneNumber = null;
		target.equipmentType = null;
		target.originTypeLabel = null;
		target.originList = null;
		target.destinationTypeLabel = null;
		target.destinationList = null;
	}
}
