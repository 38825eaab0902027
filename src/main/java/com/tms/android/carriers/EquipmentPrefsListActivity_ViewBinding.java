/*
 * Connects the activity's list and floating action button fields to views in its layout, and
 * clears them again in unbind. The one-argument constructor looks the views up in the window's
 * decor view, so the activity's content view must already be set.
 */
package com.tms.android.carriers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tms.android.mcleod2015.R;

public class EquipmentPrefsListActivity_ViewBinding implements Unbinder
{
	private EquipmentPrefsListActivity target;

	public EquipmentPrefsListActivity_ViewBinding(EquipmentPrefsListActivity target)
	{
		this(target, target.getWindow().getDecorView());
	}

	public EquipmentPrefsListActivity_ViewBinding(EquipmentPrefsListActivity target, View sourceView)
	{
		this.target = target;

		// Fails if no view with this id exists in the source view or if it is not a RecyclerView.
		target.mRecyclerViewEquipPrefs = Utils.findRequiredViewAsType(sourceView, R.id.recyclerView, "field 'mRecyclerViewEquipPrefs'", RecyclerView.class);
		target.mFloatingActionButton = Utils.findRequiredViewAsType(sourceView, com.tms.android.R.id.fab, "field 'mFloatingActionButton'", FloatingActionButton.class);
	}

	@Override
	public void unbind()
	{
		EquipmentPrefsListActivity target = this.target;
		// A second unbind throws, since the target was set to null by the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRecyclerViewEquipPrefs = null;
		target.mFloatingActionButton = null;
	}
}
