/*
 * ButterKnife binding for MatchedLoadDetailsFragment: the constructor looks up sixteen views in
 * the inflated layout and assigns them to the fragment's package-private fields, and unbind clears
 * the same sixteen fields. The fragment creates it through ButterKnife.bind in onCreateView and
 * calls unbind from onDestroyView.
 */
package com.tms.android.drivers;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.YesNoToggle;

public class MatchedLoadDetailsFragment_ViewBinding implements Unbinder {
  private MatchedLoadDetailsFragment target;

  public MatchedLoadDetailsFragment_ViewBinding(MatchedLoadDetailsFragment target, View source) {
    this.target = target;

    target.mOriginPanel = Utils.findRequiredViewAsType(source, R.id.originPanel, "field 'mOriginPanel'", LinearLayout.class);
    target.mDestinationPanel = Utils.findRequiredViewAsType(source, R.id.destinationPanel, "field 'mDestinationPanel'", LinearLayout.class);
    target.mOrderIdLabel = Utils.findRequiredViewAsType(source, R.id.orderIdLabel, "field 'mOrderIdLabel'", TextView.class);
    target.mOrderId = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.orderId, "field 'mOrderId'", TextView.class);
    target.mTxtEstPay = Utils.findRequiredViewAsType(source, R.id.txtEstPay, "field 'mTxtEstPay'", TextView.class);
    target.mPay = Utils.findRequiredViewAsType(source, R.id.pay, "field 'mPay'", CustomCurrencyEdit.class);
    target.mTxtProRev = Utils.findRequiredViewAsType(source, R.id.txtProRev, "field 'mTxtProRev'", TextView.class);
    target.mRevenue = Utils.findRequiredViewAsType(source, R.id.revenue, "field 'mRevenue'", CustomCurrencyEdit.class);
    target.mLoaded = Utils.findRequiredViewAsType(source, R.id.loaded, "field 'mLoaded'", TextView.class);
    target.mEmpty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'mEmpty'", TextView.class);
    target.mTrailerType = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.trailerType, "field 'mTrailerType'", TextView.class);
    target.mWeight = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.weight, "field 'mWeight'", TextView.class);
    target.mIsApptReq = Utils.findRequiredViewAsType(source, R.id.isApptReq, "field 'mIsApptReq'", YesNoToggle.class);
    target.mIsNotApptReq = Utils.findRequiredViewAsType(source, R.id.isNotApptReq, "field 'mIsNotApptReq'", YesNoToggle.class);
    target.mCommodity = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.commodity, "field 'mCommodity'", TextView.class);
    target.mComments = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.comments, "field 'mComments'", TextView.class);
  }

  @Override
  public void unbind() {
    MatchedLoadDetailsFragment target = this.target;
    // Clearing target first makes a second unbind throw rather than run twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's async tasks check mPay for these nulls to skip view work after the view is
    // destroyed.
    target.mOriginPanel = null;
    target.mDestinationPanel = null;
    target.mOrderIdLabel = null;
    target.mOrderId = null;
    target.mTxtEstPay = null;
    target.mPay = null;
    target.mTxtProRev = null;
    target.mRevenue = null;
    target.mLoaded = null;
    target.mEmpty = null;
    target.mTrailerType = null;
    target.mWeight = null;
    target.mIsApptReq = null;
    target.mIsNotApptReq = null;
    target.mCommodity = null;
    target.mComments = null;
  }
}
