/*
 * Connects the fields of the ParamServiceFailures screen to views found under a root view, and
 * releases them again. The constructor looks up each required view by id, checks its type and
 * stores it straight into the target's fields, so those fields must not be private. The unbind
 * method then clears every one of them. When no root is given, the target's window decor view is
 * used. The main layout id comes from com.tms.android.mcleod2015.R and all other ids come from
 * com.tms.android.R, so each view must exist under that exact resource id.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.YesNoToggle;

public class ParamServiceFailures_ViewBinding implements Unbinder {

	/**
	 * Set only between binding and unbind; null afterwards marks the bindings as cleared.
	 */
	private ParamServiceFailures target;

	public ParamServiceFailures_ViewBinding(ParamServiceFailures target) {
		// Searches the whole window, so the content view must already be set, or every lookup
		// fails.
		this(target, target.getWindow().getDecorView());
	}

	public ParamServiceFailures_ViewBinding(ParamServiceFailures target, View source) {
		this.target = target;

		// Each lookup throws if the id is absent from the tree or the view is not of the given
		// class; the quoted field name only appears in that error message.
		target.mViewGroup = Utils.findRequiredViewAsType(source,
				 R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
		target.btnStartDate = Utils.findRequiredViewAsType(source,
				com.tms.android.R.id.startDate, "field 'btnStartDate'", Button.class);
		target.btnEndDate = Utils.findRequiredViewAsType(source,
				com.tms.android.R.id.endDate, "field 'btnEndDate'", Button.class);
		target.spinSecondarySort = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.secondarySort, "field 'spinSecondarySort'", Spinner.class);
		// The toggles come in is/isNot pairs, one pair per yes/no option, and both halves of each
		// pair must be present in the layout.
		target.isSummaryOnly = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isSummaryOnly, "field 'isSummaryOnly'", YesNoToggle.class);
		target.isNotSummaryOnly = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isNotSummaryOnly, "field 'isNotSummaryOnly'", YesNoToggle.class);
		target.isIncludeShippers = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isIncludeShippers, "field 'isIncludeShippers'", YesNoToggle.class);
		target.isNotIncludeShippers = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isNotIncludeShippers, "field 'isNotIncludeShippers'", YesNoToggle.class);
		target.isIncludePickups = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isIncludePickups, "field 'isIncludePickups'", YesNoToggle.class);
		target.isNotIncludePickups = Utils.findRequiredViewAsType(source,
				com.tms.android.R.id.isNotIncludePickups, "field 'isNotIncludePickups'", YesNoToggle.class);
		target.isIncludeDeliveries = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isIncludeDeliveries, "field 'isIncludeDeliveries'", YesNoToggle.class);
		target.isNotIncludeDeliveries = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isNotIncludeDeliveries, "field 'isNotIncludeDeliveries'", YesNoToggle.class);
		target.isIncludeConsignees = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isIncludeConsignees, "field 'isIncludeConsignees'", YesNoToggle.class);
		target.isNotIncludeConsignees = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isNotIncludeConsignees, "field 'isNotIncludeConsignees'", YesNoToggle.class);
		target.isIncludeComments = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isIncludeComments, "field 'isIncludeComments'", YesNoToggle.class);
		target.isNotIncludeComments = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isNotIncludeComments, "field 'isNotIncludeComments'", YesNoToggle.class);
		target.isShowTrends = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isShowTrends, "field 'isShowTrends'", YesNoToggle.class);
		target.isNotShowTrends = Utils.findRequiredViewAsType(source,
				 com.tms.android.R.id.isNotShowTrends, "field 'isNotShowTrends'", YesNoToggle.class);
	}

	@Override
	public void unbind() {
		ParamServiceFailures target = this.target;
		// A second call throws instead of doing nothing, because target is nulled just below.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		// Dropping these references lets the views be collected after the screen goes away; from
		// here on the fields are null, so code that runs after unbind must not use them.
		target.mViewGroup = null;
		target.btnStartDate = null;
		target.btnEndDate = null;
		target.spinSecondarySort = null;
		target.isSummaryOnly = null;
		target.isNotSummaryOnly = null;
		target.isIncludeShippers = null;
		target.isNotIncludeShippers = null;
		target.isIncludePickups = null;
		target.isNotIncludePickups = null;
		target.isIncludeDeliveries = null;
		target.isNotIncludeDeliveries = null;
		target.isIncludeConsignees = null;
		target.isNotIncludeConsignees = null;
		target.isIncludeComments = null;
		target.isNotIncludeComments = null;
		target.isShowTrends = null;
		target.isNotShowTrends = null;
	}
}
