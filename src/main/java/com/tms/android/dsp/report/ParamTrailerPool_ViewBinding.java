/*
 * Binds the toolbar, date buttons, in-progress toggle pair, days field and progress bar of
 * ParamTrailerPool, and clears them all in unbind. The ids here must match the @BindView
 * annotations on ParamTrailerPool, because each lookup throws when a view is missing or is of
 * another class. Only the progress bar id comes from com.tms.android.mcleod2015.R.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

public class ParamTrailerPool_ViewBinding implements Unbinder {

	private ParamTrailerPool target;

	public ParamTrailerPool_ViewBinding(ParamTrailerPool target) {
		// Uses the window's decor view as the search root, so binding must come after
		// setContentView, as it does in onCreate.
		this(target, target.getWindow().getDecorView());
	}

	public ParamTrailerPool_ViewBinding(ParamTrailerPool target, View source) {
		this.target = target;

		target.mToolbar = Utils.findRequiredViewAsType(source,
				R.id.toolbar, "field 'mToolbar'", Toolbar.class);
		target.btnStartDate = Utils.findRequiredViewAsType(source,
				R.id.startDate, "field 'btnStartDate'", Button.class);
		target.btnEndDate = Utils.findRequiredViewAsType(source,
				R.id.endDate, "field 'btnEndDate'", Button.class);
		target.isIncludeInProgress = Utils.findRequiredViewAsType(source,
				R.id.isIncludeInProgress, "field 'isIncludeInProgress'", YesNoToggle.class);
		target.isNotIncludeInProgress = Utils.findRequiredViewAsType(source,
				R.id.isNotIncludeInProgress, "field 'isNotIncludeInProgress'", YesNoToggle.class);
		target.editDaysDropped = Utils.findRequiredViewAsType(source,
				R.id.daysDropped, "field 'editDaysDropped'", CustomEdit.class);
		target.mProgressBar = Utils.findRequiredViewAsType(source,
				com.tms.android.mcleod2015.R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
	}

	@Override
	public void unbind() {
		ParamTrailerPool target = this.target;
		// A second call throws, because target is nulled right after this check.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mToolbar = null;
		target.btnStartDate = null;
		target.btnEndDate = null;
		target.isIncludeInProgress = null;
		target.isNotIncludeInProgress = null;
		target.editDaysDropped = null;
		target.mProgressBar = null;
	}
}
