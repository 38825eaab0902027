/*
 * Binds the view pager of VitalSignsActivity by id and clears it in unbind, which throws if called
 * twice.
 */
package com.tms.android.dsp.report;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class VitalSignsActivity_ViewBinding implements Unbinder {

	private VitalSignsActivity target;

	public VitalSignsActivity_ViewBinding(VitalSignsActivity target) {
		// The window's decor view is the search root, so setContentView must run before binding,
		// as it does in onCreate.
		this(target, target.getWindow().getDecorView());
	}

	public VitalSignsActivity_ViewBinding(VitalSignsActivity target, View source) {
		this.target = target;

		// Throws if the layout has no ViewPager under this id from com.tms.android.mcleod2015.R.
		target.mViewPager = Utils.findRequiredViewAsType(source,
				 R.id.view_pager, "field 'mViewPager'", ViewPager.class);
	}

	@Override
	public void unbind() {
		VitalSignsActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mViewPager = null;
	}
}
