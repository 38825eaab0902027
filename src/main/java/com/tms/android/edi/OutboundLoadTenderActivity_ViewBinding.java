/*
 * Connects the tender screen's toolbar and four fields to OutboundLoadTenderActivity through
 * ButterKnife. The one-argument constructor searches the activity window's decor view, and the
 * other searches a given root. Each lookup fails at once if the id is missing or its view has
 * another type, so the layout must keep these ids and types.
 */
package com.tms.android.edi;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

public class OutboundLoadTenderActivity_ViewBinding implements Unbinder {
    private OutboundLoadTenderActivity target;

    public OutboundLoadTenderActivity_ViewBinding(OutboundLoadTenderActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public OutboundLoadTenderActivity_ViewBinding(OutboundLoadTenderActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.editCarrier = Utils.findRequiredViewAsType(source, R.id.carrierId, "field 'editCarrier'", CustomEdit.class);
        target.editPurpose = Utils.findRequiredViewAsType(source, R.id.purpose, "field 'editPurpose'", CustomEdit.class);
        target.editMustRespondBy = Utils.findRequiredViewAsType(source, R.id.mustRespondByDate, "field 'editMustRespondBy'", CustomDateEdit.class);
        target.editAdditionalContacts = Utils.findRequiredViewAsType(source, R.id.additionalContacts, "field 'editAdditionalContacts'", CustomEdit.class);
    }

    @Override
    public void unbind() {
        OutboundLoadTenderActivity target = this.target;
        // Nulling target before the fields makes any later unbind throw instead of clearing twice,
        // and the nulled fields let the views be released with the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.editCarrier = null;
        target.editPurpose = null;
        target.editMustRespondBy = null;
        target.editAdditionalContacts = null;
    }
}
