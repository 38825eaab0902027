/*
 * Binds the zoomable chart view of VitalSignsChartsActivity by id and clears it in unbind, which
 * throws on a second call.
 */
package com.tms.android.dsp.report;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.imaging.ZoomableImageView;

public class VitalSignsChartsActivity_ViewBinding implements Unbinder {

	private VitalSignsChartsActivity target;

	public VitalSignsChartsActivity_ViewBinding(VitalSignsChartsActivity target) {
		// Searches the window's decor view, so the content view must be set before binding, as it
		// is in onCreate.
		this(target, target.getWindow().getDecorView());
	}

	public VitalSignsChartsActivity_ViewBinding(VitalSignsChartsActivity target, View source) {
		this.target = target;

		// Throws if the layout has no ZoomableImageView under chart_view.
		target.mCharts = Utils.findRequiredViewAsType(source,
				 R.id.chart_view, "field 'mCharts'", ZoomableImageView.class);
	}

	@Override
	public void unbind() {
		VitalSignsChartsActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mCharts = null;
	}
}
