/*
 * Attaches thirty-nine views from a confirmation layout to ConfirmationFragment's fields and later
 * detaches them. The constructor looks up each id inside the given source view and casts it to the
 * field's declared type. Unbind first drops the stored target and then sets every one of the same
 * fields to null. Each field written here must stay visible to this class within the package, and
 * each id must exist in the layout passed as source, or the bind fails.
 */
package com.tms.android.ltldrivers;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class ConfirmationFragment_ViewBinding implements Unbinder {
  /**
   * Set only between the constructor and the first unbind; null afterwards marks the bindings as
   * already cleared.
   */
  private ConfirmationFragment target;

  /**
   * Each lookup is scoped to source, so the same id used in another layout, such as
   * tvPayablesHeader in the collect dialog, does not clash.
   */
  public ConfirmationFragment_ViewBinding(ConfirmationFragment target, View source) {
    this.target = target;

    // The third argument is only the description that ButterKnife puts in its error message when
    // the view is missing or has another type.
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayout, "field 'mLayout'", CoordinatorLayout.class);
    target.bolLayout = Utils.findRequiredViewAsType(source, R.id.bolLayout, "field 'bolLayout'", GridLayout.class);
    // mProNumber is the editable field bound to editProNumber, while mBOLProNumber further down is
    // a separate TextView bound to tvProNumber; swapping the two ids would fail the cast.
    target.mProNumber = Utils.findRequiredViewAsType(source, R.id.editProNumber, "field 'mProNumber'", CustomEdit.class);
    target.mScanBarcode = Utils.findRequiredViewAsType(source, R.id.btnScanBarcode, "field 'mScanBarcode'", ImageButton.class);
    target.mPieces = Utils.findRequiredViewAsType(source, R.id.editPieces, "field 'mPieces'", CustomEdit.class);
    target.mWeight = Utils.findRequiredViewAsType(source, R.id.editWeight, "field 'mWeight'", CustomEdit.class);
    target.mSpots = Utils.findRequiredViewAsType(source, R.id.editSpots, "field 'mSpots'", CustomEdit.class);
    target.mZIP = Utils.findRequiredViewAsType(source, R.id.editZIP, "field 'mZIP'", CustomEdit.class);
    // The scanned-page section binds a header, a RecyclerView for its list and an ImageButton that
    // the fragment field calls btnAddScannedPage.
    target.mScannedPagesHeader = Utils.findRequiredViewAsType(source, R.id.tvScannedPages, "field 'mScannedPagesHeader'", TextView.class);
    target.mScannedPagesList = Utils.findRequiredViewAsType(source, R.id.scannedPagesList, "field 'mScannedPagesList'", RecyclerView.class);
    target.btnAddScannedPage = Utils.findRequiredViewAsType(source, R.id.btnScannedPagesAction, "field 'btnAddScannedPage'", ImageButton.class);
    target.mProNumberLabel = Utils.findRequiredViewAsType(source, R.id.tvProNumberLabel, "field 'mProNumberLabel'", TextView.class);
    target.mBOLProNumber = Utils.findRequiredViewAsType(source, R.id.tvProNumber, "field 'mBOLProNumber'", TextView.class);
    target.mPayablesHeader = Utils.findRequiredViewAsType(source, R.id.tvPayablesHeader, "field 'mPayablesHeader'", TextView.class);
    // COD, collect freight, OSD and delay code each bind the same trio of a TextView label, a
    // TextView value and an ImageButton; OSD also binds its own header.
    target.mCODLabel = Utils.findRequiredViewAsType(source, R.id.tvCODLabel, "field 'mCODLabel'", TextView.class);
    target.mCOD = Utils.findRequiredViewAsType(source, R.id.tvCOD, "field 'mCOD'", TextView.class);
    target.mCODThumb = Utils.findRequiredViewAsType(source, R.id.btnCODThumb, "field 'mCODThumb'", ImageButton.class);
    target.mCollectFreightLabel = Utils.findRequiredViewAsType(source, R.id.tvCollectFreightLabel, "field 'mCollectFreightLabel'", TextView.class);
    target.mCollectFreight = Utils.findRequiredViewAsType(source, R.id.tvCollectFreight, "field 'mCollectFreight'", TextView.class);
    target.mCollectFreightThumb = Utils.findRequiredViewAsType(source, R.id.btnCollectFreightThumb, "field 'mCollectFreightThumb'", ImageButton.class);
    target.mOSDHeader = Utils.findRequiredViewAsType(source, R.id.tvOSDHeader, "field 'mOSDHeader'", TextView.class);
    target.mOSDLabel = Utils.findRequiredViewAsType(source, R.id.tvOSDLabel, "field 'mOSDLabel'", TextView.class);
    target.mOSD = Utils.findRequiredViewAsType(source, R.id.tvOSD, "field 'mOSD'", TextView.class);
    target.mOSDThumb = Utils.findRequiredViewAsType(source, R.id.btnOSDThumb, "field 'mOSDThumb'", ImageButton.class);
    target.mDelayCodeLabel = Utils.findRequiredViewAsType(source, R.id.tvDelayCodeLabel, "field 'mDelayCodeLabel'", TextView.class);
    target.mDelayCode = Utils.findRequiredViewAsType(source, R.id.tvDelayCode, "field 'mDelayCode'", TextView.class);
    target.mDelayCodeThumb = Utils.findRequiredViewAsType(source, R.id.btnDelayCodeThumb, "field 'mDelayCodeThumb'", ImageButton.class);
    target.mCommentsLabel = Utils.findRequiredViewAsType(source, R.id.tvCommentsLabel, "field 'mCommentsLabel'", TextView.class);
    // mComments is cast to CustomEdit even though its id carries a tv prefix, because the cast
    // follows the field's type and not the id.
    target.mComments = Utils.findRequiredViewAsType(source, R.id.tvComments, "field 'mComments'", CustomEdit.class);
    target.mAccessorialHeader = Utils.findRequiredViewAsType(source, R.id.tvAccessorialHeader, "field 'mAccessorialHeader'", TextView.class);
    // The field keeps the spelling mRecyclerViewAccessoricals; renaming it in the fragment means
    // renaming both lines here that use it.
    target.mRecyclerViewAccessoricals = Utils.findRequiredViewAsType(source, R.id.accessorialList, "field 'mRecyclerViewAccessoricals'", RecyclerView.class);
    target.mSignatureLayout = Utils.findRequiredViewAsType(source, R.id.signatureLayout, "field 'mSignatureLayout'", RelativeLayout.class);
    target.mSignatureHeader = Utils.findRequiredViewAsType(source, R.id.tvSignatureHeader, "field 'mSignatureHeader'", TextView.class);
    target.mSignatureAction = Utils.findRequiredViewAsType(source, R.id.btnSignatureAction, "field 'mSignatureAction'", ImageButton.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'mName'", TextView.class);
    // mSignLayout is bound as an ImageView, so the view with id signView must be an ImageView or a
    // subclass of it.
    target.mSignLayout = Utils.findRequiredViewAsType(source, R.id.signView, "field 'mSignLayout'", ImageView.class);
    target.mPodLayout = Utils.findRequiredViewAsType(source, R.id.podLayout, "field 'mPodLayout'", RelativeLayout.class);
    target.btnAddPODPage = Utils.findRequiredViewAsType(source, R.id.btnPODPagesAction, "field 'btnAddPODPage'", ImageButton.class);
    // This is the last lookup; any field that the fragment reads must have a line here, or it
    // stays null after binding.
    target.mPODPagesList = Utils.findRequiredViewAsType(source, R.id.podPagesList, "field 'mPODPagesList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ConfirmationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields means the fragment holds none of these views after unbind, and any read
    // of them from then on sees null.
    target.mLayout = null;
    target.bolLayout = null;
    target.mProNumber = null;
    target.mScanBarcode = null;
    target.mPieces = null;
    target.mWeight = null;
    target.mSpots = null;
    target.mZIP = null;
    target.mScannedPagesHeader = null;
    target.mScannedPagesList = null;
    target.btnAddScannedPage = null;
    target.mProNumberLabel = null;
    target.mBOLProNumber = null;
    target.mPayablesHeader = null;
    target.mCODLabel = null;
    target.mCOD = null;
    target.mCODThumb = null;
    target.mCollectFreightLabel = null;
    target.mCollectFreight = null;
    target.mCollectFreightThumb = null;
    target.mOSDHeader = null;
    target.mOSDLabel = null;
    target.mOSD = null;
    target.mOSDThumb = null;
    target.mDelayCodeLabel = null;
    target.mDelayCode = null;
    target.mDelayCodeThumb = null;
    target.mCommentsLabel = null;
    target.mComments = null;
    target.mAccessorialHeader = null;
    target.mRecyclerViewAccessoricals = null;
    target.mSignatureLayout = null;
    target.mSignatureHeader = null;
    target.mSignatureAction = null;
    target.mName = null;
    target.mSignLayout = null;
    target.mPodLayout = null;
    target.btnAddPODPage = null;
    // The list of fields cleared here matches the constructor's list one for one; a new binding
    // needs a line in both places.
    target.mPODPagesList = null;
  }
}
