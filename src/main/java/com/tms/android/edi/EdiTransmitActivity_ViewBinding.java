/*
 * Binds the view fields of EdiTransmitActivity by id and later releases them. The one-argument
 * constructor searches under the window's decor view; the two-argument one looks up each id in the
 * given source view and assigns the view to the matching field, with a description string that
 * names the field in the error raised when a required view is absent or of the wrong type. unbind
 * clears the target and every bound field so the activity stops holding the views, and it may run
 * only once per binding.
 */
package com.tms.android.edi;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;

public class EdiTransmitActivity_ViewBinding implements Unbinder {
  private EdiTransmitActivity target;

  public EdiTransmitActivity_ViewBinding(EdiTransmitActivity target) {
    // Uses the decor view as the root, so any view in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  public EdiTransmitActivity_ViewBinding(EdiTransmitActivity target, View source) {
    this.target = target;

    target.lblPartner = Utils.findRequiredViewAsType(source, R.id.lblEdiTransmitPartnerId, "field 'lblPartner'", TextView.class);
    target.lblEdiTransmitBeginBatch = Utils.findRequiredViewAsType(source, R.id.lblEdiTransmitBeginBatch, "field 'lblEdiTransmitBeginBatch'", TextView.class);
    target.lblEdiTransmitEndBatch = Utils.findRequiredViewAsType(source, R.id.lblEdiTransmitEndBatch, "field 'lblEdiTransmitEndBatch'", TextView.class);
    target.editPartner = Utils.findRequiredViewAsType(source, R.id.editEdiTransmitPartnerId, "field 'editPartner'", CustomThumbEdit.class);
    target.editEdiTransmitBeginBatch = Utils.findRequiredViewAsType(source, R.id.editEdiTransmitBeginBatch, "field 'editEdiTransmitBeginBatch'", CustomEdit.class);
    target.editEdiTransmitEndBatch = Utils.findRequiredViewAsType(source, R.id.editEdiTransmitEndBatch, "field 'editEdiTransmitEndBatch'", CustomEdit.class);
    // The list and progress bar ids come from a separate R class, matching the activity's
    // annotations.
    target.listViewTransmitBatches = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.searchListView, "field 'listViewTransmitBatches'", ListView.class);
    target.btnThumbEdiPartnerId = Utils.findRequiredViewAsType(source, R.id.btnEdiStatusPartnerId, "field 'btnThumbEdiPartnerId'", ImageButton.class);
    target.pb = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.progressBar, "field 'pb'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    EdiTransmitActivity target = this.target;
    // A second call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblPartner = null;
    target.lblEdiTransmitBeginBatch = null;
    target.lblEdiTransmitEndBatch = null;
    target.editPartner = null;
    target.editEdiTransmitBeginBatch = null;
    target.editEdiTransmitEndBatch = null;
    target.listViewTransmitBatches = null;
    target.btnThumbEdiPartnerId = null;
    target.pb = null;
  }
}
