/*
 * Fills the four text fields of an equipment preference row holder from views inside that row's
 * layout, and unbind sets them back to null. The binding holds its target only until unbind runs,
 * so each instance can be unbound once.
 */
package com.tms.android.carriers;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class EquipmentPrefsListAdapter$ViewHolder_ViewBinding implements Unbinder
{
	private EquipmentPrefsListAdapter.ViewHolder target;

	public EquipmentPrefsListAdapter$ViewHolder_ViewBinding(EquipmentPrefsListAdapter.ViewHolder target, View sourceView)
	{
		this.target = target;

		// Each lookup fails if the row layout lacks the id or the view is not a TextView.
		target.equipmentDescription = Utils.findRequiredViewAsType(sourceView, R.id.equipmentDescription, "field 'equipmentDescription'", TextView.class);
		target.isPrimary = Utils.findRequiredViewAsType(sourceView, R.id.isPrimary, "field 'isPrimary'", TextView.class);
		target.numTrailers = Utils.findRequiredViewAsType(sourceView, R.id.numTrailers, "field 'numTrailers'", TextView.class);
		target.numTrailersLabel = Utils.findRequiredViewAsType(sourceView, R.id.numTrailersLabel, "field 'numTrailersLabel'", TextView.class);
	}

	@Override
	public void unbind()
	{
		EquipmentPrefsListAdapter.ViewHolder target = this.target;
		// Calling unbind again throws because the target reference was already cleared.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.equipmentDescription = null;
		target.isPrimary = null;
		target.numTrailers = null;
		target.numTrailersLabel = null;
	}
}
